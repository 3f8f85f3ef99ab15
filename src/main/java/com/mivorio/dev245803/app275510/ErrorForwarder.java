/*
 * Puts the owning wrapper into ERROR on a platform error, then asks the wrapper's error listener
 * whether it handled it.
 */
package com.mivorio.dev245803.app275510;

import android.media.MediaPlayer;

// Internal error listener.
final class ErrorForwarder implements MediaPlayer.OnErrorListener {
    final MediaPlayerWrapper owner;

    ErrorForwarder(MediaPlayerWrapper wrapper) {
        owner = wrapper;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        owner.setState(PlayerState.ERROR);
        boolean handled = false;
        if (owner.onErrorListener != null) {
            handled = owner.onErrorListener.onError(mp, what, extra);
        }
        // With no listener this is false, and the platform player then calls its completion
        // listener, which overwrites ERROR with PLAYBACK_COMPLETED.
        return handled;
    }
}
