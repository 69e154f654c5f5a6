package com.braneno.bus.telolet.player.mania;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, refreshes the seek bar, then shares a playlist with the service.
 */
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
        Audio112394.access$4000();
        if (owner.audioService.getState() == PlayerState.Paused) {
            Audio112394.access$6800(owner);
        }
        if ((owner.playlist != null) && (owner.audioService != null)) {
            Playlist servicePlaylist = owner.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by this screen's playlist.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.preparePlaylist();
                owner.audioService.applyPlaybackMode(Audio112394.access$4800());
            } else if (owner.playlist.hasSameTracks(servicePlaylist)) {
                owner.playlist = servicePlaylist;
                owner.audioService.preparePlaylist();
                owner.audioService.applyPlaybackMode(Audio112394.access$4800());
                Audio112394.access$4800();

                PlaylistAdapter listAdapter = (PlaylistAdapter) owner.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(owner.playlist);
                }
            }
            Audio112394.access$4800();

            // A selection waiting for the connection is carried out only once the service is
            // bound.
            if (owner.needsListSelection) {
                Audio112394.access$7600(owner);
                Audio112394.access$7700(owner);
            }
        }
        Audio112394.access$7100(owner);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        owner.serviceConnected = false;
    }

    final Audio112394 owner;
}
