/*
 * Broadcast receiver holding the player activity in a package-visible field that callers set
 * directly.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * AudioCacheService broadcast intent receiver.
 */
public class Audio112394AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio112394 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
