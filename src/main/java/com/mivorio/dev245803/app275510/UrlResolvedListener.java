package com.mivorio.dev245803.app275510;

/**
 * Receives the now-playing title read from a stream's metadata, and the station name as a second
 * value; either may be null when the stream gave none.
 */
public interface UrlResolvedListener
{
	public void onUrlResolved(String title, String stationName);
}
