/*
 * Pairs a network SSID with its password; neither field has a default, so callers must supply
 * both.
 */
package com.jalrebex.controller.model

data class WifiCredentials(
    val ssid: String,
    val password: String
)
