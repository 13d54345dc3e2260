/*
 * Talks to an LED controller over plain HTTP with OkHttp and Gson. State is read with GET and
 * written or pinged with POST. The URL is built from the config's ip, port and endpoint, and the
 * suspend calls run on the IO dispatcher. Failures such as non-success codes or thrown exceptions
 * come back as null or false instead of being rethrown. Bodies from the fetch and the send both go
 * through parseLedStateJson, which fills in fixed defaults for missing fields. One atomic flag per
 * instance lets only one send run at a time.
 */
package com.jalrebex.controller.data.datasource

import com.jalrebex.controller.model.EspConfig
import com.jalrebex.controller.model.LedState
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * REST client for ESP32 endpoints.
 */
class EspRestApi(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(3, TimeUnit.SECONDS)
        .readTimeout(3, TimeUnit.SECONDS)
        .writeTimeout(3, TimeUnit.SECONDS)
        .build(),
    private val gson: Gson = Gson()
) {
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()
    
    /**
     * Claimed by compareAndSet in sendLedState and released in its finally block, so it is shared
     * by every send on this instance.
     */
    private val isStateSending = AtomicBoolean(false)

    /**
     * Fetches current LED state from ESP32.
     */
    suspend fun fetchLedState(config: EspConfig): LedState? = withContext(Dispatchers.IO) {
        val url = "http://${config.ip}:${config.port}${config.endpoint}"
        try {
            val request = Request.Builder().url(url).get().build()
            // use closes the response even when the lambda returns early through
            // return@withContext.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext null
                val bodyStr = response.body?.string()
                if (bodyStr.isNullOrBlank()) return@withContext null
                parseLedStateJson(bodyStr)
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Sends LED configuration to ESP32.
     * Includes guard against concurrent query execution (isStateSending flag).
     */
    suspend fun sendLedState(config: EspConfig, stateMap: Map<String, Any>): LedState? = withContext(Dispatchers.IO) {
        // An overlapping send returns null at once, which looks the same as a failed send. This
        // return sits outside the try, so the finally block does not clear a flag that another
        // call still holds.
        if (!isStateSending.compareAndSet(false, true)) return@withContext null
        
        val url = "http://${config.ip}:${config.port}${config.endpoint}"
        val jsonPayload = gson.toJson(stateMap)
        try {
            val request = Request.Builder()
                .url(url)
                .post(jsonPayload.toRequestBody(jsonMediaType))
                .build()
            
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext null
                val bodyStr = response.body?.string()
                if (bodyStr.isNullOrBlank()) {
                    // Return default state if server returns empty body but success code
                    return@withContext LedState()
                }
                // A success code with an unparsable body still gives a default LedState. So null
                // from this method only means the send was skipped or failed.
                parseLedStateJson(bodyStr) ?: LedState()
            }
        } catch (e: Exception) {
            null
        } finally {
            isStateSending.set(false)
        }
    }

    /**
     * Posts a ping payload to the configured endpoint and reports whether the device answered successfully.
     */
    suspend fun testConnection(config: EspConfig): Boolean = withContext(Dispatchers.IO) {
        val url = "http://${config.ip}:${config.port}${config.endpoint}"
        // Only the status code decides the result; the response body is never read.
        val pingPayload = gson.toJson(mapOf(
            "power" to true,
            "r" to 0, "g" to 0, "b" to 0,
            "brightness" to 0, "speed" to 0,
            "effect" to "ping"
        ))
        try {
            val request = Request.Builder()
                .url(url)
                .post(pingPayload.toRequestBody(jsonMediaType))
                .build()
            client.newCall(request).execute().use { response ->
                response.isSuccessful
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Rapid test connection for background network scans.
     * Probes port 80 at /api/led with a 350ms timeout.
     */
    fun testConnectionFast(ip: String): Boolean {
        // Ignores any EspConfig and always probes port 80 at /api/led. Unlike the other calls this
        // is not a suspend function, so it blocks the calling thread until the request ends or a
        // 350 ms timeout fires.
        val url = "http://$ip:80/api/led"
        val pingPayload = gson.toJson(mapOf(
            "power" to true,
            "r" to 0, "g" to 0, "b" to 0,
            "brightness" to 0, "speed" to 0,
            "effect" to "ping"
        ))
        
        // A client derived with newBuilder keeps the base client's settings but uses the shorter
        // timeouts. A new one is built on every call.
        val fastClient = client.newBuilder()
            .connectTimeout(350, TimeUnit.MILLISECONDS)
            .readTimeout(350, TimeUnit.MILLISECONDS)
            .writeTimeout(350, TimeUnit.MILLISECONDS)
            .build()
            
        return try {
            val request = Request.Builder()
                .url(url)
                .post(pingPayload.toRequestBody(jsonMediaType))
                .build()
            fastClient.newCall(request).execute().use { response ->
                response.isSuccessful
            }
        } catch (e: Exception) {
            false
        }
    }

    internal fun parseLedStateJson(jsonStr: String): LedState? {
        return try {
            // Gson turns JSON numbers in an untyped Map into Double. That is why the fields below
            // are cast to Number and truncated with toInt, so 127.9 becomes 127.
            val jsonMap = gson.fromJson(jsonStr, Map::class.java) ?: return null
            // Accepts a flat object or one wrapped in "state". For example, {"state":{"r":10}}
            // gives r = 10 and leaves every other field at its default.
            val root = (jsonMap["state"] as? Map<*, *>) ?: jsonMap
            
            // A key that is missing or has the wrong type falls back to a default. For example,
            // "r":"10" sent as a string fails the Number cast, so r becomes 255.
            val power = root["power"] as? Boolean ?: true
            val r = (root["r"] as? Number)?.toInt() ?: 255
            val g = (root["g"] as? Number)?.toInt() ?: 0
            val b = (root["b"] as? Number)?.toInt() ?: 85
            val brightness = (root["brightness"] as? Number)?.toInt() ?: 80
            val speed = (root["speed"] as? Number)?.toInt() ?: 60
            val size = (root["size"] as? Number)?.toInt() ?: 50
            val effect = root["effect"] as? String ?: "solid"
            
            LedState(power, r, g, b, brightness, speed, size, effect)
        } catch (e: Exception) {
            // Malformed JSON ends here. fetchLedState passes the null on, while sendLedState
            // replaces it with a default LedState.
            null
        }
    }
}
