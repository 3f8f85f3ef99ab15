package com.mivorio.dev245803.app275510;

import android.content.Intent;

/**
 * Told when an activity is chosen, with a copy of the intent that starts it; returning true takes
 * the choice over from the Ranker.
 */
interface OnChooseActivityListener {
    /**
     * Returning false leaves the choice to the Ranker to handle.
     */
    boolean onChooseActivity(Intent intent);
}
