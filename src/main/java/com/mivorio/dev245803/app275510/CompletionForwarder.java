/*
 * Sets the owning wrapper to PLAYBACK_COMPLETED when the platform player finishes, then hands the
 * event to the wrapper's own completion listener if one is set.
 */
package com.mivorio.dev245803.app275510;

import android.media.MediaPlayer;

// Internal completion listener.
final class CompletionForwarder implements MediaPlayer.OnCompletionListener {
    final MediaPlayerWrapper owner;

    CompletionForwarder(MediaPlayerWrapper wrapper) {
        owner = wrapper;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // The state changes first, so the user listener already sees PLAYBACK_COMPLETED.
        owner.setState(PlayerState.PLAYBACK_COMPLETED);
        if (owner.onCompletionListener != null) {
            owner.onCompletionListener.onCompletion(mp);
        }
    }
}
