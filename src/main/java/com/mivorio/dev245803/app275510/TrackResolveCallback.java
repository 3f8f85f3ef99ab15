package com.mivorio.dev245803.app275510;

/**
 * Fills track info from a resolve result, with blank fields when the result is null.
 */
final class TrackResolveCallback implements TrackResultListener {
    final Radio34096 radio;
    final AudioItem item;
    
    TrackResolveCallback(Radio34096 radio34096, AudioItem audioitem)
    {
        radio = radio34096;
        item = audioitem;
    }

    @Override
    public final void onTrackResult(TrackResult trackresult)
    {
        radio.removeDialog(3);
        radio.initializeTrackLoadDialog();
        radio.trackInfoTitle = item.getTitle();
        if(trackresult != null)
        {
            radio.trackInfoArtist = trackresult.getArtist();
            radio.trackInfoAlbum = trackresult.getAlbum();
            radio.trackInfoYear = trackresult.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.setupTrackInfoViews();
        radio.showingTrackInfo = true;
        radio.clearInfoTask();
        radio.showDialog(2);
    }
}
