/*
 * Selects the Scenes tab by writing "scenes", the key that NavigationTabItems compares against.
 */
package com.jalrebex.controller.ui

import androidx.compose.runtime.MutableState

private class SelectScenesTab(
    private val currentTab: MutableState<String>,
) : () -> Unit {
    override fun invoke() { currentTab.value = "scenes" }
}
