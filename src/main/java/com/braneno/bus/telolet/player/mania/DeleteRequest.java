package com.braneno.bus.telolet.player.mania;

/**
 * What deleteCached asks for one cached URL: once its file is gone the entry is no longer
 * cached and DELETED goes out; a file that could not be removed gives ERROR.
 */
final class DeleteRequest {
    private final AudioCacheService service;
    private final String url;
    private final String path;

    DeleteRequest(final AudioCacheService service, final String url, final String path) {
        this.service = service;
        this.url = url;
        this.path = path;
    }

    void onFinished(final boolean removed) {
        if (removed) {
            // The same marks deleteCached gives an entry whose file has already gone.
            service.setFlag(url, false);
            service.setStatus(url, CacheState.READY);
            // Sent after the flag and state are set, so listeners already see the entry as no
            // longer cached.
            service.broadcastDeleted(url, path);
        } else {
            // The file is still there, so the entry keeps its flag and state and still counts as
            // cached.
            service.broadcastFileError(path);
        }
    }
}
