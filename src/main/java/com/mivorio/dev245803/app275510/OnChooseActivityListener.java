package com.mivorio.dev245803.app275510;

/**
 * Told when an activity is chosen; returning true takes the choice over from the Ranker.
 */
interface OnChooseActivityListener {
    boolean onChooseActivity();
}
