package app.capture;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.media.MediaCodec;

import com.quanorix.pro.BroadcastService;
import com.quanorix.pro.MainActivity;
import com.quanorix.pro.NativeBridge;

import channel.MethodResult;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runnable with two jobs selected by mode: 0 runs the audio encoder loop on the calling thread, 1
 * waits for a projection and starts screen capture.
 */
public final class PipelineTask implements Runnable {
	public final Object target;
	public final Object payload;
	public final int firstInt;
	public final int secondInt;
	public final int mode;
	
	/**
	 * The slot is stored in firstInt and the fps in secondInt; the field mode is fixed at 1 for
	 * this constructor.
	 */
	public PipelineTask(MainActivity activity, int slot, int fps, MethodResult callback) {
		this.mode = 1;
		this.target = activity;
		this.firstInt = slot;
		this.secondInt = fps;
		this.payload = callback;
	}
	
	public PipelineTask(AudioState state, MediaCodec codec, int sampleRate, int channels) {
		this.mode = 0;
		this.target = state;
		this.payload = codec;
		this.firstInt = sampleRate;
		this.secondInt = channels;
	}
	
	// mode 0 runs the audio encoder loop, mode 1 waits for the projection and starts screen capture
	@Override
    public final void run() {
		try {
			switch (this.mode) {
				case 0:
					AudioState state = (AudioState) this.target;
					MediaCodec codec = (MediaCodec) this.payload;
					int sampleRate = this.firstInt;
					int channels = this.secondInt;
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
					// Holds up to 1024 interleaved frames, so the buffer is 1024 samples per
					// channel.
					short[] pcm = new short[1024 * channels];
					MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
					long start = System.nanoTime() / 1000L;
					long totalFrames = 0L;
					boolean configSent = false;
					while (state.running) {
						int frames = NativeBridge.pullAudio(pcm, 1024);
						if (frames > 0) {
							// Timestamp in microseconds from frames pulled so far, e.g. 48000
							// frames at 48000 Hz gives start + 1000000.
							long pts = start + (totalFrames * 1000000L / sampleRate);
							long now = System.nanoTime() / 1000L;
							// If the sample clock drifts more than 150 ms from wall time, start is
							// shifted so later timestamps stay continuous from now.
							if (Math.abs(pts - now) > 150_000L) {
								start += now - pts;
								pts = now;
							}
							totalFrames += frames;
							int inputIndex = codec.dequeueInputBuffer(10_000L);
							if (inputIndex >= 0) {
								ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
								Intrinsics.checkNotNull(inputBuffer);
								inputBuffer.clear();
								ShortBuffer sb = inputBuffer.asShortBuffer();
								int samples = frames * channels;
								sb.put(pcm, 0, samples);
								// Size is in bytes, two per 16-bit sample.
								codec.queueInputBuffer(inputIndex, 0, samples * 2, pts, 0);
							}
						}
						// Waits up to 4 ms for output only when no audio came in, then drains
						// every ready buffer without waiting.
						for (int outIdx = codec.dequeueOutputBuffer(info, frames > 0 ? 0L : 4_000L); outIdx >= 0; outIdx = codec.dequeueOutputBuffer(info, 0L)) {
							ByteBuffer out = codec.getOutputBuffer(outIdx);
							if (out != null && info.size > 0) {
								// Codec config data is sent as packet type 3.
								boolean isConfig = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
								out.position(info.offset);
								out.limit(info.offset + info.size);
								if (isConfig) {
									NativeBridge.pushPacket(3, 1, 0L, 0L, out, info.offset, info.size);
									configSent = true;
								} else {
									// If the encoder emits data before any config, a two-byte
									// config is built by hand so the receiver can still decode.
									if (!configSent) {
										// Index into this table is the sample-rate index written
										// into the config; an unknown rate falls back to index 3
										// (48000).
										int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
										int rateIndex = -1;
										for (int i = 0; i < rates.length; i++) {
											if (sampleRate == rates[i]) {
												rateIndex = i;
												break;
											}
										}
										if (rateIndex < 0) rateIndex = 3;
										ByteBuffer asc = ByteBuffer.allocateDirect(2);
										// First byte holds object type 2 in its top bits plus the
										// high three bits of the rate index; e.g. 44100 (index 4)
										// gives 0x12.
										asc.put((byte) (16 | (rateIndex >> 1)));
										// Second byte holds the low rate-index bit and the channel
										// count; e.g. index 4 and 2 channels gives 0x10.
										asc.put((byte) (((rateIndex & 1) << 7) | (channels << 3)));
										NativeBridge.pushPacket(3, 1, 0L, 0L, asc, 0, 2);
										configSent = true;
									}
									NativeBridge.pushPacket(1, 1, info.presentationTimeUs, info.presentationTimeUs, out, info.offset, info.size);
								}
							}
							codec.releaseOutputBuffer(outIdx, false);
						}
						// Back off briefly when no audio was available so the loop does not spin.
						if (frames <= 0) {
							Thread.sleep(3L);
						}
					}
					try {
						codec.stop();
					} catch (Exception ignored) {}
					try {
						codec.release();
					} catch (Exception ignored) {
						return;
					}
	                return;
				default:
			MainActivity activity = (MainActivity) this.target;
			int slot = this.firstInt;
			int fps = this.secondInt;
			MethodResult callback = (MethodResult) this.payload;
			Ref.ObjectRef holder = new Ref.ObjectRef();
			// Polls up to 40 times at 50 ms, about 2 seconds, for the service to publish a
			// projection.
			for (int w = 0; w < 40; w++) {
				if ((holder.element = BroadcastService.projection) != null) {
					break;
				}
				Thread.sleep(50L);
			}
			boolean ok = false;
			if (holder.element != null) {
				Ref.BooleanRef result = new Ref.BooleanRef();
				FutureTask<Object> starter = new FutureTask<>(new ProjectionStarter(result, activity, slot, holder, fps), null);
				activity.runOnUiThread(starter);
				// Waits until the UI thread has run the starter, then takes whether the slot started.
				try {
					starter.get();
				} catch (ExecutionException e) {
					throw sneakyThrow(e.getCause());
				}
				ok = result.element;
			}
			// The callback always runs, with ok false when no projection appeared or the slot was
			// not created.
			activity.runOnUiThread(new ResultRunnable(callback, ok));
		}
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
