/*
 * Zero-argument function that passes the stored minutes to onSetTimer, then calls onDismiss.
 */
package com.jalrebex.controller.ui.components

internal class SetTimerAndDismiss(private val onSetTimer: (Int) -> Unit, private val minutes: Int, private val onDismiss: () -> Unit) : () -> Unit {
    override fun invoke() {
        onSetTimer(minutes)
        onDismiss()
    }
}
