// Small replacements of library helpers.
package helpers

import android.os.Looper
import android.util.Log
import atomic.AtomicRef
import concurrent.PendingResult
import support.Resolver

object Atomics {
    @JvmStatic
    fun atomic(value: Any?) = AtomicRef(value)
}

object Checks {
    @JvmStatic
    fun check(message: String, condition: Boolean) {
        if (!condition) throw IllegalStateException(message)
    }
}

object FutureAdapter {
    @JvmStatic
    fun getFuture(resolver: Resolver): PendingResult {
        val future = PendingResult()
        resolver.resolve(future)
        return future
    }
}

object Logging {
    @JvmStatic
    fun log(tag: String, format: String, arg: Any?) {
        // This stub logs every call. The transport library's Logging logs only when Log.isLoggable
        // allows debug.
        Log.d("TransportRuntime." + tag, String.format(format, arg))
    }
}

object Threads {
    @JvmStatic
    fun isMainThread() = Looper.getMainLooper().isCurrentThread
}
