/*
 * Each run toggles the owner's current-time view between visible and invisible and flips the
 * shared blinkVisible flag, so repeated scheduled runs make the time blink.
 */
package com.braneno.bus.telolet.player.mania;

import android.view.View;

final class Audio112393BlinkTask implements Runnable {
    Audio112393BlinkTask(Audio112393 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // With no time view bound, the run does nothing and leaves the flag unchanged.
        if (owner.currentTimeView != null) {
            if (owner.blinkVisible) {
                owner.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                owner.currentTimeView.setVisibility(View.INVISIBLE);
            }
            owner.blinkVisible = !owner.blinkVisible;
        }
    }

    final Audio112393 owner;
}
