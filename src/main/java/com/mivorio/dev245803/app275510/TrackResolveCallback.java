/*
 * Fills the track-info dialog from a resolved track result. Artist, album and year come from the
 * result, or are blank when it is null. Title and description come from the item, and the stats
 * text is always empty. It then marks the dialog as showing and shows it.
 */
package com.mivorio.dev245803.app275510;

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
        radio.removeDialog(Radio34096.DIALOG_GETTING_TRACK_INFO);
        radio.clearTrackInfoItem();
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
        radio.resetTrackInfoScrollY();
        radio.showingTrackInfo = true;
        radio.clearInfoTask();
        radio.showDialog(Radio34096.DIALOG_TRACK_INFO);
    }
}
