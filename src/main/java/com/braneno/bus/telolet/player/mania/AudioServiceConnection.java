/*
 * Links the audio screen to its bound service once binding completes. It stores the service, marks
 * it bound, updates the seek bar, and starts blinking if the service is paused. It then reconciles
 * playlists, adopting the service's list when it is equivalent or pushing the screen's own list
 * when the service has none. Finally it refreshes the mode indicators. On disconnect only the
 * bound flag is cleared.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
   final Audio112393 audio;

   AudioServiceConnection(Audio112393 audio) {
      this.audio = audio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder from this process; any other binder fails this cast.
      this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.audio.serviceBound = true;
      this.audio.updateSeekBar();
      if (this.audio.audioService.getState() == PlayerState.Paused) {
         this.audio.startBlinking();
      }

      Playlist servicePlaylist;
      if (this.audio.playlist != null && this.audio.audioService != null) {
         servicePlaylist = this.audio.audioService.getPlaylist();
         if (servicePlaylist != null && servicePlaylist.size() != 0) {
            // A non-empty service playlist that is not equivalent is left as it is: neither list
            // changes and prepare is not called.
            if (this.audio.playlist.isEquivalentTo(servicePlaylist)) {
               this.audio.playlist = servicePlaylist;
               this.audio.audioService.prepare();
               this.audio.audioService.applyPendingState(Audio112393.sAutoAdvance);
               PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
               if (adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.audio.audioService.setPlaylist(this.audio.playlist);
            this.audio.audioService.prepare();
            this.audio.audioService.applyPendingState(Audio112393.sAutoAdvance);
         }

         // Playback resumes only when needsSync is set, and only when the activity has a
         // playlist.
         if (this.audio.needsSync) {
            this.audio.syncCacheState();
            this.audio.restoreListState(this.audio.getListView());
         }
      }

      this.audio.updateModeIndicators();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.audio.serviceBound = false;
   }
}
