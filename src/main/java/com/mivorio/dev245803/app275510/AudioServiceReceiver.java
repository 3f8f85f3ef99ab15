/*
 * Turns the audio service's broadcasts into updates of the Radio34096 screen. Playback state
 * changes switch the play and pause buttons, the time blinking, the seek bar and the title.
 * Position ticks move the seek bar and the elapsed time, and now-playing text or error messages
 * become the track title. Every broadcast is ignored unless the activity's playlist matches the
 * one the service holds, as tested by isPlaylistPlaying. The activity builds it with itself and
 * registers it in onStart for the five actions listed there, then unregisters it in onStop, so
 * updates arrive only while the activity is started.
 */
package com.mivorio.dev245803.app275510;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class AudioServiceReceiver extends BroadcastReceiver {
    
    /**
     * The activity whose fields and static helpers every branch updates; it is fixed for the
     * receiver's lifetime.
     */
    final Radio34096 radio;

    public AudioServiceReceiver(Radio34096 radioActivity) {
        radio = radioActivity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Everything is dropped while the service is unbound or holds another playlist, so
        // progress from a different playlist never reaches this screen.
        if(radio.isPlaylistPlaying()) {
            if ("com.mivorio.dev245803.app275510.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.STATE");
                // valueOf needs the extra to hold the exact name of a PlaybackState constant; a
                // missing extra or an unknown name throws here rather than reaching default.
                PlaybackState playbackState = PlaybackState.valueOf(state);
                switch(playbackState) {
                    case Playing:
                        // Playing: refreshPlaybackUi re-reads the title, time and buttons from the
                        // service and schedules the position updater, and blinking stops so the
                        // time stays visible.
                        radio.refreshPlaybackUi();
                        Radio34096.callUpdatePlayPauseButtons(radio, true);
                        Radio34096.stopTimeBlink(radio);
                        break;
                    case Preparing:
                        if (radio.audioService != null) {
                            // Preparing: a new track is starting, so the title comes from the
                            // service's now-playing text, the seek bar and time restart at zero,
                            // and the pause button shows before sound begins.
                            Radio34096.callSetTrackTitle(radio, radio.audioService.getNowPlayingText());
                        }
                        Radio34096.callUpdatePlayPauseButtons(radio, true);
                        Radio34096.stopTimeBlink(radio);
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        Radio34096.callSetCurrentTimeText(radio, "0:00");
                        break;
                    case Paused:
                        Radio34096.callUpdatePlayPauseButtons(radio, false);
                        // Paused: the elapsed time starts blinking; startTimeBlink does nothing if
                        // a blink is already scheduled.
                        Radio34096.startTimeBlink(radio);
                        break;
                    case Stopped:
                        Radio34096.resetSeekBar(radio);
                        Radio34096.callUpdatePlayPauseButtons(radio, false);
                        Radio34096.stopTimeBlink(radio);
                        // Only a real track title is blanked; the no_track message stays on
                        // screen.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            Radio34096.callSetTrackTitle(radio, "");
                        }
                        break;
                    default:
                        break;
                    }

                // The list is redrawn after every state change, including values that fall to
                // default, so rows can show the new state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // Update current track progress while player is running
            else if ("com.mivorio.dev245803.app275510.broadcast.POSITION_CHANGED".equals(action)) {
                if (radio.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev245803.app275510.extra.SEEK_POSITION", 0);
                    // A missing extra reads as 0; both branches update the time text, and only
                    // this one moves the seek bar.
                    radio.seekBar.setProgress(seekPosition);
                    Radio34096.callSetCurrentTimeText(radio, Radio34096.formatPosition(seekPosition));
                }
                else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev245803.app275510.extra.SEEK_POSITION", 0);
                    Radio34096.callSetCurrentTimeText(radio, Radio34096.formatPosition(seekPosition));
                }
            } else if ("com.mivorio.dev245803.app275510.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String mediaTitle = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.NOW_PLAYING_TEXT");
                // An empty or missing title becomes the no_track string. A real title is blanked
                // instead when the service reports Stopped and the screen is not already showing
                // no_track, the same rule the Stopped case applies.
                if (mediaTitle == null || mediaTitle.length() == 0) {
                    mediaTitle = radio.getString(R.string.no_track);
                } else if (radio.audioService != null) {
                    PlaybackState playbackState = radio.audioService.getState();
                    if (playbackState == PlaybackState.Stopped) {
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            mediaTitle = "";
                        }
                    }
                }
                Radio34096.callSetTrackTitle(radio, mediaTitle);
            } else if ("com.mivorio.dev245803.app275510.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here
            }
            else if ("com.mivorio.dev245803.app275510.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.ERROR_MESSAGE");
                // A null message leaves the title as it is; otherwise the error text replaces it.
                if (message != null) {
                    Radio34096.callSetTrackTitle(radio, message);
                }
            }
        }
    }
}
