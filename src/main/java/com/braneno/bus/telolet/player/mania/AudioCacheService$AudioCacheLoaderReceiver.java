package com.braneno.bus.telolet.player.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the loader's results and acts only on those for the file named in loadingFile; any other
 * result is ignored.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService s)
	{
		service = s;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String tempAction = intent.getAction();
		if ("com.braneno.bus.telolet.om.mania.AudioCacheLoader.broadcast.LOADED".equals(tempAction))
		{
			String fileName = intent
					.getStringExtra("com.braneno.bus.telolet.om.mania.extra.FILENAME");

			if (fileName != null && fileName.equals(service.loadingFile)) {
				service.currentFile= fileName;
				// The loaded map replaces the whole cache, so entries changed since the load began
				// are lost.
				service.cache = (AudioCacheMap) intent
						.getParcelableExtra("com.braneno.bus.telolet.om.mania.extra.AUDIO_CACHE");
				if (fileName.equals(service.pendingFile))
					service.pendingFile="";
				// The new map gets a new listener; the old map's listener does not carry over.
				service.cache.setListener(new LoadListener(this));

				service.broadcastLoaded(fileName);

				service.loading = false;
				service.loadingFile = "";
			}
		} else if ("com.braneno.bus.telolet.om.mania.AudioCacheLoader.broadcast.CANCELLED"
				.equals(tempAction))
		{
			String fileName = intent
					.getStringExtra("com.braneno.bus.telolet.om.mania.extra.FILENAME");

			if (fileName != null && fileName.equals(service.loadingFile)) {
				service.broadcastCancelled(fileName);
				service.loading = false;
				service.loadingFile = "";
			}
		} else if ("com.braneno.bus.telolet.om.mania.AudioCacheLoader.broadcast.ERROR".equals(tempAction))
		{
			String fileName = intent
					.getStringExtra("com.braneno.bus.telolet.om.mania.extra.FILENAME");

			if (fileName != null && fileName.equals(service.loadingFile)) {
				service.broadcastError();
				service.loading = false;
				service.loadingFile = "";
			}
		}
	}
}
