/*
 * Connects this screen to the audio cache service. On connect it stores the service, marks it
 * connected and switches it to this screen's own cache file. On disconnect it clears the flag and
 * calls the owner's handler.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio112394CacheConnection implements ServiceConnection {
    Audio112394CacheConnection(Audio112394 owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        ServiceBinder binder = (ServiceBinder) serviceBinder;
        owner.cacheService = (AudioCacheService) binder.getService();
        owner.cacheConnected = true;
        // Building the file name from the screen's name keeps its cache apart from other screens'
        // caches.
        owner.cacheService.switchTo("Audio112394" + "_" + "cache" + ".dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        owner.cacheConnected = false;
        owner.handleCacheDisconnect();
    }

    final Audio112394 owner;
}
