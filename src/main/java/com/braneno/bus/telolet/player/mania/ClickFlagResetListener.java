/*
 * Clears showingTrackInfo on the Audio112394 on any dialog button click, whichever button the
 * which argument names.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.DialogInterface;

final class ClickFlagResetListener implements DialogInterface.OnClickListener {
	ClickFlagResetListener(final Audio112394 audio) {
		this.audio = audio;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		audio.showingTrackInfo = false;
	}

	final Audio112394 audio;
}
