package com.mivorio.dev245803.app275510;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache as a map from remote URI to CacheItem. A setter on an unknown URI creates its entry;
 * a getter answers the empty item's values for it. The listener is told of every status set and
 * is not parcelled.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

    /**
     * Shared by all holders, so a setter called on it changes it for every one of them.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    final Map<String, CacheItem> items = new HashMap<>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Reads the count, then key and item pairs, in writeToParcel's order.
     */
    AudioCacheMap(Parcel source) {
        int count = source.readInt();
        for (int i = 0; i < count; i++) {
            items.put(source.readString(), new CacheItem(source));
        }
    }

    @Override
    public CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // An unknown key gets the empty item without being added, so contains stays false.
        return (item != null) ? item : CacheItem.empty();
    }

    /**
     * Android points java.io.tmpdir at the app's own cache directory, so no Context is needed.
     */
    @Override
    public String getCacheDirPath() {
        return new File(System.getProperty("java.io.tmpdir"), "audio").getPath();
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setProgress(String path, int progress) {
        entry(path).progress = progress;
    }

    @Override
    public void setProgressStatus(String path, int progress, CacheStatus status) {
        setProgress(path, progress);
        // Progress is set first, so the listener told of the status already sees the new progress.
        setStatus(path, status);
    }

    @Override
    public void setStatus(String path, CacheStatus status) {
        entry(path).status = status;
        if (listener != null) {
            listener.onStatusChanged(path, status);
        }
    }

    @Override
    public void setPath(String path, String filePath) {
        entry(path).path = filePath;
    }

    @Override
    public void setDownloaded(String path, boolean isDownloaded) {
        entry(path).complete = isDownloaded;
    }

    /** The entry of the URI, created when the map does not hold it yet. */
    private CacheItem entry(String path) {
        // Every setter goes through here, so setting any field of an unknown URI makes contains
        // true for it.
        CacheItem item = items.get(path);
        if (item == null) {
            item = new CacheItemBuilder().build();
            items.put(path, item);
        }
        return item;
    }

    @Override
    public boolean contains(String path) {
        return items.containsKey(path);
    }

    @Override
    public boolean isDownloaded(String path) {
        return getItem(path).complete;
    }

    @Override
    public CacheStatus getStatus(String path) {
        return getItem(path).status;
    }

    @Override
    public String getFilePath(String path) {
        return getItem(path).path;
    }

    @Override
    public String getFileLabel(String path) {
        return new File(getFilePath(path)).getName();
    }

    /**
     * The file name is guessed from the URI and prefixed with the URI's hash, so two URIs ending in
     * the same name get two files.
     */
    @Override
    public String createPath(String label) {
        // toHexString prints a negative hash as eight hex digits, so the prefix never has a minus
        // sign. E.g. hash 1a2b and name "song.mp3" give "1a2b_song.mp3".
        String name = Integer.toHexString(label.hashCode()) + "_" + URLUtil.guessFileName(label, null, null);
        return new File(getCacheDirPath(), name).getPath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Count first, then key and item pairs. The listener is not written, so a rebuilt map has
        // none.
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            dest.writeString(entry.getKey());
            entry.getValue().writeToParcel(dest, flags);
        }
    }
}
