package com.mivorio.dev245803.app275510;

/**
 * Carries a download's progress to FileDownloader's PROGRESS broadcast, and its cancel request back
 * to HttpUtil.download.
 */
final class DownloadCallback {
    final FileDownloader downloader;
    final String fromUri;
    /** Written on the main thread and read on the worker thread, hence volatile. */
    volatile boolean cancelled;

    DownloadCallback(FileDownloader downloader, String fromUri) {
        this.downloader = downloader;
        this.fromUri = fromUri;
    }

    /** The total is -1 when the server did not give a length. */
    void onProgress(long receivedBytes, long totalBytes) {
        // Forwards every report for fromUri; a total of -1 is passed through unchanged.
        downloader.broadcastProgress(fromUri, receivedBytes, totalBytes);
    }
}
