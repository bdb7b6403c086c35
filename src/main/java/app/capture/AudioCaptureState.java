package app.capture;

import com.quanorix.pro.NativeBridge;

/**
 * Shared between the audio thread and its controller; the volatile fields are read across threads.
 */
public final class AudioCaptureState {
	public volatile boolean active;
	public int sampleRate;
	public double lastTimeSec;
	public double lastValueSec;
	public volatile double averageLevel;
	public volatile double peakLevel;
	public Thread captureThread;
	public volatile boolean capturing;
	public volatile int state;
	public volatile double gain;
	public String deviceName;
	
	public final void stopAudio() throws InterruptedException {
		this.active = false;
		this.state = 0;
		Thread thread = this.captureThread;
		if (thread != null) {
			// Waits at most 2 seconds; the thread reference is cleared and native audio is cleared
			// even if it has not finished.
			thread.join(2_000L);
		}
		this.captureThread = null;
		NativeBridge.mediaAudioClear();
	}
	
}
