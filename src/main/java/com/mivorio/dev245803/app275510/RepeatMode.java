package com.mivorio.dev245803.app275510;

/**
 * What a playlist does at its ends: OFF stops after the last track, ONE_TRACK plays the current
 * track again when it completes and ALL_TRACKS wraps around.
 */
public enum RepeatMode {
	OFF,
	/**
	 * On completion the current track plays again instead of the next one.
	 */
	ONE_TRACK,
	ALL_TRACKS
}
