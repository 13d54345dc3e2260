// Stand-in for androidx.activity:activity-compose (setContent, rememberLauncherForActivityResult),
// which no reachable registry serves. setContent keeps the activity's content for the host that
// shows it (a desktop window, or a test's compose host); the launcher answers from the
// permissions the context holds, without a dialog of its own.
package androidx.activity.compose

import android.app.Activity
import android.content.Context
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import java.util.WeakHashMap

private val activityContents = WeakHashMap<Activity, @Composable () -> Unit>()

fun Activity.setContent(content: @Composable () -> Unit) {
    activityContents[this] = {
        CompositionLocalProvider(LocalContext provides this) { content() }
    }
}

/** The content that the activity's setContent gave, for the host to show. */
fun Activity.composeContent(): @Composable () -> Unit =
    activityContents[this] ?: error("setContent was not called on $this")

class ManagedActivityResultLauncher<I, O>(
    private val context: Context,
    private val contract: ActivityResultContract<I, O>,
    private val onResult: () -> (O) -> Unit
) {
    fun launch(input: I) = onResult()(contract.answer(context, input))
}

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit
): ManagedActivityResultLauncher<I, O> {
    val context = LocalContext.current
    val currentOnResult = rememberUpdatedState(onResult)
    return remember(contract, context) { ManagedActivityResultLauncher(context, contract) { currentOnResult.value } }
}
