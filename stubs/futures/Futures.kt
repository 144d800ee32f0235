// Small replacements of a futures library's callback and finished future.
package futures

import concurrent.PendingResult
import java.util.concurrent.CompletableFuture

interface FutureCallback {
    fun onComplete(result: Any?)
    fun release(t: Throwable)
}

object ImmediateFuture {
    @JvmField
    val EMPTY: PendingResult = CompletableFuture.completedFuture(null)
}
