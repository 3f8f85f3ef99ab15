package com.mivorio.dev245803.app275510;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles results from AudioCacheLoader. Any result whose file name does not match the load in
 * progress is ignored, so a stale result cannot overwrite the map.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev245803.app275510.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.FILENAME");
            if ((fileName != null) && (fileName.equals(service.loadingFileName))) {
                service.cacheFileName = fileName;
                // Swaps in the loaded map. Assumes the extra is present, because setListener is
                // called on it right after.
                service.cacheMap = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev245803.app275510.extra.AUDIO_CACHE");
                if (fileName.equals(service.pendingFileName)) {
                    service.pendingFileName = "";
                }
                // The new map gets a fresh listener, because the old map's listener is not carried
                // over.
                service.cacheMap.setListener(new LoaderCacheListener(this));

                service.broadcastLoaded(fileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        }
        else if ("com.mivorio.dev245803.app275510.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.FILENAME");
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
