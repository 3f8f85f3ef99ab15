package com.mivorio.dev245803.app275510;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the status of a stream from its station's status page, which lies beside the stream
 * ("7.html" at the server's root for a stream at "http://host:port/mount"), and reports it to a
 * TrackInfoListener. A station that cannot be reached gives TrackInfo.empty().
 */
final class UriInfoTask extends AsyncTask<String, Void, TrackInfo> implements Cancellable
{
	static final String STATUS_PAGE = "7.html";
	/**
	 * Ten seconds for connecting and for each read.
	 */
	static final int TIMEOUT = 10000;

	final TrackInfoListener listener;

	UriInfoTask(TrackInfoListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected final TrackInfo doInBackground(String... uris)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(NetworkUtils.resolveUrl(STATUS_PAGE, uris[0])).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// SHOUTcast servers send the status page only to browsers and the stream to others.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			try
			{
				// A reply other than 200 gives empty() instead of parsing an error page.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return TrackInfo.empty();
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream page = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				// Reads to the end of the stream, so the whole page is buffered before parsing.
				for (int n; (n = in.read(buffer)) > 0; )
					page.write(buffer, 0, n);
				// Decoded as UTF-8 whatever charset the server declares.
				return TrackInfo.parse(page.toString("UTF-8"));
			}
			finally
			{
				// Runs on the early return as well.
				connection.disconnect();
			}
		}
		catch (IOException e)
		{
			// Timeouts and unreachable hosts both give empty().
			return TrackInfo.empty();
		}
	}

	@Override
	protected final void onPostExecute(TrackInfo trackInfo)
	{
		listener.onTrackInfo(trackInfo);
	}
}
