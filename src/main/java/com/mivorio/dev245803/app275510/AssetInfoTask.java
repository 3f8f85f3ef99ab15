/*
 * Wraps the base task's tag reading in try-with-resources, so the asset descriptor is closed
 * however reading ends. It points the retriever at the asset's slice of its file by offset and
 * length.
 */
package com.mivorio.dev245803.app275510;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a bundled asset, given its open descriptor (closed when done).
 */
final class AssetInfoTask extends TrackResultTask<AssetFileDescriptor>
{
	AssetInfoTask(TrackResultListener listener)
	{
		super(listener);
	}

	@Override
	protected final TrackResult doInBackground(AssetFileDescriptor... assets)
	{
		try (AssetFileDescriptor asset = assets[0])
		{
			return super.doInBackground(assets);
		}
		catch (IOException | RuntimeException e)
		{
			// A failure to read or to close yields an empty result instead of an exception.
			return TrackResult.empty();
		}
	}

	@Override
	final void setDataSource(MediaMetadataRetriever retriever, AssetFileDescriptor asset)
	{
		retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
	}
}
