/*
 * Runs file downloads one queued intent at a time on the IntentService worker thread and reports
 * each stage as a broadcast carrying the source URI. onStartCommand runs on the main thread and
 * catches cancel intents before they are queued. It shares the volatile cancelled flag and
 * currentUri with onHandleIntent. onHandleIntent reads the extras, calls downloadFile, then
 * broadcasts CANCELLED or DOWNLOADED. downloadFile itself broadcasts DOWNLOADING and any
 * IOException as ERROR.
 */
package com.mivorio.dev245803.app275510;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Service that downloads a file on its worker thread and reports start, progress,
 * completion, cancellation and errors through broadcasts.
 */
public class FileDownloader extends IntentService {
    /**
     * Replaced for each download that reaches the network step; cancel handling and onDestroy set
     * its cancelled flag as well as the service's own.
     */
    DownloadCallback progressCallback;

    public FileDownloader() {
        super("FileDownloader");
    }
    
    /**
     * Volatile because it is written on the main thread (onStartCommand, onDestroy) and read on
     * the worker thread after downloadFile returns.
     */
    private volatile boolean cancelled;
    /**
     * URI of the intent being handled; cancel intents are matched against it and it is the URI
     * sent in CANCELLED.
     */
    private volatile String currentUri; 
    
    @Override
    public void onDestroy() {
        // Marks both the service and the active callback as cancelled while the worker thread may
        // still be inside a download.
        cancelled = true;
        if (this.progressCallback != null) {
            progressCallback.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals(BROADCAST_ACTION_CANCEL)) {
                final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                // A null URI cancels whatever is running, while a non-empty URI cancels only when
                // it equals currentUri. A cancel for another or queued download, or with an empty
                // URI, is ignored.
                if ((fromUri == null) || ((fromUri.length() > 0) && (fromUri.equals(currentUri)))) {
                    cancelled = true;
                    if (progressCallback != null) {
                        progressCallback.cancelled = true;
                    }
                    // Sent at once from the main thread; onHandleIntent may send CANCELLED again
                    // when downloadFile returns and sees the flag.
                    broadcastCancelled(currentUri);
                    stopSelf();
                }
                // A cancel is handled here and never queued as a download.
                return START_NOT_STICKY;
            }
            
        }
        
        // Other intents go to IntentService, which queues them for onHandleIntent on the worker
        // thread.
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // Kept in the field so onStartCommand can match cancel requests against the download now
        // running.
        currentUri = intent.getStringExtra(EXTRA_FROM_URI);
        final String destinationPath = intent.getStringExtra(EXTRA_TO_PATH);
        final String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        final ArrayList<String> blockedTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Overwrite defaults to true when the extra is absent; autoplay below defaults to false.
        final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        if (currentUri == null || destinationPath == null) {
            broadcastError(currentUri, "Invalid Parameters");
            return;
        }

        final File destinationFile = downloadFile(currentUri, destinationPath, accept, blockedTypes, overwrite);
        // Cancel takes precedence: a cancel arriving after the bytes are written still yields
        // CANCELLED, not DOWNLOADED. A null file means downloadFile already broadcast the error.
        if (cancelled) {
            broadcastCancelled(currentUri);
        } else if (destinationFile != null) {
            final boolean autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            broadcastDownloaded(currentUri, destinationFile.getAbsolutePath(), autoPlay);
        }
    }

    /**
     * Resolves the target file, downloads into it under a Wi-Fi lock and returns it, or null after
     * broadcasting an IOException. With overwrite false and an existing file, that file is
     * returned with no network access and no DOWNLOADING broadcast.
     */
    private File downloadFile(String fromUri, String toPath, String accept, Collection<String> blockedTypes, boolean overwrite) {
        if ((fromUri == null) || (toPath == null)) {
            return null;
        }
        
        File toFile = new File(toPath);
        // A directory destination gets a name guessed from the URL alone; for a URL whose path
        // ends in b.mp3 and directory d, the target becomes d/b.mp3.
        if (toFile.isDirectory()) {
            // Try to figure out filename from URL
            final String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename != null) { 
                toFile = new File(toFile, filename);
            } else {
                throw new IllegalArgumentException("Could not determine filename.");
            }
        }
        
        if (!overwrite && toFile.exists()) {
           return toFile;                 
        }
        
        final WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        final WifiManager.WifiLock wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        try {
            if (wifiLock != null) {
                // Not reference counted, so the one release in finally drops the lock however many
                // times it was acquired.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }
            
            final String localFileName = toFile.getAbsolutePath();
            // Broadcast Start
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_ACTION_DOWNLOADING);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
            broadcastIntent.putExtra(EXTRA_TO_PATH, localFileName);
            // Sent with the resolved absolute path before the connection opens, so receivers learn
            // the final file name even if the request then fails.
            sendBroadcast(broadcastIntent);
            // Download File
            progressCallback = new DownloadCallback(this, fromUri);
            if (fromUri == null) {
                throw new IllegalArgumentException("spec cannot be null");
            }
            final HttpURLConnection connection = HttpUtil.openConnection(fromUri, accept, null, 30000, 60000);
            if (connection != null) {
                // A blocked content type becomes a FileNotFoundException, an IOException, so it
                // reaches the catch below and goes out as ERROR with that message.
                if (blockedTypes != null && HttpUtil.hasContentTypeIn(connection, blockedTypes)) {
                    throw new FileNotFoundException("Unacceptable content-type.");
                }
                HttpUtil.download(connection, toFile, progressCallback);
            }
        } catch (IOException e) {
            e.printStackTrace();
            broadcastError(fromUri, e.getMessage());
            return null;
        } finally {
            if (wifiLock != null) {
                if (wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }
        return toFile;
    }

    private void broadcastCancelled(String fromUri) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ACTION_CANCELLED);
        broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcastIntent);
    }

    private void broadcastError(String fromUri, String error) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastIntent.putExtra(EXTRA_ERROR_MESSAGE, error);
        sendBroadcast(broadcastIntent);
    }

    private void broadcastDownloaded(String fromUri, String localFileName, boolean autoPlay) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ACTION_DOWNLOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastIntent.putExtra(EXTRA_TO_PATH, localFileName);
        broadcastIntent.putExtra(EXTRA_AUTOPLAY, autoPlay);
        sendBroadcast(broadcastIntent);
    }
    
    final void broadcastProgress(String fromUri, long receivedBytes, long totalBytes) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ACTION_PROGRESS);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastIntent.putExtra(EXTRA_PROGRESS_BYTES, receivedBytes);
        broadcastIntent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        sendBroadcast(broadcastIntent);
    }

    public static final String BROADCAST_ACTION_PROGRESS = "com.mivorio.dev245803.app275510.FileDownloader.broadcast.PROGRESS";
    public static final String BROADCAST_ACTION_ERROR = "com.mivorio.dev245803.app275510.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_ACTION_DOWNLOADING = "com.mivorio.dev245803.app275510.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_ACTION_DOWNLOADED = "com.mivorio.dev245803.app275510.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_ACTION_CANCELLED = "com.mivorio.dev245803.app275510.FileDownloader.broadcast.CANCELLED";
    /**
     * Unlike the other actions, this one is sent to the service rather than broadcast by it.
     */
    public static final String BROADCAST_ACTION_CANCEL = "com.mivorio.dev245803.app275510.FileDownloader.action.CANCEL";

    /**
     * Extra keys shared by request intents and broadcasts; FROM_URI is on every broadcast to say
     * which download it concerns.
     */
    public static final String EXTRA_FROM_URI = "com.mivorio.dev245803.app275510.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.mivorio.dev245803.app275510.extra.TO_PATH";
    public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev245803.app275510.extra.ACCEPT_HEADER";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev245803.app275510.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_AUTOPLAY = "com.mivorio.dev245803.app275510.extra.AUTOPLAY";
    public static final String EXTRA_OVERWRITE = "com.mivorio.dev245803.app275510.extra.OVERWRITE";
    public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev245803.app275510.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev245803.app275510.extra.TOTAL_BYTES";
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev245803.app275510.extra.ERROR_MESSAGE";
}
