/*
 * On connecting to the playback service, stores the service, sets serviceBound, refreshes the
 * playback UI and reconciles playlists. If the service already holds a matching non-empty
 * playlist, the activity and its list adapter adopt the service's copy. If the service has none or
 * an empty one, it receives the activity's playlist. Both cases refresh state and apply the
 * default stop-after-current setting. Disconnect only clears serviceBound.
 */
package com.mivorio.dev245803.app275510;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Radio34096 radio;

    PlaybackServiceConnection(Radio34096 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        radio.audioService = (AudioService)((CacheBinder)binder).getService();
        radio.serviceBound = true;
        radio.refreshPlaybackUi();
        // Brings the UI into the paused state when isPlaylistPlaying() is true and the service
        // reports Paused.
        if(radio.audioService != null && radio.isPlaylistPlaying() && radio.audioService.getState() == PlaybackState.Paused)
            radio.updatePausedState();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if(servicePlaylist != null && servicePlaylist.size() != 0)
            {
                // If the playlists do not match, neither side is changed.
                if(radio.playlist.matches(servicePlaylist))
                {
                    radio.playlist = servicePlaylist;
                    radio.audioService.refreshState();
                    radio.audioService.setStopAfterCurrent(Radio34096.defaultStopAfterCurrent());
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshState();
                radio.audioService.setStopAfterCurrent(Radio34096.defaultStopAfterCurrent());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.serviceBound = false;
    }
}
