/*
 * Reacts to the playlist manager's broadcasts for the player activity. Loaded or expanded
 * playlists replace the activity's playlist, take the stored modes, go to the service and the
 * list; a failed load starts an expansion, and an expanding error hides the refresh progress.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio112394PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio112394 activity;

    public Audio112394PlaylistManagerReceiver(Audio112394 audio112394) {
            super();
            activity = audio112394;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist is replaced: true when the service has no playlist or
            // one matching the old playlist.
            boolean playlistActive = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));

            // Modes are read from preferences first, so the user's stored choices override the
            // loaded playlist's own.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getShuffleMode();

            Playlist newPlaylist = Audio112394_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.bindListView(activity.getListView());

				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// After a load the playlist is saved again through the manager.
				activity.savePlaylist();

                if (playlistActive) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateSeekBar();

                // A paused service on this playlist restarts the blink timer.
                if (activity.audioService != null) {
                    if (activity.isPlayingOurPlaylist()) {
                        PlayerState state = activity.audioService.getState();
                        if (state == PlayerState.Paused) {
                            if (activity.progressTimer != null) {
                                activity.progressTimer.start();
                            }
                        }
                    }
                }
            }
        } else if ("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// A missing or too old saved playlist leads to a full expansion.
        	activity.expandPlaylist();
        } else if ("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playlistActive = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));

            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getShuffleMode();

            Playlist newPlaylist = Audio112394_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.bindListView(activity.getListView());

				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (playlistActive) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Progress is hidden even when no playlist was published.
            activity.hideRefreshProgress();
        } else if ("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.broadcast.ERROR".equals(action)) {
            String text = intent.getStringExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.STATUS");
            if (text != null) {
				// valueOf throws on an unknown status name; only ERROR_EXPANDING hides the
				// progress.
				PlaylistStatus status = PlaylistStatus.valueOf(text);
				switch (status) {
				case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
					break;
				default:
					break;
				}
            }
        }
    }
}
