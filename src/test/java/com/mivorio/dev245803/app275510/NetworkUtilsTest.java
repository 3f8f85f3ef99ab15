/*
 * Tests NetworkUtils: resolveUrl joining relative links to a base page, and isUrlReachable probing
 * a local HTTP server that answers 200 on one path and 404 on all others.
 */
package com.mivorio.dev245803.app275510;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void resolvesRelativeUrlsAndKeepsAbsoluteOnes() {
        // A relative name resolves against the base's folder, a leading slash against its host,
        // another scheme stays as is, and null gives an empty string.
        assertEquals("http://h/a/c.png", NetworkUtils.resolveUrl("c.png", "http://h/a/b.html"));
        assertEquals("http://h/c.png", NetworkUtils.resolveUrl("/c.png", "http://h/a/b.html"));
        assertEquals("rtsp://x/y", NetworkUtils.resolveUrl("rtsp://x/y", "http://h/"));
        assertEquals("", NetworkUtils.resolveUrl(null, "http://h/"));
    }

    @Test
    public void urlIsReachableOnlyWhenTheServerAnswersOk() throws Exception {
        // Port 0 lets the system pick a free port, read back when building base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only "/ok" gets 200; every other path gets 404, and -1 sends no body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertTrue(NetworkUtils.isUrlReachable(base + "/ok"));
            assertFalse(NetworkUtils.isUrlReachable(base + "/missing"));
            // An empty URL counts as unreachable.
            assertFalse(NetworkUtils.isUrlReachable(""));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
