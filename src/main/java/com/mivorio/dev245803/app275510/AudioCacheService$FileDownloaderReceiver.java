package com.mivorio.dev245803.app275510;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns downloader broadcasts into status changes on the map and rebroadcasts them under
 * AudioCache actions. URIs the map does not contain are ignored.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev245803.app275510.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.FROM_URI");
            // Uses service.cacheMap without a null check. This relies on the receiver being
            // unregistered in onDestroy before the map is cleared.
            if ((file != null) && (file.length() > 0) && (service.cacheMap.contains(file))) {

                String targetFile = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.TO_PATH");
                service.cacheMap.setStatus(file, CacheStatus.DOWNLOADING);
                service.broadcastDownloading(file, targetFile);


            }
        }
        // This is a separate if rather than else-if, but the action can match only one string, so
        // the behaviour is the same.
        if ("com.mivorio.dev245803.app275510.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.FROM_URI");
            if ((file != null) && (file.length() > 0) && (service.cacheMap.contains(file))) {

                String targetFile = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.TO_PATH");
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
                    // The error message itself is sent in the FILE extra, and the URI is not
                    // included.
                    service.broadcastFileError(errorMessage);
                } else {
                    service.broadcastError();
                }
            }
        }
    }
}
