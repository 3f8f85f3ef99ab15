/*
 * Releases a given MediaPlayer when run, so the release can happen off the caller's thread; later
 * runs do nothing.
 */
package com.mivorio.dev245803.app275510;

import android.media.MediaPlayer;

final class PlayerReleaser implements Runnable {

	private MediaPlayer player;

	PlayerReleaser(MediaPlayer player) {
		super();
		this.player = player;
	}

	@Override
	public final void run() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
