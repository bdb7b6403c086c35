package app.capture;

/**
 * running is volatile so the encoder thread sees a stop request from another thread.
 */
public final class AudioState {
	public volatile boolean running;
	public Thread thread;
}
