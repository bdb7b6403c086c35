package com.quanorix.pro.host

import android.hardware.camera2.CameraManager
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.io.File

/**
 * Starts the example host on a file of lines: `method key=value ...` sends a method call and
 * prints its answer; `device ...` sets up the stand-in device for the calls after it.
 */
object HostMain {
    @JvmStatic
    fun main(args: Array<String>) {
        // Without an argument, the lines come from example/sample.txt.
        System.setProperty("host.file", args.firstOrNull() ?: "example/sample.txt")
        // Run through JUnit so RobolectricTestRunner sets up the Android environment for HostRun.
        val run = JUnitCore.runClasses(HostRun::class.java)
        run.failures.forEach { System.err.println(it.trace) }
        // Exit code 0 only when the run passed, 1 otherwise.
        System.exit(if (run.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
class HostRun {
    @Test
    fun run() {
        val host = Host()
        // Each line is trimmed; blank lines and lines starting with # are skipped.
        for (line in File(System.getProperty("host.file")).readLines().map { it.trim() }) {
            if (line.isEmpty() || line.startsWith("#")) continue
            // A word is a run without spaces, quotes or '=', optionally followed by =value, where
            // a quoted value may hold spaces: `title="Live now" n=3` gives two words.
            val words = Regex("""[^\s"=]+(=("[^"]*"|\S*))?""").findAll(line).map { it.value }.toList()
            if (words[0] == "device") {
                device(host, words.drop(1))
                continue
            }
            // A word without '=' keeps its whole text as both key and value.
            val args = words.drop(1).map { it.substringBefore('=') to value(it.substringAfter('=')) }
            println("${words[0]} -> ${show(host.call(words[0], *args.toTypedArray()))}")
        }
    }

    private fun device(host: Host, words: List<String>) {
        // words[0] is the device kind; key=value words become options and the rest positional
        // arguments, in order.
        val options = words.drop(1).filter { '=' in it }.associate { it.substringBefore('=') to it.substringAfter('=') }
        val plain = words.drop(1).filter { '=' !in it }
        when (words[0]) {
            "camera" -> Device.camera(plain[0], plain[1])
            "no-camera" -> shadowOf(host.activity.getSystemService(CameraManager::class.java)).removeCamera(plain[0])
            "media" -> Device.media(plain[0], plain[1].toLong(), options["audio"]?.toInt() ?: 0, "audio-only" in plain)
            "encoder" -> Device.encoder(plain[0], plain[1], options["failing-profile"]?.toInt() ?: -1)
            "no-encoders" -> { ShadowMediaCodecList.reset(); ShadowMediaCodec.clearCodecs() }
            "source" -> Device.source(plain[0].toDouble())
            "thermal" -> Device.thermal(plain[0].toInt())
            "inputs" -> Device.inputs(*plain.toTypedArray())
            "system-audio" -> Device.systemAudio()
            "consent" -> host.consent = when (plain[0]) { "given" -> true; "declined" -> false; else -> null }
            "wait" -> host.pass(plain[0].toLong())
            else -> error("unknown device line: $words")
        }
        println("device ${words.joinToString(" ")}")
    }

    /**
     * Example: "7" is an Int, "-2.5" and "3." are Doubles, "\"7\"" is the string 7; integers
     * beyond Int range throw.
     */
    private fun value(text: String): Any? = when {
        text == "null" -> null
        text == "true" || text == "false" -> text.toBoolean()
        text.matches(Regex("-?\\d+")) -> text.toInt()
        text.matches(Regex("-?\\d+\\.\\d*")) -> text.toDouble()
        else -> text.removeSurrounding("\"")
    }

    /**
     * Byte arrays print as their size rather than their contents.
     */
    private fun show(answer: Any?): String = when (answer) {
        is ByteArray -> "<${answer.size} bytes>"
        else -> answer.toString()
    }
}
