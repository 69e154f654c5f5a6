/*
 * Turns playback-service broadcasts into updates of the owner activity's controls, but only while
 * the owner's isPlayingPlaylist holds, so broadcasts about another playlist change nothing. State
 * changes set the play/pause buttons, the seek bar, blinking and the title, then redraw the list.
 * Position, now-playing text and error broadcasts update the seek bar or the title. The owner
 * registers it in onStart and unregisters it in onStop.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio112393AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose package-private views and helpers this receiver updates.
     */
    final Audio112393 owner;
    
    public Audio112393AudioServiceReceiver(final Audio112393 owner) {
        this.owner = owner;
    }
    
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (this.owner.isPlayingPlaylist()) {
            if ("com.braneno.bus.telolet.om.mania.broadcast.STATE_CHANGED".equals(action)) {
                // The state arrives as an enum constant name and is turned back with valueOf.
                final PlayerState state = PlayerState.valueOf(intent.getStringExtra("com.braneno.bus.telolet.om.mania.extra.STATE"));
                switch (state) {
                    // Preparing shows pause, stops blinking and rewinds the bar to 0:00 ahead of
                    // the new track.
                    case Preparing: {
                        if (this.owner.audioService != null) {
                            this.owner.setTrackTitle(this.owner.audioService.getNowPlayingText());
                        }
                        this.owner.updatePlayPauseButtons(true);
                        this.owner.stopBlinking();
                        if (this.owner.seekBar != null) {
                            this.owner.seekBar.setProgress(0);
                        }
                        this.owner.setCurrentTimeText("0:00");
                        break;
                    }
                    // Stopped resets the bar and clears the title, but keeps the no_track
                    // placeholder when it is already shown.
                    case Stopped: {
                        this.owner.resetSeekBar();
                        this.owner.updatePlayPauseButtons(false);
                        this.owner.stopBlinking();
                        if (this.owner.statusText != null && !this.owner.statusText.equals(this.owner.getString(R.string.no_track))) {
                            this.owner.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        this.owner.updateSeekBar();
                        this.owner.updatePlayPauseButtons(true);
                        this.owner.stopBlinking();
                        break;
                    }
                    // Paused shows play and starts blinking the elapsed time.
                    case Paused: {
                        this.owner.updatePlayPauseButtons(false);
                        this.owner.startBlinking();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // The list redraws after every state broadcast, so row markers follow the player.
                final BaseAdapter baseAdapter = (BaseAdapter)this.owner.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.braneno.bus.telolet.om.mania.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.owner.seekBar != null) {
                    final int intExtra = intent.getIntExtra("com.braneno.bus.telolet.om.mania.extra.SEEK_POSITION", 0);
                    this.owner.seekBar.setProgress(intExtra);
                    this.owner.setCurrentTimeText(TimeFormat.format(intExtra));
                }
            }
            else if ("com.braneno.bus.telolet.om.mania.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty text becomes no_track. A non-empty text while the service is stopped
                // becomes blank unless the title already shows no_track, so a stopped screen stays
                // cleared.
                String s = intent.getStringExtra("com.braneno.bus.telolet.om.mania.extra.NOW_PLAYING_TEXT");
                if (s == null || s.length() == 0) {
                    s = this.owner.getString(R.string.no_track);
                }
                else if (this.owner.audioService != null && this.owner.audioService.getState() == PlayerState.Stopped && this.owner.statusText != null && !this.owner.statusText.equals(this.owner.getString(R.string.no_track))) {
                    s = "";
                }
                this.owner.setTrackTitle(s);
            }
            else if ("com.braneno.bus.telolet.om.mania.broadcast.TRACK_CHANGED".equals(action)) {}
            else if ("com.braneno.bus.telolet.om.mania.broadcast.ERROR".equals(action)) {
                // An error message replaces the title.
                final String stringExtra = intent.getStringExtra("com.braneno.bus.telolet.om.mania.extra.ERROR_MESSAGE");
                if (stringExtra != null) {
                    this.owner.setTrackTitle(stringExtra);
                }
            }
        }
    }
}
