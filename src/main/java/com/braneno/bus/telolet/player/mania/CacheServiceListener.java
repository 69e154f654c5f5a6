package com.braneno.bus.telolet.player.mania;

/**
 * Set on the cache map the service builds itself: a state change goes out as the service's
 * STATUS_CHANGE broadcast.
 */
final class CacheServiceListener implements AudioCacheListener {
    private final AudioCacheService service;

    CacheServiceListener(final AudioCacheService service) {
        this.service = service;
    }

    /**
     * Every change is passed on unfiltered, so listeners see each state the map goes through.
     */
    @Override
    public void onStatusChanged(final String fromUri, final CacheState status) {
        service.broadcastStatusChange(fromUri, status);
    }
}
