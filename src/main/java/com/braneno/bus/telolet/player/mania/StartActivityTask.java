/*
 * Wraps one activity and one intent as a Runnable, so that ScreenLifecycle.schedule can start the
 * next screen on the activity's UI thread.
 */
package com.braneno.bus.telolet.player.mania;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts one activity when ScreenLifecycle.schedule runs it.
 */
final class StartActivityTask implements Runnable {
    private final Activity activity;
    private final Intent intent;

    StartActivityTask(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
