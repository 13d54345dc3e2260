/*
 * Holds the host, port and path of the device as plain strings, with a local host name on port 80
 * by default.
 */
package com.jalrebex.controller.model

data class EspConfig(
    val ip: String = "lumina-led.local",
    val port: String = "80",
    val endpoint: String = "/api/led"
)
