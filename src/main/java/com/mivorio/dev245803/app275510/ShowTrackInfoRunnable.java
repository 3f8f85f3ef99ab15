/*
 * Shows the track-info dialog using only the item's title and description, with artist, album,
 * year and stats blank. It first removes the progress dialog and clears the pending item and task.
 */
package com.mivorio.dev245803.app275510;

final class ShowTrackInfoRunnable implements Runnable {
    final Radio34096 radio;
    final AudioItem item;

    ShowTrackInfoRunnable(Radio34096 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(Radio34096.DIALOG_GETTING_TRACK_INFO);
        radio.clearTrackInfoItem();
        radio.clearInfoTask();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScrollY();
        radio.showingTrackInfo = true;
        radio.showDialog(Radio34096.DIALOG_TRACK_INFO);
    }
}
