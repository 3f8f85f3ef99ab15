/*
 * Tests the track-info tasks and the parsers behind them. UriInfoTask queries a RadioStation on
 * loopback and hands back TrackInfo through a callback, and ItemInfoTask reads file tags from the
 * shadow MediaMetadataRetriever. A Radio34096 activity shows an asset's tags in its track info
 * dialog. The last tests call TrackInfo.parse and MetadataTask.readStreamTitle directly. Callback
 * results are stored in AtomicReferences and waited for with await, which idles the main looper so
 * results posted there arrive.
 */
package com.mivorio.dev245803.app275510;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;
import android.os.Looper;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import station.RadioStation;

@RunWith(RobolectricTestRunner.class)
public class StreamInfoTest {

    private RadioStation station;
    private String stream;

    @Before
    public void startStation() throws Exception {
        // Each test gets a fresh station, its songs given in order, and the stream URL uses the
        // port the station reports.
        station = new RadioStation(0, 600, "First Band - Opening", "Second Band - Encore");
        stream = "http://127.0.0.1:" + station.getPort() + "/stream1";
    }

    @After
    public void stopStation() throws Exception {
        station.close();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s, idling the main looper each time so posted
        // results are delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void streamStatusComesFromTheStation() throws Exception {
        AtomicReference<TrackInfo> info = new AtomicReference<>();
        new UriInfoTask(info::set).execute(stream);
        await(() -> info.get() != null);
        assertTrue(info.get().isOnline());
        assertEquals("First Band - Opening", info.get().getCurrentSong());
        assertEquals(128, info.get().getBitrate());

        info.set(null);
        // With the station closed the query fails, and the callback receives the shared empty
        // TrackInfo, checked by identity.
        station.close();
        new UriInfoTask(info::set).execute(stream);
        await(() -> info.get() != null);
        assertSame(TrackInfo.empty(), info.get());
    }

    @Test
    public void fileTagsAreRead() throws Exception {
        ShadowMediaMetadataRetriever.addMetadata("/music/a.mp3", MediaMetadataRetriever.METADATA_KEY_ARTIST, "An Artist");
        ShadowMediaMetadataRetriever.addMetadata("/music/a.mp3", MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        AtomicReference<TrackResult> result = new AtomicReference<>();
        new ItemInfoTask(result::set).execute("/music/a.mp3");
        await(() -> result.get() != null);
        assertEquals("An Artist", result.get().getArtist());
        // No album was registered, so it reads as an empty string and not null.
        assertEquals("", result.get().getAlbum());
        assertEquals("1999", result.get().getYear());
    }

    /** The screen's context menu asks for an asset item's track info: its tags, or title and description alone. */
    @Test
    public void assetTrackInfoShowsItsTagsInTheDialog() throws Exception {
        // Maps every file-descriptor source to the key "asset", so the metadata registered under
        // that key answers for the opened asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
        AppHost host = new AppHost();
        Radio34096 radio = Robolectric.buildActivity(Radio34096.class).setup().get();
        // Waits up to 100 host runs of 100 ms for the screen to fill its list.
        for (int i = 0; i < 100 && radio.getListAdapter() == null; i++) {
            host.run(100);
        }
        Dialog dialog = trackInfo(radio);
        assertEquals("Tone Maker", text(dialog, R.id.artist_text));
        assertEquals("2001", text(dialog, R.id.year_text));

        // Drops the cached dialog with id 2 so the next request builds a new one for the new
        // playlist.
        radio.removeDialog(2);
        // Only the third track is filled in, and it names missing.wav, so the dialog can show only
        // its title and description.
        radio.playlist = new PlaylistBuilder(PlaylistManagerTest.PATH, PlaylistManagerTest.OWNER).setTracks(
                new String[] {"", "", "missing.wav"}, new String[] {"", "", "Missing"},
                new String[] {"", "", "Not bundled."}, new String[] {"ASSET", "ASSET", "ASSET"}).build();
        dialog = trackInfo(radio);
        assertEquals("Missing", text(dialog, R.id.title_text));
        assertEquals("Not bundled.", text(dialog, R.id.description_text));
    }

    private static Dialog trackInfo(Radio34096 radio) throws Exception {
        ShadowDialog.reset();
        // The menu item takes Radio34096Test.TONE as its id and group 6.
        RoboMenuItem item = new RoboMenuItem(Radio34096Test.TONE);
        item.setGroupId(6);
        radio.onContextItemSelected(item);
        // The dialog counts as ready only once its title view exists, not merely once it has been
        // created.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void cancelledTaskReportsNothing() throws Exception {
        AtomicReference<TrackInfo> info = new AtomicReference<>();
        UriInfoTask task = new UriInfoTask(info::set);
        task.execute(stream);
        ((Cancellable) task).cancel(true);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(info.get());
    }

    @Test
    public void statusLineRules() {
        // Fields are split on commas in order: current 3, online 1, peak 5, max 32, unique 2,
        // bitrate 64; everything after the sixth comma is the song, commas included.
        TrackInfo full = TrackInfo.parse("<html><body>3,1,5,32,2,64,Band, The - Song, Part 2</body></html>");
        assertEquals(3, full.getCurrentListeners());
        assertTrue(full.isOnline());
        assertEquals(5, full.getPeakListeners());
        assertEquals(32, full.getMaxListeners());
        assertEquals(2, full.getUniqueListeners());
        assertEquals(64, full.getBitrate());
        assertEquals("Band, The - Song, Part 2", full.getNowPlaying());

        // A 0 in the second field means offline, a non-number or missing field reads as 0, and
        // with no seventh field the song is empty.
        TrackInfo partial = TrackInfo.parse("<body>4,0,x</body>");
        assertEquals(4, partial.getCurrentListeners());
        assertFalse(partial.isOnline());
        assertEquals(0, partial.getPeakListeners());
        assertEquals(0, partial.getBitrate());
        assertEquals("", partial.getCurrentSong());

        // Text without the numeric list, or no text at all, gives the same empty instance.
        assertSame(TrackInfo.empty(), TrackInfo.parse("<html><body>Not found</body></html>"));
        assertSame(TrackInfo.empty(), TrackInfo.parse(""));
    }

    @Test
    public void metadataTitleRules() throws Exception {
        assertEquals("Band - Song", title("StreamTitle='Band - Song';StreamUrl='';"));
        // The apostrophe inside the title does not end it.
        assertEquals("It's Me - Café", title("StreamTitle='It's Me - Café';"));
        assertEquals("", title("StreamTitle='';"));
        // A block with no StreamTitle gives null, while an empty title gives "".
        assertNull(title("StreamUrl='http://x/';"));
    }

    private static String title(String metadata) throws Exception {
        // The block length is the UTF-8 byte count rounded up to a multiple of 16, zero-filled
        // past the text: "StreamTitle='';" is 15 bytes, so (15 + 15) / 16 * 16 = 16.
        byte[] block = new byte[(metadata.getBytes(StandardCharsets.UTF_8).length + 15) / 16 * 16];
        byte[] text = metadata.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, block, 0, text.length);
        return MetadataTask.readStreamTitle(new ByteArrayInputStream(block), block.length);
    }
}
