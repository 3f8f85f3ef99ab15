/*
 * Drives SoundboardService through start intents whose action is ACTION plus a name such as
 * "PLAY", then reads its state straight from the instance the AppHost created. Each send lets the
 * host run so the intent is handled before the assertions. One test takes a clip through play,
 * restart, pause and stop; the other moves through a two-track playlist with SKIP and REWIND.
 */
package com.mivorio.dev245803.app275510;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** SoundboardService started with its own actions; every clip plays for one second. */
@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
    static final String ACTION = "com.mivorio.dev245803.app275510.soundboard.action.";
    static final String CLIP = "file:///sdcard/clip.mp3";

    final Application app = RuntimeEnvironment.getApplication();
    AppHost host;
    SoundboardService service;

    @Before
    public void create() throws Exception {
        // MediaInfo(1000, 0) gives any source a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        host = new AppHost();
        // The instance taken from the host is the one the started intents reach, which lets the
        // tests call its getters directly.
        service = host.get(SoundboardService.class);
    }

    void send(String action, Uri data) throws Exception {
        // The data URI, where given, carries the clip to play.
        app.startService(new Intent(ACTION + action, data, app, SoundboardService.class));
        host.run(20);
    }

    @Test
    public void playsPausesRestartsAndStopsAClip() throws Exception {
        send("URL", Uri.parse(CLIP));
        assertEquals(PlaybackState.Playing, service.getState());
        assertTrue(service.isPlaying());
        // The service runs in the foreground under notification id 2, showing the clip URI
        // followed by "(playing)".
        assertEquals(2, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(CLIP + " (playing)",
                shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));

        // Half a second in, PLAY on a clip that is already playing restarts it, so the position
        // reads 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        send("PLAY", null);
        assertEquals(0, service.getCurrentPosition());
        assertTrue(service.isPlaying());

        send("PAUSE", null);
        assertEquals(PlaybackState.Paused, service.getState());
        assertFalse(service.isPlaying());
        send("PLAY", null);
        assertTrue(service.isPlaying());

        send("STOP", null);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void skipsAndRewindsThroughItsPlaylist() throws Exception {
        // Both tracks take an empty string in the third array.
        String[] none = {"", ""};
        service.setPlaylist(new PlaylistBuilder("sounds", SoundboardService.class.getName())
                .setTracks(new String[] {CLIP, "file:///sdcard/other.mp3"}, new String[] {"Clip", "Other"}, none,
                        new String[] {"URI", "URI"}).setCurrentIndex(0).build());

        // From index 0, SKIP moves to "Other" and REWIND returns to "Clip", playing each time.
        send("SKIP", null);
        assertEquals("Other", service.getCurrentItem().getTitle());
        assertTrue(service.isPlaying());
        send("REWIND", null);
        assertEquals("Clip", service.getCurrentItem().getTitle());
        assertTrue(service.isPlaying());
    }
}
