package com.mivorio.dev245803.app275510;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, takes over the service's playlist when it matches this one, or hands the service
 * this playlist when the service has none.
 */
final class AudioServiceConnection2 implements ServiceConnection {
    final Radio34096 radio;

    AudioServiceConnection2(Radio34096 radio34096)
    {
        radio = radio34096;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((CacheBinder)ibinder).getService();
        radio.serviceBound = true;
        Radio34096.getLogTag();
        radio.refreshPlaybackUi();
        if(radio.audioService != null && radio.isPlaylistPlaying() && radio.audioService.getState() == PlaybackState.Paused)
            radio.updatePausedState();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist1 = radio.audioService.getPlaylist();
            // A null or empty service playlist counts as none, so the local playlist is pushed to
            // the service.
            if(playlist1 != null && playlist1.size() != 0)
            {
                if(radio.playlist.matches(playlist1))
                {
                    radio.playlist = playlist1;
                    radio.audioService.refreshState();
                    radio.audioService.setStopAfterCurrent(Radio34096.createMediaPlayer());
                    Radio34096.createMediaPlayer();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist1);
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshState();
                radio.audioService.setStopAfterCurrent(Radio34096.createMediaPlayer());
            }
            Radio34096.createMediaPlayer();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; the service reference stays set.
        radio.serviceBound = false;
    }
}
