package com.mivorio.dev245803.app275510;

/**
 * Where a cache entry stands in its download. Sent by name in STATUS_CHANGE broadcasts.
 */
public enum CacheStatus {
    /**
     * Constants travel by name and come back through valueOf, so renaming one breaks readers.
     */
    NONE,
    QUEUED,
    READY,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR
}
