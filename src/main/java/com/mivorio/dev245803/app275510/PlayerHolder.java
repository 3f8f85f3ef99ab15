/*
 * Holds a fixed reference to one MediaPlayerWrapper, set at construction.
 */
package com.mivorio.dev245803.app275510;

public final class PlayerHolder {
	final MediaPlayerWrapper owner;

	public PlayerHolder(MediaPlayerWrapper player) {
		super();
		owner = player;
	}
}
