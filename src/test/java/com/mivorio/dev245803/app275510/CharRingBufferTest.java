/*
 * Tests of CharRingBuffer as a char deque with a fixed capacity rounded up to a power of two,
 * which drops its oldest characters when full and can match a suffix given as a string or a char
 * array.
 */
package com.mivorio.dev245803.app275510;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.NoSuchElementException;
import org.junit.Test;

public class CharRingBufferTest {

    @Test
    public void keepsTheNewestCharactersWhenFull() {
        // With capacity 4, the 13 characters of "StreamTitle='" leave only the last four, "le='".
        CharRingBuffer buffer = new CharRingBuffer(4);
        for (char c : "StreamTitle='".toCharArray()) {
            buffer.addLast(c);
        }
        assertEquals("le='", buffer.toString());
        assertTrue(buffer.endsWith("e='"));
        assertTrue(buffer.endsWith(new char[] {'=', '\''}));
        assertFalse(buffer.endsWith("tle='"));
        assertEquals('l', buffer.removeFirst());
        assertEquals('\'', buffer.peekLast());
        // Removing one of four characters leaves one free slot.
        assertEquals(1, buffer.freeSpace());
    }

    @Test
    public void capacityIsRoundedUpToAPowerOfTwo() {
        CharRingBuffer buffer = new CharRingBuffer(5);
        // A requested capacity of 5 rounds up to 8, all free.
        assertEquals(8, buffer.freeSpace());
        // addFirst prepends, so adding 'b' then 'a' reads "ab".
        buffer.addFirst('b');
        buffer.addFirst('a');
        assertEquals("ab", buffer.toString());
        assertEquals('a', buffer.peekFirst());
    }

    @Test(expected = NoSuchElementException.class)
    public void removingFromAnEmptyBufferFails() {
        // Removing from an empty buffer throws NoSuchElementException.
        new CharRingBuffer(4).removeFirst();
    }
}
