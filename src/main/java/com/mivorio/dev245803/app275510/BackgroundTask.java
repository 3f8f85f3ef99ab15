package com.mivorio.dev245803.app275510;

/**
 * Work the radio screen runs in the background.
 */
interface BackgroundTask extends CancellableTask {
}
