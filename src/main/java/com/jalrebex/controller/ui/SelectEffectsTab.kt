/*
 * Selects the Effects tab by writing "effects", the key that NavigationTabItems compares against.
 */
package com.jalrebex.controller.ui

import androidx.compose.runtime.MutableState

private class SelectEffectsTab(
    private val currentTab: MutableState<String>,
) : () -> Unit {
    override fun invoke() { currentTab.value = "effects" }
}
