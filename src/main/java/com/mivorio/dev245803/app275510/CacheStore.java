package com.mivorio.dev245803.app275510;

/**
 * The audio cache: for each remote URI (the key, called path here) the status, progress and local
 * file of its download.
 */
public interface CacheStore {
    CacheItem getItem(String key);

    /** The directory downloads are written to. */
    String getCacheDirPath();

    void setListener(CacheListener listener);

    /**
     * Here path is always the remote URI key. The local file is the filePath given to setPath.
     */
    void setProgress(String path, int progress);

    void setProgressStatus(String path, int progress, CacheStatus status);

    void setStatus(String path, CacheStatus status);

    void setPath(String path, String filePath);

    void setDownloaded(String path, boolean isDownloaded);

    boolean contains(String path);

    boolean isDownloaded(String path);

    CacheStatus getStatus(String path);

    String getFilePath(String path);

    String getFileLabel(String path);

    /** A new local file path for the given label (the URI) inside the cache directory. */
    String createPath(String label);
}
