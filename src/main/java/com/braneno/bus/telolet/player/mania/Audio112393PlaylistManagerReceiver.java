/*
 * Applies PlaylistManager results to the owner activity. LOADED and EXPANDED both adopt the
 * manager's static current playlist, reapply the stored repeat and shuffle modes, reconcile the
 * service and redraw the list. LOADED also saves and refreshes the seek bar, while EXPANDED hides
 * the spinner. NOT_LOADED starts an expansion instead, SAVED is ignored, and ERROR hides the
 * spinner only for ERROR_EXPANDING.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio112393PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio112393 owner;
    
    public Audio112393PlaylistManagerReceiver(final Audio112393 owner) {
        this.owner = owner;
    }
    
    public void onReceive(final Context context, final Intent intent) {
        boolean refreshService = true;
        final String action = intent.getAction();
        if ("com.braneno.bus.telolet.om.mania.Audio112393.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided against the owner's old playlist, before it is replaced. No service means no
            // refresh, and a service without a playlist is refreshed. A service with a playlist is
            // refreshed only when that playlist matches the old one, so a service playing another
            // screen's list keeps it.
            if (this.owner.audioService == null || this.owner.audioService.getPlaylist() != null && !this.owner.audioService.getPlaylist().matches(this.owner.playlist)) {
                refreshService = false;
            }
            final RepeatMode repeatMode = this.owner.getRepeatMode();
            final PlaylistMode playlistMode = this.owner.getPlaylistMode();
            final Playlist playlist = Audio112393_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                // The stored modes override whatever the loaded playlist carried.
                this.owner.playlist = playlist;
                this.owner.playlist.setRepeatMode(repeatMode);
                this.owner.playlist.setPlaylistMode(playlistMode);
                this.owner.syncServicePlaylist(this.owner.playlist);
                this.owner.restoreListState(this.owner.getListView());
                this.owner.updateModeIndicators();
                this.owner.savePlaylist();
                // refreshService is false whenever audioService is null, so this use is guarded.
                if (refreshService) {
                    this.owner.audioService.setPlaylist(this.owner.playlist);
                    this.owner.audioService.refresh();
                }
                this.owner.updateSeekBar();
                // A paused track of this playlist resumes blinking.
                if (this.owner.audioService != null && this.owner.isPlayingPlaylist() && this.owner.audioService.getState() == PlayerState.Paused) {
                    this.owner.startBlinking();
                }
            }
            return;
        }
        if ("com.braneno.bus.telolet.om.mania.Audio112393.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no stored playlist, the list is rebuilt from the track resources.
            this.owner.expandPlaylist();
            return;
        }
        if ("com.braneno.bus.telolet.om.mania.Audio112393.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.owner.audioService == null || this.owner.audioService.getPlaylist() != null && !this.owner.audioService.getPlaylist().matches(this.owner.playlist)) {
                refreshService = false;
            }
            final RepeatMode repeatMode = this.owner.getRepeatMode();
            final PlaylistMode playlistMode = this.owner.getPlaylistMode();
            final Playlist playlist = Audio112393_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.owner.playlist = playlist;
                this.owner.playlist.setRepeatMode(repeatMode);
                this.owner.playlist.setPlaylistMode(playlistMode);
                this.owner.syncServicePlaylist(this.owner.playlist);
                this.owner.restoreListState(this.owner.getListView());
                this.owner.updateModeIndicators();
                if (refreshService) {
                    this.owner.audioService.setPlaylist(this.owner.playlist);
                    this.owner.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            this.owner.hideRefreshProgress();
            return;
        }
        if ("com.braneno.bus.telolet.om.mania.Audio112393.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            return;
        }
        if ("com.braneno.bus.telolet.om.mania.Audio112393.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.STATUS");
            if (stringExtra != null) {
                // The status extra holds a PlaylistStatus constant name.
                switch (PlaylistStatus.valueOf(stringExtra)) {
                    case ERROR_EXPANDING: {
                        this.owner.hideRefreshProgress();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
