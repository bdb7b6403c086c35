/*
 * Routes named control calls from a host bridge to Android services: foreground-service intents,
 * thermal and audio-input queries, an H.264 plus AAC encoder pair, camera and screen-capture slots
 * keyed by integer, and a media deck driven by its own thread. Most calls answer at once through
 * MethodResult. Camera start answers later through a callback once binding finishes. Screen or
 * audio capture without an existing projection waits until onActivityResult gets the consent
 * answer. Shared state lives in the slot maps, deckState, the two encoder fields and the
 * pending-consent fields, and onDestroy tears all of it down.
 */
package com.quanorix.pro

import bridge.MethodCall
import bridge.NotificationChannelHelper
import channel.MethodResult
import embedding.HostActivity
import app.capture.AudioState
import app.capture.CallbackAdapter
import app.capture.CameraBinder
import app.capture.EncoderState
import app.capture.AudioCaptureState
import app.capture.PipelineTask
import app.capture.RgbaListener
import app.capture.ScreenCaptureState
import app.context.MainExecutor
import launcher.ServiceLauncher
import media.MediaUtils
import provider.CameraProviderHolder
import tasks.BindTask
import tasks.DispatchRunnable
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.AudioManager
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.PowerManager
import android.util.DisplayMetrics
import android.view.WindowManager
import java.nio.ByteBuffer

/**
 * Hosts the native capture engines (cameras, screen capture, media deck and
 * encoders) and answers the control-plane method calls.
 */
class MainActivity : HostActivity() {

    companion object {
        /**
         * Request code matched in onActivityResult so that only the consent round started by
         * requestCapture resumes a pending call.
         */
        private const val REQUEST_CAPTURE = 4472
    }

    /** Native camera slots keyed by slot id. */
    val cameraSlots = HashMap<Int, CameraBinder>()
    /** Native screen-capture slots keyed by slot id. */
    @JvmField val screenSlots = HashMap<Int, ScreenCaptureState>()
    /** The media deck (slot = -1 sentinel while nothing is open). */
    var deckState: AudioCaptureState? = null
    /** The H.264 video encoder (null while stopped). */
    var videoEncoder: EncoderState? = null
    /** The AAC audio encoder (null while stopped). */
    var audioEncoder: AudioState? = null
    /** Pending consent round: one projection round serves exactly one slot. */
    var pendingCapture: MethodResult? = null
    /**
     * Kind of the pending consent round ("audio" or "screen"), read in onActivityResult to choose
     * how capture starts and how the deferred result is answered.
     */
    var pendingKind = ""
    /**
     * Slot the pending screen capture will fill, or -1 for audio, which has no slot.
     */
    var pendingIndex = -1
    /**
     * Frame rate carried through the consent round to the screen pipeline started after approval.
     */
    var pendingFps = 15

    /** Dispatches one control-plane method call by name. */
    fun handleMethodCall(method: String, call: MethodCall, result: MethodResult) {
        val defaultTitle = "TV Broadcaster Pro"
        val defaultFacing = "back"
        val defaultDuration = 0.0
        val mediaPath = ""
        // Every branch answers the result exactly once or hands it on to a callback, and an
        // unknown method name falls through to notImplemented.
        when (method) {
            "startService" -> {
                var title = call.argument<String>("title")
                if (title == null) title = defaultTitle
                var text = call.argument<String>("text")
                if (text == null) text = "Broadcasting"
                val intent = Intent(this, BroadcastService::class.java)
                    .setAction("com.quanorix.pro.START")
                    .putExtra("title", title)
                    .putExtra("text", text)
                // On Android O and later the service is started as a foreground service through
                // the helper, and older releases use a plain startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannelHelper.startForegroundService(this, intent)
                } else {
                    startService(intent)
                }
                result.success(true)
            }

            "updateService" -> {
                var title = call.argument<String>("title")
                if (title == null) title = defaultTitle
                var text = call.argument<String>("text")
                if (text == null) text = mediaPath
                // Uses a plain startService even on Android O and later, so the service is
                // expected to be running already from startService.
                startService(
                    Intent(this, BroadcastService::class.java)
                        .setAction("com.quanorix.pro.UPDATE")
                        .putExtra("title", title)
                        .putExtra("text", text)
                )
                result.success(true)
            }

            "stopService" -> {
                startService(
                    Intent(this, BroadcastService::class.java)
                        .setAction("com.quanorix.pro.STOP")
                )
                result.success(true)
            }

            "orientationLock" -> {
                val lock = call.argument<Boolean>("lock") ?: false
                // A true lock pins the activity to either landscape direction following the
                // sensor, and false hands orientation back to the system default.
                setRequestedOrientation(
                    if (lock) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                )
                result.success(true)
            }

            "thermalState" -> {
                // The thermal status API exists only from Android Q, so older devices report -1
                // and callers can tell that apart from the 0..3 scale.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    result.success(-1)
                } else {
                    val status = (getSystemService(Context.POWER_SERVICE)
                        as PowerManager).currentThermalStatus
                    // NONE..LIGHT -> 0, MODERATE -> 1, SEVERE -> 2, worse -> 3.
                    val level = when {
                        status == PowerManager.THERMAL_STATUS_NONE ||
                            status == PowerManager.THERMAL_STATUS_LIGHT -> 0
                        status == PowerManager.THERMAL_STATUS_MODERATE -> 1
                        status == PowerManager.THERMAL_STATUS_SEVERE -> 2
                        else -> 3
                    }
                    result.success(level)
                }
            }

            // Comma-separated description of the current audio input devices.
            "captureRouteSignature" -> {
                val devices = (getSystemService(Context.AUDIO_SERVICE) as AudioManager)
                    .getDevices(AudioManager.GET_DEVICES_INPUTS)
                // Each input device becomes "type:productName", so two devices give a string like
                // "15:mic,7:headset", and no inputs give an empty string.
                result.success(devices.joinToString(",") { "${it.type}:${it.productName}" })
            }

            "encoderStart" -> {
                // Any running encoders are shut down first, so a repeated start replaces them
                // rather than running two pairs. The audio thread gets up to 1500 ms to exit after
                // running is cleared.
                videoEncoder?.stop()
                audioEncoder?.let { aenc -> aenc.running = false; aenc.thread?.join(1500); aenc.thread = null }
                val v = EncoderState()
                val w = NativeBridge.videoWidth(); val h = NativeBridge.videoHeight()
                val fps = NativeBridge.videoFps(); val kbps = NativeBridge.encoderTargetBitrate()
                val gop = NativeBridge.encoderKeyframeSec(); val preferHw = NativeBridge.encoderWantHw() == 1
                val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h)
                format.setInteger(
                    MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
                )
                // The native target is in kilobits per second, while MediaFormat expects bits per
                // second, so 2500 becomes 2,500,000.
                format.setInteger(MediaFormat.KEY_BIT_RATE, kbps * 1000)
                format.setInteger(MediaFormat.KEY_FRAME_RATE, fps)
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, gop)
                format.setInteger(
                    MediaFormat.KEY_BITRATE_MODE,
                    MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR
                )
                val sdk = Build.VERSION.SDK_INT
                // Main profile at level 4.1.
                format.setInteger(
                    MediaFormat.KEY_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AVCProfileMain
                )
                format.setInteger(
                    MediaFormat.KEY_LEVEL,
                    MediaCodecInfo.CodecProfileLevel.AVCLevel41
                )
                if (sdk >= Build.VERSION_CODES.O) {
                    // A latency of 1 asks the codec to hold at most one frame before producing
                    // output.
                    format.setInteger(MediaFormat.KEY_LATENCY, 1)
                }
                if (sdk >= Build.VERSION_CODES.Q) {
                    // Asks the codec to emit its codec-config headers in front of every sync
                    // frame, so a receiver that joins mid-stream can decode from the next
                    // keyframe.
                    format.setInteger(MediaFormat.KEY_PREPEND_HEADER_TO_SYNC_FRAMES, 1)
                }
                // The run block yields null on success or an error message. On success v has
                // already been started with the chosen codec.
                val errStr: String? = run {
                    val infos = MediaCodecList(MediaCodecList.REGULAR_CODECS)
                        .codecInfos.filter { i ->
                            i.isEncoder && i.supportedTypes.any { t ->
                                t.equals(
                                    MediaFormat.MIMETYPE_VIDEO_AVC, true)
                            }
                        }
                    // Software codecs sort last when hardware is preferred, first otherwise.
                    val isSoftware = { info: MediaCodecInfo ->
                        info.name.startsWith("OMX.google.") || info.name.startsWith("c2.android.")
                    }
                    // compareBy on a boolean puts false before true, so with preferHw hardware
                    // codecs come first. Otherwise compareByDescending puts the software codecs
                    // first.
                    val ordered = infos.sortedWith(
                        if (preferHw) compareBy(isSoftware)
                        else compareByDescending(isSoftware)
                    )
                    // Picks the first codec in that order that lists the flexible YUV420 input
                    // format, treating a capabilities lookup that throws as unsupported. If none
                    // lists it, falls back to the first codec in the order.
                    val name = ordered.firstOrNull { i ->
                        try {
                            i.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC)
                                .colorFormats.contains(
                                    MediaCodecInfo.CodecCapabilities
                                        .COLOR_FormatYUV420Flexible
                                )
                        } catch (_: Exception) {
                            false
                        }
                    }?.name ?: ordered.firstOrNull()?.name
                    if (name == null) {
                        "No H.264 encoder on this device"
                    } else {
                        // A creation failure ends the block early with a message, and nothing
                        // needs releasing because no codec exists yet.
                        val mc: MediaCodec = try {
                            MediaCodec.createByCodecName(name)
                        } catch (e: Exception) {
                            return@run "Could not create the H.264 encoder (${e.message})"
                        }
                        var configureError: Exception? = null
                        // configure and start run inside one try, so a failure in either releases
                        // the codec and keeps the exception for the message below.
                        val configured = try {
                            mc.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                            mc.start(); true
                        } catch (e: Exception) {
                            try { mc.release() } catch (_: Exception) {}
                            configureError = e
                            false
                        }
                        // The retry uses a fresh codec of the same name with only the profile
                        // lowered to Baseline. Success starts the encoder state and returns null,
                        // and failure releases the new codec and returns its own message.
                        if (!configured && format.containsKey(MediaFormat.KEY_PROFILE)) {
                            // Retry once with the Baseline profile.
                            format.setInteger(
                                MediaFormat.KEY_PROFILE,
                                MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline
                            )
                            var mc2: MediaCodec? = null
                            try {
                                mc2 = MediaCodec.createByCodecName(name)
                                mc2.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                                mc2.start()
                                v.start(mc2, name, w, h, fps)
                                return@run null
                            } catch (e: Exception) {
                                try { mc2?.release() } catch (_: Exception) {}
                                return@run "Encoder configuration failed (${e.message})"
                            }
                        }
                        if (!configured) {
                            "Encoder configuration failed (${configureError?.message})"
                        } else {
                            v.start(mc, name, w, h, fps)
                            null
                        }
                    }
                }
                // A video failure is recorded natively and sent back as the success value rather
                // than as a result error. The encoder fields keep their nulls from the shutdown
                // above.
                if (errStr != null) {
                    NativeBridge.setEncoderError(errStr)
                    result.success(errStr); return
                }
                val s = AudioState()
                val rate = NativeBridge.audioSampleRate(); val ch = NativeBridge.audioChannels()
                val audioKbps = NativeBridge.encoderAudioKbps()
                val af = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, ch)
                af.setInteger(
                    MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC
                )
                // Same kilobit-to-bit conversion as the video bitrate: 128 becomes 128,000.
                af.setInteger(MediaFormat.KEY_BIT_RATE, audioKbps * 1000)
                // Caps each input buffer the AAC codec will be handed at 8192 bytes.
                af.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192)
                var audioCodec: MediaCodec? = null
                // audioCodec is assigned as soon as creation succeeds, so the catch can release it
                // even when configure or start throws.
                val audioErrStr: String? = try {
                    val mc = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
                    audioCodec = mc
                    mc.configure(af, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                    mc.start()
                    // running is set before the pipeline thread starts, so the thread sees it
                    // already true on entry.
                    s.running = true
                    val th = Thread(PipelineTask(s, mc, rate, ch), "nvc-aenc")
                    th.start(); s.thread = th
                    null
                } catch (e: Exception) {
                    try { audioCodec?.release() } catch (_: Exception) {}
                    "AAC encoder failed (${e.message})"
                }
                if (audioErrStr != null) {
                    // An audio failure also stops the already started video encoder, so the fields
                    // are either both set or both left null.
                    v.stop(); NativeBridge.setEncoderError(audioErrStr)
                    result.success(audioErrStr); return
                }
                // The encoder fields are assigned only here, after both codecs started, and null
                // as the result means success.
                videoEncoder = v; audioEncoder = s; result.success(null)
            }

            "encoderStop" -> {
                // Same teardown as at the start of encoderStart: stop video, clear running and
                // wait up to 1500 ms for the audio thread, then clear both fields.
                videoEncoder?.stop()
                audioEncoder?.let { aenc -> aenc.running = false; aenc.thread?.join(1500); aenc.thread = null }
                videoEncoder = null; audioEncoder = null; result.success(true)
            }

            "requestSystemAudio" -> {
                // System audio capture needs Android Q or later, so older devices get false
                // without prompting.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    result.success(false)
                } else if (BroadcastService.projection != null) {
                    // A projection is already held: reuse it for audio capture.
                    ServiceLauncher.startCapture(this, 0, Intent(), true)
                    result.success(true)
                } else {
                    // Without a held projection the user must consent first, and the result stays
                    // pending until onActivityResult.
                    requestCapture(result, "audio", -1, 15)
                }
            }

            "stopSystemAudio" -> {
                startService(
                    Intent(this, BroadcastService::class.java)
                        .setAction("com.quanorix.pro.STOP_CAPTURE")
                )
                result.success(true)
            }

            "systemAudioActive" -> {
                // Read straight from the service's shared flag, so it also reflects capture
                // started by earlier calls.
                result.success(BroadcastService.captureActive)
            }

            "systemAudioSupported" -> {
                result.success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            }

            "screenStart" -> {
                // Missing arguments fall back to slot -1 and 15 fps.
                val slot = call.argument<Int>("slot") ?: -1
                val fps = call.argument<Int>("fps") ?: 15
                val projection = BroadcastService.projection
                // An existing projection is reused at once. The result is true only when the
                // virtual display could be created.
                if (projection != null) {
                    result.success(startScreenSlot(slot, projection, fps))
                } else {
                    requestCapture(result, "screen", slot, fps)
                }
            }

            "screenStop" -> {
                // Removing a slot that is not present does nothing, so stopping twice is harmless.
                screenSlots.remove(call.argument<Int>("slot") ?: -1)?.release()
                result.success(true)
            }

            "cameraList" -> {
                // The list index doubles as the camera id in the reported name. Any failure while
                // reading the provider gives an empty list instead of an error.
                val cameras: Any? = try {
                    val cams = CameraProviderHolder.obtain(this).get().cameraInfos()
                    cams.mapIndexed { index, camera ->
                        val facing = when (camera.getLensFacing()) {
                            // Only the front and back lens constants get their own label. Anything
                            // else, including an unknown value, is reported as external.
                            CameraCharacteristics.LENS_FACING_FRONT -> "front"
                            CameraCharacteristics.LENS_FACING_BACK -> "back"
                            else -> "external"
                        }
                        mapOf(
                            "index" to index,
                            "name" to "Camera $index ($facing)",
                            "facing" to facing
                        )
                    }
                } catch (_: Exception) {
                    listOf<Any>()
                }
                result.success(cameras)
            }

            "cameraStart" -> {
                val slot = call.argument<Int>("slot") ?: -1
                // A camera already in this slot is torn down the same way as in cameraStop before
                // its replacement is created.
                val previous = cameraSlots.remove(slot)
                if (previous != null) {
                    previous.analyzing = false
                    previous.cameraProvider?.unbindAll()
                    previous.camera = null
                }
                val binder = CameraBinder(this, this)
                // The new binder is stored before binding finishes, so a cameraStop arriving
                // during binding still finds and releases it.
                cameraSlots[slot] = binder
                val facing = call.argument<String>("facing") ?: defaultFacing
                // Width and height default to 1280 by 720 and are stored as upper bounds on the
                // binder.
                val width = call.argument<Int>("width") ?: 1280
                val height = call.argument<Int>("height") ?: 720
                val fps = call.argument<Int>("fps")
                val mirror = call.argument<Boolean>("mirror") ?: false
                val callback = CallbackAdapter(0, result)
                binder.id = slot
                binder.facing = facing
                binder.maxWidth = width
                binder.maxHeight = height
                binder.mirror = mirror
                // The callback answers the call once the camera is bound.
                val future = CameraProviderHolder.obtain(this)
                // BindTask runs on the main executor once the provider future completes, and it is
                // the only path that answers this call.
                future.addListener(BindTask(binder, future, callback), MainExecutor.of(this))
            }

            "cameraStop" -> {
                val binder = cameraSlots.remove(call.argument<Int>("slot") ?: -1)
                if (binder != null) {
                    binder.analyzing = false
                    binder.cameraProvider?.unbindAll()
                    binder.camera = null
                }
                result.success(true)
            }

            "cameraSwitch" -> {
                val binder = cameraSlots[call.argument<Int>("slot") ?: -1]
                if (binder != null) {
                    // Toggles only between back and front: front, external or any other value
                    // becomes back.
                    binder.facing = if (binder.facing == "back") "front" else "back"
                    // Rebinding applies the new facing at once on the same binder and slot.
                    binder.bindCamera()
                }
                result.success(true)
            }

            "cameraTorch" -> {
                val binder = cameraSlots[call.argument<Int>("slot") ?: -1]
                if (binder != null) {
                    val on = call.argument<Boolean>("on") ?: false
                    // Does nothing if the camera is not bound yet or exposes no torch control, and
                    // the call still reports true.
                    binder.camera?.let { it.cameraControl.torch?.enable(on) }
                }
                result.success(true)
            }

            "mediaThumbnail" -> {
                val path = call.argument<String>("path") ?: mediaPath
                // The time is in seconds and defaults to 1.0. The size defaults to 160 by 90.
                val at = call.argument<Double>("at") ?: 1.0
                val width = call.argument<Int>("w") ?: 160
                val height = call.argument<Int>("h") ?: 90
                // Raw RGBA pixels of the scaled frame, or null when none is available.
                val pixels: ByteArray? = try {
                    val retriever = MediaMetadataRetriever()
                    val frame = try {
                        retriever.setDataSource(path)
                        // Seconds become microseconds for the retriever, so 2.5 becomes 2,500,000.
                        // The closest sync frame is returned, which can lie some distance from
                        // that time.
                        retriever.getFrameAtTime(
                            (at * 1000000).toLong(),
                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                        )
                    } finally {
                        // The retriever is released in finally, so it is freed even when
                        // setDataSource or frame extraction throws.
                        retriever.release()
                    }
                    if (frame != null) {
                        val scaled = Bitmap.createScaledBitmap(frame, width, height, true)
                        // Four bytes per pixel for RGBA, so 160 by 90 needs 57,600 bytes.
                        val buffer = ByteBuffer.allocate(width * height * 4)
                        scaled.copyPixelsToBuffer(buffer)
                        buffer.array()
                    } else {
                        null
                    }
                } catch (_: Exception) {
                    null
                }
                result.success(pixels)
            }

            "mediaCanPlay" -> {
                result.success(MediaUtils.canPlay(call.argument<String>("path") ?: mediaPath))
            }

            "mediaProbeDuration" -> {
                val path = call.argument<String>("path")
                // The duration metadata is in milliseconds, so 95,500 becomes 95.5 seconds.
                // Missing, unparsable or failing metadata all give -1.0.
                val seconds = try {
                    val retriever = MediaMetadataRetriever()
                    val millis = try {
                        retriever.setDataSource(path ?: mediaPath)
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                            ?.toDoubleOrNull() ?: -1.0
                    } finally {
                        retriever.release()
                    }
                    if (millis < 0.0) -1.0 else millis / 1000.0
                } catch (_: Exception) {
                    -1.0
                }
                result.success(seconds)
            }

            "mediaOpen" -> {
                var deck = deckState
                // The deck is created lazily on the first open and then reused, with slot -1, an
                // empty path and seekTarget -1.0 as its idle values.
                if (deck == null) {
                    deck = AudioCaptureState()
                    deck.seekTarget = -1.0
                    deck.slot = -1
                    deck.path = ""
                    deckState = deck
                }
                val slot = call.argument<Int>("slot") ?: -1
                val path = call.argument<String>("path") ?: mediaPath
                // Any playback already running is stopped before the new path is checked, so a
                // failed open leaves the deck stopped.
                deck.stop()
                var opened = false
                if (MediaUtils.canPlay(path)) {
                    deck.slot = slot
                    deck.path = path
                    // Duration falls back to 0.0 when the metadata is missing or the probe throws,
                    // so the open still succeeds.
                    var duration = 0.0
                    try {
                        val retriever = MediaMetadataRetriever()
                        val millis = try {
                            retriever.setDataSource(path)
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                                ?.toDoubleOrNull() ?: 0.0
                        } finally {
                            retriever.release()
                        }
                        duration = millis / 1000.0
                    } catch (_: Exception) {
                    }
                    deck.duration = duration
                    // The deck opens in state 2, the same state mediaPause sets, so playback waits
                    // for mediaPlay.
                    deck.state = 2
                    deck.position = 0.0
                    deck.pausedAt = 0.0
                    deck.running = true
                    // The deck thread reads state, position and seekTarget from this shared
                    // object, and the media calls below only change those fields.
                    val thread = Thread(DispatchRunnable(8, deck), "nvc-deck")
                    thread.start()
                    deck.thread = thread
                    opened = true
                }
                result.success(opened)
            }

            "mediaPlay" -> {
                val deck = deckState
                if (deck != null) {
                    // From state 3 a play first requests a seek to 0 and resets pausedAt, so
                    // playback restarts from the beginning.
                    if (deck.state == 3) {
                        deck.seekTarget = 0.0
                        deck.pausedAt = 0.0
                    }
                    if (deck.state != 1) {
                        // clockBase is set so that the current monotonic time in seconds minus
                        // clockBase equals pausedAt. At 1000.0 s with pausedAt 12.5 it becomes
                        // 987.5, and the clock resumes at 12.5.
                        deck.clockBase = System.nanoTime() / 1e9 - deck.pausedAt
                        deck.state = 1
                    }
                }
                result.success(true)
            }

            "mediaPause" -> {
                val deck = deckState
                // Pausing only applies while state is 1. It records the current position as the
                // resume point and clears queued audio natively.
                if (deck != null && deck.state == 1) {
                    deck.pausedAt = deck.position
                    deck.state = 2
                    NativeBridge.mediaAudioClear()
                }
                result.success(true)
            }

            "mediaStop" -> {
                deckState?.stop()
                result.success(true)
            }

            "mediaSeek" -> {
                val deck = deckState
                if (deck != null) {
                    val seconds = call.argument<Double>("seconds") ?: 0.0
                    // Negative targets clamp to 0.0. pausedAt follows the target, so a later
                    // mediaPlay sets its clock from the new position.
                    deck.seekTarget = if (seconds < 0.0) 0.0 else seconds
                    deck.pausedAt = deck.seekTarget
                }
                result.success(true)
            }

            "mediaSetLoop" -> {
                val deck = deckState
                if (deck != null) {
                    deck.loop = call.argument<Boolean>("loop") ?: false
                }
                result.success(true)
            }

            "mediaStatus" -> {
                // Before any open the status reads state 0, position 0.0 and the default duration.
                result.success(
                    mapOf(
                        "state" to (deckState?.state ?: 0),
                        "position" to (deckState?.position ?: 0.0),
                        "duration" to (deckState?.duration ?: defaultDuration)
                    )
                )
            }

            else -> result.notImplemented()
        }
    }

    /**
     * Defers the result until the user answers the screen-capture consent;
     * only one request may be pending at a time.
     */
    fun requestCapture(result: MethodResult, kind: String, index: Int, fps: Int) {
        // A second request while one is pending fails at once with "busy" and leaves the first
        // request untouched.
        if (pendingCapture != null) {
            result.error("busy", "A capture request is already pending", null)
            return
        }
        // The result and its parameters are kept in fields because the consent answer arrives
        // later in onActivityResult.
        pendingCapture = result; pendingKind = kind; pendingIndex = index; pendingFps = fps
        val manager = getSystemService(Context.MEDIA_PROJECTION_SERVICE)
            as MediaProjectionManager
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE)
    }

    /**
     * Starts a screen-capture slot on an existing projection, replacing any
     * capture already in that slot. The long edge is capped at 1920 and both
     * sides are made even.
     */
    fun startScreenSlot(slot: Int, projection: MediaProjection, sourceFps: Int): Boolean {
        screenSlots.remove(slot)?.release()
        val state = ScreenCaptureState()
        // The source rate is clamped to 5..60 and turned into a minimum frame gap: 15 fps gives
        // 66,666 µs, and 100 fps clamps to 60 and gives 16,666 µs.
        state.minIntervalUs = 1_000_000L / MediaUtils.clamp(sourceFps, 5, 60)
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        @Suppress("DEPRECATION")
        val metrics = DisplayMetrics().also { wm.defaultDisplay.getRealMetrics(it) }
        var w = metrics.widthPixels; var h = metrics.heightPixels
        val long = maxOf(w, h)
        // Only a long edge above 1920 triggers scaling, and both sides use the same factor: 2400
        // by 1080 scales by 0.8 to 1920 by 864.
        if (long > 1920) { val s = 1920f / long; w = (w * s).toInt(); h = (h * s).toInt() }
        // Clearing the lowest bit rounds each side down to an even number, so 1081 becomes 1080.
        w = w and 1.inv(); h = h and 1.inv()
        val thread = HandlerThread("nvc-screen")
        thread.start(); state.handlerThread = thread
        val handler = Handler(thread.looper)
        // The reader holds at most two RGBA frames at the final size, and its listener runs on the
        // dedicated handler thread rather than the main thread.
        val reader = ImageReader.newInstance(w, h, PixelFormat.RGBA_8888, 2)
        reader.setOnImageAvailableListener(RgbaListener(state, slot), handler)
        state.imageReader = reader
        val display: VirtualDisplay? = try {
            // Auto-mirror makes the virtual display show the default display's content at the
            // scaled size and the real density, rendering into the reader's surface.
            projection.createVirtualDisplay(
                "novacast-tv", w, h, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.surface, null, handler,
            )
        } catch (_: Exception) {
            null
        }
        state.virtualDisplay = display
        // The slot is stored only when the virtual display was created. On failure the reader and
        // thread are released, the caller gets false and the slot stays empty, since the previous
        // capture was already removed at the top.
        if (display != null) screenSlots[slot] = state else state.release()
        return display != null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are ignored, and so is a result with nothing pending.
        if (requestCode != REQUEST_CAPTURE) return
        val r = pendingCapture ?: return
        // pendingCapture is cleared before the result is handled, so a new request can start even
        // if the work below throws.
        pendingCapture = null
        if (resultCode != Activity.RESULT_OK || data == null) {
            // A refusal or missing data answers false and starts no capture.
            r.success(false); return
        }
        // The capture service gets the consent result code and data, with the flag set only for
        // audio requests.
        ServiceLauncher.startCapture(this, resultCode, data, pendingKind == "audio")
        // For screen requests the deferred result goes to a PipelineTask on a new thread together
        // with the saved slot and rate. Audio requests are answered true at once.
        if (pendingKind == "screen") Thread(
            PipelineTask(this, pendingIndex, pendingFps, r)
        ).start() else r.success(true)
    }

    override fun onDestroy() {
        // Each camera is torn down the same way as in cameraStop, and screen slots, the deck and
        // both encoders follow before the superclass runs.
        cameraSlots.values.forEach { binder ->
            binder.analyzing = false
            binder.cameraProvider?.unbindAll()
            binder.camera = null
        }
        screenSlots.values.forEach { it.release() }
        deckState?.stop()
        videoEncoder?.stop()
        // Waits up to 1500 ms for the audio encoder thread to exit, like encoderStop.
        audioEncoder?.let { s -> s.running = false; s.thread?.join(1500); s.thread = null }
        super.onDestroy()
    }
}
