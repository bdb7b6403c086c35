package com.quanorix.pro

import android.content.pm.ActivityInfo
import android.media.AudioDeviceInfo
import android.os.PowerManager
import com.quanorix.pro.host.Device
import com.quanorix.pro.host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceStateTest {
    private val host = Host()

    @Test
    fun orientationLockLocksLandscapeAndUnlocks() {
        // A call with lock true answers true and requests sensor landscape. A later call without
        // the argument leaves the orientation unspecified.
        assertEquals(true, host.call("orientationLock", "lock" to true))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, host.activity.requestedOrientation)
        host.call("orientationLock")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, host.activity.requestedOrientation)
    }

    @Test
    fun thermalStateMapsTheStatusToFourLevels() {
        // The status is set before each call, so the list holds the level seen for each one, from
        // LIGHT at 0 to CRITICAL at 3.
        val levels = listOf(
            PowerManager.THERMAL_STATUS_LIGHT, PowerManager.THERMAL_STATUS_MODERATE,
            PowerManager.THERMAL_STATUS_SEVERE, PowerManager.THERMAL_STATUS_CRITICAL
        ).map { Device.thermal(it); host.call("thermalState") }
        assertEquals(listOf(0, 1, 2, 3), levels)
    }

    @Test
    fun captureRouteSignatureListsEachInput() {
        // The signature joins each input's type number and name with commas, in the order given.
        // The wired headset type is 3 and the USB headset type is 22.
        Device.inputs("${AudioDeviceInfo.TYPE_WIRED_HEADSET}:Wired", "${AudioDeviceInfo.TYPE_USB_HEADSET}:Headset")
        assertEquals("3:Wired,22:Headset", host.call("captureRouteSignature"))
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        assertEquals("notImplemented", host.call("noSuchMethod"))
    }
}
