package com.mivorio.dev245803.app275510;

import android.widget.ScrollView;

/**
 * Restores the track info scroll position, read when run rather than when constructed.
 */
final class ScrollRunnable implements Runnable {
    final Radio34096 radio;
    final ScrollView scrollView;

    ScrollRunnable(Radio34096 radio34096, ScrollView scrollview)
    {
        radio = radio34096;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
