package com.mivorio.dev245803.app275510;

import android.app.Activity;

/**
 * Work a launcher screen does once it is created. The app has none: it shows no first-run
 * notice or rating prompt.
 */
final class StartupHelper {

    /**
     * The activity passed in is not read.
     */
    static void run(Activity activity) {
    }
}
