/*
 * Binding callback that stores the cache service in the owning AudioService when the bind
 * completes, and clears it on disconnect.
 */
package com.mivorio.dev245803.app275510;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
	final AudioService service;

	AudioServiceConnection(AudioService service)
	{
		this.service = service;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		// The cast requires the bound service to return a CacheBinder; any other binder throws
		// ClassCastException.
		CacheBinder cacheBinder = (CacheBinder)binder;
		service.cacheService = (AudioCacheService)cacheBinder.getService();
		service.cacheServiceBound = true;
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		service.cacheServiceBound = false;
		service.cacheService = null;
	}
}
