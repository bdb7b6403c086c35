package com.quanorix.pro

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.media.projection.MediaProjectionManager
import bridge.MethodCall
import channel.MethodResult
import com.quanorix.pro.host.Device
import com.quanorix.pro.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.nio.ByteBuffer

/** Gives the images of Robolectric's ImageReader what a device's have: one plane of pixels. */
@Implements(className = "android.media.ImageReader\$SurfaceImage", isInAndroidSdk = false)
class ShadowSurfaceImage : ShadowImageReader.ShadowSurfaceImage() {
    @RealObject lateinit var image: Any

    /**
     * One plane is returned, with a row stride of width * 4, a pixel stride of 4 and width *
     * height * 4 bytes, e.g. 864 x 1920 gives 6,635,520 bytes.
     */
    @Implementation
    protected fun nativeCreatePlanes(count: Int, format: Int, usage: Long): Any {
        val plane = Class.forName("${image.javaClass.name}\$SurfacePlane")
        val planes = java.lang.reflect.Array.newInstance(plane, 1)
        java.lang.reflect.Array.set(planes, 0, ReflectionHelpers.callConstructor(plane, ClassParameter(image.javaClass, image),
            ClassParameter.from(Int::class.java, width * 4), ClassParameter.from(Int::class.java, 4),
            ClassParameter.from(ByteBuffer::class.java, ByteBuffer.allocateDirect(width * height * 4))))
        return planes
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSurfaceImage::class])
class CaptureTest {
    private val host = Host()

    /**
     * Null means no RGBA frame has been sent for the slot yet.
     */
    private fun sentAt(slot: Int) = synchronized(NativeBridge::class.java) { NativeBridge.rgbaFrames[slot]?.timestampUs }

    /**
     * Posting an empty canvas to the reader's surface produces one image for the slot.
     */
    private fun draw(slot: Int) = host.activity.screenSlots[slot]!!.imageReader!!.surface.run {
        unlockCanvasAndPost(lockCanvas(null))
    }

    @Test
    fun serviceStartsInTheForegroundUpdatesAndStops() {
        assertEquals(true, host.call("startService", "title" to "Evening news", "text" to "Live"))
        val service = shadowOf(host.service!!.get())
        assertEquals("Evening news", service.lastForegroundNotification.extras.getString("android.title"))
        assertEquals("Live", service.lastForegroundNotification.extras.getString("android.text"))
        assertTrue(BroadcastService.running)
        host.call("updateService", "text" to "Second half")
        val shown = shadowOf(host.activity.getSystemService(NotificationManager::class.java)).allNotifications.last()
        val fallback = shown.extras.getString("android.title")
        // Without a title, the update shows a non-empty title other than the one given at start.
        assertFalse(fallback.isNullOrEmpty() || fallback == "Evening news")
        assertEquals("Second half", shown.extras.getString("android.text"))
        // Starting again without text shows "Broadcasting".
        host.call("startService")
        assertEquals("Broadcasting", service.lastForegroundNotification.extras.getString("android.text"))
        assertEquals(true, host.call("stopService"))
        assertTrue(service.isForegroundStopped)
        assertNull(host.service)
        assertFalse(BroadcastService.running)
    }

    @Test
    fun systemAudioIsCapturedAfterConsentAndStopped() {
        Device.systemAudio()
        host.consent = true
        assertEquals(true, host.call("systemAudioSupported"))
        assertEquals(true, host.call("requestSystemAudio"))
        assertEquals(true, host.call("systemAudioActive"))
        assertTrue(host.waitFor { NativeBridge.mediaAudioBufferedMs() > 0 })
        assertEquals(true, host.call("stopSystemAudio"))
        assertEquals(false, host.call("systemAudioActive"))
        // Stopping system audio leaves the projection in place.
        assertNotNull(BroadcastService.projection)
    }

    @Test
    fun consentIsAskedOnceDeclinedOrSkippedWhenHeld() {
        Device.systemAudio()
        assertEquals("pending", host.call("requestSystemAudio"))
        // While consent is pending, a screen start is refused as busy.
        assertEquals("error busy: A capture request is already pending", host.call("screenStart", "slot" to 1))
        host.consent = false
        host.settle()
        assertNull(host.activity.pendingCapture)
        assertEquals(false, host.call("requestSystemAudio"))
        assertNull(host.service)
        assertNull(BroadcastService.projection)
        host.hold()
        host.consent = null
        assertEquals(true, host.call("requestSystemAudio"))
        // With the hold in place, no consent activity is started.
        assertNull(shadowOf(host.activity).nextStartedActivityForResult)
        assertNotNull(host.service)
    }

    @Test
    fun screenSlotStartsAtTheClampedRateAndStops() {
        host.hold()
        assertEquals(true, host.call("screenStart", "slot" to 1, "fps" to 30))
        // The interval is 1,000,000 / fps: 30 gives 33,333 µs.
        assertEquals(33_333L, host.activity.screenSlots[1]!!.minIntervalUs)
        host.call("screenStart", "slot" to 2, "fps" to 100)
        host.call("screenStart", "slot" to 3, "fps" to 2)
        // 100 fps gives 16,666 µs (60 fps) and 2 fps gives 200,000 µs (5 fps), the clamped rates.
        assertEquals(listOf(16_666L, 200_000L), listOf(2, 3).map { host.activity.screenSlots[it]!!.minIntervalUs })
        val state = host.activity.screenSlots[1]!!
        assertEquals(true, host.call("screenStop", "slot" to 1))
        assertFalse(1 in host.activity.screenSlots)
        assertNull(state.virtualDisplay)
        // Stopping a slot that was never started still answers true.
        assertEquals(true, host.call("screenStop", "slot" to 9))
        // A projection without a callback refuses a display: the slot's reader thread ends with it.
        BroadcastService.projection = host.activity.getSystemService(MediaProjectionManager::class.java)
            .getMediaProjection(Activity.RESULT_OK, Device.consentData())
        // The current reader threads are noted, so only a thread added by the failed start is
        // awaited.
        val threads = host.threads("nvc-screen")
        assertEquals(false, host.call("screenStart", "slot" to 4))
        assertTrue(host.waitFor { (host.threads("nvc-screen") - threads).isEmpty() })
    }

    @Test
    fun largeDisplayIsScaledAndFastFramesAreDropped() {
        shadowOf(ShadowDisplay.getDefaultDisplay()).apply { setRealWidth(1080); setRealHeight(2400) }
        host.hold()
        host.call("screenStart", "slot" to 1, "fps" to 5)
        val reader = host.activity.screenSlots[1]!!.imageReader!!
        // Both sides are scaled by 0.8: 1080 x 2400 becomes 864 x 1920.
        assertEquals(listOf(864, 1920), listOf(reader.width, reader.height))
        draw(1)
        assertTrue(host.waitFor { sentAt(1) != null })
        assertEquals(864 * 1920 * 4, NativeBridge.rgbaFrames[1]!!.data.size)
        shadowOf(ShadowDisplay.getDefaultDisplay()).apply { setRealWidth(64); setRealHeight(48) }
        host.call("screenStart", "slot" to 2, "fps" to 5)
        val sent = sortedSetOf<Long>()
        // Frames are drawn until three distinct send timestamps are collected.
        assertTrue(host.waitFor { draw(2); sentAt(2)?.let { sent += it }; sent.size >= 3 })
        // At 5 fps sends are at least 200,000 µs apart, so faster draws are dropped.
        assertTrue("$sent", sent.zipWithNext().all { (a, b) -> b - a >= 200_000 })
    }

    @Test
    fun consentPathStartsTheSlotOrAnswersFalseWithoutProjection() {
        var answer: Any? = null
        val result = object : MethodResult {
            override fun success(result: Any?) { answer = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        }
        // Calling handleMethodCall directly lets the answer arrive later, after consent.
        host.activity.handleMethodCall("screenStart", MethodCall("screenStart", mapOf("slot" to 1, "fps" to 30)), result)
        host.consent = true
        host.settle()
        // The UI thread is busy for a while after the consent: the answer waits for the slot.
        Thread.sleep(300)
        host.pass(1000)
        assertEquals(true, answer)
        assertTrue(1 in host.activity.screenSlots)
        host.call("stopService")
        host.consent = null
        answer = null
        host.activity.handleMethodCall("screenStart", MethodCall("screenStart", mapOf("slot" to 2)), result)
        val asked = shadowOf(host.activity).nextStartedActivityForResult
        // An OK result with an empty Intent gives no projection, so the slot is not started and
        // the answer is false.
        shadowOf(host.activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent())
        host.pass(2500)
        assertEquals(false, answer)
        assertFalse(2 in host.activity.screenSlots)
    }
}
