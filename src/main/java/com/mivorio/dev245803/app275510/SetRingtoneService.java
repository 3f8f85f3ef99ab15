/*
 * Reads the track, its asset folder and the sound type from the intent and picks the public folder
 * that matches the type. It copies the track there, registers it in the media store and makes it
 * the default for that type. The result broadcast says ERROR unless the insert returned a uri.
 */
package com.mivorio.dev245803.app275510;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets a playlist track as the ringtone, notification or alarm sound: copies the bundled asset or
 * the file to the matching public folder, adds it to the media store and makes it the default of
 * that type. Broadcasts RINGTONE_SET when done, else ERROR.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Every extra key and both result actions start with this prefix.
     */
    static final String PREFIX = "com.mivorio.dev245803.app275510.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // Without a type extra, the track becomes the ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // The result starts as ERROR and changes only after the default has been set, so any early
        // exit or exception reports ERROR.
        String result = PREFIX + "ERROR";
        try {
            if (item != null) {
                // Any type other than alarm or notification goes to the ringtones folder.
                String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                        : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                        : Environment.DIRECTORY_RINGTONES;
                String name = item.getUri();
                // The file name is the text after the last slash, so "tones/bell.mp3" gives
                // "bell.mp3"; a name without a slash is kept whole.
                String fileName = name.substring(name.lastIndexOf('/') + 1);
                // Assets are opened by name, under the folder extra when that is set; files are
                // opened by the path of the parsed uri.
                InputStream in = item.isAsset()
                        ? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + name : name)
                        : new FileInputStream(Uri.parse(name).getPath());

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
                // Each flag is true only for its own type.
                values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
                values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Android 10 the media store refuses a _data path: it makes the file in
                    // the folder itself, and the copy is written through its uri.
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                    uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    copy(in, getContentResolver().openOutputStream(uri));
                } else {
                    File target = new File(Environment.getExternalStoragePublicDirectory(directory), fileName);
                    target.getParentFile().mkdirs();
                    copy(in, new FileOutputStream(target));
                    // Before Android 10, the media store entry points at the copied file through
                    // its _data path.
                    values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
                    uri = getContentResolver().insert(
                            MediaStore.Audio.Media.getContentUriForPath(target.getAbsolutePath()), values);
                }
                // A null uri means the insert failed, and the result stays ERROR.
                if (uri != null) {
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                    result = PREFIX + "RINGTONE_SET";
                }
            }
        } catch (IOException | RuntimeException e) {
            // Reported as ERROR below.
        }
        sendBroadcast(new Intent(result).addCategory(Intent.CATEGORY_DEFAULT));
    }

    /**
     * Copies in 8 KB chunks until the end of the stream, then closes the input and then the output
     * in the finally block.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
