package com.braneno.bus.telolet.player.mania;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Starts the app: lists the screens and opens the tapped one.
 */
public class LauncherActivity extends ListActivity {
    // Class names relative to the package, in the order of R.array.launcher_titles.
    static final String[] SCREENS = { "Audio112393", "Audio112394", "Audio112395", "Gallery79770" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The number of titles must not exceed SCREENS, or a tap would index past its end.
        setListAdapter(ArrayAdapter.createFromResource(this, R.array.launcher_titles, android.R.layout.simple_list_item_1));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // The tapped title goes along with the class name; for example, position 3 opens
        // Gallery79770.
        ActivityLauncher.launchActivityByName(this, SCREENS[position], list.getItemAtPosition(position).toString());
    }
}
