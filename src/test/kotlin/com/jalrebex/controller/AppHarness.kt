package com.jalrebex.controller

import android.content.Context
import android.os.Looper
import androidx.activity.compose.composeContent
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import com.google.gson.Gson
import java.io.Closeable
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.minutes
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A local peer on 127.0.0.1 playing the LED controller: GET/POST on /api/led against a state it
 * holds, the WebSocket on /ws (pushing the state after each change), and each POST body recorded.
 */
class LedPeer(port: Int = 80) : Closeable {
    private val gson = Gson()
    val state = linkedMapOf<String, Any>(
        "power" to true, "r" to 1, "g" to 2, "b" to 3,
        "brightness" to 40, "speed" to 30, "size" to 20, "effect" to "wave"
    )
    val posts = LinkedBlockingQueue<Map<String, Any>>()
    val sockets = CopyOnWriteArrayList<WebSocket>()
    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.path == "/ws" -> MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        sockets += webSocket
                        webSocket.send(json())
                    }

                    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                        webSocket.close(1000, null)
                    }
                })
                request.method == "POST" -> {
                    @Suppress("UNCHECKED_CAST")
                    val sent = gson.fromJson(request.body.readUtf8(), Map::class.java) as Map<String, Any>
                    posts += sent
                    // As the device does, a POST that changes the state pushes it to every open WebSocket.
                    if (sent["effect"] != "ping") push(sent.mapValues { (_, v) -> if (v is Double) v.toInt() else v })
                    MockResponse().setBody(json())
                }
                else -> MockResponse().setBody(json())
            }
        }
        start(InetAddress.getByName("127.0.0.1"), port)
    }

    fun json(): String = synchronized(state) { gson.toJson(state) }

    /** Changes the state from the device's side and, when it differs, pushes it to every open WebSocket. */
    fun push(changes: Map<String, Any>) {
        val before = json()
        synchronized(state) { state.putAll(changes) }
        if (json() != before) sockets.forEach { it.send(json()) }
    }

    fun nextPost(): Map<String, Any> = posts.poll(10, TimeUnit.SECONDS) ?: error("no POST reached the peer")

    override fun close() = server.shutdown()
}

/** The first UI test in a JVM also loads Robolectric's and Compose's classes: more than the default minute. */
val UI_TEST_TIMEOUT = 5.minutes

fun saveAddress(ip: String) {
    RuntimeEnvironment.getApplication().getSharedPreferences("jalrebex_prefs", Context.MODE_PRIVATE)
        .edit().putString("esp_ip", ip).commit()
}

/** Starts MainActivity as the host does and hosts its content in this compose test. */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.startApp(): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    setContent(activity.composeContent())
    return activity
}

/** Runs the Android main looper and the composition until [condition] holds (30 s at most). */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.pumpUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        waitForIdle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in 30 s" }
        Thread.sleep(20)
    }
}

/** Whether some node's text contains [text]. */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.shows(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
