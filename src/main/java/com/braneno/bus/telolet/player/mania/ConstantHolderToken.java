/*
 * Empty marker type; the byte argument is ignored and only forwards to the private constructor.
 */
package com.braneno.bus.telolet.player.mania;

public final class ConstantHolderToken {
    private ConstantHolderToken() {
    }

    ConstantHolderToken(byte b) {
        this();
    }
}
