/*
 * Each run flips the owner's timeCurrent view between visible and invisible using the shared
 * blinkVisible flag, so scheduled repeats make the time blink. It does nothing while the view is
 * null.
 */
package com.braneno.bus.telolet.player.mania;

import android.view.View;

final class Audio112394BlinkTask implements Runnable {
    Audio112394BlinkTask(Audio112394 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.timeCurrent != null) {
            if (owner.blinkVisible) {
                owner.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                owner.timeCurrent.setVisibility(View.INVISIBLE);
            }
            owner.blinkVisible = !owner.blinkVisible;
        }
    }

    final Audio112394 owner;
}
