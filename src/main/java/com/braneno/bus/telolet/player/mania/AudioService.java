package com.braneno.bus.telolet.player.mania;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays a screen's playlist. Screens start it with the actions it hands out (play, pause, stop,
 * next, previous) and bind to it for its state; it reports changes by broadcast. Only one
 * playlist is held at a time, so screens check whether it is theirs (Playlist.matches).
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    static final String ACTION_PLAY = "com.braneno.bus.telolet.om.mania.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.braneno.bus.telolet.om.mania.audio.action.PAUSE";
    static final String ACTION_STOP = "com.braneno.bus.telolet.om.mania.audio.action.STOP";
    static final String ACTION_NEXT = "com.braneno.bus.telolet.om.mania.audio.action.NEXT";
    static final String ACTION_PREVIOUS = "com.braneno.bus.telolet.om.mania.audio.action.PREVIOUS";

    static final String EXTRA_TRACK_INDEX = "com.braneno.bus.telolet.om.mania.extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = "com.braneno.bus.telolet.om.mania.extra.PLAYER_TYPE";
    static final String EXTRA_STATE = "com.braneno.bus.telolet.om.mania.extra.STATE";
    static final String EXTRA_NOW_PLAYING_TEXT = "com.braneno.bus.telolet.om.mania.extra.NOW_PLAYING_TEXT";
    static final String EXTRA_SEEK_POSITION = "com.braneno.bus.telolet.om.mania.extra.SEEK_POSITION";
    static final String EXTRA_ERROR_MESSAGE = "com.braneno.bus.telolet.om.mania.extra.ERROR_MESSAGE";

    static final String BROADCAST_STATE_CHANGED = "com.braneno.bus.telolet.om.mania.broadcast.STATE_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.braneno.bus.telolet.om.mania.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "com.braneno.bus.telolet.om.mania.broadcast.POSITION_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.braneno.bus.telolet.om.mania.broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = "com.braneno.bus.telolet.om.mania.broadcast.ERROR";

    private final ServiceBinder binder = new ServiceBinder(this);
    private MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    /**
     * Only setState changes this, and each change is mirrored into the playlist and broadcast.
     */
    private PlayerState state = PlayerState.Stopped;
    /**
     * Kept from the last start intent that had the extra, and sent with each state broadcast.
     */
    private int playerType;
    // a position sought while nothing was prepared; the next start of the same track begins there
    private int savedPosition;
    /**
     * setAutoPlay(false) clears this for one start only; startCurrentItem sets it back to true.
     */
    private boolean resumeFromSavedPosition = true;
    // whether a track's end moves on to the next track (the screens' first-run flag)
    private boolean autoAdvance = true;

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Any action may carry a player type; when it is missing, the last one is kept.
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            if (ACTION_PLAY.equals(action)) {
                play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
            }
            else if (ACTION_PAUSE.equals(action)) {
                pause();
            }
            else if (ACTION_STOP.equals(action)) {
                stop();
            }
            else if (ACTION_NEXT.equals(action)) {
                // Next and previous start a track only when the playlist actually moved.
                if (playlist != null && playlist.next(TrackAdvanceType.MANUAL)) {
                    startCurrentItem();
                }
            }
            else if (ACTION_PREVIOUS.equals(action)) {
                if (playlist != null && playlist.previous()) {
                    startCurrentItem();
                }
            }
        }
        // If the service is killed, the system restarts it with a null intent, which the check
        // above skips.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releases the player without sending a state broadcast.
        releasePlayer();
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(final Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * After setPlaylist: the new playlist shows the service's state in its rows.
     */
    public void refresh() {
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
    }

    /**
     * On connect, after setPlaylist: with nothing playing, the playlist's current track becomes
     * the service's, so its title can be shown before play.
     */
    public void prepare() {
        // Only while stopped and only for a different track. The saved position is dropped because
        // it belonged to the old track.
        if (playlist != null && state == PlayerState.Stopped && playlist.getCurrentItem() != null
                && !AudioItem.isSame(currentItem, playlist.getCurrentItem())) {
            currentItem = playlist.getCurrentItem();
            savedPosition = 0;
            sendNowPlayingText();
        }
    }

    /**
     * False: the next start plays from the beginning instead of a position sought while stopped.
     */
    public void setAutoPlay(final boolean resume) {
        resumeFromSavedPosition = resume;
    }

    /**
     * The screen's first-run flag: whether a track's end moves on to the next track.
     */
    public void applyPendingState(final boolean autoAdvance) {
        this.autoAdvance = autoAdvance;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getNowPlayingText() {
        if (currentItem == null) {
            return "";
        }
        final String title = currentItem.getTitle();
        // Falls back to the uri when the title is null or empty.
        return title != null && title.length() > 0 ? title : currentItem.getUri();
    }

    public PlayerState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    public boolean isStreaming() {
        // Counts only while playing, not while paused or preparing.
        return isPlaying() && currentItem != null && currentItem.getUriType().isLiveStream();
    }

    /** A track is loaded in the player (playing or paused). */
    public boolean isPrepared() {
        return state == PlayerState.Playing || state == PlayerState.Paused;
    }

    /** Nothing is playing, paused or on its way. */
    public boolean isIdle() {
        return state == PlayerState.Stopped;
    }

    /** A track is playing, paused or being prepared. */
    public boolean isReady() {
        return state != PlayerState.Stopped;
    }

    /** Length of the loaded track in milliseconds, -1 if none. */
    public int getDuration() {
        // The player exists in every state that passes isPrepared. While Preparing it is not ready
        // yet, so both getters return -1.
        return isPrepared() ? player.getDuration() : -1;
    }

    /** Position in the loaded track in milliseconds, -1 if none. */
    public int getCurrentPosition() {
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    public void seekTo(final int position) {
        // While stopped or preparing, the position is kept for the next start and no broadcast is
        // sent. If it is set during Preparing, onPrepared seeks there.
        if (isPrepared()) {
            player.seekTo(position);
            final Intent intent = broadcast(BROADCAST_POSITION_CHANGED);
            intent.putExtra(EXTRA_SEEK_POSITION, position);
            sendBroadcast(intent);
        }
        else {
            savedPosition = position;
        }
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    /** The repeat mode lives in the playlist, which next() reads at a track's end. */
    public RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    /**
     * With no playlist, the getters answer SEQUENTIAL and OFF and this setter is ignored.
     */
    public void setRepeatMode(final RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    private void play(final int index) {
        if (playlist == null) {
            return;
        }
        // A negative index keeps the current track, falling back to the first when the current
        // index is not valid.
        if (index >= 0) {
            playlist.setCurrentIndex(index);
        }
        else if (!playlist.isValidIndex(playlist.getCurrentIndex())) {
            playlist.setCurrentIndex(0);
        }
        // the track playing or on its way already goes on; a paused one resumes
        final boolean sameItem = AudioItem.isSame(currentItem, playlist.getCurrentItem());
        if (state == PlayerState.Paused && sameItem) {
            player.start();
            setState(PlayerState.Playing);
        }
        else if (state == PlayerState.Stopped || !sameItem) {
            startCurrentItem();
        }
    }

    private void pause() {
        if (state == PlayerState.Playing) {
            player.pause();
            setState(PlayerState.Paused);
        }
    }

    private void stop() {
        if (state != PlayerState.Stopped) {
            // Cleared so that a later start does not seek into the stopped track.
            savedPosition = 0;
            releasePlayer();
            setState(PlayerState.Stopped);
        }
    }

    /**
     * Loads the playlist's current item from the assets ("folder/uri") and starts it once
     * prepared.
     */
    private void startCurrentItem() {
        final AudioItem item = playlist.getCurrentItem();
        if (item == null) {
            return;
        }
        final boolean sameItem = AudioItem.isSame(currentItem, item);
        // A position saved earlier is kept only for the same track, and only when resuming is
        // allowed.
        if (!sameItem || !resumeFromSavedPosition) {
            savedPosition = 0;
        }
        resumeFromSavedPosition = true;
        // The old player goes before the new one is made, so its late callbacks fail the mp !=
        // player checks.
        releasePlayer();
        currentItem = item;
        // Broadcast order: TRACK_CHANGED (only for a new track), then Preparing, then the
        // now-playing text.
        if (!sameItem) {
            sendBroadcast(broadcast(BROADCAST_TRACK_CHANGED));
        }
        setState(PlayerState.Preparing);
        sendNowPlayingText();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            // The asset path is the folder, a slash, then the uri; folder "sounds" and uri "a.mp3"
            // give "sounds/a.mp3". With an empty folder the uri is used alone.
            String path = item.getUri();
            final String folder = playlist.getFolder();
            if (folder != null && folder.length() > 0) {
                path = folder + "/" + path;
            }
            // openFd works only for assets stored uncompressed in the package; a compressed asset
            // throws IOException and the track fails.
            final AssetFileDescriptor fd = getAssets().openFd(path);
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The descriptor can be closed once setDataSource has it.
            fd.close();
            // State stays Preparing until onPrepared starts playback.
            player.prepareAsync();
        }
        catch (IOException e) {
            fail(e.getMessage());
        }
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        // A callback from a player that was already released or replaced is ignored.
        if (mp != player) {
            return;
        }
        // A position sought before preparing is applied once, then cleared.
        if (savedPosition > 0) {
            player.seekTo(savedPosition);
            savedPosition = 0;
        }
        player.start();
        setState(PlayerState.Playing);
    }

    /**
     * A track's end moves on by the repeat mode and play order; at the end of the list, or with
     * advancing turned off, playback stops.
     */
    @Override
    public void onCompletion(final MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        // AUTOMATIC marks a move caused by a track's end, unlike the MANUAL used by the next
        // action. With advancing off or no next track, playback stops at the start of the next
        // play.
        if (autoAdvance && playlist != null && playlist.next(TrackAdvanceType.AUTOMATIC)) {
            startCurrentItem();
        }
        else {
            savedPosition = 0;
            releasePlayer();
            setState(PlayerState.Stopped);
        }
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion for it.
        fail("MediaPlayer error " + what + "/" + extra);
        return true;
    }

    /**
     * Stopped is broadcast before the error, so screens clear the title first and then show the
     * message.
     */
    private void fail(final String message) {
        releasePlayer();
        setState(PlayerState.Stopped);
        final Intent intent = broadcast(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        sendBroadcast(intent);
    }

    /**
     * Nulling the field makes a second call do nothing and keeps the mp != player checks rejecting
     * the old player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(final PlayerState newState) {
        state = newState;
        // The playlist's rows get the new state before any screen hears of it.
        if (playlist != null) {
            playlist.setPlayerState(newState);
        }
        final Intent intent = broadcast(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        sendBroadcast(intent);
    }

    private void sendNowPlayingText() {
        final Intent intent = broadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
        sendBroadcast(intent);
    }

    private static Intent broadcast(final String action) {
        final Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
}
