/*
 * Reacts only to user drags while a service is bound. The service seeks to the new position only
 * when a playlist is playing. In either case, the current-time text is updated from the progress
 * value through TimeFormat. Touch start and stop are ignored.
 */
package com.braneno.bus.telolet.player.mania;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio112393 audio;

    SeekBarListener(Audio112393 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }

            audio.setCurrentTimeText(TimeFormat.format(progress));
        }

    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
