package com.braneno.bus.telolet.player.mania;

import android.app.Activity;
import android.view.View;

/**
 * Receives a network's failure and picks the next network for the banner.
 */
public interface AdFallbackListener {
    void resetFallbackIndex();

    /**
     * Called with the screen and its banner view once a network has failed.
     */
    void loadNextFallbackNetwork(Activity activity, View banner);
}
