/*
 * Exercises a playlist from PlaylistManagerTest.direct. Its assertions rely on that playlist
 * holding three items, with a stream URI at index 1 and tone.wav at index 2. Each test begins from
 * a fresh playlist whose current index is -1, meaning no track. The tests move through it with
 * moveNext (manual or automatic advance) and movePrevious, checking sequential order, shuffle and
 * the repeat modes at the list's ends. They also check lookup by item versus by URI, and that a
 * parcel round trip keeps the state and the shuffled order.
 */
package com.mivorio.dev245803.app275510;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playlist as the screen and the audio service move through it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * JUnit creates a new test instance for every test method, so each test gets its own untouched
     * playlist here.
     */
    private final Playlist playlist = PlaylistManagerTest.direct(RuntimeEnvironment.getApplication());

    private static <T extends Parcelable> T roundTrip(T value) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(value, 0);
        // The read position must be rewound to the start before reading, otherwise readParcelable
        // would start past the written data.
        parcel.setDataPosition(0);
        // The test class's loader is passed so the parcel can resolve the app's Parcelable classes
        // while unmarshalling.
        return parcel.readParcelable(PlaylistTest.class.getClassLoader());
    }

    @Test
    public void sequentialOrderStopsAtTheEndsWithRepeatOff() {
        assertEquals(-1, playlist.getCurrentIndex());
        // From no current track (-1), a manual move lands on the first item rather than staying at
        // -1.
        playlist.moveNext(AdvanceMode.MANUAL);
        assertEquals(0, playlist.getCurrentIndex());
        // At index 0 with repeat off, moving back stays on the first item instead of wrapping to
        // the last.
        playlist.movePrevious();
        assertEquals(0, playlist.getCurrentIndex());
        playlist.setCurrentIndex(2);
        assertTrue(playlist.isCurrentIndex(2));
        // Automatic advance past the last item (2) ends the list at -1, and movePrevious from that
        // end returns to the last item.
        playlist.moveNext(AdvanceMode.AUTOMATIC);
        assertEquals(-1, playlist.getCurrentIndex());
        playlist.movePrevious();
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test
    public void repeatModesAtTheEnds() {
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        playlist.setCurrentIndex(2);
        playlist.moveNext(AdvanceMode.AUTOMATIC);
        assertEquals(0, playlist.getCurrentIndex());
        playlist.movePrevious();
        assertEquals(2, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        // One-track repeat keeps index 2 on automatic advance, but a manual next from the last
        // item is not held or wrapped and drops to -1.
        playlist.moveNext(AdvanceMode.AUTOMATIC);
        assertEquals(2, playlist.getCurrentIndex());
        playlist.moveNext(AdvanceMode.MANUAL);
        assertEquals(-1, playlist.getCurrentIndex());
    }

    @Test
    public void shuffleVisitsEveryTrackOnceFromTheCurrentOne() {
        playlist.setCurrentIndex(1);
        // Shuffle is turned on while index 1 is current, and the loop below expects the shuffled
        // walk to begin at that track.
        playlist.setOrder(PlaylistOrder.SHUFFLE);
        Set<Integer> visited = new HashSet<>();
        // Walks until the shuffled order runs out at -1; Set.add returning false would mean a
        // track came up twice.
        while (playlist.getCurrentIndex() != -1) {
            assertTrue(visited.add(playlist.getCurrentIndex()));
            playlist.moveNext(AdvanceMode.MANUAL);
        }
        assertEquals(3, visited.size());
        // With shuffle off again, next from index 1 must follow plain order to 2.
        playlist.setOrder(PlaylistOrder.SEQUENTIAL);
        playlist.setCurrentIndex(1);
        playlist.moveNext(AdvanceMode.MANUAL);
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test
    public void findsItemsAndTellsPlaylistsApart() {
        AudioItem tone = playlist.getItem(2);
        assertNull(playlist.getItem(3));
        assertEquals(2, playlist.indexOfItem(tone));
        assertEquals(1, playlist.indexOfUri("http://127.0.0.1:18000/stream2"));
        assertEquals("tone.wav", playlist.entryAt(2));
        AudioItemBuilder builder = new AudioItemBuilder(tone);
        builder.artist = "Someone";
        // Only the artist differs, yet isSame already fails, so indexOfItem misses the changed
        // item while indexOfUri, matching the unchanged URI, still finds index 2.
        AudioItem changed = builder.build();
        assertFalse(AudioItem.isSame(tone, changed));
        assertEquals(-1, playlist.indexOfItem(changed));
        assertEquals(2, playlist.indexOfUri(changed.getUri()));

        // A playlist from PlaylistManagerTest.base passes matches but not isSameAs, so isSameAs is
        // the stricter of the two checks.
        Playlist other = PlaylistManagerTest.base(RuntimeEnvironment.getApplication());
        assertTrue(playlist.matches(other));
        assertFalse(playlist.isSameAs(other));
    }

    @Test
    public void parcelRoundTripKeepsPlaylistAndItem() {
        playlist.setCurrentIndex(2);
        playlist.setOrder(PlaylistOrder.SHUFFLE);
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        playlist.setPlaybackState(PlaybackState.Paused);
        Playlist copy = roundTrip(playlist);
        assertTrue(copy.isSameAs(playlist));
        assertEquals(PlaylistOrder.SHUFFLE, copy.getOrder());
        assertEquals(RepeatMode.ALL_TRACKS, copy.getRepeatMode());
        assertEquals(PlaybackState.Paused, copy.getPlaybackState());
        // Stepping both copies three times under shuffle with ALL_TRACKS checks that the parcel
        // kept the shuffled order itself, not just the current index.
        for (int i = 0; i < 3; i++) {
            playlist.moveNext(AdvanceMode.MANUAL);
            copy.moveNext(AdvanceMode.MANUAL);
            assertEquals(playlist.getCurrentIndex(), copy.getCurrentIndex());
        }
        AudioItem item = playlist.getItem(0);
        assertTrue(AudioItem.isSame(item, roundTrip(item)));
    }
}
