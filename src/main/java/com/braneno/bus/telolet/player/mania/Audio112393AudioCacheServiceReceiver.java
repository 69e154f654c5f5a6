package com.braneno.bus.telolet.player.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered nowhere in this screen; it has no work to do.
 */
public class Audio112393AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * No constructor here sets this, so it stays null unless assigned from outside.
     */
    Audio112393 owner;
    
    public void onReceive(final Context context, final Intent intent) {
        // Cache broadcasts need no handling in this screen.
    }
}
