package com.mivorio.dev245803.app275510;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a file (by path) or of a web URI and reports them to a TrackResultListener. A
 * source that cannot be read gives TrackResult.empty().
 */
final class ItemInfoTask extends AsyncTask<String, Void, TrackResult> implements Cancellable
{
	final TrackResultListener listener;

	ItemInfoTask(TrackResultListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected final TrackResult doInBackground(String... uris)
	{
		try (MediaMetadataRetriever retriever = new MediaMetadataRetriever())
		{
			if (uris[0].startsWith("http:") || uris[0].startsWith("https:"))
				retriever.setDataSource(uris[0], new HashMap<String, String>());
			else
				retriever.setDataSource(uris[0]);
			return TrackResult.read(retriever);
		}
		catch (IOException | RuntimeException e)
		{
			// The retriever throws IllegalArgumentException for a source it cannot read.
			return TrackResult.empty();
		}
	}

	@Override
	protected final void onPostExecute(TrackResult result)
	{
		listener.onTrackResult(result);
	}
}
