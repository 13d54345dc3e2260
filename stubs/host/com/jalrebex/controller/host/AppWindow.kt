// A stand-in for the Android device/host: it boots MainActivity under Robolectric and shows its
// Compose content in a desktop window (a real display, or Xvfb with SKIKO_RENDER_API=SOFTWARE).
// While the window is open it pumps the Android main looper in real time; closing it ends the run.
//
// Settings (system properties):
//   -Dmic.pcm=/path/file.raw   microphone input: raw 16-bit little-endian mono 44.1 kHz PCM,
//                              looped and paced to real time; silence without it
//   -Dmic.permission=deny      RECORD_AUDIO is not granted (default: granted, as a user who taps "allow")
//   -Dapp.prefs=FILE           where the app's saved settings (jalrebex_prefs) are kept across runs,
//                              as a phone keeps them (default target/jalrebex_prefs.properties)
package com.jalrebex.controller.host

import android.Manifest
import android.content.Context
import android.os.Looper
import androidx.activity.compose.composeContent
import androidx.compose.ui.awt.ComposeWindow
import com.jalrebex.controller.MainActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowSystemClock
import java.awt.Dimension
import java.awt.EventQueue
import java.awt.GraphicsEnvironment
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.io.File
import java.time.Duration
import java.util.Properties
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.WindowConstants
import kotlin.system.exitProcess

fun main() {
    // Robolectric's runner sets java.awt.headless=true when it loads; AWT keeps its first answer.
    if (GraphicsEnvironment.isHeadless()) {
        System.err.println("No display: set DISPLAY (for example Xvfb :99 and DISPLAY=:99).")
        exitProcess(2)
    }
    // Use the android-all jar the pom already fetched, not a pre-instrumented one from the network.
    if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
    }
    val result = JUnitCore.runClasses(AppWindowSession::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AppWindowSession {
    @Test
    fun run() {
        if (System.getProperty("mic.permission") != "deny") {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        }
        val pcm = System.getProperty("mic.pcm")?.let { pcmSamples(File(it)) } ?: ShortArray(0)
        ShadowAudioRecord.setSource(PcmSource(pcm))

        // Otherwise lifecycle's check does runBlocking(Dispatchers.Main.immediate) on the AWT thread
        // while Main is this (the Android main) thread: a deadlock.
        Class.forName("androidx.lifecycle.MainDispatcherChecker").getDeclaredField("isMainDispatcherAvailable")
            .apply { isAccessible = true }.set(null, false)

        val prefsFile = File(System.getProperty("app.prefs", "target/jalrebex_prefs.properties"))
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("jalrebex_prefs", Context.MODE_PRIVATE)
        if (prefsFile.exists()) {
            val saved = Properties().apply { prefsFile.inputStream().use { load(it) } }
            prefs.edit().apply { saved.stringPropertyNames().forEach { putString(it, saved.getProperty(it)) } }.commit()
        }

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val content = activity.composeContent()

        val open = AtomicBoolean(true)
        EventQueue.invokeLater {
            Looper.prepare() // click handlers run here; Toast needs a looper on this thread
            ComposeWindow().apply {
                title = "JalreBex"
                size = Dimension(420, 860)
                defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
                addWindowListener(object : WindowAdapter() {
                    override fun windowClosed(e: WindowEvent) = open.set(false)
                })
                setContent { content() }
                isVisible = true
            }
        }

        var last = System.nanoTime()
        while (open.get()) {
            Thread.sleep(16)
            val now = System.nanoTime()
            ShadowSystemClock.advanceBy(Duration.ofNanos(now - last))
            last = now
            shadowOf(Looper.getMainLooper()).idle()
        }
        val kept = Properties().apply { prefs.all.forEach { (key, value) -> setProperty(key, value.toString()) } }
        prefsFile.outputStream().use { kept.store(it, "jalrebex_prefs") }
    }
}

private fun pcmSamples(file: File): ShortArray {
    val bytes = file.readBytes()
    return ShortArray(bytes.size / 2) { i ->
        ((bytes[2 * i].toInt() and 0xff) or (bytes[2 * i + 1].toInt() shl 8)).toShort()
    }
}

/** The microphone: hands out [samples] in a loop (zeros if empty), no faster than 44.1 kHz. */
private class PcmSource(private val samples: ShortArray) : ShadowAudioRecord.AudioRecordSource {
    private var pos = 0
    private var due = 0L // System.nanoTime() at which the samples handed out so far are "recorded"

    private fun next(): Short {
        if (samples.isEmpty()) return 0
        if (pos == samples.size) pos = 0
        return samples[pos++]
    }

    /** Blocks until [count] more samples would have been recorded (since the last read, or now). */
    private fun pace(count: Int) {
        due = maxOf(due, System.nanoTime()) + count * 1_000_000_000L / 44_100
        val waitMillis = (due - System.nanoTime()) / 1_000_000
        if (waitMillis > 0) Thread.sleep(waitMillis)
    }

    @Synchronized override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
        pace(size)
        for (i in offset until offset + size) data[i] = next()
        return size
    }
}
