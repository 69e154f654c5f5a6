/*
 * Connects the Audio112395 to the playback service. On connect it stores the service, refreshes
 * the playback UI, reconciles the screen's playlist with the service's list and then updates the
 * indicators. On disconnect it only clears serviceBound and leaves the service field set.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
	PlaybackServiceConnection(final Audio112395 audio) {
		this.audio = audio;
	}

	public final void onServiceConnected(final ComponentName className, final IBinder serviceBinder) {
		this.audio.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
		this.audio.serviceBound = true;
		
		this.audio.updatePlaybackUi();
		
		// The progress timer is started here only when the service reports the Paused state.
		if (this.audio.audioService.getState() == PlayerState.Paused) {
			this.audio.startProgressTimer();
		}
		
		// A null playlist skips the playlist reconciliation and the pending cache sync, but the
		// indicators are still updated.
		if ((this.audio.playlist != null) && (this.audio.audioService != null)) {
	        final Playlist serviceList = this.audio.audioService.getPlaylist();

	        // A non-empty service list is adopted, and the adapter pointed at it, only when it is
	        // equivalent to the local playlist; a different non-empty list is left alone. A null
	        // or empty service list instead receives the local playlist.
	        if ((serviceList != null) && (serviceList.size() != 0)) {
		        if (this.audio.playlist.isEquivalentTo(serviceList)) {
		            this.audio.playlist = serviceList;
		            this.audio.audioService.prepare();
		            // In both branches prepare runs before applyPendingState, which gets the
		            // static sEnabled value.
		            this.audio.audioService.applyPendingState(Audio112395.sEnabled);
	
		            final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio.getListAdapter();
		            
		            if (playlistAdapter != null) {
		                playlistAdapter.setPlaylist(serviceList);
		            }
		        }
	        } else {
	            this.audio.audioService.setPlaylist(this.audio.playlist);
	            this.audio.audioService.prepare();
	            this.audio.audioService.applyPendingState(Audio112395.sEnabled);
	        }

	        // When pendingSync is set, the cache sync and the list view binding run now, after the
	        // playlists have been reconciled.
	        if (this.audio.pendingSync) {
	            this.audio.syncCacheState();
	            this.audio.bindListView(this.audio.getListView());
	        }
		}
		
		this.audio.updateIndicators();
	}

	public final void onServiceDisconnected(final ComponentName className) {
		this.audio.serviceBound = false;
	}

	final Audio112395 audio;
}
