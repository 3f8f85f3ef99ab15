/*
 * An AudioService for soundboard clips that supplies its own action strings, notification id and
 * playback type, and leaves the track and lifecycle hooks empty. onStartCommand matches each
 * incoming action against those strings and calls the inherited play, pause, skip, stop, rewind or
 * URL handler. Audio focus for the music stream is requested only while it is not already held.
 * Playing while a clip is already playing first seeks that clip back to the start.
 */
package com.mivorio.dev245803.app275510;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    @Override
    public final String getPlayAction() {
        return "com.mivorio.dev245803.app275510.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.mivorio.dev245803.app275510.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.mivorio.dev245803.app275510.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "com.mivorio.dev245803.app275510.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.mivorio.dev245803.app275510.soundboard.action.REWIND";
    }

    @Override
    final int getNotificationId() {
        return 2;
    }

    @Override
    final void requestAudioFocus()
    {
        // The request is skipped when focus is already held or there is no helper, and focusState
        // changes only when the helper grants focus, so a refused request leaves the state as it
        // was and a later call tries again.
        if (focusState != FocusState.Focused && audioFocusHelper != null)
        {
            if (audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC))
            {
                focusState = FocusState.Focused;
            }
        }
    }

    @Override
    protected final void onTrackChanged(String trackTitle) {
    }

    @Override
    protected final void onTrackChangedWithDuration(String trackTitle,
            long duration) {
    }

    @Override
    final int getPlaybackType() {
        return 1;
    }

    @Override
    protected final void onPlaybackPause()
    {
    }


    @Override
    protected final void onPlaybackReset()
    {
    }

    @Override
    protected final void onServiceStart() {
    }

    @Override
    protected final void onServiceStop() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new CacheBinder(this);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent, or an action that matches none of the branches, does nothing beyond
        // returning the flag.
        if (intent != null) {
            final String action = intent.getAction();
            if (getPlayAction().equals(action))
            {
                handlePlay(intent);
            }
            else if (getPauseAction().equals(action))
            {
                pause(true);
            }
            else if (getSkipAction().equals(action))
            {
                skip();
            }
            else if (getStopAction().equals(action))
            {
                stop();
            }
            else if (getRewindAction().equals(action))
            {
                rewind();
            }
            else if ("com.mivorio.dev245803.app275510.soundboard.action.URL".equals(action))
            {
                playUrl(intent);
            }
        }
        // START_NOT_STICKY asks Android not to recreate the service after it is killed unless new
        // intents are waiting.
        return START_NOT_STICKY;
    }

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) 
	{
		
		// Runs once the player has prepared: the state is set to Playing first, then the status
		// shows the title with a playing suffix and the notification is rebuilt.
		setPlaybackState(PlaybackState.Playing);
		updateStatus(getTrackTitle() + " (playing)");
		refreshNotification();
	}

    @Override
    final void handlePlay(Intent intent)
    {
        // Restart the clip from the beginning when it is already playing
        if (playbackState == PlaybackState.Playing && player != null && player.isActionAllowed(PlayerCommand.SEEK_TO))
        {
            // The seek happens only when the player allows SEEK_TO.
            player.seekTo(0);
        }
        // The inherited play handling runs in every case, after any seek back to zero.
        super.handlePlay(intent);
    }
}
