/*
 * Selects the Control tab by writing "control", the key that NavigationTabItems compares against.
 */
package com.jalrebex.controller.ui

import androidx.compose.runtime.MutableState

private class SelectControlTab(
    private val currentTab: MutableState<String>,
) : () -> Unit {
    override fun invoke() { currentTab.value = "control" }
}
