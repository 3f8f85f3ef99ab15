/*
 * Fixed-capacity circular char buffer whose length is a power of two, so every index wraps with a
 * bitwise mask. Adding at either end when full overwrites the opposite end instead of growing.
 * This keeps the last N characters of a stream, which endsWith can then test.
 */
package com.mivorio.dev245803.app275510;

import java.util.NoSuchElementException;

public final class CharRingBuffer
{
	final char[] buffer;
	int size;
	int head;
	int mask;

	public CharRingBuffer(int capacity)
	{
		if (capacity < 4)
			capacity = 4;

		// Round the capacity up to a power of two so indices can wrap with a mask
		int j = capacity - 1;
		// The shift-or cascade copies the highest set bit of capacity-1 into every lower bit. For
		// capacity 10, j=9 (1001) becomes 15 (1111), then 16; an exact power such as 8 stays 8.
		j |= j >>> 1;
		j |= j >>> 2;
		j |= j >>> 4;
		j |= j >>> 8;
		j |= j >>> 16;
		j++;
		buffer = new char[j];
		mask = buffer.length - 1;
	}

	public final int freeSpace()
	{
		return buffer.length - size;
	}

	public final void addFirst(char c)
	{
		// Steps head back one slot. When the buffer is full, the new char lands on the old last
		// element, so size stays at capacity.
		head = head - 1 & mask;
		buffer[head] = c;
		if (size != buffer.length)
			size++;
	}

	public final boolean endsWith(CharSequence suffix)
	{
		if (size < suffix.length())
			return false;

		int length = suffix.length();
		// start may pass the array end, and the mask on each index wraps it. For length 8, head 6,
		// size 4 and a suffix of 2, start is 8, which is slot 0.
		int start = head + size - suffix.length();

		for (int k = 0; k < length; k++)
			if (buffer[(start + k) & mask] != suffix.charAt(k))
				return false;

		return true;
	}

	public final boolean endsWith(char[] suffix)
	{
		if (size < suffix.length)
			return false;

		int length = suffix.length;
		int start = head + size - suffix.length;

		for (int k = 0; k < length; k++)
			if (buffer[(start + k) & mask] != suffix[k])
				return false;

		return true;
	}

	public final char removeFirst()
	{
		if (size == 0)
			throw new NoSuchElementException();

		char c = buffer[head];
		head = head + 1 & mask;
		size--;
		return c;
	}

	public final boolean addLast(char c)
	{
		// When the buffer is full, ptr equals head, so the oldest char is overwritten and head
		// advances.
		int ptr = head + size & mask;
		buffer[ptr] = c;
		if (size == buffer.length)
			head = head + 1 & mask;
		else
			size++;

		return true;
	}

	public final char peekFirst()
	{
		// An empty buffer returns '\0', which can't be told apart from a stored NUL char.
		if (size == 0)
			return '\0';

		return buffer[head];
	}

	public final char peekLast()
	{
		if (size == 0)
			return '\0';

		return buffer[head + size - 1 & mask];
	}

	@Override
	public final String toString()
	{
		char[] destChars = new char[size];
		if (size > 0)
		{
			// end is one past the last char. Wrapped contents are copied in two pieces, from head
			// to the array end and then from index 0 up to end.
			int end = head + size & mask;

			if (head < end)
				System.arraycopy(buffer, head, destChars, 0, size);
			else if (head == 0)
				System.arraycopy(buffer, 0, destChars, 0, size);
			else if (head >= end)
			{
				int firstLength = buffer.length - head;
				System.arraycopy(buffer, head, destChars, 0, firstLength);
				System.arraycopy(buffer, 0, destChars, firstLength, end);
			}
		}

		return new String(destChars);
	}
}
