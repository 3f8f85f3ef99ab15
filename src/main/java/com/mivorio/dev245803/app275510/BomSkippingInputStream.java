/*
 * Wraps the stream in a three-byte PushbackInputStream, and on the first read call reads up to
 * three bytes. If they are EF BB BF they are dropped; otherwise they are pushed back, so the next
 * read returns them.
 */
package com.mivorio.dev245803.app275510;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Drops a UTF-8 byte-order mark from the start of a stream, so the feed starts at its first tag.
 */
final class BomSkippingInputStream extends FilterInputStream {
    private boolean checked = false;

    BomSkippingInputStream(InputStream in)
    {
        super(new PushbackInputStream(in, 3));
    }

    private void skipBom() throws IOException
    {
        if (checked)
            return;
        // Set before reading, so a short or failing read is not tried again on a later call.
        checked = true;
        byte[] head = new byte[3];
        int n = 0;
        int r;
        // One read may return fewer bytes than asked, so this loops until three bytes are held or
        // the stream ends.
        while (n < 3 && (r = in.read(head, n, 3 - n)) != -1)
            n += r;
        // Fewer than three bytes, such as a two-byte stream, cannot be a mark, so they go back
        // unchanged.
        if (n < 3 || (head[0] & 0xFF) != 0xEF || (head[1] & 0xFF) != 0xBB || (head[2] & 0xFF) != 0xBF)
            ((PushbackInputStream)in).unread(head, 0, n);
    }

    @Override
    public int read() throws IOException
    {
        skipBom();
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        skipBom();
        return in.read(b, off, len);
    }
}
