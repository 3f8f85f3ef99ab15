/*
 * Receives SetRingtoneService's result broadcasts for the activity it holds; RINGTONE_SET and
 * ERROR are both matched, but neither branch acts, so a result changes nothing on screen.
 */
package com.mivorio.dev245803.app275510;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {

    final Radio34096 radio;
    
    public SetRingtoneReceiver(Radio34096 radioActivity) {
        this.radio = radioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev245803.app275510.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev245803.app275510.SetRingtoneService.ERROR".equals(action)) {
        }
    }

}
