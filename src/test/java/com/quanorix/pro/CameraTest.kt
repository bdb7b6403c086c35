package com.quanorix.pro

import android.hardware.camera2.CameraManager
import com.quanorix.pro.host.Device
import com.quanorix.pro.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    private val host = Host()

    /**
     * The frame is removed under the NativeBridge class lock, so each delivered frame is taken
     * once.
     */
    private fun frame(slot: Int) = synchronized(NativeBridge::class.java) { NativeBridge.i420Frames.remove(slot) }

    private fun awaitFrame(slot: Int, width: Int, height: Int) {
        // Drops any frame left from earlier steps, so the wait below accepts only a later one.
        frame(slot)
        var got: NativeBridge.Frame? = null
        // got keeps the first frame found, because frame() removes it from the map.
        assertTrue("a frame for slot $slot", host.waitFor { got = got ?: frame(slot); got != null })
        // An I420 frame holds full-size luma plus two quarter-size chroma planes: 640 x 360 gives
        // 230,400 + 115,200 = 345,600 bytes.
        assertEquals(listOf(width, height, width * height * 3 / 2), listOf(got!!.width, got!!.height, got!!.data.size))
    }

    /**
     * Camera threads are found by their "camera-" name prefix; an empty list means every camera
     * has stopped.
     */
    private fun cameraThreads() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("camera-") }

    @Test
    fun camerasListStartSwitchLightAndStop() {
        Device.camera("0", "back")
        Device.camera("1", "front")
        assertEquals(
            listOf(
                mapOf("index" to 0, "name" to "Camera 0 (back)", "facing" to "back"),
                mapOf("index" to 1, "name" to "Camera 1 (front)", "facing" to "front")
            ),
            host.call("cameraList")
        )
        assertNull(host.call("cameraStart", "slot" to 0, "width" to 640, "height" to 360))
        val binder = host.activity.cameraSlots[0]!!
        assertEquals("0", binder.camera!!.id)
        awaitFrame(0, 640, 360)
        // Switching moves slot 0 from back camera "0" to front camera "1", so the torch is then
        // checked on "1".
        assertEquals(true, host.call("cameraSwitch", "slot" to 0))
        assertEquals(listOf("front", "1"), listOf(binder.facing, binder.camera!!.id))
        awaitFrame(0, 640, 360)
        assertEquals(true, host.call("cameraTorch", "slot" to 0, "on" to true))
        assertTrue(shadowOf(host.activity.getSystemService(CameraManager::class.java)).getTorchMode("1"))
        assertEquals(true, host.call("cameraStop", "slot" to 0))
        assertTrue(host.activity.cameraSlots.isEmpty())
        assertFalse(binder.analyzing)
        assertNull(binder.camera)
        // Camera threads end after cameraStop returns, so the test waits instead of checking at
        // once.
        assertTrue("the camera stopped", host.waitFor { cameraThreads().isEmpty() })
    }

    @Test
    fun noCameraMissingFacingAndRestart() {
        assertEquals(emptyList<Any>(), host.call("cameraList"))
        // With no camera, cameraStart answers a String, yet the slot still gets a binder with no
        // camera.
        assertTrue(host.call("cameraStart", "slot" to 0) is String)
        assertNull(host.activity.cameraSlots[0]!!.camera)
        Device.camera("0", "back")
        assertNull(host.call("cameraStart", "slot" to 1))
        val first = host.activity.cameraSlots[1]!!
        // Starting an occupied slot replaces its binder and stops the first one.
        assertNull(host.call("cameraStart", "slot" to 1, "width" to 640, "height" to 360))
        val second = host.activity.cameraSlots[1]!!
        assertNotSame(first, second)
        assertFalse(first.analyzing)
        assertNull(first.camera)
        assertNotNull(second.camera)
        awaitFrame(1, 640, 360)
        // The first camera's thread may still be ending, so the count is awaited.
        assertTrue("only the second camera runs", host.waitFor { cameraThreads().size == 1 })
        host.call("cameraStop", "slot" to 1)
    }

    @Test
    fun onDestroyShutsDownCamerasScreenDeckAndEncoders() {
        val clip = System.getProperty("java.io.tmpdir") + "/quanorix-camera-test/clip.mp4"
        Device.camera("0", "back")
        Device.media(clip, 10_000, 1000)
        Device.encoder("avc-encoder", "video/avc")
        Device.encoder("aac-encoder", "audio/mp4a-latm")
        host.hold()
        val activity = host.activity
        assertNull(host.call("cameraStart", "slot" to 0))
        assertEquals(true, host.call("screenStart", "slot" to 1))
        assertEquals(true, host.call("mediaOpen", "slot" to 2, "path" to clip))
        assertNull(host.call("encoderStart"))
        val binder = activity.cameraSlots[0]!!
        assertTrue("one camera runs", host.waitFor { cameraThreads().size == 1 })
        val screen = activity.screenSlots[1]!!
        val deck = activity.deckState!!
        val threads = listOf(screen.handlerThread!!, deck.thread!!, activity.videoEncoder!!.worker!!,
            activity.audioEncoder!!.thread!!) + cameraThreads()
        assertTrue(threads.size == 5 && threads.all { it.isAlive })
        host.controller.pause().stop().destroy()
        assertTrue("every thread ended", host.waitFor { threads.none { it.isAlive } })
        assertFalse(binder.analyzing)
        assertNull(binder.camera)
        assertNull(screen.virtualDisplay)
        assertNull(screen.imageReader)
        assertEquals(0, deck.state)
        assertFalse(deck.running || activity.videoEncoder!!.running || activity.audioEncoder!!.running)
    }
}
