package com.jalrebex.controller.data.datasource

import com.jalrebex.controller.data.ProvisionResult
import com.jalrebex.controller.model.WifiCredentials
import java.net.InetAddress
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The provisioner always talks to port 80 of the address it gets, so the peer sits on 127.0.0.1:80. */
class EspWifiProvisionerTest {
    private val setupBodies = LinkedBlockingQueue<ByteArray>()
    @Volatile private var setupCode = 200
    @Volatile private var provConfigCode = 404
    /**
     * The default status "testing" never settles, which the timeout test relies on.
     */
    @Volatile private var status: () -> MockResponse = { MockResponse().setBody("""{"status":"testing"}""") }
    private val peer = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/setup" -> MockResponse().setResponseCode(setupCode).also { setupBodies += request.body.readByteArray() }
                "/prov-config" -> MockResponse().setResponseCode(provConfigCode)
                "/prov-status" -> status()
                else -> MockResponse().setResponseCode(404)
            }
        }
        start(InetAddress.getByName("127.0.0.1"), 80)
    }

    private fun provision(password: String = "secreto123", apIp: String = "127.0.0.1") =
        runBlocking { EspWifiProvisioner().provisionWifi(apIp, WifiCredentials("CasaWifi", password)) }

    private fun provisionAnswering(body: String, code: Int = 200): ProvisionResult {
        status = { MockResponse().setResponseCode(code).setBody(body) }
        return provision()
    }

    @After
    fun stop() = peer.shutdown()

    @Test
    fun statusAnswersGiveSuccessOrWrongCredentials() {
        assertEquals(ProvisionResult.Success("192.168.1.50"), provisionAnswering("""{"status":"success","ip":"192.168.1.50"}"""))
        // A success without an ip gives an empty address; the space after the colon is accepted.
        assertEquals(ProvisionResult.Success(""), provisionAnswering("""{"status": "success"}"""))
        assertEquals(ProvisionResult.WrongCredentials, provisionAnswering("""{"status":"fail"}"""))
        // A 401 with an empty body also counts as wrong credentials.
        assertEquals(ProvisionResult.WrongCredentials, provisionAnswering("", 401))
    }

    @Test
    fun statusNeverSettlingTimesOutAsNetworkError() {
        // The status stays "testing" throughout, so provisionWifi gives up with NetworkError.
        assertTrue(provision() is ProvisionResult.NetworkError)
    }

    @Test
    fun credentialsArePostedAsProtobufAndARefusalIsNetworkError() {
        setupCode = 500
        // With /setup answering 500 the result is NetworkError, yet the body sent is still
        // recorded for the check below.
        assertTrue(provision() is ProvisionResult.NetworkError)
        // The 8 and 10 are the byte lengths of the SSID and password, and 22 equals the bytes
        // after it: 2 + 8 + 2 + 10.
        val expected = byteArrayOf(0x08, 0x01, 0x5A, 22, 0x0A, 8) + "CasaWifi".toByteArray() +
            byteArrayOf(0x12, 10) + "secreto123".toByteArray()
        // single also proves that /setup was posted to exactly once.
        assertArrayEquals(expected, setupBodies.single())
    }

    @Test
    fun refusedSetupFallsBackToProvConfigAndNoAnswerIsANetworkError() {
        setupCode = 404
        provConfigCode = 200
        // With /setup answering 404 and /prov-config 200, the flow still reaches /prov-status and
        // succeeds.
        assertEquals(ProvisionResult.Success("192.168.1.50"), provisionAnswering("""{"status":"success","ip":"192.168.1.50"}"""))
        val unreachable = provision(apIp = "127.0.0.2") // nothing listens there
        assertTrue("$unreachable", unreachable.message.startsWith("No se pudo comunicar")) // not the 8 s timeout
    }
}
