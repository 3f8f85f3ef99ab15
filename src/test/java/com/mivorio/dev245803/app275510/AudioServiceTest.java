/*
 * Robolectric tests drive AudioService through the same calls and intents the radio activity uses.
 * A bound connection supplies the service instance, then each test hands over a playlist and sends
 * commands as start intents, running the host after each so the player's queued work settles.
 * Results are read back from the service's getters, the broadcasts it sent, its foreground
 * notification and the focus listener it registered with AudioManager. Every shadow media source
 * lasts 1000 ms and prepares at once, so advancing the main looper past a second completes a
 * track.
 */
package com.mivorio.dev245803.app275510;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * AudioService bound and started the way Radio34096 does it, playing a playlist of three streams.
 * Every source plays for one second (the host's media info).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Extra keys are this prefix plus a name, such as EXTRA + "TRACK_INDEX".
     */
    static final String EXTRA = "com.mivorio.dev245803.app275510.extra.";
    /**
     * Broadcast actions are this prefix plus a name; sent() matches on BROADCAST + name.
     */
    static final String BROADCAST = "com.mivorio.dev245803.app275510.broadcast.";

    final Application app = RuntimeEnvironment.getApplication();
    AppHost host;
    AudioService service;

    @Before
    public void bind() throws Exception {
        // MediaInfo takes a duration of 1000 ms and a preparation delay of 0, so a track ends
        // after elapse(1000) and preparing needs no extra clock time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        host = new AppHost();
        // This intent carries the service's component, which the bind below resolves to the binder
        // registered for it.
        Intent intent = new Intent("com.mivorio.dev245803.app275510.audio.action.START", null, app, AudioService.class);
        // The host answers a bind with the last declared service's binder unless told per intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                host.get(AudioService.class).onBind(intent));
        // The PLAYER_TYPE value given here comes back in every STATE_CHANGED broadcast, as the "3"
        // entries in playsTheTrackAtTheIndex show.
        app.bindService(intent.putExtra(EXTRA + "PLAYER_TYPE", 3), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder is expected to be a CacheBinder whose getService returns the
                // AudioService instance; the tests reach package-visible fields such as player and
                // audioFocusHelper through it.
                service = (AudioService) ((CacheBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Runs queued work, including delivery of the connection, so service is set before any
        // test body reads it.
        host.run(20);
    }

    /** Three streams, as the playlist manager expands a playlist from its arrays. */
    Playlist playlist(PlaylistOrder order, RepeatMode repeatMode) {
        // All three tracks get empty descriptions.
        String[] none = {"", "", ""};
        return new PlaylistBuilder("Radio34096/radio_playlist_275510_245803_34096", "com.mivorio.dev245803.app275510.Radio34096")
                .setOrder(order).setRepeatMode(repeatMode).setTracks(new String[] {"http://127.0.0.1/1", "http://127.0.0.1/2",
                        "http://127.0.0.1/3"}, new String[] {"Station One", "Station Two", "Station Three"}, none,
                        new String[] {"STREAM", "STREAM", "STREAM"}).build();
    }

    /** As Radio34096.playTrack: hand over the playlist, then start the service with the index. */
    void play(Playlist playlist, int index) throws Exception {
        // The order follows the activity: the service holds the playlist and refreshes its state
        // first, so the start intent's index refers to this playlist.
        service.setPlaylist(playlist);
        service.refreshState();
        service.setStopAfterCurrent(false);
        // Starting with the play action and an index resumes when that index is the current track,
        // as refusesCommandsInTheWrongState shows by keeping position 300.
        app.startService(new Intent(service.getPlayAction(), null, app, service.getClass())
                .putExtra(EXTRA + "TRACK_INDEX", index));
        host.run(20);
    }

    void send(String action) throws Exception {
        app.startService(new Intent(action, null, app, service.getClass()));
        host.run(20);
    }

    /**
     * Advances the main looper's clock, which is how playback progress, completions and timed work
     * are simulated.
     */
    static void elapse(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Collects, in sending order, the named extra of each broadcast with the given action; a
     * missing extra or bundle becomes the string "null" through String.valueOf.
     */
    List<String> sent(String broadcast, String extra) {
        List<String> values = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((BROADCAST + broadcast).equals(intent.getAction())) {
                values.add(String.valueOf(intent.getExtras() == null ? null : intent.getExtras().get(EXTRA + extra)));
            }
        }
        return values;
    }

    Notification notification() {
        // Returns null once the service has left the foreground, so assertNull(notification())
        // checks that pausing, stopping or an error dropped it.
        return shadowOf(service).isForegroundStopped() ? null : shadowOf(service).getLastForegroundNotification();
    }

    AudioManager.OnAudioFocusChangeListener focusListener() {
        // The listener of the last focus request; tests call it directly to simulate focus
        // changes.
        return shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
    }

    int index() {
        // Position of the current item in the service's playlist, used to follow next, previous
        // and completion moves.
        return service.getPlaylist().indexOfItem(service.getCurrentItem());
    }

    @Test
    public void playsTheTrackAtTheIndex() throws Exception {
        // Index 1 selects "Station Two"; the service broadcasts Stopped, Preparing, Playing, each
        // with player type 3, and one track change.
        play(playlist(PlaylistOrder.SEQUENTIAL, RepeatMode.OFF), 1);

        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Station Two", service.getNowPlayingText());
        assertEquals(List.of("Stopped", "Preparing", "Playing"), sent("STATE_CHANGED", "STATE"));
        assertEquals(List.of("3", "3", "3"), sent("STATE_CHANGED", "PLAYER_TYPE"));
        assertEquals(List.of("Station Two"), sent("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"));
        assertEquals(1, sent("TRACK_CHANGED", "STATE").size());
        assertSame(service.audioFocusHelper, focusListener());
        assertEquals("Station Two (playing)", notification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(PlaybackState.Playing, service.getPlaylist().getPlaybackState());

        // The radio's own playlist, built from its bundled path: the tone opens from its folder.
        play(new PlaylistBuilder(app).setPath("Radio34096/radio_playlist_275510_245803_34096").setContext(app)
                .setSource(PlaylistSource.AUTOMATIC).build(), 2);
        // Index 2 of the bundled playlist is expected to be the asset titled "Tone".
        assertEquals("Tone", service.getNowPlayingText());
        assertTrue(service.isPlaying());
    }

    @Test
    public void pausesResumesStopsAndResets() throws Exception {
        play(playlist(PlaylistOrder.SEQUENTIAL, RepeatMode.OFF), 0);
        // Pausing after 300 ms reports position 300 in one POSITION_CHANGED broadcast and removes
        // the notification.
        elapse(300);
        send(service.getPauseAction());
        assertEquals(PlaybackState.Paused, service.getState());
        assertFalse(service.isPlaying());
        assertNull(notification());
        assertEquals(List.of("300"), sent("POSITION_CHANGED", "SEEK_POSITION"));

        // Playing the same playlist and index again resumes from 300 instead of restarting.
        play(service.getPlaylist(), 0);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(300, service.getCurrentPosition());
        assertNotNull(notification());

        // Stop abandons focus with the same helper it requested with, unloads the track and has
        // the service stop itself.
        send(service.getStopAction());
        assertEquals(PlaybackState.Stopped, service.getState());
        assertNull(notification());
        assertSame(service.audioFocusHelper, shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAbandonedAudioFocusListener());
        assertFalse(service.isTrackLoaded());
        assertTrue(shadowOf(service).isStoppedBySelf());

        play(service.getPlaylist(), 0);
        // resetPlayer returns to Stopped with position -1, the same answer as before any track was
        // loaded.
        service.resetPlayer();
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(-1, service.getCurrentPosition());
    }

    @Test
    public void movesByOrderAndRepeatMode() throws Exception {
        play(playlist(PlaylistOrder.SEQUENTIAL, RepeatMode.OFF), 0);
        // With SEQUENTIAL order next goes 0 to 1 and previous back to 0; a completion then moves
        // on to 1 and keeps playing.
        send(service.getNextAction());
        assertEquals(1, index());
        send(service.getPreviousAction());
        assertEquals(0, index());
        elapse(1100); // the track completes
        assertEquals(1, index());
        assertTrue(service.isPlaying());

        // With ONE_TRACK a completion replays index 1 instead of advancing.
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        elapse(1000);
        assertEquals(1, index());
        // Stop-after-current ends playback at the next completion even while one track repeats.
        service.setStopAfterCurrent(true);
        elapse(1000);
        assertEquals(PlaybackState.Stopped, service.getState());

        play(playlist(PlaylistOrder.SEQUENTIAL, RepeatMode.OFF), 0);
        // The order is changed on the playlist object itself, and getOrder reads it back from
        // there.
        service.getPlaylist().setOrder(PlaylistOrder.SHUFFLE); // as the shuffle box sets it
        Set<Integer> visited = new HashSet<>();
        visited.add(index());
        send(service.getNextAction());
        visited.add(index());
        send(service.getNextAction());
        visited.add(index());
        // Two shuffled skips from the first track are expected to visit both other tracks.
        assertEquals(Set.of(0, 1, 2), visited);
        assertEquals(PlaylistOrder.SHUFFLE, service.getOrder());
    }

    @Test
    public void answersFromThePlayer() throws Exception {
        // Before any playlist the service answers "No track", no item, nothing loaded and position
        // -1.
        assertEquals("No track", service.getNowPlayingText());
        assertNull(service.getCurrentItem());
        assertFalse(service.isTrackLoaded());
        assertEquals(-1, service.getCurrentPosition());

        play(playlist(PlaylistOrder.SEQUENTIAL, RepeatMode.OFF), 0);
        elapse(400);
        assertTrue(service.isTrackLoaded());
        assertTrue(service.isPlaying());
        // The position follows the looper clock: 400 ms elapsed gives 400.
        assertEquals(400, service.getCurrentPosition());
        assertEquals("Station One", service.getCurrentItem().getTitle());
    }

    @Test
    public void followsTheAudioFocus() throws Exception {
        play(playlist(PlaylistOrder.SEQUENTIAL, RepeatMode.OFF), 0);
        // Shadow of the MediaPlayer the service's player wraps, used to read the volume it sets.
        ShadowMediaPlayer mediaPlayer = shadowOf(service.player.player);

        // A transient loss pauses and a gain resumes playback.
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(PlaybackState.Paused, service.getState());
        assertFalse(service.isPlaying());
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlaybackState.Playing, service.getState());
        assertTrue(service.isPlaying());

        // Ducking lowers the volume to 0.1 while playing on; a gain restores 1.0.
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, mediaPlayer.getLeftVolume(), 0.001f);
        assertTrue(service.isPlaying());
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, mediaPlayer.getLeftVolume(), 0.001f);

        // A permanent loss also ends in Paused, not Stopped.
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(PlaybackState.Paused, service.getState());
    }

    @Test
    public void aMediaErrorEndsInError() throws Exception {
        play(playlist(PlaylistOrder.SEQUENTIAL, RepeatMode.OFF), 0);
        // Simulates an error reported by the media player during playback.
        shadowOf(service.player.player).invokeErrorListener(1, 0);
        host.run(1000); // a stream's error waits for its station's status (none listens here: an error)

        // The wrapped player ends in ERROR while the service reports Stopped, broadcasts one error
        // message and leaves the foreground.
        assertEquals(PlayerState.ERROR, service.player.state);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(List.of("Error accessing the audio."), sent("ERROR", "ERROR_MESSAGE"));
        assertNull(notification());
    }

    @Test
    public void refusesCommandsInTheWrongState() throws Exception {
        // Pausing with nothing loaded changes no state and sends no STATE_CHANGED.
        send(service.getPauseAction());
        assertEquals(List.of(), sent("STATE_CHANGED", "STATE"));
        try {
            // The player refuses start while idle by throwing IllegalStateException.
            service.player.start();
            fail("start while idle");
        } catch (IllegalStateException expected) {
        }

        play(playlist(PlaylistOrder.SEQUENTIAL, RepeatMode.OFF), 0);
        elapse(300);
        play(service.getPlaylist(), 0); // the same track goes on
        assertEquals(300, service.getCurrentPosition());
        // Replaying the loaded track sends no second TRACK_CHANGED, and preparing again is not
        // allowed while it plays.
        assertEquals(1, sent("TRACK_CHANGED", "STATE").size());
        assertFalse(service.player.isActionAllowed(PlayerCommand.PREPARE_ASYNC));
    }

    @Test
    public void stopsOrWrapsAtTheEnds() throws Exception {
        // Starting at the last track with repeat OFF, its completion stops playback instead of
        // wrapping.
        play(playlist(PlaylistOrder.SEQUENTIAL, RepeatMode.OFF), 2);
        elapse(1100);
        assertEquals(PlaybackState.Stopped, service.getState());
        play(service.getPlaylist(), 0);
        // Previous at the first track stays at index 0 while repeat is OFF.
        send(service.getPreviousAction());
        assertEquals(0, index());

        // With ALL_TRACKS previous wraps from 0 to 2, and the completion of track 2 wraps back to
        // 0.
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getPreviousAction());
        assertEquals(2, index());
        elapse(1100);
        assertEquals(0, index());
        assertTrue(service.isPlaying());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send(service.getNextAction()); // a skip moves on even when repeating one track
        assertEquals(1, index());
    }
}
