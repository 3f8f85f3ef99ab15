package com.mivorio.dev245803.app275510;

import static com.mivorio.dev245803.app275510.PlayerState.*;

import java.util.Arrays;
import java.util.List;

/**
 * The MediaPlayer methods MediaPlayerWrapper forwards, each with the player states it is valid in
 * (the MediaPlayer state diagram). No command is valid while the player is released.
 */
public enum PlayerCommand {
	/**
	 * With no states NONE is valid nowhere, and isTracked is false for it.
	 */
	NONE,
	SET_DATA_SOURCE(IDLE),
	PREPARE_ASYNC(INITIALIZED, STOPPED),
	START(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	PAUSE(STARTED, PAUSED, PLAYBACK_COMPLETED),
	SEEK_TO(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	/**
	 * SET_VOLUME through GET_CURRENT_POSITION are invalid only in ERROR and PREPARING.
	 */
	SET_VOLUME(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	SET_LOOPING(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	IS_PLAYING(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	GET_CURRENT_POSITION(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	/**
	 * RESET and RELEASE are the only commands valid in ERROR.
	 */
	RESET(IDLE, ERROR, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, PLAYBACK_COMPLETED, PAUSED),
	RELEASE(IDLE, ERROR, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, PLAYBACK_COMPLETED, PAUSED);

	private final List<PlayerState> allowedStates;

	PlayerCommand(PlayerState... states) {
		allowedStates = Arrays.asList(states);
	}

	/** Every invoked command is recorded as the wrapper's last action; NONE is never invoked. */
	final boolean isTracked() {
		return this != NONE;
	}

	final boolean isAllowedIn(PlayerState state) {
		return allowedStates.contains(state);
	}
}
