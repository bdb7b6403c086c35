package app.capture;

import kotlin.jvm.internal.Intrinsics;
import android.media.Image;
import android.media.MediaCodec;
import android.os.Bundle;
import android.util.Log;

import com.quanorix.pro.NativeBridge;

import java.nio.ByteBuffer;

/**
 * Feeds I420 frames from native code into a video encoder and pushes the encoded packets back to
 * native code.
 */
public final class VideoEncoderTask implements Runnable {
	public final int height;
	public final EncoderState state;
	public final MediaCodec codec;
	public final int width;
	public final int frameRate;
	
	public VideoEncoderTask(EncoderState state, MediaCodec codec, int width, int height, int frameRate) {
		this.state = state;
		this.codec = codec;
		this.width = width;
		this.height = height;
		this.frameRate = frameRate;
	}
	
	@Override
    public final void run() {
		try {
			// Raises priority, though less than the audio loop uses.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
			String TAG = "QuanoRixEnc";
			Log.i(TAG, "video encoder " + state.name + " " + width + "x" + height + "@" + frameRate + " started");
			int frameSize = width * height;
			// I420 size is width*height luma plus two quarter-size chroma planes, e.g. 1280x720
			// gives 1382400 bytes.
			ByteBuffer tmpI420 = ByteBuffer.allocateDirect((frameSize * 3) / 2);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			long lastPts = -1;
			while (state.running) {
				int liveBitrate = NativeBridge.encoderTargetBitrate();
				// Applies a new target bitrate from native code; the value is in kbps and the
				// codec takes bps.
				if (liveBitrate > 0 && liveBitrate != state.bitrate) {
					try {
						Bundle bundle = new Bundle();
						bundle.putInt("video-bitrate", liveBitrate * 1000);
						codec.setParameters(bundle);
						// Stored only after setParameters succeeds, so a failed update is retried
						// next loop.
						state.bitrate = liveBitrate;
					} catch (Exception ignored) {}
				}
				// Asks the encoder for a sync frame when native code has a pending request.
				if (NativeBridge.takeKeyframeRequest() == 1) {
					try {
						Bundle bundle = new Bundle();
						bundle.putInt("request-sync", 0);
						codec.setParameters(bundle);
					} catch (Exception ignored) {}
				}
				tmpI420.clear();
				long pts = NativeBridge.acquireFrame(tmpI420, width, height);
				// A negative pts means no frame; a repeated pts means the same frame as last time
				// and is not encoded again.
				boolean fresh = pts >= 0 && pts != lastPts;
				if (fresh) {
					long t0 = System.nanoTime();
					int index = codec.dequeueInputBuffer(10_000L);
					// Without a free input buffer the frame is neither queued nor counted, and is
					// taken again on the next loop.
					fresh = index >= 0;
					if (fresh) {
						Image img = codec.getInputImage(index);
						if (img != null) {
							Image.Plane[] planes = img.getPlanes();
							int chromaWidth = width / 2;
							int chromaHeight = height / 2;
							tmpI420.position(0);
							Image.Plane yPlane = planes[0];
							// Fast path copies luma in one step only when the rows are tightly
							// packed.
							if (yPlane.getRowStride() == width && yPlane.getPixelStride() == 1) {
								ByteBuffer yBuf = tmpI420.duplicate();
								yBuf.position(0);
								yBuf.limit(frameSize);
								yPlane.getBuffer().put(yBuf);
							} else {
								byte[] row = new byte[width];
								for (int r = 0; r < height; r++) {
									tmpI420.position(r * width);
									tmpI420.get(row);
									// Otherwise luma is copied row by row to honour the
									// destination row stride.
									yPlane.getBuffer().position(yPlane.getRowStride() * r);
									yPlane.getBuffer().put(row);
								}
							}
							for (int p = 1; p < 3; p++) {
								Image.Plane plane = planes[p];
								// U starts right after luma and V a quarter frame later, e.g. at
								// 921600 and 1152000 for 1280x720.
								int srcOffset = frameSize + ((p - 1) * chromaWidth * chromaHeight);
								if (plane.getPixelStride() == 1) {
									byte[] row = new byte[chromaWidth];
									for (int r = 0; r < chromaHeight; r++) {
										tmpI420.position(srcOffset + (r * chromaWidth));
										tmpI420.get(row);
										plane.getBuffer().position(plane.getRowStride() * r);
										plane.getBuffer().put(row);
									}
								} else {
									byte[] row = new byte[chromaWidth];
									for (int r = 0; r < chromaHeight; r++) {
										tmpI420.position(srcOffset + (r * chromaWidth));
										tmpI420.get(row);
										int base = plane.getRowStride() * r;
										for (int i = 0; i < chromaWidth; i++) {
											plane.getBuffer().put(base + (i * plane.getPixelStride()), row[i]);
										}
									}
								}
							}
							codec.queueInputBuffer(index, 0, (frameSize * 3) / 2, pts, 0);
						} else {
							// Without an image view the packed I420 buffer is copied as is, which
							// assumes the codec accepts that layout.
							ByteBuffer byteBuffer = codec.getInputBuffer(index);
							Intrinsics.checkNotNull(byteBuffer);
							byteBuffer.clear();
							tmpI420.rewind();
							byteBuffer.put(tmpI420);
							codec.queueInputBuffer(index, 0, (frameSize * 3) / 2, pts, 0);
						}
						// Reports the time taken to queue the frame, in milliseconds.
						NativeBridge.noteEncoded((System.nanoTime() - t0) / 1_000_000.0d);
						long inputCount = state.inputCount;
						state.inputCount = inputCount + 1;
						// The first queued frame starts the stall timer.
						if (inputCount == 0) state.firstInputTime = System.nanoTime();
						// Warns once if more than 10 frames went in and nothing came out within 3
						// seconds.
						if (!state.stallWarned && state.outputCount == 0) {
							if (state.inputCount > 10) {
								if (System.nanoTime() - state.firstInputTime > 3_000_000_000L) {
									state.stallWarned = true;
									Log.w(TAG, state.name + " has produced NO output after " + state.inputCount + " input frames — the broadcast will stall");
								}
							}
						}
					}
				}
				// Waits up to 5 ms for output only when no frame was available.
				int outIdx = codec.dequeueOutputBuffer(info, pts >= 0 ? 0L : 5_000L);
				while (outIdx >= 0) {
					ByteBuffer out = codec.getOutputBuffer(outIdx);
					if (out != null && info.size > 0) {
						// Config data is sent as packet type 2.
						boolean isConfig = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
						boolean isKey = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
						out.position(info.offset);
						out.limit(info.offset + info.size);
						NativeBridge.pushPacket((isConfig ? 2 : 0), (isKey ? 1 : 0), info.presentationTimeUs, info.presentationTimeUs, out, info.offset, info.size);
						long outputCount = state.outputCount;
						state.outputCount = outputCount + 1;
						// Logs only the first three output packets.
						if (outputCount < 3) {
							Log.i(TAG, "output #" + state.outputCount + " " + info.size + " B config=" + isConfig + " key=" + isKey + " pts=" + info.presentationTimeUs);
						}
					}
					codec.releaseOutputBuffer(outIdx, false);
					outIdx = codec.dequeueOutputBuffer(info, 0L);
				}
				// Backs off briefly when no frame was available so the loop does not spin.
				if (pts < 0) Thread.sleep(2L);
				// only a frame that was queued becomes the new reference
				if (fresh) {
					lastPts = pts;
				}
			}
			try {
				codec.stop();
			} catch (Exception ignored) {}
			try {
				codec.release();
			} catch (Exception ignored) {}
		} catch (InterruptedException e) {
			throw sneakyThrow(e);
		}
	}
	
	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
