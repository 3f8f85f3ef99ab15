/*
 * Checks that RepeatingTask's runner keeps re-posting itself on its handler while task is set, and
 * stops once task is cleared.
 */
package com.mivorio.dev245803.app275510;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepeatingTaskTest {

    @Test
    public void runsEveryIntervalUntilTheTaskIsCleared() {
        AtomicInteger runs = new AtomicInteger();
        RepeatingTask repeating = new RepeatingTask(runs::incrementAndGet);
        // The first run comes at once from this post; 1100 ms of idle time must give three runs in
        // all, and two more seconds after clearing task must give none.
        repeating.handler.post(repeating.runner);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(3, runs.get());
        repeating.task = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, runs.get());
    }
}
