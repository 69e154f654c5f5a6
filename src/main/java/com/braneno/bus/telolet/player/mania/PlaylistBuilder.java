package com.braneno.bus.telolet.player.mania;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Builds a Playlist. A screen gives it the playlist's id (also its asset folder), its tracks from
 * the four resource arrays and its modes; a playlist manager gives it a playlist's own tracks and
 * the arrays to expand, on its worker thread, where cancel may stop it from the main thread.
 * An entry whose track type is "folder" names an asset folder under the playlist's folder and
 * becomes one item per file in it.
 */
public class PlaylistBuilder {
    private final Context context;
    private String id;
    private String title;
    // four parallel lists: one entry per track or folder
    private final List<String> files = new ArrayList<String>();
    private final List<String> titles = new ArrayList<String>();
    private final List<String> descriptions = new ArrayList<String>();
    private final List<String> types = new ArrayList<String>();
    private PlaylistUpdateMode updateMode;
    private PlaylistMode playlistMode;
    private RepeatMode repeatMode;
    private String activityName;

    /**
     * Volatile so the main thread's cancel and the worker's state are seen across threads.
     */
    private volatile JobState state = JobState.IDLE;
    private volatile boolean cancelled;

    public PlaylistBuilder(Context context) {
        this.context = context;
    }

    public PlaylistBuilder(Context context, String id, String title) {
        this.context = context;
        this.id = id;
        this.title = title;
    }

    /** The playlist's id, which is also its folder in the assets. */
    public PlaylistBuilder setId(String id) {
        this.id = id;
        return this;
    }

    public PlaylistBuilder setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        final Resources resources = context.getResources();
        return withEntries(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
                resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
    }

    public PlaylistBuilder setUpdateMode(PlaylistUpdateMode updateMode) {
        this.updateMode = updateMode;
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /** The screen that shows the playlist. */
    public PlaylistBuilder setActivityName(String activityName) {
        this.activityName = activityName;
        return this;
    }

    public PlaylistBuilder withFiles(String[] files) {
        // Appends, so each with... call adds entries instead of replacing them.
        this.files.addAll(Arrays.asList(files));
        return this;
    }

    public PlaylistBuilder withTitles(String[] titles) {
        this.titles.addAll(Arrays.asList(titles));
        return this;
    }

    public PlaylistBuilder withDescriptions(String[] descriptions) {
        this.descriptions.addAll(Arrays.asList(descriptions));
        return this;
    }

    public PlaylistBuilder withTrackTypes(String[] types) {
        this.types.addAll(Arrays.asList(types));
        return this;
    }

    /** Adds entries given as four parallel arrays: file, title, description and track type. */
    public PlaylistBuilder withEntries(String[] files, String[] titles, String[] descriptions, String[] types) {
        return withFiles(files).withTitles(titles).withDescriptions(descriptions).withTrackTypes(types);
    }

    /**
     * Returns the playlist, or null when it was cancelled or a folder entry names no asset folder
     * with files in it.
     */
    public Playlist build() {
        state = JobState.BUILDING;
        final List<AudioItem> items = new ArrayList<AudioItem>();
        try {
            // The four lists are read at the same index, so titles, descriptions and types need at
            // least as many entries as files. A cancel is seen between entries.
            for (int i = 0; i < files.size() && !cancelled; i++) {
                final String type = types.get(i);
                if (Playlist.TRACK_TYPE_FOLDER.equalsIgnoreCase(type)) {
                    expandFolder(files.get(i), descriptions.get(i), items);
                } else {
                    // A type other than "folder" must name an AudioItem.UriType, ignoring case. An
                    // unknown name makes valueOf throw IllegalArgumentException, which is not
                    // caught here.
                    items.add(new AudioItem(titles.get(i), descriptions.get(i), null, null, null, files.get(i),
                            AudioItem.UriType.valueOf(type.toUpperCase(Locale.US))));
                }
            }
        } catch (IOException e) {
            // Only an asset folder that cannot be listed or is empty gets here; build then returns
            // null.
            e.printStackTrace();
            state = JobState.ERROR;
            return null;
        }
        if (cancelled) {
            return null;
        }
        // The id doubles as the folder the track files are looked up in.
        final Playlist playlist = new Playlist(id, title, id, items);
        if (playlistMode != null) {
            playlist.setPlaylistMode(playlistMode);
            // Shuffled after the mode is set. The current index is still -1, so the whole list is
            // shuffled.
            if (playlistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (repeatMode != null) {
            playlist.setRepeatMode(repeatMode);
        }
        state = JobState.DONE;
        return playlist;
    }

    /**
     * One bundled track per file in the asset folder <id>/<folder>, in name order, titled by its
     * file name and described as the folder entry is.
     */
    private void expandFolder(String folder, String description, List<AudioItem> items) throws IOException {
        state = JobState.EXPANDING;
        // The listed names are plain file names, not paths, so each is joined to folder below.
        final String[] names = context.getAssets().list(id + "/" + folder);
        if (names == null || names.length == 0) {
            throw new IOException("No files in asset folder " + id + "/" + folder);
        }
        // Sorted so the tracks come in name order whatever order the listing gives.
        Arrays.sort(names);
        for (final String name : names) {
            if (cancelled) {
                return;
            }
            // dot > 0 keeps a name that starts with its only dot, e.g. ".ogg" stays ".ogg", while
            // "Horn 1.mp3" becomes "Horn 1".
            final int dot = name.lastIndexOf('.');
            items.add(new AudioItem(dot > 0 ? name.substring(0, dot) : name, description, null, null, null,
                    folder + "/" + name, AudioItem.UriType.ASSET));
        }
        state = JobState.BUILDING;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Building the items. */
    public boolean isRunning() {
        return state == JobState.BUILDING;
    }

    /** Listing an asset folder to expand an entry. */
    public boolean isBusy() {
        return state == JobState.EXPANDING;
    }
}
