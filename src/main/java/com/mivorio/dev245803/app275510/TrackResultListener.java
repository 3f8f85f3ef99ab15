package com.mivorio.dev245803.app275510;

/**
 * Receives the tags read from a file or URI, on the main thread, when a tag request ends.
 */
public interface TrackResultListener
{
	/**
	 * An unreadable source arrives as TrackResult.empty() and never as null.
	 */
	public void onTrackResult(TrackResult result);
}
