package com.mivorio.dev245803.app275510;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads the tags of a source and reports them to a TrackResultListener. A source that cannot be
 * read gives TrackResult.empty().
 */
abstract class TrackResultTask<Source> extends AsyncTask<Source, Void, TrackResult> implements Cancellable
{
	final TrackResultListener listener;

	TrackResultTask(TrackResultListener listener)
	{
		this.listener = listener;
	}

	abstract void setDataSource(MediaMetadataRetriever retriever, Source source);

	@Override
	protected TrackResult doInBackground(Source... sources)
	{
		// try-with-resources releases the retriever on every path, including failures.
		try (MediaMetadataRetriever retriever = new MediaMetadataRetriever())
		{
			// Only the first source is read; any further ones are ignored.
			setDataSource(retriever, sources[0]);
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
		// Runs on the main thread, and not at all for a cancelled task.
		listener.onTrackResult(result);
	}
}
