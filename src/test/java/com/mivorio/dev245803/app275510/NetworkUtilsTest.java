package com.mivorio.dev245803.app275510;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void resolvesRelativeUrlAgainstBase() {
        assertEquals("http://h/a/c.png", NetworkUtils.resolveUrl("c.png", "http://h/a/b.html"));
    }
}
