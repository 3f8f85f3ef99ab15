package com.mivorio.dev245803.app275510;

import java.util.Locale;

/**
 * Formats playback positions for the elapsed time view.
 */
final class TimeFormatter {

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from one hour on; 0 gives the "0:00" placeholder.
     */
    static String format(int millis) {
        // Truncates to whole seconds: 59999 ms gives "0:59" and 3725000 ms gives "1:02:05".
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            // Only the hour form takes the minutes modulo 60.
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
