/*
 * Runs RssService jobs inside Robolectric against an in-process HttpServer on a loopback port,
 * then checks the rows left in FeedContentProvider. Each test calls fetch, which stores a body
 * under a path in the shared bodies map and starts the service with channel id, URL and flag
 * extras. fetch then drives the AppHost until two more intents reach the registered receiver. The
 * root handler serves whatever bodies holds for the request path, and the "/moved/" context
 * redirects back into it. Results are read with entries and channelImage, which query the provider
 * and not the service.
 */
package com.mivorio.dev245803.app275510;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The feed jobs through RssService as the RSS screen starts it, against feeds served on loopback. */
@RunWith(RobolectricTestRunner.class)
public class RssServiceTest {

    /**
     * Every intent the receiver picks up, in arrival order; fetch counts its growth to know when a
     * job has finished.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Response bodies keyed by request path; a body stays for the rest of the test, so a later
     * request may reuse it.
     */
    private final Map<String, byte[]> bodies = new HashMap<>();
    private HttpServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which fetch reads back through getAddress;
        // backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = bodies.get(path);
            // The gzip header is only added, never applied, so a body under "/gz/" must already be
            // compressed by the test.
            if (path.startsWith("/gz/")) {
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // A feed that has moved answers with a redirect to its new place.
        server.createContext("/moved/", exchange -> {
            // HttpServer routes a request to the context with the longest matching prefix, so
            // "/moved/..." lands here; substring(6) drops "/moved", turning "/moved/rss.xml" into
            // the Location "/rss.xml".
            exchange.getResponseHeaders().add("Location", exchange.getRequestURI().getPath().substring(6));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(301, -1);
            exchange.close();
        });
        server.start();
        host = new AppHost();
        IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app275510.intent.action.FEED_STARTING");
        filter.addAction("com.mivorio.dev245803.app275510.intent.action.FEED_PROCESSED");
        // A filter must list every category an intent carries, so this lets broadcasts in the
        // default category match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static byte[] feed(String name) throws Exception {
        // Stub feeds are read relative to the working directory of the test run.
        return Files.readAllBytes(Paths.get("stubs/feeds", name));
    }

    /** Serves the body at the path, starts RssService as the screen does and waits for FEED_PROCESSED. */
    private String fetch(String path, byte[] body, long channel, String... flags) throws Exception {
        bodies.put(path, body);
        // A path that already starts with "http" is used unchanged, which lets a test aim at a
        // host other than the loopback server; otherwise the server's chosen port is put in front.
        String url = path.startsWith("http") ? path : "http://127.0.0.1:" + server.getAddress().getPort() + path;
        Intent intent = new Intent(app, RssService.class).putExtra("CHANNEL_ID", channel).putExtra("URL", url)
                .putExtra("MEDIA_SUPPORT", true);
        for (String flag : flags) {
            intent.putExtra(flag, true);
        }
        // Each job must send exactly two intents, FEED_STARTING then FEED_PROCESSED, so the target
        // is two above the current count.
        int done = broadcasts.size() + 2;
        app.startService(intent);
        // Drives the host in 20 ms steps until both intents arrive or 30 s of wall time pass; the
        // assertion below then fails a job that timed out.
        for (long end = System.currentTimeMillis() + 30000; broadcasts.size() < done && System.currentTimeMillis() < end; ) {
            host.run(20);
        }
        assertEquals(done, broadcasts.size());
        return url;
    }

    /** The channel's entries, newest first, as "title|link|thumb|media_link" lines. */
    private String entries(long channel, String... more) {
        StringBuilder rows = new StringBuilder();
        // Rows are filtered by channel_id and come in the provider's DEFAULT_SORT_ORDER, so each
        // channel's rows stay apart from the other channels in the same test.
        try (Cursor c = app.getContentResolver().query(FeedContentProvider.ENTRIES_URI, null, "channel_id=?",
                new String[] {String.valueOf(channel)}, FeedContentProvider.DEFAULT_SORT_ORDER)) {
            while (c.moveToNext()) {
                rows.append(c.getString(c.getColumnIndexOrThrow("title")));
                for (String column : concat(new String[] {"link", "thumb", "media_link"}, more)) {
                    // A null column is appended as the text "null", while an empty one leaves
                    // nothing between the bars, as in "Atom two|atom2.html||null".
                    rows.append('|').append(c.getString(c.getColumnIndexOrThrow(column)));
                }
                rows.append('\n');
            }
        }
        return rows.toString().replace("http://127.0.0.1:18080/", "");
    }

    private static String[] concat(String[] a, String[] b) {
        // The result holds a's elements first, then b's; with two extra names this gives five
        // column names.
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private String channelImage(long channel) {
        try (Cursor c = app.getContentResolver().query(FeedContentProvider.CHANNELS_URI, new String[] {"image"},
                "_id=?", new String[] {String.valueOf(channel)}, null)) {
            // Gives null when no channel row has that id.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Expected rows of stubs/feeds/rss.xml in the default column layout; several tests compare
     * other channels against it to show the same parse.
     */
    private static final String RSS_ROWS = "First & newest|first.html|t1.jpg|p1.jpg\n"
            + "Second|second.html|e2.png|null\nThird|third.html|p3.jpg|p3.jpg\nVideo|video.html|g4.jpg|null\n";

    @Test
    public void rss20FeedIsStoredWithMediaAndChannelImage() throws Exception {
        ContentValues channel = new ContentValues();
        channel.put("url", "rss");
        // The channel row exists before the job runs, and its id is the last path segment of the
        // URI the provider returns.
        long id = Long.parseLong(app.getContentResolver().insert(FeedContentProvider.CHANNELS_URI, channel).getLastPathSegment());
        String url = fetch("/rss.xml", feed("rss.xml"), id);
        assertEquals(RSS_ROWS, entries(id));
        // Only the first line, the newest entry, is checked for the wider columns; pubdate is
        // stored as a millisecond number.
        assertEquals("First & newest|first.html|t1.jpg|p1.jpg|First description|1704189600000|<p>First <b>body</b></p>",
                entries(id, "description", "pubdate", "encoded").split("\n")[0]);
        // channelImage keeps the absolute URL, because only entries strips the prefix.
        assertEquals("http://127.0.0.1:18080/channel.png", channelImage(id));
        assertEquals("com.mivorio.dev245803.app275510.intent.action.FEED_STARTING", broadcasts.get(0).getAction());
        assertTrue(broadcasts.get(0).getBooleanExtra("STARTING", false));
        assertEquals("com.mivorio.dev245803.app275510.intent.action.FEED_PROCESSED", broadcasts.get(1).getAction());
        assertEquals(url, broadcasts.get(1).getStringExtra("URL"));
        // Reading the extra with a default of true proves it is present and set to false, not
        // merely absent.
        assertTrue(!broadcasts.get(1).getBooleanExtra("STARTING", true));
    }

    @Test
    public void atomAndRdfFeedsAreStoredAndAnUnsniffedFeedGetsRssAndAtomRules() throws Exception {
        // Channels 2 and 3 are not inserted first; the ids are passed to the service as they are.
        fetch("/atom.xml", feed("atom.xml"), 2);
        assertEquals("Atom one|atom1.html|atom1.jpg|atom1.jpg|Atom one summary|<p>Atom one body</p>\n"
                + "Atom two|atom2.html||null|Atom two summary|null\n", entries(2, "description", "encoded"));
        assertEquals("http://127.0.0.1:18080/atom-logo.png", channelImage(2));
        fetch("/rdf.xml", feed("rdf.xml"), 3);
        assertEquals("RDF one|rdf1.html||null|1704189600000|<p>RDF one body</p>\nRDF two|rdf2.html||null|1704103200000|null\n",
                entries(3, "pubdate", "encoded"));
        assertEquals("http://127.0.0.1:18080/rdf-logo.png", channelImage(3));
        // An 1100-space comment is put in front and the XML declaration is removed, since a
        // declaration may only appear at the very start of a document; the root element then
        // begins more than 1100 characters in.
        String padded = "<!--" + " ".repeat(1100) + "-->" + new String(feed("atom.xml"), StandardCharsets.UTF_8)
                .replaceFirst("<\\?xml[^>]*>", "");
        fetch("/padded.xml", padded.getBytes(StandardCharsets.UTF_8), 4);
        // The padded copy must give exactly the rows of the plain Atom feed in channel 2.
        assertEquals(entries(2), entries(4));
    }

    @Test
    public void feedWithByteOrderMarkAndGzipAnswerParseTheSame() throws Exception {
        byte[] rss = feed("rss.xml");
        // Three marker bytes go in front of an otherwise unchanged copy of the feed, so the parser
        // has to step over them and still give RSS_ROWS.
        byte[] bom = new byte[rss.length + 3];
        bom[0] = (byte) 0xEF;
        bom[1] = (byte) 0xBB;
        bom[2] = (byte) 0xBF;
        System.arraycopy(rss, 0, bom, 3, rss.length);
        fetch("/bom.xml", bom, 5);
        assertEquals(RSS_ROWS, entries(5));
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        // Closing the GZIP stream before toByteArray writes its trailer, so the served bytes form
        // a complete gzip body.
        try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
            out.write(rss);
        }
        // The "/gz/" path makes the server add the Content-Encoding header for this compressed
        // body.
        fetch("/gz/rss.xml", gzip.toByteArray(), 6);
        assertEquals(RSS_ROWS, entries(6));
    }

    @Test
    public void refreshingAFeedAgainDoesNotDuplicateItsEntries() throws Exception {
        fetch("/rss.xml", feed("rss.xml"), 7);
        // A second run of the same feed into channel 7 must leave each entry stored only once.
        fetch("/rss.xml", feed("rss.xml"), 7);
        assertEquals(RSS_ROWS, entries(7));
        // The null body is never served: the redirect handler answers "/moved/rss.xml" and sends
        // the client to "/rss.xml", whose body this test stored above.
        fetch("/moved/rss.xml", null, 12);
        assertEquals(RSS_ROWS, entries(12));
    }

    @Test
    public void errorsArePostedAndFeedProcessedStillFollows() throws Exception {
        // The service's Handler, made when the host created it, outlives a collection.
        for (WeakReference<Object> sentinel = new WeakReference<>(new Object()); sentinel.get() != null; ) {
            // The loop ends only once the weak reference is cleared, which proves a collection has
            // run before the job starts.
            System.gc();
        }
        // Cutting the feed to its first 1500 bytes leaves the XML unfinished; fetch still asserts
        // both intents, so FEED_PROCESSED follows the error.
        fetch("/broken.xml", java.util.Arrays.copyOf(feed("rss.xml"), 1500), 8);
        assertEquals("Error parsing XML", ShadowToast.getTextOfLatestToast());
        // The reserved .invalid domain never resolves, which produces the host lookup error.
        fetch("http://feeds.invalid/rss.xml", null, 8);
        assertTrue(ShadowToast.showedToast("Unable to resolve host, your data connection appears to be unavailable."));
    }

    @Test
    public void flickrAndYouTubeFlagsSelectTheirRules() throws Exception {
        // Each flag is passed as a boolean extra set to true.
        fetch("/rss.xml", feed("rss.xml"), 9, "FLICKR_ACTIVITY");
        // Flickr: media:content gives only media_link, and no media group rules.
        assertEquals("First & newest|first.html|t1.jpg|p1.jpg\nSecond|second.html|e2.png|null\n"
                + "Third|third.html||p3.jpg\nVideo|video.html||null\n", entries(9));
        fetch("/rss.xml", feed("rss.xml"), 10, "YOU_TUBE_FEED");
        // YouTube: no plain media rules; the group gives thumb, the format "5" link, upload time and description.
        assertEquals("First & newest|first.html||null|First description|null\nSecond|second.html||null|Second description|null\n"
                + "Third|third.html||null|null|null\nVideo|video.html|g4.jpg|v4-5.swf|Group description|2023-12-30T10:00:00.000Z\n",
                entries(10, "description", "updated"));
    }

    @Test
    public void itemRules() throws Exception {
        String xml = "<rss xmlns:m='http://search.yahoo.com/mrss' xmlns:n='http://search.yahoo.com/mrss/'"
                + " xmlns:a='http://www.w3.org/2005/Atom'><channel>"
                // The media namespace without and with its trailing slash.
                + "<item><title>A</title><m:thumbnail url='alt.jpg'/></item>"
                // Several rules on one path: media:content keeps the thumbnail set before it.
                + "<item><title>B</title><n:thumbnail url='t.jpg'/><n:content url='p.jpg' type='image/jpeg'/></item>"
                + "<item><title>C</title><a:link rel='enclosure' type='image/png' href='c.png'/></item>"
                // Missing attributes arrive as null: a bare link is the item link, a typeless enclosure no thumb.
                + "<item><title>D</title><a:link href='d.html'/><enclosure url='d.mp3'/></item>"
                // An image's url is the thumb; the image's own blank text leaves it.
                + "<item><title>E</title><image> <url>e.jpg</url> </image></item>"
                // RFC 822 dates without seconds and with a two-digit year.
                + "<item><title>F</title><pubDate>Wed, 14 Feb 2024 07:30 GMT</pubDate></item>"
                + "<item><title>G</title><pubDate>Wed, 14 Feb 24 08:30:00 GMT</pubDate></item></channel></rss>";
        fetch("/rules.xml", xml.getBytes(StandardCharsets.UTF_8), 11);
        // G's date lies 3,600,000 ms, one hour, after F's, matching 08:30 against 07:30 on the
        // same day, so G sorts first; the undated A to E follow the two dated items.
        assertEquals("G|null||null|1707899400000\nF|null||null|1707895800000\nA|null|alt.jpg|null|null\n"
                + "B|null|t.jpg|p.jpg|null\nC|null|c.png|c.png|null\nD|d.html||null|null\nE|null|e.jpg|null|null\n",
                entries(11, "pubdate"));
    }
}
