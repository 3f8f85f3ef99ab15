package com.mivorio.dev245803.app275510;

/**
 * Where PlaylistBuilder takes the tracks from: AUTOMATIC reads them from the track arrays of the
 * context given to setContext.
 */
public enum PlaylistSource {
	/**
	 * Without AUTOMATIC, build() uses only the arrays given to setTracks.
	 */
	AUTOMATIC
}
