package com.mivorio.dev245803.app275510;

/**
 * The progress of a playlist load, save or build, which the playlist manager can cancel.
 */
public enum SerializerState {
	PENDING,
	RUNNING,
	/**
	 * The state a run is in once the playlist manager has cancelled it, kept apart from ERROR.
	 */
	CANCELLED,
	ERROR,
	DONE
}
