/*
 * Writes the map's size, then for each entry its key, progress, status name, completion flag and
 * file path, in the order AudioCacheLoader reads them. The result name starts as ERROR and becomes
 * SAVED only after the stream closes without an exception. It is then appended to the broadcast
 * action prefix.
 */
package com.mivorio.dev245803.app275510;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Service that writes the audio cache map it is given to an app-private file on its worker thread
 * and broadcasts SAVED or ERROR with the file name. Nothing cancels a save.
 * AudioCacheLoader reads the same format back.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev245803.app275510.extra.AUDIO_CACHE");
        String result = "ERROR";
        // A missing or empty name, or a missing map, skips writing and reports ERROR.
        if ((fileName != null) && (fileName.length() > 0) && (map != null)) {
            try {
                // MODE_PRIVATE replaces any earlier file of that name.
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)));
                try {
                    out.writeInt(map.items.size());
                    for (Map.Entry<String, CacheItem> entry : map.items.entrySet()) {
                        CacheItem item = entry.getValue();
                        out.writeUTF(entry.getKey());
                        out.writeInt(item.progress);
                        out.writeUTF(item.status.name());
                        out.writeBoolean(item.complete);
                        out.writeUTF(item.path);
                    }
                } finally {
                    // Closing flushes the buffered stream, so a failed flush raises IOException
                    // before SAVED is set.
                    out.close();
                }
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent broadcastIntent = new Intent("com.mivorio.dev245803.app275510.AudioCacheSaver.broadcast." + result);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev245803.app275510.extra.FILENAME", fileName);
        sendBroadcast(broadcastIntent);
    }
}
