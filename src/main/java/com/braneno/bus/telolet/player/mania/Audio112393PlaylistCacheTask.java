/*
 * Background pass that reconciles each playlist item's cache record with what is actually cached
 * and with the player's state, then refreshes the list if anything changed. doInBackground runs
 * off the UI thread and returns whether any flag or status was written. onPostExecute runs on the
 * UI thread and notifies the adapter only for a true result. No constructor sets owner, so the
 * field must be assigned before execute is called.
 */
package com.braneno.bus.telolet.player.mania;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio112393PlaylistCacheTask extends AsyncTask {
    @Override
    protected Object doInBackground(Object[] params) {
        boolean hasChanges = false;
        // Without a playlist or cache service there is nothing to reconcile, and the result is
        // false.
        if ((owner.playlist != null) && (owner.audioCacheService != null)) {
            // When preCache is false, every entry flagged as cached is unflagged below. The second
            // value controls whether queued entries get their downloads issued again.
            boolean preCache = ConnectivityChecks.canReadCache();
            boolean allowCacheDownloadOverMobile = ConnectivityChecks.canWriteCache();
            if (owner.audioService != null) {
                // The current item counts only when the service is playing this same playlist.
                // Otherwise an empty placeholder item stands in for it.
                boolean isPlaylistPlaying = owner.playlist.matches(owner.audioService.getPlaylist());
                AudioItem currentItem;
                if (isPlaylistPlaying) {
                    currentItem = owner.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int count = owner.playlist.size();
                for (int i = 0; i < count; i++) {
                    // Checked on every item, so a cancel stops the scan early. A cancelled task
                    // never refreshes the list.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = owner.playlist.getItem(i);
                    if (item != null) {
                        String path = item.getUri();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        CacheState state;
                        if (owner.audioCacheService.contains(path)) {
                            CacheItem cacheItem = owner.audioCacheService.getItem(path);
                            if (cacheItem.isCached()) {
                                // An entry flagged as cached is unflagged if cache reading is off
                                // or the owner cannot find cached data for its path.
                                boolean isCached = preCache && owner.isCached(path);
                                if (!isCached) {
                                    owner.audioCacheService.setFlag(path, false);
                                    hasChanges = true;
                                }
                            }
                            state = cacheItem.getState();
                            // A queued entry is sent to download only if the item is cacheable and
                            // remote. A PLAYING or STREAMING entry that is not the current item of
                            // the playing playlist is reset to STOPPED. For example, if item 2 was
                            // marked PLAYING and item 5 is now current, item 2 becomes STOPPED.
                            if (allowCacheDownloadOverMobile && (state == CacheState.QUEUED)) {
                                if (item.isCacheable() && !item.getUriType().isLocal()) {
                                    owner.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                                if (!isPlaylistPlaying || !isCurrentItem) {
                                    owner.audioCacheService.setStatus(path, CacheState.STOPPED);
                                    hasChanges = true;
                                }
                            }
                        }
                        // The current item's status follows the live player whether or not the
                        // cache already held an entry: STREAMING or PLAYING while playing, PAUSED
                        // when paused. A stopped player leaves the status untouched. Each of these
                        // writes counts as a change even if the status was already the same.
                        if (isPlaylistPlaying && isCurrentItem) {
                            if (owner.audioService.isPlaying()) {
                                if (owner.audioService.isStreaming()) {
                                    owner.audioCacheService.setStatus(path, CacheState.STREAMING);
                                    hasChanges = true;
                                } else {
                                    owner.audioCacheService.setStatus(path, CacheState.PLAYING);
                                    hasChanges = true;
                                }
                            } else {
                                if (owner.audioService.isPaused()) {
                                    owner.audioCacheService.setStatus(path, CacheState.PAUSED);
                                    hasChanges = true;
                                }
                            }
                        }
                    }
                }
            } else {
                // With no audio service bound, only the cached-flag check runs and statuses are
                // left as they are.
                int count = owner.playlist.size();
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = owner.playlist.getItem(i);
                    if (item != null) {
                        String path = item.getUri();
                        if (owner.audioCacheService.contains(path)) {
                            CacheItem cacheItem = owner.audioCacheService.getItem(path);
                            if (cacheItem.isCached()) {
                                boolean isCached = preCache && owner.isCached(path);
                                if (!isCached) {
                                    owner.audioCacheService.setFlag(path, false);
                                    hasChanges = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Boxed because this raw AsyncTask passes its result to onPostExecute as an Object.
        return new Boolean(hasChanges);
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean hasChanges = (Boolean) result;
        if (!isCancelled() && hasChanges) {
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Nothing is undone on cancel. Writes already made to the cache service stay, and the list is
     * simply not refreshed.
     */
    @Override
    protected void onCancelled() {
    }

    Audio112393 owner;
}
