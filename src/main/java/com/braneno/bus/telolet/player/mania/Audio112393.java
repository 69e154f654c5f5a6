/*
 * Runs a list screen of audio tracks that shows a Playlist through a PlaylistAdapter, controls
 * playback through a bound AudioService and handles downloads through a bound AudioCacheService.
 * onStart binds both services and registers three broadcast receivers, two of which call back into
 * this activity's package-private helpers such as updateSeekBar, setTrackTitle and
 * restoreListState; onStop undoes all of it. Shuffle and repeat modes are stored in one
 * shared-preferences file and applied to both the local playlist and the service's copy, while the
 * list's scroll position is saved on pause and restored once a playlist is in place. Expandable
 * track lists are loaded, expanded and saved through Audio112393_PlaylistManager, with a spinner
 * on the refresh action while that runs. Track info is fetched asynchronously behind progress
 * dialog 3 and shown in dialog 2, and its fields survive recreation through the saved-instance
 * bundle.
 */
package com.braneno.bus.telolet.player.mania;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio112393 extends SherlockListActivity implements View.OnClickListener {
    static boolean sAutoAdvance = true;
    /**
     * Shared across instances; onCreate asks it for the "classic" theme when configuring the
     * action bar.
     */
    private static ThemeHelper sThemeHelper = new ThemeHelper();
    private Audio112393PlaylistManagerReceiver playlistManagerReceiver;
    private Audio112393PlaylistCacheTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Vertical scroll of the track-info dialog. It is read from the scroll view only while the
     * dialog shows, saved under TrackInfoScrollY, and reset to 0 when new info arrives.
     */
    int trackInfoScrollY;
    /**
     * The six trackInfo strings are the sections of dialog 2. onPrepareDialog hides the heading,
     * divider and text of any section that is null or empty, and all six are carried across
     * recreation in the saved bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being looked up; it is saved as GettingTrackInfo. A non-null value
     * restored in onCreate counts as the dialog showing, which makes the playlist load pass a zero
     * max age.
     */
    AudioItem pendingItem;
    /**
     * Running lookup for pendingItem; onDestroy cancels it, and the result paths set it back to
     * null.
     */
    BackgroundTask metadataTask;
    /**
     * Live-stream URI that isNewBadHtml compares against: a stream whose URI equals it skips the
     * status lookup and gets ResolvedStream.empty(). It survives recreation under LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resources need the PlaylistManager: onCreate then loads instead of
     * building, onRestart checks the manager status, and onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next restoreListState may start track 0 and then clears it; onCreate resets it
     * to false.
     */
    boolean needsSync;
    boolean blinkVisible;
    /**
     * Guards the cache-service bind in onStart and the matching unbind in onStop.
     */
    boolean cacheConnected;
    private boolean retainingConfig;
    /**
     * ListView state captured in onSaveInstanceState and restored in onRestoreInstanceState. The
     * next onResume applies it to the list and then drops it, so it applies once.
     */
    private Parcelable listState;
    /**
     * Refresh action item. It is null until onCreateOptionsMenu keeps it, and null again when the
     * menu has no refresh entry.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the refresh item existed, so that onCreateOptionsMenu
     * can show the spinner; it is saved across recreation.
     */
    private boolean startProgressWhenActionReady;
    /**
     * Whether the options menu keeps the refresh entry; onCreate sets it for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Restored from the bundle; it gates filling the info dialog in onPrepareDialog and saving its
     * scroll offset.
     */
    boolean showingTrackInfo;
    /**
     * Added to adapter positions to turn list rows into playlist indexes, in row clicks and in
     * both context-menu callbacks.
     */
    private int listOffset;
    /**
     * Playlist shown by this screen. It may differ from the one the service holds, which
     * isPlayingPlaylist compares.
     */
    Playlist playlist;
    AudioCacheStore trackInfoDialogItem;
    /**
     * The view fields are looked up lazily with findViewById and reused. onStop drops seekBar and
     * trackTitleView, so later calls look them up afresh.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing, so it can be
     * saved and shown again after recreation.
     */
    String statusText;
    /**
     * Bound playback service. It may be null (onDestroy clears it), so uses here check it first,
     * directly or through isPlayingPlaylist.
     */
    AudioService audioService;
    private Audio112393AudioServiceReceiver audioServiceReceiver;
    boolean loadFlag;
    /**
     * Bound cache service; when it is null, download and delete requests fall back to starting the
     * service with an intent.
     */
    AudioCacheService audioCacheService;
    private Audio112393SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Stays -1 until onCreate resolves it once through ActionBarHelper.getThemeId; later reads
     * pass it to the action bar and share helpers.
     */
    int themeMode = -1;
    /**
     * Player type read from PodcastPreferences in each onStart; it is STREAM until then.
     */
    private PlayerType playlistMode;
    /**
     * A single Toast reused by showToast, so a new message replaces the text of the one on screen
     * instead of queuing behind it.
     */
    private Toast toast;
    /**
     * serviceBound marks a live binding and bindRequested a pending one. onStart binds only when
     * both are false, and onStop unbinds when either is true.
     */
    boolean serviceBound;
    private boolean bindRequested;
    /**
     * Feature switches, all true from the constructor. They gate the ringtone, notification, alarm
     * and share context-menu entries and the share action.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareMenuEnabled;
    boolean extraFlag;
    /**
     * Handler() without a looper attaches to the constructing thread, the main thread for an
     * activity, so lookup results posted here run on the UI thread.
     */
    private final Handler uiHandler;
    /**
     * Display rotation recorded at the end of onCreate; it is -1 until then.
     */
    private int lastRotation;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection audioCacheConnection;
    /**
     * Runs the blink task while paused: startBlinking starts it, and stopBlinking stops it and
     * shows the current time again.
     */
    ProgressTimer progressTimer;
    /**
     * Posted on the seek bar one second later by updateSeekBar while the service is playing.
     */
    Runnable seekBarUpdater;
    
    /**
     * The objects that point back at this activity (service connections, blink timer, seek-bar
     * updater) are created once per instance here, so onStop can unbind the same connection
     * objects it bound.
     */
    public Audio112393() {
        super();
        this.playlistMode = PlayerType.STREAM;
        this.toast = null;
        this.serviceBound = false;
        this.bindRequested = false;
        this.ringtoneEnabled = true;
        this.notificationEnabled = true;
        this.alarmEnabled = true;
        this.shareEnabled = true;
        this.shareMenuEnabled = true;
        this.extraFlag = false;
        this.uiHandler = new Handler();
        this.lastRotation = -1;
        this.audioServiceConnection = new AudioServiceConnection(this);
        this.audioCacheConnection = new Audio112393CacheConnection(this);
        this.progressTimer = new ProgressTimer(new Audio112393BlinkTask(this));
        this.seekBarUpdater = new Audio112393ProgressUpdater(this);
    }
    
    private String formatListeningTo(final AudioItem audioItem) {
        String text;
        if (audioItem != null) {
            final String title = audioItem.getTitle();
            text = title;
            if (title != null && title.length() > 0) {
                final String artist = audioItem.getArtist();
                final String album = audioItem.getAlbum();
                final String year = audioItem.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                String description = title;
                // Parentheses are added only when at least one detail exists, with details joined
                // by comma and space. For example, title Horn, artist Bus, album Road gives Horn
                // (Bus, Road), and title Horn with only album Road gives Horn (Road).
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum) {
                            details += ", " + album;
                        }
                        if (hasYear) {
                            details += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        details += album;
                        if (hasYear) {
                            details += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        details += year;
                    }
                    description = details + ")";
                }
                text = description;
                // A visible URI goes after the description, separated by one space.
                if (audioItem.isUriVisible()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    text = description + audioItem.getUri();
                }
            }
            else {
                // With no title, the URI stands alone; a null or empty URI leaves an empty text
                // inside the listening_to format.
                final String uri = audioItem.getUri();
                text = "";
                if (uri != null) {
                    text = "";
                    if (uri.length() > 0) {
                        text = audioItem.getUri();
                    }
                }
            }
        }
        else {
            text = "";
        }
        return this.getString(R.string.listening_to, new Object[] { text });
    }
    
    /**
     * position is a playlist index, type a sound type (1 ringtone, 2 notification, 4 alarm, as
     * getSoundTypeName maps them); the actual work is handed to SetRingtoneService.
     */
    private void setAsSound(final int position, final int type) {
        // Without mounted external storage, the request is refused with a toast naming the sound
        // type.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item;
                // An out-of-range position gives a null item and the error toast rather than an
                // exception.
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }
                else {
                    item = null;
                }
                if (item != null) {
                    // Live-stream items are refused with a toast naming the sound type.
                    if (item.getUriType().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[] { this.getSoundTypeName(type) }), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // isPhoneIdle is false only when the device reports no phone type. In that
                    // case only the ringtone type is refused, while notification and alarm still
                    // go through.
                    if (!this.isPhoneIdle() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The item, its playlist folder and the type go to SetRingtoneService as
                    // extras; the receiver registered in onStart listens for its RINGTONE_SET and
                    // ERROR broadcasts.
                    final Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.braneno.bus.telolet.om.mania.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.braneno.bus.telolet.om.mania.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                    intent.putExtra("com.braneno.bus.telolet.om.mania.SetRingtoneService.RINGTONE_TYPE", type);
                    this.startService(intent);
                    return;
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            return;
        }
        Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[] { this.getSoundTypeName(type) }), Toast.LENGTH_LONG).show();
    }
    
    /**
     * maxAge is the maximum cache age in milliseconds passed to the playlist manager; onCreate passes
     * 86400000 (one day) or 0 to force a fresh load.
     */
    private void requestPlaylistLoad(final long maxAge) {
        // The file name is fixed, and expandPlaylist and savePlaylist pass the same name, so load,
        // expand and save all name one stored playlist.
        final Intent intent = new Intent("com.braneno.bus.telolet.om.mania.Audio112393.PlaylistManager.action.LOAD", null, this, Audio112393_PlaylistManager.class);
        intent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.FILENAME", "Audio112393_playlist.json");
        intent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }
    
    /**
     * Puts the current playlist into the list, restores the saved scroll and may start playback.
     * The adapter is created on the first call and afterwards only given the new playlist;
     * getListView, not the argument, is used for the scroll.
     */
    void restoreListState(final ListView list) {
        if (list != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio112393));
            }
            else {
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
            }
            // listIndex and listTop are the first visible row and its pixel offset written by
            // savePosition; both default to 0, the top of the list.
            final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                final int listIndex = preferences.getInt("listIndex", 0);
                final int listTop = preferences.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }
            // A pending sync starts track 0 when the service is idle, or when it is ready but
            // holds another playlist; a service already on this playlist is left alone. The flag
            // is cleared either way, so this happens at most once per request.
            if (this.needsSync && this.playlist != null && this.audioService != null) {
                final boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isIdle() || (this.audioService.isReady() && !samePlaylist)) {
                    this.playTrack(0);
                }
                this.needsSync = false;
            }
        }
    }
    
    /**
     * Fills the track-info fields for a live stream from a resolved status. A null result or the
     * shared empty instance (compared by reference) leaves only the title and an empty status
     * section.
     */
    void applyStreamInfo(final AudioItem item, final ResolvedStream info) {
        if (info != null && info != ResolvedStream.empty()) {
            final String separator = System.getProperty("line.separator");
            // A current song is shown under the stream title after a blank line: title, two line
            // separators, then the song.
            if (info.getCurrentSong().length() > 0) {
                this.trackInfoTitle = item.getTitle() + separator + separator + info.getCurrentSong();
            }
            else {
                this.trackInfoTitle = item.getTitle();
            }
            // The status section has five lines: online or offline (status 0 means offline),
            // current and unique listeners, peak listeners, maximum listeners and bitrate.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? this.getString(R.string.metadata_status_online)
                            : this.getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(this.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(separator)
                    .append(this.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
                    .append(separator)
                    .append(this.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
                    .append(separator)
                    .append(this.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
                    .toString();
        }
        else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        // Artist, album and year are emptied, so the dialog hides those sections; the description
        // comes from the item in both branches.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }
    
    /**
     * Result path of a lookup. Clearing metadataTask and pendingItem first means a later
     * recreation neither cancels a finished task nor restarts the lookup; the dialog work itself
     * runs afterwards on uiHandler.
     */
    void showTrackInfo(final AudioItem pendingItem, final ResolvedStream resolvedStream) {
        this.metadataTask = null;
        this.pendingItem = null;
        if (this.uiHandler != null) {
            this.uiHandler.post(new AudioPlaybackRunnable(this, pendingItem, resolvedStream));
        }
    }
    
    /**
     * The lookup has ended (result, failure or cancel), so no task is left to cancel.
     */
    void resetTrackInfo() {
        this.metadataTask = null;
    }
    
    /**
     * No item is waiting for its track info any more, so a rotation does not restart the lookup.
     */
    void clearTrackInfoFlags() {
        this.pendingItem = null;
    }
    
    /**
     * New track info opens the dialog at its top rather than at an earlier track's scroll position.
     */
    void refreshTrackInfoViews() {
        this.trackInfoScrollY = 0;
    }
    
    /**
     * A lost cache service is dropped, so the null checks stop calls into it.
     */
    void handleCacheDisconnect() {
        this.audioCacheService = null;
    }
    
    /**
     * Brings the cache service's entries in line with the files and the player in the background.
     */
    void syncCacheState() {
        // Only one sync runs at a time: an earlier one is cancelled before its replacement starts.
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
        }
        this.cacheSyncTask = new Audio112393PlaylistCacheTask();
        // owner is assigned before execute, so the task has its activity from the start.
        this.cacheSyncTask.owner = this;
        this.cacheSyncTask.execute();
    }
    
    /**
     * Only SHUFFLE shows the "on" icon; SEQUENTIAL and any other mode show "off". Nothing happens
     * when the indicator is absent from the layout.
     */
    private void updateShuffleIndicator(final PlaylistMode mode) {
        final ImageView imageView = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (mode) {
                case SEQUENTIAL: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
            }
        }
    }
    
    /**
     * Applies the mode to both the local playlist and the service copy, then persists it; toastText is an
     * optional toast.
     */
    private void setPlaylistMode(final PlaylistMode playlistMode, final String toastText) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                // The local playlist is reshuffled on every switch to SHUFFLE.
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
            boolean needsShuffle;
            // The service copy is reshuffled only when it does not already share order with the
            // local playlist, and always when this screen has no playlist. For example, when
            // sharesOrderWith reports the same order, the local shuffle serves both copies.
            if (playlistMode == PlaylistMode.SHUFFLE && (this.playlist != null)) {
                needsShuffle = !servicePlaylist.sharesOrderWith(this.playlist);
            }
            else {
                needsShuffle = true;
            }
            if (playlistMode == PlaylistMode.SHUFFLE && needsShuffle) {
                servicePlaylist.shuffle();
            }
        }
        this.updateShuffleIndicator(playlistMode);
        // This preference file holds PLAYLIST_MODE and REPEAT_MODE, which getPlaylistMode and
        // getRepeatMode read back. commit writes synchronously, so a read right after sees the new
        // value.
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.braneno.bus.telolet.om.mania.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", playlistMode.name());
                edit.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            this.showToast(toastText);
        }
    }
    
    /**
     * Maps each repeat mode to its icon; an unlisted mode falls back to the "off" icon, like OFF.
     */
    private void updateRepeatIndicator(final RepeatMode repeatMode) {
        final ImageView imageView = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                default: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case OFF: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
            }
        }
    }
    
    /**
     * Applies a repeat mode to the service, the local playlist and the indicator, stores it as
     * REPEAT_MODE, and shows toastText when it is non-empty. Unlike shuffle, nothing is reordered.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String toastText) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        this.updateRepeatIndicator(repeatMode);
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.braneno.bus.telolet.om.mania.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            this.showToast(toastText);
        }
    }
    
    /**
     * The pause button shows only while isPlaying is true and the service holds this screen's playlist;
     * otherwise play shows.
     */
    void updatePlayPauseButtons(final boolean isPlaying) {
        final boolean showPause = isPlaying && this.isPlayingPlaylist();
        // Each button is looked up on first use and then reused.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * True only when the cache service is connected, the URI is non-empty and the service's path
     * for that URI exists as a file; a disconnected service gives false.
     */
    boolean isCached(final String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getPath(uri)).exists();
    }
    
    /**
     * True for any non-null URI other than lastBadHtml; while lastBadHtml is null, every non-null
     * URI counts as new.
     */
    boolean isNewBadHtml(final String uri) {
        return uri != null && !uri.equals(this.lastBadHtml);
    }
    
    /**
     * Points the playlist at position, pushes it into the service and starts playback of that index.
     */
    void playTrack(final int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        // The list adapter must already be set, as restoreListState does. Nothing is played when
        // the adapter has no item at the position or there is no service.
        if (this.getListAdapter().getItem(position) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            // Auto-play is switched off, then the index is sent as TRACK_INDEX in a play intent to
            // the service.
            this.audioService.setAutoPlay(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.braneno.bus.telolet.om.mania.extra.TRACK_INDEX", position);
            this.startService(intent);
            // Dropping the cached title view makes updateSeekBar look it up again and reset the
            // title from the service's now-playing text.
            this.trackTitleView = null;
            // Binds when no binding is live, marking the request first so onStart does not bind
            // again. When already bound, the seek bar is refreshed at once.
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                this.updateSeekBar();
            }
        }
    }
    
    /**
     * Hands playlist to the service while keeping its place. If the service's playlist is
     * equivalent to this screen's, its index is left as is. If it is neither equivalent nor
     * matching the given one, the method returns without touching the service. A service with no
     * playlist gets the given one directly.
     */
    void syncServicePlaylist(final Playlist playlist) {
        if (this.audioService != null && playlist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isEquivalentTo(this.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    // The service's index is trusted only when it points at the item actually
                    // playing. Otherwise the playing item is searched in the new playlist, first
                    // as an item and then by URI. For example, index 3 holding another item while
                    // the playing item sits at 5 in the new list gives 5; a miss gives -1 and
                    // leaves the index unchanged.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            if (index == -1) {
                                index = playlist.indexOf(currentItem.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The player state is copied from the service whenever the service had a playlist.
                playlist.setPlayerState(this.audioService.getState());
            }
            this.audioService.setPlaylist(playlist);
            this.audioService.refresh();
        }
    }
    
    /**
     * Null or empty text shows nothing.
     */
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }
    
    /**
     * Maps TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM to display names; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(final int type) {
        switch (type) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
            case RingtoneManager.TYPE_RINGTONE: {
                return this.getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return this.getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM: {
                return this.getString(R.string.alarm_sound);
            }
        }
    }
    
    private void setTotalTimeText(final String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }
    
    final void setCurrentTimeText(final String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }
    
    /**
     * Asks the PlaylistManager to rebuild the playlist from the track resource arrays. The builder
     * sets the id, update mode, current modes and activity name but no tracks. The result is
     * stored with the static setCurrentPlaylist, because the intent carries only resource ids, the
     * file name and a save-after-expanding request. The spinner stays until the PlaylistManager
     * receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.braneno.bus.telolet.om.mania.Audio112393.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio112393_PlaylistManager.class);
        final Playlist expanded = new PlaylistBuilder(this).setId("Audio112393/playlist_564580_341420_112393").setUpdateMode(PlaylistUpdateMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setActivityName(this.getClass().getName()).build();
        // If the build returns null, a toast is shown and the list is redrawn from whatever
        // playlist this screen still holds.
        if (expanded != null) {
            Audio112393_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.FILES_RES_ID", R.array.Audio112393_track_files);
            intent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio112393_track_titles);
            intent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio112393_track_descriptions);
            intent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio112393_track_types);
            intent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.FILENAME", "Audio112393_playlist.json");
            intent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
            return;
        }
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        this.restoreListState(this.getListView());
    }
    
    final void setTrackTitle(final String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }
    
    /**
     * The stored REPEAT_MODE wins, with OFF as the default when none is stored. The playlist and
     * service are consulted only when getSharedPreferences returns null. The stored string goes
     * through valueOf, which works because setRepeatMode stores name().
     */
    final RepeatMode getRepeatMode() {
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.braneno.bus.telolet.om.mania.AudioActivity", Context.MODE_PRIVATE);
        RepeatMode repeatMode = null;
        if (sharedPreferences != null) {
            repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.getRepeatMode();
            }
            else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            }
            else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }
    
    /**
     * Same lookup order as getRepeatMode, for PLAYLIST_MODE, with SEQUENTIAL as both the stored
     * default and the last fallback.
     */
    final PlaylistMode getPlaylistMode() {
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.braneno.bus.telolet.om.mania.AudioActivity", Context.MODE_PRIVATE);
        PlaylistMode valueOf = null;
        if (sharedPreferences != null) {
            valueOf = PlaylistMode.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (valueOf == null) {
            if (this.playlist != null) {
                valueOf = this.playlist.getPlaylistMode();
            }
            else if (this.audioService != null) {
                valueOf = this.audioService.getPlaylistMode();
            }
            else {
                valueOf = PlaylistMode.SEQUENTIAL;
            }
        }
        return valueOf;
    }
    
    /**
     * Saves the first visible row and its top offset in pixels, so setSelectionFromTop in
     * restoreListState puts the same row back at the same height; an empty list gives offset 0.
     * With a playlist, the player state name and current index are saved too. getPreferences is
     * private to this activity and separate from the mode file.
     */
    private void savePosition() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        final View child = this.getListView().getChildAt(0);
        int top;
        if (child == null) {
            top = 0;
        }
        else {
            top = child.getTop();
        }
        final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlayerState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }
    
    /**
     * True only when a service is present and its playlist matches this screen's; the transport
     * controls and every playback broadcast depend on this test.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }
    
    /**
     * Acts only once the current-time view has been looked up; after stopping the timer it sets
     * that view visible.
     */
    void stopBlinking() {
        if (this.progressTimer != null && this.currentTimeView != null) {
            this.progressTimer.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Returns true when no TelephonyManager is available or the device reports any phone type, and
     * false only for PHONE_TYPE_NONE. It decides whether the ringtone action is offered and
     * allowed.
     */
    private boolean isPhoneIdle() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Share text is chosen in order. First comes the service's now-playing text inside
     * listening_to (skipped when empty or the no_track placeholder) plus a visible URI, when the
     * service is prepared. Otherwise it is the playlist's current item through formatListeningTo.
     * When both give nothing, listening_to is used with the app name. The text is sent as a
     * plain-text ACTION_SEND.
     */
    private Intent buildShareIntent() {
        String s = "";
        if (this.audioService != null && this.audioService.isPrepared()) {
            final String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                s = this.getString(R.string.listening_to, new Object[] { nowPlaying });
            }
            final AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null && currentItem.isUriVisible()) {
                if (s.length() > 0) {
                    s += " ";
                }
                s += currentItem.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            // Reached only when the service is absent or not prepared; a prepared service with no
            // usable text falls through to the app-name text instead.
            s = this.formatListeningTo(this.playlist.getCurrentItem());
        }
        String shareText = s;
        if (s.length() == 0) {
            shareText = this.getString(R.string.listening_to, new Object[] { ActionBarHelper.getAppName(this, this.themeMode) });
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }
    
    /**
     * The spinner needs the refresh item. Before the menu exists the request is only remembered,
     * and onCreateOptionsMenu calls back here once the item is found.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenActionReady = false;
        }
        else {
            this.startProgressWhenActionReady = true;
        }
    }
    
    /**
     * Returns the seek bar and elapsed time to 0:00, as the Stopped broadcast does.
     */
    void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTimeText("0:00");
    }
    
    /**
     * Also clears a deferred request, so a later menu creation does not show the spinner.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.startProgressWhenActionReady = false;
    }
    
    /**
     * Always looks the seek bar up again, because onStop clears the cached reference. The bar is
     * enabled only while the service plays this screen's playlist.
     */
    final void updateSeekBar() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlayingPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.isPrepared()) {
                    // The bar's maximum is the service duration, so progress and the time texts
                    // use the same units; -1 from position or duration shows as 0:00.
                    this.seekBar.setMax(this.audioService.getDuration());
                    if (this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    final int position = this.audioService.getCurrentPosition();
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        this.setCurrentTimeText(TimeFormat.format(position));
                    }
                    else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTimeText("0:00");
                    }
                    final int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        this.setTotalTimeText(TimeFormat.format(duration));
                    }
                    else {
                        this.setTotalTimeText("0:00");
                    }
                    // seekBarUpdater is scheduled one second ahead only while playing; paused or
                    // stopped tracks leave the bar where it is.
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.seekBarUpdater, 1000L);
                    }
                }
                else {
                    this.seekBar.setProgress(0);
                }
                // A fresh listener is attached on each call, and the play and pause buttons follow
                // the service's playing state.
                this.seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            }
            else {
                this.seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * The playlist reaches the manager through the static setCurrentPlaylist, set before the
     * service starts; the intent names only the file.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.braneno.bus.telolet.om.mania.Audio112393.PlaylistManager.action.SAVE", null, this, Audio112393_PlaylistManager.class);
        intent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.FILENAME", "Audio112393_playlist.json");
        Audio112393_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }
    
    void startBlinking() {
        if (this.progressTimer != null) {
            this.progressTimer.start();
        }
    }
    
    /**
     * Redraws both indicators from the stored modes rather than from the playlist.
     */
    void updateModeIndicators() {
        this.updateShuffleIndicator(this.getPlaylistMode());
        this.updateRepeatIndicator(this.getRepeatMode());
    }
    
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    public void onBackPressed() {
        ScreenLifecycle.onBackPressed(this);
        super.onBackPressed();
    }
    
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                // Play hands this screen's playlist to the service and plays its current index (0
                // when there is no playlist) as player type 0.
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int trackIndex;
                    if (this.playlist != null) {
                        trackIndex = this.playlist.getCurrentIndex();
                    }
                    else {
                        trackIndex = 0;
                    }
                    intent.putExtra("com.braneno.bus.telolet.om.mania.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.braneno.bus.telolet.om.mania.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // While the service plays this playlist, previous and next go to the service.
                // Otherwise only the local current index moves and the list redraws, without
                // starting playback.
                if (this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.previous();
                    final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.next(TrackAdvanceType.MANUAL);
                    final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, each with a toast.
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with a
                // toast.
                switch (this.getRepeatMode()) {
                    case OFF: {
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * The group id picks the action, and the item id is the row's adapter position as set in
     * onCreateContextMenu; listOffset turns it into a playlist index. A -1 item id and unknown
     * groups go to the superclass. Every known group reports handled, even when its guard skipped
     * the action.
     */
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        boolean handled;
        if (itemId != -1) {
            final int position = this.listOffset + itemId;
            switch (menuItem.getGroupId()) {
                case 1: {
                    // The set-as actions recheck their feature switch before handing the index to
                    // setAsSound.
                    if (this.ringtoneEnabled) {
                        this.setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: {
                    if (this.notificationEnabled) {
                        this.setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: {
                    if (this.alarmEnabled) {
                        this.setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4: {
                    // Share builds the formatListeningTo text for the chosen item and starts
                    // ACTION_SEND only when an item was found.
                    if (this.shareEnabled) {
                        Intent intent = null;
                        if (this.playlist != null) {
                            final AudioItem item = this.playlist.getItem(position);
                            if (item != null) {
                                String shareText = this.formatListeningTo(item);
                                if (shareText.length() == 0) {
                                    shareText = this.getString(R.string.listening_to, new Object[] { ActionBarHelper.getAppName(this, this.themeMode) });
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                }
                case 6: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(position);
                        if (item != null) {
                            item.getUriType().isLiveStream();
                            // Track info remembers the item and shows dialog 3; onPrepareDialog
                            // then starts the lookup from pendingItem.
                            this.pendingItem = item;
                            this.showDialog(3);
                        }
                    }
                    break;
                }
                case 11: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(position);
                        // Downloads apply only to downloadable, non-live items. Group 11 asks for
                        // auto-play and 12 does not; without a bound cache service, the same
                        // request goes as a DOWNLOAD intent carrying the AUTOPLAY extra.
                        if (item != null && item.isDownloadable() && !item.getUriType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(item.getUri(), false, true);
                            }
                            else {
                                final Intent intent = new Intent("com.braneno.bus.telolet.om.mania.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.braneno.bus.telolet.om.mania.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 12: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(position);
                        if (item != null && item.isDownloadable() && !item.getUriType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(item.getUri(), false, false);
                            }
                            else {
                                final Intent intent = new Intent("com.braneno.bus.telolet.om.mania.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.braneno.bus.telolet.om.mania.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (this.playlist != null && this.audioCacheService != null) {
                        final AudioItem item = this.playlist.getItem(position);
                        if (item != null) {
                            this.audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                }
                case 14: {
                    this.playTrack(position);
                    break;
                }
                case 15: {
                    this.playTrack(position);
                    break;
                }
                case 16: {
                    // Pause and stop act only on the row that is the current track of the playlist
                    // the service is playing.
                    if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                case 17: {
                    if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                case 18: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed;
                        // On the current playing row, restart seeks to 0. For any row, cached
                        // progress is reset to 0 when the cache service is bound. The list redraws
                        // only when something changed.
                        if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                            }
                            changed = true;
                        }
                        else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                            changed = true;
                        }
                        else {
                            changed = false;
                        }
                        if (changed) {
                            final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(position);
                        if (item != null) {
                            // Deleting the cached copy goes through the bound service or, without
                            // it, a DELETE intent.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCached(item.getUri());
                            }
                            else {
                                final Intent intent = new Intent("com.braneno.bus.telolet.om.mania.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI", item.getUri());
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(menuItem);
                }
            }
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }
    
    /**
     * Sets up the layout and controls, restores saved screen state, and then obtains the playlist
     * by loading, building or waiting on the manager.
     */
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        // The music controls come from a ViewStub; if inflation yields no view, the stub is
        // hidden.
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            final View controls = viewStub.inflate();
            if (controls == null) {
                viewStub.setVisibility(View.GONE);
            }
            else {
                final TextView trackTitle = (TextView)controls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {
                        // keep the default text color
                    }
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        final ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        final View repeatBox = this.findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        // The theme id is resolved once per instance and reused for the action bar, the share text
        // and onStart.
        if (this.themeMode == -1) {
            this.themeMode = ActionBarHelper.getThemeId(this);
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.configure(supportActionBar, false, sThemeHelper.getTheme(this, "classic"));
            ActionBarHelper.applyTheme(this, supportActionBar, this.themeMode);
        }
        final ListView listView = this.getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        this.registerForContextMenu(listView);
        final View background = this.findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(0x7F333333);
        }
        boolean showingTrackInfo = false;
        // Saved state is restored before the playlist step, because showingTrackInfo and
        // pendingItem decide the load's max age and the flags for the refresh action come from
        // here.
        if (bundle != null) {
            showingTrackInfo = (this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo"));
            this.lastBadHtml = bundle.getString("LastBad7Html");
            this.pendingItem = bundle.getParcelable("GettingTrackInfo");
            // A lookup interrupted by recreation counts as the info dialog showing.
            if (this.pendingItem != null) {
                showingTrackInfo = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.startProgressWhenActionReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        this.needsSync = false;
        // When the manager is neither loading nor expanding, expandability is checked from the
        // track resources. Expandable lists are loaded; others are built straight from the
        // resource arrays and shown at once.
        if (!Audio112393_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio112393_track_types, R.array.Audio112393_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAge;
                // A one-day max age allows a stored playlist to be reused; while track info is
                // showing, 0 is passed instead.
                if (!this.showingTrackInfo && !showingTrackInfo) {
                    maxAge = DateUtils.DAY_IN_MILLIS;
                }
                else {
                    maxAge = 0L;
                }
                this.requestPlaylistLoad(maxAge);
            }
            else {
                this.playlist = new PlaylistBuilder(this).setId("Audio112393/playlist_564580_341420_112393").setTracks(this, R.array.Audio112393_track_files, R.array.Audio112393_track_titles, R.array.Audio112393_track_descriptions, R.array.Audio112393_track_types).setUpdateMode(PlaylistUpdateMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setActivityName(this.getClass().getName()).build();
                this.restoreListState(listView);
            }
        }
        else {
            // While the manager is busy, a fresh start recomputes expandability, and a recreated
            // activity keeps the bundle's values.
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio112393_track_types, R.array.Audio112393_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            // An expansion already under way gets its spinner back.
            if (Audio112393_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ScreenLifecycle.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        UsageTracker.track(this);
        final Display defaultDisplay = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.lastRotation = defaultDisplay.getRotation();
        }
    }
    
    /**
     * Builds the long-press menu for one row. Every entry's item id is the adapter position, and
     * listOffset is added to reach the playlist; an invalid index gives an empty menu. Track info
     * is offered only for a non-null item, and ringtone only when it is enabled and isPhoneIdle is
     * true. The group ids match the cases in onContextItemSelected.
     */
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
        final int position = adapterContextMenuInfo.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            final AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                contextMenu.setHeaderTitle(item.getTitle());
                contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && this.isPhoneIdle()) {
                contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Dialog 0 is the about box, 2 the track-info dialog and 3 the indeterminate progress shown
     * during a lookup. For 2, the inflated view is kept in trackInfoView so that onPrepareDialog
     * can fill it and onSaveInstanceState can read its scroll. Cancelling 3 goes to
     * Audio112393CancelTaskListener.
     */
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            case 0: {
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Audio112393ClickListener(this)).setOnCancelListener(new Audio112393DismissListener(this)).create();
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Audio112393CancelTaskListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }
    
    /**
     * The share provider gets its intent once, when the menu is created, so its text reflects the
     * track at that moment.
     */
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(this.buildShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefreshAction is set, and a spinner requested
        // earlier is shown now that the item exists.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenActionReady) {
                this.showRefreshProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels a running lookup, drops pendingItem and the service reference, and releases the
     * album-art drawables from their view.
     */
    protected void onDestroy() {
        ScreenLifecycle.onDestroy(this);
        super.onDestroy();
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        if (this.albumArtView != null) {
            this.albumArtView.setImageDrawable(null);
            this.albumArtView.setBackgroundDrawable(null);
            this.albumArtView = null;
        }
    }
    
    /**
     * A tap plays the row's playlist index; negative indexes are ignored.
     */
    protected void onListItemClick(final ListView listView, final View view, final int index, final long id) {
        final int position = this.listOffset + index;
        if (position >= 0) {
            this.playTrack(position);
        }
        super.onListItemClick(listView, view, index, id);
    }
    
    /**
     * Handled items stop here; the rest go on to ActionBarHelper and then to the superclass.
     */
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before expanding, so the refreshed list reopens at
                // the same row.
                this.savePosition();
                this.expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.buildShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                // The shuffle choices apply the mode without a toast and leave handled false, so
                // the item still passes to ActionBarHelper and the superclass.
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                // Repeat choices apply only when a playlist exists; otherwise they count as
                // unhandled.
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.goto_current_track: {
                if (this.playlist != null) {
                    final AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled || ActionBarHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }
    
    protected void onPause() {
        ScreenLifecycle.onPause(this);
        super.onPause();
        // Saving here keeps the scroll position and current track for restoreListState after the
        // screen is left.
        this.savePosition();
        this.retainingConfig = false;
    }
    
    /**
     * Each time dialog 2 is shown, it is filled from the trackInfo fields; when dialog 3 appears,
     * the lookup starts.
     */
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Filled only while showingTrackInfo is set and the view exists. A missing title shows
            // track_has_no_title. Each other section shows its heading and divider when its text
            // is non-empty, and is hidden entirely otherwise.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    }
                    else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // A scroll task is posted on the scroll view only when a description is
                        // shown.
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Audio112393ScrollTask(this, scrollView));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            // Dialog 3 starts the lookup that fits the item. A live stream whose URI is not
            // lastBadHtml gets a StreamStatusTask, while a URI equal to lastBadHtml is shown at
            // once with an empty status.
            final AudioItem pendingItem = this.pendingItem;
            if (pendingItem != null) {
                if (pendingItem.getUriType().isLiveStream()) {
                    if (this.isNewBadHtml(pendingItem.getUri())) {
                        this.pendingItem = pendingItem;
                        final StreamStatusTask metadataTask = new StreamStatusTask(new Audio112393PlaybackListener(this, pendingItem));
                        this.metadataTask = metadataTask;
                        metadataTask.execute(new String[] { pendingItem.getUri() });
                    }
                    else {
                        this.showTrackInfo(pendingItem, ResolvedStream.empty());
                    }
                }
                else {
                    this.pendingItem = pendingItem;
                    final Audio112393TrackInfoCallback audio112393TrackInfoCallback = new Audio112393TrackInfoCallback(this, pendingItem);
                    // Asset items are opened from the app's assets under the playlist folder; for
                    // example, folder sounds and uri horn.mp3 give sounds/horn.mp3. Other items go
                    // to RemoteMetadataTask with their URI.
                    if (pendingItem.isAsset()) {
                        final MetadataLoaderTask metadataTask2 = new MetadataLoaderTask(audio112393TrackInfoCallback);
                        this.metadataTask = metadataTask2;
                        try {
                            final String uri = pendingItem.getUri();
                            // After a restart the playlist may still be loading: with no folder
                            // the asset is not found, and the dialog shows the item's own title.
                            final String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            String path;
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + uri;
                            }
                            else {
                                path = uri;
                            }
                            metadataTask2.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
                        }
                        catch (IOException ex) {
                            // An asset that cannot be opened ends the lookup at once: the task and
                            // pending item are cleared, and a task for the item is posted to the
                            // handler.
                            ex.printStackTrace();
                            this.metadataTask = null;
                            this.pendingItem = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new Audio112393ShowTrackInfoTask(this, pendingItem));
                            }
                        }
                    }
                    else {
                        final RemoteMetadataTask metadataTask3 = new RemoteMetadataTask(audio112393TrackInfoCallback);
                        this.metadataTask = metadataTask3;
                        metadataTask3.execute(new String[] { pendingItem.getUri() });
                    }
                }
            }
            else if (this.uiHandler != null) {
                // Without a pending item, an error task is posted instead.
                this.uiHandler.post(new Audio112393TrackInfoErrorTask(this));
            }
        }
    }
    
    /**
     * Each time the menu opens, checks the submenu entries that match the stored shuffle and
     * repeat modes; an unlisted repeat mode falls back to "off".
     */
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            final SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int shuffleItemId;
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    shuffleItemId = R.id.shuffle_mode_off;
                }
                else {
                    shuffleItemId = R.id.shuffle_mode_on;
                }
                final MenuItem item2 = subMenu.findItem(shuffleItemId);
                if (item2 != null) {
                    item2.setChecked(true);
                }
            }
        }
        final MenuItem item3 = menu.findItem(R.id.repeat_mode);
        if (item3 != null) {
            final SubMenu subMenu2 = item3.getSubMenu();
            if (subMenu2 != null) {
                int repeatItemId = 0;
                switch (this.getRepeatMode()) {
                    default: {
                        repeatItemId = R.id.repeat_mode_off;
                        break;
                    }
                    case OFF: {
                        repeatItemId = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        repeatItemId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        repeatItemId = R.id.repeat_mode_all;
                        break;
                    }
                }
                final MenuItem item4 = subMenu2.findItem(repeatItemId);
                if (item4 != null) {
                    item4.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * For expandable playlists, picks up from the manager's stored status: EXPANDED expands again,
     * SAVED reloads with a one-day max age, and other statuses do nothing.
     */
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ScreenLifecycle.onRestart();
            final PlaylistStatus status = Audio112393_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.requestPlaylistLoad(DateUtils.DAY_IN_MILLIS);
            }
        }
    }
    
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.listState = bundle.getParcelable("listState");
    }
    
    protected void onResume() {
        super.onResume();
        // The list state from the bundle is applied once and then dropped.
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ScreenLifecycle.onResume(this);
    }
    
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause clears the flag.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The dialog's scroll is read only while the dialog shows. Otherwise the key is left out
        // and onCreate restores 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
            if (viewById != null) {
                this.trackInfoScrollY = viewById.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenActionReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }
    
    /**
     * Binding and registration happen here and are undone in onStop, so they last while the screen
     * is visible. Each receiver is registered only when its field is null, and onStop nulls the
     * field after unregistering, so no start registers twice.
     */
    protected void onStart() {
        super.onStart();
        ScreenLifecycle.onStart(this);
        ActionBarHelper.refreshTheme(this.getSupportActionBar(), this.themeMode);
        this.playlistMode = PodcastPreferences.getPlayerType(this);
        // The service is bound with a START action and player type 0. bindRequested is set first,
        // so a second onStart before the connection does not bind again.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            final Intent intent = new Intent("com.braneno.bus.telolet.om.mania.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.braneno.bus.telolet.om.mania.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound whenever it is not already connected.
        if (!this.cacheConnected) {
            this.bindService(new Intent("com.braneno.bus.telolet.om.mania.AudioCache.action.START", null, this, AudioCacheService.class), this.audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.braneno.bus.telolet.om.mania.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.braneno.bus.telolet.om.mania.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.braneno.bus.telolet.om.mania.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.braneno.bus.telolet.om.mania.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.braneno.bus.telolet.om.mania.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Audio112393AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            final IntentFilter setRingtoneFilter = new IntentFilter("com.braneno.bus.telolet.om.mania.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.braneno.bus.telolet.om.mania.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new Audio112393SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, setRingtoneFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            final IntentFilter playlistManagerFilter = new IntentFilter("com.braneno.bus.telolet.om.mania.Audio112393.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.braneno.bus.telolet.om.mania.Audio112393.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.braneno.bus.telolet.om.mania.Audio112393.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.braneno.bus.telolet.om.mania.Audio112393.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.braneno.bus.telolet.om.mania.Audio112393.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Audio112393PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, playlistManagerFilter);
            }
        }
        // Called last; with no service yet, the seek bar is simply disabled.
        this.updateSeekBar();
    }
    
    protected void onStop() {
        super.onStop();
        // Expandable playlists are saved on the way out, unless the manager is already saving or
        // expanding.
        if (this.playlistExpandable && !Audio112393_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // Unbinding covers a pending bind as well as a live one, and both flags are reset so
        // onStart binds again.
        if (this.serviceBound || this.bindRequested) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.cacheConnected) {
            this.unbindService(this.audioCacheConnection);
            this.cacheConnected = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Cached views are dropped so updateSeekBar and setTrackTitle look them up afresh, and the
        // spinner and any deferred spinner request are cleared.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        ScreenLifecycle.onStop(this);
    }
    
    protected void onUserLeaveHint() {
    }
}
