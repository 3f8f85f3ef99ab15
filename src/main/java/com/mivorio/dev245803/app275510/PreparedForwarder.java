/*
 * Sets the owning wrapper to PREPARED once the platform player finishes preparing, then calls the
 * wrapper's prepared listener if set; the listener therefore already sees PREPARED.
 */
package com.mivorio.dev245803.app275510;

import android.media.MediaPlayer;

// Internal preparation listener.
final class PreparedForwarder implements MediaPlayer.OnPreparedListener {
    final MediaPlayerWrapper owner;

    PreparedForwarder(MediaPlayerWrapper wrapper) {
        owner = wrapper;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        owner.setState(PlayerState.PREPARED);
        if (owner.onPreparedListener != null) {
            owner.onPreparedListener.onPrepared(mp);
        }
    }
}
