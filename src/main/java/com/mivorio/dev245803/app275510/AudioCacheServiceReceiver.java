/*
 * A broadcast receiver with a Radio34096 field whose onReceive ignores every intent it is given.
 */
package com.mivorio.dev245803.app275510;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {
    
    Radio34096 radio;

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
