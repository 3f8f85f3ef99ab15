/*
 * Drives the Radio34096 activity under Robolectric together with an AppHost, which is run in
 * slices so services and background work progress alongside the main looper. Setup builds and
 * shows the activity, then gives the host up to 100 runs for the list adapter to appear. Helpers
 * tap views or menu items and then let time pass, read texts and visibility, look for a visible
 * progress bar, and start the row at TONE. Tests cover playback controls, shuffle and repeat with
 * their saved preferences, the options and context menus, and setting an alarm through
 * SetRingtoneService. They also cover track info from a local RadioStation on port 18000 and state
 * kept across recreate and stop.
 */
package com.mivorio.dev245803.app275510;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.InputStream;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import station.RadioStation;

/** The radio screen's jobs, run from the app's start as a user would. */
@RunWith(RobolectricTestRunner.class)
public class Radio34096Test {
    /**
     * The tone's row index, used as list position, item id and playlist index alike.
     */
    static final int TONE = 2;

    AppHost host;
    ActivityController<Radio34096> controller;
    Radio34096 radio;
    RadioStation station;

    @Before
    public void open() throws Exception {
        // Every media source is reported as 600000 ms long with no preparation delay, so the
        // shadow player can prepare any track or stream.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        host = new AppHost();
        controller = Robolectric.buildActivity(Radio34096.class).setup().visible();
        radio = controller.get();
        // The adapter can appear only after loading work the host carries out, so setup polls for
        // it instead of assuming setup() set it.
        for (int i = 0; i < 100 && radio.getListAdapter() == null; i++) {
            host.run(100);
        }
    }

    @After
    public void close() throws Exception {
        // Only the tests that start a RadioStation set this field; it stays null in the rest.
        if (station != null) {
            station.close();
        }
    }

    /** Lets the given app time pass, with the host doing its part. */
    void pass(long millis) throws Exception {
        // Host work runs both before and after the looper advances, so messages the host posts and
        // the main thread's replies to them are both handled in one pass.
        host.run(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        host.run(50);
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    String text(int id) {
        return text(radio.getWindow().getDecorView(), id);
    }

    int visibility(int id) {
        return radio.findViewById(id).getVisibility();
    }

    void tap(int id) throws Exception {
        radio.findViewById(id).performClick();
        pass(100);
    }

    void menu(int id) throws Exception {
        // Tests that must see a state right after a click, such as the refresh spinner, call
        // clickMenuItem directly instead, since this waits 100 ms afterwards.
        shadowOf(radio).clickMenuItem(id);
        pass(100);
    }

    boolean spinnerShown(View view) {
        // Depth-first search; a view that is not visible hides its whole subtree, so those
        // branches are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The exact class is compared, so ProgressBar subclasses such as a SeekBar do not count as
        // a spinner.
        if (view.getClass() == ProgressBar.class) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (spinnerShown(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    void playTone() throws Exception {
        ListView list = radio.getListView();
        // getChildAt counts from the first visible row, so this picks the tone's row only while
        // the list is scrolled to the top.
        list.performItemClick(list.getChildAt(TONE), TONE, TONE);
        // After 2500 ms of playback the current time is expected to read 0:02 in
        // tappingRowPlaysIt.
        pass(2500);
    }

    String prefs(String key) {
        // Shuffle and repeat settings are read back from this preferences file, stored by enum
        // name.
        return radio.getSharedPreferences("com.mivorio.dev245803.app275510.AudioActivity", Context.MODE_PRIVATE)
                .getString(key, null);
    }

    @Test
    public void opensWithPlaylistControlsAndTitle() {
        ListView list = radio.getListView();
        assertTrue(radio.playlist.size() > 0);
        assertEquals(radio.playlist.size(), list.getAdapter().getCount());
        assertEquals(radio.playlist.getItem(0).getTitle(), text(list.getChildAt(0), R.id.row_title));
        assertEquals("Radio 34096", radio.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, visibility(R.id.play));
        assertEquals(View.GONE, visibility(R.id.pause));
        assertNotNull(((ImageView) radio.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void tappingRowPlaysIt() throws Exception {
        playTone();
        AudioService service = host.get(AudioService.class);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(radio.playlist.getItem(TONE).getTitle(), text(R.id.track_title));
        assertEquals(View.VISIBLE, visibility(R.id.pause));
        assertEquals(View.GONE, visibility(R.id.play));
        assertEquals("0:02", text(R.id.time_current));
        assertEquals("playing", text(radio.getListView().getChildAt(TONE), R.id.row_state));
    }

    @Test
    public void pausePlayStopPrevNextAndBlink() throws Exception {
        playTone();
        AudioService service = host.get(AudioService.class);
        tap(R.id.pause);
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, visibility(R.id.play));
        // While paused, the current time's visibility must differ between two points 500 ms apart,
        // which shows that it blinks.
        pass(500);
        int first = visibility(R.id.time_current);
        pass(500);
        assertNotEquals(first, visibility(R.id.time_current));
        tap(R.id.play);
        assertEquals(PlaybackState.Playing, service.getState());
        // The service's own playlist is checked: prev from TONE gives TONE - 1, and next brings it
        // back.
        tap(R.id.prev);
        assertEquals(TONE - 1, service.getPlaylist().getCurrentIndex());
        tap(R.id.next);
        assertEquals(TONE, service.getPlaylist().getCurrentIndex());
        tap(R.id.stop);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(View.VISIBLE, visibility(R.id.play));
    }

    @Test
    public void shuffleAndRepeat() throws Exception {
        tap(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
        assertEquals("SHUFFLE", prefs("PLAYLIST_MODE"));
        tap(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());
        assertEquals("SEQUENTIAL", prefs("PLAYLIST_MODE"));
        // Each tap on the repeat box advances through ONE_TRACK, ALL_TRACKS and OFF in that order,
        // with a toast and a saved REPEAT_MODE for each.
        String[] toasts = {"Repeating current song.", "Repeating all songs.", "Repeat is off."};
        String[] modes = {"ONE_TRACK", "ALL_TRACKS", "OFF"};
        for (int i = 0; i < 3; i++) {
            tap(R.id.indicator_repeat_box);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], prefs("REPEAT_MODE"));
        }
        // The menu items set a mode directly instead of cycling, and the repeat choice is saved as
        // well.
        menu(R.id.shuffle_mode_on);
        assertEquals(PlaylistOrder.SHUFFLE, radio.playlist.getOrder());
        menu(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
        assertEquals("ALL_TRACKS", prefs("REPEAT_MODE"));
    }

    @Test
    public void optionsMenu() throws Exception {
        // Clicked without pass so the spinner can be seen before the refresh finishes, then gone
        // after 500 ms.
        shadowOf(radio).clickMenuItem(R.id.refresh);
        assertTrue(spinnerShown(radio.getWindow().getDecorView()));
        pass(500);
        assertFalse(spinnerShown(radio.getWindow().getDecorView()));
        assertEquals(radio.playlist.size(), radio.getListView().getAdapter().getCount());
        // With nothing played yet there is no current track, so the menu item only shows a toast.
        menu(R.id.goto_current_track);
        assertEquals(radio.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());
        playTone();
        // Moving the selection away first shows that the menu item is what puts it back on TONE.
        radio.getListView().setSelection(0);
        menu(R.id.goto_current_track);
        assertEquals(TONE, radio.getListView().getSelectedItemPosition());
        menu(R.id.share);
        Intent share = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is built from the playing track's title.
        assertEquals("Listening to Tone", share.getStringExtra(Intent.EXTRA_TEXT));
        menu(R.id.stop);
        assertEquals(PlaybackState.Stopped, host.get(AudioService.class).getState());
        menu(R.id.about);
        assertEquals("About Radio", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.mivorio_logo).performClick();
        Intent page = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(radio.getString(R.string.about_developer_url), page.getDataString());
    }

    /** The last SetRingtoneService result after starting it for a row as setTrackAsSound does. */
    String setAsAlarm(int row) throws Exception {
        // The service's extras and its result broadcasts share this prefix; the result is the
        // broadcast action with the prefix cut off.
        String p = "com.mivorio.dev245803.app275510.SetRingtoneService.";
        Intent intent = new Intent(radio, SetRingtoneService.class);
        intent.putExtra(p + "AUDIO_ITEM", radio.playlist.getItem(row));
        intent.putExtra(p + "AUDIO_FOLDER", radio.playlist.getFolder());
        intent.putExtra(p + "RINGTONE_TYPE", RingtoneManager.TYPE_ALARM);
        // Clearing earlier broadcasts keeps a result from a previous call from being read as this
        // one's.
        shadowOf(radio.getApplication()).clearBroadcastIntents();
        radio.startService(intent);
        String result = null;
        // Polls up to 100 host runs; the last matching broadcast in the list wins, and null is
        // returned if none arrives.
        for (int i = 0; i < 100 && result == null; i++) {
            host.run(50);
            for (Intent sent : shadowOf(radio.getApplication()).getBroadcastIntents()) {
                result = sent.getAction().startsWith(p) ? sent.getAction().substring(p.length()) : result;
            }
        }
        return result;
    }

    @Test
    public void setRingtoneServiceSetsTheToneAndRefusesAStream() throws Exception {
        assertEquals("RINGTONE_SET", setAsAlarm(TONE));
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(radio, RingtoneManager.TYPE_ALARM);
        // The alarm URI must yield exactly as many bytes as the asset file, so the whole tone was
        // stored.
        long size = radio.getAssets().openFd(radio.playlist.getFolder() + "/tone.wav").getLength();
        try (InputStream in = radio.getContentResolver().openInputStream(alarm)) {
            assertEquals(size, in.readAllBytes().length);
        }
        // Row 0 is the stream that the station tests use, and the service answers it with ERROR.
        assertEquals("ERROR", setAsAlarm(0));
    }

    /** Picks an entry of a row's context menu. */
    void contextItem(int group, int row) {
        // The row goes in as the item id and the group picks the action; these tests use group 6
        // for track info and group 4 for share.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        radio.onContextItemSelected(item);
    }

    /** The track info dialog's text of the given id, once the dialog shows. */
    String trackInfo(int id) throws Exception {
        // The dialog can be built only after background work finishes, so this waits until it
        // holds the wanted view.
        StreamInfoTest.await(() -> ShadowDialog.getLatestDialog().findViewById(id) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        return text(dialog.getWindow().getDecorView(), id);
    }

    @Test
    public void contextMenuTrackInfoAndShare() throws Exception {
        contextItem(6, TONE);
        assertEquals(radio.playlist.getItem(TONE).getTitle(), trackInfo(R.id.title_text));
        contextItem(4, TONE);
        assertEquals("Listening to Tone", shadowOf(radio).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void streamTrackInfoShowsTheStationStatus() throws Exception {
        // The station on port 18000 reports this current title, which row 0's stream is expected
        // to reach.
        station = new RadioStation(18000, 600, "First Band - Opening");
        contextItem(6, 0);
        String s = System.lineSeparator();
        // The title text joins the item's title and the station's current song with a blank line,
        // using the platform line separator.
        assertEquals(radio.playlist.getItem(0).getTitle() + s + s + "First Band - Opening", trackInfo(R.id.title_text));
        assertEquals("Status: online" + s + "Current Listeners: 0 (0 unique)" + s + "Peak Listeners: 0" + s
                + "Max Listeners: 32" + s + "Bitrate: 128", trackInfo(R.id.shoutcast_text));
    }

    @Test
    public void cancellingGettingTrackInfoCancelsTheTask() throws Exception {
        station = new RadioStation(18000, 600, "First Band - Opening");
        // The task's background work is held until after the cancel, so no answer can come before it.
        PausedExecutorService background = new PausedExecutorService();
        // Every AsyncTask now runs on the paused executor until runAll is called.
        ShadowPausedAsyncTask.overrideExecutor(background);
        contextItem(6, 0);
        // Before any result, the latest dialog is the progress dialog with the getting-info
        // message.
        ProgressDialog getting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(radio.getString(R.string.getting_track_info), shadowOf(getting).getMessage());
        getting.cancel();
        pass(100);
        background.runAll();
        pass(1000);
        assertFalse(getting.isShowing());
        // The cancelled progress dialog is still the latest one, so no info dialog opened for the
        // cancelled task.
        assertSame(getting, ShadowDialog.getLatestDialog());
    }

    @Test
    public void stateKeptAcrossRecreateAndPlaylistSavedOnStop() throws Exception {
        contextItem(6, TONE);
        pass(1000);
        // The info dialog that was open before recreate must be shown again by the new activity.
        controller.recreate();
        radio = controller.get();
        pass(300);
        assertEquals(radio.playlist.getItem(TONE).getTitle(), trackInfo(R.id.title_text));
        Playlist shown = radio.playlist;
        // Stopping writes the playlist to this file, and restart loads a new Playlist object that
        // still matches the old one.
        controller.pause().stop();
        pass(300);
        assertTrue(radio.getFileStreamPath("Radio34096_playlist.json").exists());
        controller.restart();
        pass(300);
        assertNotSame(shown, radio.playlist);
        assertTrue(shown.matches(radio.playlist));
    }

    @Test
    @Config(qualifiers = "land")
    public void listPositionAndRefreshKeptAcrossRecreate() throws Exception {
        // In landscape the rows do not all fit, so the list has a position to keep.
        ListView list = radio.getListView();
        // The first visible position together with the first child's top offset records the exact
        // scroll, down to a partly hidden row.
        list.setSelection(TONE);
        pass(100);
        int first = list.getFirstVisiblePosition();
        int top = list.getChildAt(0).getTop();
        assertTrue(first > 0);
        // A refresh started just before recreate must not leave a spinner on the new activity,
        // while a fresh refresh afterwards still shows one.
        shadowOf(radio).clickMenuItem(R.id.refresh);
        controller.recreate();
        radio = controller.get();
        pass(500);
        assertEquals(first, radio.getListView().getFirstVisiblePosition());
        assertEquals(top, radio.getListView().getChildAt(0).getTop());
        assertFalse(spinnerShown(radio.getWindow().getDecorView()));
        shadowOf(radio).clickMenuItem(R.id.refresh);
        assertTrue(spinnerShown(radio.getWindow().getDecorView()));
        pass(500);
        assertFalse(spinnerShown(radio.getWindow().getDecorView()));
    }
}
