/*
 * Restores the saved vertical offset trackInfoScrollY on the given ScrollView, always at x 0.
 */
package com.mivorio.dev245803.app275510;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Radio34096 radio;
    final ScrollView scrollView;

    ScrollRunnable(Radio34096 radio, ScrollView scrollView)
    {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
