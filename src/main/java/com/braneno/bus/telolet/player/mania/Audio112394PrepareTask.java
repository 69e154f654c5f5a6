package com.braneno.bus.telolet.player.mania;

/**
 * Fills track info from a resolved stream, shows dialog 2 in place of dialog 3, then passes the
 * item's URL on.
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
        Audio112394.access$3200(owner, item, result);
        Audio112394.access$4600(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
        Audio112394.access$4100(owner, item.getUrl());
    }

    final Audio112394 owner;
    final AudioItem item;
    final ResolvedStream result;
}
