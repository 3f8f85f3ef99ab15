/*
 * Applies the playlist manager service's answers to Radio34096. A loaded or expanded playlist
 * replaces the activity's playlist, gets the default repeat mode and the stored order, is handed
 * to the audio service and shown in the list. A failed load falls back to expanding the playlist
 * from resources. The expand answer and the expand error end the refresh progress indicator, while
 * a saved notice is accepted and ignored. The activity registers it in onStart and unregisters it
 * in onStop.
 */
package com.mivorio.dev245803.app275510;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
    
    final Radio34096 radio;
    
    public PlaylistManagerReceiver(Radio34096 radioActivity) {
        this.radio = radioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev245803.app275510.Radio34096.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Measured before the playlist is swapped: true when the service is bound and either
            // holds no playlist or holds one matching the activity's current playlist, which means
            // the new one should replace it there as well.
            boolean isPlaying = (radio.audioService != null
                    && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist().matches(radio.playlist)));

            // Repeat mode is reset to OFF for each delivered playlist, while the order keeps the
            // choice stored by setPlaylistOrder.
            final RepeatMode repeatMode = Radio34096.defaultRepeatMode();
            final PlaylistOrder playlistMode = radio.getPlaylistOrder();

            Playlist loadedPlaylist = intent.getParcelableExtra("com.mivorio.dev245803.app275510.PlaylistManager.extra.PLAYLIST");
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setOrder(playlistMode);
                // syncServicePlaylist carries the playing track's index and the playback state
                // into the new playlist before installing it in the service.
                Radio34096.syncServicePlaylist(radio, radio.playlist);
                Radio34096.callUpdateListAdapter(radio, radio.getListView());
                // Only the load path writes the playlist back; expandPlaylist already sends
                // SAVE_AFTER_EXPANDING with its request.
                radio.savePlaylist();
                if (isPlaying) {
                    // The service ends up holding the new playlist with its state refreshed.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshState();
                }
                radio.refreshPlaybackUi();
                // A player left paused across the reload gets its blinking elapsed time back.
                if (radio.audioService != null && radio.isPlaylistPlaying()
                        && radio.audioService.getState() == PlaybackState.Paused) {
                    Radio34096.startTimeBlink(radio);
                }
            }
        }
        else if ("com.mivorio.dev245803.app275510.Radio34096.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved playlist: expandPlaylist rebuilds it from resources and starts the
            // refresh progress.
            radio.expandPlaylist();
        }
        else if ("com.mivorio.dev245803.app275510.Radio34096.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isPlaying = (radio.audioService != null
                    && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist().matches(radio.playlist)));

            final RepeatMode repeatMode = Radio34096.defaultRepeatMode();
            final PlaylistOrder playlistMode = radio.getPlaylistOrder();
            
            Playlist expandedPlaylist = intent.getParcelableExtra("com.mivorio.dev245803.app275510.PlaylistManager.extra.PLAYLIST");
            if (expandedPlaylist != null) {
                radio.playlist = expandedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setOrder(playlistMode);
                Radio34096.syncServicePlaylist(radio, radio.playlist);
                Radio34096.callUpdateListAdapter(radio, radio.getListView());
                if (isPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshState();
                }
            }
            // Progress is hidden even when the broadcast carried no playlist.
            radio.hideRefreshProgress();
        }
        else if ("com.mivorio.dev245803.app275510.Radio34096.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.mivorio.dev245803.app275510.Radio34096.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusString = intent.getStringExtra("com.mivorio.dev245803.app275510.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING has
                // an effect, hiding the progress that expandPlaylist started.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch(status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
                
            }
        }
    }

}
