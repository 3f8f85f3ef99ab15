/*
 * Drives AudioCacheService under Robolectric through AppHost, against a loopback HttpServer that
 * serves a full audio body, an HTML page and a slow endless-looking stream. Tests start the
 * service with action intents or call it directly, pump the main looper with await, then check the
 * broadcasts collected in seen and the service's map state. setUp points java.io.tmpdir at the
 * app's cache directory and registers the receiver before AppHost creates the services; tearDown
 * stops the server and restores tmpdir.
 */
package com.mivorio.dev245803.app275510;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache jobs through AudioCacheService as the app starts and binds it, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix from which every action, extra and broadcast name in these tests is built.
     */
    private static final String P = "com.mivorio.dev245803.app275510.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every broadcast the receiver got, in arrival order; last and statuses read it, and tests
     * clear it to look at one phase alone.
     */
    private final List<Intent> seen = new ArrayList<>();
    /**
     * 100000 zero bytes; the cached file's length and the final PROGRESS byte count are checked
     * against it.
     */
    private final byte[] audio = new byte[100000];
    /**
     * Bumped on the server's handler thread and read on the test thread, so a test can prove a
     * cached URI was not fetched again.
     */
    private final AtomicInteger fetches = new AtomicInteger();
    private HttpServer server;
    private AppHost host;
    private AudioCacheService service;
    /**
     * The JVM's own value, kept so tearDown can put it back.
     */
    private final String tmpdir = System.getProperty("java.io.tmpdir");

    @Before
    public void setUp() throws Exception {
        // What Android does for every app: java.io.tmpdir is its cache directory.
        System.setProperty("java.io.tmpdir", app.getCacheDir().getPath());
        // Port 0 lets the system pick a free port; url() reads the real one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.mp3", ex -> {
            fetches.incrementAndGet();
            ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
            ex.sendResponseHeaders(200, audio.length);
            ex.getResponseBody().write(audio);
            ex.close();
        });
        server.createContext("/page.mp3", ex -> {
            ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            // With the HttpServer API a length of 0 means a chunked body of any length; the HTML
            // content type is what the service must reject.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("<html>login</html>".getBytes());
            ex.close();
        });
        server.createContext("/slow.mp3", ex -> {
            ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
            // Announces 16777216 bytes but sends 500 blocks of 1024 with 20 ms pauses, about 10 s,
            // so a download is still running when the test cancels it; the write failing after the
            // client leaves is swallowed.
            ex.sendResponseHeaders(200, 1 << 24);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = 0; i < 500; i++) {
                    out.write(new byte[1024]);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (Exception stopped) {
                // the client went away
            }
        });
        server.start();
        // The DEFAULT category lets broadcasts carrying it, such as the hand-made ones in the last
        // test, still match.
        IntentFilter filter = new IntentFilter(P + "FileDownloader.broadcast.PROGRESS");
        for (String action : new String[] {"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR",
                "SAVED", "LOADED", "STATUS_CHANGE"}) {
            filter.addAction(P + "AudioCache.broadcast." + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // Built after the receiver is registered, so broadcasts sent while the services are
        // created are recorded too.
        host = new AppHost();
        // The same instance AppHost hands to binds and to started intents, so direct calls and
        // intents reach one service.
        service = host.get(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Restores tmpdir so later tests outside this class see the JVM's value again.
        System.setProperty("java.io.tmpdir", tmpdir);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void start(String action, String extra, String value, boolean flag) {
        // An explicit intent that always carries extras, so AppHost.run treats it as a start and
        // not as a bind.
        Intent intent = new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class);
        intent.putExtra(P + "extra." + extra, value);
        // One flag sets both AUTOPLAY and OVERWRITE, so a test that asks for one also asks for the
        // other.
        intent.putExtra(P + "extra.AUTOPLAY", flag);
        intent.putExtra(P + "extra.OVERWRITE", flag);
        app.startService(intent);
    }

    private void await(BooleanSupplier done) throws Exception {
        // At most 300 rounds of at least 30 ms each, about 9 s, before the assertion below fails
        // the test.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            host.run(30);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Matching by suffix lets "PROGRESS" find the FileDownloader action and the other names the
     * AudioCache ones.
     */
    private Intent last(String action) {
        for (int i = seen.size() - 1; i >= 0; i--) {
            if (seen.get(i).getAction().endsWith(action)) {
                return seen.get(i);
            }
        }
        return null;
    }

    private List<String> statuses() {
        List<String> list = new ArrayList<>();
        for (Intent intent : seen) {
            if (intent.getAction().endsWith("STATUS_CHANGE")) {
                list.add(intent.getStringExtra(P + "extra.STATUS"));
            }
        }
        return list;
    }

    @Test
    public void downloadFetchesIntoCacheDirOnceThenAnswersAlreadyInCache() throws Exception {
        String uri = url("/a.mp3");
        start("DOWNLOAD", "FROM_URI", uri, true);
        await(() -> last("DOWNLOADED") != null);
        // The full status path of a first download, in order, with nothing else in between.
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses());
        assertTrue(last("DOWNLOADED").getBooleanExtra(P + "extra.AUTOPLAY", false));
        assertEquals(audio.length, last("PROGRESS").getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        File file = new File(last("DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
        assertEquals(new File(service.getCacheDirPath()), file.getParentFile());
        // Follows from tmpdir having been pointed at the app's cache directory in setUp.
        assertTrue(service.getCacheDirPath().startsWith(app.getCacheDir().getPath()));
        assertEquals(audio.length, file.length());
        assertTrue(service.isDownloaded(uri));

        // Flag false turns OVERWRITE off, so the cached file is answered without a second fetch.
        start("DOWNLOAD", "FROM_URI", uri, false);
        await(() -> last("ALREADY_IN_CACHE") != null);
        assertEquals(file.getPath(), last("ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
        assertEquals(1, fetches.get());
    }

    @Test
    public void cancellingRunningDownloadGivesCancelledAndLeavesNoPartialFile() throws Exception {
        String uri = url("/slow.mp3");
        assertTrue(service.download(uri, false, false));
        // Waits until the slow body is streaming so the cancel hits a running download.
        await(() -> service.getStatus(uri) == CacheStatus.DOWNLOADING);
        service.cancelDownload(uri);
        await(() -> statuses().contains("CANCELLED"));
        // Extra time lets any late write or status change after the cancel happen before the
        // checks.
        host.run(300);
        assertEquals(CacheStatus.CANCELLED, service.getStatus(uri));
        assertFalse(new File(service.getFilePath(uri)).exists());
        assertFalse(service.isDownloaded(uri));
    }

    @Test
    public void deleteRemovesDownloadedFile() throws Exception {
        String uri = url("/a.mp3");
        // The file is written by hand at the path createPath gives and marked downloaded, so
        // DELETE runs with no network.
        File file = new File(service.createPath(uri));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), audio);
        service.setPath(uri, file.getPath());
        service.setDownloaded(uri, true);
        start("DELETE", "FROM_URI", uri, false);
        await(() -> last("DELETED") != null);
        assertFalse(file.exists());
        assertEquals(uri, last("DELETED").getStringExtra(P + "extra.FROM_URI"));
        assertFalse(service.isDownloaded(uri));
        // After a delete the entry stays, with status READY rather than NONE.
        assertEquals(CacheStatus.READY, service.getStatus(uri));
    }

    @Test
    public void mapRoundTripsThroughItsFileAndSwitchingSavesFirst() throws Exception {
        service.setPath("http://h/x.mp3", "/c/x.mp3");
        service.setDownloaded("http://h/x.mp3", true);
        start("SAVE_CACHE", "FILENAME", "a.dat", false);
        await(() -> last("SAVED") != null);
        // Changed after the save, so the load below must bring back the saved path.
        service.setPath("http://h/x.mp3", "/changed");
        CacheStore before = service.cacheMap;
        start("LOAD_CACHE", "FILENAME", "a.dat", false);
        await(() -> last("LOADED") != null);
        // Loading replaces the map object instead of filling the old one.
        assertNotEquals(before, service.cacheMap);
        assertEquals("/c/x.mp3", service.getFilePath("http://h/x.mp3"));
        assertTrue(service.isDownloaded("http://h/x.mp3"));
        service.setStatus("http://h/x.mp3", CacheStatus.READY);
        host.run(50);
        assertEquals("READY", last("STATUS_CHANGE").getStringExtra(P + "extra.STATUS"));

        seen.clear();
        // Loading a missing file broadcasts SAVED for the current file before anything else, then
        // ERROR, and keeps the map's entries.
        service.loadFile("missing.dat");
        await(() -> last("ERROR") != null);
        assertEquals("a.dat", last("SAVED").getStringExtra(P + "extra.FILENAME"));
        assertEquals(P + "AudioCache.broadcast.SAVED", seen.get(0).getAction());
        assertTrue(service.isDownloaded("http://h/x.mp3"));
    }

    @Test
    public void boundServiceAnswersFromMapAndBroadcastsStatus() throws Exception {
        // One-element array so the anonymous connection can hand the bound service out.
        AudioCacheService[] bound = new AudioCacheService[1];
        app.bindService(new Intent(app, AudioCacheService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = (AudioCacheService) ((CacheBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        await(() -> bound[0] != null);
        // Used only through the CacheStore interface the service implements.
        CacheStore store = bound[0];
        // Setting progress with a status broadcasts STATUS_CHANGE carrying the key in the FILE
        // extra.
        store.setProgressStatus("u", 40, CacheStatus.QUEUED);
        store.setPath("u", store.createPath("http://h/song.mp3"));
        host.run(50);
        Intent change = last("STATUS_CHANGE");
        assertEquals("QUEUED", change.getStringExtra(P + "extra.STATUS"));
        assertEquals("u", change.getStringExtra(P + "extra.FILE"));
        assertTrue(store.contains("u"));
        assertEquals(40, store.getItem("u").progress);
        assertTrue(store.getFileLabel("u").endsWith("song.mp3"));
        assertFalse(store.contains("v"));
        assertEquals(CacheStatus.NONE, store.getStatus("v"));
        // An unknown key gives the shared empty item, checked by reference.
        assertSame(CacheItem.empty(), store.getItem("v"));
    }

    @Test
    public void audioServiceHoldsBoundCacheServiceWhileItRuns() throws Exception {
        AudioService audio = host.get(AudioService.class);
        // AudioService binds the cache service by itself once AppHost has created it; the held
        // service is AppHost's instance.
        await(() -> audio.cacheServiceBound);
        assertSame(service, audio.cacheService);
    }

    @Test
    public void overwriteRefetchesNothingWhileCachedButMissingFileIsFetchedAgain() throws Exception {
        String uri = url("/a.mp3");
        start("DOWNLOAD", "FROM_URI", uri, false);
        await(() -> last("DOWNLOADED") != null);
        seen.clear();
        // With OVERWRITE on, the answer is DOWNLOADED rather than ALREADY_IN_CACHE, yet the fetch
        // count stays at 1.
        start("DOWNLOAD", "FROM_URI", uri, true);
        await(() -> last("DOWNLOADED") != null);
        assertEquals(null, last("ALREADY_IN_CACHE"));
        assertEquals(1, fetches.get());

        // Deleting the file behind the map's back makes the next plain download fetch again.
        new File(service.getFilePath(uri)).delete();
        seen.clear();
        start("DOWNLOAD", "FROM_URI", uri, false);
        await(() -> last("DOWNLOADED") != null);
        assertEquals(2, fetches.get());
        assertEquals(audio.length, new File(service.getFilePath(uri)).length());
    }

    @Test
    public void htmlAnswerAndUnreachableHostGiveError() throws Exception {
        String page = url("/page.mp3");
        start("DOWNLOAD", "FROM_URI", page, false);
        await(() -> service.getStatus(page) == CacheStatus.ERROR);
        // The error text travels in the FILE extra.
        assertEquals("Unacceptable content-type.", last("ERROR").getStringExtra(P + "extra.FILE"));
        assertFalse(new File(service.getFilePath(page)).exists());

        int port;
        // Closing the socket at once frees a port nobody listens on, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String closed = "http://127.0.0.1:" + port + "/b.mp3";
        seen.clear();
        start("DOWNLOAD", "FROM_URI", closed, false);
        await(() -> service.getStatus(closed) == CacheStatus.ERROR);
        assertTrue(last("ERROR").getStringExtra(P + "extra.FILE").contains("refused"));
    }

    @Test
    public void staleLoaderSaverAndRemovedEntryResultsAreIgnored() throws Exception {
        // The entry for "u" is made and then removed; the run flushes its broadcasts before seen
        // is cleared.
        service.setStatus("u", CacheStatus.DOWNLOADING);
        service.removeEntry("u", 0);
        host.run(50);
        seen.clear();
        CacheStore before = service.cacheMap;
        // Results that look like they come from the loader, saver and downloader, for the removed
        // key and a file name that is not the service's; the service must ignore every one of
        // them.
        for (String result : new String[] {"AudioCacheLoader.broadcast.LOADED", "AudioCacheLoader.broadcast.ERROR",
                "AudioCacheSaver.broadcast.SAVED", "FileDownloader.broadcast.DOWNLOADED"}) {
            Intent intent = new Intent(P + result).addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(P + "extra.FROM_URI", "u");
            intent.putExtra(P + "extra.FILENAME", "other.dat");
            intent.putExtra(P + "extra.AUDIO_CACHE", new AudioCacheMap());
            app.sendBroadcast(intent);
        }
        host.run(100);
        // Same instance, no file name taken on, no entry made again and no broadcast sent.
        assertSame(before, service.cacheMap);
        assertEquals("", service.cacheFileName);
        assertFalse(service.contains("u"));
        assertTrue(seen.isEmpty());
    }
}
