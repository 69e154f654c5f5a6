/*
 * Holds one shared ConstantHolderToken, created once when the class initializes.
 */
package com.braneno.bus.telolet.player.mania;

final class ConstantHolder {
    public static final ConstantHolderToken instance = new ConstantHolderToken((byte) 0);
}
