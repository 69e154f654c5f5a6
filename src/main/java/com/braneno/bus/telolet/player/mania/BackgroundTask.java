package com.braneno.bus.telolet.player.mania;

/**
 * A track-info look-up running off the main thread; the screens keep the running one so that
 * cancelling the progress dialog or leaving the screen can stop it.
 */
interface BackgroundTask {
    /**
     * The flag asks that a look-up already running be interrupted too, not only kept from
     * starting.
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
