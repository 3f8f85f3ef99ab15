/*
 * Gives the list one row per playlist track, with the list position used directly as the playlist
 * index. getView reuses rows and resets each field on every call. A row's state text depends on
 * both radio.isPlaylistPlaying and the service's current PlaybackState. setPlaylist swaps in a new
 * playlist and refreshes the list.
 */
package com.mivorio.dev245803.app275510;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Lists the tracks of the radio playlist; list positions are playlist indexes. The current
 * track's row is highlighted and, while the service plays this playlist, says whether it is
 * playing or paused.
 */
final class PlaylistAdapter extends BaseAdapter {
    final Radio34096 radio;
    Playlist playlist;

    PlaylistAdapter(Radio34096 radio, Playlist playlist) {
        this.radio = radio;
        this.playlist = playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null playlist shows an empty list, so the other methods only run once a playlist is
        // set.
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row keeps the previous position's background and state text, so both are set
        // again below.
        if (row == null) {
            row = LayoutInflater.from(radio).inflate(R.layout.radio_playlist_row, parent, false);
        }
        ((TextView) row.findViewById(R.id.row_title)).setText(getItem(position).getTitle());
        boolean current = playlist.isCurrentIndex(position);
        row.setBackgroundResource(current ? R.color.radio_row_current : android.R.color.transparent);
        // 0 stands for no state string; it is also the result for a current row while the service
        // is stopped.
        int state = 0;
        if (current && radio.isPlaylistPlaying()) {
            PlaybackState playbackState = radio.audioService.getState();
            // Preparing counts as playing, so the row says playing before the audio actually
            // starts.
            if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing) {
                state = R.string.radio_row_playing;
            }
            else if (playbackState == PlaybackState.Paused) {
                state = R.string.radio_row_paused;
            }
        }
        TextView stateView = (TextView) row.findViewById(R.id.row_state);
        if (state != 0) {
            stateView.setText(state);
        }
        else {
            // Clears any state text left on a recycled row.
            stateView.setText("");
        }
        return row;
    }
}
