// Stand-in for Android Compose's LocalContext (androidx.compose.ui:ui for Android), which no
// reachable registry serves. The activity's setContent stand-in provides it.
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }
