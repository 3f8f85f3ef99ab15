package com.mivorio.dev245803.app275510;

/**
 * Receives the status of a stream, on the main thread, when a status request ends.
 */
public interface TrackInfoListener
{
	/**
	 * UriInfoTask passes TrackInfo.empty() when a station cannot be read, so compare by reference.
	 */
	public void onTrackInfo(TrackInfo trackInfo);
}
