package com.mivorio.dev245803.app275510;

/**
 * Where an item's audio comes from. The track types array of the playlist resources names these
 * constants: URI is a file at a uri (it can be downloaded to the cache), STREAM a live stream and
 * ASSET a file bundled in the playlist's asset folder.
 */
public enum AudioSourceType {
	URI,
	STREAM,
	ASSET;

	/**
	 * Only STREAM is a live stream; URI and ASSET both name files.
	 */
	boolean isStream() {
		return this == STREAM;
	}
}
