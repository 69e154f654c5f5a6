/*
 * Empty marker type; the byte constructor just forwards to the private no-argument one.
 */
package com.braneno.bus.telolet.player.mania;

public final class ConstantHolderTokenB {
    private ConstantHolderTokenB() {
    }

    ConstantHolderTokenB(byte b) {
        this();
    }
}
