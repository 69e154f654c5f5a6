package com.braneno.bus.telolet.player.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On a save result for the file being saved, whether it succeeded, was cancelled or failed, the
 * service clears its saving state and then loads the pending file, so a switch goes ahead even
 * when the save did not work.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService s)
	{
		service = s;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String tempAction = intent.getAction();
		if ("com.braneno.bus.telolet.om.mania.AudioCacheSaver.broadcast.SAVED".equals(tempAction))
		{
			String fileName = intent
					.getStringExtra("com.braneno.bus.telolet.om.mania.extra.FILENAME");

			if (fileName != null && fileName.equals(service.savingFile)) {
				service.broadcastSaved(fileName);
				service.saving = false;
				service.savingFile = "";
				if (service.pendingFile != null && service.pendingFile.length() > 0)
				{
					// The saving state is cleared first; loadCache itself clears pendingFile when
					// it starts the load.
					service.loadCache(service.pendingFile);
					service.pendingFile = "";
				}
			}
		} else if ("com.braneno.bus.telolet.om.mania.AudioCacheSaver.broadcast.CANCELLED"
				.equals(tempAction))
		{
			String fileName = intent
					.getStringExtra("com.braneno.bus.telolet.om.mania.extra.FILENAME");

			if (fileName != null && fileName.equals(service.savingFile)) {
				service.broadcastCancelled(fileName);
				service.saving = false;
				service.savingFile = "";
				if (service.pendingFile != null && service.pendingFile.length() > 0)
				{
					service.loadCache(service.pendingFile);
					service.pendingFile = "";
				}
			}
		} else if ("com.braneno.bus.telolet.om.mania.AudioCacheSaver.broadcast.ERROR".equals(tempAction))
		{
			String fileName = intent
					.getStringExtra("com.braneno.bus.telolet.om.mania.extra.FILENAME");

			if (fileName != null && fileName.equals(service.savingFile)) {
				service.broadcastError();
				service.saving = false;
				service.savingFile = "";
				if (service.pendingFile != null && service.pendingFile.length() > 0)
				{
					service.loadCache(service.pendingFile);
					service.pendingFile = "";
				}
			}
		}
	}
}
