// Stand-in for androidx.activity's result contracts, which no reachable registry serves.
// RequestPermission answers whether the context holds the permission; it grants nothing itself.
package androidx.activity.result.contract

import android.content.Context
import android.content.pm.PackageManager

abstract class ActivityResultContract<I, O> {
    abstract fun answer(context: Context, input: I): O
}

class ActivityResultContracts {
    class RequestPermission : ActivityResultContract<String, Boolean>() {
        override fun answer(context: Context, input: String): Boolean =
            context.checkSelfPermission(input) == PackageManager.PERMISSION_GRANTED
    }
}
