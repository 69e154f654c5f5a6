/*
 * Receiver that the owner activity registers in onStart and unregisters in onStop for
 * SetRingtoneService's RINGTONE_SET and ERROR broadcasts; onReceive only compares the action.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio112393SetRingtoneReceiver extends BroadcastReceiver
{
    /**
     * Set at construction; onReceive does not read it.
     */
    final Audio112393 owner;
    
    public Audio112393SetRingtoneReceiver(final Audio112393 owner) {
        this.owner = owner;
    }
    
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Neither the success nor the error broadcast updates the screen.
        if (!"com.braneno.bus.telolet.om.mania.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.braneno.bus.telolet.om.mania.SetRingtoneService.ERROR".equals(action);
        }
    }
}
