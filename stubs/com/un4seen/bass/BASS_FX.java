/*
 * Stand-in for the BASS_FX add-on of the BASS native audio library: plain Java, no sound output.
 * Written from the app's calls, not from the real library's source. A tempo stream is a second handle on
 * the source's stream (see BASS); effect parameters are kept by BASS_FXSetParameters, never applied.
 */
package com.un4seen.bass;

public class BASS_FX {
    public static final int BASS_FX_FREESOURCE = 0x10000;
    public static final int BASS_ATTRIB_TEMPO_PITCH = 0x10001;
    public static final int BASS_FX_BFX_VOLUME = 0x10003, BASS_FX_BFX_PEAKEQ = 0x10004, BASS_FX_BFX_MIX = 0x10007,
            BASS_FX_BFX_COMPRESSOR2 = 0x10011, BASS_FX_BFX_BQF = 0x10013;
    public static final int BASS_BFX_CHANALL = -1, BASS_BFX_CHAN1 = 1, BASS_BFX_CHAN2 = 2;
    public static final int BASS_BFX_BQF_LOWPASS = 0, BASS_BFX_BQF_HIGHPASS = 1, BASS_BFX_BQF_BANDPASS = 2;

    public static class BASS_BFX_VOLUME {
        public int lChannel;
        public float fVolume;
    }

    public static class BASS_BFX_PEAKEQ {
        public int lBand;
        public float fBandwidth, fQ, fCenter, fGain;
        public int lChannel;
    }

    public static class BASS_BFX_COMPRESSOR2 {
        public float fGain, fThreshold, fRatio, fAttack, fRelease;
        public int lChannel;
    }

    public static class BASS_BFX_BQF {
        public int lFilter;
        public float fCenter, fGain, fBandwidth, fQ, fS;
        public int lChannel;
    }

    public static class BASS_BFX_MIX {
        public int[] lChannel;
    }

    /**
     * A new handle playing the decode stream chan: both handles share playback (state, position, length, info,
     * data) but keep their own attributes and effects. With BASS_FX_FREESOURCE, freeing it also frees chan.
     */
    public static int BASS_FX_TempoCreate(int chan, int flags) {
        return BASS.tempoCreate(chan, flags);
    }

    /** 20*log10(linear); 0 gives -Infinity. */
    public static double BASS_BFX_Linear2dB(double linear) {
        return 20 * Math.log10(linear);
    }

    public static double BASS_BFX_dB2Linear(double dB) {
        return Math.pow(10, dB / 20);
    }
}
