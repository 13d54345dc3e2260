package com.jalrebex.controller.data

sealed class ProvisionResult {
    /**
     * ip may be omitted, so a Success need not carry an address.
     */
    data class Success(val ip: String = "") : ProvisionResult()
    object WrongCredentials : ProvisionResult()
    data class NetworkError(val message: String) : ProvisionResult()
}
