package com.braneno.bus.telolet.player.mania;

/**
 * Shows track info with only the title and URL known; the other fields are cleared so values from
 * an earlier track do not show.
 */
final class Audio112393ShowTrackInfoTask implements Runnable {
    Audio112393ShowTrackInfoTask(Audio112393 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        owner.removeDialog(3);
        owner.resetTrackInfo();
        owner.clearTrackInfoFlags();
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getUrl();
        owner.refreshTrackInfoViews();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    final Audio112393 owner;
    final AudioItem item;
}
