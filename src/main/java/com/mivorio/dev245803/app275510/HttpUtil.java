package com.mivorio.dev245803.app275510;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP helpers for FileDownloader. Every failure is thrown as an IOException, never answered with
 * null.
 */
final class HttpUtil {
    /**
     * Opens a GET connection with the given Accept header, user agent (either may be null) and
     * timeouts in milliseconds. Redirects are followed.
     */
    static HttpURLConnection openConnection(String url, String accept, String userAgent, int connectTimeout, int readTimeout) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        // A file: or jar: URL yields another connection type; it is rejected here instead of
        // failing in the cast below.
        if (!(connection instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP URL: " + url);
        }
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        return (HttpURLConnection) connection;
    }

    /** True when the response's MIME type, parameters left out, is one of the given types. */
    static boolean hasContentTypeIn(HttpURLConnection connection, Collection<String> types) throws IOException {
        String contentType = connection.getContentType();
        if (contentType == null) {
            return false;
        }
        // Parameters are dropped and case ignored: "Text/HTML; charset=UTF-8" compares as
        // "text/html".
        String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
        for (String type : types) {
            if (mimeType.equals(type.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the response body to the file, reporting progress to the callback, and stops when the
     * callback is cancelled. A status other than 2xx throws. A partial file, cancelled or failed,
     * is deleted so that it is never taken for a finished download.
     */
    static void download(HttpURLConnection connection, File file, DownloadCallback callback) throws IOException {
        boolean complete = false;
        try {
            int code = connection.getResponseCode();
            // The file is not opened for a non-2xx status, but the finally below still deletes any
            // file at that path.
            if ((code < 200) || (code > 299)) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            // -1 when the server sends no length; it reaches onProgress unchanged, so the callback
            // must handle an unknown total.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[16384];
                long received = 0;
                int count;
                // cancelled is checked before each read, so a cancel stops the copy after at most
                // one more 16 KB buffer.
                while (!callback.cancelled && ((count = in.read(buffer)) != -1)) {
                    out.write(buffer, 0, count);
                    received += count;
                    callback.onProgress(received, total);
                }
                // A cancel that comes after the last read still counts as incomplete, so the file
                // is deleted.
                complete = !callback.cancelled;
            } finally {
                out.close();
                in.close();
            }
        } finally {
            // Runs even when getResponseCode or opening the file throws.
            connection.disconnect();
            if (!complete) {
                file.delete();
            }
        }
    }
}
