/*
 * Mutable track record tied to its owning source; the text fields start as empty strings and
 * entries starts as an empty list, so readers need no null checks unless code later assigns null.
 */
package com.braneno.bus.telolet.player.mania;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo {
    final TrackInfoSource owner;
    String title;
    String artist;
    String album;
    String path;
    List entries;

    private TrackInfo(TrackInfoSource owner) {
        this.owner = owner;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.path = "";
        this.entries = new ArrayList();
    }

    TrackInfo(TrackInfoSource owner, byte b) {
        this(owner);
    }
}
