/*
 * Each test builds a RadioStation and fakes a connected Wi-Fi network and a one-hour media source.
 * It then starts AudioService with a one-track STREAM playlist. Results are read from broadcasts
 * the shadow application recorded, filtered by action and extra, and from the service's foreground
 * notification. elapse moves simulated time on the main looper so the metadata and retry delays
 * run without real waiting, while the station runs in real time, so tests poll with
 * StreamInfoTest.await. Every test must call play first so stopStation has a station to close.
 */
package com.mivorio.dev245803.app275510;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import station.RadioStation;

/**
 * AudioService playing a stream of the stand-in station, started as Radio34096 starts it: the
 * playlist handed over, then the PLAY action with the track index.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamServiceTest {
    /**
     * Prefix of extra names; a key is the prefix plus a name such as "TRACK_INDEX".
     */
    static final String EXTRA = "com.mivorio.dev245803.app275510.extra.";

    final Application app = RuntimeEnvironment.getApplication();
    RadioStation station;
    AudioService service;
    String stream;

    @After
    public void stopStation() throws Exception {
        station.close();
    }

    /** Plays the station's stream on a Wi-Fi connection; the host's player fails it at once when asked. */
    void play(boolean failing, String... songs) throws Exception {
        station = new RadioStation(0, 600, songs);
        stream = "http://127.0.0.1:" + station.getPort() + "/stream1";
        // 3,600,000 ms, one hour, with no preparation delay.
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(3600000, 0);
        if (failing) {
            // The scheduled error fires 100 ms into playback.
            media.scheduleErrorAtOffset(100, 1, -1004);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> media);
        // Reports an active, connected Wi-Fi network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppHost host = new AppHost();
        service = host.get(AudioService.class);
        service.setPlaylist(new PlaylistBuilder("radio", "com.mivorio.dev245803.app275510.Radio34096")
                .setTracks(new String[] {stream}, new String[] {"Station"}, new String[] {"A station"}, new String[] {"STREAM"})
                .build());
        // The playlist is handed over before PLAY, and TRACK_INDEX 0 picks its only track.
        app.startService(new Intent(service.getPlayAction(), null, app, AudioService.class).putExtra(EXTRA + "TRACK_INDEX", 0));
        host.run(50);
    }

    static void elapse(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    List<String> sent(String broadcast, String extra) {
        List<String> values = new ArrayList<>();
        // Scans every broadcast sent so far, in sending order, so the same value may appear many
        // times.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (("com.mivorio.dev245803.app275510.broadcast." + broadcast).equals(intent.getAction())) {
                values.add(intent.getStringExtra(EXTRA + extra));
            }
        }
        return values;
    }

    String nowPlaying() {
        List<String> texts = sent("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT");
        // The newest text, or null before any has been sent.
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    String notificationTitle() {
        return shadowOf(service).getLastForegroundNotification().extras.getString("android.title");
    }

    @Test
    public void nowPlayingFollowsTheStationSong() throws Exception {
        play(false, "First Band - Opening", "Second Band - Encore");
        StreamInfoTest.await(() -> "First Band - Opening".equals(nowPlaying()));
        assertEquals("First Band - Opening", notificationTitle());

        // After the skip, simulated time stops 1000 ms short of the metadata delay and a real
        // second passes, yet the old title must stay; the last 1000 ms then reaches the delay and
        // the new title follows.
        station.skip();
        elapse(AudioService.METADATA_DELAY_PREFERRED - 1000);
        Thread.sleep(1000);
        // elapse(0) runs only tasks already due.
        elapse(0);
        assertEquals("First Band - Opening", nowPlaying());
        elapse(1000);
        StreamInfoTest.await(() -> "Second Band - Encore".equals(nowPlaying()));
        assertEquals("Second Band - Encore", notificationTitle());
    }

    @Test
    public void unspecifiedTitleIsRetried() throws Exception {
        play(false, "unspecified", "Second Band - Encore");
        // No title: the station's name stands in while the request is retried.
        StreamInfoTest.await(() -> RadioStation.NAME.equals(nowPlaying()));
        station.skip();
        // Advancing by the retry delay makes the next title request, which now finds the station's
        // second song.
        elapse(AudioService.RETRY_DELAY_PREFERRED);
        StreamInfoTest.await(() -> "Second Band - Encore".equals(nowPlaying()));

    }

    @Test
    public void statusPageIsPolledOnceTheRetriesRunOut() throws Exception {
        play(false, "unspecified", "Second Band - Encore");
        StreamInfoTest.await(() -> {
            // Each poll moves simulated time 3 s, so retries keep firing until the counter reaches
            // its cap.
            elapse(3000);
            return service.retryCount == AudioService.MAX_RETRIES_PREFERRED;
        });
        station.skip();
        StreamInfoTest.await(() -> {
            elapse(3000);
            return "Second Band - Encore".equals(nowPlaying());
        });
        // The count stays at the cap after the title changes, so the new song came from polling
        // and not from further retries.
        assertEquals(AudioService.MAX_RETRIES_PREFERRED, service.retryCount);
    }

    @Test
    public void failedStreamIsRestartedOnceWhileTheStationIsOnline() throws Exception {
        play(true, "First Band - Opening");
        // The restart is posted 100 ms later.
        StreamInfoTest.await(() -> {
            elapse(20);
            return !sent("ERROR", "ERROR_MESSAGE").isEmpty();
        });
        assertEquals(List.of(app.getString(R.string.error_accessing_audio_file)), sent("ERROR", "ERROR_MESSAGE"));
        // Two "Preparing" states mean the first start plus one restart, alongside a single error
        // broadcast.
        assertEquals(2, sent("STATE_CHANGED", "STATE").stream().filter("Preparing"::equals).count());
    }

    @Test
    public void failedStreamOfAnOfflineStationIsAnError() throws Exception {
        play(true, "First Band - Opening");
        station.setOnAir(false);
        StreamInfoTest.await(() -> {
            elapse(20);
            return !sent("ERROR", "ERROR_MESSAGE").isEmpty();
        });
        assertEquals(List.of(app.getString(R.string.shoutcast_stream_offline)), sent("ERROR", "ERROR_MESSAGE"));
        // With the station off air there is only the first "Preparing", so no restart happens, and
        // the offline message is sent instead.
        assertEquals(1, sent("STATE_CHANGED", "STATE").stream().filter("Preparing"::equals).count());
    }
}
