/*
 * Lifecycle states the wrapper tracks for its player, from IDLE to RELEASED.
 */
package com.mivorio.dev245803.app275510;

public enum PlayerState {
	IDLE,
	ERROR,
	INITIALIZED,
	PREPARING,
	PREPARED,
	STARTED,
	STOPPED,
	PLAYBACK_COMPLETED,
	PAUSED,
	RELEASING,
	RELEASED;


}
