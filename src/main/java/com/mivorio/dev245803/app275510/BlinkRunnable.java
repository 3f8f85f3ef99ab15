package com.mivorio.dev245803.app275510;

import android.view.View;

/**
 * Makes the elapsed time view blink.
 */
final class BlinkRunnable implements Runnable {
    final Radio34096 radio;

    BlinkRunnable(Radio34096 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if(radio.currentTimeView != null)
        {
            // Alternates the time view between shown and hidden on each run.
            if(radio.showTimeNext)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            // showTimeNext is the blink phase, so flipping it alternates visibility.
            radio.showTimeNext = !radio.showTimeNext;
        }
    }
}
