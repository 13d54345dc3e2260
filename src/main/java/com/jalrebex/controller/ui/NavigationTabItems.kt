/*
 * Draws the three bottom-navigation entries, Control, Effects and Scenes, all bound to one shared
 * MutableState<String> that holds the current tab key. Each entry counts as selected while that
 * state equals its key, and a click writes its key. For example, tapping Effects sets the state to
 * "effects", which selects Effects and deselects the other two on the next recomposition. The keys
 * are plain string literals, so they must stay in step with the strings written by
 * SelectControlTab, SelectEffectsTab and SelectScenesTab and with whatever code reads the state to
 * choose a screen.
 */
package com.jalrebex.controller.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.QueryStats
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.jalrebex.controller.ui.theme.AuraluxCyan
import com.jalrebex.controller.ui.theme.CardGlassBorder
import com.jalrebex.controller.ui.theme.TextMuted

/**
 * The RowScope receiver means this must be called inside a Row-based container such as
 * NavigationBar; it emits only the items, not the bar itself.
 */
@Composable
private fun RowScope.NavigationTabItems(currentTab: MutableState<String>) {
        // Colors repeat per item; the indicator is CardGlassBorder, AuraluxCyan at about 20% opacity.
        NavigationBarItem(
            selected = currentTab.value == "control",
            onClick = remember { { currentTab.value = "control" } },
            icon = { Icon(Icons.Outlined.QueryStats, null) },
            label = { Text("Control") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = AuraluxCyan,
                selectedTextColor = AuraluxCyan,
                indicatorColor = CardGlassBorder,
                unselectedIconColor = TextMuted,
                unselectedTextColor = TextMuted
            )
        )
        
        // Effects entry: same pattern and colors as Control, selected while the key is "effects".
        NavigationBarItem(
            selected = currentTab.value == "effects",
            onClick = remember { { currentTab.value = "effects" } },
            icon = { Icon(Icons.Outlined.AutoAwesome, null) },
            label = { Text("Effects") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = AuraluxCyan,
                selectedTextColor = AuraluxCyan,
                indicatorColor = CardGlassBorder,
                unselectedIconColor = TextMuted,
                unselectedTextColor = TextMuted
            )
        )

        // Scenes entry for the key "scenes"; its icon has a null content description, so the label
        // text is what names it.
        NavigationBarItem(
            selected = currentTab.value == "scenes",
            onClick = remember { { currentTab.value = "scenes" } },
            icon = { Icon(Icons.Outlined.Schedule, null) },
            label = { Text("Scenes") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = AuraluxCyan,
                selectedTextColor = AuraluxCyan,
                indicatorColor = CardGlassBorder,
                unselectedIconColor = TextMuted,
                unselectedTextColor = TextMuted
            )
        )
    }
