package com.mivorio.dev245803.app275510;

/**
 * Fills track info from a resolve result, with blank fields when the result is null.
 */
final class TrackResolveCallback implements TrackResultListener {
    final Radio34096 radio;
    final AudioItem item;
    
    TrackResolveCallback(Radio34096 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackResult(TrackResult result)
    {
        radio.removeDialog(3);
        radio.initializeTrackLoadDialog();
        radio.trackInfoTitle = item.getTitle();
        if(result != null)
        {
            radio.trackInfoArtist = result.getArtist();
            radio.trackInfoAlbum = result.getAlbum();
            radio.trackInfoYear = result.getYear();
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
