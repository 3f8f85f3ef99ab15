package com.mivorio.dev245803.app275510;

/**
 * Why a playlist moves to its next track: MANUAL when the user asks for it, AUTOMATIC when the
 * current track has completed (only then does RepeatMode.ONE_TRACK keep the track).
 */
public enum AdvanceMode {
	/**
	 * A skip, which leaves the track even under ONE_TRACK.
	 */
	MANUAL,
	AUTOMATIC
}
