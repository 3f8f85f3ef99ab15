/*
 * Robolectric tests start Radio34096_PlaylistManager with expand, save, load and cancel intents
 * and check the broadcasts it answers with. A receiver registered in setUp collects every matching
 * broadcast in arrival order, and send waits for the n-th one, so each test numbers its broadcasts
 * cumulatively. Playlists come from the bundled path, built either without a context (base) or
 * with one (direct); files are written to the app's private storage under one name, either by the
 * manager or by writeFile with a chosen timestamp for the age checks.
 */
package com.mivorio.dev245803.app275510;

import static com.mivorio.dev245803.app275510.Radio34096_PlaylistManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playlist manager's jobs, started with the intents Radio34096 sends. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * The assets folder of the bundled playlist; track files are opened under it.
     */
    static final String PATH = "Radio34096/radio_playlist_275510_245803_34096";
    static final String OWNER = "com.mivorio.dev245803.app275510.Radio34096";
    private static final String FILE = "Radio34096_playlist.json";
    /**
     * One day in milliseconds, used as the maximum age of a saved playlist.
     */
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every matching broadcast of the whole test, in order; send indexes into it.
     */
    private final List<Intent> received = new ArrayList<>();
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {BROADCAST_PLAYLIST_LOADED, BROADCAST_PLAYLIST_NOT_LOADED,
                BROADCAST_PLAYLIST_SAVED, BROADCAST_PLAYLIST_EXPANDED, BROADCAST_ERROR}) {
            filter.addAction(action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    /**
     * Built without setContext, unlike direct, so the manager's expanding is what fills it from
     * the track arrays.
     */
    static Playlist base(Context context) {
        return new PlaylistBuilder(context).setPath(PATH).setSource(PlaylistSource.AUTOMATIC)
                .setOrder(PlaylistOrder.SEQUENTIAL).setRepeatMode(RepeatMode.OFF).setOwner(OWNER).build();
    }

    /** The playlist as Radio34096 builds it directly from the bundled path. */
    static Playlist direct(Context context) {
        return new PlaylistBuilder(context).setPath(PATH).setContext(context).setSource(PlaylistSource.AUTOMATIC)
                .setOrder(PlaylistOrder.SEQUENTIAL).setRepeatMode(RepeatMode.OFF).setOwner(OWNER).build();
    }

    private Intent manager(String action) {
        return new Intent(action, null, app, Radio34096_PlaylistManager.class);
    }

    /** Starts the manager and runs the app until the broadcast number n has arrived. */
    private Intent send(Intent intent, int n, String action, PlaylistStatus status) throws Exception {
        // A null intent only waits, for a broadcast that earlier work still owes, such as the save
        // after an expand.
        if (intent != null) {
            app.startService(intent);
        }
        // Gives the manager up to 250 host runs; if the broadcast never comes, received.get fails
        // the test.
        for (int i = 0; i < 250 && received.size() < n; i++) {
            host.run(20);
        }
        Intent broadcast = received.get(n - 1);
        assertEquals(action, broadcast.getAction());
        // A null status skips the status check, for broadcasts that carry none.
        if (status != null) {
            assertEquals(status.name(), broadcast.getStringExtra(EXTRA_STATUS));
        }
        return broadcast;
    }

    private Intent expand(Playlist playlist) {
        // The four array ids supply files, titles, descriptions and types; the save flag makes the
        // manager write the result to FILE after expanding.
        return manager(ACTION_EXPAND).putExtra(EXTRA_PLAYLIST, playlist)
                .putExtra(EXTRA_FILES_RES_ID, R.array.Radio34096_track_files)
                .putExtra(EXTRA_TITLES_RES_ID, R.array.Radio34096_track_titles)
                .putExtra(EXTRA_DESCRIPTIONS_RES_ID, R.array.Radio34096_track_descriptions)
                .putExtra(EXTRA_TRACK_TYPES_RES_ID, R.array.Radio34096_track_types)
                .putExtra(EXTRA_FILENAME, FILE).putExtra(EXTRA_SAVE_AFTER_EXPANDING, true);
    }

    private Intent load(long maxAge) {
        return manager(ACTION_LOAD).putExtra(EXTRA_FILENAME, FILE).putExtra(EXTRA_MAX_AGE_MILLISECS, maxAge);
    }

    private void writeFile(Playlist playlist, long timestamp) throws Exception {
        try (DataOutputStream out = new DataOutputStream(app.openFileOutput(FILE, 0))) {
            PlaylistSerializer serializer = new PlaylistSerializer(playlist);
            // The serializer's timestamp is written into the file, which lets tests create stale
            // or future files.
            serializer.timestamp = timestamp;
            serializer.write(out);
        }
    }

    @Test
    public void expandsTheBasePlaylistFromTheTrackArraysAndSavesIt() throws Exception {
        assertTrue(Playlist.isExpandable(app));
        Playlist base = base(app);
        // Order, repeat mode and current index set on the base must survive expansion.
        base.setOrder(PlaylistOrder.SHUFFLE);
        base.setRepeatMode(RepeatMode.ALL_TRACKS);
        base.setCurrentIndex(2);
        Playlist expanded = send(expand(base), 1, BROADCAST_PLAYLIST_EXPANDED, null).getParcelableExtra(EXTRA_PLAYLIST);
        assertTrue(expanded.matches(base));
        assertEquals(PlaylistOrder.SHUFFLE, expanded.getOrder());
        assertEquals(RepeatMode.ALL_TRACKS, expanded.getRepeatMode());
        assertEquals(3, expanded.size());
        AudioItem stream = expanded.getItem(1);
        // Item 1 takes its URI, description and stream type from the track arrays.
        assertEquals("http://127.0.0.1:18000/stream2", stream.getUri());
        assertEquals("Live stream of the second station.", stream.getDescription());
        assertTrue(stream.getType().isStream());
        assertTrue(expanded.getCurrentItem().isAsset());
        // Opening the asset under PATH proves the current item, index 2, names a bundled file.
        app.getAssets().open(PATH + "/" + expanded.getCurrentItem().getUri()).close();
        // Built directly from the bundled path, the playlist holds the same tracks.
        Playlist direct = direct(app);
        direct.setCurrentIndex(2);
        assertTrue(direct.isSameAs(expanded));

        // The save requested by the expand intent arrives as broadcast 2 and leaves status SAVED
        // with no job flag set.
        send(null, 2, BROADCAST_PLAYLIST_SAVED, null);
        assertEquals(PlaylistStatus.SAVED, getStatus(app));
        assertFalse(isSavingOrExpanding(app) || isExpanding(app) || isLoadingOrExpanding(app));

        // An expand without a playlist ends in ERROR_EXPANDING.
        send(manager(ACTION_EXPAND), 3, BROADCAST_ERROR, PlaylistStatus.ERROR_EXPANDING);
    }

    @Test
    public void savesToTheNamedFileAndRejectsNoPlaylistOrName() throws Exception {
        Playlist playlist = base(app);
        send(manager(ACTION_SAVE).putExtra(EXTRA_PLAYLIST, playlist).putExtra(EXTRA_FILENAME, FILE),
                1, BROADCAST_PLAYLIST_SAVED, null);
        assertTrue(app.getFileStreamPath(FILE).exists());
        // Saving with no playlist, or with an empty file name, ends in ERROR_SAVING.
        send(manager(ACTION_SAVE).putExtra(EXTRA_FILENAME, FILE), 2, BROADCAST_ERROR, PlaylistStatus.ERROR_SAVING);
        send(manager(ACTION_SAVE).putExtra(EXTRA_PLAYLIST, playlist).putExtra(EXTRA_FILENAME, ""),
                3, BROADCAST_ERROR, PlaylistStatus.ERROR_SAVING);
    }

    @Test
    public void loadsASavedPlaylistBackOrSaysWhyNot() throws Exception {
        // With no file yet the load answers NOT_FOUND.
        send(load(DAY), 1, BROADCAST_PLAYLIST_NOT_LOADED, PlaylistStatus.NOT_FOUND);
        Playlist saved = direct(app);
        saved.setRepeatMode(RepeatMode.ONE_TRACK);
        saved.setCurrentIndex(1);
        send(manager(ACTION_SAVE).putExtra(EXTRA_PLAYLIST, saved).putExtra(EXTRA_FILENAME, FILE),
                2, BROADCAST_PLAYLIST_SAVED, null);
        Playlist loaded = send(load(DAY), 3, BROADCAST_PLAYLIST_LOADED, null).getParcelableExtra(EXTRA_PLAYLIST);
        assertTrue(loaded.isSameAs(saved));
        assertEquals(RepeatMode.ONE_TRACK, loaded.getRepeatMode());
        // A load within the maximum age sets the status to FRESH.
        assertEquals(PlaylistStatus.FRESH, getStatus(app));
        // A load without a file name ends in ERROR_LOADING.
        send(manager(ACTION_LOAD), 4, BROADCAST_ERROR, PlaylistStatus.ERROR_LOADING);
    }

    @Test
    public void cancelStopsTheWorkThatFollows() throws Exception {
        // The cancel is sent before both jobs, and both the load and the expand that follow report
        // cancellation.
        app.startService(manager(ACTION_CANCEL));
        send(load(DAY), 1, BROADCAST_ERROR, PlaylistStatus.CANCELLED_LOADING);
        send(expand(base(app)), 2, BROADCAST_ERROR, PlaylistStatus.CANCELLED_EXPANDING);
    }

    @Test
    public void onlyAFreshWellFormedFileLoads() throws Exception {
        long now = System.currentTimeMillis();
        Playlist playlist = base(app);
        writeFile(playlist, now - 2 * DAY);
        // A file two days old exceeds the one-day maximum and is reported STALE.
        send(load(DAY), 1, BROADCAST_PLAYLIST_NOT_LOADED, PlaylistStatus.STALE);
        // A maximum age of 0 turns the age check off.
        send(load(0L), 2, BROADCAST_PLAYLIST_LOADED, null);
        // A timestamp one minute in the future is also rejected as STALE.
        writeFile(playlist, now + 60000L);
        send(load(DAY), 3, BROADCAST_PLAYLIST_NOT_LOADED, PlaylistStatus.STALE);
        try (java.io.OutputStream out = app.openFileOutput(FILE, 0)) {
            // A truncated JSON fragment cannot be read, so the load ends in ERROR_LOADING.
            out.write("{\"id\": \"Radio34096/".getBytes("UTF-8"));
        }
        send(load(DAY), 4, BROADCAST_PLAYLIST_NOT_LOADED, PlaylistStatus.ERROR_LOADING);
    }
}
