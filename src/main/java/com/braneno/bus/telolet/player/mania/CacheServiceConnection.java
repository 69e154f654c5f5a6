/*
 * Handles the cache service binding for an Audio112395. On connect it stores the service, sets
 * serviceRequested and switches the service to the named cache file; on disconnect it clears the
 * flag and calls handleCacheDisconnect.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
	CacheServiceConnection(final Audio112395 audio) {
		this.audio = audio;
	}

	public final void onServiceConnected(final ComponentName className, final IBinder serviceBinder) {
		// Assumes the binder is a ServiceBinder whose service is an AudioCacheService; any other
		// binder fails the cast.
		this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).getService();
		this.audio.serviceRequested = true;
		
		this.audio.audioCacheService.switchTo("Audio112395_cache.dat");
		
	}

	public final void onServiceDisconnected(final ComponentName className) {
		this.audio.serviceRequested = false;
		this.audio.handleCacheDisconnect();
	}

	final Audio112395 audio;
}
