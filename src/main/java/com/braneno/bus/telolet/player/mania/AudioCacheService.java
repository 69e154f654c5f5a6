/*
 * Keeps an in-memory map of audio URIs to cache items (status, progress, path, flag) inside an
 * Android service, and drives three helper services through intents: FileDownloader for downloads,
 * AudioCacheSaver and AudioCacheLoader for writing and reading the map to and from a named cache
 * file. Three nested receivers take the helpers' reply broadcasts, update the map or the service's
 * bookkeeping fields, and re-announce results under this service's own broadcast actions. State
 * shared between the service and its receivers is the cache field, currentFile, pendingFile and
 * the saving/loading name pairs, which match each reply to the request that started it. Switching
 * files depends on order: the current file is saved first, and the saver receiver starts loading
 * the pending file once that save ends, whatever its outcome. Receivers are registered in onCreate
 * and unregistered in onDestroy, which also saves the current file before dropping the map.
 */
package com.braneno.bus.telolet.player.mania;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Every AudioCacheStore method delegates to the held cache and falls back to an empty item, an
 * empty string, false or NONE when cache is null, which is the case after onDestroy.
 */
public class AudioCacheService extends Service implements
	AudioCacheStore
{
	/// This is the cache
	AudioCacheStore cache;
	AudioCacheListener listener;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private FileDownloaderReceiver receiver;
	
	/**
	 * currentFile is the cache file last loaded successfully and the one onDestroy saves;
	 * pendingFile is a file waiting to be loaded after the running save ends. An empty string
	 * means none.
	 */
	String currentFile="", pendingFile="";
	boolean saving, loading;
	/**
	 * savingFile and loadingFile hold the name a saver or loader run was started for: helper
	 * replies naming another file are ignored, and a second request for the same name is not
	 * started while it is set. The booleans are kept alongside them.
	 */
	String savingFile, loadingFile;
	private final Handler handler = new Handler();

	/**
	 * Creating the map here lets the delegating methods work even before onCreate runs.
	 */
	public AudioCacheService()
	{
		cache = new AudioCacheMap();
	}

	/**
	 * Returning true asks Android to call onRebind, rather than onBind, when clients bind again
	 * after all have unbound.
	 */
	@Override
	public boolean onUnbind(Intent intent)
	{
		return true;
	}

	/**
	 * From API 33 the receiver is registered as not exported, so broadcasts from other apps do not
	 * reach it; older versions have no such flag and use the plain call.
	 */
	private void registerAppReceiver(BroadcastReceiver r, IntentFilter filter)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(r, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(r, filter);
	}

	/**
	 * Sends the whole map as a parcelable extra plus the target name to AudioCacheSaver, and
	 * records the name in savingFile so AudioCacheSaverReceiver can match the reply. An empty or
	 * null name, a null cache, or a name already being saved does nothing. The cast needs cache to
	 * be an AudioCacheMap, which holds for both the constructed and the loaded map.
	 */
	private void saveCache(String file)
	{
		if (file != null && file.length() > 0 && cache != null && !file.equals(savingFile))
		{
			final Intent i = new Intent(AudioCacheService.this,
					AudioCacheSaver.class);
			i.putExtra("com.braneno.bus.telolet.om.mania.extra.AUDIO_CACHE",
					(AudioCacheMap) cache);
			i.putExtra("com.braneno.bus.telolet.om.mania.extra.FILENAME", file);
			saving = true;
			savingFile = file;
			startService(i);
		}
	}

	@Override
	public final CacheItem getItem(String fromUri)
	{
		if (cache != null)
			return cache.getItem(fromUri);
		else
		{
			return CacheItem.empty();
		}
	}
	
	@Override
	public final String getCacheDirectory()
	{
		if (cache != null)
			return cache.getCacheDirectory();
		else
			return "";
	}

	@Override
	public final void setListener(AudioCacheListener listener)
	{
		this.listener = listener;
	}
		
	@Override
	public final void setProgress(String fromUri, int progress)
	{
		if (cache != null) cache.setProgress(fromUri, progress);
	}

	@Override
	public final void setProgressAndStatus(String fromUri, int progress,
			CacheState status)
	{
		if (cache != null) cache.setProgressAndStatus(fromUri, progress, status);
	}

	@Override
	public final void setStatus(String fromUri, CacheState status)
	{
		if (cache != null) cache.setStatus(fromUri, status);
	}

	@Override
	public final void setPath(String fromUri, String toPath)
	{
		if (cache != null) cache.setPath(fromUri, toPath);
	}

	/**
	 * Called by FileDownloaderReceiver after a finished download; passes on the downloader's
	 * target path and the autoplay choice given to download.
	 */
	final void broadcastDownloaded(String fromUri,
			String path, boolean autoPlay)
	{
		final Intent i = new Intent();
		i.setAction("com.braneno.bus.telolet.om.mania.AudioCache.broadcast.DOWNLOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI", fromUri);
		i.putExtra("com.braneno.bus.telolet.om.mania.extra.TO_PATH", path);
		i.putExtra("com.braneno.bus.telolet.om.mania.extra.AUTOPLAY", autoPlay);
		sendBroadcast(i);

	}

	@Override
	public final void setFlag(String fromUri, boolean flag)
	{
		if (cache != null) {
			cache.setFlag(fromUri,flag);
		}
	}
	
	/**
	 * Returns true when a download was started or the file is already cached, and false for a null
	 * cache, an empty URI or no connection. Example: a cached URI whose file exists, with
	 * overwrite false, sets READY and broadcasts ALREADY_IN_CACHE without needing a network.
	 */
	public final boolean download(String fromUri, boolean overwrite, boolean autoPlay)
	{
		if (cache != null && fromUri != null && fromUri.length() > 0 )
		{
			// A fresh download is needed when overwrite is asked for, the URI is not cached, or
			// nothing exists at the recorded path, such as a file removed from disk.
			if (overwrite || !cache.isCached(fromUri)
					|| !(new File(cache.getPath(fromUri))).exists())
			{
				// We have internet and we haven't got a file
				if (ConnectivityChecks.isConnected())
				{
					// QUEUED is set before the downloader starts; DOWNLOADING follows only when
					// the downloader's DOWNLOADING broadcast reaches FileDownloaderReceiver.
					cache.setStatus(fromUri, CacheState.QUEUED);
					(new File(cache.getCacheDirectory())).mkdirs();
					// The download goes to the temp path, which becomes the item's recorded path,
					// and the TO_PATH extra below reads it back from the map.
					final String path = cache.getTempPath(fromUri);
					cache.setPath(fromUri, path);
					final Intent i = new Intent(this, FileDownloader.class);

					i.putExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI", fromUri);
					i.putExtra("com.braneno.bus.telolet.om.mania.extra.TO_PATH",
							cache.getPath(fromUri));

					i.putExtra("com.braneno.bus.telolet.om.mania.extra.ACCEPT_HEADER",
							"audio/*");
					i.putExtra("com.braneno.bus.telolet.om.mania.extra.AUTOPLAY",autoPlay);
					i.putExtra("com.braneno.bus.telolet.om.mania.extra.OVERWRITE",false);
					ArrayList<String> mimeTypes = new ArrayList<String>();
					mimeTypes.add("text/html");
					i.putStringArrayListExtra(
									"com.braneno.bus.telolet.om.mania.extra.UNACCEPTABLE_MIME_TYPES",
									mimeTypes);
					startService(i);
					return true;
				} else
					return false;

			} else { // We have a file, and overwrite is off
				// Cached file present and overwrite off: nothing is downloaded, and listeners get
				// the existing path.
				final String path = cache.getPath(fromUri);
				cache.setStatus(fromUri, CacheState.READY);
				Intent i = new Intent();
				i.setAction("com.braneno.bus.telolet.om.mania.AudioCache.broadcast.ALREADY_IN_CACHE");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI", fromUri);
				i.putExtra("com.braneno.bus.telolet.om.mania.extra.TO_PATH", path);
				i.putExtra("com.braneno.bus.telolet.om.mania.extra.AUTOPLAY", autoPlay);
				sendBroadcast(i);
				return true;
			}
		} else
		{
			return false;
		}
	}

	/**
	 * Uses the same ERROR action as broadcastDownloadError and broadcastFileError, so receivers
	 * tell them apart only by extras; here FILE is empty and there is no message.
	 */
	final void broadcastError()
	{
		final Intent i = new Intent();
		i.setAction("com.braneno.bus.telolet.om.mania.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.braneno.bus.telolet.om.mania.extra.FILE", "");
		sendBroadcast(i);
	}

	/**
	 * The status goes out as the enum constant's name string, which a receiver can turn back with
	 * CacheState.valueOf.
	 */
	final void broadcastStatusChange(String fileName, CacheState status)
	{
		final Intent i = new Intent();
		i.setAction("com.braneno.bus.telolet.om.mania.AudioCache.broadcast.STATUS_CHANGE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.braneno.bus.telolet.om.mania.extra.STATUS", status.name());
		i.putExtra("com.braneno.bus.telolet.om.mania.extra.FILE", fileName);
		sendBroadcast(i);
	}

	final void broadcastDownloading(String fromUri, String toPath)
	{
		final Intent i = new Intent();
		i.setAction("com.braneno.bus.telolet.om.mania.AudioCache.broadcast.DOWNLOADING");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI", fromUri);
		i.putExtra("com.braneno.bus.telolet.om.mania.extra.TO_PATH", toPath);
		sendBroadcast(i);
	}

	@Override
	public final boolean contains(String fromUri)
	{
		if (cache != null)
			return cache.contains(fromUri);
		else
			return false;
	}

	final void broadcastDeleted(String fromUri,
			String path)
	{
		final Intent i = new Intent();
		i.setAction("com.braneno.bus.telolet.om.mania.AudioCache.broadcast.DELETED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI", fromUri);
		i.putExtra("com.braneno.bus.telolet.om.mania.extra.TO_PATH", path);
		sendBroadcast(i);
	}

	@Override
	public final boolean isCached(String fromUri)
	{
		if (cache != null)
			return cache.isCached(fromUri);
		else
			return false;
	}

	@Override
	public final CacheState getStatus(String fromUri)
	{
		if (cache != null)
			return cache.getStatus(fromUri);
		else
			return CacheState.NONE;
	}

	/**
	 * Unlike broadcastError, this carries the failing URI in FILE and adds the error message.
	 */
	final void broadcastDownloadError(String fromUri,
			String errorMessage)
	{
		final Intent i = new Intent();
		
		i.setAction("com.braneno.bus.telolet.om.mania.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.braneno.bus.telolet.om.mania.extra.ERROR_MESSAGE", errorMessage);
		i.putExtra("com.braneno.bus.telolet.om.mania.extra.FILE", fromUri);
		sendBroadcast(i);
	}

	/**
	 * @return path to the cached file, an empty string if there is no cache
	 */
	@Override
	public final String getPath(String fromUri)
	{
		if (cache != null)
			return cache.getPath(fromUri);
		else
			return "";
	}

	@Override
	public final String getFileName(String fromUri)
	{
		if (cache != null)
			return cache.getFileName(fromUri);
		else
			return "";
	}

	/**
	 * The temp path for downloading a file for cache
	 */
	@Override
	public final String getTempPath(String fromUri)
	{
		if (cache != null)
			return cache.getTempPath(fromUri);
		else
			return "";
	}

	/**
	 * Each bind gets a new ServiceBinder wrapping this instance.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder(this);
	}

	/**
	 * Recreates the map if it was cleared or replaced by the shared EMPTY instance, then attaches
	 * a CacheServiceListener. Each receiver is created and registered only when its field is null,
	 * so a repeated onCreate never registers twice; registering the saver and loader receivers
	 * also resets their in-progress state.
	 */
	@Override
	public void onCreate()
	{
		if (cache == null || cache == AudioCacheMap.EMPTY)
		{
			cache = new AudioCacheMap();
		}
		cache.setListener(new CacheServiceListener(this));
		if (receiver == null)
		{
			final IntentFilter intentFilter = new IntentFilter(
					"com.braneno.bus.telolet.om.mania.FileDownloader.broadcast.DOWNLOADED");
			intentFilter
					.addAction("com.braneno.bus.telolet.om.mania.FileDownloader.broadcast.DOWNLOADING");
			intentFilter
					.addAction("com.braneno.bus.telolet.om.mania.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.braneno.bus.telolet.om.mania.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			receiver = new FileDownloaderReceiver(this);
			if (receiver != null)
			{
				registerAppReceiver(receiver, intentFilter);
			}
		}
		if (saverReceiver == null)
		{
			final IntentFilter intentFilter = new IntentFilter(
					"com.braneno.bus.telolet.om.mania.AudioCacheSaver.broadcast.SAVED");
			intentFilter.addAction("com.braneno.bus.telolet.om.mania.AudioCacheSaver.broadcast.CANCELLED");
			intentFilter.addAction("com.braneno.bus.telolet.om.mania.AudioCacheSaver.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null)
			{
				registerAppReceiver(saverReceiver, intentFilter);
				saving = false;
				savingFile = "";
			}
		}
		if (loaderReceiver == null)
		{
			final IntentFilter loaderIntentFilter = new IntentFilter(
					"com.braneno.bus.telolet.om.mania.AudioCacheLoader.broadcast.LOADED");
			loaderIntentFilter.addAction("com.braneno.bus.telolet.om.mania.AudioCacheLoader.broadcast.CANCELLED");
			loaderIntentFilter.addAction("com.braneno.bus.telolet.om.mania.AudioCacheLoader.broadcast.ERROR");
			loaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null)
			{
				registerAppReceiver(loaderReceiver, loaderIntentFilter);
				loading = false;
				loadingFile = "";
			}
		}
	}

	/**
	 * Receivers are unregistered first, and savingFile is reset to empty, so the final saveCache
	 * below is not skipped by its same-name check; that save's reply is never heard because the
	 * saver receiver is already gone.
	 */
	@Override
	public void onDestroy()
	{
		if (receiver != null)
		{
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (saverReceiver != null)
		{
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		if (loaderReceiver != null)
		{
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		// Must come before cache is set to null, since saveCache does nothing with a null cache.
		// If no file was ever loaded, currentFile is empty and nothing is saved.
		saveCache(currentFile);
		if (cache != null)
			cache.setListener(null);
		cache = null;
	}

	/**
	 * Dispatches on the intent action: START and SET_ITEM do nothing, SAVE_CACHE and LOAD_CACHE
	 * fall back to a default file name, DOWNLOAD and DELETE read the URI extra. START_NOT_STICKY
	 * keeps the system from restarting the service after killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String tempAction = intent.getAction();
		if (tempAction.equals("com.braneno.bus.telolet.om.mania.AudioCache.action.START"))
		{

		} else if (tempAction.equals("com.braneno.bus.telolet.om.mania.AudioCache.action.SAVE_CACHE"))
		{
			String file = intent
					.getStringExtra("com.braneno.bus.telolet.om.mania.extra.FILENAME");
			// A missing or empty FILENAME extra selects the default cache file, the same default
			// LOAD_CACHE uses.
			if (file == null || file.length() == 0)
				file = "com.braneno.bus.telolet.om.mania_cache.dat";
			saveCache(file);
		} else if (tempAction.equals("com.braneno.bus.telolet.om.mania.AudioCache.action.LOAD_CACHE"))
		{
			String file = intent
					.getStringExtra("com.braneno.bus.telolet.om.mania.extra.FILENAME");
			if (file == null || file.length() == 0)
				file = "com.braneno.bus.telolet.om.mania_cache.dat";
			loadCache(file);
		} else if (tempAction.equals("com.braneno.bus.telolet.om.mania.AudioCache.action.SET_ITEM"))
		{

		} else if (tempAction.equals("com.braneno.bus.telolet.om.mania.AudioCache.action.DOWNLOAD"))
		{
			String fromUri = intent
					.getStringExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.braneno.bus.telolet.om.mania.extra.OVERWRITE", false);
			boolean autoPlay = intent.getBooleanExtra("com.braneno.bus.telolet.om.mania.extra.AUTOPLAY", false);
			download(fromUri, overwrite, autoPlay);
		} else if (tempAction.equals("com.braneno.bus.telolet.om.mania.AudioCache.action.DELETE"))
		{
			String fromUri = intent
					.getStringExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI");
			this.deleteCached(fromUri);
		}
		return START_NOT_STICKY;
	}
	

	/**
	 * Same guards as saveCache. Starting the load of the pending file clears pendingFile so the
	 * saver receiver does not load it again.
	 */
	final void loadCache(String file)
	{
		if (file != null && file.length() > 0 && cache != null && !file.equals(loadingFile))
		{
			final Intent i = new Intent(AudioCacheService.this,
					AudioCacheLoader.class);
			i.putExtra("com.braneno.bus.telolet.om.mania.extra.FILENAME", file);
			loading = true;
			loadingFile = file;
			startService(i);
			if (file.equals(pendingFile)) pendingFile="";
		}
	}

	/**
	 * Switches to another cache file. The current cache is saved first and
	 * the new file is loaded once saving has finished.
	 */
	public final void switchTo(String file)
	{
		// Three cases: with no current file the new one loads at once; with a different current
		// file the new one becomes pending and the current one is saved, and loading follows from
		// AudioCacheSaverReceiver; for the same file any pending switch is cancelled. Example:
		// currentFile a.dat, switchTo(b.dat) sets pendingFile b.dat, saves a.dat, and on SAVED
		// loads b.dat. If a.dat is already being saved, saveCache skips, and the reply to that
		// running save triggers the load.
		if (file != null && file.length() > 0)
		{
			if (currentFile == null || currentFile.length() == 0 )
			{
				loadCache(file);
			}
			else if (!file.equals(currentFile))
			{
				pendingFile=file;
				saveCache(currentFile);
			}
			else pendingFile="";
		}
	}
	
	/**
	 * Only a DOWNLOADING item gets a CANCEL intent to FileDownloader; QUEUED and all other states
	 * are left alone. The outcome arrives as the downloader's CANCELLED broadcast, which
	 * FileDownloaderReceiver turns into the CANCELLED status.
	 */
	public final void cancelDownload(String fromUri)
	{
		if (cache != null && fromUri != null && fromUri.length() > 0 )
		{
			CacheState status = cache.getStatus(fromUri);

			if (status == CacheState.QUEUED)
			{ // Can't cancel, not downloading yet
			}
			else if( status == CacheState.DOWNLOADING)
			{ // If it's downloading, fire intent to service to cancel
				// download
				final Intent i = new Intent("com.braneno.bus.telolet.om.mania.FileDownloader.action.CANCEL", null,
						this.getApplicationContext(), FileDownloader.class);
				i.putExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI", fromUri);
				startService(i);
			}
		}
	}
	
	/**
	 * Delete the cached file of the URL. Returns false if there is no cache,
	 * the URL is empty, there is no network or the URL isn't cached.
	 */
	
	public final boolean deleteCached(String url)
	{
		// With an existing file, true is returned as soon as the DeleteFilesTask is started. With
		// the file missing, only the map changes: flag false and status READY. An empty recorded
		// path changes nothing and reaches the final return true.
		if (cache != null && url != null && url.length() > 0 && ConnectivityChecks.isConnected() && cache.isCached(url))
		{
			// There's a network and a file, remove it
			final String path = cache.getPath(url);
			if (path != null && path.length() > 0) {
				if (new File(path).exists())
				{
					// Deletion of a file on disk goes through a background task and does not finish
					// before this returns.
					new DeleteFilesTask(new DeleteRequest(this, url, path)).execute(path);
					return true;
				} else { 
					// If the file isn't there, set item to 'not cached'
					cache.setFlag(url,false);
					cache.setStatus(url, CacheState.READY);
					return true;
				}
				
			} 

		} else return false;

		return true;
	}

	final void broadcastSaved(String file)
	{
		final Intent i = new Intent();
		i.setAction("com.braneno.bus.telolet.om.mania.AudioCache.broadcast.SAVED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.braneno.bus.telolet.om.mania.extra.FILENAME", file);
		sendBroadcast(i);
	}

	final void broadcastLoaded(String file)
	{
		final Intent i = new Intent();
		i.setAction("com.braneno.bus.telolet.om.mania.AudioCache.broadcast.LOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.braneno.bus.telolet.om.mania.extra.FILENAME", file);
		sendBroadcast(i);
	}
	
	final void broadcastCancelled(String file)
	{
		final Intent i = new Intent();
		i.setAction("com.braneno.bus.telolet.om.mania.AudioCache.broadcast.CANCELLED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.braneno.bus.telolet.om.mania.extra.FILENAME", file);
		sendBroadcast(i);
	}
	
	final void broadcastFileError(String file)
	{
		final Intent i = new Intent();
		i.setAction("com.braneno.bus.telolet.om.mania.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.braneno.bus.telolet.om.mania.extra.FILE", file);
		sendBroadcast(i);
	}

	/**
	 * SAVED, CANCELLED and ERROR replies are handled alike: broadcast the outcome, clear the
	 * saving state, then load any pending file, so a switchTo goes ahead even when the save failed
	 * or was cancelled. Replies naming a file other than savingFile are ignored.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver
	{
		final AudioCacheService service;
		public AudioCacheSaverReceiver(AudioCacheService service)
		{
			this.service = service;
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
						service.loadCache(service.pendingFile);
						// Cleared here as well, so the pending name is dropped even when loadCache
						// skipped it because that file was already loading.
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

	/**
	 * Only LOADED changes the cache: the parcelled map replaces the current one and its file
	 * becomes currentFile. CANCELLED and ERROR keep the previous map and currentFile and only
	 * clear the loading state, and all replies naming a file other than loadingFile are ignored.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver
	{
		final AudioCacheService service;
		public AudioCacheLoaderReceiver(AudioCacheService service)
		{
			this.service = service;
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
					// Replacing the map drops every item held before, including queued or running
					// downloads; later downloader broadcasts for those URIs are checked against
					// the new map and ignored when contains is false.
					service.cache = (AudioCacheMap) intent
							.getParcelableExtra("com.braneno.bus.telolet.om.mania.extra.AUDIO_CACHE");
					if (fileName.equals(service.pendingFile))
						service.pendingFile="";
					// The loaded map gets a LoadListener rather than the CacheServiceListener that
					// onCreate attaches.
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

	/**
	 * Maps downloader broadcasts onto item statuses: DOWNLOADING sets DOWNLOADING and
	 * re-broadcasts, DOWNLOADED marks the item cached and re-broadcasts with autoplay, CANCELLED
	 * only sets the status, ERROR sets ERROR and broadcasts an error. Empty URIs and URIs not in
	 * the current map are ignored.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver
	{
		final AudioCacheService service;
		public FileDownloaderReceiver(AudioCacheService service)
		{
			this.service = service;
		}
	
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String tempAction = intent.getAction();
		
			if ("com.braneno.bus.telolet.om.mania.FileDownloader.broadcast.DOWNLOADING".equals(tempAction))
			{
				final String fromUri = intent
						.getStringExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI");
				// return leaves onReceive at once, so an empty URI skips the later action checks
				// as well.
				if (fromUri == null || fromUri.length()==0) return;
				else if (service.cache.contains(fromUri))
				{
					final String path = intent
							.getStringExtra("com.braneno.bus.telolet.om.mania.extra.TO_PATH");
					service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
					service.broadcastDownloading(fromUri, path);
				}
			} 

			if ("com.braneno.bus.telolet.om.mania.FileDownloader.broadcast.DOWNLOADED".equals(tempAction))
			{
				final String fromUri = intent
						.getStringExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI");
				if (fromUri == null || fromUri.length()==0) return;
				else if (service.cache.contains(fromUri))
				{
					final String path = intent
							.getStringExtra("com.braneno.bus.telolet.om.mania.extra.TO_PATH");

					// Setting the flag is the counterpart of deleteCached clearing it when the
					// file is missing.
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
					// A non-empty message goes out through broadcastFileError; without one the
					// generic broadcastError is sent with an empty FILE extra.
					if (message != null && message.length()>0)
					{
						service.broadcastFileError(message);
					}
					else {
						service.broadcastError();
					}

				}
			}
		}
	}
}
