/*
 * Maps playlist mode, playlist status, player state and repeat mode constants to case numbers
 * starting at 1, for use in switch statements. Each table is indexed by ordinal and sized from
 * values() at class load. Each slot is filled inside its own NoSuchFieldError guard, so a constant
 * absent at runtime leaves its slot at 0 and class loading still completes. A slot of 0 matches no
 * case.
 */
package com.braneno.bus.telolet.player.mania;

final class Audio112394SwitchMaps {

    static final int PLAYLIST_MODE[] = new int[PlaylistMode.values().length];
    static final int PLAYLIST_STATUS[];
    static final int PLAYER_STATE[];
    static final int REPEAT_MODE[];

    static {
        try {
            // For example, if SEQUENTIAL had ordinal 0, PLAYLIST_MODE[0] would become 1, and a
            // switch on PLAYLIST_MODE[mode.ordinal()] would take case 1.
            PLAYLIST_MODE[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
            ;
        }
        try {
            PLAYLIST_MODE[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
            ;
        }
        // Assigned in the static block rather than at declaration, which a final static field
        // allows as long as it is assigned exactly once before first use.
        PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
            ;
        }
        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
            ;
        }
        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
            ;
        }
        // Cases 1 to 4 follow the order written here (Preparing, Stopped, Playing, Paused),
        // whatever the enum's own order is.
        PLAYER_STATE = new int[PlayerState.values().length];
        try {
            PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
            ;
        }
        try {
            PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
            ;
        }
        try {
            PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
            ;
        }
        try {
            PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
            ;
        }
        REPEAT_MODE = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
            ;
        }
        try {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
            ;
        }
        try {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
            ;
        }
    }
}
