/*
 * Walks the playlist of an Audio112394 on a worker thread. It fixes each item's cache flag against
 * the connectivity checks and, when a playback service exists, each item's play status against
 * that service. The Boolean result reaches onPostExecute, which notifies the list adapter on the
 * UI thread.
 */
package com.braneno.bus.telolet.player.mania;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask<Object, Object, Object> {
	// Brings the cache states of the playlist items in line with the playback service;
	// the result tells whether the list needs to be redrawn.
	@Override
	protected final Object doInBackground(final Object[] theParameters) {
		// Starts false, so a missing playlist, a missing cache service or an empty playlist leads
		// to no redraw.
		boolean needsRefresh = false;
		
		if ((this.audio.playlist != null) && (this.audio.cacheService != null)) {
            // Both settings are read once per run, so a change during the loop is only seen by a
            // later task.
            final boolean cacheRestrictionsEnabled = ConnectivityChecks.canReadCache();
            final boolean mobileDownloadEnabled = ConnectivityChecks.canWriteCache();
            
            if (this.audio.audioService != null) {
            	// When the service plays another playlist, currentTrack is the empty item. The
            	// play-status checks below also require trackIsInPlaylist, so no item here is
            	// treated as playing.
            	final boolean trackIsInPlaylist = this.audio.playlist.matches(this.audio.audioService.getPlaylist());
            	final AudioItem currentTrack = trackIsInPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
            	final int trackCount = this.audio.playlist.size();

            	// The size is read once, and isCancelled is checked before each item, so a cancel
            	// stops the walk between items.
            	for (int index = 0; (index < trackCount) && (! isCancelled()); ++index) {
            		final AudioItem currentItem = this.audio.playlist.getItem(index);
            		
            		if (currentItem != null) {
	            		final String itemId = currentItem.getId();
	            		final boolean itemIsPlaying = currentItem.isSameAs(currentTrack);
	            		
		                if (this.audio.cacheService.contains(itemId)) {
		    				final CacheItem cacheItem = this.audio.cacheService.getItem(itemId);
		    				
		    				if (cacheItem.isCached()) {
		    	                // A cached flag is cleared when reading the cache is not allowed
		    	                // or the file is not local. For example, with canReadCache false
		    	                // every cached item in the list is reset and the list redraws.
		    	                final boolean shouldResetCache = ! cacheRestrictionsEnabled || ! this.audio.isCachedLocally(itemId);
		    	                	    	                
		    	                if (shouldResetCache) {
		    	                    this.audio.cacheService.setFlag(itemId, false);
		    	                    needsRefresh = true;
		    	                }
		    	            }
		    	            
		    	            final CacheState itemState = cacheItem.getState();
		    	            
		    	            // A queued item that is downloadable and not local starts downloading;
		    	            // this change alone does not set the redraw flag.
		    	            if (mobileDownloadEnabled && (itemState == CacheState.QUEUED)) {
		    	            	if (currentItem.isDownloadable() && ! currentItem.getUriType().isLocal()) {
		                            this.audio.cacheService.download(currentItem.getId(), false, false);
		                        }
		    	            } else if (((itemState == CacheState.PLAYING) || (itemState == CacheState.STREAMING)) && (! trackIsInPlaylist || ! itemIsPlaying)) {
		    	                this.audio.cacheService.setStatus(itemId, CacheState.STOPPED);
		    	                needsRefresh = true;
		    	            }
		                }

		                // This runs whether or not the cache service contains the id, so the
		                // current track gets a status whenever the service is playing or paused.
		                if (trackIsInPlaylist && itemIsPlaying) {
		                	final boolean isPlaying = this.audio.audioService.isPlaying();
		                	
		               		// Playing is checked before paused: streaming gives STREAMING and
		               		// other playback gives PLAYING. A service that is neither playing nor
		               		// paused leaves the status unchanged.
		               		if (isPlaying) {
		               			if (this.audio.audioService.isStreaming()) {
			                		this.audio.cacheService.setStatus(itemId, CacheState.STREAMING);
		                			needsRefresh = true;
			                	} else {
			                		this.audio.cacheService.setStatus(itemId, CacheState.PLAYING);
		                			needsRefresh = true;
			                	}
		                	} else {
		                		final boolean isPaused = this.audio.audioService.isPaused();
		                		
		                		if (isPaused) {
		                    		this.audio.cacheService.setStatus(itemId, CacheState.PAUSED);
		                			needsRefresh = true;
		                		}
		                	}
		                }
		            }
            	}
            } else {
            	// Without a playback service only the cached flags are reconciled, and play states
            	// stay as they are.
            	final int trackCount = this.audio.playlist.size();

            	for (int index = 0; (index < trackCount) && (! isCancelled()); ++index) {
            		final AudioItem currentItem = this.audio.playlist.getItem(index);
            		
            		if (currentItem != null) {
	            		final String itemId = currentItem.getId();
	            		
		                if (this.audio.cacheService.contains(itemId)) {
		    				final CacheItem cacheItem = this.audio.cacheService.getItem(itemId);

		    				if (cacheItem.isCached()) {
		    	                final boolean shouldResetCache = ! cacheRestrictionsEnabled || ! this.audio.isCachedLocally(itemId);
		    	                	    	                
		    	                if (shouldResetCache) {
		    	                    this.audio.cacheService.setFlag(itemId, false);
		                			needsRefresh = true;
		    	                }
		    	            }
		                }
            		}
            	}
            }
		}
		
		return new Boolean(needsRefresh);
	}
	
	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(final Object theResult) {
		final Boolean needsRefresh = (Boolean) theResult;
		
		// The list redraws only for a true result on a task that is not cancelled; a null adapter
		// is skipped.
		if (! isCancelled() && needsRefresh) {
			final BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
			
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	Audio112394 audio;
}
