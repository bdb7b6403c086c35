package com.quanorix.pro

import android.media.MediaCodec
import android.media.MediaCodecInfo.CodecProfileLevel
import com.quanorix.pro.host.Device
import com.quanorix.pro.host.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaCodec
import java.nio.ByteBuffer

/** Robolectric's codec, which can be made to have no free input buffer, as a busy encoder has. */
@Implements(MediaCodec::class)
class ShadowBusyCodec : ShadowMediaCodec() {
    companion object { @Volatile var busy = false; @Volatile var refused = 0 }

    @Implementation
    override fun native_dequeueInputBuffer(timeoutUs: Long): Int =
        if (busy) -1.also { refused++ } else super.native_dequeueInputBuffer(timeoutUs)
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBusyCodec::class])
class EncoderTest {
    private val host = Host()
    private val avc = "video/avc"
    private val aac = "audio/mp4a-latm"

    /**
     * NativeBridge fields and the shadow's flags are static, so they outlive a test and are reset
     * here.
     */
    @After
    fun defaults() {
        NativeBridge.wantHw = 1
        NativeBridge.sampleRate = 48000
        ShadowBusyCodec.busy = false
    }

    /**
     * This takes a copy under the NativeBridge class lock, so the checks iterate a snapshot rather
     * than the live list.
     */
    private fun packets() = synchronized(NativeBridge::class.java) { NativeBridge.packets.toList() }

    /**
     * These are the live threads with these names. A running pair of encoders has one each, and
     * after stop there are none.
     */
    private fun encoderThreads() = host.threads("ifk-venc", "nvc-aenc")

    @Test
    fun encodersTurnFramesAndAudioIntoPacketsAndStop() {
        Device.encoder("c2.android.avc.encoder", avc)
        Device.encoder("c2.android.aac.encoder", aac)
        Device.source(2.0)
        assertNull(host.call("encoderStart"))
        // The reported name is "MediaCodec: " followed by the chosen codec's name.
        assertEquals("MediaCodec: c2.android.avc.encoder", NativeBridge.encoderName)
        assertTrue(host.waitFor { packets().any { it.type == 0 } && packets().any { it.type == 1 } })
        assertEquals(2, encoderThreads().size)
        assertEquals(true, host.call("encoderStop"))
        assertTrue(encoderThreads().isEmpty())
        assertNull(host.activity.videoEncoder)
    }

    @Test
    fun aFrameThatFindsNoFreeInputBufferIsEncodedLater() {
        Device.encoder("c2.android.avc.encoder", avc)
        Device.encoder("c2.android.aac.encoder", aac)
        // A source left running by an earlier test would replace the frame and feed the AAC encoder.
        assertTrue(host.waitFor { host.threads("source").isEmpty() })
        // Engine audio is shared across tests and is emptied here as well, so the AAC side starts
        // with nothing queued.
        NativeBridge.mediaAudioClear()
        ShadowBusyCodec.refused = 0
        ShadowBusyCodec.busy = true
        host.call("encoderStart")
        val y = ByteBuffer.allocateDirect(16 * 16); val uv = ByteBuffer.allocateDirect(8 * 8)
        // The frame's timestamp, 123456, must come back as a video packet's pts once a buffer is
        // free.
        NativeBridge.pushI420(9, y, 16, uv, 8, uv, 8, 1, 16, 16, 123_456L)
        // Two refusals show the frame was offered, turned away and offered again rather than
        // dropped.
        assertTrue(host.waitFor { ShadowBusyCodec.refused >= 2 })
        ShadowBusyCodec.busy = false
        assertTrue(host.waitFor { packets().any { it.type == 0 && it.pts == 123_456L } })
        host.call("encoderStop")
    }

    @Test
    fun noH264EncoderIsAnErrorText() {
        Device.encoder("c2.android.aac.encoder", aac)
        assertEquals("No H.264 encoder on this device", host.call("encoderStart"))
        assertEquals("No H.264 encoder on this device", NativeBridge.encoderError)
    }

    @Test
    fun hardwareOrSoftwareComesFirstAsTheEngineWants() {
        Device.encoder("c2.android.avc.encoder", avc)
        Device.encoder("OMX.vendor.avc.encoder", avc)
        Device.encoder("c2.android.aac.encoder", aac)
        host.call("encoderStart")
        assertEquals("MediaCodec: OMX.vendor.avc.encoder", NativeBridge.encoderName)
        // With wantHw at 0 the order flips, and the c2.android encoder is picked ahead of the OMX
        // one.
        NativeBridge.wantHw = 0
        host.call("encoderStart")
        assertEquals("MediaCodec: c2.android.avc.encoder", NativeBridge.encoderName)
        host.call("encoderStop")
    }

    @Test
    fun mainProfileFailureRetriesWithBaseline() {
        Device.encoder("c2.android.avc.encoder", avc, CodecProfileLevel.AVCProfileMain)
        Device.encoder("c2.android.aac.encoder", aac)
        // Start must still answer null and leave the encoder running, through a Baseline retry
        // after the Main attempt fails.
        assertNull(host.call("encoderStart"))
        assertTrue(host.activity.videoEncoder!!.running)
        host.call("encoderStop")
    }

    @Test
    fun aacFailureReleasesTheVideoEncoder() {
        Device.encoder("c2.android.avc.encoder", avc)
        Device.encoder("c2.android.aac.encoder", aac, CodecProfileLevel.AACObjectLC)
        // Success answers null, as in the first test, and failure answers the error text, which is
        // also kept in encoderError.
        val answer = host.call("encoderStart") as String
        assertTrue(answer.startsWith("AAC encoder failed"))
        assertEquals(answer, NativeBridge.encoderError)
        // The video encoder started before the AAC one is torn down too, so no encoder thread and
        // no videoEncoder remain.
        assertTrue(encoderThreads().isEmpty())
        assertNull(host.activity.videoEncoder)
    }

    @Test
    fun audioBeforeAnyConfigGetsAHandBuiltConfig() {
        NativeBridge.sampleRate = 44100
        Device.encoder("c2.android.avc.encoder", avc)
        Device.encoder("c2.android.aac.encoder", aac)
        // This is 2048 stereo frames, so 4096 shorts, pushed at 44100 Hz before start to match
        // sampleRate. The first audio output must therefore be a config packet (type 3), sent only
        // once.
        NativeBridge.pushMediaAudio(ShortArray(2048 * 2), 2048, 44100, 2)
        host.call("encoderStart")
        assertTrue(host.waitFor { packets().any { it.type == 1 } })
        val audio = packets().filter { it.type == 1 || it.type == 3 }
        assertEquals(3, audio[0].type)
        assertEquals(listOf<Byte>(0x12, 0x10), audio[0].data.toList())
        assertFalse(audio.drop(1).any { it.type == 3 })
        host.call("encoderStop")
    }
}
