package app.capture;

import kotlin.jvm.internal.Intrinsics;
import android.media.Image;
import android.media.ImageReader;

import com.quanorix.pro.NativeBridge;

import java.nio.ByteBuffer;

/**
 * Forwards each YUV frame plane by plane to native code, using the deck's slot from the capture state
 * as the first argument.
 */
public final class I420Listener implements ImageReader.OnImageAvailableListener {
	public final AudioCaptureState owner;
	
	public I420Listener(AudioCaptureState owner) {
		super();
		this.owner = owner;
	}
	
	@Override
    public final void onImageAvailable(ImageReader imageReader) {
		// Older pending frames are dropped; only the newest is handled.
		Image acquired = imageReader.acquireLatestImage();
		if (acquired == null) {
			return;
		}
		try {
				Image.Plane[] planes = acquired.getPlanes();
				ByteBuffer buffer = planes[0].getBuffer();
				Intrinsics.checkNotNullExpressionValue(buffer, "getBuffer(...)");
				int rowStride = planes[0].getRowStride();
				ByteBuffer buffer2 = planes[1].getBuffer();
				Intrinsics.checkNotNullExpressionValue(buffer2, "getBuffer(...)");
				int rowStride2 = planes[1].getRowStride();
				ByteBuffer buffer3 = planes[2].getBuffer();
				Intrinsics.checkNotNullExpressionValue(buffer3, "getBuffer(...)");
				NativeBridge.pushI420(
					this.owner.slot,
					buffer,
					rowStride,
					buffer2,
					rowStride2,
					buffer3,
					planes[2].getRowStride(),
					planes[1].getPixelStride(),
					acquired.getWidth(),
					acquired.getHeight(),
					System.nanoTime() / 1000
				);
		} finally {
				// The image is closed even if the native call throws, so the reader does not run
				// out of buffers.
				acquired.close();
		}
	}
}
