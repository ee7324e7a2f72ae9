/*
 * Stand-in for the BASS native audio library (com.un4seen.bass.BASS): plain Java, no sound output.
 * Written from the app's calls, not from the real library's source.
 * A stream keeps a play state and a byte position that follows the wall clock while playing. File headers
 * come from jaudiotagger; PCM WAV samples are decoded with javax.sound.sampled, so GetData/GetLevel give
 * the real spectrum and level (silence for other formats). URL streams connect over HTTP/ICY and keep the
 * headers and ICY metadata as tags. Recording delivers silence, or a looped WAV named by the system
 * property "bass.record.wav". Attributes and effect parameters are kept, never applied to the sound.
 */
package com.un4seen.bass;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Every handle sits in one map guarded by LOCK, and each call sets a per-thread error code. A
 * tempo handle and its source share one Stream, so playing, pausing or seeking either one moves
 * both. Position comes from the wall clock rather than from rendered audio: pos plus the elapsed
 * nanoseconds times freq, frozen back into pos on pause. The first play starts a 20 ms daemon
 * timer that stops playing streams once their known length is reached and fires END syncs, so
 * those callbacks run on the timer thread up to about 20 ms late.
 */
public class BASS {
    public static final int BASS_OK = 0, BASS_ERROR_FILEOPEN = 2, BASS_ERROR_HANDLE = 5, BASS_ERROR_INIT = 8,
            BASS_ERROR_ILLPARAM = 20, BASS_ERROR_NOTAVAIL = 37, BASS_ERROR_FILEFORM = 41, BASS_ERROR_UNKNOWN = -1;
    public static final int BASS_SAMPLE_FLOAT = 256, BASS_STREAM_DECODE = 0x200000, BASS_STREAM_STATUS = 0x800000;
    public static final int BASS_SYNC_END = 2, BASS_SYNC_META = 4;
    public static final int BASS_ACTIVE_STOPPED = 0, BASS_ACTIVE_PLAYING = 1, BASS_ACTIVE_STALLED = 2,
            BASS_ACTIVE_PAUSED = 3;
    public static final int BASS_POS_BYTE = 0;
    public static final int BASS_FILEPOS_END = 2, BASS_FILEPOS_CONNECTED = 4, BASS_FILEPOS_BUFFER = 5;
    public static final int BASS_CONFIG_NET_BUFFER = 12;
    public static final int BASS_DATA_FFT1024 = 0x80000002, BASS_DATA_FFT2048 = 0x80000003,
            BASS_DATA_FLOAT = 0x40000000;
    public static final int BASS_ATTRIB_FREQ = 1, BASS_ATTRIB_VOL = 2, BASS_ATTRIB_PAN = 3;
    public static final int BASS_TAG_HTTP = 3, BASS_TAG_ICY = 4, BASS_TAG_META = 5;

    public static class Utils {
        public static int LOWORD(int x) { return x & 0xffff; }
        public static int HIWORD(int x) { return (x >>> 16) & 0xffff; }
    }

    public static class BASS_CHANNELINFO {
        public int freq, chans, flags, ctype;
        public String filename;
    }

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    public interface RECORDPROC {
        boolean RECORDPROC(int handle, ByteBuffer buffer, int length, Object user);
    }

    public interface DOWNLOADPROC {
        void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
    }

    public static class FloatValue {
        public float value;
    }

    // ---------------------------------------------------------------- state (all guarded by LOCK)

    private static final int FILE = 0, URL = 1, REC = 2;
    /** URL and record streams keep only this many seconds of samples. */
    private static final int KEEP_SECONDS = 30;
    private static final Object LOCK = new Object();
    private static final ThreadLocal<Integer> error = ThreadLocal.withInitial(() -> BASS_OK);
    private static final Map<Integer, Chan> chans = new HashMap<>();
    private static final Map<Integer, Fx> fxs = new HashMap<>();
    private static final Map<Integer, Integer> config = new HashMap<>();
    private static int lastHandle;
    private static boolean inited, recInited;
    private static Timer timer;

    static {
        config.put(BASS_CONFIG_NET_BUFFER, 5000);
    }

    /** The underlying stream; a tempo handle shares it with its source handle. */
    private static final class Stream {
        final int kind;
        int freq = 44100, chans = 2, refs;
        String filename;
        long fileSize, lengthFrames;
        float[] data = new float[0];   // interleaved samples of frames frame0 .. frame0+count
        long frame0;
        int count, capFrames;          // capFrames 0 = keep everything
        int state = BASS_ACTIVE_STOPPED;
        double pos;                    // frames, as of 'since' when playing
        long since;
        final List<Sync> syncs = new ArrayList<>();
        Socket socket;
        boolean connected, done, wav;
        long bodyBytes, audioBytes;
        String[] httpTags, icyTags;
        String meta;

        Stream(int kind) { this.kind = kind; }
    }

    private static final class Chan {
        final int handle;
        final Stream s;
        int flags, freeSource;
        final Map<Integer, Float> attribs = new HashMap<>();

        Chan(int handle, Stream s, int flags) { this.handle = handle; this.s = s; this.flags = flags; }
    }

    private static final class Fx {
        int chan;
        Object params;
    }

    private static final class Sync {
        int handle, chan, type;
        SYNCPROC proc;
        Object user;
    }

    private static <T> T err(int code, T value) {
        error.set(code);
        return value;
    }

    /** Looks up a handle and sets the error code (HANDLE when unknown). Call under LOCK. */
    private static Chan chan(int handle) {
        Chan c = chans.get(handle);
        error.set(c == null ? BASS_ERROR_HANDLE : BASS_OK);
        return c;
    }

    private static int add(Stream s, int flags) {
        Chan c = new Chan(++lastHandle, s, flags);
        chans.put(c.handle, c);
        s.refs++;
        return err(BASS_OK, c.handle);
    }

    private static long frameBytes(Chan c) {
        return (long) c.s.chans * ((c.flags & BASS_SAMPLE_FLOAT) != 0 ? 4 : 2);
    }

    private static long lengthFrames(Stream s) {
        if (s.kind == FILE) return s.lengthFrames;
        if (s.kind == URL && !s.wav) return s.audioBytes / (s.chans * 2);
        return s.frame0 + s.count;
    }

    private static double posFrames(Stream s) {
        if (s.kind == REC) return s.frame0 + s.count;
        double p = s.pos;
        if (s.state == BASS_ACTIVE_PLAYING) p += (System.nanoTime() - s.since) * 1e-9 * s.freq;
        return s.kind == URL && !s.done ? p : Math.min(p, lengthFrames(s));
    }

    /** n frames of interleaved samples from frame 'start'; zeros where none are known. */
    private static float[] window(Stream s, long start, int n) {
        float[] out = new float[n * s.chans];
        long from = Math.max(start, s.frame0), to = Math.min(start + n, s.frame0 + s.count);
        if (from < to) {
            System.arraycopy(s.data, (int) (from - s.frame0) * s.chans, out, (int) (from - start) * s.chans,
                    (int) (to - from) * s.chans);
        }
        return out;
    }

    private static void append(Stream s, float[] f) {
        int c = s.chans, frames = f.length / c;
        if (s.capFrames > 0 && s.count + frames > s.capFrames) {
            int drop = Math.min(s.count, s.count + frames - s.capFrames / 2);
            System.arraycopy(s.data, drop * c, s.data, 0, (s.count - drop) * c);
            s.count -= drop;
            s.frame0 += drop;
        }
        if ((s.count + frames) * c > s.data.length) {
            s.data = Arrays.copyOf(s.data, Math.max((s.count + frames) * c, s.data.length * 2));
        }
        System.arraycopy(f, 0, s.data, s.count * c, frames * c);
        s.count += frames;
    }

    /** Little-endian PCM bytes (8-bit unsigned, 16/24/32-bit signed, or 32-bit float) to floats -1..1. */
    private static float[] pcm(byte[] b, int off, int len, int bits, boolean isFloat) {
        int size = bits / 8;
        float[] f = new float[len / size];
        for (int i = 0; i < f.length; i++) {
            int v = 0, p = off + i * size;
            for (int k = size - 1; k >= 0; k--) v = (v << 8) | (b[p + k] & 0xff);
            f[i] = isFloat ? Float.intBitsToFloat(v) : bits == 8 ? (v - 128) / 128f : (v << (32 - bits)) / 2147483648f;
        }
        return f;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[65536];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    private static void close(Stream s) {
        s.connected = false;
        quietClose(s.socket);
    }

    private static void quietClose(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static void free(Chan c) {
        chans.remove(c.handle);
        fxs.values().removeIf(f -> f.chan == c.handle);
        c.s.syncs.removeIf(y -> y.chan == c.handle);
        if (--c.s.refs == 0) {
            c.s.state = BASS_ACTIVE_STOPPED;
            close(c.s);
        }
        Chan source = chans.get(c.freeSource);
        if (source != null) free(source);
    }

    private static void fire(List<Sync> due) {
        for (Sync y : due) {
            try {
                y.proc.SYNCPROC(y.handle, y.chan, 0, y.user);
            } catch (RuntimeException e) {
                e.printStackTrace();   // keep the stand-in's thread alive
            }
        }
    }

    /** Runs every 20 ms on the stand-in's timer thread: ends streams that reached their length. */
    private static void tick() {
        List<Sync> due = new ArrayList<>();
        synchronized (LOCK) {
            for (Chan c : chans.values()) {   // a stream shared by two handles is stopped on the first one
                Stream s = c.s;
                if (s.state != BASS_ACTIVE_PLAYING || s.kind == REC || (s.kind == URL && !s.done)) continue;
                long len = lengthFrames(s);
                if (posFrames(s) >= len) {
                    s.pos = len;
                    s.state = BASS_ACTIVE_STOPPED;
                    for (Sync y : s.syncs) if (y.type == BASS_SYNC_END) due.add(y);
                }
            }
        }
        fire(due);
    }

    // ---------------------------------------------------------------- setup

    public static boolean BASS_Init(int device, int freq, int flags) {
        synchronized (LOCK) {
            inited = true;
            return err(BASS_OK, true);
        }
    }

    public static int BASS_ErrorGetCode() {
        return error.get();
    }

    /**
     * Only BASS_CONFIG_NET_BUFFER is known, fixed at 5000 because nothing here sets it; every
     * other option fails with BASS_ERROR_ILLPARAM, while real BASS answers many more options.
     */
    public static int BASS_GetConfig(int option) {
        synchronized (LOCK) {
            Integer v = config.get(option);
            return v == null ? err(BASS_ERROR_ILLPARAM, -1) : err(BASS_OK, v);
        }
    }

    // ---------------------------------------------------------------- streams

    public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        synchronized (LOCK) {
            if (!inited) return err(BASS_ERROR_INIT, 0);
        }
        File f = new File(file == null ? "" : file);
        if (!f.isFile() || !f.canRead()) return err(BASS_ERROR_FILEOPEN, 0);
        Stream s = new Stream(FILE);
        s.filename = file;
        s.fileSize = f.length();
        double secs = -1;
        try {
            AudioHeader h = AudioFileIO.read(f).getAudioHeader();
            s.freq = h.getSampleRateAsNumber();
            s.chans = channels(h.getChannels());
            secs = h.getPreciseTrackLength();
        } catch (Exception e) {
            // not a format jaudiotagger knows; javax.sound may still read it
        }
        try (AudioInputStream in = AudioSystem.getAudioInputStream(f)) {
            AudioFormat af = in.getFormat();
            AudioFormat to = new AudioFormat(af.getSampleRate(), 16, af.getChannels(), true, false);
            byte[] b = readAll(af.matches(to) ? in : AudioSystem.getAudioInputStream(to, in));
            s.freq = (int) af.getSampleRate();
            s.chans = af.getChannels();
            s.data = pcm(b, 0, b.length, 16, false);
            s.count = s.data.length / s.chans;
            secs = (double) s.count / s.freq;
        } catch (Exception e) {
            // not PCM: header only, the samples stay silent
        }
        if (secs < 0 || s.freq <= 0 || s.chans <= 0) return err(BASS_ERROR_FILEFORM, 0);
        s.lengthFrames = s.count > 0 ? s.count : Math.round(secs * s.freq);
        synchronized (LOCK) {
            return add(s, flags);
        }
    }

    private static int channels(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return text != null && text.toLowerCase().contains("mono") ? 1 : 2;
        }
    }

    public static boolean BASS_StreamFree(int handle) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return false;
            free(c);
            return true;
        }
    }

    public static boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return false;
            if (info == null) return err(BASS_ERROR_ILLPARAM, false);
            info.freq = c.s.freq;
            info.chans = c.s.chans;
            info.flags = c.flags;
            info.filename = c.s.filename;
            return true;
        }
    }

    // ---------------------------------------------------------------- playback

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return false;
            Stream s = c.s;
            if (s.kind != REC) {
                s.pos = restart && s.kind == FILE ? 0 : posFrames(s);
                s.since = System.nanoTime();
            }
            s.state = BASS_ACTIVE_PLAYING;
            if (timer == null) {
                timer = new Timer("BASS stand-in", true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() { tick(); }
                }, 20, 20);
            }
            return true;
        }
    }

    /**
     * Real BASS reports BASS_ERROR_NOPLAY for a channel that is not playing; this stub sets
     * BASS_ERROR_NOTAVAIL instead.
     */
    public static boolean BASS_ChannelPause(int handle) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return false;
            if (c.s.state != BASS_ACTIVE_PLAYING) return err(BASS_ERROR_NOTAVAIL, false);
            c.s.pos = posFrames(c.s);
            c.s.state = BASS_ACTIVE_PAUSED;
            return true;
        }
    }

    public static int BASS_ChannelIsActive(int handle) {
        synchronized (LOCK) {
            Chan c = chans.get(handle);
            if (c == null) return BASS_ACTIVE_STOPPED;
            Stream s = c.s;
            boolean waiting = s.kind == URL && s.audioBytes == 0 && !s.done;
            return s.state == BASS_ACTIVE_PLAYING && waiting ? BASS_ACTIVE_STALLED : s.state;
        }
    }

    /**
     * Param is ignored, and only END (from tick) and META (from download) syncs are ever called;
     * other types get a handle but never fire. Masking off the flag bits also drops
     * BASS_SYNC_ONETIME, so a one-time sync fires every time, unlike real BASS, which removes it
     * after the first call.
     */
    public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return 0;
            if (proc == null) return err(BASS_ERROR_ILLPARAM, 0);
            Sync y = new Sync();
            y.handle = ++lastHandle;
            y.chan = handle;
            y.type = type & 0xffffff;   // without the MIXTIME/ONETIME flag bits
            y.proc = proc;
            y.user = user;
            c.s.syncs.add(y);
            return y.handle;
        }
    }

    // ---------------------------------------------------------------- position

    public static long BASS_ChannelGetLength(int handle, int mode) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return -1;
            if (mode != BASS_POS_BYTE) return err(BASS_ERROR_NOTAVAIL, -1L);
            return lengthFrames(c.s) * frameBytes(c);
        }
    }

    public static long BASS_ChannelGetPosition(int handle, int mode) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return -1;
            if (mode != BASS_POS_BYTE) return err(BASS_ERROR_NOTAVAIL, -1L);
            return (long) posFrames(c.s) * frameBytes(c);
        }
    }

    /**
     * Seeking a URL or recording stream fails with BASS_ERROR_NOTAVAIL here, while real BASS can
     * seek within the downloaded part of a URL stream.
     */
    public static boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return false;
            if (mode != BASS_POS_BYTE || c.s.kind != FILE) return err(BASS_ERROR_NOTAVAIL, false);
            long frame = pos / frameBytes(c);
            if (frame < 0 || frame > c.s.lengthFrames) return err(BASS_ERROR_ILLPARAM, false);
            c.s.pos = frame;
            c.s.since = System.nanoTime();
            return true;
        }
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            return c == null ? -1 : (double) pos / (frameBytes(c) * c.s.freq);
        }
    }

    public static long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            return c == null ? -1 : (long) (pos * c.s.freq) * frameBytes(c);
        }
    }

    /** END: file size, or body bytes downloaded; BUFFER: audio bytes downloaded; CONNECTED: 1 or 0. */
    public static long BASS_StreamGetFilePosition(int handle, int mode) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return -1;
            Stream s = c.s;
            if (s.kind == FILE && mode == BASS_FILEPOS_END) return s.fileSize;
            if (s.kind == URL && mode == BASS_FILEPOS_END) return s.bodyBytes;
            if (s.kind == URL && mode == BASS_FILEPOS_BUFFER) return s.audioBytes;
            if (s.kind == URL && mode == BASS_FILEPOS_CONNECTED) return s.connected ? 1 : 0;
            return err(BASS_ERROR_NOTAVAIL, -1L);
        }
    }

    // ---------------------------------------------------------------- data and level

    /**
     * FFT (length has the top bit set): n/2 magnitudes 0..1 of a Hann-windowed FFT of the mono mix of n frames
     * at the position. Otherwise length bytes of interleaved samples: floats with BASS_DATA_FLOAT or on a
     * float channel, else 16-bit. Written little-endian from index 0; the buffer's position is unchanged.
     */
    public static int BASS_ChannelGetData(int handle, ByteBuffer buf, int length) {
        float[] x;
        int nch, n;
        boolean isFloat;
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return -1;
            if (buf == null) return err(BASS_ERROR_ILLPARAM, -1);
            Stream s = c.s;
            nch = s.chans;
            isFloat = length < 0 || (length & BASS_DATA_FLOAT) != 0 || (c.flags & BASS_SAMPLE_FLOAT) != 0;
            n = length < 0 ? 256 << (length & 7) : (length & ~BASS_DATA_FLOAT) / (nch * (isFloat ? 4 : 2));
            long p = (long) posFrames(s);
            x = window(s, s.kind == REC ? p - n : p, n);
        }
        float[] out = length < 0 ? fft(x, nch, n) : x;
        ByteBuffer b = buf.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) b).clear();   // (Buffer) casts keep the class file runnable on Java 8
        int size = isFloat ? 4 : 2, m = Math.min(out.length, b.capacity() / size);
        for (int i = 0; i < m; i++) {
            if (isFloat) b.putFloat(i * 4, out[i]);
            else b.putShort(i * 2, (short) Math.max(-32768, Math.min(32767, Math.round(out[i] * 32768))));
        }
        return m * size;
    }

    private static float[] fft(float[] x, int nch, int n) {
        double[] re = new double[n], im = new double[n];
        double wsum = 0;
        for (int i = 0; i < n; i++) {
            double mono = 0, w = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / n);
            for (int c = 0; c < nch; c++) mono += x[i * nch + c];
            re[i] = mono / nch * w;
            wsum += w;
        }
        for (int i = 1, j = 0; i < n; i++) {   // bit-reversal permutation
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) j ^= bit;
            j ^= bit;
            if (i < j) {
                double t = re[i];
                re[i] = re[j];
                re[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double a = -2 * Math.PI / len, wr = Math.cos(a), wi = Math.sin(a);
            for (int i = 0; i < n; i += len) {
                double cr = 1, ci = 0;
                for (int k = 0; k < len / 2; k++) {
                    int p = i + k, q = p + len / 2;
                    double tr = re[q] * cr - im[q] * ci, ti = re[q] * ci + im[q] * cr;
                    re[q] = re[p] - tr;
                    im[q] = im[p] - ti;
                    re[p] += tr;
                    im[p] += ti;
                    double t = cr * wr - ci * wi;
                    ci = cr * wi + ci * wr;
                    cr = t;
                }
            }
        }
        float[] mag = new float[n / 2];
        for (int k = 0; k < mag.length; k++) mag[k] = (float) Math.min(1, Math.hypot(re[k], im[k]) * 2 / wsum);
        return mag;
    }

    /** Peak of the last ~20 ms before the position: left in the low word, right in the high word (0..32768). */
    public static int BASS_ChannelGetLevel(int handle) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return -1;
            Stream s = c.s;
            if (s.state != BASS_ACTIVE_PLAYING) return 0;
            int n = Math.max(1, s.freq / 50), nch = s.chans;
            float[] x = window(s, (long) posFrames(s) - n, n);
            float l = 0, r = 0;
            for (int i = 0; i < n; i++) {
                l = Math.max(l, Math.abs(x[i * nch]));
                r = Math.max(r, Math.abs(x[i * nch + nch - 1]));
            }
            return Math.min(32768, Math.round(l * 32768)) | Math.min(32768, Math.round(r * 32768)) << 16;
        }
    }

    // ---------------------------------------------------------------- attributes and effects

    public static boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return false;
            c.attribs.put(attrib, value);
            return true;
        }
    }

    public static boolean BASS_ChannelGetAttribute(int handle, int attrib, FloatValue value) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return false;
            if (value == null) return err(BASS_ERROR_ILLPARAM, false);
            Float v = c.attribs.get(attrib);
            value.value = v != null ? v : attrib == BASS_ATTRIB_VOL ? 1 : attrib == BASS_ATTRIB_FREQ ? c.s.freq : 0;
            return true;
        }
    }

    /**
     * Type and priority are ignored, so any effect type gets a handle; real BASS fails with
     * BASS_ERROR_ILLTYPE for a type it does not support.
     */
    public static int BASS_ChannelSetFX(int handle, int type, int priority) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return 0;
            Fx fx = new Fx();
            fx.chan = handle;
            fxs.put(++lastHandle, fx);
            return lastHandle;
        }
    }

    public static boolean BASS_ChannelRemoveFX(int handle, int fx) {
        synchronized (LOCK) {
            Fx f = fxs.get(fx);
            if (f == null || f.chan != handle) return err(BASS_ERROR_HANDLE, false);
            fxs.remove(fx);
            return err(BASS_OK, true);
        }
    }

    /** Keeps a copy of the parameter object (its public fields); nothing is applied to the sound. */
    public static boolean BASS_FXSetParameters(int handle, Object params) {
        synchronized (LOCK) {
            Fx f = fxs.get(handle);
            if (f == null) return err(BASS_ERROR_HANDLE, false);
            try {
                Object copy = params.getClass().getDeclaredConstructor().newInstance();
                copyFields(params, copy);
                f.params = copy;
                return err(BASS_OK, true);
            } catch (ReflectiveOperationException | RuntimeException e) {
                return err(BASS_ERROR_ILLPARAM, false);
            }
        }
    }

    public static boolean BASS_FXGetParameters(int handle, Object params) {
        synchronized (LOCK) {
            Fx f = fxs.get(handle);
            if (f == null) return err(BASS_ERROR_HANDLE, false);
            if (params == null || (f.params != null && f.params.getClass() != params.getClass())) {
                return err(BASS_ERROR_ILLPARAM, false);
            }
            try {
                if (f.params != null) copyFields(f.params, params);
                return err(BASS_OK, true);
            } catch (IllegalAccessException e) {
                return err(BASS_ERROR_ILLPARAM, false);
            }
        }
    }

    private static void copyFields(Object from, Object to) throws IllegalAccessException {
        for (Field field : from.getClass().getFields()) {
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) != 0) continue;
            Object v = field.get(from);
            if (v != null && v.getClass().isArray()) {
                Object a = Array.newInstance(v.getClass().getComponentType(), Array.getLength(v));
                System.arraycopy(v, 0, a, 0, Array.getLength(v));
                v = a;
            }
            field.set(to, v);
        }
    }

    /** Used by BASS_FX.BASS_FX_TempoCreate: a new handle sharing chan's stream, with its own attributes and FX. */
    static int tempoCreate(int chan, int flags) {
        synchronized (LOCK) {
            Chan src = chan(chan);
            if (src == null) return 0;
            int h = add(src.s, (src.flags & ~BASS_STREAM_DECODE) | (flags & ~BASS_FX.BASS_FX_FREESOURCE));
            if ((flags & BASS_FX.BASS_FX_FREESOURCE) != 0) chans.get(h).freeSource = chan;
            return h;
        }
    }

    // ---------------------------------------------------------------- recording

    public static boolean BASS_RecordInit(int device) {
        synchronized (LOCK) {
            recInited = true;
            return err(BASS_OK, true);
        }
    }

    public static boolean BASS_RecordFree() {
        synchronized (LOCK) {
            for (Chan c : new ArrayList<>(chans.values())) if (c.s.kind == REC) free(c);
            boolean was = recInited;
            recInited = false;
            return was ? err(BASS_OK, true) : err(BASS_ERROR_INIT, false);
        }
    }

    /**
     * Starts the stand-in device: a thread delivers about every 50 ms the samples due at freq*chans frames per
     * second (16-bit) until the channel is stopped (or BASS_RecordFree) or proc returns false.
     */
    public static int BASS_RecordStart(int freq, int chans, int flags, RECORDPROC proc, Object user) {
        Stream s = new Stream(REC);
        int handle;
        synchronized (LOCK) {
            if (!recInited) return err(BASS_ERROR_INIT, 0);
            if (freq > 0) s.freq = freq;
            if (chans > 0) s.chans = chans;
            s.capFrames = s.freq * KEEP_SECONDS;
            s.state = BASS_ACTIVE_PLAYING;
            handle = add(s, flags & ~BASS_SAMPLE_FLOAT);   // samples are always 16-bit
        }
        Thread t = new Thread(() -> record(s, handle, proc, user), "BASS stand-in recording");
        t.setDaemon(true);
        t.start();
        return handle;
    }

    private static void record(Stream s, int handle, RECORDPROC proc, Object user) {
        AudioFormat format = new AudioFormat(s.freq, 16, s.chans, true, false);
        AudioInputStream in = openRecordSource(format);
        long start = System.nanoTime(), delivered = 0;
        try {
            while (true) {
                Thread.sleep(50);
                long now = System.nanoTime();
                synchronized (LOCK) {
                    if (chans.get(handle) == null || s.state == BASS_ACTIVE_STOPPED) break;
                    if (s.state == BASS_ACTIVE_PAUSED) {
                        start = now - (long) (delivered * 1e9 / s.freq);
                        continue;
                    }
                }
                int frames = (int) ((now - start) * 1e-9 * s.freq - delivered);
                if (frames <= 0) continue;
                delivered += frames;
                byte[] b = new byte[frames * s.chans * 2];
                int got = 0;
                boolean fresh = false;   // reopened and nothing read yet: an empty file gives silence
                while (in != null && got < b.length) {
                    int r = in.read(b, got, b.length - got);
                    if (r > 0) {
                        got += r;
                        fresh = false;
                    } else {
                        in.close();
                        in = fresh ? null : openRecordSource(format);
                        fresh = true;
                    }
                }
                float[] f = pcm(b, 0, b.length, 16, false);
                synchronized (LOCK) {
                    append(s, f);
                }
                if (proc == null) continue;
                ByteBuffer bb = ByteBuffer.allocateDirect(b.length).order(ByteOrder.LITTLE_ENDIAN).put(b);
                ((Buffer) bb).flip();
                if (!proc.RECORDPROC(handle, bb, bb.limit(), user)) {
                    synchronized (LOCK) {
                        Chan c = chans.get(handle);
                        if (c != null) free(c);
                    }
                    break;
                }
            }
        } catch (InterruptedException | IOException | RuntimeException e) {
            if (!(e instanceof InterruptedException)) e.printStackTrace();
        }
        quietClose(in);
    }

    /** The WAV named by "bass.record.wav" converted to the recording format, or null for silence. */
    private static AudioInputStream openRecordSource(AudioFormat format) {
        String path = System.getProperty("bass.record.wav");
        if (path == null) return null;
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(new File(path));
            return in.getFormat().matches(format) ? in : AudioSystem.getAudioInputStream(format, in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---------------------------------------------------------------- URL streams

    /**
     * Connects (blocking) with an HTTP/1.0 GET asking for ICY metadata. The headers become the HTTP/ICY tags,
     * then a reader thread takes in the body: ICY metadata blocks become the META tag (META syncs are called),
     * a PCM WAV body is decoded, and proc (when given) receives the audio bytes, then null at the end.
     */
    public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Object user) {
        synchronized (LOCK) {
            if (!inited) return err(BASS_ERROR_INIT, 0);
        }
        Socket socket = null;
        List<String> head = new ArrayList<>();
        InputStream in;
        try {
            URI u = new URI(url);
            if (!"http".equalsIgnoreCase(u.getScheme())) return err(BASS_ERROR_FILEOPEN, 0);   // no TLS
            socket = new Socket();
            socket.connect(new InetSocketAddress(u.getHost(), u.getPort() > 0 ? u.getPort() : 80), 5000);
            socket.setSoTimeout(5000);
            String path = (u.getRawPath() == null || u.getRawPath().isEmpty() ? "/" : u.getRawPath())
                    + (u.getRawQuery() != null ? "?" + u.getRawQuery() : "");
            OutputStream out = socket.getOutputStream();
            out.write(("GET " + path + " HTTP/1.0\r\nHost: " + u.getHost() + "\r\nUser-Agent: BASS stand-in\r\n"
                    + "Icy-MetaData: 1\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            in = socket.getInputStream();
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) head.add(line);
            String[] status = head.isEmpty() ? new String[0] : head.get(0).split(" ");
            if (status.length < 2 || !status[1].equals("200")
                    || !(status[0].equals("ICY") || status[0].startsWith("HTTP/1."))) {
                throw new IOException("status " + head);
            }
            socket.setSoTimeout(0);
        } catch (Exception e) {
            quietClose(socket);
            return err(BASS_ERROR_FILEOPEN, 0);
        }
        Stream s = new Stream(URL);
        s.filename = url;
        s.socket = socket;
        s.connected = true;
        s.capFrames = s.freq * KEEP_SECONDS;
        s.httpTags = head.toArray(new String[0]);
        List<String> icy = new ArrayList<>();
        int metaint = 0;
        for (String line : head) {
            String lower = line.toLowerCase();
            if (lower.startsWith("icy-")) icy.add(line);
            if (lower.startsWith("icy-metaint:") && line.substring(12).trim().matches("\\d{1,9}")) {
                metaint = Integer.parseInt(line.substring(12).trim());
            }
        }
        s.icyTags = icy.isEmpty() ? null : icy.toArray(new String[0]);
        int handle;
        synchronized (LOCK) {
            handle = add(s, flags);
        }
        final InputStream body = in;
        final int every = metaint;
        Thread t = new Thread(() -> download(s, body, every, proc, user), "BASS stand-in download");
        t.setDaemon(true);
        t.start();
        return handle;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return sb.length() > 0 ? sb.toString() : null;
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }

    private static void download(Stream s, InputStream in, int metaint, DOWNLOADPROC proc, Object user) {
        byte[] b = new byte[8192];
        ByteArrayOutputStream pending = new ByteArrayOutputStream();   // WAV header or a partial frame
        int wavState = 0, bits = 16, frameSize = 4, toMeta = metaint;  // wavState 0 undecided, 1 data, -1 no WAV
        boolean isFloat = false;
        try {
            while (true) {
                int n = in.read(b, 0, metaint > 0 ? Math.min(b.length, toMeta) : b.length);
                if (n < 0) break;
                if (proc != null) {
                    ByteBuffer bb = ByteBuffer.allocateDirect(n).put(b, 0, n);
                    ((Buffer) bb).flip();
                    proc.DOWNLOADPROC(bb, n, user);
                }
                float[] samples = null;
                if (wavState >= 0) {
                    pending.write(b, 0, n);
                    byte[] p = pending.toByteArray();
                    int used = 0;
                    if (wavState == 0) {
                        int[] fmt = wavHeader(p);
                        if (fmt == null) wavState = -1;
                        else if (fmt.length > 0) {
                            synchronized (LOCK) {
                                s.chans = fmt[1];
                                s.freq = fmt[2];
                                s.capFrames = s.freq * KEEP_SECONDS;
                                s.wav = true;
                            }
                            isFloat = fmt[0] == 3;
                            bits = fmt[3];
                            frameSize = fmt[1] * bits / 8;
                            used = fmt[4];
                            wavState = 1;
                        }
                    }
                    if (wavState == 1) {
                        int whole = (p.length - used) / frameSize * frameSize;
                        samples = pcm(p, used, whole, bits, isFloat);
                        used += whole;
                    }
                    if (wavState != 0) pending.reset();
                    if (wavState == 1) pending.write(p, used, p.length - used);
                }
                synchronized (LOCK) {
                    s.bodyBytes += n;
                    s.audioBytes += n;
                    if (samples != null && samples.length > 0) append(s, samples);
                }
                if (metaint > 0 && (toMeta -= n) == 0) {
                    toMeta = metaint;
                    int len = in.read() * 16;
                    if (len < 0) break;
                    byte[] m = new byte[len];
                    int got = 0;
                    for (int r; got < len && (r = in.read(m, got, len - got)) > 0; ) got += r;
                    String meta = new String(m, 0, got, StandardCharsets.UTF_8).replace("\0", "").trim();
                    List<Sync> due = new ArrayList<>();
                    synchronized (LOCK) {
                        s.bodyBytes += 1 + got;
                        if (!meta.isEmpty()) {
                            s.meta = meta;
                            for (Sync y : s.syncs) if (y.type == BASS_SYNC_META) due.add(y);
                        }
                    }
                    fire(due);
                }
            }
        } catch (IOException e) {
            // closed by Stop/StreamFree or by the server
        }
        synchronized (LOCK) {
            s.done = true;
            close(s);
        }
        if (proc != null) proc.DOWNLOADPROC(null, 0, user);
    }

    /**
     * Reads a WAV header: null when p is not (or not yet known to be) a RIFF/WAVE file, an empty array while
     * the header is incomplete, else {format tag, channels, rate, bits, offset of the sample data}.
     */
    private static int[] wavHeader(byte[] p) {
        if (p.length < 4) return new int[0];
        if (!new String(p, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")) return null;
        if (p.length < 12) return new int[0];
        if (!new String(p, 8, 4, StandardCharsets.ISO_8859_1).equals("WAVE")) return null;
        ByteBuffer h = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
        int[] fmt = null;
        for (int at = 12; at + 8 <= p.length; ) {
            String id = new String(p, at, 4, StandardCharsets.ISO_8859_1);
            int size = h.getInt(at + 4);
            if (id.equals("data")) return fmt == null ? null : new int[]{fmt[0], fmt[1], fmt[2], fmt[3], at + 8};
            if (at + 8 + size > p.length) break;
            if (id.equals("fmt ")) {
                int tag = h.getShort(at + 8) & 0xffff, bits = h.getShort(at + 22);
                if (tag == 0xfffe && size >= 40) tag = h.getShort(at + 32);   // WAVE_FORMAT_EXTENSIBLE subformat
                if (!(tag == 1 && (bits == 8 || bits == 16 || bits == 24 || bits == 32) || tag == 3 && bits == 32)) {
                    return null;   // not PCM: the samples stay silent
                }
                fmt = new int[]{tag, h.getShort(at + 10), h.getInt(at + 12), bits};
            }
            at += 8 + size + (size & 1);
        }
        return new int[0];
    }

    public static Object BASS_ChannelGetTags(int handle, int tags) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return null;
            Object t = tags == BASS_TAG_HTTP ? c.s.httpTags : tags == BASS_TAG_ICY ? c.s.icyTags
                    : tags == BASS_TAG_META ? c.s.meta : null;
            return t != null ? t : err(BASS_ERROR_NOTAVAIL, null);
        }
    }
}
