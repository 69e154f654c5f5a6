/*
 * Shows one fixed playlist as a list screen with play, pause, skip, seek, shuffle and repeat
 * controls, driving playback through a bound AudioService and downloads through a bound
 * AudioCacheService. The playlist is either built straight from resource arrays in onCreate or,
 * when expandable, loaded or expanded by Audio112394_PlaylistManager, whose broadcasts install it
 * and call bindListView. Service bindings and the three broadcast receivers are set up in onStart
 * and released in onStop, so service fields can be null at any time and are checked before use.
 * Shuffle and repeat choices are kept in shared preferences and copied onto both the activity's
 * playlist and the service's.
 */
package com.braneno.bus.telolet.player.mania;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class Audio112394 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Handles the playlist manager's loaded, expanded and error broadcasts; registered in onStart,
     * then unregistered and nulled in onStop.
     */
    private Audio112394PlaylistManagerReceiver playlistReceiver;
    /**
     * The running cache refresh task, if any; replaced by syncCacheState and cancelled and cleared
     * in onStop.
     */
    private CacheRefreshTask loadTask;
    /**
     * Content view of the track info dialog, inflated in onCreateDialog and read by
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog; written to the bundle only while the dialog shows,
     * and read back in onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Track info texts filled by fillTrackInfo; onPrepareDialog hides each dialog section whose
     * text is null or empty, and all six travel through the saved instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched for the track info dialog; saved under GettingTrackInfo
     * so a recreated activity knows a fetch was under way, and cleared by postTrackInfo.
     */
    AudioItem pendingTrack;
    /**
     * Metadata task started by onPrepareDialog; cleared by postTrackInfo and cancelled in
     * onDestroy.
     */
    BackgroundTask fetchTask;
    /**
     * A uri that onPrepareDialog compares a live stream's uri against: when they are equal, no
     * fetch is started and empty metadata is posted. Volatile, so a write made on another thread
     * is seen by the UI thread.
     */
    volatile String lastBadHtml;
    /**
     * Whether the track list comes through the playlist manager rather than straight from resource
     * arrays; onRestart and onStop act on the manager only when it is set.
     */
    private boolean playlistExpandable;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * When set, bindListView may start track 0 and then clears it; onCreate resets it to false.
     */
    boolean needsListSelection;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean configChanging;
    static boolean sFirstRun = true;
    /**
     * List scroll state taken from the restored bundle; applied in onResume and then set back to
     * null so it is used once.
     */
    private Parcelable listState;
    /**
     * Refresh action from the options menu; null until onCreateOptionsMenu finds it, and null when
     * the menu drops it.
     */
    private MenuItem refreshItem;
    /**
     * Set when refresh progress was asked for before refreshItem existed, so onCreateOptionsMenu
     * can show it later; saved as StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps its refresh item; set for expandable playlists.
     */
    private boolean needsRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list positions to turn them into playlist indices in the click and context menu
     * handlers.
     */
    private int indexOffset;
    Playlist playlist;

    AudioCacheStore pendingLoader;
    /**
     * The seek bar, time and title views are found lazily with findViewById and some are dropped
     * in onStop, so each use is preceded by a null check or a fresh lookup.
     */
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView timeTotal;
    private TextView trackTitleView;
    private ImageView artworkView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing so it can be
     * saved and restored.
     */
    String statusText;

    /**
     * Playback service; it starts null and is cleared in onDestroy, so every use checks it first.
     */
    AudioService audioService;
    private Audio112394AudioServiceReceiver serviceReceiver;
    /**
     * Tested in onStart and onStop to decide whether to bind or unbind the cache service.
     */
    boolean cacheConnected;
    AudioCacheService cacheService;
    private Audio112394SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Theme id; -1 means not yet looked up, and onCreate fills it from ActionBarHelper.
     */
    int themeMode = -1;
    private PlayerType sourceType = PlayerType.STREAM;
    /**
     * Dialog ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
     */
    private final static int DIALOG_ABOUT = 0;
    private final static int DIALOG_TRACK_INFO = 2;
    private final static int DIALOG_PREPARING = 3;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the old one.
     */
    private Toast toast = null;
    /**
     * serviceConnected and serviceBinding together keep onStart and playTrackAt from binding
     * twice; onStop unbinds if either is set and clears both.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;
    /**
     * Feature switches checked both when building the context menu and when handling its choices.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;
    boolean blinkVisible = false;
    /**
     * Created along with the activity, so runnables posted to it run on the thread that created
     * the activity.
     */
    private final Handler uiHandler = new Handler();

    private int displayRotation = -1;

    /**
     * Connection objects and UI callbacks get this activity so they can update its fields and
     * views.
     */
    private ServiceConnection audioConnection = new Audio112394ServiceConnection(this);

    /**
     * Timer running the blink callback; the audio service receiver starts it on pause and stops it
     * on play, stop and prepare.
     */
    ProgressTimer progressTimer = new ProgressTimer(new Audio112394BlinkTask(this));

    /**
     * Scheduled by updateSeekBar one second ahead while the service is playing.
     */
    Runnable progressRunnable = new Audio112394ProgressUpdater(this);

    private ServiceConnection cacheConnection = new Audio112394CacheConnection(this);


    /**
     * Attaches the current playlist to the list, restores the scroll position written by
     * saveListState, and, when a selection is pending, may start the first track. The adapter is
     * created only on the first call; later calls hand the new playlist to the existing adapter.
     */
    void bindListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio112394));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                // Index and top offset come from the activity's private preferences; with nothing
                // saved both default to 0, which scrolls to the first row.
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(index, top);
            }

            // Auto-start happens only when the service is idle, or ready but holding another
            // playlist; a service already on this playlist is left alone.
            if (needsListSelection && playlist != null && audioService != null) {
                boolean isPlaying = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isReady() && !isPlaying)) {
                    playTrackAt(0);
                }
                // Cleared whether or not playback started, so the choice is made only once.
                needsListSelection = false;
            }
        }
    }

    /**
     * Fills the track info fields from the item and, when present, its stream metadata.
     */
    void fillTrackInfo(AudioItem item, ResolvedStream metadata) {
        // Stream metadata is shown only when it is real. ResolvedStream.empty() is a marker for
        // "nothing fetched" and is compared by identity.
        if (metadata != null && metadata != ResolvedStream.empty()) {
            // With a current song, the title gains it after a blank line: title Radio and song
            // News give Radio, two separators, then News.
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getCurrentSong().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getCurrentSong();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online, followed by one line
            // each for current and unique listeners, peak, maximum and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked here, so onPrepareDialog hides those sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * True only with the cache service bound and a non-empty uri whose cache path exists on disk;
     * a missing service or uri gives false without touching the file system.
     */
    boolean isCachedLocally(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * A lost cache service is dropped, so the null checks stop calls into it.
     */
    void handleCacheDisconnect() {
        cacheService = null;
    }

    /**
     * Brings the cache service's entries in line with the player in the background.
     */
    void syncCacheState() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new CacheRefreshTask();
        // The activity is set on the task before execute, so the task has it from the start.
        loadTask.audio = this;
        loadTask.execute();
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current track selected.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist. When the service has no playlist
        // yet, the new one is handed over as it is, with no index or state carried over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Only a service playlist that is not equivalent to the activity's current one
                // needs its position carried over.
                if (!servicePlaylist.isEquivalentTo(playlist)) {
                    // A service playlist that does not match the new one is left in place, and the
                    // method returns without touching the service.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Find current track in new playlist
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // The service's own index is kept only if it points at the item the service
                    // reports as current; otherwise that item is searched in the new playlist,
                    // first as an item and then by uri. Example: index 3 holding another item
                    // leads to a lookup, and no match gives -1.
                    if (currentIndex == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem savedItem = audioService.getCurrentItem();
                        if (savedItem != null) {
                            currentIndex = newPlaylist.indexOf(savedItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOf(savedItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index as it
                    // was.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // Copying the service's player state lets the list show the track as playing or
                // paused.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // The hand-over is always followed by refresh, also when the service had no playlist
            // before.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

	/**
	 * Builds the listening-to text: the title, then the non-empty album, year and artist in
	 * parentheses separated by commas, then the uri when it is marked visible. Example: title A,
	 * no album, year 2001 and artist B give A (2001, B). Without a title the uri alone is used;
	 * with neither, the format gets an empty string.
	 */
	private String describeItem(AudioItem audioItem) {
		String message = "";
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				message = title;
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				String artist = audioItem.getArtist();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				if (hasAlbum || hasYear || hasArtist) {
					message += " (";
					if (hasAlbum) {
						message += album;
						if (hasYear) {
							message += ", " + year;
						}
						if (hasArtist) {
							message += ", " + artist;
						}
					} else if (hasYear) {
						message += year;
						if (hasArtist) {
							message += ", " + artist;
						}
					} else if (hasArtist) {
						message += artist;
					}
					message += ")";
				}
				// The uri is appended only on the title path; the branch below uses the uri by
				// itself.
				if (audioItem.isUriVisible()) {
					if (message.length() > 0) {
						message += " ";
					}
					message += audioItem.getUri();
				}
			} else if (audioItem.getUri() != null && audioItem.getUri().length() > 0) {
				message = audioItem.getUri();
			}
		}
		return getString(R.string.listening_to, message);
	}

    /**
     * Asks SetRingtoneService to install a playlist item as ringtone, notification or alarm sound,
     * passing the item, the playlist folder and the type as extras; the receiver registered in
     * onStart listens for the service's result actions. Each refusal is reported with a long toast
     * instead.
     */
    private void setAsSound(int index, int type) {
    	String state = Environment.getExternalStorageState();
    	
		// The request goes ahead only while external storage is mounted.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// External storage modifiable
	        if (playlist != null) {
	        	AudioItem item = null;
	        	if (playlist.isValidIndex(index)) {
	        		item = playlist.getItem(index);
	        	}
	        	if (item != null) {
	        		// A live stream cannot become a sound, and a ringtone is refused on devices
	        		// whose telephony reports no phone radio.
	        		if (item.getUriType().isLiveStream()) {
	        			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
	        		} else if (!hasPhoneRadio() && type == RingtoneManager.TYPE_RINGTONE) {
	        			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	        		} else {
						final Context context = this;
	        			Intent serviceIntent = new Intent(context, SetRingtoneService.class);
	        			serviceIntent.putExtra("com.braneno.bus.telolet.om.mania.SetRingtoneService.AUDIO_ITEM", item);
	        			serviceIntent.putExtra("com.braneno.bus.telolet.om.mania.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	        			serviceIntent.putExtra("com.braneno.bus.telolet.om.mania.SetRingtoneService.RINGTONE_TYPE", type);
	        			context.startService(serviceIntent);
	        		}
	            } else {
	            	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	            }
	        } else {
	        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        }
		} else {
			// External storage not modifiable
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
    }

    /**
     * Asks the playlist manager to load the saved playlist JSON, accepting a saved copy no older
     * than maxAgeMillis. The manager answers by broadcast: the receiver installs the playlist on
     * PLAYLIST_LOADED and calls expandPlaylist on PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        final Context context = this;
        Intent serviceIntent = new Intent("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.action.LOAD", null, context, Audio112394_PlaylistManager.class);
        serviceIntent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.FILENAME", "Audio112394_playlist.json");
        serviceIntent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        context.startService(serviceIntent);
    }

    /**
     * Ends a metadata fetch: clears the fetch fields so state saved afterwards carries no pending
     * fetch, then posts the preparing task with the item and result to the UI handler.
     */
    void postTrackInfo(final AudioItem pendingTrack, ResolvedStream resolved) {
        fetchTask = null;
        // The parameter shadows the field, so this. is needed to clear the field while the
        // parameter still goes to the task.
        this.pendingTrack = null;
        if (uiHandler != null) {
            uiHandler.post(new Audio112394PrepareTask(this, pendingTrack, resolved));
        }
    }

    void updateShuffleIndicator(PlaylistMode mode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            // Any mode other than SHUFFLE shows the off icon.
            switch (mode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies a shuffle mode to the activity's playlist and to the service's, updates the
     * indicator, stores the mode under PLAYLIST_MODE for getShuffleMode, and shows the message if
     * it is non-empty. Turning shuffle on reshuffles the activity's list on every call.
     */
    private void setShuffleMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                // The service playlist is reshuffled only when sharesOrderWith reports false for
                // the activity's playlist; with no activity playlist it is always reshuffled.
                boolean different = playlist != null ? !servicePlaylist.sharesOrderWith(playlist) : true;
                if (different) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences preferences = getSharedPreferences("com.braneno.bus.telolet.om.mania.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a getShuffleMode call right after reads the new
                // value.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void updateRepeatIndicator(RepeatMode mode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            if (imageView != null) {
                // Any mode not listed shows the off icon.
                switch (mode) {
                    case OFF:
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                        break;
                    case ONE_TRACK:
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                        break;
                    case ALL_TRACKS:
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                        break;
                    default:
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                        break;
                }
            }
        }
    }

    /**
     * Sets the repeat mode on the service and on the activity's playlist, updates the indicator,
     * and stores the mode under REPEAT_MODE, where getRepeatMode looks first.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences preferences = getSharedPreferences("com.braneno.bus.telolet.om.mania.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows exactly one of play and pause. Pause shows only when playback is on and the service
     * holds this activity's playlist; a service playing another playlist still leaves play
     * visible.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing = isPlaying && isPlayingOurPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False for a null uri or one equal to lastBadHtml; onPrepareDialog then skips the stream
     * fetch and posts empty metadata.
     */
    private boolean isDifferentHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Starts the track at a playlist index: moves the playlist's current index, hands the playlist
     * to the service with autoplay off, and sends the play action with the index as an extra.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // The item is read from the list adapter, so a list must already be bound; nothing is sent
        // when the adapter returns null.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);

                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                serviceIntent.putExtra("com.braneno.bus.telolet.om.mania.extra.TRACK_INDEX", position);

                this.startService(serviceIntent);
                // Dropping the cached title view makes updateSeekBar fetch the now-playing text
                // again.
                this.trackTitleView = null;

                // Without a connection the same intent is used to bind, and serviceBinding keeps
                // onStart from binding again; with one, the seek bar is refreshed at once.
                if (!serviceConnected) {
                    serviceBinding = true;
                    bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * @brief Sets the total time of the current track.
     */
    private void setTotalTime(String message) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(message);
        }
    }

    /**
     * @brief Sets the current playback time of the current track.
     */
    final void setCurrentTime(String message) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(message);
        }
    }

    /**
     * Asks the playlist manager to rebuild the list from the track resource arrays and save it
     * afterwards. The preset carries only id, update, shuffle, repeat and activity settings and is
     * handed to the manager class before the intent goes out; the resource ids ride as extras.
     * Refresh progress shows until the receiver gets PLAYLIST_EXPANDED or an expanding error.
     */
    final void expandPlaylist() {
        final Context context = this;
        Intent serviceIntent = new Intent("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.action.EXPAND", null, context.getApplicationContext(), Audio112394_PlaylistManager.class);

        Playlist preset = new PlaylistBuilder(context)
            .setId("Audio112394/playlist_564580_341420_112394")
            .setUpdateMode(PlaylistUpdateMode.AUTOMATIC)
            .setPlaylistMode(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setActivityName(getClass().getName())
            .build();

        // If the builder gives no playlist, a toast is shown and the current playlist is bound to
        // the list again.
        if (preset != null) {
            Audio112394_PlaylistManager.setCurrentPlaylist(preset);
            serviceIntent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.FILES_RES_ID", R.array.Audio112394_track_files);
            serviceIntent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio112394_track_titles);
            serviceIntent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio112394_track_descriptions);
            serviceIntent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio112394_track_types);
            serviceIntent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.FILENAME", "Audio112394_playlist.json");
            serviceIntent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            context.startService(serviceIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(context, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListView(this.getListView());
        }
    }


    /**
     * statusText is stored before the view lookup, so the text survives for saving even when the
     * view is absent.
     */
    final void setTrackTitle(String message) {
        this.statusText = message;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(message);
        }
    }

    /**
     * The preference value comes first and defaults to OFF when never stored; a stored ONE_TRACK
     * gives ONE_TRACK. valueOf throws on a stored name that is not a RepeatMode.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;

        SharedPreferences preferences = getSharedPreferences("com.braneno.bus.telolet.om.mania.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        // The mode is null here only when no preferences object came back; the playlist, the
        // service and OFF are then tried in that order.
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Same lookup as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the default.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode mode = null;

        SharedPreferences preferences = getSharedPreferences("com.braneno.bus.telolet.om.mania.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            mode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Records the first visible row and its top offset so bindListView can restore the exact
     * scroll: row 5 scrolled up 20 pixels saves 5 and -20. Also records player state and current
     * track. Uses the activity's private preferences, not the shared file that holds the modes.
     */
    private void saveListState() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // A list with no child rows gives an offset of 0.
        int top = (view == null) ? 0 : view.getTop();

        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service exists and its playlist matches the activity's; the play buttons, seek
     * bar and service receiver depend on this test.
     */
    final boolean isPlayingOurPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * A missing telephony service counts as having a radio; only a reported phone type of NONE
     * gives false.
     */
    private boolean hasPhoneRadio() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (manager == null) || (manager != null) && (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }


    /**
     * Builds a plain-text share intent. A prepared service supplies its now-playing text, unless
     * it is the no-track placeholder, plus the uri when visible; otherwise the playlist's current
     * item is described; an empty result falls back to the app name.
     */
    private Intent buildShareIntent() {
        String message = "";
        if (audioService != null && audioService.isPrepared()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUriVisible()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            message = describeItem(playlist.getCurrentItem());
        }

        if (message.length() == 0) {
            message = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeMode));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }


    /**
     * Puts the progress view on the refresh action. Before the menu exists the request is kept in
     * refreshInProgress, which onCreateOptionsMenu turns into the progress view later.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Clears the flag even without a menu item, so a later menu shows no stale progress.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Brings seek bar, times, title and buttons in line with the service. It does so only while
     * the service holds this activity's playlist; otherwise the bar is disabled and nothing else
     * changes.
     */
    final void updateSeekBar() {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingOurPlaylist()) {
                int duration;

                seekBar.setEnabled(true);

                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getCurrentPosition(); // current position
                    // A position of -1 from the service means none, shown as 0:00; the duration
                    // below follows the same rule.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    
                    duration = audioService.getDuration(); // duration
                    if (duration != -1) {
                        setTotalTime(TimeFormat.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    // While playing, progressRunnable is scheduled one second ahead.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new seek listener is attached on each call.
                seekBar.setOnSeekBarChangeListener(new Audio112394SeekListener(this));

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Hands the playlist to the manager class first, then sends SAVE naming the same JSON file
     * that loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.action.SAVE", null, this, Audio112394_PlaylistManager.class);
        intent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.FILENAME", "Audio112394_playlist.json");
        Audio112394_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ScreenLifecycle.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the control buttons. Previous and next go through the service only while it plays
     * this playlist; otherwise they just move the local playlist's index and redraw the list.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // With no playlist the play action asks for track 0; otherwise for the
                    // playlist's current index.
                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }
                    serviceIntent.putExtra("com.braneno.bus.telolet.om.mania.extra.TRACK_INDEX", index);
                    serviceIntent.putExtra("com.braneno.bus.telolet.om.mania.extra.PLAYER_TYPE", 0);
                    this.startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    this.startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    this.startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingOurPlaylist()) {
                    this.startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingOurPlaylist()) {
                    this.startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(TrackAdvanceType.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE.
                PlaylistMode mode = getShuffleMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The group id chooses the action and the item id is the list position; adding indexOffset
     * gives the playlist index. Each handled group returns true and other groups go to the
     * superclass. Stop and pause act only when that row is the current track of the service's
     * matching playlist.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        if (id != -1) {
            int index = id + indexOffset;
            switch (item.getGroupId()) {
                // Deletes the cached copy through the bound cache service, or by intent to the
                // cache service when it is not bound.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCached(audioItem.getUri());
                            } else {
                                final Context context = this;
                                Intent serviceIntent = new Intent("com.braneno.bus.telolet.om.mania.AudioCache.action.DELETE", null, context.getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI", audioItem.getUri());
                                context.startService(serviceIntent);
                            }
                        }
                    }
                    return true;
                case 17:
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        this.startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    return true;
                // Restart seeks to 0 when the row is the current track, and resets saved cache
                // progress to 0 when the cache service is bound; the list is redrawn only after
                // one of these changes.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean needsUpdate = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(index), 0);
                            }
                            needsUpdate = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(index), 0);
                            needsUpdate = true;
                        }
                        if (needsUpdate) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    return true;
                case 16:
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        this.startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    return true;
                // Groups 12 and 11 download a cacheable, non-live item and differ only in the
                // autoplay flag, false and true.
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.isCacheable() && !audioItem.getUriType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    final Context context = this;
                                    Intent serviceIntent = new Intent("com.braneno.bus.telolet.om.mania.AudioCache.action.DOWNLOAD", null, context.getApplicationContext(), AudioCacheService.class);
                                    serviceIntent.putExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI", audioItem.getUri());
                                    serviceIntent.putExtra("com.braneno.bus.telolet.om.mania.extra.AUTOPLAY", false);
                                    context.startService(serviceIntent);
                                }
                            }
                        }
                    }
                    return true;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.isCacheable() && !audioItem.getUriType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    final Context context = this;
                                    Intent serviceIntent = new Intent("com.braneno.bus.telolet.om.mania.AudioCache.action.DOWNLOAD", null, context.getApplicationContext(), AudioCacheService.class);
                                    serviceIntent.putExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI", audioItem.getUri());
                                    serviceIntent.putExtra("com.braneno.bus.telolet.om.mania.extra.AUTOPLAY", true);
                                    context.startService(serviceIntent);
                                }
                            }
                        }
                    }
                    return true;
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    return true;
                case 14:
                    playTrackAt(index);
                    return true;
                case 15:
                    playTrackAt(index);
                    return true;
                // pendingTrack is set before showDialog because onPrepareDialog reads it to start
                // the fetch.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getUriType().isLiveStream();
                            // Show progress dialog
                            pendingTrack = audioItem;
                            showDialog(DIALOG_PREPARING);
                        }
                    }
                    return true;
                // Groups 1 to 3 pass the row to setAsSound with the matching RingtoneManager type,
                // when that feature is enabled.
                case 1:
                    if (ringtoneEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    return true;
                case 2:
                    if (notificationEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    return true;
                case 3:
                    if (alarmEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    return true;
                // Share describes the selected row with describeItem, not the now-playing text.
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String message = describeItem(audioItem);
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeMode));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Sets up layout, controls, theme and context menu, restores saved fields, then either starts
     * the playlist manager or builds the playlist directly. Service binding waits for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the stub's inflated layout with its own id instead of replacing it.
            controls.setInflatedId(View.NO_ID);
            // When inflating gives no view, the stub is hidden.
            View inflated = controls.inflate();
            if (inflated == null) {
                controls.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // An IllegalArgumentException from parsing is ignored, leaving the
                        // layout's text colour.
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        if (themeMode == -1) {
            themeMode = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.getTheme(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeMode);
        }

        ListView listView = this.getListView();
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean needTrackInfo = false;

        boolean autoExpand = false;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending fetch or an open track info dialog both mean track info has to come back,
            // which blocks auto expansion below.
            needTrackInfo = pendingTrack != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        this.needsListSelection = false;

        // When the manager is not already loading or expanding, the playlist source is chosen
        // here; expandable lists load in the background and arrive through the receiver.
        if (!Audio112394_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio112394_track_types, R.array.Audio112394_track_files);
            if (playlistExpandable) {
                needsRefreshAction = true;
                autoExpand = !showingTrackInfo && !needTrackInfo;
                // DAY_IN_MILLIS is 24 hours. With a max age of 0, the track-info restore path uses
                // any saved copy regardless of its age.
                long maxAgeMillis = autoExpand ? DateUtils.DAY_IN_MILLIS : 0;
                loadPlaylist(maxAgeMillis);
            } else {
                final Context context = this;
                // A non-expandable playlist is built from the four resource arrays and bound at
                // once.
                playlist = new PlaylistBuilder(context)
                    .setId("Audio112394/playlist_564580_341420_112394")
                    .setTracks(context, R.array.Audio112394_track_files, R.array.Audio112394_track_titles, R.array.Audio112394_track_descriptions, R.array.Audio112394_track_types)
                    .setUpdateMode(PlaylistUpdateMode.AUTOMATIC)
                    .setPlaylistMode(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setActivityName(getClass().getName())
                    .build();

                bindListView(listView);
            }
        } else {
            // While the manager is busy its broadcast delivers the playlist; the flags are
            // recomputed only on a fresh start, since a restore already read them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio112394_track_types, R.array.Audio112394_track_files);
                needsRefreshAction = playlistExpandable;
            }
            if (Audio112394_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys control the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ScreenLifecycle.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        UsageTracker.track(this);

        // Rotation is recorded in displayRotation; without a display it stays -1.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the menu for a long-pressed row. Item ids carry the list position, not the playlist
     * index, so onContextItemSelected adds indexOffset again. Track info appears only when an item
     * is found, and ringtone only on devices with a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = adapterInfo.position + indexOffset;

        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem selectedItem = playlist.getItem(index);
                if (selectedItem != null) {
                    menu.setHeaderTitle(selectedItem.getTitle());
                    menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneEnabled && hasPhoneRadio()) {
                    menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
                }

                if (notificationEnabled) {
                    menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
                }

                if (alarmEnabled) {
                    menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
                }

                if (shareEnabled) {
                    menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Creates the about, track info and preparing dialogs; their contents are filled in
     * onPrepareDialog. Cancelling the preparing dialog goes to CancelLoadTaskListener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its views.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                DialogInterface.OnClickListener okListener = new ClickFlagResetListener(this);
                DialogInterface.OnCancelListener cancelListener = new CancelFlagResetListener(this);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, okListener)
                    .setOnCancelListener(cancelListener)
                    .create();
                break;
            case DIALOG_PREPARING:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelLoadTaskListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the audio menu, then the default menu. The share provider's intent is built at this
     * moment from the current track.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // refreshItem is kept only when the refresh action is wanted, and progress asked for
        // earlier is applied now.
        if (needsRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any metadata fetch and drops the references to the fetch, the service and the
     * artwork drawables.
     */
    @Override
    protected void onDestroy() {
        ScreenLifecycle.onDestroy(this);
        super.onDestroy();

        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }
        pendingTrack = null;
        audioService = null;

        if (artworkView != null) {
            artworkView.setImageDrawable(null);
            artworkView.setBackgroundDrawable(null);
            artworkView = null;
        }
    }

    /**
     * Plays the tapped row; a negative index after the offset is ignored.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int index = indexOffset + position;
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(list, view, position, id);
    }

    /**
     * Shuffle choices leave result false, so ActionBarHelper and the superclass also see them;
     * repeat choices count as handled only with a playlist. Refresh saves the scroll state before
     * expanding.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                result = true;
                break;
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                result = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }
        return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ScreenLifecycle.onPause(this);
        super.onPause();
        // The scroll position is saved so bindListView can restore it.
        saveListState();
        configChanging = false;
    }

    /**
     * Runs each time a dialog is shown. For track info it fills five sections, hiding heading,
     * divider and text of any empty one. For the preparing dialog it starts the metadata fetch for
     * pendingTrack.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView text = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    // A missing title shows the no-title string rather than hiding the section.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        text.setText(trackInfoTitle);
                    } else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View divider = this.trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.album_heading);
                divider = this.trackInfoView.findViewById(R.id.album_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.year_heading);
                divider = this.trackInfoView.findViewById(R.id.year_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                divider = this.trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.description_heading);
                divider = this.trackInfoView.findViewById(R.id.description_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll runnable is posted so it runs after the new text has been
                            // laid out.
                            scrollView.post(new ScrollToBottomRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_PREPARING) {
            if (pendingTrack != null) {
                AudioItem item = pendingTrack;
                // Live streams fetch server status with StreamStatusTask unless the uri equals
                // lastBadHtml.
                if (item.getUriType().isLiveStream()) {
                	if (!isDifferentHtml(item.getUri())) {
                		// Previous web page did not fetch as metadata
                		postTrackInfo(item, ResolvedStream.empty());
                	} else {
                        pendingTrack = item;
                        StreamStatusTask fetcher = new StreamStatusTask(new Audio112394PlaybackListener(this, item));
                        fetchTask = fetcher;
                        fetcher.execute(item.getUri());
                	}
                } else {
                    pendingTrack = item;
                    SongDetailsCallback callback = new SongDetailsCallback(this, item);
                    // Assets are read through an AssetFileDescriptor; other uris are fetched by
                    // RemoteMetadataTask.
                    if (item.isAsset()) {
                        // Asset
                        MetadataLoaderTask loader = new MetadataLoaderTask(callback);
                        fetchTask = loader;
                        try {
                            String path = item.getUri();
                            // Assets are opened from the playlist folder when one is set. For
                            // example, a folder of "a" and a uri of "b.mp3" give "a/b.mp3". After
                            // a restart the playlist may still be loading: with no folder the asset
                            // is not found, and the dialog shows the item's own title.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(path);
                            loader.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            fetchTask = null;
                            pendingTrack = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackStartRunnable(this, item));
                            }
                        }
                    } else {
                        // URL
                        RemoteMetadataTask uriTask = new RemoteMetadataTask(callback);
                        fetchTask = uriTask;
                        uriTask.execute(item.getUri());
                    }
                }
            } else {
                // With no pending track, TrackInfoErrorRunnable is posted instead.
                if (uiHandler != null) {
                    uiHandler.post(new TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int id = R.id.shuffle_mode;
        MenuItem menuItem = menu.findItem(id);
        if (menuItem != null) {
            SubMenu sub = menuItem.getSubMenu();
            if (sub != null) {
                PlaylistMode mode = getShuffleMode();
                id = (mode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem choice = sub.findItem(id);
                if (choice != null) {
                    choice.setChecked(true);
                }
            }
        }

        id = R.id.repeat_mode;
        menuItem = menu.findItem(id);
        if (menuItem != null) {
            SubMenu sub = menuItem.getSubMenu();
            if (sub != null) {
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }

                MenuItem choice = sub.findItem(id);
                if (choice != null) {
                    choice.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists the manager's saved status decides: EXPANDED expands again, SAVED
     * reloads a copy at most a day old, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ScreenLifecycle.onRestart();
            PlaylistStatus status = Audio112394_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeMillis = DateUtils.DAY_IN_MILLIS;
                loadPlaylist(maxAgeMillis);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Held until onResume applies it to the list.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            ListView listView = this.getListView();
            listView.onRestoreInstanceState(listState);
            listState = null;
        }
        ScreenLifecycle.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the fields onCreate reads back; each key here must match the one read there, such as
     * LastBad7Html. The list state is also kept in listState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is saved only while the track info dialog is up and inflated.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback and cache services unless already bound or binding, registers the three
     * receivers once each, and updates the seek bar; onStop undoes each step.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ScreenLifecycle.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.refreshTheme(actionBar, themeMode);

        sourceType = PodcastPreferences.getPlayerType(this);

        // serviceBinding is set before bindService, so another onStart or playTrackAt does not
        // bind a second time.
        if (!serviceConnected && !serviceBinding) {
            final Context context = this;
            serviceBinding = true;
            Intent serviceIntent = new Intent("com.braneno.bus.telolet.om.mania.audio.action.START", null, context, AudioService.class);
            serviceIntent.putExtra("com.braneno.bus.telolet.om.mania.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheConnected) {
            bindService(new Intent("com.braneno.bus.telolet.om.mania.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (serviceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.braneno.bus.telolet.om.mania.broadcast.STATE_CHANGED");
            filter.addAction("com.braneno.bus.telolet.om.mania.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.braneno.bus.telolet.om.mania.broadcast.POSITION_CHANGED");
            filter.addAction("com.braneno.bus.telolet.om.mania.broadcast.TRACK_CHANGED");
            filter.addAction("com.braneno.bus.telolet.om.mania.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            serviceReceiver = new Audio112394AudioServiceReceiver(this);
            if (serviceReceiver != null) {
                registerReceiver(serviceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.braneno.bus.telolet.om.mania.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.braneno.bus.telolet.om.mania.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio112394SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.braneno.bus.telolet.om.mania.Audio112394.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio112394PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The playlist is not saved while the manager is saving or expanding it, so its work is
        // not started twice.
        if (this.playlistExpandable && !Audio112394_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // A pending cache refresh is cancelled and forgotten.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Unbinds when connected or when a bind is still pending, so onStart binds again.
        if (serviceConnected || serviceBinding) {
            this.unbindService(audioConnection);
            serviceConnected = false;
            serviceBinding = false;
        }
        if (cacheConnected) {
            unbindService(cacheConnection);
            cacheConnected = false;
        }
        // Receivers are nulled after unregistering so the next onStart registers fresh ones.
        if (serviceReceiver != null) {
            unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so later calls look them up again.
        if (trackTitleView != null) {
            trackTitleView = null;
        }
        if (seekBar != null) {
            seekBar = null;
        }
        hideRefreshProgress();
        ScreenLifecycle.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
