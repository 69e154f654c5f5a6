/*
 * Receives the result of resolving an item's stream. A success goes to the owner to show track
 * info. Error codes -3 and -1 store the failing HTML on the owner, and other codes are ignored.
 */
package com.braneno.bus.telolet.player.mania;

final class Audio112393PlaybackListener implements PlaybackCallback {
    Audio112393PlaybackListener(Audio112393 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onResult(ResolvedStream result) {
        owner.showTrackInfo(item, result);
    }

    @Override
    public void onError(String html, int error) {
        // Only the last failing HTML is kept, because each matching error overwrites lastBadHtml.
        switch (error) {
            case -3:
            case -1:
                // Remember the source that failed
                owner.lastBadHtml = html;
                break;
            default:
                break;
        }
    }

    final Audio112393 owner;
    final AudioItem item;
}
