package com.braneno.bus.telolet.player.mania;

import android.view.View;

final class ViewUtils {
    /**
     * The view itself or the descendant with this id; null when there is none.
     */
    static View findView(View view, int id) {
        // When ids repeat, the first match found is returned.
        return view.findViewById(id);
    }
}
