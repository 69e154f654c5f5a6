/*
 * Feeds a list view the rows of one Playlist, which setPlaylist can swap at any time. getCount and
 * getItem treat a null playlist as empty, and getView fills each row with the track's title and
 * shows the marker only on the playlist's current index.
 */
package com.braneno.bus.telolet.player.mania;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * List rows of a playlist: each row shows the track's title, and the current track's row shows
 * its marker.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final Activity activity;
    private final int rowLayout;
    private Playlist playlist;

    public PlaylistAdapter(final Activity activity, final Playlist playlist, final int rowLayout) {
        this.activity = activity;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(final Playlist playlist) {
        this.playlist = playlist;
        // Without this notify, the list keeps the old row count and rows until it next asks the
        // adapter.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public Object getItem(final int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A recycled row still holds the last track's title and marker, so both are set again
        // below on every call.
        final View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(rowLayout, parent, false);
        final AudioItem item = playlist.getItem(position);
        final TextView title = (TextView) row.findViewById(R.id.row_title);
        title.setText(item != null ? item.getTitle() : "");
        // INVISIBLE, unlike GONE, keeps the marker's space in the row.
        row.findViewById(R.id.row_marker).setVisibility(playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
