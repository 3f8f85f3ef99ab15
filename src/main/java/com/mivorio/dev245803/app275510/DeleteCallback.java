package com.mivorio.dev245803.app275510;

/**
 * Updates the cache entry once its file is deleted, as AudioCacheService.delete does for a file
 * already gone, and broadcasts DELETED; a failed delete is broadcast as an ERROR.
 */
final class DeleteCallback {
    final AudioCacheService service;
    final String file;
    final String path;

    DeleteCallback(AudioCacheService service, String file, String path) {
        this.service = service;
        this.file = file;
        this.path = path;
    }

    void onDeleted(boolean deleted) {
        if (deleted) {
            // The entry stays in the cache under its key but goes back to READY and not
            // downloaded, so it can be fetched again.
            service.setDownloaded(file, false);
            service.setStatus(file, CacheStatus.READY);
            service.broadcastDeleted(file, path);
        } else {
            service.broadcastErrorMessage(file, "Could not delete " + path);
        }
    }
}
