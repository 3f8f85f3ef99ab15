package com.mivorio.dev245803.app275510;

/**
 * Told by a CacheStore whenever the status of one of its entries is set.
 */
public interface CacheListener {
    /**
     * Gets the entry's key, the remote URI, and the status just set.
     */
    void onStatusChanged(String path, CacheStatus status);
}
