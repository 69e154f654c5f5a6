package com.braneno.bus.telolet.player.mania;

/**
 * Set on a cache map that came back from AudioCacheLoader: a state change goes out as the
 * STATUS_CHANGE broadcast of the receiver's service.
 */
final class LoadListener implements AudioCacheListener {
    private final AudioCacheService.AudioCacheLoaderReceiver receiver;

    LoadListener(final AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * Reaches the service through the receiver's field, so the receiver's service must be set
     * before the map reports any change.
     */
    @Override
    public void onStatusChanged(final String fromUri, final CacheState status) {
        receiver.service.broadcastStatusChange(fromUri, status);
    }
}
