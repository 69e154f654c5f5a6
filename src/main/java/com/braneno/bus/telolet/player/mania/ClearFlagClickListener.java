/*
 * Clears showingTrackInfo on the Audio112395 whenever a dialog button is clicked. The which
 * argument is ignored, so every button has the same effect.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.DialogInterface;

final class ClearFlagClickListener implements DialogInterface.OnClickListener {
	ClearFlagClickListener(final Audio112395 audio) {
		this.audio = audio;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		this.audio.showingTrackInfo = false;
	}

	final Audio112395 audio;
}
