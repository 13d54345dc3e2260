/*
 * Zero-argument function that runs onCancelTimer, then onDismiss, always in that order.
 */
package com.jalrebex.controller.ui.components

internal class CancelTimerAndDismiss(private val onCancelTimer: () -> Unit, private val onDismiss: () -> Unit) : () -> Unit {
    override fun invoke() {
        onCancelTimer()
        onDismiss()
    }
}
