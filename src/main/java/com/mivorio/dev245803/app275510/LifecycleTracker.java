package com.mivorio.dev245803.app275510;

import android.app.Activity;

/**
 * The lifecycle hooks a screen reports to. The app collects no usage statistics (the About
 * dialog hides its analytics notice), so the hooks record nothing.
 */
final class LifecycleTracker {

    /**
     * Every hook is empty, so calling them in any order or number has no effect.
     */
    static void activityCreated(Activity activity) {
    }

    static void activityStarted(Activity activity) {
    }

    static void activityRestarted() {
    }

    static void activityResumed(Activity activity) {
    }

    static void pauseTracking() {
    }

    static void activityPaused(Activity activity) {
    }

    static void activityStopped() {
    }

    static void activityDestroyed(Activity activity) {
    }

    static void backPressed(Activity activity) {
    }
}
