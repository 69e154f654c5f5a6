/*
 * Holds one shared ConstantHolderTokenB, created once at class initialization.
 */
package com.braneno.bus.telolet.player.mania;

final class ConstantHolderB {
    public static final ConstantHolderTokenB instance = new ConstantHolderTokenB((byte) 0);
}
