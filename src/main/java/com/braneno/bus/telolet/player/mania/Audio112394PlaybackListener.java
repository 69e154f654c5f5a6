/*
 * Receives the result of resolving an item's stream. A success goes to the owner's postTrackInfo.
 * Error codes -3 and -1 store the failing HTML on the owner, and any other code is ignored.
 */
package com.braneno.bus.telolet.player.mania;

final class Audio112394PlaybackListener implements PlaybackCallback {
    Audio112394PlaybackListener(Audio112394 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onResult(ResolvedStream result) {
        owner.postTrackInfo(item, result);
    }

    @Override
    public void onError(String html, int error) {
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

    final Audio112394 owner;
    final AudioItem item;
}
