/*
 * Runs on a worker thread over the playlist of an Audio112395. It resets cache flags that the
 * connectivity checks or local storage no longer support and, when a playback service is bound,
 * aligns each item's play status with it. onPostExecute turns a true result into
 * notifyDataSetChanged on the list adapter.
 */
package com.braneno.bus.telolet.player.mania;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask<Object, Object, Object> {
	// Brings the cache states of the playlist items in line with the playback service;
	// the result tells whether the list needs to be redrawn.
	@Override
	protected final Object doInBackground(final Object[] theParameters) {
		// Stays false unless something below changes, so a missing playlist, a missing cache
		// service or an empty playlist leads to no redraw.
		boolean needsSync = false;
		
		if ((this.audio.playlist != null) && (this.audio.audioCacheService != null)) {
            // Read once per run, so a setting change during the loop affects only the next task.
            final boolean cacheRestrictionsEnabled = ConnectivityChecks.canReadCache();
            final boolean mobileDownloadEnabled = ConnectivityChecks.canWriteCache();
            
            if (this.audio.audioService != null) {
            	// If the service plays a different playlist, the empty item becomes currentTrack.
            	// Every branch below that marks play status also needs trackIsInPlaylist.
            	final boolean trackIsInPlaylist = this.audio.playlist.matches(this.audio.audioService.getPlaylist());
            	final AudioItem currentTrack = trackIsInPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
            	final int trackCount = this.audio.playlist.size();

            	// Cancellation is checked before each item; the size is taken once, before the
            	// loop.
            	for (int index = 0; (index < trackCount) && (! isCancelled()); ++index) {
            		final AudioItem currentItem = this.audio.playlist.getItem(index);
            		
            		if (currentItem != null) {
	            		final String itemId = currentItem.getId();
	            		final boolean itemIsPlaying = currentItem.isSameAs(currentTrack);
	            		
		                if (this.audio.audioCacheService.contains(itemId)) {
		    				final CacheItem cacheItem = this.audio.audioCacheService.getItem(itemId);
		    				
		    				if (cacheItem.isCached()) {
		    	                // The flag is cleared if cache reading is disallowed or isCached
		    	                // fails for the id. When canReadCache returns false, every cached
		    	                // entry is reset in one pass.
		    	                final boolean shouldResetCache = ! cacheRestrictionsEnabled || ! this.audio.isCached(itemId);
		    	                	    	                
		    	                if (shouldResetCache) {
		    	                    this.audio.audioCacheService.setFlag(itemId, false);
		    	                    needsSync = true;
		    	                }
		    	            }
		    	            
		    	            final CacheState itemState = cacheItem.getState();
		    	            
		    	            // Starts downloading queued items that are downloadable and not local,
		    	            // without requesting a redraw.
		    	            if (mobileDownloadEnabled && (itemState == CacheState.QUEUED)) {
		    	            	if (currentItem.isDownloadable() && ! currentItem.getUriType().isLocal()) {
		                            this.audio.audioCacheService.download(currentItem.getId(), false, false);
		                        }
		    	            } else if (((itemState == CacheState.PLAYING) || (itemState == CacheState.STREAMING)) && (! trackIsInPlaylist || ! itemIsPlaying)) {
		    	                this.audio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
		    	                needsSync = true;
		    	            }
		                }

		                // This does not depend on contains(), so the current track gets a status
		                // whenever the service is playing or paused.
		                if (trackIsInPlaylist && itemIsPlaying) {
		                	final boolean isPlaying = this.audio.audioService.isPlaying();
		                	
		               		// Playing is tested first. A service that is neither playing nor
		               		// paused leaves the status as it was.
		               		if (isPlaying) {
		               			if (this.audio.audioService.isStreaming()) {
			                		this.audio.audioCacheService.setStatus(itemId, CacheState.STREAMING);
		                			needsSync = true;
			                	} else {
			                		this.audio.audioCacheService.setStatus(itemId, CacheState.PLAYING);
		                			needsSync = true;
			                	}
		                	} else {
		                		final boolean isPaused = this.audio.audioService.isPaused();
		                		
		                		if (isPaused) {
		                    		this.audio.audioCacheService.setStatus(itemId, CacheState.PAUSED);
		                			needsSync = true;
		                		}
		                	}
		                }
		            }
            	}
            } else {
            	// With no playback service bound, only the cached flags are reconciled and play
            	// states are not touched.
            	final int trackCount = this.audio.playlist.size();

            	for (int index = 0; (index < trackCount) && (! isCancelled()); ++index) {
            		final AudioItem currentItem = this.audio.playlist.getItem(index);
            		
            		if (currentItem != null) {
	            		final String itemId = currentItem.getId();
	            		
		                if (this.audio.audioCacheService.contains(itemId)) {
		    				final CacheItem cacheItem = this.audio.audioCacheService.getItem(itemId);

		    				if (cacheItem.isCached()) {
		    	                final boolean shouldResetCache = ! cacheRestrictionsEnabled || ! this.audio.isCached(itemId);
		    	                	    	                
		    	                if (shouldResetCache) {
		    	                    this.audio.audioCacheService.setFlag(itemId, false);
		                			needsSync = true;
		    	                }
		    	            }
		                }
            		}
            	}
            }
		}
		
		return new Boolean(needsSync);
	}
	
	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(final Object theResult) {
		final Boolean needsSync = (Boolean) theResult;
		
		// A redraw needs a true result and an uncancelled task; a null adapter is skipped.
		if (! isCancelled() && needsSync) {
			final BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
			
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * No constructor sets this field, so the creator must assign it before execute.
	 */
	Audio112395 audio;
}
