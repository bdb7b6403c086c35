package app.capture;

import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.os.HandlerThread;

/**
 * Holds the display, reader and handler thread used for one screen capture.
 */
public final class ScreenCaptureState {
	
	public VirtualDisplay virtualDisplay;
	public ImageReader imageReader;
	public HandlerThread handlerThread;
	public long minIntervalUs;
	public long lastFrameUs;
	
	
	/**
	 * Releases in order display, reader, thread, and nulls each field, so calling it again does
	 * nothing.
	 */
	public final void release() {
		VirtualDisplay vd = this.virtualDisplay;
		if (vd != null) vd.release();
		this.virtualDisplay = null;
		ImageReader ir = this.imageReader;
		if (ir != null) ir.close();
		this.imageReader = null;
		HandlerThread ht = this.handlerThread;
		if (ht != null) ht.quitSafely();
		this.handlerThread = null;
	}
}
