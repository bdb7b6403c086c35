package app.capture;

import kotlin.jvm.internal.Intrinsics;
import android.media.Image;
import android.media.ImageReader;

import com.quanorix.pro.NativeBridge;

import java.nio.ByteBuffer;

/**
 * Forwards RGBA screen frames to native code, dropping frames that arrive faster than
 * minIntervalUs.
 */
public final class RgbaListener implements ImageReader.OnImageAvailableListener {
	
	public final ScreenCaptureState owner;
	public final int sourceId;
	
	public RgbaListener(ScreenCaptureState owner, int sourceId) {
		this.owner = owner;
		this.sourceId = sourceId;
	}
	
	@Override
    public final void onImageAvailable(ImageReader imageReader) {
			ScreenCaptureState screenCaptureState = this.owner;
			int i = this.sourceId;
			Image acquireLatestImage = imageReader.acquireLatestImage();
			try {
				if (acquireLatestImage == null) {
				return;
				}
				long microTime = System.nanoTime() / 1000;
				// E.g. a 33333 µs interval caps delivery at about 30 frames per second.
				if (microTime - screenCaptureState.lastFrameUs < screenCaptureState.minIntervalUs) {
					// Skipped frames must still be closed to free the reader buffer.
					acquireLatestImage.close();
				} else {
					// The timestamp is updated only for frames that are sent.
					screenCaptureState.lastFrameUs = microTime;
					Image.Plane plane = acquireLatestImage.getPlanes()[0];
					ByteBuffer buffer = plane.getBuffer();
					Intrinsics.checkNotNullExpressionValue(buffer, "getBuffer(...)");
					NativeBridge.pushRgba(i, buffer, acquireLatestImage.getWidth(), acquireLatestImage.getHeight(), plane.getRowStride(), microTime);
					acquireLatestImage.close();
				}
			} catch (Throwable th) {
				acquireLatestImage.close();
				throw th;
			}
	}
}
