package com.jalrebex.controller.data.datasource

import com.jalrebex.controller.model.LedState
import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * WebSocket client for the ESP32: the device pushes its state on ws://ip:port/ws, and commands go
 * out on the socket that is open to that ip.
 */
class EspWebSocketClient(
    private val restApi: EspRestApi = EspRestApi(),
    private val client: OkHttpClient = OkHttpClient(),
    private val gson: Gson = Gson()
) {
    private val openSockets = ConcurrentHashMap<String, WebSocket>()

    /**
     * Emits every state the device pushes, parsed as a REST body is. The socket closes when the
     * collector stops; the flow ends when the device closes it or cannot be reached.
     */
    fun observeLedState(ip: String, port: Int = 80): Flow<LedState> = callbackFlow {
        val request = Request.Builder().url("ws://$ip:$port/ws").build()
        val socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                openSockets[ip] = webSocket
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                restApi.parseLedStateJson(text)?.let { trySend(it) }
            }

            // The device closing first: ending the flow runs awaitClose, whose close answers it.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                close()
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                close()
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                close()
            }
        })
        awaitClose {
            openSockets.remove(ip, socket)
            socket.close(1000, null)
        }
    }

    /**
     * Sends the map as JSON on the socket open to that ip; false when none is open.
     */
    fun sendCommand(ip: String, stateMap: Map<String, Any?>): Boolean =
        openSockets[ip]?.send(gson.toJson(stateMap)) ?: false
}
