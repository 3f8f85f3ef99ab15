package com.mivorio.dev245803.app275510;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a stream's now-playing title from its ICY metadata: asked for with "Icy-MetaData: 1", the
 * station sends a metadata block after every "icy-metaint" bytes of audio, whose length byte
 * counts 16-byte units and which holds StreamTitle='...';. Reports the title and the station's
 * name (icy-name) to a UrlResolvedListener; either is null when the stream gave none.
 */
final class MetadataTask extends AsyncTask<String, Void, String[]> implements Cancellable
{
	static final String TITLE_START = "StreamTitle='";
	static final String TITLE_END = "';";

	final UrlResolvedListener listener;

	MetadataTask(UrlResolvedListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected final String[] doInBackground(String... urls)
	{
		// Index 0 holds the title, index 1 the station name.
		String[] result = new String[2];
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setConnectTimeout(UriInfoTask.TIMEOUT);
			connection.setReadTimeout(UriInfoTask.TIMEOUT);
			connection.setRequestProperty("Icy-MetaData", "1");
			try
			{
				result[1] = connection.getHeaderField("icy-name");
				// 0 when the header is missing or not a number; then no audio is read and only the
				// name is reported.
				int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
				if (metaInt > 0)
				{
					InputStream in = new BufferedInputStream(connection.getInputStream());
					// Exactly metaInt audio bytes come before the length byte: with icy-metaint
					// 16000, byte 16001 is the length.
					for (long skipped = 0; skipped < metaInt; skipped++)
						if (in.read() < 0)
							throw new EOFException();
					// A length byte of 3 means a 48-byte block. At the end of the stream read
					// gives -1, a negative length, so no title is read.
					result[0] = readStreamTitle(in, in.read() * 16);
				}
			}
			finally
			{
				connection.disconnect();
			}
		}
		catch (IOException e)
		{
			// Whatever was read before the failure is reported.
		}
		return result;
	}

	/**
	 * Scans a metadata block of the given length for the StreamTitle value, which ends at "';".
	 * Returns null when the block holds no title.
	 */
	static String readStreamTitle(InputStream in, int length) throws IOException
	{
		// Holds the last 13 characters read, just enough to match TITLE_START.
		CharRingBuffer ring = new CharRingBuffer(TITLE_START.length());
		ByteArrayOutputStream title = null;
		for (int i = 0; i < length; i++)
		{
			int b = in.read();
			if (b < 0)
				throw new EOFException();
			// Each byte is matched as one char, but the title bytes are kept raw and decoded as
			// UTF-8 at the end, so multibyte characters survive.
			ring.addLast((char) b);
			if (title == null)
			{
				if (ring.endsWith(TITLE_START))
					title = new ByteArrayOutputStream();
			}
			else if (ring.endsWith(TITLE_END))
				return new String(title.toByteArray(), 0, title.size() - 1, "UTF-8");
			else
				title.write(b);
		}
		// A block that ends without "';" returns whatever was collected after the opening quote.
		return title == null ? null : title.toString("UTF-8");
	}

	@Override
	protected final void onPostExecute(String[] result)
	{
		// Runs on the main thread.
		listener.onUrlResolved(result[0], result[1]);
	}
}
