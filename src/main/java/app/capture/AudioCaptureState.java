package app.capture;

import com.quanorix.pro.NativeBridge;

/**
 * Shared between the audio thread and its controller; the volatile fields are read across threads.
 */
public final class AudioCaptureState {
	public volatile boolean running;
	public int slot;
	public double clockBase;
	public double duration;
	public volatile double pausedAt;
	public volatile double position;
	public Thread thread;
	public volatile boolean loop;
	public volatile int state;
	public volatile double seekTarget;
	public String path;
	
	public final void stop() throws InterruptedException {
		this.running = false;
		this.state = 0;
		Thread thread = this.thread;
		if (thread != null) {
			// Waits at most 2 seconds; the thread reference is cleared and native audio is cleared
			// even if it has not finished.
			thread.join(2_000L);
		}
		this.thread = null;
		NativeBridge.mediaAudioClear();
	}
	
}
