package com.braneno.bus.telolet.player.mania;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every half second between start and stop; the screens use it to
 * blink the time while paused.
 */
public class ProgressTimer {
    private static final long INTERVAL_MILLIS = 500;

    /**
     * Bound to the main looper, so the task may touch views whichever thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            task.run();
            // Re-posts itself, so removing tick in stop ends the loop.
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public ProgressTimer(final Runnable task) {
        this.task = task;
    }

    public void start() {
        // a second start must not run two loops
        handler.removeCallbacks(tick);
        // The first run comes after half a second, not at once.
        handler.postDelayed(tick, INTERVAL_MILLIS);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
