/*
 * Lookup tables that turn enum constants into small positive case numbers for switch statements.
 * There is one array per enum, indexed by ordinal. Each slot is filled in its own try block, so a
 * constant missing at runtime (NoSuchFieldError) leaves that slot at 0 instead of failing class
 * initialisation. Any constant not listed here also maps to 0, which matches no case.
 */
package com.braneno.bus.telolet.player.mania;

final class Audio112393SwitchMaps {
    /**
     * Sized from values() when the class loads, so the array covers every constant the enum has at
     * runtime.
     */
    static final int[] PLAYLIST_MODE = new int[PlaylistMode.values().length];
    static final int[] PLAYLIST_STATUS;
    static final int[] PLAYER_STATE;
    static final int[] REPEAT_MODE;

    static {
        try {
            // For example, if SHUFFLE had ordinal 1, PLAYLIST_MODE[1] would become 2, and a switch
            // on PLAYLIST_MODE[mode.ordinal()] would take case 2.
            PLAYLIST_MODE[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {

        }

        try {
            PLAYLIST_MODE[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {

        }

        PLAYLIST_STATUS = new int[PlaylistStatus.values().length];

        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {

        }

        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {

        }

        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {

        }

        // Cases 1 to 4 follow the order written here (Preparing, Stopped, Playing, Paused), not
        // necessarily the enum's declaration order.
        PLAYER_STATE = new int[PlayerState.values().length];

        try {
            PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {

        }

        try {
            PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {

        }

        try {
            PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {

        }

        try {
            PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {

        }

        REPEAT_MODE = new int[RepeatMode.values().length];

        try {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {

        }

        try {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {

        }

        try {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {

        }

    }
}
