package com.mivorio.dev245803.app275510;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles results from AudioCacheSaver. Whether the save succeeded, was cancelled or failed, it
 * clears the saving state and then starts any pending load, so a file switch is never left stuck.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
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
