package com.mivorio.dev245803.app275510;

/**
 * The playlist manager's status, stored by name in its preferences and sent in its broadcasts.
 */
public enum PlaylistStatus {
	/**
	 * Stored by name, so renaming a constant breaks stored and broadcast values.
	 */
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
