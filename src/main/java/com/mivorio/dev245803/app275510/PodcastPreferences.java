package com.mivorio.dev245803.app275510;

import android.content.Context;

/**
 * The player settings of the audio screens.
 */
final class PodcastPreferences {

    /**
     * The radio offers no setting for the player type, so its tracks are always streamed.
     */
    static PlayerType getPlayerType(Context context) {
        // The context is unused and the result never changes.
        return PlayerType.STREAM;
    }
}
