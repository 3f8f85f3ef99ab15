package com.mivorio.dev245803.app275510;

/**
 * Shows the track info dialog with only the item title and description.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final Radio34096 radio;
    final AudioItem item;

    ShowTrackInfoRunnable(Radio34096 radio34096, AudioItem audioitem)
    {
        radio = radio34096;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.initializeTrackLoadDialog();
        // The running info task is cleared before the dialog is shown.
        radio.clearInfoTask();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.setupTrackInfoViews();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
