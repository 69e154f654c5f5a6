/*
 * When a dialog is cancelled, clears showingTrackInfo on the Audio112394 so the track info is no
 * longer marked as shown.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.DialogInterface;

final class CancelFlagResetListener implements DialogInterface.OnCancelListener {
	CancelFlagResetListener(final Audio112394 audio) {
		this.audio = audio;
	}

	public final void onCancel(final DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}

	final Audio112394 audio;
}
