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
			Image image = imageReader.acquireLatestImage();
			try {
				if (image == null) {
				return;
				}
				long microTime = System.nanoTime() / 1000;
				// E.g. a 33333 µs interval caps delivery at about 30 frames per second.
				if (microTime - this.owner.lastFrameUs < this.owner.minIntervalUs) {
					// Skipped frames must still be closed to free the reader buffer.
					image.close();
				} else {
					// The timestamp is updated only for frames that are sent.
					this.owner.lastFrameUs = microTime;
					Image.Plane plane = image.getPlanes()[0];
					ByteBuffer buffer = plane.getBuffer();
					Intrinsics.checkNotNullExpressionValue(buffer, "getBuffer(...)");
					NativeBridge.pushRgba(this.sourceId, buffer, image.getWidth(), image.getHeight(), plane.getRowStride(), microTime);
					image.close();
				}
			} catch (Throwable th) {
				image.close();
				throw th;
			}
	}
}
