/*
 * Keeps an in-memory map from remote audio URIs to cached local files and hands every CacheStore
 * call to that map, with a null guard on each. Downloads, deletions and saving or loading the
 * cache file are passed to other services or a task. Their results come back as broadcasts to
 * three nested receivers, which update the map and send service-level broadcasts of their own.
 * Save and load run in sequence through shared fields: loadFile saves the current cache first and
 * parks the requested name in pendingFileName, and the saver receiver starts that load once the
 * save ends. onCreate registers the receivers, and onDestroy unregisters them and saves the cache.
 */
package com.mivorio.dev245803.app275510;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
    private final Handler handler = new Handler();
    /**
     * Backing store for every CacheStore call. It is set to null in onDestroy and replaced
     * outright when a cache file finishes loading, so each delegating method checks it for null
     * first.
     */
    CacheStore cacheMap = new AudioCacheMap();

    private FileDownloaderReceiver downloaderReceiver;

    private AudioCacheSaverReceiver saverReceiver;
    /**
     * saving and savingFileName mark the save in progress. startSaving drops a request for the
     * same name, and the saver receiver accepts only a result whose name matches, then resets the
     * name to an empty string.
     */
    boolean saving;
    String savingFileName;

    /**
     * Name of the cache file the current map came from. It is set only when a load finishes and
     * stays empty until then, so the save in onDestroy is skipped when nothing was ever loaded.
     */
    String cacheFileName = "";
    /**
     * File to load once the current save ends; an empty string means no load is waiting.
     */
    String pendingFileName = "";
    /**
     * Stays null until onCreate sets it to an empty string; startLoading compares with
     * fileName.equals, so a null value here causes no problem.
     */
    String loadingFileName;
    private AudioCacheLoaderReceiver loaderReceiver;
    boolean loading;

    /**
     * Only stored by setListener. In onCreate the map gets its own ServiceCacheListener instead.
     */
    CacheListener listener;

    public AudioCacheService() {
    }

    @Override
    public CacheItem getItem(String key) {
        // Each forwarding method returns a neutral value when the map is null, as it is after
        // onDestroy: an empty item, an empty string, false or NONE. The setters do nothing in that
        // case.
        return (cacheMap != null) ? cacheMap.getItem(key) : CacheItem.empty();
    }
    @Override
    public String getCacheDirPath() {
        return (cacheMap != null) ? cacheMap.getCacheDirPath() : "";
    }
    @Override
    public void setListener(CacheListener listener) {
        
        this.listener = listener;

    }
    @Override
    public void setProgress(String path, int progress) {
        if (cacheMap != null)
            cacheMap.setProgress(path, progress);

    }
    @Override
    public void setProgressStatus(String path, int progress, CacheStatus status) {
        if (cacheMap != null)
            cacheMap.setProgressStatus(path, progress, status);

    }
    @Override
    public void setStatus(String path, CacheStatus status) {
        if (cacheMap != null)
            cacheMap.setStatus(path, status);

    }
    @Override
    public void setPath(String path, String filePath) {
        if (cacheMap != null)
            cacheMap.setPath(path, filePath);

    }
    @Override
    public void setDownloaded(String path, boolean isDownloaded) {
        if (cacheMap != null)
            cacheMap.setDownloaded(path, isDownloaded);

    }
    @Override
    public boolean contains(String path) {
        return (cacheMap != null) ? cacheMap.contains(path) : false;
    }
    @Override
    public boolean isDownloaded(String path) {
        return (cacheMap != null) ? cacheMap.isDownloaded(path) : false;
    }
    @Override
    public CacheStatus getStatus(String path) {
        return (cacheMap != null) ? cacheMap.getStatus(path) : CacheStatus.NONE;
    }
    @Override
    public String getFilePath(String path) {
        return (cacheMap != null) ? cacheMap.getFilePath(path) : "";
    }
    @Override
    public String getFileLabel(String path) {
        return (cacheMap != null) ? cacheMap.getFileLabel(path) : "";
    }

    @Override
    public String createPath(String label) {
        return (cacheMap != null) ? cacheMap.createPath(label) : "";
    }

    /**
     * Returns true when a download was started or the file was already cached. It returns false
     * for a null map, a null or empty URI, or no network.
     */
    public boolean download(String file, boolean overwrite, boolean autoplay) {
        if (cacheMap != null) {
            if ((file != null) && (file.length() > 0)) {
                // A fetch is needed if overwrite is set, the map does not mark the entry
                // downloaded, or the recorded file is gone. For example, an entry marked
                // downloaded whose file was removed from disk fails the exists check and is
                // fetched again even when overwrite is false.
                if ((overwrite) || (!cacheMap.isDownloaded(file)) || !(new File(cacheMap.getFilePath(file)).exists())) {
                    if (NetworkChecker.isAvailable()) {
                        // QUEUED is set before the downloader starts; cancelDownload reads this
                        // status to decide whether to send a cancel.
                        cacheMap.setStatus(file, CacheStatus.QUEUED);
                        // Creates the cache directory before a path inside it is handed out; the
                        // result of mkdirs is ignored.
                        new File(cacheMap.getCacheDirPath()).mkdirs();
                        // The target path comes from createPath applied to the URI and is stored
                        // before the intent reads it back below.
                        cacheMap.setPath(file, cacheMap.createPath(file));
                        Intent intent = new Intent(this, FileDownloader.class);
                        intent.putExtra("com.mivorio.dev245803.app275510.extra.FROM_URI", file);
                        intent.putExtra("com.mivorio.dev245803.app275510.extra.TO_PATH", cacheMap.getFilePath(file));
                        intent.putExtra("com.mivorio.dev245803.app275510.extra.ACCEPT_HEADER", "audio/*");
                        intent.putExtra("com.mivorio.dev245803.app275510.extra.AUTOPLAY", autoplay);
                        // The downloader's own overwrite extra is the literal false; the caller's
                        // overwrite only decides whether a download starts at all.
                        intent.putExtra("com.mivorio.dev245803.app275510.extra.OVERWRITE", false);
                        ArrayList<String> unacceptable = new ArrayList<>();
                        unacceptable.add("text/html");
                        intent.putStringArrayListExtra("com.mivorio.dev245803.app275510.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
                        startService(intent);
                    } else return false;
                } else {
                    // The file is already cached: mark it READY and send ALREADY_IN_CACHE with the
                    // same URI, path and autoplay extras that a finished download carries.
                    cacheMap.setStatus(file, CacheStatus.READY);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev245803.app275510.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    intent.putExtra("com.mivorio.dev245803.app275510.extra.FROM_URI", file);
                    intent.putExtra("com.mivorio.dev245803.app275510.extra.TO_PATH", cacheMap.getFilePath(file));
                    intent.putExtra("com.mivorio.dev245803.app275510.extra.AUTOPLAY", autoplay);

                    sendBroadcast(intent);
                }
                return true;
            }

        }
        return false;
    }
    /**
     * Sends a cancel to the downloader only when the entry is DOWNLOADING; QUEUED and every other
     * status send nothing.
     */
    public void cancelDownload(String file) {
        if (cacheMap != null) {
            if ((file != null) && (file.length() > 0)) {
                CacheStatus status = cacheMap.getStatus(file);
                if (status != CacheStatus.QUEUED) {
                    if (status == CacheStatus.DOWNLOADING) {//if downloading
                        Intent intent = new Intent("com.mivorio.dev245803.app275510.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
                        intent.putExtra("com.mivorio.dev245803.app275510.extra.FROM_URI", file);
                        startService(intent);
                    }
                }
            }
        }
    }

    /**
     * Forgets the entry of a URI (Playlist.entryAt gives it); its file stays on disk, and later
     * downloader results for it are ignored. Callers pass 0 as the second argument; no other value
     * has a meaning.
     */
    public void removeEntry(String file, int flags) {
        if (cacheMap != null) {
            ((AudioCacheMap) cacheMap).items.remove(file);
        }
    }

    /**
     * Returns false with no network, for a null or empty URI, or for an entry not marked
     * downloaded. Otherwise it returns true, and an existing file is removed asynchronously by
     * FileDeleteTask, with DeleteCallback given this service, the URI and the path.
     */
    public boolean delete(String file) {
        if (cacheMap != null) {
            if ((file != null) && (file.length() > 0)) {
                if (NetworkChecker.isAvailable()) {
                    if (cacheMap.isDownloaded(file)) {
                        String path = cacheMap.getFilePath(file);
                        // An empty path still reaches the true result below without changing
                        // anything.
                        if ((path != null) && (path.length() > 0)) {
                            if (new File(path).exists()) {
                                new FileDeleteTask(new DeleteCallback(this, file, path)).execute(path);
                            } else {
                                cacheMap.setDownloaded(file, false);
                                cacheMap.setStatus(file, CacheStatus.READY);
                            }
                        }
                        return true;
                    } else return false;
                } else return false;
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets a new CacheBinder wrapping this service.
        return new CacheBinder(this);
    }
    @Override
    public void onCreate() {
        // Replaces a null map, or the shared AudioCacheMap.EMPTY, with a fresh map before the
        // listener is attached.
        if ((cacheMap == null) || (cacheMap == AudioCacheMap.EMPTY)) {
            cacheMap = new AudioCacheMap();
        }
        cacheMap.setListener(new ServiceCacheListener(this));
        // Each receiver is created and registered only when none is held; onDestroy sets them back
        // to null, so a later onCreate registers them again.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app275510.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev245803.app275510.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev245803.app275510.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev245803.app275510.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null)
                registerAppReceiver(downloaderReceiver, filter);
        }


        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app275510.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev245803.app275510.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev245803.app275510.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                // Save state is reset in the same step that registers its receiver; load state is
                // reset the same way below.
                saving = false;
                savingFileName = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app275510.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev245803.app275510.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev245803.app275510.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFileName = "";
            }
        }
    }
    @Override
    public void onDestroy() {
        // Receivers are unregistered before the final save, so this instance no longer handles the
        // result of that save.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        // Writes the map back to the file it was loaded from. savingFileName was just cleared
        // above, so this call is not dropped as a repeat of a save still in flight.
        startSaving(cacheFileName);

        if (cacheMap != null) {
            cacheMap.setListener(null);
        }
        // From here on every delegating method returns its default value.
        cacheMap = null;

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START, SET_ITEM and unknown actions do nothing. SAVE_CACHE and LOAD_CACHE fall back to a
        // default file name when none is given.
        String action = intent.getAction();
        if (action.equals("com.mivorio.dev245803.app275510.AudioCache.action.START")) {
        }
        else if (action.equals("com.mivorio.dev245803.app275510.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.FILENAME");
            if ((fileName == null) || (fileName.length() == 0)) {
                fileName = "com.mivorio.dev245803.app275510_cache.dat";
            }
            startSaving(fileName);

        }
        else if (action.equals("com.mivorio.dev245803.app275510.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.FILENAME");
            if ((fileName == null) || (fileName.length() == 0)) {
                fileName = "com.mivorio.dev245803.app275510_cache.dat";
            }
            startLoading(fileName);
        }
        else if (action.equals("com.mivorio.dev245803.app275510.AudioCache.action.SET_ITEM")) {
        }
        else if (action.equals("com.mivorio.dev245803.app275510.AudioCache.action.DOWNLOAD")) {
            String file = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.mivorio.dev245803.app275510.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev245803.app275510.extra.AUTOPLAY", false);
            download(file, overwrite, autoplay);
        }

        else if (action.equals("com.mivorio.dev245803.app275510.AudioCache.action.DELETE")) {
            String file = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.FROM_URI");
            delete(file);
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // just to repeat these commands.
        return START_NOT_STICKY;

    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again.
        return true;
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 a receiver registered at runtime must state whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Sends the whole map to AudioCacheSaver as a Parcelable extra. A request for the file already
     * being saved is dropped, while a different name replaces savingFileName, so the receiver then
     * accepts only the newest save's result.
     */
    private void startSaving(String fileName) {
        if ((fileName != null) && (fileName.length() > 0)) {
            if ((cacheMap != null) && (!fileName.equals(savingFileName))) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                intent.putExtra("com.mivorio.dev245803.app275510.extra.AUDIO_CACHE", (AudioCacheMap) cacheMap);
                intent.putExtra("com.mivorio.dev245803.app275510.extra.FILENAME", fileName);
                saving = true;
                savingFileName = fileName;
                startService(intent);
            }
        }
    }

    /**
     * Nothing loaded yet: load at once. A different file loaded: save the current one and park the
     * new name for the saver receiver. Same file: only clear a pending request. Example: with
     * cacheFileName a.dat, loadFile("b.dat") saves a.dat, and on its SAVED, CANCELLED or ERROR
     * result b.dat is loaded.
     */
    public void loadFile(String fileName) {
        if ((fileName != null) && (fileName.length() > 0)) {
            if ((cacheFileName == null) || (cacheFileName.length() == 0)) {
                startLoading(fileName);
            } else if (!fileName.equals(cacheFileName)) {
                pendingFileName = fileName;
                startSaving(cacheFileName);
            } else {
                pendingFileName = "";
            }
        }
    }

    /**
     * Drops a request for the file already loading. It clears pendingFileName when that is the
     * file being started, so the saver receiver does not start it a second time.
     */
    void startLoading(String fileName) {
        if ((fileName != null) && (fileName.length() > 0)) {
            if ((cacheMap != null) && (!fileName.equals(loadingFileName))) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.mivorio.dev245803.app275510.extra.FILENAME", fileName);
                loading = true;
                loadingFileName = fileName;
                startService(intent);
                if (fileName.equals(pendingFileName))
                    pendingFileName = "";
            }
        }
    }

    /**
     * Each broadcast helper below sends one implicit broadcast with the DEFAULT category and its
     * extras. The three ERROR helpers share one action and differ only in their extras.
     */
    void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app275510.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev245803.app275510.extra.FILENAME", fileName);

        sendBroadcast(intent);


    }
    void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app275510.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev245803.app275510.extra.FILENAME", fileName);

        sendBroadcast(intent);


    }

    void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app275510.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev245803.app275510.extra.FILENAME", fileName);

        sendBroadcast(intent);


    }

    /**
     * Error not tied to a file: the FILE extra is an empty string.
     */
    void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app275510.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev245803.app275510.extra.FILE", "");

        sendBroadcast(intent);


    }

    void broadcastFileError(String file) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app275510.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev245803.app275510.extra.FILE", file);

        sendBroadcast(intent);


    }

    /**
     * Carries the source URI, local path and autoplay flag given by the downloader's result.
     */
    void broadcastDownloaded(String fromPath, String toPath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app275510.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev245803.app275510.extra.FROM_URI", fromPath);
        intent.putExtra("com.mivorio.dev245803.app275510.extra.TO_PATH", toPath);
        intent.putExtra("com.mivorio.dev245803.app275510.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    void broadcastDeleted(String fromPath, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app275510.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev245803.app275510.extra.FROM_URI", fromPath);
        intent.putExtra("com.mivorio.dev245803.app275510.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }
    void broadcastDownloading(String fromPath, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app275510.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev245803.app275510.extra.FROM_URI", fromPath);
        intent.putExtra("com.mivorio.dev245803.app275510.extra.TO_PATH", toPath);
        sendBroadcast(intent);

    }
    void broadcastErrorMessage(String url, String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app275510.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev245803.app275510.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.mivorio.dev245803.app275510.extra.FILE", url);

        sendBroadcast(intent);
    }


    /**
     * Status is sent as the enum's name() string, not as the enum itself.
     */
    void broadcastStatus(String path, CacheStatus status) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app275510.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev245803.app275510.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev245803.app275510.extra.FILE", path);

        sendBroadcast(intent);
    }

    /**
     * Turns downloader broadcasts into map updates. DOWNLOADING, DOWNLOADED and ERROR also send a
     * service broadcast; CANCELLED only sets the status.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev245803.app275510.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.FROM_URI");
                // service.cacheMap is read with no null check. This depends on onDestroy
                // unregistering the receiver before it sets the map to null.
                if ((file != null) && (file.length() > 0) && (service.cacheMap.contains(file))) {

                    String targetFile = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.TO_PATH");
                    service.cacheMap.setStatus(file, CacheStatus.DOWNLOADING);
                    service.broadcastDownloading(file, targetFile);


                }
            }
            if ("com.mivorio.dev245803.app275510.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.FROM_URI");
                if ((file != null) && (file.length() > 0) && (service.cacheMap.contains(file))) {

                    String targetFile = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.TO_PATH");
                    // The downloaded flag is set as well as the status, because download() and
                    // delete() check the flag, not the status.
                    service.cacheMap.setDownloaded(file, true);
                    service.cacheMap.setStatus(file, CacheStatus.DOWNLOADED);
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev245803.app275510.extra.AUTOPLAY", false);

                    service.broadcastDownloaded(file, targetFile, autoplay);


                }
            }
            else if ("com.mivorio.dev245803.app275510.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.FROM_URI");
                if ((file != null) && (file.length() > 0) && (service.cacheMap.contains(file))) {
                    service.cacheMap.setStatus(file, CacheStatus.CANCELLED);
                }
            }
            else if ("com.mivorio.dev245803.app275510.FileDownloader.broadcast.ERROR".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.FROM_URI");
                if ((file != null) && (file.length() > 0) && (service.cacheMap.contains(file))) {
                    service.cacheMap.setStatus(file, CacheStatus.ERROR);
                    String errorMessage = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.ERROR_MESSAGE");
                    if ((errorMessage != null) && (errorMessage.length() > 0)) {
                        service.broadcastFileError(errorMessage);
                    } else {
                        service.broadcastError();
                    }
                }
            }
        }
    }

    /**
     * Acts only on results for the name in savingFileName, so a late result from a replaced save
     * is ignored. SAVED, CANCELLED and ERROR all end the save the same way and then start any
     * pending load, so the file switch in loadFile goes ahead even when the save failed.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev245803.app275510.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.FILENAME");
                if ((fileName != null) && (fileName.equals(service.savingFileName))) {
                    service.broadcastSaved(fileName);
                    service.saving = false;
                    service.savingFileName = "";
                    // Starting the pending load here finishes the save-then-load sequence begun by
                    // loadFile.
                    if ((service.pendingFileName != null) && (service.pendingFileName.length() > 0)) {
                        service.startLoading(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            }
            else if ("com.mivorio.dev245803.app275510.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.FILENAME");
                if ((fileName != null) && (fileName.equals(service.savingFileName))) {
                    service.broadcastCancelled(fileName);
                    service.saving = false;
                    service.savingFileName = "";
                    if ((service.pendingFileName != null) && (service.pendingFileName.length() > 0)) {
                        service.startLoading(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            }
            else if ("com.mivorio.dev245803.app275510.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.FILENAME");
                if ((fileName != null) && (fileName.equals(service.savingFileName))) {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFileName = "";
                    if ((service.pendingFileName != null) && (service.pendingFileName.length() > 0)) {
                        service.startLoading(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            }

        }
    }

    /**
     * Acts only on results for the name in loadingFileName. A stale result from an earlier load
     * request is dropped.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev245803.app275510.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.FILENAME");
                if ((fileName != null) && (fileName.equals(service.loadingFileName))) {
                    // cacheFileName takes the loaded name, which onDestroy later saves back to.
                    service.cacheFileName = fileName;
                    // The parcelled map replaces the service's map outright. The old map is
                    // dropped together with its ServiceCacheListener.
                    service.cacheMap = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev245803.app275510.extra.AUDIO_CACHE");
                    if (fileName.equals(service.pendingFileName)) {
                        service.pendingFileName = "";
                    }
                    // The new map gets a LoaderCacheListener built around this receiver, not the
                    // ServiceCacheListener attached in onCreate.
                    service.cacheMap.setListener(new LoaderCacheListener(this));

                    service.broadcastLoaded(fileName);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
            else if ("com.mivorio.dev245803.app275510.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.FILENAME");
                // A cancelled or failed load leaves the current map and cacheFileName unchanged
                // and only ends the load state.
                if ((fileName != null) && (fileName.equals(service.loadingFileName))) {
                    service.broadcastCancelled(fileName);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
            else if ("com.mivorio.dev245803.app275510.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.FILENAME");
                if ((fileName != null) && (fileName.equals(service.loadingFileName))) {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }

        }
    }
}
