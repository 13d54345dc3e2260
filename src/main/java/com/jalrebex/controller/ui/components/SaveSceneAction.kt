/*
 * A callable save step that reads two shared mutable states. A non-blank name is trimmed and saved
 * with the icon index, then dismiss runs.
 */
package com.jalrebex.controller.ui.components

import androidx.compose.runtime.MutableState

class SaveSceneAction(
    private val onSaveCustomScene: (String, Int) -> Unit,
    private val onDismiss: () -> Unit,
    private val sceneName: MutableState<String>,
    private val selectedIconIndex: MutableState<Int>
) {
    operator fun invoke() {
        // A blank name does nothing and keeps the dialog open; "  Night " saves as "Night".
        if (sceneName.value.isNotBlank()) {
            onSaveCustomScene(sceneName.value.trim(), selectedIconIndex.value)
            onDismiss()
        }
    }
}
