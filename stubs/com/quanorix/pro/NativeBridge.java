// Stand-in for the native broadcast engine (a C++ library loaded through JNI in the real app).
// It keeps the engine's settings with plain defaults, a queue of pushed PCM, the latest frame of
// each source and a record of pushed packets, so the Java and Kotlin side's work can be seen.
package com.quanorix.pro;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NativeBridge {
    private NativeBridge() {}

    /** A frame as the engine keeps it: packed I420 or RGBA bytes. */
    public static final class Frame {
        public final byte[] data; public final int width, height; public final long timestampUs;
        Frame(byte[] data, int width, int height, long timestampUs) {
            this.data = data; this.width = width; this.height = height; this.timestampUs = timestampUs;
        }
    }

    /** One encoded packet: type 0 video, 1 audio, 2 video config, 3 audio config. */
    public static final class Packet {
        public final int type, key; public final long pts, dts; public final byte[] data;
        Packet(int type, int key, long pts, long dts, byte[] data) {
            this.type = type; this.key = key; this.pts = pts; this.dts = dts; this.data = data;
        }
    }

    // Settings of a 720p, 30 fps, stereo broadcast.
    public static volatile int videoWidth = 1280, videoHeight = 720, videoFps = 30;
    public static volatile int targetBitrateKbps = 2500, keyframeSec = 2, wantHw = 1;
    public static volatile int sampleRate = 48000, channels = 2, audioKbps = 128;
    public static volatile boolean keyframeRequested;
    public static volatile String encoderError = "", encoderName = "";
    public static volatile int encodedFrames;

    public static final Map<Integer, Frame> i420Frames = new HashMap<>();
    public static final Map<Integer, Frame> rgbaFrames = new HashMap<>();
    public static final List<Packet> packets = new ArrayList<>();
    private static final ArrayDeque<Short> mediaAudio = new ArrayDeque<>();
    private static int mediaAudioRate = 48000, mediaAudioChannels = 2;
    private static Frame latest;

    /** Forgets all pushed media, packets and requests; the settings keep their values. */
    public static synchronized void reset() {
        i420Frames.clear(); rgbaFrames.clear(); packets.clear(); mediaAudio.clear();
        latest = null; keyframeRequested = false; encoderError = ""; encoderName = ""; encodedFrames = 0;
    }

    public static int videoWidth() { return videoWidth; }
    public static int videoHeight() { return videoHeight; }
    public static int videoFps() { return videoFps; }
    public static int encoderTargetBitrate() { return targetBitrateKbps; }
    public static int encoderKeyframeSec() { return keyframeSec; }
    public static int encoderWantHw() { return wantHw; }
    public static int audioSampleRate() { return sampleRate; }
    public static int audioChannels() { return channels; }
    public static int encoderAudioKbps() { return audioKbps; }
    public static void setEncoderError(String error) { encoderError = error; }
    public static void setEncoderName(String name) { encoderName = name; }
    public static void noteEncoded(double millis) { encodedFrames++; }

    public static synchronized int takeKeyframeRequest() {
        int requested = keyframeRequested ? 1 : 0;
        keyframeRequested = false;
        return requested;
    }

    public static synchronized void pushI420(int source, ByteBuffer y, int yStride, ByteBuffer u, int uStride,
            ByteBuffer v, int vStride, int uvPixelStride, int width, int height, long timestampUs) {
        int cw = (width + 1) / 2, ch = (height + 1) / 2;
        byte[] out = new byte[width * height + 2 * cw * ch];
        for (int r = 0; r < height; r++)
            for (int c = 0; c < width; c++) out[r * width + c] = y.get(r * yStride + c);
        for (int r = 0; r < ch; r++)
            for (int c = 0; c < cw; c++) {
                out[width * height + r * cw + c] = u.get(r * uStride + c * uvPixelStride);
                out[width * height + cw * ch + r * cw + c] = v.get(r * vStride + c * uvPixelStride);
            }
        latest = new Frame(out, width, height, timestampUs);
        i420Frames.put(source, latest);
    }

    public static synchronized void pushRgba(int source, ByteBuffer rgba, int width, int height, int rowStride,
            long timestampUs) {
        byte[] out = new byte[width * height * 4];
        for (int r = 0; r < height; r++)
            for (int c = 0; c < width * 4; c++) out[r * width * 4 + c] = rgba.get(r * rowStride + c);
        rgbaFrames.put(source, new Frame(out, width, height, timestampUs));
    }

    /** Copies the latest frame, scaled to width x height, as I420 into dst; -1 when there is none. */
    public static synchronized long acquireFrame(ByteBuffer dst, int width, int height) {
        Frame f = latest;
        if (f == null) return -1;
        int sw = f.width, sh = f.height, scw = (sw + 1) / 2, sch = (sh + 1) / 2;
        for (int r = 0; r < height; r++)
            for (int c = 0; c < width; c++) dst.put(f.data[(r * sh / height) * sw + c * sw / width]);
        for (int plane = 0; plane < 2; plane++)
            for (int r = 0; r < height / 2; r++)
                for (int c = 0; c < width / 2; c++)
                    dst.put(f.data[sw * sh + plane * scw * sch + (r * sch / (height / 2)) * scw + c * scw / (width / 2)]);
        return f.timestampUs;
    }

    public static synchronized void pushMediaAudio(short[] samples, int frames, int rate, int channels) {
        mediaAudioRate = rate; mediaAudioChannels = channels;
        for (int i = 0; i < frames * channels; i++) mediaAudio.add(samples[i]);
    }

    public static synchronized int mediaAudioBufferedMs() {
        return (int) (mediaAudio.size() / mediaAudioChannels * 1000L / mediaAudioRate);
    }

    public static synchronized void mediaAudioClear() { mediaAudio.clear(); }

    /** Takes up to maxFrames frames of queued PCM into pcm; answers the frames taken, 0 when none. */
    public static synchronized int pullAudio(short[] pcm, int maxFrames) {
        int frames = Math.min(maxFrames, mediaAudio.size() / mediaAudioChannels);
        for (int i = 0; i < frames * mediaAudioChannels; i++) pcm[i] = mediaAudio.poll();
        return frames;
    }

    public static synchronized void pushPacket(int type, int key, long pts, long dts, ByteBuffer data, int offset, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = data.get(offset + i);
        packets.add(new Packet(type, key, pts, dts, bytes));
    }
}
