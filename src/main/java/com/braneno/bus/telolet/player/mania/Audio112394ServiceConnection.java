/*
 * Runs when the audio service binds. It stores the service on the owner, refreshes the seek bar,
 * and reconciles the screen's playlist with the service's before updating the shuffle and repeat
 * indicators. If the service has no playlist or an empty one, it adopts the screen's playlist. If
 * the two are equivalent, the screen switches to the service's instance so both share one object.
 * Otherwise the service's playlist is left alone. On disconnect only the connected flag is
 * cleared, and audioService stays set.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio112394ServiceConnection implements ServiceConnection {
    Audio112394ServiceConnection(Audio112394 owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        ServiceBinder binder = (ServiceBinder) serviceBinder;
        owner.audioService = (AudioService) binder.getService();
        owner.serviceConnected = true;
        owner.updateSeekBar();
        if (owner.audioService.getState() == PlayerState.Paused) {
            owner.progressTimer.start();
        }
        if ((owner.playlist != null) && (owner.audioService != null)) {
            Playlist servicePlaylist = owner.audioService.getPlaylist();
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.prepare();
                // Both branches call prepare before applyPendingState and pass the static
                // sFirstRun flag through unchanged.
                owner.audioService.applyPendingState(Audio112394.sFirstRun);
            } else if (owner.playlist.isEquivalentTo(servicePlaylist)) {
                owner.playlist = servicePlaylist;
                owner.audioService.prepare();
                owner.audioService.applyPendingState(Audio112394.sFirstRun);

                // The adapter is repointed so the list shows the shared service instance and not
                // the screen's old copy.
                PlaylistAdapter listAdapter = (PlaylistAdapter) owner.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(owner.playlist);
                }
            }

            // When a list selection is pending, cache state is synced before the list view is
            // bound.
            if (owner.needsListSelection) {
                owner.syncCacheState();
                owner.bindListView(owner.getListView());
            }
        }
        owner.updateShuffleIndicator(owner.getShuffleMode());
        owner.updateRepeatIndicator(owner.getRepeatMode());
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        owner.serviceConnected = false;
    }

    final Audio112394 owner;
}
