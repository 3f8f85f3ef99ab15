package com.mivorio.dev245803.app275510;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads the tags of a bundled asset, given its open descriptor (closed when done), and reports
 * them to a TrackResultListener. An asset that cannot be read gives TrackResult.empty().
 */
final class AssetInfoTask extends AsyncTask<AssetFileDescriptor, Void, TrackResult> implements Cancellable
{
	final TrackResultListener listener;

	AssetInfoTask(TrackResultListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected final TrackResult doInBackground(AssetFileDescriptor... assets)
	{
		try (AssetFileDescriptor asset = assets[0]; MediaMetadataRetriever retriever = new MediaMetadataRetriever())
		{
			retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
			return TrackResult.read(retriever);
		}
		catch (IOException | RuntimeException e)
		{
			return TrackResult.empty();
		}
	}

	@Override
	protected final void onPostExecute(TrackResult result)
	{
		listener.onTrackResult(result);
	}
}
