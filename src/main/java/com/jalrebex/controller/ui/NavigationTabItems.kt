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
import androidx.compose.ui.graphics.Color

import com.jalrebex.controller.ui.theme.AuraluxCyan
import com.jalrebex.controller.ui.theme.TextMuted

/**
 * Three tabs keyed by plain strings; selection is exact string equality, so any other value of
 * currentTab highlights no tab.
 */
@Composable
private fun RowScope.NavigationTabItems(currentTab: MutableState<String>) {
        // Colors repeat per item; indicator 0x3300F2FE is ARGB, alpha 0x33 is about 20% opacity.
        NavigationBarItem(
            selected = currentTab.value == "control",
            onClick = remember { { currentTab.value = "control" } },
            icon = { Icon(Icons.Outlined.QueryStats, null) },
            label = { Text("Control") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = AuraluxCyan,
                selectedTextColor = AuraluxCyan,
                indicatorColor = Color(0x3300F2FE),
                unselectedIconColor = TextMuted,
                unselectedTextColor = TextMuted
            )
        )
        
        NavigationBarItem(
            selected = currentTab.value == "effects",
            onClick = remember { { currentTab.value = "effects" } },
            icon = { Icon(Icons.Outlined.AutoAwesome, null) },
            label = { Text("Effects") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = AuraluxCyan,
                selectedTextColor = AuraluxCyan,
                indicatorColor = Color(0x3300F2FE),
                unselectedIconColor = TextMuted,
                unselectedTextColor = TextMuted
            )
        )

        NavigationBarItem(
            selected = currentTab.value == "scenes",
            onClick = remember { { currentTab.value = "scenes" } },
            icon = { Icon(Icons.Outlined.Schedule, null) },
            label = { Text("Scenes") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = AuraluxCyan,
                selectedTextColor = AuraluxCyan,
                indicatorColor = Color(0x3300F2FE),
                unselectedIconColor = TextMuted,
                unselectedTextColor = TextMuted
            )
        )
    }
