/*
 * Handles user drags on the seek bar. A user change always updates the time label, and it seeks
 * the audio service only when the service is playing this screen's playlist. Touch start and stop
 * events are ignored.
 */
package com.braneno.bus.telolet.player.mania;

import android.widget.SeekBar;

final class Audio112394SeekListener implements SeekBar.OnSeekBarChangeListener {

    Audio112394SeekListener(Audio112394 owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The fromUser check filters out the progress updater's own setProgress calls, which would
        // otherwise trigger seeks in a loop.
        if (fromUser && (owner.audioService != null)) {
            if (owner.isPlayingOurPlaylist()) {
                owner.audioService.seekTo(progress);
            }
            owner.setCurrentTime(TimeFormat.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    final Audio112394 owner;
}
