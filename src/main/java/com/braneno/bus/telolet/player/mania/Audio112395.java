/*
 * Shows a fixed track playlist in a list, plays it through a bound AudioService, and reflects that
 * service's state in a seek bar, time labels, play/pause buttons and shuffle/repeat indicators.
 * The playlist is either built directly from resource arrays or loaded and expanded by
 * Audio112395_PlaylistManager. The manager hands the playlist back through its static
 * current-playlist slot and announces the result by broadcast. Three receivers registered in
 * onStart and removed in onStop feed service, ringtone and manager broadcasts back into the
 * activity's fields. Shuffle and repeat modes live in shared preferences and are copied onto both
 * the activity's playlist and the service's.
 */
package com.braneno.bus.telolet.player.mania;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

public class Audio112395 extends SherlockListActivity implements View.OnClickListener {
   /**
    * {@linkplain BroadcastReceiver} implementation to receive messages from {@linkplain AudioService}.
    */
   public static class AudioServiceReceiver extends BroadcastReceiver {
      /**
       * Each receiver keeps a strong reference to the activity it was built for; onStart creates
       * one per start and onStop unregisters it.
       */
      final Audio112395 activity;

      public AudioServiceReceiver(final Audio112395 activity) {
         this.activity = activity;
      }

      @Override
      public void onReceive(final Context context, final Intent intent) {
         final String action = intent.getAction();
         if (activity.isPlayingPlaylist()) {
            if ("com.braneno.bus.telolet.om.mania.broadcast.STATE_CHANGED".equals(action)) {
               final String stateName = intent.getStringExtra("com.braneno.bus.telolet.om.mania.extra.STATE");
               // PlayerState.valueOf throws NullPointerException when the STATE extra is missing
               // and IllegalArgumentException for a name that is not a constant, so the sender
               // must always put a valid state name.
               switch (PlayerState.valueOf(stateName)) {
                  case Stopped:
                     activity.resetSeekBar();
                     activity.updatePlayPauseButtons(false);
                     activity.stopProgressTimer();
                     // The title is cleared only when it shows something other than the no_track
                     // text; a no_track message is left visible.
                     if (activity.statusText != null
                              && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                     }
                     break;
                  case Preparing:
                     // Preparing shows the service's now-playing text as soon as it is known and
                     // rewinds the seek bar and time label to 0:00, before any duration is
                     // available.
                     if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                     }
                     activity.updatePlayPauseButtons(true);
                     activity.stopProgressTimer();
                     if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                     }
                     activity.setTimeCurrent("0:00");
                     break;
                  case Playing:
                     // Playing re-reads duration and position from the service through
                     // updatePlaybackUi, which also schedules progressRunnable one second later
                     // when the track is playing.
                     activity.updatePlaybackUi();
                     activity.updatePlayPauseButtons(true);
                     activity.stopProgressTimer();
                     break;
                  // Paused starts progressUpdater; every other state stops it, and
                  // stopProgressTimer also forces the current-time label visible again.
                  case Paused:
                     activity.updatePlayPauseButtons(false);
                     activity.startProgressTimer();
                     break;
               }

               // The whole list is redrawn after any state change, so rows built from the playlist
               // pick up the new state.
               final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            }
            else if ("com.braneno.bus.telolet.om.mania.broadcast.POSITION_CHANGED".equals(action)) {
               if (activity.seekBar != null) {
                  // The position extra is in the same units as the service's getDuration, which
                  // updatePlaybackUi uses as the seek bar max; a missing extra reads as 0.
                  final int position = intent.getIntExtra("com.braneno.bus.telolet.om.mania.extra.SEEK_POSITION", 0);
                  activity.seekBar.setProgress(position);
                  activity.setTimeCurrent(TimeFormat.format(position));
               }
            }
            else if ("com.braneno.bus.telolet.om.mania.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
               String nowPlayingText = intent.getStringExtra("com.braneno.bus.telolet.om.mania.extra.NOW_PLAYING_TEXT");
               // An empty or missing text becomes the no_track string. A non-empty text arriving
               // while the service is Stopped is blanked unless the title already shows no_track,
               // matching the Stopped case above.
               if (nowPlayingText == null || nowPlayingText.length() == 0) {
                  nowPlayingText = activity.getString(R.string.no_track);
               }
               else {
                  if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
                     if (activity.statusText != null
                              && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                     }
                  }
               }
               activity.setTrackTitle(nowPlayingText);
            }
            else if ("com.braneno.bus.telolet.om.mania.broadcast.TRACK_CHANGED".equals(action)) {
               // nothing to do here
            }
            else if ("com.braneno.bus.telolet.om.mania.broadcast.ERROR".equals(action)) {
               // Errors replace the track title; a broadcast without a message changes nothing.
               final String errorMessage = intent.getStringExtra("com.braneno.bus.telolet.om.mania.extra.ERROR_MESSAGE");
               if (errorMessage != null) {
                  activity.setTrackTitle(errorMessage);
               }
            }
         }
      }

   }

   /**
    * {@linkplain BroadcastReceiver} implementation to receive messages from {@linkplain SetRingtoneService}.
    */
   public static class SetRingtoneReceiver extends BroadcastReceiver {
      final Audio112395 activity;

      public SetRingtoneReceiver(final Audio112395 activity) {
         this.activity = activity;
      }

      @Override
      public void onReceive(final Context context, final Intent intent) {
         final String action = intent.getAction();
         // neither result is reported to the user
         if (! "com.braneno.bus.telolet.om.mania.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.braneno.bus.telolet.om.mania.SetRingtoneService.ERROR".equals(action);
         }
      }
   }

   /**
    * {@link BroadcastReceiver} implementation to receive messages from {@linkplain Audio112395_PlaylistManager}.
    */
   public static class PlaylistManagerReceiver extends BroadcastReceiver {
      final Audio112395 activity;

      public PlaylistManagerReceiver(final Audio112395 activity) {
         this.activity = activity;
      }

      @Override
      public void onReceive(final Context context, final Intent intent) {
         PlaylistStatus status;
         final String action = intent.getAction();
         if ("com.braneno.bus.telolet.om.mania.Audio112395.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares against the old
            // playlist: true when the service has no playlist yet or holds one that matches this
            // screen's.
            final boolean wasPlaying = activity.audioService != null
                     && ( activity.audioService.getPlaylist() == null
                           || activity.audioService.getPlaylist().matches(activity.playlist) );

            // Modes come from shared preferences, so the stored user choice overrides any modes
            // the loaded playlist carried.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlaylistMode playlistMode = activity.getShuffleMode();

            // The manager passes the playlist through a static slot rather than the intent; an
            // empty slot leaves the activity's current playlist in place and skips every step
            // below.
            final Playlist loadedPlaylist = Audio112395_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
               activity.playlist = loadedPlaylist;
               activity.playlist.setRepeatMode(repeatMode);
               activity.playlist.setPlaylistMode(playlistMode);

               // syncServicePlaylist runs while the service may still hold the old object, so it
               // can carry the current track index over to the new one before the list is rebound.
               activity.syncServicePlaylist(activity.playlist);

               activity.bindListView(activity.getListView());

               activity.updateIndicators();

               // Writes the playlist back through the manager's SAVE action, which also puts it
               // back into the static slot.
               activity.savePlaylist();

               // if this activity's playlist was playing, hand the new one to the service
               if (wasPlaying && activity.audioService != null) {
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.refresh();
               }
               // updatePlaybackUi does not touch progressUpdater, so a track paused on this
               // playlist needs the explicit timer start below.
               activity.updatePlaybackUi();
               if (activity.audioService != null) {
                  if (activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                     activity.startProgressTimer();
                  }
               }
            }
         }
         else if ("com.braneno.bus.telolet.om.mania.Audio112395.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load is not treated as an error: expandPlaylist rebuilds the playlist from
            // the resource arrays and answers later with PLAYLIST_EXPANDED.
            activity.expandPlaylist();
         }
         else if ("com.braneno.bus.telolet.om.mania.Audio112395.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same installation steps as PLAYLIST_LOADED except savePlaylist, because
            // expandPlaylist already asks the manager to save after expanding.
            final boolean wasPlaying = activity.audioService != null
                     && ( activity.audioService.getPlaylist() == null
                           || activity.audioService.getPlaylist().matches(activity.playlist) );

            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlaylistMode playlistMode = activity.getShuffleMode();

            final Playlist loadedPlaylist = Audio112395_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
               activity.playlist = loadedPlaylist;
               activity.playlist.setRepeatMode(repeatMode);
               activity.playlist.setPlaylistMode(playlistMode);

               activity.syncServicePlaylist(activity.playlist);

               activity.bindListView(activity.getListView());

               activity.updateIndicators();

               // if this activity's playlist was playing, hand the new one to the service
               if (wasPlaying && activity.audioService != null) {
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.refresh();
               }
            }
            // Runs even when the static slot is empty, so the spinner shown by expandPlaylist does
            // not stay up after expansion finishes.
            activity.hideProgressAction();
         }
         else if ("com.braneno.bus.telolet.om.mania.Audio112395.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do
         }
         else if ("com.braneno.bus.telolet.om.mania.Audio112395.PlaylistManager.broadcast.ERROR".equals(action)) {
            status = null;
            // A missing STATUS extra is ignored; a name that is not a PlaylistStatus constant
            // makes valueOf throw IllegalArgumentException.
            String statusAsString = intent.getStringExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.STATUS");
            if (statusAsString != null) {
               status = PlaylistStatus.valueOf(statusAsString);
               // Only ERROR_EXPANDING has a reaction, clearing the spinner; other failure statuses
               // leave the screen unchanged.
               switch (status) {
                  case ERROR_EXPANDING:
                     activity.hideProgressAction();
                     break;
               }
            }
         }
      }

   }

   /**
    * {@link BroadcastReceiver} implementation to receive messages from {@linkplain AudioCacheService}.
    */
   public static class AudioCacheServiceReceiver extends BroadcastReceiver {
      Audio112395 activity;

      @Override
      public void onReceive(final Context context, final Intent intent) {
         // cache broadcasts need no handling here
      }
   }

   static boolean sEnabled = true;

   /**
    * Shared by every instance; onCreate asks it for the "classic" theme when configuring the
    * action bar.
    */
   private static ThemeHelper sThemeHelper = new ThemeHelper();

   /**
    * Dialog ids for showDialog and onCreateDialog; id 3 is used inline for the progress dialog
    * shown while track info is fetched.
    */
   final static int ABOUT_DIALOG = 0;
   final static int TRACK_INFO_DIALOG = 2;

   AudioCacheStore pendingLoader;
   private PlaylistManagerReceiver playlistManagerReceiver;
   /**
    * Created when the activity is constructed, so runnables posted to it run on the thread that
    * built the activity.
    */
   private final Handler handler = new Handler();

   // refresh item of the options menu, null while the refresh action is hidden
   private MenuItem refreshMenuItem;
   /**
    * Remembers a request to show the refresh spinner made before the options menu existed;
    * onCreateOptionsMenu applies it, and it survives recreation in the saved bundle.
    */
   private boolean progressPending;
   /**
    * Whether the options menu keeps its refresh item; onCreate sets it for expandable playlists.
    */
   private boolean needRefreshAction;
   /**
    * True when the resource arrays need the playlist manager to expand them; it decides load
    * versus direct build in onCreate, saving in onStop and reloading in onRestart.
    */
   private boolean playlistExpandable;

   // allow us to share list scroll position across configuration changes(ie: rotation)
   private Parcelable listState;
   /**
    * Both connections hold this activity; onStart binds with them and onStop unbinds.
    */
   private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
   private ServiceConnection playlistConnection = new CacheServiceConnection(this);
   private boolean retainingInstance;
   /**
    * -1 until onCreate reads the theme id from ActionBarHelper; afterwards it themes the action
    * bar and picks the app name used in share text.
    */
   int mediaType = - 1;
   private PlayerType playerType = PlayerType.STREAM;
   /**
    * serviceBound and serviceBindPending together keep onStart and playTrack from binding twice;
    * onStop unbinds when either is set and clears both.
    */
   boolean serviceBound = false;
   private boolean serviceBindPending = false;
   /**
    * These flags gate the context-menu entries and their handlers; all start true.
    */
   private boolean enableRingtone = true;
   private boolean enableNotification = true;
   private boolean enableAlarm = true;
   private boolean enableShare = true;
   private boolean enableShareMenu = true;
   boolean pendingRefresh = false;
   /**
    * Background cache sync started by syncCacheState; only one is held at a time and onStop
    * cancels it.
    */
   private CacheSyncTask metadataTask;
   private SetRingtoneReceiver setRingtoneReceiver;

   private int displayRotation = - 1;
   private Toast toast = null;
   /**
    * Added to every list index before it is used as a playlist index, in clicks, the context menu
    * and its handler.
    */
   private int listOffset;

   /**
    * Null until the playback connection delivers the service and again after onDestroy; uses are
    * guarded by a null check or by isPlayingPlaylist.
    */
   AudioService audioService;
   private AudioServiceReceiver audioServiceReceiver;
   AudioCacheService audioCacheService;
   /**
    * This screen's playlist; replaced wholesale when the manager broadcasts a loaded or expanded
    * playlist, and handed by reference to the list adapter.
    */
   Playlist playlist;

   /**
    * Tracks the cache-service binding: onStart binds when it is false, and onStop unbinds only
    * when it is true and then resets it.
    */
   boolean serviceRequested;

   private ImageView albumArtView;

   private TextView trackTitleView;

   private ImageButton playButton;
   private ImageButton pauseButton;

   TextView timeCurrentView;
   private TextView timeTotalView;

   /**
    * When set, the next bindListView with a service bound may start track 0, and then clears it;
    * onCreate resets it to false.
    */
   boolean pendingSync;

   /**
    * Looked up again by every updatePlaybackUi and nulled in onStop, so a seek bar from an old
    * layout is not kept.
    */
   SeekBar seekBar;

   /**
    * Used for track info dialog.
    */
   AudioItem gettingTrackInfoItem;

   /**
    * Saved so we don't refetch info if we don't have to.
    */
   volatile String lastBad7Html;

   /**
    * True while the track info dialog is up; saved in the bundle and, like a pending
    * gettingTrackInfoItem, forces maxAge 0 on the next load in onCreate.
    */
   boolean showingTrackInfo;
   private View trackInfoView;
   /**
    * Track info dialog text, filled by setTrackInfo and read by onPrepareDialog; all of it is
    * saved and restored so the dialog can be refilled after recreation.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Scroll offset of the dialog's scroll view, captured in onSaveInstanceState only while the
    * dialog is showing.
    */
   int trackInfoScrollY;

   /**
    * Task fetching info for gettingTrackInfoItem; cleared when the info arrives or the asset
    * cannot be opened, and cancelled in onDestroy.
    */
   BackgroundTask trackInfoTask;

   /**
    * progressUpdater runs BlinkRunnable between startProgressTimer and stopProgressTimer;
    * progressRunnable is posted on the seek bar one second after each updatePlaybackUi that finds
    * the track playing.
    */
   ProgressTimer progressUpdater = new ProgressTimer(new BlinkRunnable(this));
   Runnable progressRunnable = new ProgressUpdateRunnable(this);

   /**
    * Current status
    */
   String statusText;

   /**
    * Return track title and the item's extra details in the format:
    * "Listening to title (artist, album, year)"
    * 
    * @param item
    * AudioItem object, or null.
    * @return
    * Final text as a String.
    */
   private String getTrackDescription(final AudioItem item) {
      String trackDescription = "";
      // Example: title Song, artist Ann, no album, year 1999, hidden URI gives "Song (Ann, 1999)",
      // which then fills the listening_to format. An item with no title falls back to its URI
      // alone and skips the details; a null item formats an empty string.
      if (item != null) {
         trackDescription = item.getTitle();
         if (trackDescription == null || trackDescription.length() <= 0) {
            final String uri = item.getUri();
            if (uri != null && uri.length() > 0) {
               trackDescription = item.getUri();
            }
            else {
               trackDescription = "";
            }
         }
         else {
            final String artist = item.getArtist();
            final String album = item.getAlbum();
            final String year = item.getYear();
            final boolean hasArtist = artist != null && artist.length() > 0;
            final boolean hasAlbum = album != null && album.length() > 0;
            final boolean hasYear = year != null && year.length() > 0;
            // Details go inside one pair of parentheses joined by ", " in artist, album, year
            // order, skipping empty ones; with none present no parentheses are added.
            if (hasArtist || hasAlbum || hasYear) {
               trackDescription += " (";
               if (hasArtist) {
                  trackDescription += artist;
                  if (hasAlbum) {
                     trackDescription += ", " + album;
                  }
                  if (hasYear) {
                     trackDescription += ", " + year;
                  }
               }
               else if (hasAlbum) {
                  trackDescription += album;
                  if (hasYear) {
                     trackDescription += ", " + year;
                  }
               }
               else if (hasYear) {
                  trackDescription += year;
               }
               trackDescription += ")";
            }
            // A visible URI is appended after a single space.
            if (item.isUriVisible()) {
               if (trackDescription.length() > 0) {
                  trackDescription += " ";
               }
               trackDescription += item.getUri();
            }
         }
      }
      // The result always goes through the listening_to format string, even when the description
      // part is empty.
      return getString(R.string.listening_to, trackDescription);
   }

   /**
    * Sets a playlist item as a sound via {@linkplain SetRingtoneService}.
    * 
    * @param position
    * Position of the item in the playlist.
    * @param type
    * Ringtone type (1: ringtone, 2: notification, 4: alarm).
    */
   private void setAsSound(final int position, final int type) {
      // Checks run in order: mounted external storage, a playlist, a valid index with a non-null
      // item, not a live stream, and for ringtones a phone radio. Each failure shows a long toast
      // and nothing is sent.
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
         AudioItem item = null;
         if (playlist != null) {
            // An invalid index leaves item null, which falls into the could-not-get-item toast
            // below.
            if (playlist.isValidIndex(position)) {
               item = playlist.getItem(position);
            }
            if (item != null) {
               if (item.getUriType().isLiveStream()) {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG)
                           .show();
               }
               else if ( ! canUseCellular() && type == RingtoneManager.TYPE_RINGTONE) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                           .show();
               }
               else {
                  // SetRingtoneService does the work from the item, the playlist folder and the
                  // type, and reports back with RINGTONE_SET or ERROR.
                  final Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.braneno.bus.telolet.om.mania.SetRingtoneService.AUDIO_ITEM", item);
                  intent.putExtra("com.braneno.bus.telolet.om.mania.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                  intent.putExtra("com.braneno.bus.telolet.om.mania.SetRingtoneService.RINGTONE_TYPE", type);
                  startService(intent);
               }
            }
            else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                        .show();
            }
         }
         else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                     .show();
         }
      }
      else {
         // getTypeName throws IllegalArgumentException for a type other than 1, 2 or 4, on this
         // path as on the others.
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG)
                  .show();
      }
   }

   /**
    * Asks the playlist manager to read Audio112395_playlist.json, passing maxAge in milliseconds;
    * the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED on PlaylistManagerReceiver.
    */
   private void loadPlaylist(final long maxAge) {
      final Intent intent = new Intent("com.braneno.bus.telolet.om.mania.Audio112395.PlaylistManager.action.LOAD", null, this,
                                          Audio112395_PlaylistManager.class);
      intent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.FILENAME", "Audio112395_playlist.json");
      intent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
      startService(intent);
   }

   /**
    * Attaches playlist to the list, restores the saved scroll position, and, if a sync is pending,
    * may start playback. Called after a direct build in onCreate, after each manager broadcast,
    * and when expandPlaylist cannot start.
    */
   void bindListView(final ListView listView) {
      if (listView != null) {
         // The adapter is created once; later calls swap in the new playlist so the ListView keeps
         // the same adapter. An existing adapter is assumed to be a PlaylistAdapter, or the cast
         // throws.
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio112395));
         }
         else {
            final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) adapter.setPlaylist(playlist);
         }

         // Restore the previous position if saved.
         final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
         if (preferences != null) {
            // listIndex and listTop come from savePlaylistState: first visible row and its top
            // offset in pixels, defaulting to 0 and 0, the top of the list.
            final int listIndex = preferences.getInt("listIndex", 0);
            final int listTop = preferences.getInt("listTop", 0);
            getListView().setSelectionFromTop(listIndex, listTop);
         }

         if (pendingSync && playlist != null && audioService != null) {
            final boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
            // Playback starts from the first track only when the service is idle, or ready but
            // holding another playlist; a service already on this playlist is left alone. The flag
            // clears either way, so this happens at most once per request.
            if (audioService.isIdle()
                     || audioService.isReady() && ! playingThisPlaylist) {
               playTrack(0);
            }
            pendingSync = false;
         }
      }
   }

   /**
    * Fill the track info fields from the item and the stream status.
    */
   void setTrackInfo(final AudioItem item, final ResolvedStream resolvedStream) {
      // Requires a non-null item. ResolvedStream.empty() is compared by reference, so only that
      // exact instance or null skips the stream section.
      if (resolvedStream != null && resolvedStream != ResolvedStream.empty()) {
         final String lineSeparator = System.getProperty("line.separator");
         if (resolvedStream.getCurrentSong().length() > 0) {
            // Example: title Radio X with current song Y gives Radio X, two line separators, then
            // Y; an empty current song leaves just the title.
            trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + resolvedStream.getCurrentSong();
         }
         else {
            trackInfoTitle = item.getTitle();
         }
         // Builds five lines: online or offline by getStatus() != 0, current and unique listeners,
         // peak listeners, maximum listeners, and bitrate, each from a format string resource.
         trackInfoShoutcast = new StringBuilder()
                  .append(resolvedStream.getStatus() != 0
                           ? getString(R.string.metadata_status_online)
                           : getString(R.string.metadata_status_offline))
                  .append(lineSeparator)
                  .append(getString(R.string.metadata_current_listeners,
                           Integer.valueOf(resolvedStream.getCurrentListeners()),
                           Integer.valueOf(resolvedStream.getUniqueListeners())))
                  .append(lineSeparator)
                  .append(getString(R.string.metadata_peak_listeners,
                           Integer.valueOf(resolvedStream.getPeakListeners())))
                  .append(lineSeparator)
                  .append(getString(R.string.metadata_max_listeners,
                           Integer.valueOf(resolvedStream.getMaxListeners())))
                  .append(lineSeparator)
                  .append(getString(R.string.metadata_bitrate,
                           Integer.valueOf(resolvedStream.getBitrate())))
                  .toString();
      }
      else {
         trackInfoTitle = item.getTitle();
         trackInfoShoutcast = "";
      }
      // Artist, album and year are cleared on each call, so onPrepareDialog hides those sections
      // for info built here.
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.getDescription();
   }

   /**
    * Called when info is ready. Clears the task and pending item so onSaveInstanceState stops
    * saving GettingTrackInfo, then posts TrackReadyRunnable to the handler; with no handler
    * nothing is shown.
    */
   void showTrackInfo(final AudioItem item, final ResolvedStream resolvedStream) {
      trackInfoTask = null;
      gettingTrackInfoItem = null;

      if (handler != null) {
         handler.post(new TrackReadyRunnable(this, item, resolvedStream));
      }
   }

   /**
    * A lost cache service is dropped, so the null checks stop calls into it.
    */
   void handleCacheDisconnect() {
      audioCacheService = null;
   }

   /**
    * Brings the cache service's entries in line with the player in the background; onStop cancels
    * the task.
    */
   void syncCacheState() {
      // Any earlier sync is cancelled, interrupting it if running, before a new one starts, so at
      // most one CacheSyncTask is held; the task receives this activity through its audio field
      // before execute.
      if (metadataTask != null) {
         metadataTask.cancel(true);
      }
      metadataTask = new CacheSyncTask();
      metadataTask.audio = this;
      metadataTask.execute();
   }

   private void updateShuffleIndicator(PlaylistMode mode) {
      final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
      if (shuffleIndicator != null) {
         // Any mode other than SHUFFLE shows the off icon.
         switch (mode) {
            case SEQUENTIAL:
               shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
            case SHUFFLE:
               shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
               break;
            default:
               shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
         }
      }
   }

   /**
    * Applies a shuffle mode to this screen's playlist and to the service's, redraws the indicator,
    * stores the mode name under PLAYLIST_MODE for getShuffleMode, and shows the toast text when it
    * is non-empty.
    */
   private void setPlaylistMode(PlaylistMode mode, String toast) {
      if (playlist != null) {
         playlist.setPlaylistMode(mode);
         // Turning shuffle on reshuffles immediately; switching back to SEQUENTIAL only changes
         // the mode.
         if (mode == PlaylistMode.SHUFFLE) {
            playlist.shuffle();
         }
      }

      Playlist servicePlaylist;
      if (audioService != null) {
         servicePlaylist = audioService.getPlaylist();
      }
      else {
         servicePlaylist = null;
      }

      if (servicePlaylist != null) {
         servicePlaylist.setPlaylistMode(mode);

         // The service copy is shuffled separately only when there is no local playlist or
         // sharesOrderWith reports that the two do not share an order.
         if (mode == PlaylistMode.SHUFFLE) {
            if (playlist == null || ! servicePlaylist.sharesOrderWith(playlist)) {
               servicePlaylist.shuffle();
            }
         }
      }

      updateShuffleIndicator(mode);
      final SharedPreferences settings = getSharedPreferences("com.braneno.bus.telolet.om.mania.AudioActivity", MODE_PRIVATE);
      if (settings != null) {
         final SharedPreferences.Editor editor = settings.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            // commit() writes synchronously, so a getShuffleMode right after reads the new value.
            editor.commit();
         }
      }
      if (toast != null && toast.length() > 0) {
         showToast(toast);
      }

   }

   private void updateRepeatIndicator(RepeatMode mode) {
      final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
      if (repeatIndicator != null) {
         // Any mode outside the three known ones falls back to the off icon.
         switch (mode) {
            case OFF:
               repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
            case ONE_TRACK:
               repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
               break;
            case ALL_TRACKS:
               repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
               break;
            default:
               repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
         }
      }
   }

   /**
    * Set repeat mode for the service and playlist, showing the optional toast text.
    * 
    * @param mode
    * @param toast
    */
   private void setRepeatMode(RepeatMode mode, String toast) {
      // Unlike setPlaylistMode, the repeat mode goes to the service itself rather than to the
      // service's playlist.
      if (audioService != null) audioService.setRepeatMode(mode);
      if (playlist != null) playlist.setRepeatMode(mode);
      updateRepeatIndicator(mode);
      final SharedPreferences settings = getSharedPreferences("com.braneno.bus.telolet.om.mania.AudioActivity", MODE_PRIVATE);
      if (settings != null) {
         final SharedPreferences.Editor editor = settings.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }
      if (toast != null && toast.length() > 0) {
         showToast(toast);
      }
   }

   private void updatePlayPauseButtons(final boolean isPlaying) {
      // show the pause button only while this activity's playlist is the one playing
      final boolean showPause = isPlaying && isPlayingPlaylist();
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }

      if (playButton != null) {
         if (showPause) {
            playButton.setVisibility(View.GONE);
         }
         else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         if (showPause) {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Check whether a cached copy of the given URI exists.
    */
   boolean isCached(final String uri) {
      // False when the cache service is not bound or the URI is empty; otherwise checks that a
      // file exists at the path the cache service gives for the URI.
      return audioCacheService != null && uri != null && uri.length() > 0
               && new File(audioCacheService.getPath(uri)).exists();
   }

   /**
    * Compare given <code>html</code> to {@linkplain #lastBad7Html} to determine if it is new or not.
    * 
    * @param html
    * HTML String.
    * @return
    * True if <code>html</code> has changed, or <code>false</code> if <code>html</code> and {@linkplain #lastBad7Html}
    * are the same.
    */
   private boolean isNewBadHtml(final String html) {
      // onPrepareDialog passes the live stream's URI here; null is never new, and an equal string
      // means the stored status is reused without a fetch.
      return html != null && ! html.equals(lastBad7Html);
   }

   /**
    * Starts playback of a list position through the service. getListAdapter() must be set, and the
    * item is read from the adapter, so position is an adapter index. With no service bound, only
    * the playlist cursor moves.
    */
   private void playTrack(int position) {
      if (playlist != null) playlist.setCurrentIndex(position);
      final AudioItem item = (AudioItem) getListAdapter().getItem(position);
      if (item != null) {
         if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Auto-play is turned off before the play intent goes out; the TRACK_INDEX extra tells
            // the service which track to start.
            audioService.setAutoPlay(false);

            final Intent intent = new Intent(audioService.getPlayAction(), null, Audio112395.this, audioService.getClass());
            intent.putExtra("com.braneno.bus.telolet.om.mania.extra.TRACK_INDEX", position);
            startService(intent);
            // Nulling the cached title view makes the next updatePlaybackUi look the view up again
            // and set the now-playing text.
            trackTitleView = null;
            
            // If the service was not bound yet, the play intent doubles as the bind intent and the
            // pending flag keeps onStart from binding again; otherwise the UI refreshes at once.
            if (! serviceBound)
            {
               serviceBindPending = true;
               bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
               updatePlaybackUi();
         }
      }
   }

   /**
    * Hand a newly loaded playlist to the service, keeping its current track where possible.
    */
   private void syncServicePlaylist(final Playlist loadedPlaylist) {
      if (audioService != null && loadedPlaylist != null) {
         final Playlist servicePlaylist = audioService.getPlaylist();
         // With no playlist in the service, the loaded one is handed over as it is.
         if (servicePlaylist != null) {
            // playlist already points at loadedPlaylist when the receiver calls this, so an
            // equivalent service playlist skips index recovery and only passes on the player
            // state.
            if ( ! servicePlaylist.isEquivalentTo(playlist)) {
               // A service holding an unrelated playlist is left untouched.
               if ( ! servicePlaylist.matches(loadedPlaylist)) {
                  return;
               }
               // if just loaded playlist contains currently playing track, set current track index to same value
               int currentTrackIndex = servicePlaylist.getCurrentIndex();
               // The service's index is trusted only if it is set and still points at the item the
               // service is playing. Otherwise the playing item is searched in the loaded list by
               // item, then by URI. Example: the old list's index 3 being index 5 in the loaded
               // list makes the loaded list's current index 5.
               if (currentTrackIndex == -1
                        || !AudioItem.isSame(servicePlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
                  // try to look up track in old playlist and get its position in the new one
                  final AudioItem servicePlaylistCurrentTrack = audioService.getCurrentItem();
                  if (servicePlaylistCurrentTrack != null) {
                     currentTrackIndex = loadedPlaylist.indexOf(servicePlaylistCurrentTrack);
                     if (currentTrackIndex == -1) {
                        // try again to look up track in old playlist, this time searching by URI
                        currentTrackIndex = loadedPlaylist.indexOf(servicePlaylistCurrentTrack.getUri());
                     }
                  }
                  else {
                     currentTrackIndex = -1;
                  }
               }
               // A -1 or out-of-range result leaves the loaded playlist's own current index
               // unchanged.
               if (loadedPlaylist.isValidIndex(currentTrackIndex)) {
                  loadedPlaylist.setCurrentIndex(currentTrackIndex);
               }
            }
            // The loaded playlist takes the service's current player state before it replaces the
            // service's playlist.
            loadedPlaylist.setPlayerState(audioService.getState());
         }
         audioService.setPlaylist(loadedPlaylist);
         audioService.refresh();
      }
   }

   /**
    * Display a toast. If a toast has already been created, its text will be updated to <code>text</code>, rather
    * than creating a new toast instance.
    * 
    * @param text
    * String to show.
    */
   private void showToast(final String text) {
      // Empty or null text shows nothing. One Toast is reused, so rapid calls replace the text
      // instead of queueing new toasts.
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
    * Update total play time TextView for currently playing track.
    * 
    * @param time
    * Text to put in view.
    */
   private void setTimeTotal(final String time) {
      // Looked up lazily; if the layout has no time_total view the call does nothing.
      if (timeTotalView == null) {
         timeTotalView = (TextView) Audio112395.this.findViewById(R.id.time_total);
      }

      if (timeTotalView != null) {
         timeTotalView.setText(time);
      }
   }

   private String getTypeName(int type) {
      // Maps RingtoneManager types 1, 2 and 4 to display names; any other value throws
      // IllegalArgumentException.
      switch (type) {
         case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
         case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
         case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
         default :
            throw new IllegalArgumentException("Invalid type: " + type);
      }
   }

   /**
    * Update current play time TextView for currently playing track.
    * 
    * @param time
    * Text to put in view.
    */
   final void setTimeCurrent(final String time) {
      if (timeCurrentView == null) {
         timeCurrentView = (TextView) Audio112395.this.findViewById(R.id.time_current);
      }

      if (timeCurrentView != null) {
         timeCurrentView.setText(time);
      }
   }

   /**
    * Allow PlaylistManager to expand preset playlist, and save it after expanding.
    */
   final void expandPlaylist() {
      // Puts a preset holding only id, update mode, modes and activity name into the manager's
      // static slot, then sends the resource-array ids so the manager fills in the tracks and
      // saves to Audio112395_playlist.json. The spinner shown here is cleared by PLAYLIST_EXPANDED
      // or an ERROR_EXPANDING status.
      final Intent intent = new Intent("com.braneno.bus.telolet.om.mania.Audio112395.PlaylistManager.action.EXPAND", null,
                                          getApplicationContext(), Audio112395_PlaylistManager.class);
      final Playlist preset = new PlaylistBuilder(this).setId("Audio112395/playlist_564580_341420_112395")
               .setUpdateMode(PlaylistUpdateMode.AUTOMATIC)
               .setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode())
               .setActivityName(getClass().getName()).build();
      // If the builder yields null, the user is told and the list is bound to whatever playlist is
      // already set.
      if (preset != null) {
         Audio112395_PlaylistManager.setCurrentPlaylist(preset);
         intent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.FILES_RES_ID", R.array.Audio112395_track_files);
         intent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio112395_track_titles);
         intent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio112395_track_descriptions);
         intent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio112395_track_types);
         intent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.FILENAME", "Audio112395_playlist.json");
         intent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         showProgressAction();
      }
      else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                  .show();
         bindListView(getListView());
      }

   }

   /**
    * Update status.
    * 
    * @param text
    * Text to put in view.
    */
   final void setTrackTitle(final String text) {
      // statusText is updated first, so receivers and onSaveInstanceState see the text even when
      // the view is absent.
      statusText = text;
      if (trackTitleView == null) {
         trackTitleView = (TextView) findViewById(R.id.track_title);
      }

      if (trackTitleView != null) {
         trackTitleView.setText(text);
      }
   }

   final RepeatMode getRepeatMode() {
      // Returns the stored REPEAT_MODE, OFF when none is stored. valueOf throws
      // IllegalArgumentException for an unknown stored name, and the playlist or service fallback
      // below is reached only when settings is null.
      RepeatMode repeatMode = null;
      final SharedPreferences settings = getSharedPreferences("com.braneno.bus.telolet.om.mania.AudioActivity", MODE_PRIVATE);
      if (settings != null) {
         repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
      }
      if (repeatMode == null) {
         if (playlist != null) repeatMode = playlist.getRepeatMode();
         else if (audioService != null) repeatMode = audioService.getRepeatMode();
         else repeatMode = RepeatMode.OFF;
      }
      return repeatMode;
   }

   final PlaylistMode getShuffleMode() {
      // Same lookup as getRepeatMode, for PLAYLIST_MODE, defaulting to SEQUENTIAL.
      PlaylistMode shuffleMode = null;
      final SharedPreferences settings = getSharedPreferences("com.braneno.bus.telolet.om.mania.AudioActivity", MODE_PRIVATE);
      if (settings != null) {
         shuffleMode = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
      }
      if (shuffleMode == null) {
         if (playlist != null) shuffleMode = playlist.getPlaylistMode();
         else if (audioService != null) shuffleMode = audioService.getPlaylistMode();
         else shuffleMode = PlaylistMode.SEQUENTIAL;
      }
      return shuffleMode;
   }

   private void savePlaylistState() {

      // Records the first visible row and its top in pixels, read back by bindListView, plus the
      // playlist's player state and current index. Example: row 7 first with its top 12 px above
      // the list gives listIndex 7, listTop -12.
      final int listIndex = getListView().getFirstVisiblePosition();
      final View view = getListView().getChildAt(0);
      // An empty list has no first child, so the offset defaults to 0.
      final int listTop = view == null ? 0 : view.getTop();
      final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null) {
         final SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            // Put selected position so list can restore it, if returning
            editor.putInt("listIndex", listIndex);
            editor.putInt("listTop", listTop);
            if (playlist != null) {
               editor.putString("playerState", playlist.getPlayerState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }

   final boolean isPlayingPlaylist() {
      // True only when a service is bound and its playlist matches this screen's; the receivers
      // and the prev and next buttons branch on it.
      return audioService != null && playlist != null
               && playlist.matches(audioService.getPlaylist());
   }

   /**
    * Determine whether the device has a phone radio.
    * 
    * @return
    * True if it has one or no TelephonyManager is available, false otherwise.
    */
   private boolean canUseCellular() {
      final TelephonyManager tel = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
      // A missing TelephonyManager counts as having a radio, so only a device reporting
      // PHONE_TYPE_NONE is refused ringtones.
      return tel == null || tel.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   private void stopProgressTimer() {
      // Skipped entirely while timeCurrentView is still null; otherwise the timer stops and the
      // time label is forced visible.
      if (progressUpdater != null && timeCurrentView != null) {
         progressUpdater.stop();
         timeCurrentView.setVisibility(View.VISIBLE);
      }
   }

   private Intent createShareIntent() {
      // Builds plain-text share content in three tiers: the service's now-playing text plus a
      // visible URI when prepared, else the current playlist item's description, else the
      // listening_to text with the app name.
      Intent result;
      String trackDescription = "";
      if (audioService != null && audioService.isPrepared()) {
         final String itemDescription = audioService.getNowPlayingText();
         // The no_track placeholder is not shared, so it is skipped.
         if (itemDescription != null && itemDescription.length() > 0
                  && !itemDescription.equals(getString(R.string.no_track))) {
            trackDescription = getString(R.string.listening_to, itemDescription);
         }
         final AudioItem metadata = audioService.getCurrentItem();
         if (metadata != null && metadata.isUriVisible()) {
            if (trackDescription.length() > 0) {
               trackDescription += " ";
            }
            trackDescription += metadata.getUri();
         }
      }
      else if (playlist != null) {
         final int playFromPosition = playlist.getCurrentIndex();
         // -1 means no current track, which leaves the text empty and drops to the app-name
         // fallback.
         if (playFromPosition != - 1) {
            trackDescription = getTrackDescription(playlist.getCurrentItem());
         }
      }
      if (trackDescription.length() == 0) {
         trackDescription = getString(R.string.listening_to, ActionBarHelper.getAppName(Audio112395.this, mediaType));
      }
      result = new Intent(Intent.ACTION_SEND);
      result.setType("text/plain");
      result.putExtra(Intent.EXTRA_TEXT, trackDescription);
      return result;
   }

   private void showProgressAction() {
      // Before onCreateOptionsMenu the refresh item does not exist, so the request is parked in
      // progressPending and replayed when the menu is built.
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         progressPending = false;
      }
      else {
         progressPending = true;
      }
   }

   private void resetSeekBar() {
      // Looks the seek bar up again if onStop cleared it, then rewinds both bar and label to zero.
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      if (seekBar != null) {
         seekBar.setProgress(0);
      }
      setTimeCurrent("0:00");
   }

   final void hideProgressAction() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }
      // Cleared even with no menu item, so a later menu does not show a spinner for work that has
      // finished.
      progressPending = false;
   }

   final void updatePlaybackUi() {
      // Re-reads the seek bar from the layout on each call. The bar is enabled only for this
      // screen's playlist; for a prepared track its max becomes the duration and its progress the
      // position, both also shown as text, with -1 from the service shown as 0:00.
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      if (seekBar != null) {
         if (audioService != null && isPlayingPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.isPrepared()) {
               seekBar.setMax(audioService.getDuration());
               // The title is refreshed only when the view cache was cleared, as playTrack and
               // onStop do.
               if (trackTitleView == null) {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               final int currentPosition = audioService.getCurrentPosition();
               if (currentPosition != - 1) {
                  seekBar.setProgress(currentPosition);
                  setTimeCurrent(TimeFormat.format(currentPosition));
               }
               else {
                  seekBar.setProgress(0);
                  setTimeCurrent("0:00");
               }
               final int duration = audioService.getDuration();
               if (duration != - 1) {
                  setTimeTotal(TimeFormat.format(duration));
               }
               else {
                  setTimeTotal("0:00");
               }
               // keep the seek bar updating while playing
               if (audioService.isPlaying()) {
                  // This is a single delayed post; any further updates depend on progressRunnable.
                  seekBar.postDelayed(progressRunnable, 1000);
               }
            }
            else {
               seekBar.setProgress(0);
            }
            // A new listener object is attached on every call and replaces the previous one.
            seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(
                     this));
            // Buttons follow isPlaying, and updatePlayPauseButtons still shows pause only for this
            // screen's playlist.
            updatePlayPauseButtons(audioService.isPlaying());
         }
         else {
            seekBar.setEnabled(false);
         }
      }
   }

   final void savePlaylist() {
      // let the playlist manager save the playlist
      final Intent intent = new Intent("com.braneno.bus.telolet.om.mania.Audio112395.PlaylistManager.action.SAVE", null, this,
                                          Audio112395_PlaylistManager.class);
      intent.putExtra("com.braneno.bus.telolet.om.mania.PlaylistManager.extra.FILENAME", "Audio112395_playlist.json");
      // The static slot is set before SAVE is sent, so the manager writes this screen's current
      // playlist object.
      Audio112395_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }

   void startProgressTimer() {
      if (progressUpdater != null) {
         progressUpdater.start();
      }
   }

   void updateIndicators() {
      // Both indicators are drawn from the stored modes rather than from the playlist.
      updateShuffleIndicator(getShuffleMode());
      updateRepeatIndicator(getRepeatMode());
   }

   @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        
    }  

   @Override
   public void onBackPressed() {
      // ScreenLifecycle gets the back press before the default handling finishes the activity.
      ScreenLifecycle.onBackPressed(this);
      super.onBackPressed();
   }

   @Override
   public void onClick(final View target) {
      if (target != null) {
         switch (target.getId()) {
            case R.id.play:
               if (audioService != null) {
                  // Play hands this screen's playlist to the service first, so it can switch the
                  // service away from another playlist; the track is the playlist's current index,
                  // or 0 without a playlist.
                  audioService.setPlaylist(playlist);
                  audioService.refresh();

                  final Intent intent = new Intent(audioService.getPlayAction(), null, Audio112395.this, audioService.getClass());
                  intent.putExtra("com.braneno.bus.telolet.om.mania.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                  intent.putExtra("com.braneno.bus.telolet.om.mania.extra.PLAYER_TYPE", 0);
                  startService(intent);
               }
               break;
            case R.id.pause:
               if (audioService != null) {
                  final Intent intent = new Intent(audioService.getPauseAction(), null, Audio112395.this, audioService.getClass());
                  startService(intent);
               }
               break;
            case R.id.stop:
               if (audioService != null) {
                  final Intent intent = new Intent(audioService.getStopAction(), null, Audio112395.this, audioService.getClass());
                  startService(intent);
               }
               break;
            case R.id.prev:
               // When this playlist is the one playing, the service moves tracks; otherwise only
               // the local cursor moves and the list is redrawn to follow it.
               if (isPlayingPlaylist()) {
                  final Intent intent = new Intent(audioService.getPreviousAction(), null, Audio112395.this, audioService.getClass());
                  startService(intent);
               }
               else if (playlist != null) {
                  playlist.previous();
                  final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null) adapter.notifyDataSetChanged();
               }
               else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                           .show();
               }
               break;
            case R.id.next:
               if (isPlayingPlaylist()) {
                  final Intent intent = new Intent(audioService.getNextAction(), null, Audio112395.this, audioService.getClass());
                  startService(intent);
               }
               else if (playlist != null) {
                  playlist.next(TrackAdvanceType.MANUAL);
                  final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null) adapter.notifyDataSetChanged();
               }
               else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                           .show();
               }
               break;
            case R.id.indicator_shuffle_box:
               // Toggles between SEQUENTIAL and SHUFFLE based on the stored mode, not the
               // playlist's own mode.
               PlaylistMode shuffleMode = getShuffleMode();
               if (shuffleMode == PlaylistMode.SEQUENTIAL) {
                  setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
               }
               else {
                  setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
               }
               break;
            case R.id.indicator_repeat_box:
               RepeatMode repeatMode = getRepeatMode();
               // Each tap advances OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
               switch (repeatMode) {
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
               break;
         }
      }
   }

   @Override
   public boolean onContextItemSelected(final android.view.MenuItem item) {
      boolean result;
      // The item id carries the list index set in onCreateContextMenu and the group id selects the
      // action; listOffset is added back to reach the playlist index. An id of -1 goes to the
      // default handler.
      final int position = item.getItemId();
      if (position != - 1) {
         result = true; // we'll handle click ourselves
         final int absolutePosition = listOffset + position;
         switch (item.getGroupId()) {
            // Groups 1 to 3 set the item as ringtone, notification or alarm sound through
            // setAsSound, each only while its option is enabled.
            case 1:
               if (enableRingtone) {
                  setAsSound(absolutePosition, RingtoneManager.TYPE_RINGTONE);
               }
               break;
            case 2:
               if (enableNotification) {
                  setAsSound(absolutePosition, RingtoneManager.TYPE_NOTIFICATION);
               }
               break;
            case 3:
               if (enableAlarm) {
                  setAsSound(absolutePosition, RingtoneManager.TYPE_ALARM);
               }
               break;
            // Group 4 shares a text description of the long-pressed item rather than of the
            // playing track.
            case 4:
               if (enableShare) {
                  Intent intent = null;
                  if (playlist != null) {
                     final AudioItem audioItem = playlist.getItem(absolutePosition);
                     if (audioItem != null) {
                        String trackDescription = getTrackDescription(audioItem);
                        if (trackDescription.equals("")) {
                           trackDescription = getString(R.string.listening_to, ActionBarHelper.getAppName(Audio112395.this, mediaType));
                        }
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, trackDescription);
                     }
                     else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                 .show();
                     }
                  }
                  else {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                              .show();
                  }
                  if (intent != null) {
                     startActivity(intent);
                  }
               }
               break;
            // Group 6 remembers the item and opens progress dialog 3; onPrepareDialog for id 3
            // then starts fetching the info.
            case 6:
               // show track info in dialog
               if (playlist != null) {
                  final AudioItem audioItem = playlist.getItem(absolutePosition);
                  if (audioItem != null) {
                     audioItem.getUriType().isLiveStream();
                     gettingTrackInfoItem = audioItem;
                     showDialog(3);
                  }
               }
               break;
            // Groups 11 and 12 download a cacheable, non-live item, with and without auto-play; a
            // bound cache service is called directly, otherwise the request goes as a DOWNLOAD
            // intent.
            case 11:
               if (playlist != null) {
                  final AudioItem audioItem = playlist.getItem(absolutePosition);
                  if (audioItem != null && audioItem.isCacheable() && !audioItem.getUriType().isLiveStream()) {
                     if (audioCacheService != null) {
                        audioCacheService.download(audioItem.getUri(), false, true);
                     }
                     else {
                        final Intent intent = new Intent("com.braneno.bus.telolet.om.mania.AudioCache.action.DOWNLOAD", null,
                                                            getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.braneno.bus.telolet.om.mania.extra.AUTOPLAY", true);
                        startService(intent);
                     }
                  }
               }
               break;
            case 12:
               if (playlist != null) {
                  final AudioItem audioItem = playlist.getItem(absolutePosition);
                  if (audioItem != null && audioItem.isCacheable() && !audioItem.getUriType().isLiveStream()) {
                     if (audioCacheService != null) {
                        audioCacheService.download(audioItem.getUri(), false, false);
                     }
                     else {
                        final Intent intent = new Intent("com.braneno.bus.telolet.om.mania.AudioCache.action.DOWNLOAD", null,
                                                            getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.braneno.bus.telolet.om.mania.extra.AUTOPLAY", false);
                        startService(intent);
                     }
                  }
               }
               break;
            case 13:
               // Cancelling needs the bound cache service; without it the request is dropped.
               if (playlist != null && audioCacheService != null) {
                  final AudioItem audioItem = playlist.getItem(absolutePosition);
                  if (audioItem != null) {
                     audioCacheService.cancelDownload(audioItem.getUri());
                  }
               }
               break;
            // Groups 14 and 15 both play the item at the pressed position.
            case 14:
               playTrack(absolutePosition);
               break;
            case 15:
               playTrack(absolutePosition);
               break;
            case 16:
               // Pause and stop act only when the pressed row is the current track of the playlist
               // the service is playing.
               boolean sync = audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(absolutePosition);
               if (sync) {
                  audioService.refresh();
                  audioService.setAutoPlay(false);

                  final Intent intent = new Intent(audioService.getPauseAction(), null, Audio112395.this, audioService.getClass());
                  startService(intent);
               }
               break;
            case 17:
               sync = audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(absolutePosition);
               if (sync) {
                  audioService.refresh();
                  audioService.setAutoPlay(false);

                  final Intent intent = new Intent(audioService.getStopAction(), null, Audio112395.this, audioService.getClass());
                  startService(intent);
               }
               break;
            case 18:
               // Group 18 resets the item's saved progress to 0 in the cache service, and for the
               // current track of the playing playlist also seeks the player to 0. The list
               // redraws only when something was reset.
               if (audioService != null && playlist != null) {
                  // if the item is the current track, release it in the service first
                  sync = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(absolutePosition);
                  boolean deleted = false;
                  if (sync) {
                     audioService.refresh();
                     audioService.setAutoPlay(false);
                     audioService.seekTo(0);
                     if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(absolutePosition), 0);
                     }
                     deleted = true;
                  }
                  else if (audioCacheService != null) {
                     audioCacheService.setProgress(playlist.getUri(absolutePosition), 0);
                     deleted = true;
                  }
                  if (deleted) {
                     final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                     if (adapter != null) adapter.notifyDataSetChanged();
                  }
               }
               break;
            case 19:
               // Group 19 deletes the cached copy, directly or through a DELETE intent when the
               // cache service is not bound.
               if (playlist != null) {
                  final AudioItem audioItem = playlist.getItem(absolutePosition);
                  if (audioItem != null) {
                     if (audioCacheService != null) {
                        audioCacheService.deleteCached(audioItem.getUri());
                     }
                     else {
                        final Intent intent = new Intent("com.braneno.bus.telolet.om.mania.AudioCache.action.DELETE", null, getApplicationContext(),
                                                            AudioCacheService.class);
                        intent.putExtra("com.braneno.bus.telolet.om.mania.extra.FROM_URI", audioItem.getUri());
                        startService(intent);
                     }
                  }
               }
               break;
            default:
               result = super.onContextItemSelected(item);
         }
      }
      else {
         result = super.onContextItemSelected(item);
      }
      return result;
   }

   @Override
   public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.audio_list);

      // The controls are inflated from a stub; setInflatedId(NO_ID) keeps the inflated layout's
      // own ids, so later lookups of play, pause and track_title find its views.
      final ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
      if (musicControlsStub != null) {
         musicControlsStub.setLayoutResource(R.layout.music_controls);
         musicControlsStub.setInflatedId(View.NO_ID);
         final View musicControls = musicControlsStub.inflate();
         if (musicControls != null) {
            final TextView trackTitle = (TextView) musicControls.findViewById(R.id.track_title);
            if (trackTitle != null) {
               // If ColorParser rejects the string, the title keeps its layout color.
               try {
                  trackTitle.setTextColor(ColorParser.parse("#bebebe"));
               }
               catch (IllegalArgumentException e) {}
            }
         }
         else {
            // If inflation yields nothing, the stub is hidden.
            musicControlsStub.setVisibility(View.GONE);
         }
      }

      // Every control routes to onClick; any control missing from the layout is skipped.
      if (playButton == null) {
         playButton = (ImageButton) Audio112395.this.findViewById(R.id.play);
      }
      if (playButton != null) {
         playButton.setOnClickListener(this);
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton) Audio112395.this.findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         pauseButton.setOnClickListener(this);
      }
      final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
      if (prevButton != null) {
         prevButton.setOnClickListener(this);
      }
      final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
      if (nextButton != null) {
         nextButton.setOnClickListener(this);
      }
      final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
      if (shuffleBox != null) {
         shuffleBox.setOnClickListener(this);
      }
      final View repeatBox = findViewById(R.id.indicator_repeat_box);
      if (repeatBox != null) {
         repeatBox.setOnClickListener(this);
      }

      // mediaType is read here, before the action bar is themed with it.
      if (mediaType == -1)
      {
         mediaType = ActionBarHelper.getThemeId(this);
      }

      final ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ActionBarHelper.configure(actionBar, false, sThemeHelper.getTheme(this, "classic"));
         ActionBarHelper.applyTheme(this, actionBar, mediaType);
      }

      final ListView list = getListView();
      registerForContextMenu(list);

      final View background = findViewById(R.id.background_frosting);
      if (background != null) {
         // ARGB color with alpha 0x7F, about half transparent, over gray.
         background.setBackgroundColor(0x7F333333);
      }

      // True when an info fetch was pending at save time, because onSaveInstanceState stores
      // GettingTrackInfo only then.
      boolean wasShowingGettingTrackInfoDialogBeforeRestart = false;

      // restore state saved before the activity was recreated
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         lastBad7Html = savedInstanceState.getString("LastBad7Html");
         gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
         // if TrackInfoTask was running during save, gettingTrackInfoItem will have been included
         wasShowingGettingTrackInfoDialogBeforeRestart = gettingTrackInfoItem != null;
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
         progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      // Reset on each creation, so bindListView will not start playback unless something sets the
      // flag again.
      pendingSync = false;

      // When the manager is idle, the playlist is either loaded through it when expandable, or
      // built directly from the four resource arrays and bound now.
      if (!Audio112395_PlaylistManager.isLoadingOrExpanding(this)) {
         playlistExpandable = Playlist.isExpandable(this,
                                                    R.array.Audio112395_track_types, R.array.Audio112395_track_files);

         if (playlistExpandable) {
            needRefreshAction = true;
            long maxAge;
            // maxAge is 0 while track info is being restored, otherwise DateUtils.DAY_IN_MILLIS,
            // 86,400,000 ms.
            if (showingTrackInfo || wasShowingGettingTrackInfoDialogBeforeRestart) {
               maxAge = 0L;
            }
            else {
               maxAge = DateUtils.DAY_IN_MILLIS;
            }
            loadPlaylist(maxAge);
         }
         else {
            playlist = new PlaylistBuilder(this).setId("Audio112395/playlist_564580_341420_112395")
                     .setTracks(this, R.array.Audio112395_track_files, R.array.Audio112395_track_titles, R.array.Audio112395_track_descriptions, R.array.Audio112395_track_types)
                     .setUpdateMode(PlaylistUpdateMode.AUTOMATIC)
                     .setPlaylistMode(getShuffleMode())
                     .setRepeatMode(getRepeatMode())
                     .setActivityName(getClass().getName())
                     .build();
            bindListView(list);
         }
      }
      else {
         // While the manager is still busy, its later broadcast delivers the playlist; only a
         // fresh start recomputes expandability, since a restored bundle already carries it.
         if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(this,
                                                       R.array.Audio112395_track_types, R.array.Audio112395_track_files);
            needRefreshAction = playlistExpandable;
         }
         // An expansion still in progress gets its spinner back after recreation.
         if (Audio112395_PlaylistManager.isExpanding(this)) {
            showProgressAction();
         }
      }

      // Hardware volume keys adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      final LinearLayout mainView = (LinearLayout) findViewById(R.id.contentLayout);
      ScreenLifecycle.onCreate(this, mainView);

      UsageTracker.track(this);

      final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      final Display display = windowManager.getDefaultDisplay();
      if (display != null) {
         displayRotation = display.getRotation();
      }

   }

   @Override
   public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      // Menu item ids are the raw list position, and onContextItemSelected adds listOffset back.
      // Nothing is added for a position outside the playlist.
      final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      final int position = info.position + listOffset;
      AudioItem item = null;
      if (playlist != null && playlist.isValidIndex(position)) {
         item = playlist.getItem(position);
         if (item != null) {
            // Track info is offered only when the item exists; a null item gets the generic
            // header.
            menu.setHeaderTitle(item.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         }
         else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         // The ringtone entry needs a phone radio, the same rule setAsSound enforces.
         if (enableRingtone && canUseCellular()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
         }
         if (enableNotification) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
         }
         if (enableAlarm) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }
         if (enableShare) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch (id) {
         case ABOUT_DIALOG:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
         case TRACK_INFO_DIALOG:
            // The inflated view is kept in trackInfoView so onPrepareDialog and
            // onSaveInstanceState can reach its text fields and scroll view.
            trackInfoView = LayoutInflater.from(this)
                     .inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                                                .setView(trackInfoView)
                                                .setPositiveButton(android.R.string.ok, new ClearFlagClickListener(
                                                                       this))
                                                .setOnCancelListener(new ClearFlagCancelListener(
                                                                       this))
                                                .create();
            break;
         case 3:
            // Id 3 is an indeterminate wait dialog whose cancel listener receives this activity.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelLoadTaskDialogListener(this));
            break;
         default :
            dialog = super.onCreateDialog(id);
            break;
      }
      return dialog;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      final MenuInflater inflater = getSupportMenuInflater();

      inflater.inflate(R.menu.audio_list_options_menu, menu);
      if (enableShareMenu) {
         final MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            final ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
            if (shareActionProvider != null) {
               shareActionProvider.setShareHistoryFileName("share_history.xml");
               // The share intent is computed once here, so it reflects the track at menu creation
               // time.
               final Intent shareIntent = createShareIntent();
               shareActionProvider.setShareIntent(shareIntent);
            }
         }
      }
      else {
         menu.removeItem(R.id.share);
      }
      inflater.inflate(R.menu.default_options_menu, menu);

      if (needRefreshAction) {
         // refreshMenuItem is kept only when the refresh action applies, and a spinner requested
         // earlier is shown now.
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (progressPending) {
            showProgressAction();
         }
      }
      else {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy() {
      ScreenLifecycle.onDestroy(this);

      super.onDestroy();

      // Cancels any running info fetch, then drops references to the service and to the album art
      // drawables.
      if (trackInfoTask != null) {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }

      gettingTrackInfoItem = null;

      this.audioService = null;

      if (albumArtView != null) {
         albumArtView.setImageDrawable(null);
         albumArtView.setBackgroundDrawable(null);
         albumArtView = null;
      }
   }

   @Override
   protected void onListItemClick(final ListView list, final View view, final int index, final long id) {
      final int position = listOffset + index;
      // A negative position is ignored; otherwise tapping a row plays it.
      if (position >= 0) {
         playTrack(position);
      }
      super.onListItemClick(list, view, index, id);
   }

   @Override
   public boolean onOptionsItemSelected(final MenuItem item) {
      boolean result;
      switch (item.getItemId()) {
         case R.id.stop:
            result = true;
            if (audioService != null) {
               final Intent intent = new Intent(audioService.getStopAction(), null, Audio112395.this, audioService.getClass());
               startService(intent);
            }
            break;
         case R.id.goto_current_track:
            result = true;
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                     .show();
            break;
         case R.id.refresh:
            savePlaylistState();
            expandPlaylist();
            result = true;
            break;
         case R.id.share:
            result = true;
            final Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            break;
         case R.id.shuffle_mode_off:
            // Shuffle items set the mode but return false, so ActionBarHelper and the default
            // handler still see them.
            result = false;
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
         case R.id.shuffle_mode_on:
            result = false;
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
         case R.id.repeat_mode_off:
            // Repeat items need a playlist; without one result is false and the item falls
            // through.
            result = true;
            if (playlist != null) setRepeatMode(RepeatMode.OFF, null); else result = false;
            break;
         case R.id.repeat_mode_single:
            result = true;
            if (playlist != null) setRepeatMode(RepeatMode.ONE_TRACK, null); else result = false;
            break;
         case R.id.repeat_mode_all:
            result = true;
            if (playlist != null) setRepeatMode(RepeatMode.ALL_TRACKS, null); else result = false;
            break;
         default :
            result = false;
      }
      // Anything not consumed goes to ActionBarHelper first, then to the superclass.
      if (!result) {
         result = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
      }
      return result;
   }

   @Override
   protected void onPause() {
      ScreenLifecycle.onPause(this);

      super.onPause();
      // List position and playlist state are saved every time the screen leaves the foreground.
      savePlaylistState();
      retainingInstance = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if (id == TRACK_INFO_DIALOG) {
         // Runs only while showingTrackInfo is set and the dialog view exists. Each section shows
         // its heading, divider and text only for non-empty text, and hides all three otherwise.
         if (showingTrackInfo && trackInfoView != null) {
            final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
               // An empty title shows the track_has_no_title string instead of a blank line.
               if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                  titleText.setText(trackInfoTitle);
               }
               else {
                  titleText.setText(getString(R.string.track_has_no_title));
               }
            }
            final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            final View artistLine = trackInfoView.findViewById(R.id.artist_line);
            final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
               if (artistHeading != null) {
                  artistHeading.setVisibility(View.VISIBLE);
               }
               if (artistLine != null) {
                  artistLine.setVisibility(View.VISIBLE);
               }
               if (artistText != null) {
                  artistText.setText(trackInfoArtist);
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
            final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            final View albumLine = trackInfoView.findViewById(R.id.album_line);
            final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
               if (albumHeading != null) {
                  albumHeading.setVisibility(View.VISIBLE);
               }
               if (albumLine != null) {
                  albumLine.setVisibility(View.VISIBLE);
               }
               if (albumText != null) {
                  albumText.setText(trackInfoAlbum);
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
            final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            final View yearLine = trackInfoView.findViewById(R.id.year_line);
            final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
               if (yearHeading != null) {
                  yearHeading.setVisibility(View.VISIBLE);
               }
               if (yearLine != null) {
                  yearLine.setVisibility(View.VISIBLE);
               }
               if (yearText != null) {
                  yearText.setText(trackInfoYear);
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
            final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
               if (shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.VISIBLE);
               }
               if (shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }
               if (shoutcastText != null) {
                  shoutcastText.setText(trackInfoShoutcast);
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
            final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
               if (descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.VISIBLE);
               }
               if (descriptionLine != null) {
                  descriptionLine.setVisibility(View.VISIBLE);
               }
               if (descriptionText != null) {
                  descriptionText.setText(trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);
                  final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     // The scroll is posted rather than done inline, so it runs after the queued
                     // layout of the newly set text.
                     scrollView.post(new ScrollToPositionRunnable(this, scrollView));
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
         // Id 3 starts the fetch for gettingTrackInfoItem: live streams query the stream status,
         // asset items read tags from the packaged file, and other items read tags by URI. With no
         // item, a toast runnable is posted instead.
         final AudioItem item = gettingTrackInfoItem;
         if (item != null) {
            if (item.getUriType().isLiveStream()) {
               // A URI equal to lastBad7Html is not fetched again; the dialog gets the empty
               // stream result directly.
               if (isNewBadHtml(item.getUri())) {
                  gettingTrackInfoItem = item;
                  final StreamStatusTask task = new StreamStatusTask(new PlaybackCallbackAdapter(this, item));
                  trackInfoTask = task;
                  task.execute(new String[] { item.getUri() });
               }
               else {
                  showTrackInfo(item, ResolvedStream.empty());
               }
            }
            else {
               gettingTrackInfoItem = item;
               final SongDetailsPanelCallback loadCallback = new SongDetailsPanelCallback(this, item);
               if (item.isAsset()) {
                  final MetadataLoaderTask task = new MetadataLoaderTask(loadCallback);
                  trackInfoTask = task;
                  try {
                     AssetFileDescriptor fd;
                     String path = item.getUri();
                     // Asset paths are relative to the playlist folder when one is set. After a
                     // restart the playlist may still be loading: with no folder the asset is not
                     // found, and the dialog shows the item's own title.
                     String folder = playlist != null ? playlist.getFolder() : null;
                     if (folder != null && ! "".equals(folder))
                     {
                        path = folder + "/" + path;
                     }
                     fd = Audio112395.this.getAssets().openFd(path);
                     task.execute(fd);
                  }
                  catch (IOException e) {
                     // If the asset cannot be opened, the fetch ends at once and ShowTrackRunnable
                     // is posted with the bare item.
                     e.printStackTrace();
                     trackInfoTask = null;
                     gettingTrackInfoItem = null;
                     if (handler != null) handler.post(new ShowTrackRunnable(this, item));
                  }
               }
               else {
                  final RemoteMetadataTask task = new RemoteMetadataTask(loadCallback);
                  trackInfoTask = task;
                  task.execute(item.getUri());
               }
            }
         }
         else if (handler != null) {
            handler.post(new TrackInfoToastRunnable(this));
         }
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      // Checks the submenu entries matching the stored shuffle and repeat modes each time the menu
      // is prepared.
      MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
      if (shuffleMode != null) {
         final SubMenu shuffleSubMenu = shuffleMode.getSubMenu();
         if (shuffleSubMenu != null) {
            shuffleMode = shuffleSubMenu.findItem(getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
                     : R.id.shuffle_mode_on);
            if (shuffleMode != null) {
               shuffleMode.setChecked(true);
            }
         }
      }

      MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
      if (repeatMode != null) {
         final SubMenu repeatSubMenu = repeatMode.getSubMenu();
         if (repeatSubMenu != null) {
            RepeatMode repeat = getRepeatMode();
            // repeat_mode_off is also the default when the switch matches no case.
            int id = R.id.repeat_mode_off;
            switch (repeat) {
               case OFF:
                  id = R.id.repeat_mode_off;
                  break;
               case ONE_TRACK:
                  id = R.id.repeat_mode_single;
                  break;
               case ALL_TRACKS:
                  id = R.id.repeat_mode_all;
                  break;
            }
            repeatMode = repeatSubMenu.findItem(id);
            if (repeatMode != null) {
               repeatMode.setChecked(true);
            }
         }
      }

      return super.onPrepareOptionsMenu(menu);

   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // Only expandable playlists reload: EXPANDED re-runs expansion, SAVED reloads with a one-day
      // max age, and any other stored status does nothing.
      if (playlistExpandable) {
         ScreenLifecycle.onRestart();
         // reload or re-expand the playlist depending on the manager's last status
         final PlaylistStatus lastExpanderStatus = Audio112395_PlaylistManager.readStatus(this);
         if (lastExpanderStatus == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         }
         else if (lastExpanderStatus == PlaylistStatus.SAVED) {
            loadPlaylist(DateUtils.DAY_IN_MILLIS);
         }
      }

   }

   @Override
   protected void onRestoreInstanceState(final Bundle state) {
      super.onRestoreInstanceState(state);
      // The saved list scroll state is parked in listState until onResume applies it.
      listState = state.getParcelable("listState");
   }

   @Override
   protected void onResume() {
      super.onResume();
      if (listState != null) {
         // Applied once and cleared, so a later resume does not jump back to an old position.
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      ScreenLifecycle.onResume(this);

   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      // Marks that the instance is being retained across a configuration change; onPause clears
      // the flag.
      retainingInstance = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(final Bundle outState) {
      super.onSaveInstanceState(outState);
      // Also kept in the field, so onResume reapplies it when the activity resumes without being
      // recreated.
      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);
      // GettingTrackInfo is written only while a fetch is pending; its presence on restore is what
      // onCreate reads as an interrupted fetch.
      if (gettingTrackInfoItem != null) {
         outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
      }
      outState.putString("LastBad7Html", lastBad7Html);
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // The scroll offset is captured only while the dialog is showing; otherwise no
      // TrackInfoScrollY is stored and onCreate reads 0.
      if (showingTrackInfo && trackInfoView != null) {
         final View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null) {
            trackInfoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      outState.putString("TrackInfoTitle", trackInfoTitle);
      outState.putString("TrackInfoAlbum", trackInfoAlbum);
      outState.putString("TrackInfoArtist", trackInfoArtist);
      outState.putString("TrackInfoYear", trackInfoYear);
      outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outState.putString("TrackInfoDescription", trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", progressPending);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
   }

   @Override
   protected void onStart() {
      super.onStart();

      ScreenLifecycle.onStart(this);

      // The theme is refreshed on every start with the mediaType resolved in onCreate.
      ActionBarHelper.refreshTheme(getSupportActionBar(), mediaType);

      playerType = PodcastPreferences.getPlayerType(this);

      // The playback service is bound once per start; serviceBindPending covers the gap before
      // serviceBound is set.
      if (!serviceBound && !serviceBindPending) {
         serviceBindPending = true;

         final Intent intent = new Intent("com.braneno.bus.telolet.om.mania.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.braneno.bus.telolet.om.mania.extra.PLAYER_TYPE", 0);
         bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      }
      // The cache service is bound unless serviceRequested already marks it as bound.
      if (!serviceRequested) {
         bindService(new Intent("com.braneno.bus.telolet.om.mania.AudioCache.action.START", null, this, AudioCacheService.class), playlistConnection, Context.BIND_AUTO_CREATE);
      }

      // Receivers are registered only while started and removed in onStop, so broadcasts sent
      // while stopped are missed and the screen catches up through updatePlaybackUi below.
      if (audioServiceReceiver == null) {
         final IntentFilter filter = new IntentFilter("com.braneno.bus.telolet.om.mania.broadcast.STATE_CHANGED");
         filter.addAction("com.braneno.bus.telolet.om.mania.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.braneno.bus.telolet.om.mania.broadcast.POSITION_CHANGED");
         filter.addAction("com.braneno.bus.telolet.om.mania.broadcast.TRACK_CHANGED");
         filter.addAction("com.braneno.bus.telolet.om.mania.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, filter);
         }
      }

      if (setRingtoneReceiver == null) {
         final IntentFilter filter = new IntentFilter("com.braneno.bus.telolet.om.mania.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.braneno.bus.telolet.om.mania.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         setRingtoneReceiver = new SetRingtoneReceiver(this);
         if (setRingtoneReceiver != null) {
            registerReceiver(setRingtoneReceiver, filter);
         }
      }

      if (playlistManagerReceiver == null) {
         final IntentFilter filter = new IntentFilter("com.braneno.bus.telolet.om.mania.Audio112395.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.braneno.bus.telolet.om.mania.Audio112395.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.braneno.bus.telolet.om.mania.Audio112395.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.braneno.bus.telolet.om.mania.Audio112395.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.braneno.bus.telolet.om.mania.Audio112395.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new PlaylistManagerReceiver(this);
         if (playlistManagerReceiver != null) {
            registerReceiver(playlistManagerReceiver, filter);
         }
      }

      // Brings the seek bar and buttons up to date with whatever the service did while this screen
      // was stopped.
      updatePlaybackUi();

   }

   @Override
   protected void onStop() {
      super.onStop();
      if (playlistExpandable) {
         // Saves only when the manager is not already saving or expanding, so a running save or
         // expansion is not overlapped.
         if (! Audio112395_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
         }
      }
      if (metadataTask != null) {
         metadataTask.cancel(true);
         metadataTask = null;
      }
      // Unbinds even when a bind is only pending, then resets both flags so the next onStart binds
      // again.
      if (serviceBound || serviceBindPending) {
         unbindService(audioConnection);
         serviceBound = false;
         serviceBindPending = false;
      }
      if (serviceRequested) {
         unbindService(playlistConnection);
         serviceRequested = false;
      }
      if (audioServiceReceiver != null) {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }
      if (setRingtoneReceiver != null) {
         unregisterReceiver(setRingtoneReceiver);
         setRingtoneReceiver = null;
      }
      if (playlistManagerReceiver != null) {
         unregisterReceiver(playlistManagerReceiver);
         playlistManagerReceiver = null;
      }
      // Cached views are dropped so the next start looks them up afresh.
      trackTitleView = null;
      seekBar = null;

      // Clears any spinner so it is not left showing while stopped.
      hideProgressAction();

      ScreenLifecycle.onStop(this);
   }

   @Override
   protected void onUserLeaveHint() {
   }

}
