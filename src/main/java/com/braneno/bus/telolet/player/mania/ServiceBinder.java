package com.braneno.bus.telolet.player.mania;

import android.app.Service;
import android.os.Binder;

/**
 * Local binder that hands a bound client the service instance itself; AudioService and
 * AudioCacheService both return one from onBind.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    /**
     * Callers cast this to the service class they bound to; it is the same object, so it works
     * only in the service's own process.
     */
    public Service getService() {
        return service;
    }
}
