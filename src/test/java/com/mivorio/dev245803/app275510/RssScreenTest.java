package com.mivorio.dev245803.app275510;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The RSS screen's jobs, with the feed served on the configured loopback port. */
@RunWith(RobolectricTestRunner.class)
public class RssScreenTest {

    /**
     * Body sent for every non-feed request, such as the thumbnail URLs the feed names.
     */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElE"
            + "QVR4nGM4YWMDRAwQCgAlPgUBdJmUYAAAAABJRU5ErkJggg==", 0);
    private HttpServer server;
    /**
     * The server thread reads this at each feed request, so a test can swap the feed before
     * triggering a refresh.
     */
    private volatile String feed = feed(2, 1, 3);
    private volatile int fetches;
    /**
     * A latch with count 0 lets requests through at once; a count of 1 holds the next feed
     * response until countDown.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    private AppHost host;
    private ActivityController<Rss39916> controller;

    @Before
    public void serve() throws Exception {
        // The feed URL setting names port 18080; wait while another run holds it.
        for (int i = 0; server == null; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
            } catch (BindException e) {
                if (i > 100) throw e;
                Thread.sleep(300);
            }
        }
        server.createContext("/", exchange -> {
            byte[] body = PNG;
            if (exchange.getRequestURI().getPath().endsWith(".xml")) {
                fetches++;
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                body = feed.getBytes("UTF-8");
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        host = new AppHost();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** An RSS feed of entries on the given days of January 2024, titled "Day N", links relative. */
    private static String feed(int... days) {
        // Each item gets a relative link /N.html, a pubDate on day N, the body "Body N" and a
        // thumbnail served here.
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\" "
                + "xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>T</title>");
        for (int day : days) {
            s.append("<item><title>Day ").append(day).append("</title><link>/").append(day)
                    .append(".html</link><pubDate>").append(day).append(" Jan 2024 10:00:00 +0000</pubDate>")
                    .append("<description>Body ").append(day).append("</description>")
                    .append("<media:thumbnail url=\"http://127.0.0.1:18080/t.png\"/></item>");
        }
        return s.append("</channel></rss>").toString();
    }

    private ListView start() throws Exception {
        controller = Robolectric.buildActivity(Rss39916.class).setup();
        // Done once the first fetch was requested and the refreshing header is hidden again.
        runUntil(() -> fetches > 0 && header().getVisibility() == View.GONE);
        return list();
    }

    private ListView list() {
        return (ListView) controller.get().findViewById(android.R.id.list);
    }

    private View header() {
        return controller.get().findViewById(R.id.pull_header);
    }

    private void runUntil(BooleanSupplier done) throws Exception {
        // Up to 100 host runs; the closing assert fails the test if the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            host.run(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The titles the list's rows show, the header row left out. */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Starts at 1 because adapter position 0 is the header row.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.entry_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void opensFetchesAndListsNewestFirstWithRefreshingHeader() throws Exception {
        // Holding the gate keeps the first fetch open, so the header can be seen while refreshing.
        gate = new CountDownLatch(1);
        controller = Robolectric.buildActivity(Rss39916.class).setup();
        runUntil(() -> fetches > 0 && header().getVisibility() == View.VISIBLE);
        gate.countDown();
        runUntil(() -> header().getVisibility() == View.GONE);
        ListView list = list();
        // The feed lists days 2, 1, 3 but the rows read 3, 2, 1, so entries are sorted by date,
        // newest first.
        assertEquals(List.of("Day 3", "Day 2", "Day 1"), titles(list));
        runUntil(() -> list.getChildCount() > 1
                && ((ImageView) list.getChildAt(1).findViewById(R.id.entry_thumb)).getDrawable() != null);
        TextView date = (TextView) list.getChildAt(1).findViewById(R.id.entry_date);
        assertTrue(date.getText().toString(), date.getText().toString().contains("2024"));
    }

    @Test
    public void pullAndMenuRefreshFetchAgainWithoutDuplicates() throws Exception {
        ListView list = start();
        feed = feed(2, 1, 3, 4);
        long t = SystemClock.uptimeMillis();
        // A down, a 290 px drag and an up from the list's top act as a pull, which must show the
        // header and start a second fetch.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300, 0));
        assertEquals(View.VISIBLE, header().getVisibility());
        runUntil(() -> fetches == 2 && header().getVisibility() == View.GONE);
        // Only Day 4 is new; days 1 to 3 appear once each.
        assertEquals(List.of("Day 4", "Day 3", "Day 2", "Day 1"), titles(list));

        shadowOf(controller.get()).clickMenuItem(R.id.rss_refresh);
        runUntil(() -> fetches == 3 && header().getVisibility() == View.GONE);
        assertEquals(List.of("Day 4", "Day 3", "Day 2", "Day 1"), titles(list));
    }

    @Test
    public void tapOpensDetailAtEntryAndSwipesBetweenEntries() throws Exception {
        ListView list = start();
        // Position 0 is the header, so tapping it starts nothing.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // Position 2 is the second entry, Day 2, so the pager opens at page 1.
        list.performItemClick(null, 2, 0);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        RSSClassicContentActivity detail = Robolectric.buildActivity(RSSClassicContentActivity.class, intent)
                .setup().get();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.entry_pager);
        assertEquals(1, pager.getCurrentItem());
        assertPage(detail, 1, "Day 2");
        pager.setCurrentItem(2);
        assertPage(detail, 2, "Day 1");
        pager.setCurrentItem(0);
        assertPage(detail, 0, "Day 3");
    }

    private static void assertPage(RSSClassicContentActivity detail, int position, String title) {
        shadowOf(detail.getMainLooper()).idle();
        // The page fragment is found by the tag built from the pager id and the page position.
        View page = detail.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.entry_pager + ":" + position).getView();
        assertEquals(title, ((TextView) page.findViewById(R.id.content_title)).getText().toString());
        // Cuts "Day " off the title, leaving the day number.
        String day = title.substring(4);
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL html =
                shadowOf((android.webkit.WebView) page.findViewById(R.id.content_body)).getLastLoadDataWithBaseURL();
        // The relative link is resolved against the server, and the body is loaded with that URL
        // as its base.
        assertEquals("http://127.0.0.1:18080/" + day + ".html", html.baseUrl);
        assertEquals("Body " + day, html.data);
    }

    @Test
    public void longPressOffersOpenInBrowserAndShare() throws Exception {
        ListView list = start();
        Activity activity = controller.get();
        // Position 1 is the first entry, Day 3; dialog item 0 opens its link in a browser.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:18080/3.html", view.getDataString());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The send intent is wrapped in another intent and is taken out of its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://127.0.0.1:18080/2.html", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Day 2", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void serverDownShowsErrorEndsRefreshingAndKeepsEntries() throws Exception {
        ListView list = start();
        // With the server stopped the refresh fails: a toast must show, the header must hide and
        // the earlier entries must stay.
        server.stop(0);
        shadowOf(controller.get()).clickMenuItem(R.id.rss_refresh);
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null && header().getVisibility() == View.GONE);
        assertEquals(List.of("Day 3", "Day 2", "Day 1"), titles(list));
    }

    @Test
    public void listPositionSurvivesConfigurationChange() throws Exception {
        feed = feed(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20);
        // Twenty entries let the list scroll so that position 12 is at the top.
        start().setSelection(12);
        shadowOf(controller.get().getMainLooper()).idle();
        assertEquals(12, list().getFirstVisiblePosition());
        controller.recreate();
        shadowOf(controller.get().getMainLooper()).idle();
        assertEquals(12, list().getFirstVisiblePosition());
        // Still one fetch, so the recreated screen kept its entries without fetching again.
        assertEquals(1, fetches);
    }
}
