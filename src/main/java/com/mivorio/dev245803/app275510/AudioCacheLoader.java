/*
 * Reads a count, then that many records of key, progress, status name, completion flag and file
 * path. Each record is rebuilt through CacheItemBuilder into a fresh map. The broadcast starts as
 * ERROR, and its action becomes LOADED only after the whole file was read and closed, so any
 * earlier failure leaves ERROR.
 */
package com.mivorio.dev245803.app275510;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Service that reads an audio cache map from an app-private file written by AudioCacheSaver and
 * broadcasts LOADED with the map, or ERROR for a missing or unreadable file, each with the file
 * name. Nothing cancels a load.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev245803.app275510.extra.FILENAME");
        Intent broadcastIntent = new Intent("com.mivorio.dev245803.app275510.AudioCacheLoader.broadcast.ERROR");
        if ((fileName != null) && (fileName.length() > 0)) {
            try {
                AudioCacheMap map = new AudioCacheMap();
                DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
                try {
                    // A count of zero or below reads no records and yields an empty map.
                    for (int count = in.readInt(); count > 0; count--) {
                        String key = in.readUTF();
                        CacheItemBuilder builder = new CacheItemBuilder();
                        builder.progress = in.readInt();
                        // An unknown status name makes valueOf throw IllegalArgumentException,
                        // which is caught below like an I/O error.
                        builder.status = CacheStatus.valueOf(in.readUTF());
                        builder.complete = in.readBoolean();
                        builder.path = in.readUTF();
                        map.items.put(key, builder.build());
                    }
                } finally {
                    in.close();
                }
                broadcastIntent.setAction("com.mivorio.dev245803.app275510.AudioCacheLoader.broadcast.LOADED");
                broadcastIntent.putExtra("com.mivorio.dev245803.app275510.extra.AUDIO_CACHE", map);
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The file name goes with both outcomes, even when null, so a receiver can tell which load
        // answered.
        broadcastIntent.putExtra("com.mivorio.dev245803.app275510.extra.FILENAME", fileName);
        sendBroadcast(broadcastIntent);
    }
}
