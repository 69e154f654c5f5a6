package com.braneno.bus.telolet.player.mania;

/**
 * Fills track info from a resolved stream and shows dialog 2 in place of dialog 3.
 */
final class Audio112394PrepareTask implements Runnable {
    Audio112394PrepareTask(Audio112394 owner, AudioItem item, ResolvedStream result) {
        this.owner = owner;
        this.item = item;
        this.result = result;
    }

    @Override
    public void run() {
        owner.removeDialog(3);
        owner.fillTrackInfo(item, result);
        // New track info opens at its top, not at an earlier dialog's scroll position.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    final Audio112394 owner;
    final AudioItem item;
    final ResolvedStream result;
}
