package com.quanorix.pro

import app.capture.AudioCaptureState
import com.quanorix.pro.host.Device
import com.quanorix.pro.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MediaTest {
    private val host = Host()
    private val dir = RuntimeEnvironment.getApplication().cacheDir
    private val clip = "$dir/clip.mp4"

    /**
     * The state values seen in these tests are 0 after stop, 1 playing, 2 after open or pause, and
     * 3 at the end.
     */
    private fun status(key: String) = (host.call("mediaStatus") as Map<*, *>)[key]

    @Test
    fun mediaFileIsProbedThumbnailedAndPlayable() {
        // Durations go in as milliseconds and are probed as seconds, so 125000 becomes 125.0.
        Device.media(clip, 125_000, 0)
        assertEquals(125.0, host.call("mediaProbeDuration", "path" to clip))
        assertEquals(57_600, (host.call("mediaThumbnail", "path" to clip) as ByteArray).size)
        assertEquals(true, host.call("mediaCanPlay", "path" to clip))
    }

    @Test
    fun missingAndAudioOnlyFilesAreRefused() {
        Device.media("$dir/song.m4a", 60_000, 1000, audioOnly = true)
        // A missing file gives -1.0 and a null thumbnail. An empty path and an audio-only file
        // both cannot play.
        assertEquals(-1.0, host.call("mediaProbeDuration", "path" to "$dir/missing.mp4"))
        assertNull(host.call("mediaThumbnail", "path" to "$dir/missing.mp4"))
        assertEquals(false, host.call("mediaCanPlay", "path" to ""))
        assertEquals(false, host.call("mediaCanPlay", "path" to "$dir/song.m4a"))
    }

    @Test
    fun deckOpensPlaysPausesAndStops() {
        Device.media(clip, 30_000, 1000)
        assertEquals(true, host.call("mediaOpen", "slot" to 3, "path" to clip))
        assertEquals(2, status("state"))
        assertEquals(30.0, status("duration"))
        host.call("mediaPlay")
        assertEquals(1, status("state"))
        val start = status("position") as Double
        assertTrue(host.waitFor { (status("position") as Double) > start + 0.1 })
        // While playing, at least 400 ms of audio must reach the engine. Pausing empties it back
        // to 0.
        assertTrue(host.waitFor { NativeBridge.mediaAudioBufferedMs() >= 400 })
        host.call("mediaPause")
        assertEquals(2, status("state"))
        assertEquals(0, NativeBridge.mediaAudioBufferedMs())
        host.call("mediaStop")
        assertEquals(0, status("state"))
        assertEquals(false, host.call("mediaOpen", "path" to "$dir/missing.mp4"))
    }

    @Test
    fun seekClampsAndPlayRestartsAfterTheEndButKeepsARunningClock() {
        val deck = AudioCaptureState().apply { seekTarget = -1.0; state = 3 }
        host.activity.deckState = deck
        // A negative seek clamps to 0.0 and sets pausedAt to that same point.
        host.call("mediaSeek", "seconds" to -2.5)
        assertEquals(0.0, deck.seekTarget, 0.0)
        assertEquals(0.0, deck.pausedAt, 0.0)
        deck.seekTarget = -1.0
        deck.pausedAt = 12.0
        // From state 3, play restarts at 0 and sets clockBase to the current nanoTime in seconds,
        // checked to within one second.
        host.call("mediaPlay")
        assertEquals(0.0, deck.seekTarget, 0.0)
        assertEquals(System.nanoTime() / 1e9, deck.clockBase, 1.0)
        assertEquals(1, deck.state)
        deck.clockBase = 5.0
        // A second play while playing leaves the clock base alone.
        host.call("mediaPlay")
        assertEquals(5.0, deck.clockBase, 0.0)
    }

    @Test
    fun loopRestartsAtTheEnd() {
        Device.media(clip, 30_000, 0)
        host.call("mediaOpen", "path" to clip)
        host.call("mediaPlay")
        assertTrue(host.waitFor { status("state") == 3 })
        assertEquals(30.0, status("position"))
        host.call("mediaOpen", "path" to clip)
        // With loop on, reaching the end restarts from 0 instead of stopping in state 3, so 500 ms
        // later the position is small again.
        host.call("mediaSetLoop", "loop" to true)
        host.call("mediaPlay")
        host.pass(500)
        assertEquals(1, status("state"))
        assertTrue((status("position") as Double) < 0.4)
        host.call("mediaStop")
    }

    @Test
    fun audioLongerThanVideoEndsWhenTheAudioIsRead() {
        Device.media(clip, 30_000, 10_000)
        host.call("mediaOpen", "path" to clip)
        host.call("mediaPlay")
        assertTrue(host.waitFor { NativeBridge.mediaAudioBufferedMs() >= 400 })
        // The video reaches its end while the engine still holds audio; then the engine plays it.
        host.pass(500)
        assertEquals(1, status("state"))
        // Emptying the engine's audio stands for the engine having played it. Only then does the
        // deck reach state 3.
        NativeBridge.mediaAudioClear()
        assertTrue(host.waitFor { status("state") == 3 })
        host.call("mediaStop")
    }
}
