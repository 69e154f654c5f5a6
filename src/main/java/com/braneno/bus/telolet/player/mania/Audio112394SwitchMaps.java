package com.braneno.bus.telolet.player.mania;

/**
 * Same ordinal-to-case tables as for Audio112393, one per enum.
 */
final class Audio112394SwitchMaps {

    static final int $SwitchMap$com$braneno$bus$telolet$om$mania$PlayOrder[] = new int[PlaylistMode.values().length];
    static final int $SwitchMap$com$braneno$bus$telolet$om$mania$PlaylistResult[];
    static final int $SwitchMap$com$braneno$bus$telolet$om$mania$PlayerState[];
    static final int $SwitchMap$com$braneno$bus$telolet$om$mania$RepeatMode[];

    static {
        // A constant missing at run time raises NoSuchFieldError; it is skipped and its slot stays
        // 0, so the switch takes the default case.
        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
            ;
        }
        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
            ;
        }
        // Sized by values().length so every ordinal has a slot.
        $SwitchMap$com$braneno$bus$telolet$om$mania$PlaylistResult = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$PlaylistResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
            ;
        }
        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$PlaylistResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
            ;
        }
        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$PlaylistResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
            ;
        }
        $SwitchMap$com$braneno$bus$telolet$om$mania$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
            ;
        }
        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
            ;
        }
        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
            ;
        }
        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
            ;
        }
        $SwitchMap$com$braneno$bus$telolet$om$mania$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
            ;
        }
        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
            ;
        }
        try {
            $SwitchMap$com$braneno$bus$telolet$om$mania$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
            ;
        }
    }
}
