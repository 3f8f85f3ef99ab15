/*
 * Receives a track info result, removes the progress dialog, and fills the activity's track-info
 * fields from the item and the result before showing the track-info dialog. With a usable result,
 * the title gains the current song and a listener/bitrate stats block is built. Otherwise only the
 * item title is used and the stats text is empty. Artist, album and year are always blank.
 */
package com.mivorio.dev245803.app275510;

final class ShowTrackInfoCallback implements TrackInfoListener {
    final Radio34096 radio;
    final AudioItem item;

    ShowTrackInfoCallback(Radio34096 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        radio.removeDialog(Radio34096.DIALOG_GETTING_TRACK_INFO);
        radio.clearTrackInfoItem();
        // TrackInfo.empty() is compared by identity, so only that exact instance is treated as no
        // data.
        if(trackInfo != null && trackInfo != TrackInfo.empty())
        {
            String newline = System.getProperty("line.separator");
            // Example: title "Jazz FM" and song "Blue" give "Jazz FM", a blank line, then "Blue".
            if(trackInfo.getCurrentSong().length() > 0)
                radio.trackInfoTitle = item.getTitle() + newline + newline + trackInfo.getCurrentSong();
            else
                radio.trackInfoTitle = item.getTitle();
            String status;
            // Any nonzero status reads as online.
            if(trackInfo.getStatus() != 0)
                status = "Status: online";
            else
                status = "Status: offline";
            radio.trackInfoShoutcast = status + newline + "Current Listeners: " + trackInfo.getCurrentListeners() + " (" + trackInfo.getUniqueListeners() + " unique)" + newline + "Peak Listeners: " + trackInfo.getPeakListeners() + newline + "Max Listeners: " + trackInfo.getMaxListeners() + newline + "Bitrate: " + trackInfo.getBitrate();
        } else
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScrollY();
        radio.showingTrackInfo = true;
        radio.clearInfoTask();
        radio.showDialog(Radio34096.DIALOG_TRACK_INFO);
    }
}
