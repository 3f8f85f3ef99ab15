package com.mivorio.dev245803.app275510;

/**
 * Builds the track info dialog text from stream status, then shows dialog 2 in place of loading
 * dialog 3.
 */
final class ShowTrackInfoCallback implements TrackInfoListener {
    final Radio34096 radio;
    final AudioItem item;

    ShowTrackInfoCallback(Radio34096 radio34096, AudioItem audioitem)
    {
        radio = radio34096;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.initializeTrackLoadDialog();
        // A null or empty result falls back to the item title with blank status text.
        if(trackinfo != null && trackinfo != TrackInfo.empty())
        {
            String s = System.getProperty("line.separator");
            // With a current song, the title and song are separated by a blank line.
            if(trackinfo.getCurrentSong().length() > 0)
                radio.trackInfoTitle = item.getTitle() + s + s + trackinfo.getCurrentSong();
            else
                radio.trackInfoTitle = item.getTitle();
            String s1;
            // Any nonzero status reads as online.
            if(trackinfo.getStatus() != 0)
                s1 = "Status: online";
            else
                s1 = "Status: offline";
            radio.trackInfoShoutcast = (new StringBuilder()).append(s1).append(s).append("Current Listeners: ").append(trackinfo.getCurrentListeners()).append(" (").append(trackinfo.getUniqueListeners()).append(" unique)").append(s).append("Peak Listeners: ").append(trackinfo.getPeakListeners()).append(s).append("Max Listeners: ").append(trackinfo.getMaxListeners()).append(s).append("Bitrate: ").append(trackinfo.getBitrate()).toString();
        } else
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.setupTrackInfoViews();
        radio.showingTrackInfo = true;
        radio.clearInfoTask();
        radio.showDialog(2);
    }
}
