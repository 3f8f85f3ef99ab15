/*
 * Clears showingTrackInfo when any button of its dialog is clicked; the button index is ignored.
 */
package com.mivorio.dev245803.app275510;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
    final Radio34096 radio;

    ResetFlagOnClickListener(Radio34096 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }
}
