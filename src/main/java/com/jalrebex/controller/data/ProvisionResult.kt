package com.jalrebex.controller.data

sealed class ProvisionResult {
    /** True only for Success; the wizard moves on to its last step then. */
    val success: Boolean get() = this is Success

    /** The text the wizard shows for this outcome. */
    abstract val message: String

    /**
     * ip may be omitted, so a Success need not carry an address.
     */
    data class Success(val ip: String = "") : ProvisionResult() {
        override val message: String get() = "Tira LED conectada a tu red Wi-Fi."
    }
    object WrongCredentials : ProvisionResult() {
        override val message: String = "Nombre de red o contraseña incorrectos. Revísalos e inténtalo de nuevo."
    }
    data class NetworkError(override val message: String) : ProvisionResult()
}
