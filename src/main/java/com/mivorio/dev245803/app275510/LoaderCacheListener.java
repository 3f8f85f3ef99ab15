package com.mivorio.dev245803.app275510;

/**
 * Broadcasts the status changes of a map swapped in by the loader receiver.
 */
final class LoaderCacheListener implements CacheListener {
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String path, CacheStatus status) {
        // Each change is broadcast through the service that owns the receiver.
        receiver.service.broadcastStatus(path, status);
    }
}
