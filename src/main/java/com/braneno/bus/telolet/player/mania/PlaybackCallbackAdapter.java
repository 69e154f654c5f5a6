/*
 * Receives the stream lookup result for one item. A resolved stream is passed with the item to
 * showTrackInfo on the Audio112395, while errors only record the track id.
 */
package com.braneno.bus.telolet.player.mania;

final class PlaybackCallbackAdapter implements PlaybackCallback {
	PlaybackCallbackAdapter(final Audio112395 audio, final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onResult(final ResolvedStream track) {
        this.audio.showTrackInfo(this.item, track);
	}

	@Override
	public final void onError(final String trackId, final int error) {
        // Only the two StreamStatusTask codes store the id in lastBad7Html; any other error is
        // ignored, and nothing is shown in either case.
        switch (error) {
	        case StreamStatusTask.ERROR_BAD_PAGE:
	        case StreamStatusTask.ERROR_UNREADABLE:
	            this.audio.lastBad7Html = trackId;
	            break;
	        default:
	            break;
        }
	}

	final Audio112395 audio;
	final AudioItem item;
}
