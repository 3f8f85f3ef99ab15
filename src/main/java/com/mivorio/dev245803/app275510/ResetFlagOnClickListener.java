package com.mivorio.dev245803.app275510;

import android.content.DialogInterface;

/**
 * Clears the showing flag when a button on the dialog is clicked.
 */
final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
    final Radio34096 radio;

    ResetFlagOnClickListener(Radio34096 radio34096)
    {
        radio = radio34096;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}
