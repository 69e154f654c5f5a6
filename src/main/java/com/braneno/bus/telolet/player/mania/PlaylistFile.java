package com.braneno.bus.telolet.player.mania;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * A playlist saved as JSON in the app's files folder, with the time it was saved. The playlist
 * managers load, check the age of and save it on their worker thread; state lets them cancel a
 * load from the main thread.
 */
public class PlaylistFile {
    /** When the playlist was saved, in System.currentTimeMillis() time. */
    long timestamp;
    /**
     * Volatile because the main thread sets CANCELLED while the worker reads or writes.
     */
    volatile JobState state = JobState.IDLE;

    private String id;
    private String title;
    private String[] files = new String[0];
    private String[] titles = new String[0];
    private String[] descriptions = new String[0];
    private String[] types = new String[0];

    public PlaylistFile() {
    }

    public PlaylistFile(Playlist playlist) {
        id = playlist.getId();
        title = playlist.getTitle();
        files = playlist.getFiles();
        titles = playlist.getExtras();
        descriptions = playlist.getDescriptions();
        types = playlist.getTrackTypes();
    }

    /**
     * Reads the named file. A file that does not exist throws FileNotFoundException; one that is
     * not a saved playlist throws IOException. A cancel (state set to CANCELLED) stops the read and
     * leaves the file empty.
     */
    public void load(Context context, String name) throws IOException {
        state = JobState.LOADING;
        final StringBuilder text = new StringBuilder();
        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(name), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Checked once per line. Returning here skips parsing, so the fields keep
                    // their previous values and state stays CANCELLED.
                    if (state == JobState.CANCELLED) {
                        return;
                    }
                    // readLine drops line ends, so one is put back.
                    text.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
            final JSONObject json = new JSONObject(text.toString());
            final JSONObject playlist = json.getJSONObject("playlist");
            id = playlist.getString("id");
            // isNull is true for both a JSON null and a missing key, so either reads back as a
            // null title.
            title = playlist.isNull("title") ? null : playlist.getString("title");
            final JSONArray items = playlist.getJSONArray("items");
            files = new String[items.length()];
            titles = new String[items.length()];
            descriptions = new String[items.length()];
            types = new String[items.length()];
            for (int i = 0; i < items.length(); i++) {
                final JSONObject item = items.getJSONObject(i);
                files[i] = item.getString("file");
                // put with a null value leaves the key out, so a null title, description or type
                // is saved as a missing key and read back as null here.
                titles[i] = item.optString("title", null);
                descriptions[i] = item.optString("description", null);
                types[i] = item.optString("type", null);
            }
            // A file without a timestamp throws JSONException and counts as not a saved playlist.
            timestamp = json.getLong("timestamp");
        } catch (JSONException e) {
            state = JobState.ERROR;
            throw new IOException("Not a saved playlist: " + name, e);
        } catch (IOException e) {
            state = JobState.ERROR;
            throw e;
        }
        // A cancel that arrives after the read has finished still keeps CANCELLED.
        if (state != JobState.CANCELLED) {
            state = JobState.DONE;
        }
    }

    /** Writes the playlist to the named file, stamped with the current time. */
    public void save(Context context, String name) throws IOException {
        state = JobState.SAVING;
        try {
            timestamp = System.currentTimeMillis();
            final JSONArray items = new JSONArray();
            for (int i = 0; i < files.length; i++) {
                items.put(new JSONObject().put("file", files[i]).put("title", titles[i])
                        .put("description", descriptions[i]).put("type", types[i]));
            }
            // The title is written as JSON null, not left out, so load's isNull check reads it
            // back as null.
            final JSONObject playlist = new JSONObject().put("id", id).put("title", title == null ? JSONObject.NULL : title)
                    .put("items", items);
            final JSONObject json = new JSONObject().put("timestamp", timestamp).put("playlist", playlist);
            // MODE_PRIVATE replaces any earlier file of that name.
            final OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (JSONException e) {
            state = JobState.ERROR;
            throw new IOException("Playlist not saved: " + name, e);
        } catch (IOException e) {
            state = JobState.ERROR;
            throw e;
        }
        state = JobState.DONE;
    }

    /**
     * Builds the playlist the file holds. A playlist is saved once expanded, so no entry is a
     * folder to expand again.
     */
    public Playlist toPlaylist(Context context) {
        // Types round-trip as lower-case UriType names, which PlaylistBuilder accepts regardless
        // of case.
        return new PlaylistBuilder(context, id, title).withEntries(files, titles, descriptions, types).build();
    }

    /** True once the job was stopped by a cancel before it completed. */
    public boolean isFinished() {
        return state == JobState.CANCELLED;
    }

    public boolean hasError() {
        return state == JobState.ERROR;
    }

    public boolean isLoading() {
        return state == JobState.LOADING;
    }

    public boolean isSaving() {
        return state == JobState.SAVING;
    }
}
