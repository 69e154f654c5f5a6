/*
 * Clears showingTrackInfo on the Audio112395 when a dialog is cancelled, so the track info is no
 * longer marked as showing.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.DialogInterface;

final class ClearFlagCancelListener implements DialogInterface.OnCancelListener {
	ClearFlagCancelListener(final Audio112395 audio) {
		this.audio = audio;
	}

	public final void onCancel(final DialogInterface dialog) {
		this.audio.showingTrackInfo = false;
	}

	final Audio112395 audio;
}
