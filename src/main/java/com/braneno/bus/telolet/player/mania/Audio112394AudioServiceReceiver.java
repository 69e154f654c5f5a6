/*
 * Receives the audio service broadcasts registered by the activity's onStart and updates its seek
 * bar, current time, title, play and pause buttons and list. An action is acted on only while the
 * service is playing the activity's own playlist.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio112394AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields each broadcast updates.
     */
    final Audio112394 activity;


        public Audio112394AudioServiceReceiver(Audio112394 audio112394) {
                super();
                activity = audio112394;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (activity.isPlayingOurPlaylist()) {
                if ("com.braneno.bus.telolet.om.mania.broadcast.STATE_CHANGED".equals(action)) {
                    String stateText = intent.getStringExtra("com.braneno.bus.telolet.om.mania.extra.STATE");
                    // valueOf throws when the state extra is missing or names no PlayerState.
                    PlayerState state = PlayerState.valueOf(stateText);
                    switch (state) {
                        // Stopped resets the bar and time to zero, stops the blink timer and makes
                        // the time visible again, and clears the title unless it is the no-track
                        // placeholder.
                        case Stopped:
                            if (activity.seekBar == null) {
                                activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                            activity.updatePlayPauseButtons(false);

                            if (activity.progressTimer != null && activity.timeCurrent != null) {
                                activity.progressTimer.stop();
                                activity.timeCurrent.setVisibility(View.VISIBLE);
                            }

                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                            break;
                        case Playing:

                            activity.updateSeekBar();
                            activity.updatePlayPauseButtons(true);

                            if (activity.progressTimer != null && activity.timeCurrent != null) {
                                activity.progressTimer.stop();
                                activity.timeCurrent.setVisibility(View.VISIBLE);
                            }
                            break;
                        // Paused starts the blink timer, which keeps running until play, stop or
                        // prepare stops it.
                        case Paused:
                            activity.updatePlayPauseButtons(false);

                            if (activity.progressTimer != null) {
                                activity.progressTimer.start();
                            }
                            break;
                        // Preparing shows the service's now-playing text, shows pause, and resets
                        // the bar and time.
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressTimer != null && activity.timeCurrent != null) {
                                activity.progressTimer.stop();
                                activity.timeCurrent.setVisibility(View.VISIBLE);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                            break;
                        default:
                            break;
                    }
				    // After any state change the list is redrawn so rows reflect the new state.
				    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
					    adapter.notifyDataSetChanged();
					}
                } else if ("com.braneno.bus.telolet.om.mania.broadcast.POSITION_CHANGED".equals(action)) {
                    // Uses the cached seek bar only; when it is null, as after onStop, the update
                    // is skipped.
                    SeekBar seekBar = activity.seekBar;
                    if (seekBar != null) {
                        int position = intent.getIntExtra("com.braneno.bus.telolet.om.mania.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        activity.setCurrentTime(TimeFormat.format(position));
                    }
                } else if ("com.braneno.bus.telolet.om.mania.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String title = intent.getStringExtra("com.braneno.bus.telolet.om.mania.extra.NOW_PLAYING_TEXT");
                    // An empty title becomes the no-track placeholder; a real title arriving while
                    // the service is stopped and a real status is shown becomes empty.
                    if (title == null || title.length() == 0) {
                        title = activity.getString(R.string.no_track);
                    } else {
                        if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            title = "";
                        }
                    }
                    activity.setTrackTitle(title);
                } else if ("com.braneno.bus.telolet.om.mania.broadcast.TRACK_CHANGED".equals(action)) {

                } else if ("com.braneno.bus.telolet.om.mania.broadcast.ERROR".equals(action)) {
					// An error message, when present, replaces the track title.
					String msg = intent.getStringExtra("com.braneno.bus.telolet.om.mania.extra.ERROR_MESSAGE");
                	if (msg != null) {
                		activity.setTrackTitle(msg);
                	}
                }
            }
        }
    }
