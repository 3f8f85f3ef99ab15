package com.mivorio.dev245803.app275510;

/**
 * Broadcasts the status changes of the map the service created itself.
 */
final class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String path, CacheStatus status) {
        // Forwards every change without filtering, so the service broadcasts the status of every
        // path.
        service.broadcastStatus(path, status);
    }
}
