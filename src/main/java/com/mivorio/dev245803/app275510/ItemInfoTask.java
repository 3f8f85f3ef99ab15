package com.mivorio.dev245803.app275510;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a file (by path) or of a web URI.
 */
final class ItemInfoTask extends TrackResultTask<String>
{
	ItemInfoTask(TrackResultListener listener)
	{
		super(listener);
	}

	@Override
	final void setDataSource(MediaMetadataRetriever retriever, String uri)
	{
		// The two-argument form with headers takes a network URL; the one-argument form takes a
		// file path. The test is case-sensitive, so "HTTP:" is read as a path.
		if (uri.startsWith("http:") || uri.startsWith("https:"))
			retriever.setDataSource(uri, new HashMap<String, String>());
		else
			retriever.setDataSource(uri);
	}
}
