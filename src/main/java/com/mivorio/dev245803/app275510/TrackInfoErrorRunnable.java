/*
 * Removes the track-info progress dialog and shows a long toast saying no track info could be got.
 */
package com.mivorio.dev245803.app275510;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Radio34096 radio;

    TrackInfoErrorRunnable(Radio34096 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(Radio34096.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
