/*
 * Each run flips the current-time view between visible and invisible, so posting it repeatedly
 * makes the time blink.
 */
package com.braneno.bus.telolet.player.mania;

import android.view.View;

final class BlinkRunnable implements Runnable {
	BlinkRunnable(final Audio112395 audio) {
		this.audio = audio;
	}

	public final void run() {
	    if (this.audio.timeCurrentView != null) {
	    	if (this.audio.pendingRefresh) {
	        	this.audio.timeCurrentView.setVisibility(View.VISIBLE);
	    	} else {
	    		this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
	    	}
	    	
	        // The flag is flipped after use, so the next run does the opposite. A null view leaves
	        // the phase unchanged.
	        this.audio.pendingRefresh = ! this.audio.pendingRefresh;
	    }
	}

	final Audio112395 audio;
}
