/*
 * Copies the audio service's position to the seek bar and current-time label. While playback
 * continues, it reposts the owner's seekBarUpdater one second later, forming a polling loop that
 * stops by itself once playing ends.
 */
package com.braneno.bus.telolet.player.mania;

final class Audio112393ProgressUpdater implements Runnable {
    Audio112393ProgressUpdater(Audio112393 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.audioService != null) {
            if (owner.seekBar != null) {
                int position = owner.audioService.getCurrentPosition();
                // A position of -1 is still passed to the seek bar, but the label shows 0:00
                // instead of a formatted -1.
                if (position != -1) {
                    owner.seekBar.setProgress(position);
                    owner.setCurrentTimeText(TimeFormat.format(position));
                } else {
                    owner.seekBar.setProgress(position);
                    owner.setCurrentTimeText("0:00");
                }
                // The repost happens only while playing, so pausing or stopping ends the loop
                // until something posts the updater again.
                if (owner.audioService.isPlaying()) {
                    owner.seekBar.postDelayed(owner.seekBarUpdater, 1000);
                }
            }
        }
    }

    final Audio112393 owner;
}
