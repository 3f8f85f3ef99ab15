package com.mivorio.dev245803.app275510;

/**
 * A pending load of the radio screen; onStop cancels it.
 */
interface LoadTask extends CancellableTask {
}
