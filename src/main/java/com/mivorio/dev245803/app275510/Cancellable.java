/*
 * Contract for operations that can be cancelled, optionally interrupting work already running.
 */
package com.mivorio.dev245803.app275510;

public interface Cancellable
{
	boolean cancel(boolean mayInterruptIfRunning);
}
