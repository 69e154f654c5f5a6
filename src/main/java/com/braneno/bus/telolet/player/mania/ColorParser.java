package com.braneno.bus.telolet.player.mania;

import android.graphics.Color;

final class ColorParser {
    /**
     * "#RRGGBB" or "#AARRGGBB" (or a colour name); throws IllegalArgumentException otherwise.
     */
    static int parse(String color) {
        // A colour without alpha gets full alpha: "#FF0000" gives 0xFFFF0000, opaque red.
        return Color.parseColor(color);
    }
}
