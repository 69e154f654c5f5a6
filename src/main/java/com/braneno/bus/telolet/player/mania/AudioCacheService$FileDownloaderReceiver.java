package com.braneno.bus.telolet.player.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps the downloader's progress broadcasts onto cache states, only for URIs the cache knows;
 * unknown URIs are ignored.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService s)
	{
		service = s;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String tempAction = intent.getAction();
		
		if ("com.braneno.bus.telolet.om.mania.FileDownloader.broadcast.DOWNLOADING".equals(tempAction))
		{
			final String fromUri = intent
					.getStringExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI");
			// Dereferences service.cache without a check, so a broadcast arriving after onDestroy
			// cleared the cache would throw.
			if (fromUri == null || fromUri.length()==0) return;
			else if (service.cache.contains(fromUri))
			{
				final String path = intent
						.getStringExtra("com.braneno.bus.telolet.om.mania.extra.TO_PATH");
				service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
				service.broadcastDownloading(fromUri, path);
			}
		} 

		// This is a separate if, not an else-if, so a DOWNLOADING intent is tested again here but
		// matches nothing further.
		if ("com.braneno.bus.telolet.om.mania.FileDownloader.broadcast.DOWNLOADED".equals(tempAction))
		{
			final String fromUri = intent
					.getStringExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI");
			if (fromUri == null || fromUri.length()==0) return;
			else if (service.cache.contains(fromUri))
			{
				final String path = intent
						.getStringExtra("com.braneno.bus.telolet.om.mania.extra.TO_PATH");

				// The flag is set before the status, so anything reacting to DOWNLOADED already
				// sees the item flagged.
				service.cache.setFlag(fromUri, true);
				service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
				boolean autoPlay = intent.getBooleanExtra("com.braneno.bus.telolet.om.mania.extra.AUTOPLAY", false);
				service.broadcastDownloaded(fromUri, path, autoPlay);
			}

		} else if ("com.braneno.bus.telolet.om.mania.FileDownloader.broadcast.CANCELLED".equals(tempAction))
		{
			final String fromUri = intent
					.getStringExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI");
			if (fromUri == null || fromUri.length()==0) return;
			else if (service.cache.contains(fromUri))
			{
				service.cache.setStatus(fromUri, CacheState.CANCELLED);
			}
		} else if ("com.braneno.bus.telolet.om.mania.FileDownloader.broadcast.ERROR".equals(tempAction))
		{
			final String url = intent
					.getStringExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI");
			if (url == null || url.length()==0) return;
			else if (service.cache.contains(url))
			{
				service.cache.setStatus(url, CacheState.ERROR);
				final String message = intent
						.getStringExtra("com.braneno.bus.telolet.om.mania.extra.ERROR_MESSAGE");
				if (message != null && message.length()>0)
				{
					// When an error message is present it is sent in the FILE extra, not as
					// ERROR_MESSAGE, and the URI is not sent.
					service.broadcastFileError(message);
				}
				else {
					service.broadcastError();
				}

			}
		}
	}
}
