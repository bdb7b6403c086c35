/*
 * Runs one deferred action chosen by an integer tag, casting the single target object to the type
 * that tag expects. Most tags make one call on the target, such as close, release, cancel, start
 * or notify, and some first check a flag or state field on it. Tag 8 runs a whole media playback
 * loop on the calling thread. That loop sends decoded video frames to an ImageReader and decoded
 * PCM audio to NativeBridge, paced by a wall clock kept in the deck's fields. It rereads those
 * fields on each pass and, once running turns false or an error occurs, releases each codec,
 * extractor, reader and thread it created.
 */
package tasks;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraDevice;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.quanorix.pro.NativeBridge;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.concurrent.ScheduledFuture;

import n.BatchProcessor;
import n.Listener;
import n.CameraSessionTask;
import n.CameraSession;
import n.CameraStateTask;
import n.CameraCloseTask;

import u.CameraDeviceHolder;
import u.Configuration;
import u.Releasable;

// Runs one of several small deferred actions, chosen by tag.

public final class DispatchRunnable implements Runnable {

    /**
     * Chooses the action in run(); each tag expects its own target type, so a tag paired with the
     * wrong target fails with ClassCastException when run.
     */
    public final int tag;
    public final Object target;

    public DispatchRunnable(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (tag) {
            case 0:
                ((Closeable) target).close();
                break;
            case 1: {
                MediaSession s = (MediaSession) target;
                s.released = true;
                s.release();
                break;
            }
            case 2:
            case 4: {
                RequestMap rm;
                // Tags 2 and 4 share one cancel loop and differ only in where the request map is
                // read from; a null map means there is nothing to cancel.
                if (tag == 2) {
                    rm = (RequestMap) ((A.ViewHolder) target).requests;
                } else {
                    rm = (RequestMap) ((F.PlaybackRunnable) target).requests;
                }
                if (rm != null) {
                    for (Request r : (Collection<Request>) rm.values()) {
                        r.cancel();
                    }
                }
                break;
            }
            case 3: {
                F.PlaybackTask st = (F.PlaybackTask) target;
                st.cancelled = true;
                st.cancel();
                break;
            }
            case 5:
                ((h1.ResultCallback) target).notifyResult();
                break;
            case 6:
                ((K0.StartTask) target).task.start();
                break;
            case 7: {
                app.capture.CameraBinder binder = (app.capture.CameraBinder) target;
                // Rebinds only while analysis is on; otherwise this tag does nothing.
                if (binder.analyzing) {
                    binder.bindCamera();
                }
                break;
            }
            case 8: {
                // Decodes the deck's media file: video frames go to an ImageReader, audio to NativeBridge
                app.capture.AudioCaptureState deck = (app.capture.AudioCaptureState) target;

                MediaExtractor videoExtractor = null;
                MediaExtractor audioExtractor = null;
                MediaCodec videoDecoder = null;
                MediaCodec audioDecoder = null;
                ImageReader imageReader = null;
                HandlerThread imageReaderThread = null;

                try {
                    // Create extractors
                    videoExtractor = new MediaExtractor();

                    // Get file path from session
                    String path = deck.path;
                    // setDataSource throws on a path it cannot open, and the catch below turns
                    // that into state 0.
                    videoExtractor.setDataSource(path);

                    // Find video and audio tracks
                    int trackCount = videoExtractor.getTrackCount();
                    MediaFormat videoFormat = null;
                    MediaFormat audioFormat = null;
                    int videoTrack = -1;
                    int audioTrack = -1;

                    // Only the first video track and the first audio track are kept; later tracks
                    // of either kind and tracks without a MIME type are ignored.
                    for (int i = 0; i < trackCount; i++) {
                        MediaFormat fmt = videoExtractor.getTrackFormat(i);
                        String mime = fmt.getString(MediaFormat.KEY_MIME);
                        if (mime != null) {
                            if (mime.startsWith("video/") && videoTrack < 0) {
                                videoTrack = i;
                                videoFormat = fmt;
                            } else if (mime.startsWith("audio/") && audioTrack < 0) {
                                audioTrack = i;
                                audioFormat = fmt;
                            }
                        }
                    }

                    // A file without video ends in state 0; break leaves the switch from inside
                    // try, so the finally block still releases the extractor.
                    if (videoTrack < 0 || videoFormat == null) {
                        deck.state = 0;
                        break;
                    }

                    videoExtractor.selectTrack(videoTrack);

                    // Audio gets its own extractor on the same file, so each stream is read,
                    // advanced and seeked at its own pace instead of one extractor handing out
                    // both tracks' samples in file order.
                    if (audioTrack >= 0) {
                        audioExtractor = new MediaExtractor();
                        audioExtractor.setDataSource(path);
                        audioExtractor.selectTrack(audioTrack);
                    }

                    // Extract video parameters
                    int width = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
                    int height = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);

                    // Create ImageReader with YUV_420_888
                    imageReaderThread = new HandlerThread("ifk-deck-reader");
                    imageReaderThread.start();
                    Handler imageHandler = new Handler(imageReaderThread.getLooper());

                    // The reader takes frames at the track's size in YUV_420_888 and holds at most
                    // 3 images at once.
                    imageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 3);
                    imageReader.setOnImageAvailableListener(new app.capture.I420Listener(deck), imageHandler);

                    // Configure video decoder
                    String videoMime = videoFormat.getString(MediaFormat.KEY_MIME);
                    videoDecoder = MediaCodec.createDecoderByType(videoMime);
                    // Giving the decoder the reader's surface makes it render frames there instead
                    // of returning them in byte buffers; releaseOutputBuffer with render true is
                    // what sends a frame on.
                    videoDecoder.configure(videoFormat, imageReader.getSurface(), null, 0);
                    videoDecoder.start();

                    // Configure audio decoder if present
                    int audioSampleRate = 48000;
                    int audioChannels = 2;
                    if (audioFormat != null) {
                        audioSampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        audioChannels = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        String audioMime = audioFormat.getString(MediaFormat.KEY_MIME);
                        audioDecoder = MediaCodec.createDecoderByType(audioMime);
                        // Audio is configured with no surface, so PCM comes back in output byte
                        // buffers and is copied out below.
                        audioDecoder.configure(audioFormat, null, null, 0);
                        audioDecoder.start();
                    }

                    // Playback loop state
                    MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
                    MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
                    boolean videoEof = false;
                    // Set once the decoder has given its end-of-stream output, which comes only
                    // once, so the end is checked again on every later loop.
                    boolean videoEnded = false;
                    // Without an audio track, audio counts as finished from the start, so every
                    // pass takes the video path and the end of video alone can mark playback
                    // ended.
                    boolean audioEof = (audioExtractor == null);
                    // Index of one decoded frame held back until its time comes, -1 when none is
                    // held; pendingVideoPtsUs is that frame's presentation time in microseconds.
                    int pendingVideoBuffer = -1;
                    long pendingVideoPtsUs = 0;

                    // clockBase is the wall-clock time that matches media time zero, so
                    // mediaTime is now minus clockBase.
                    deck.clockBase = System.nanoTime() / 1000000000.0;

                    // The loop rereads running, seekTarget, state and loop from the deck on each
                    // pass, so a change to any of them takes effect within one pass.
                    while (deck.running) {
                        // Handle seek: seekTarget >= 0 means seek to this time
                        if (deck.seekTarget >= 0.0) {
                            double seekTime = deck.seekTarget;
                            deck.seekTarget = -1.0;
                            // Seconds become microseconds, so 12.5 s is 12500000 µs.
                            // SEEK_TO_PREVIOUS_SYNC lands on the key frame at or before that time,
                            // so frames between it and the target decode first and arrive behind
                            // the clock.
                            long seekUs = (long) (seekTime * 1000000.0);
                            videoExtractor.seekTo(seekUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                            if (audioExtractor != null) {
                                audioExtractor.seekTo(seekUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                            }
                            // flush drops each buffer the decoders hold, which voids any held
                            // output index; that is why pendingVideoBuffer is reset below and
                            // native audio queued before the seek is cleared.
                            videoDecoder.flush();
                            if (audioDecoder != null) {
                                audioDecoder.flush();
                            }
                            NativeBridge.mediaAudioClear();
                            // End flags are cleared so both files are read again from the new
                            // place.
                            videoEof = false;
                            videoEnded = false;
                            audioEof = (audioExtractor == null);
                            deck.position = seekTime;
                            deck.pausedAt = seekTime;
                            // Moving the clock origin back by seekTime makes mediaTime equal
                            // seekTime right away; a seek to 12.0 s at wall time 100.0 s sets
                            // clockBase to 88.0.
                            deck.clockBase = System.nanoTime() / 1000000000.0 - seekTime;
                            // An ended deck (state 3) moves to state 2; since only state 1
                            // decodes, playback does not resume until state becomes 1 again.
                            if (deck.state == 3) {
                                deck.state = 2;
                            }
                            pendingVideoBuffer = -1;
                        }

                        // Pause / ended detection
                        if (deck.state != 1) {
                            Thread.sleep(10);
                            continue;
                        }

                        // Current playback time
                        double mediaTime = System.nanoTime() / 1000000000.0 - deck.clockBase;
                        deck.position = mediaTime;

                        // Audio path
                        if (audioDecoder != null && audioExtractor != null && !audioEof
                                && NativeBridge.mediaAudioBufferedMs() < 400) {
                            // A zero timeout keeps each dequeue here from blocking; a negative
                            // index just means trying again on a later pass.
                            int inputIndex = audioDecoder.dequeueInputBuffer(0);
                            if (inputIndex >= 0) {
                                ByteBuffer inputBuf = audioDecoder.getInputBuffer(inputIndex);
                                int size = audioExtractor.readSampleData(inputBuf, 0);
                                // A negative size means the extractor has no samples left; an
                                // empty buffer flagged end of stream tells the decoder, and no
                                // further audio input is read.
                                if (size < 0) {
                                    audioDecoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    audioEof = true;
                                } else {
                                    audioDecoder.queueInputBuffer(inputIndex, 0, size, audioExtractor.getSampleTime(), 0);
                                    audioExtractor.advance();
                                }
                            }
                            // Drains each output buffer that is ready now; negative results,
                            // including format-change notices, end the drain.
                            int outputIndex = audioDecoder.dequeueOutputBuffer(audioBufferInfo, 0);
                            while (outputIndex >= 0) {
                                ByteBuffer outputBuf = audioDecoder.getOutputBuffer(outputIndex);
                                if (outputBuf != null && audioBufferInfo.size > 0) {
                                    // A duplicate is sliced to the valid byte range so the codec
                                    // buffer's own position and limit stay untouched, then read as
                                    // 16-bit samples in native byte order.
                                    ByteBuffer shortBuf = outputBuf.duplicate();
                                    shortBuf.position(audioBufferInfo.offset);
                                    shortBuf.limit(audioBufferInfo.offset + audioBufferInfo.size);
                                    ShortBuffer sb = shortBuf.order(ByteOrder.nativeOrder()).asShortBuffer();
                                    short[] samples = new short[sb.remaining()];
                                    sb.get(samples);
                                    // Audio more than 0.5 s behind the clock is decoded but not
                                    // pushed: at mediaTime 10.0 a buffer stamped 9.4 s is dropped
                                    // and one stamped 9.6 s is kept.
                                    double samplePtsSec = audioBufferInfo.presentationTimeUs / 1000000.0;
                                    if (samplePtsSec + 0.5 >= mediaTime) {
                                        // The second argument is a frame count: 1920 interleaved
                                        // samples in stereo give 960 frames.
                                        NativeBridge.pushMediaAudio(samples, samples.length / audioChannels, audioSampleRate, audioChannels);
                                    }
                                }
                                // Each output buffer goes back to the codec whether or not it was
                                // pushed, or the decoder would run out of output buffers.
                                audioDecoder.releaseOutputBuffer(outputIndex, false);
                                outputIndex = audioDecoder.dequeueOutputBuffer(audioBufferInfo, 0);
                            }
                        } else {
                            // Video path
                            if (!videoEof) {
                                int inputIndex = videoDecoder.dequeueInputBuffer(0);
                                if (inputIndex >= 0) {
                                    ByteBuffer inputBuf = videoDecoder.getInputBuffer(inputIndex);
                                    int size = videoExtractor.readSampleData(inputBuf, 0);
                                    if (size < 0) {
                                        videoDecoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                        videoEof = true;
                                    } else {
                                        videoDecoder.queueInputBuffer(inputIndex, 0, size, videoExtractor.getSampleTime(), 0);
                                        videoExtractor.advance();
                                    }
                                }
                            }

                            if (pendingVideoBuffer < 0) {
                                // Waits up to 2000 µs for a frame, and only when none is already
                                // held, so at most one decoded frame waits for its time.
                                int outputIndex = videoEnded ? -1 : videoDecoder.dequeueOutputBuffer(videoBufferInfo, 2000);
                                if (outputIndex >= 0 || videoEnded) {
                                    // End of stream here comes from the decoder's output after its
                                    // last frame, not from the extractor.
                                    if (videoEnded || (videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                        // The end-of-stream buffer goes back to the codec once;
                                        // later passes have no index to return.
                                        if (!videoEnded) videoDecoder.releaseOutputBuffer(outputIndex, false);
                                        videoEnded = true;
                                        // While looping, reaching the end starts again from 0
                                        // through the seek path.
                                        if (deck.loop) {
                                            deck.seekTarget = 0.0;
                                            continue;
                                        }
                                        // Without looping, playback is marked ended, with state 3
                                        // and position pinned to duration, once audio input is
                                        // exhausted or the native audio buffer is empty; otherwise
                                        // it checks again every 10 ms.
                                        if (audioEof || NativeBridge.mediaAudioBufferedMs() <= 0) {
                                            deck.state = 3;
                                            deck.position = deck.duration;
                                        }
                                        Thread.sleep(10);
                                        continue;
                                    }
                                    pendingVideoBuffer = outputIndex;
                                    pendingVideoPtsUs = videoBufferInfo.presentationTimeUs;
                                }
                            }

                            if (pendingVideoBuffer >= 0) {
                                double videoTime = pendingVideoPtsUs / 1000000.0;
                                // A frame more than 2 ms early stays held, with a 10 ms sleep when
                                // over 20 ms early and 1 ms otherwise; a 5.030 s frame at
                                // mediaTime 5.000 is 30 ms early and gets the 10 ms sleep.
                                if (videoTime > mediaTime + 0.002) {
                                    double behind = videoTime - mediaTime;
                                    if (behind > 0.02) {
                                        Thread.sleep(10);
                                    } else {
                                        Thread.sleep(1);
                                    }
                                } else {
                                    // A due frame is rendered only if at most 250 ms late, and
                                    // later frames are returned unrendered and so dropped; at
                                    // mediaTime 5.40 a 5.10 s frame is dropped and a 5.20 s frame
                                    // is shown.
                                    videoDecoder.releaseOutputBuffer(pendingVideoBuffer, mediaTime - videoTime < 0.25);
                                    pendingVideoBuffer = -1;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    deck.state = 0;
                } finally {
                    // Each codec stops and releases inside its own try, so one failing stop does
                    // not skip the rest of the cleanup.
                    if (videoDecoder != null) {
                        try { videoDecoder.stop(); videoDecoder.release(); } catch (Exception e) {}
                    }
                    if (audioDecoder != null) {
                        try { audioDecoder.stop(); audioDecoder.release(); } catch (Exception e) {}
                    }
                    if (videoExtractor != null) videoExtractor.release();
                    if (audioExtractor != null) audioExtractor.release();
                    if (imageReader != null) {
                        imageReader.close();
                    }
                    if (imageReaderThread != null) {
                        // quitSafely lets messages already queued on the reader thread finish
                        // before the thread ends.
                        imageReaderThread.quitSafely();
                    }
                }
                break;
            }
            case 9:
                ((g.Callbacks) target).getClass();
                break;
            case 10: {
                R0.NetworkTask task = (R0.NetworkTask) target;
                // Reads the capabilities of the currently active network from the same
                // ConnectivityManager and passes their description to the callback as a string.
                String json = F0.NetworkUtils.describe(((ConnectivityManager) task.holder.service).getNetworkCapabilities(((ConnectivityManager) task.holder.service).getActiveNetwork()));
                task.callback.onCapabilities(json);
                break;
            }
            case 11: {
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner) target;
                LifecycleRegistry registry = owner.registry;
                // Pause is dispatched only once nothing is resumed; stop needs nothing started
                // too and pause to have happened.
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    owner.stopSent = true;
                }
                break;
            }
            case 12:
                b1.PrefetchHolder prefetch = (b1.PrefetchHolder) target;
                prefetch.owner.engine.prefetchDefaultFontManager();
                break;
            case 13: {
                io.flutter.plugin.platform.PlatformViewAction action = (io.flutter.plugin.platform.PlatformViewAction) target;
                action.run(false);
                break;
            }
            case 14: {
                CameraSession session = (CameraSession) target;
                // Both open-and-close flags are cleared before the state check, so they are off
                // whichever branch runs.
                session.configOpening = false;
                session.pendingClose = false;
                session.log("OpenCameraConfigAndClose is done, state: " + n.CameraStates.name(session.state), null);
                // Categories 1 and 4 finish closing, but only with no requests pending; category 6
                // reports a recorded error or else closes the camera; any other category is only
                // logged.
                switch (n.CameraStates.category(session.state)) {
                    case 1:
                    case 4:
                        u.Preconditions.checkArgument(null, session.pendingRequests.isEmpty());
                        session.onClosed();
                        break;
                    case 6:
                        if (session.errorCode != 0) {
                            session.log("OpenCameraConfigAndClose in error: " + CameraSession.describeError(session.errorCode), null);
                            session.errorHandler.report();
                        } else {
                            session.closeCamera(false);
                        }
                        break;
                    case 0:
                    case 2:
                    case 3:
                    case 5:
                    default:
                        session.log("OpenCameraConfigAndClose finished while in state: " + n.CameraStates.name(session.state), null);
                        break;
                }
                break;
            }
            case 15:
                ((CameraDevice) target).close();
                break;
            case 16: {
                CameraSessionTask task = (CameraSessionTask) target;
                if (!task.cancelled) {
                    // A task that is not cancelled requires the session to be in state 6 or 7,
                    // then reopens the camera when the holder has pending work and closes it
                    // otherwise.
                    u.Preconditions.checkArgument(null, task.holder.session.state == 7 || task.holder.session.state == 6);
                    if (task.holder.hasPending()) {
                        task.holder.session.reopenCamera(true);
                    } else {
                        task.holder.session.closeCamera(true);
                    }
                }
                break;
            }
            case 17:
                BatchProcessor processor = (BatchProcessor) target;
                // Processing and clearing happen under the lock, so code adding under the same
                // lock waits for the batch; clearing in finally drops the batch even when
                // processing throws, so it is never run twice.
                synchronized (processor.lock) {
                    if (!processor.pending.isEmpty()) {
                        try {
                            processor.processBatch(processor.pending);
                        } finally {
                            processor.pending.clear();
                        }
                    }
                }
                break;
            case 18: {
                LinkedHashSet<Listener> listeners = (LinkedHashSet<Listener>) target;
                // Each listener receives itself as the argument, in insertion order; a listener
                // that changes this set during the loop would cause a
                // ConcurrentModificationException.
                for (Listener listener : listeners) {
                    listener.getClass();
                    listener.onEvent(listener);
                }
                break;
            }
            case 19:
                ((o.CameraCallbacks) target).listener.onCameraAccessPrioritiesChanged();
                break;
            case 20:
                t.TaskHolder taskHolder = (t.TaskHolder) target;
                M.Cancelable task = taskHolder.task;
                // The task is cleared after cancel, so a second run does nothing.
                if (task != null) {
                    task.cancel(null);
                    taskHolder.task = null;
                }
                break;
            case 21: {
                // Applies a configuration that was queued while an open was pending
                CameraDeviceHolder holder = (CameraDeviceHolder) target;
                // Under the holder's lock the pending open is dropped, and the queued
                // configuration is taken and cleared before being applied, so it is applied once.
                synchronized (holder.lock) {
                    holder.pendingOpen = null;
                    Configuration pendingCfg = holder.configuration;
                    if (pendingCfg != null) {
                        holder.configuration = null;
                        holder.applyConfiguration(pendingCfg);
                    }
                }
                break;
            }
            case 22:
                ((Releasable) target).release();
                break;
            case 23:
                ((h1.Resource) ((I.Wrapper) target).resource).getClass();
                break;
            case 24:
                ((v.Stoppable) target).stop();
                break;
            case 25: {
                CameraStateTask stateTask = (CameraStateTask) target;
                // Closes only from state 4; in any other state this task does nothing.
                if (stateTask.session.state == 4) {
                    stateTask.session.closeCamera(false);
                }
                break;
            }
            case 26: {
                CameraCloseTask closeTask = (CameraCloseTask) target;
                // Shuts down only in state 9; otherwise nothing happens.
                if (closeTask.session.state == 9) {
                    closeTask.session.shutdown();
                }
                break;
            }
            case 27: {
                M.CancelableFuture future = (M.CancelableFuture) target;
                // cancel(true) interrupts the task if it is running.
                future.cancel(true);
                break;
            }
            case 28: {
                ScheduledFuture future = (ScheduledFuture) target;
                future.cancel(true);
                break;
            }
            default: {
                // Any tag not listed above lands here and needs an M.Cancelable target.
                M.Cancelable cancelable = (M.Cancelable) target;
                cancelable.cancel(null);
                break;
            }
        }
    }

}
