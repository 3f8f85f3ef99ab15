/*
 * When the track-info progress dialog is cancelled, cancels any running info task, clears the task
 * and the track-info item, and removes the progress dialog. Nothing happens when no task exists.
 */
package com.mivorio.dev245803.app275510;

import android.content.DialogInterface;

final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {
    final Radio34096 radio;

    CancelTrackLoadListener(Radio34096 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if(radio.infoTask != null)
        {
            radio.infoTask.cancel(true);
            radio.clearInfoTask();
            radio.clearTrackInfoItem();
            radio.removeDialog(Radio34096.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
