/*
 * Tracks one video encoder session and owns the worker thread that runs a VideoEncoderTask over a
 * MediaCodec; start launches the thread and stop signals and joins it.
 */
package app.capture;

import android.media.MediaCodec;

import com.quanorix.pro.NativeBridge;

public final class EncoderState {
    public String name;
    public Thread worker;
    public volatile boolean running;
    public long firstInputTime;
    public long inputCount;
    public boolean stallWarned;
    public long outputCount;
    public int bitrate;

    public final void start(MediaCodec codec, String name, int width, int height, int fps) {
        this.name = name;
        this.bitrate = NativeBridge.encoderTargetBitrate();
        NativeBridge.setEncoderName("MediaCodec: ".concat(name));
        // Set before the thread starts, so a worker reading it sees true from the start; it is
        // volatile so that the false written by stop is seen across threads.
        this.running = true;
        Thread thread = new Thread(new VideoEncoderTask(this, codec, width, height, fps), "ifk-venc");
        thread.start();
        this.worker = thread;
    }

    public final void stop() throws InterruptedException {
        this.running = false;
        Thread th = this.worker;
        if (th != null) {
            // Waits at most 1.5 s, and the reference is cleared even if the thread is still alive.
            th.join(1500);
        }
        this.worker = null;
    }
}
