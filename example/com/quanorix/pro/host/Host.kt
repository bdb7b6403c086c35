package com.quanorix.pro.host

import android.app.Activity
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Looper
import bridge.MethodCall
import channel.MethodResult
import com.quanorix.pro.BroadcastService
import com.quanorix.pro.MainActivity
import com.quanorix.pro.NativeBridge
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * The example host: it plays the Flutter UI (method calls and their answers) and the Android
 * system around MainActivity under Robolectric (the main looper, the capture consent and the
 * services the app starts). [Device] sets up Robolectric's stand-in device.
 */
class Host {
    /**
     * setup() takes the activity through create, start and resume before any call.
     */
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity = controller.get()
    /**
     * One controller at a time; settle() drops it once the service stops itself.
     */
    var service: ServiceController<BroadcastService>? = null
    /** The user's answer to a capture consent; null leaves the consent open. */
    var consent: Boolean? = null

    /**
     * Marks "no answer yet", so an answer of null can be told apart from it.
     */
    private object Pending

    init {
        // App statics outlive one run of the host in the same JVM.
        BroadcastService.projection = null
        BroadcastService.running = false
        BroadcastService.captureActive = false
        NativeBridge.reset()
    }

    /** Sends one method call and answers what the app answered: a value, "error CODE: MESSAGE" or "notImplemented". */
    fun call(method: String, vararg args: Pair<String, Any?>): Any? {
        var answer: Any? = Pending
        val result = object : MethodResult {
            override fun success(result: Any?) { answer = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                answer = "error $errorCode: $errorMessage"
            }
            override fun notImplemented() { answer = "notImplemented" }
        }
        activity.handleMethodCall(method, MethodCall(method, mapOf(*args)), result)
        // Waits at most 5 s for the app to answer.
        val end = System.currentTimeMillis() + 5000
        while (answer === Pending && System.currentTimeMillis() < end) {
            settle()
            // A consent asked with no answer set would never resolve, so the call stops waiting
            // and answers "pending".
            if (consent == null && activity.pendingCapture != null) break
            Thread.sleep(5)
        }
        // One more pass picks up work the answer itself posted.
        settle()
        return if (answer === Pending) "pending" else answer
    }

    /** Holds a projection as the service does after a consent, without asking for one. */
    fun hold() {
        val manager = activity.getSystemService(MediaProjectionManager::class.java)
        // Throws if the manager gives no projection.
        BroadcastService.projection = manager.getMediaProjection(Activity.RESULT_OK, Device.consentData())!!
            .apply { registerCallback(object : MediaProjection.Callback() {}, null) }
    }

    /** The live threads with one of these names. */
    fun threads(vararg names: String) = Thread.getAllStackTraces().keys.filter { it.isAlive && it.name in names }.toSet()

    /** Lets time pass while the system runs. */
    fun pass(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) { settle(); Thread.sleep(5) }
    }

    /** Polls for at most 5 s until check holds, and answers whether it does. */
    fun waitFor(check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(10)
        // Checked once more, so a check that turns true at the deadline still counts.
        return check()
    }

    /** Runs what the system would: main-looper tasks, the consent answer and started services. */
    fun settle() {
        shadowOf(Looper.getMainLooper()).idle()
        val given = consent
        // The consent request is taken only when an answer is set, so an open consent stays queued
        // for a later settle().
        val asked = if (given != null) shadowOf(activity).nextStartedActivityForResult else null
        if (asked != null) {
            if (given == true) shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Device.consentData())
            else shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        }
        // Drains every started service intent; all go to the same service instance until it stops
        // itself.
        while (true) {
            val intent = shadowOf(activity.application).nextStartedService ?: break
            val controller = service ?: Robolectric.buildService(BroadcastService::class.java).create()
            service = controller
            // Flags 0 and start id 1 for every intent.
            controller.withIntent(intent).startCommand(0, 1)
            // A self-stopped service is destroyed and forgotten, so the next intent creates a
            // fresh one.
            if (shadowOf(controller.get()).isStoppedBySelf) { controller.destroy(); service = null }
        }
        // Runs what the service and the consent answer posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
