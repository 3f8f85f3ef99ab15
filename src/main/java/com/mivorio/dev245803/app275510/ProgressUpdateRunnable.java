/*
 * Updates the elapsed time and reschedules itself one second later while the service is playing.
 * The seek bar is updated and used for posting when present; otherwise currentTimeView posts the
 * next run. With no service it returns at once.
 */
package com.mivorio.dev245803.app275510;

final class ProgressUpdateRunnable implements Runnable {
    final Radio34096 radio;

    ProgressUpdateRunnable(Radio34096 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if(radio.audioService == null)
            return;
        if(radio.seekBar != null)
        {
            int position = radio.audioService.getCurrentPosition();
            // A position of -1 is shown as "0:00" rather than formatted. The seek bar still
            // receives -1.
            if(position != -1)
            {
                radio.seekBar.setProgress(position);
                radio.setElapsedTimeText(Radio34096.formatTime(position));
            } else
            {
                radio.seekBar.setProgress(position);
                radio.setElapsedTimeText("0:00");
            }
            // Posting positionUpdater again only while playing ends the one-second loop once
            // playback stops.
            if(radio.audioService.isPlaying())
                radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
        } else
        {
            int position = radio.audioService.getCurrentPosition();
            if(position != -1)
                radio.setElapsedTimeText(Radio34096.formatTime(position));
            else
                radio.setElapsedTimeText("0:00");
            if(radio.audioService.isPlaying())
                radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
        }
    }
}
