package com.braneno.bus.telolet.player.mania;

/**
 * Maps enum ordinals to small case numbers used by switch statements, so a switch keeps working if
 * enum constants are reordered.
 */
final class Audio112393SwitchMaps {
    static final int[] $SwitchMap$com$braneno$bus$telolet$om$mania$PlayOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$braneno$bus$telolet$om$mania$PlaylistResult;
    static final int[] $SwitchMap$com$braneno$bus$telolet$om$mania$PlayerState;
    static final int[] $SwitchMap$com$braneno$bus$telolet$om$mania$RepeatMode;

    static {
        // Each entry sits in its own try block: a constant missing at run time raises
        // NoSuchFieldError, which is skipped and leaves that slot at 0, the default case.
        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {

        }

        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {

        }

        // Each array is sized by values().length, so every ordinal of the enum has a slot even
        // when not all constants are listed.
        $SwitchMap$com$braneno$bus$telolet$om$mania$PlaylistResult = new int[PlaylistStatus.values().length];

        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$PlaylistResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {

        }

        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$PlaylistResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {

        }

        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$PlaylistResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {

        }

        $SwitchMap$com$braneno$bus$telolet$om$mania$PlayerState = new int[PlayerState.values().length];

        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {

        }

        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {

        }

        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {

        }

        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {

        }

        $SwitchMap$com$braneno$bus$telolet$om$mania$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {

        }

        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {

        }

        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {

        }

    }
}
