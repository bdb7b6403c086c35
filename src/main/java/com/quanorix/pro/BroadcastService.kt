package com.quanorix.pro

import app.capture.ProjectionCallback
import app.compat.NotificationBuilderCompat
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioPlaybackCaptureConfiguration
import android.media.AudioRecord
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper

/**
 * The broadcast's foreground service: it shows the live notification, holds the one
 * MediaProjection that screen and system-audio capture use, and captures system audio on it.
 */
class BroadcastService : Service() {

    companion object {
        private const val NOTIFICATION_ID = 4471
        /**
         * True from START or CAPTURE until STOP or onDestroy.
         */
        @JvmField @Volatile var running = false
        /** True while the system-audio thread runs. */
        @JvmField @Volatile var captureActive = false
        /** The projection granted by the capture consent, null while none is held. */
        @JvmField @Volatile var projection: MediaProjection? = null
    }

    private var title = ""
    private var text = ""
    private var audioThread: Thread? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or an unknown action changes nothing.
        when (intent?.action) {
            "com.quanorix.pro.START" -> {
                readText(intent)
                startForeground(NOTIFICATION_ID, notification())
                running = true
            }
            "com.quanorix.pro.UPDATE" -> {
                readText(intent)
                // Same id, so the shown notification is replaced rather than a second one added.
                getSystemService(NotificationManager::class.java).notify(NOTIFICATION_ID, notification())
            }
            "com.quanorix.pro.CAPTURE" -> startCapture(intent)
            "com.quanorix.pro.STOP_CAPTURE" -> stopCapture()
            "com.quanorix.pro.STOP" -> {
                // Audio capture ends before the projection it records from is stopped.
                stopCapture()
                projection?.stop()
                projection = null
                stopForeground(STOP_FOREGROUND_REMOVE)
                running = false
                stopSelf()
            }
        }
        // The system does not restart the service after killing it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stopCapture()
        running = false
        super.onDestroy()
    }

    private fun readText(intent: Intent) {
        // A missing extra keeps the earlier text.
        title = intent.getStringExtra("title") ?: title
        text = intent.getStringExtra("text") ?: text
    }

    private fun notification(): Notification {
        @Suppress("DEPRECATION")
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationBuilderCompat.createTvNotificationBuilder(this)
        } else {
            Notification.Builder(this)
        }
        return builder.setContentTitle(title).setContentText(text)
            .setSmallIcon(android.R.drawable.presence_video_online).setOngoing(true).build()
    }

    /**
     * Takes the consent's projection (or keeps the one already held) and, when asked, starts
     * system-audio capture on it.
     */
    private fun startCapture(intent: Intent) {
        // A projection may only be obtained while the service is in the foreground for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else {
            startForeground(NOTIFICATION_ID, notification())
        }
        running = true
        var held = projection
        if (held == null) {
            @Suppress("DEPRECATION")
            val data = intent.getParcelableExtra<Intent>("data") ?: return
            val manager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            // resultCode defaults to 0 when absent.
            held = manager.getMediaProjection(intent.getIntExtra("resultCode", 0), data) ?: return
            // Projection callbacks arrive on the main looper.
            held.registerCallback(ProjectionCallback(this), Handler(Looper.getMainLooper()))
            projection = held
        }
        if (intent.getBooleanExtra("audio", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startSystemAudio(held)
        }
    }

    @android.annotation.TargetApi(Build.VERSION_CODES.Q)
    private fun startSystemAudio(held: MediaProjection) {
        // At most one capture thread runs at a time.
        if (captureActive) return
        val rate = NativeBridge.audioSampleRate()
        val channels = NativeBridge.audioChannels()
        val config = AudioPlaybackCaptureConfiguration.Builder(held)
            .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
            .addMatchingUsage(AudioAttributes.USAGE_GAME)
            .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
            .build()
        val format = AudioFormat.Builder()
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .setSampleRate(rate)
            .setChannelMask(if (channels == 1) AudioFormat.CHANNEL_IN_MONO else AudioFormat.CHANNEL_IN_STEREO)
            .build()
        val record = AudioRecord.Builder().setAudioFormat(format).setAudioPlaybackCaptureConfig(config).build()
        record.startRecording()
        captureActive = true
        val thread = Thread({
            // Room for 1024 frames; 2 channels make 2048 shorts.
            val pcm = ShortArray(1024 * channels)
            try {
                while (captureActive) {
                    val read = record.read(pcm, 0, pcm.size)
                    // A negative read is an error and ends capture.
                    if (read < 0) break
                    // read counts shorts, so 2048 shorts read in stereo push 1024 frames; a read
                    // of 0 pushes nothing.
                    if (read > 0) NativeBridge.pushMediaAudio(pcm, read / channels, rate, channels)
                }
            } finally {
                // On any exit the flag clears and the recorder is stopped and released.
                captureActive = false
                record.stop()
                record.release()
            }
        }, "nvc-sysaudio")
        thread.start()
        audioThread = thread
    }

    /** Stops system-audio capture; the projection stays held. */
    fun stopCapture() {
        // The loop sees the cleared flag once its current read returns.
        captureActive = false
        // Waits at most 1.5 s; the reference is dropped even if the thread is still running.
        audioThread?.join(1500)
        audioThread = null
    }
}
