package com.jalrebex.controller.data.datasource

import com.jalrebex.controller.data.ProvisionResult
import com.jalrebex.controller.model.WifiCredentials
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Provisión Wi-Fi de la Tira LED por HTTP, enviando las credenciales
 * codificadas manualmente en Protobuf binario y consultando el estado de conexión.
 */
class EspWifiProvisioner(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(3, TimeUnit.SECONDS)
        .readTimeout(3, TimeUnit.SECONDS)
        .writeTimeout(3, TimeUnit.SECONDS)
        .build()
) {
    private val protoMediaType = "application/x-protobuf".toMediaType()

    /**
     * Envía la configuración codificada en Protobuf a la Tira LED y consulta su estado
     * de conexión, tolerando fallos de red momentáneos durante la consulta.
     */
    suspend fun provisionWifi(
        apIp: String,
        credentials: WifiCredentials
    ): ProvisionResult = withContext(Dispatchers.IO) {
        val protoBytes = encodeProtobufWifiConfig(credentials.ssid, credentials.password)
        
        // Endpoints del dispositivo
        val provEndpoint = "http://$apIp/setup"
        val statusEndpoint = "http://$apIp/prov-status"

        // Cliente con timeouts menores para no bloquear
        val pollClient = client.newBuilder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(2, TimeUnit.SECONDS)
            .writeTimeout(2, TimeUnit.SECONDS)
            .build()

        // Paso 1: Enviar comando binario Protobuf
        var postAccepted = false
        try {
            val postRequest = Request.Builder()
                .url(provEndpoint)
                .post(protoBytes.toRequestBody(protoMediaType))
                .header("Content-Type", "application/x-protobuf")
                .build()
            
            pollClient.newCall(postRequest).execute().use { resp ->
                if (resp.isSuccessful) {
                    postAccepted = true
                }
            }
            if (!postAccepted) throw IOException("/setup respondió sin aceptar")
        } catch (e: Exception) {
            // Alternativa /prov-config si falla o se rechaza el envío a /setup
            try {
                val altPostRequest = Request.Builder()
                    .url("http://$apIp/prov-config")
                    .post(protoBytes.toRequestBody(protoMediaType))
                    .header("Content-Type", "application/x-protobuf")
                    .build()
                
                pollClient.newCall(altPostRequest).execute().use { resp ->
                    if (resp.isSuccessful) {
                        postAccepted = true
                    }
                }
            } catch (e2: Exception) {
                // Si ambos envíos fallan, se informa del error de comunicación
            }
        }

        if (!postAccepted) {
            return@withContext ProvisionResult.NetworkError(
                "No se pudo comunicar con la Tira LED. Asegúrate de estar conectado a la red PROV_LEDS_XXXX."
            )
        }

        // Paso 2: Consulta del estado cada segundo durante un máximo de 8 segundos
        val startTime = System.currentTimeMillis()
        val timeoutMs = 8000L

        while (System.currentTimeMillis() - startTime < timeoutMs) {
            delay(1000)

            try {
                val statusRequest = Request.Builder().url(statusEndpoint).get().build()
                pollClient.newCall(statusRequest).execute().use { resp ->
                    if (resp.isSuccessful) {
                        val bodyStr = resp.body?.string() ?: ""
                        
                        // Estado reportado en el JSON de respuesta
                        if (bodyStr.contains("\"status\":\"testing\"") || 
                            bodyStr.contains("\"status\": \"testing\"") ||
                            bodyStr.contains("\"status\":\"pending\"") ||
                            bodyStr.contains("\"status\": \"pending\"")) {
                            // En curso de validación
                        } else if (bodyStr.contains("\"status\":\"success\"") || 
                                   bodyStr.contains("\"status\": \"success\"")) {
                            // Obtener de forma segura la IP asignada del JSON, si existe
                            var assignedIp = ""
                            if (bodyStr.contains("\"ip\":")) {
                                val ipIdx = bodyStr.indexOf("\"ip\":") + 5
                                val startQuote = bodyStr.indexOf("\"", ipIdx) + 1
                                val endQuote = bodyStr.indexOf("\"", startQuote)
                                if (startQuote > 0 && endQuote > startQuote) {
                                    assignedIp = bodyStr.substring(startQuote, endQuote)
                                }
                            }
                            return@withContext ProvisionResult.Success(assignedIp)
                        } else if (bodyStr.contains("\"status\":\"fail\"") || 
                                   bodyStr.contains("\"status\": \"fail\"") ||
                                   bodyStr.contains("invalid_credentials")) {
                            return@withContext ProvisionResult.WrongCredentials
                        }
                    } else if (resp.code == 400 || resp.code == 401) {
                        return@withContext ProvisionResult.WrongCredentials
                    }
                }
            } catch (e: Throwable) {
                // Los fallos de red durante la consulta se ignoran y se reintenta
            }
        }

        return@withContext ProvisionResult.NetworkError(
            "Tiempo de espera agotado. Revisa si el dispositivo se conectó a tu Wi-Fi."
        )
    }

    /**
     * Codificador manual de Protobuf para la configuración Wi-Fi
     */
    private fun encodeProtobufWifiConfig(ssid: String, pass: String): ByteArray {
        val output = ByteArrayOutputStream()

        val ssidBytes = ssid.toByteArray(Charsets.UTF_8)
        val passBytes = pass.toByteArray(Charsets.UTF_8)

        // Construir el submensaje con SSID y contraseña
        val cmdReqStream = ByteArrayOutputStream()

        // Campo 1: (field_number 1 << 3) | wire_type 2 -> 0xA (10) en Hex
        cmdReqStream.write(10) 
        cmdReqStream.write(ssidBytes.size) // Tamaño del SSID
        cmdReqStream.write(ssidBytes)      // Cadena SSID

        // Campo 2: (field_number 2 << 3) | wire_type 2 -> 0x12 (18) en Hex
        if (passBytes.isNotEmpty()) {
            cmdReqStream.write(18) 
            cmdReqStream.write(passBytes.size) // Tamaño del Password
            cmdReqStream.write(passBytes)      // Cadena Password
        }
        
        val cmdReqBytes = cmdReqStream.toByteArray()

        // Mensaje principal
        output.write(8) // Tag: Varint, campo 1
        output.write(1) // Valor: 1

        output.write(90) // Tag del submensaje (0x5A)
        output.write(cmdReqBytes.size)
        output.write(cmdReqBytes)

        return output.toByteArray()
    }
}
