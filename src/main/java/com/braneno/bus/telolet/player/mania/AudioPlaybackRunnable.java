/*
 * Applies a resolved stream to a track on the audio screen, in a fixed order: it removes dialog 3,
 * stores the stream info, refreshes the track views, sets showingTrackInfo and then shows dialog
 * 2.
 */
package com.braneno.bus.telolet.player.mania;

final class AudioPlaybackRunnable implements Runnable {
    final Audio112393 audio;
    final AudioItem item;
    final ResolvedStream resolvedStream;

    AudioPlaybackRunnable(Audio112393 audio, AudioItem item, ResolvedStream resolvedStream) {
        this.audio = audio;
        this.item = item;
        this.resolvedStream = resolvedStream;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.applyStreamInfo(item, resolvedStream);
        audio.refreshTrackInfoViews();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
