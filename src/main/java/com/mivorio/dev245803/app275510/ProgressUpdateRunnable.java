package com.mivorio.dev245803.app275510;

/**
 * Updates elapsed time and seek bar, and reposts itself every second while playing.
 */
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
            int i = radio.audioService.getCurrentPosition();
            // A position of -1 shows "0:00" in place of a formatted time.
            if(i != -1)
            {
                radio.seekBar.setProgress(i);
                radio.setElapsedTimeText(Radio34096.formatTime(i));
            } else
            {
                radio.seekBar.setProgress(i);
                radio.setElapsedTimeText("0:00");
            }
            if(radio.audioService.isPlaying())
                radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
        } else
        {
            Radio34096.getLogTag();
            int j = radio.audioService.getCurrentPosition();
            if(j != -1)
                radio.setElapsedTimeText(Radio34096.formatTime(j));
            else
                radio.setElapsedTimeText("0:00");
            // Without a seek bar, the time view is used to repost, so it must be non-null here.
            if(radio.audioService.isPlaying())
                radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
        }
    }
}
