/*
 * Updates the seek bar and time label from the service's current position. While playback
 * continues, it reposts the owner's progressRunnable every 1000 ms, so the loop stops once the
 * player leaves the playing state.
 */
package com.braneno.bus.telolet.player.mania;

final class Audio112394ProgressUpdater implements Runnable {
    Audio112394ProgressUpdater(Audio112394 owner) {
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
                    owner.setCurrentTime(TimeFormat.format(position));
                } else {
                    owner.seekBar.setProgress(position);
                    owner.setCurrentTime("0:00");
                }
                if (owner.audioService.isPlaying()) {
                    owner.seekBar.postDelayed(owner.progressRunnable, 1000);
                }
            }
        }
    }

    final Audio112394 owner;
}
