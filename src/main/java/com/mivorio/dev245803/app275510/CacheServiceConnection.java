/*
 * Ties the activity to the cache service. On connect it takes the service from the binder, sets
 * serviceReady and loads the cache file through the service. On disconnect it clears serviceReady
 * and calls releaseCacheService on the activity.
 */
package com.mivorio.dev245803.app275510;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Radio34096 radio;

    CacheServiceConnection(Radio34096 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        radio.audioCacheService = (AudioCacheService)((CacheBinder)binder).getService();
        radio.serviceReady = true;
        radio.audioCacheService.loadFile("Radio34096_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.serviceReady = false;
        radio.releaseCacheService();
    }
}
