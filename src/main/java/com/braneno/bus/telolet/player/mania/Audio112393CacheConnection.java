/*
 * Connects the owner to the audio cache service. On connect it stores the service, marks the cache
 * as connected and points the service at this screen's cache file. On disconnect it clears the
 * flag and lets the owner react.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio112393CacheConnection implements ServiceConnection {
    Audio112393CacheConnection(Audio112393 owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        ServiceBinder binder = (ServiceBinder) serviceBinder;
        owner.audioCacheService = (AudioCacheService) binder.getService();
        owner.cacheConnected = true;
        // The file name is built from the screen's name, so this screen keeps its own cache file.
        owner.audioCacheService.switchTo("Audio112393" + "_" + "cache" + ".dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        owner.cacheConnected = false;
        owner.handleCacheDisconnect();
    }

    final Audio112393 owner;
}
