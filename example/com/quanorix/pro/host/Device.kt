package com.quanorix.pro.host

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.media.IAudioService
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.Bundle
import android.os.PowerManager
import com.quanorix.pro.NativeBridge
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.lang.reflect.Proxy
import java.nio.ByteBuffer

/** Sets up Robolectric's stand-in device for the example host. */
object Device {
    /**
     * Read on every use, so it is always the application of the Robolectric environment running
     * now.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** A camera with its lens facing ("back", "front" or "external"). */
    fun camera(id: String, facing: String) {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        // Any facing other than "front" or "back" becomes an external lens.
        shadowOf(characteristics).set(
            CameraCharacteristics.LENS_FACING,
            when (facing) {
                "front" -> CameraCharacteristics.LENS_FACING_FRONT
                "back" -> CameraCharacteristics.LENS_FACING_BACK
                else -> CameraCharacteristics.LENS_FACING_EXTERNAL
            }
        )
        shadowOf(context.getSystemService(CameraManager::class.java)).addCamera(id, characteristics)
    }

    /**
     * A media file at path: its duration, a 320x180 frame at 1 s and its tracks (an H.264 video
     * track unless audioOnly, and a stereo 48 kHz track of audioMs of PCM), with decoders for them.
     */
    fun media(path: String, durationMs: Long, audioMs: Int, audioOnly: Boolean = false) {
        // One byte on disk is enough for File.canRead and similar checks; the shadows below supply
        // what the media APIs report.
        File(path).apply { parentFile?.mkdirs(); writeBytes(ByteArray(1)) }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "$durationMs")
        // The frame sits at 1_000_000 µs, that is 1 s.
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000L, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888))
        val source = DataSource.toDataSource(path)
        if (!audioOnly) {
            val video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 180)
            // 64 KiB of sample data for the video track.
            ShadowMediaExtractor.addTrack(source, video, ByteArray(64 * 1024))
        }
        // With audioMs at 0 or below, the file has no audio track.
        if (audioMs > 0) {
            val audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2)
            // Stereo 16-bit PCM at 48 kHz is 48 frames of 4 bytes per millisecond; 1000 ms gives
            // 192000 bytes.
            ShadowMediaExtractor.addTrack(source, audio, ByteArray(audioMs * 48 * 4))
        }
        // Both decoders copy each input buffer to output unchanged, with 4096-byte buffers.
        val passThrough = ShadowMediaCodec.CodecConfig(4096, 4096) { input, output -> output.put(input) }
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, passThrough)
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, passThrough)
    }

    /**
     * An encoder by name for a mime type ("video/avc" or "audio/mp4a-latm"); each input gives a
     * packet of its first bytes. A failing encoder refuses to be configured with that profile.
     */
    fun encoder(name: String, mime: String, failingProfile: Int = -1) {
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, mime) }
        // Only video encoders list a color format, the flexible YUV 420 one; audio encoders list
        // none.
        val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
            .setIsEncoder(true)
            .apply { if (mime.startsWith("video/")) setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)) }
            .build()
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true).setCapabilities(capabilities).build()
        )
        // MediaCodec finds the encoder by what it was created with: its name or its mime type.
        val config = ShadowMediaCodec.CodecConfig(2 * 1024 * 1024, 64, object : ShadowMediaCodec.CodecConfig.Codec {
            override fun process(input: ByteBuffer, output: ByteBuffer) {
                while (output.hasRemaining() && input.hasRemaining()) output.put(input.get())
            }
            override fun onConfigured(format: MediaFormat, surface: android.view.Surface?, crypto: android.media.MediaCrypto?, flags: Int) {
                // The default -1 fails only a format whose profile or AAC profile is itself -1; a
                // format with neither key always configures.
                if (listOf(MediaFormat.KEY_PROFILE, MediaFormat.KEY_AAC_PROFILE).any { format.containsKey(it) && format.getInteger(it) == failingProfile }) {
                    throw IllegalStateException("profile $failingProfile not supported")
                }
            }
        })
        // The same config is registered under both keys, so both creation paths fail on the same
        // profile.
        ShadowMediaCodec.addEncoder(name, config)
        ShadowMediaCodec.addEncoder(mime, config)
    }

    /** A source that pushes a 320x180 frame and 20 ms of stereo PCM to the engine every 20 ms, for seconds. */
    fun source(seconds: Double) {
        // A daemon thread, so it never keeps the JVM alive after the run.
        Thread {
            // Example: 1.5 seconds gives an end 1_500_000_000 ns after now.
            val end = System.nanoTime() + (seconds * 1e9).toLong()
            // The Y plane is 320x180 = 57600 bytes; one 160x90 = 14400-byte buffer serves as both
            // U and V.
            val y = ByteBuffer.allocateDirect(320 * 180); val uv = ByteBuffer.allocateDirect(160 * 90)
            while (System.nanoTime() < end) {
                // Pixel stride 1 means planar chroma; the timestamp is in microseconds.
                NativeBridge.pushI420(9, y, 320, uv, 160, uv, 160, 1, 320, 180, System.nanoTime() / 1000)
                // 960 frames at 48 kHz are 20 ms; stereo makes 1920 shorts.
                NativeBridge.pushMediaAudio(ShortArray(960 * 2), 960, 48000, 2)
                Thread.sleep(20)
            }
        }.apply { name = "source"; isDaemon = true; start() }
    }

    /**
     * Sets the thermal status PowerManager reports from now on.
     */
    fun thermal(status: Int) {
        shadowOf(context.getSystemService(PowerManager::class.java)).setCurrentThermalStatus(status)
    }

    /** Audio inputs, each "type:productName". */
    fun inputs(vararg inputs: String) {
        shadowOf(context.getSystemService(AudioManager::class.java)).setInputDevices(inputs.map {
            // The part before ':' must be an integer; an entry without ':' uses its whole text as
            // both type and name.
            val info = AudioDeviceInfoBuilder.newBuilder().setType(it.substringBefore(':').toInt()).build()
            // The product name goes into the port's mName field by reflection.
            ReflectionHelpers.setField(info.port, "mName", it.substringAfter(':'))
            info
        })
    }

    /**
     * Played system audio for capture: 20 ms of PCM every 20 ms. The audio service (which
     * Robolectric leaves out) registers the capture's audio policy; its other calls go on as before.
     */
    fun systemAudio() {
        // The current service is kept so every other call still reaches it.
        val audio = ReflectionHelpers.callStaticMethod<IAudioService>(AudioManager::class.java, "getService")
        // Null arguments become an empty array, so no-argument methods forward too.
        val service = Proxy.newProxyInstance(IAudioService::class.java.classLoader, arrayOf(IAudioService::class.java)) { _, method, args ->
            if (method.name == "registerAudioPolicy") "capture-policy" else method.invoke(audio, *(args ?: arrayOf()))
        }
        // AudioManager reads its service from sService, so replacing it routes calls through the
        // proxy.
        ReflectionHelpers.setStaticField(AudioManager::class.java, "sService", service)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                Thread.sleep(20)
                // Each read blocks 20 ms and reports at most 1920 shorts, 960 stereo frames or 20
                // ms at 48 kHz; the buffer is left as it was.
                return minOf(sizeInShorts, 1920)
            }
        })
    }

    /** What a given consent returns: the projection token that MediaProjectionManager reads. */
    fun consentData(): Intent {
        val token = Binder()
        // Boolean methods answer true, Int methods 0, asBinder the token and everything else null.
        val projection = Proxy.newProxyInstance(IMediaProjection::class.java.classLoader, arrayOf(IMediaProjection::class.java)) { _, method, _ ->
            when (method.returnType) {
                Boolean::class.javaPrimitiveType -> true
                Int::class.javaPrimitiveType -> 0
                else -> if (method.name == "asBinder") token else null
            }
        } as IMediaProjection
        // With the interface attached, queryLocalInterface on the token returns the proxy itself
        // instead of a remote stub.
        token.attachInterface(projection, "android.media.projection.IMediaProjection")
        // The token travels under EXTRA_MEDIA_PROJECTION, the key MediaProjectionManager reads.
        return Intent().putExtras(Bundle().apply { putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token) })
    }
}
