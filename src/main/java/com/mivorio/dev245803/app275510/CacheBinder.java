package com.mivorio.dev245803.app275510;

import android.app.Service;
import android.os.Binder;

/**
 * The binder every service of the app returns from onBind: it hands the bound service itself to
 * the caller.
 */
public class CacheBinder extends Binder {

    private final Service service;

    public CacheBinder(Service boundService) {
        service = boundService;
    }

    /**
     * The return type is Service, so a caller needs a cast to reach a specific service's methods.
     */
    public Service getService() {
        return service;
    }
}
