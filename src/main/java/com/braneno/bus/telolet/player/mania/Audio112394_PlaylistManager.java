/*
 * Runs playlist load, expand and save jobs on an IntentService worker thread, one intent at a
 * time, and reports each outcome by broadcast. onHandleIntent dispatches on the intent action:
 * LOAD reads a file through loadPlaylist and may publish it as the static currentPlaylist, EXPAND
 * merges string-array resources into currentPlaylist through a PlaylistBuilder, and SAVE writes
 * currentPlaylist through savePlaylist. Every status change goes through setStatus, which also
 * persists it in SharedPreferences so the static is* queries can read it from any context. CANCEL
 * is acted on in onStartCommand, before queuing, by setting flags that the worker checks between
 * steps.
 */
package com.braneno.bus.telolet.player.mania;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio112394_PlaylistManager extends IntentService {
    /**
     * Held statically, so it outlives each service instance and is shared by getCurrentPlaylist,
     * setCurrentPlaylist and every job; LOAD and EXPAND replace it only on success, while SAVE and
     * EXPAND read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Last value passed to setStatus; the volatile fields are written by the worker thread in
     * onHandleIntent and read or changed on the main thread by onStartCommand and onDestroy.
     */
    private volatile PlaylistStatus status;
    /**
     * Set by a CANCEL intent in onStartCommand while the worker may still be running; nothing in
     * this class resets it, so it stays set for the rest of this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * File job of the current load or save, kept so onStartCommand and onDestroy can mark it
     * CANCELLED while it runs.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Builder of the latest expansion, kept so it can be cancelled from onStartCommand or
     * onDestroy and its cancelled state checked after build(); it stays set after the expansion
     * ends.
     */
    private volatile PlaylistBuilder playlistExpander;

    public Audio112394_PlaylistManager() {
        super("Audio112394_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Returns the parsed playlist only when the file loads without error and is no older than
     * expirationMilliSecs; otherwise returns null after setting STALE, NOT_FOUND or ERROR_LOADING,
     * or leaves the caller's status untouched when the job reports finished or an error. A
     * non-positive expiration disables the age check.
     */
    private Playlist loadPlaylist(String filename, long expirationMilliSecs) {
        Playlist loadedPlaylist = null;
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Taken before load() so the time spent reading does not count toward the
                // playlist's age.
                final long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isFinished() && !playlistFile.hasError()) {
                    final long playlistAge = now - playlistFile.timestamp;
                    // With the default one-day limit of 86,400,000 ms, a timestamp 90,000,000 ms
                    // before now gives an age over the limit and STALE; a timestamp later than now
                    // gives a negative age, which is also treated as STALE.
                    if (expirationMilliSecs > 0 && (playlistAge < 0 || playlistAge > expirationMilliSecs))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        loadedPlaylist = playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // Caught before IOException because FileNotFoundException is its subclass, so a
                // missing file reports NOT_FOUND rather than a load error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Reads the status persisted by setStatus from any ContextWrapper, so callers outside the
     * service can poll progress; returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Must match the preference file name and key used in setStatus, or the queries will only
        // ever see UNKNOWN.
        final String PREF_FILE_NAME = "com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager";
        final String PREF_STATUS = "STATUS";
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes playlist to filename and broadcasts PLAYLIST_SAVED with the file name; a null
     * playlist, a null or empty name, or an IOException all fall through to ERROR_SAVING and an
     * ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !("".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                    // Returning here skips the shared failure path below, which every other route
                    // reaches.
                    return;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the in-memory status and persists its enum name; commit() writes synchronously on
     * the calling thread, so a readStatus call right afterwards sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        final String PREF_FILE_NAME = "com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager";
        final String PREF_STATUS = "STATUS";
        SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the ERROR broadcast carrying the current status name, so setStatus must run first;
     * file name and playlist id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * These queries read only the persisted status, so they still answer after the service
     * instance is gone; a job that never reaches a final setStatus leaves its last value, such as
     * EXPANDING, stored.
     */
    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left running so the file write is not interrupted; a loading or
        // saving file job is otherwise marked CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null) {
                if (playlistFile.isLoading() || playlistFile.isSaving())
                    playlistFile.state = JobState.CANCELLED;
            }
        }
        // The builder is cancelled only while it reports running or busy.
        if (playlistExpander != null) {
            if (playlistExpander.isRunning() || playlistExpander.isBusy())
                playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one queued intent at a time, so LOAD, EXPAND and SAVE never
     * overlap within this service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Load playlist from file
            if ("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored first; loadPlaylist then replaces it with FRESH, STALE,
                // NOT_FOUND or ERROR_LOADING depending on the result.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.FILENAME");
                // A missing max-age extra defaults to one day; passing 0 or less disables the
                // expiry check in loadPlaylist.
                final long expirationMilliSecs = intent.getLongExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        DateUtils.DAY_IN_MILLIS);
                if (filename != null && !("".equals(filename))) {
                    final Playlist playlist = loadPlaylist(filename, expirationMilliSecs);
                    // The cancel flag, a file job that reports finished, or a cancelled builder
                    // left from an earlier expansion each turn the result into CANCELLED_LOADING,
                    // even when a playlist was read.
                    if (cancelled || (playlistFile != null && playlistFile.isFinished()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Published before the broadcast is sent, so receivers calling
                                // getCurrentPlaylist see the new playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
                            // receivers can tell why nothing was loaded.
                            broadcastIntent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    // A null or empty file name never reaches loadPlaylist.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            // Expand playlist
            else if ("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.action.EXPAND".equals(action)) {
                // Expansion works on the playlist already in currentPlaylist, so a LOAD or
                // setCurrentPlaylist must come first; with none, the job ends with ERROR_EXPANDING
                // and an ERROR broadcast carrying no ids.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlistToExpand = Audio112394_PlaylistManager.getCurrentPlaylist();
                if (playlistToExpand != null) {
                    final String playlistId = playlistToExpand.getId();
                    // Each id names a string-array resource; a missing extra gives 0, which
                    // getStringArray rejects with Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.FILENAME");
                    // A missing file name extra is null, which does not equal the empty string, so
                    // only an explicit empty name turns saving off; savePlaylist then rejects a
                    // null name with ERROR_SAVING.
                    final boolean saveAfterExpanding = ((!"".equals(filename) && intent.getBooleanExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)));
                    Playlist expandedPlaylist = null;
                    // A cancel that arrived before this point skips the build, leaving
                    // expandedPlaylist null.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                    } else {
                        if (playlistToExpand != null) {
                            final Resources resources = getResources();
                            if (resources != null) {
                                playlistExpander = new PlaylistBuilder(this, playlistToExpand.getId(), playlistToExpand.getTitle());
                                if (playlistExpander != null) {
                                    // All four arrays are read before building, and withEntries
                                    // receives them together.
                                    final String[] files = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    expandedPlaylist = playlistExpander.withFiles(playlistToExpand.getFiles())
                                            .withDescriptions(playlistToExpand.getDescriptions())
                                            .withTrackTypes(playlistToExpand.getTrackTypes())
                                            .withTitles(playlistToExpand.getExtras())
                                            .withEntries(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }
                    // Checked after build() because a cancel from onStartCommand can arrive while
                    // the builder runs on this thread.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (expandedPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaces currentPlaylist before the broadcast, so a receiver or
                                // a following SAVE intent reads the expanded version.
                                currentPlaylist = expandedPlaylist;
                                broadcastIntent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                                sendBroadcast(broadcastIntent);
                            }
                            // Saving runs after the EXPANDED broadcast, so the status moves on to
                            // SAVING and then SAVED or ERROR_SAVING.
                            if (saveAfterExpanding)
                                savePlaylist(expandedPlaylist, filename);
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            // Save playlist to file
            else if ("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is stored here as well as inside savePlaylist, so it is recorded even
                // when savePlaylist goes straight to ERROR_SAVING for a null playlist or name.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.FILENAME"));
            } else if ("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so CANCEL takes effect
     * while an earlier job is still running on the worker.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag and job states set here are what the worker checks after load() and
                // build().
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = JobState.CANCELLED;
                }
                if (playlistExpander != null)
                    playlistExpander.cancel();
                // The intent is still handed to super.onStartCommand; if onHandleIntent receives
                // it, it does nothing.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
