package com.braneno.bus.telolet.player.mania;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The tracks of one screen's playlist with the current track, the play order and the modes. The
 * screen and AudioService share it; its id names the screen's bundled playlist and its folder is
 * the asset folder the track files lie in. Indexes are list positions; shuffle changes only the
 * order in which next and previous visit them.
 */
public class Playlist {
    /** The track type entry that names a sub-folder of assets instead of one track. */
    static final String TRACK_TYPE_FOLDER = "folder";

    private final String id;
    private final String title;
    private final String folder;
    private final List<AudioItem> items;
    // play order used in SHUFFLE mode: order[k] is the index played k-th
    private int[] order;
    private int currentIndex = -1;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayerState playerState = PlayerState.Stopped;

    public Playlist(final String id, final String title, final String folder, final List<AudioItem> items) {
        this.id = id;
        this.title = title;
        this.folder = folder;
        // A copy, so the caller's list cannot change size under the order array, which is sized
        // once below.
        this.items = new ArrayList<AudioItem>(items);
        // Starts as list order, so SHUFFLE mode before any shuffle() still plays 0, 1, 2 and so
        // on.
        order = new int[this.items.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
    }

    /**
     * True when the type array names a folder entry, whose files the playlist manager has to list
     * before the playlist can be shown.
     */
    public static boolean isExpandable(final Context context, final int typesRes, final int filesRes) {
        final Resources resources = context.getResources();
        final String[] types = resources.getStringArray(typesRes);
        final String[] files = resources.getStringArray(filesRes);
        // Stops at the shorter array, so a folder type with no matching file entry does not count.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TRACK_TYPE_FOLDER.equalsIgnoreCase(types[i])) {
                return true;
            }
        }
        return false;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFolder() {
        return folder;
    }

    public int size() {
        return items.size();
    }

    public AudioItem getItem(final int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** The cache's key of the item at index, or null. */
    public String getUri(final int index) {
        final AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(final int index) {
        currentIndex = index;
    }

    public boolean isCurrentIndex(final int index) {
        return index == currentIndex;
    }

    public boolean isValidIndex(final int index) {
        return index >= 0 && index < items.size();
    }

    /** Index of this very item object, or -1. */
    public int indexOf(final AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Compares object identity, not equality; use indexOf(uri) to find an equal track.
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the first item with this uri, or -1. */
    public int indexOf(final String uri) {
        for (int i = 0; i < items.size(); i++) {
            // A null uri matches no item.
            if (uri != null && uri.equals(items.get(i).getUri())) {
                return i;
            }
        }
        return -1;
    }

    /** The same playlist: the same id. */
    public boolean matches(final Playlist other) {
        return other != null && (id == null ? other.id == null : id.equals(other.id));
    }

    /** The same playlist holding the same tracks in the same list order. */
    public boolean isEquivalentTo(final Playlist other) {
        if (!matches(other) || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!AudioItem.isSame(items.get(i), other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** The same play order, so a shuffle of one needs no shuffle of the other. */
    public boolean sharesOrderWith(final Playlist other) {
        return other != null && Arrays.equals(order, other.order);
    }

    /**
     * New random play order that starts with the current track, so the track playing now stays
     * current and the rest follow it.
     */
    public void shuffle() {
        final List<Integer> rest = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            // With no valid current index (-1), every index is shuffled and none is put first.
            // Example: 4 items, current 2, could give order [2, 0, 3, 1].
            if (i != currentIndex) {
                rest.add(i);
            }
        }
        Collections.shuffle(rest);
        int k = 0;
        if (isValidIndex(currentIndex)) {
            order[k++] = currentIndex;
        }
        for (final Integer index : rest) {
            order[k++] = index;
        }
    }

    /**
     * Moves to the following track by the repeat mode: on a track's end, repeating one track stays
     * on it; after the last track, all tracks wraps round to the first and otherwise the playlist
     * stays where it is. Returns whether there is a track to play.
     */
    public boolean next(final TrackAdvanceType type) {
        if (items.isEmpty()) {
            return false;
        }
        // Only an automatic advance repeats the track; any other advance type moves on as usual.
        if (type == TrackAdvanceType.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        // With no current track, positionOf gives -1, so position 0 picks the first track in play
        // order.
        final int position = positionOf(currentIndex) + 1;
        if (position < items.size()) {
            currentIndex = indexAt(position);
        }
        else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = indexAt(0);
        }
        else {
            // currentIndex is left unchanged when there is nothing after the last track.
            return false;
        }
        return true;
    }

    /**
     * Moves to the track before; before the first track, all tracks wraps round to the last and
     * otherwise the playlist stays where it is. Returns whether it moved.
     */
    public boolean previous() {
        if (items.isEmpty()) {
            return false;
        }
        // With no current track, position is -1: ALL_TRACKS jumps to the last track, otherwise
        // nothing moves.
        final int position = positionOf(currentIndex);
        if (position > 0) {
            currentIndex = indexAt(position - 1);
        }
        else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = indexAt(items.size() - 1);
        }
        else {
            return false;
        }
        return true;
    }

    // index of the track played at position in the play order
    private int indexAt(final int position) {
        // In list order, a position and an index are the same number.
        return playlistMode == PlaylistMode.SHUFFLE ? order[position] : position;
    }

    // position of index in the play order, -1 for none
    private int positionOf(final int index) {
        if (!isValidIndex(index)) {
            return -1;
        }
        if (playlistMode != PlaylistMode.SHUFFLE) {
            return index;
        }
        for (int k = 0; k < order.length; k++) {
            if (order[k] == index) {
                return k;
            }
        }
        return -1;
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(final PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(final RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(final PlayerState playerState) {
        this.playerState = playerState;
    }

    /** The tracks' file names (uris), in list order. */
    public String[] getFiles() {
        final String[] files = new String[items.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = items.get(i).getUri();
        }
        return files;
    }

    /** The tracks' descriptions, in list order. */
    public String[] getDescriptions() {
        final String[] descriptions = new String[items.size()];
        for (int i = 0; i < descriptions.length; i++) {
            descriptions[i] = items.get(i).getDescription();
        }
        return descriptions;
    }

    /** The tracks' type entries ("asset", "url", "stream"), in list order. */
    public String[] getTrackTypes() {
        final String[] types = new String[items.size()];
        for (int i = 0; i < types.length; i++) {
            // Lower-cased enum names, which PlaylistBuilder upper-cases back with valueOf, e.g.
            // ASSET to "asset" and back.
            types[i] = items.get(i).getUriType().name().toLowerCase(Locale.US);
        }
        return types;
    }

    /** The tracks' titles, the entry the other three leave out, in list order. */
    public String[] getExtras() {
        final String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getTitle();
        }
        return titles;
    }
}
