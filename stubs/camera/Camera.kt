// Small replacements of the camera library's types. The camera device behind CameraInstance is a
// device that isn't here.
package camera

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Size
import concurrent.PendingResult
import futures.ImmediateFuture
import java.nio.ByteBuffer

interface PlaneProxy {
    fun getRowStride(): Int
    fun getPixelStride(): Int
    fun getBuffer(): ByteBuffer
}

fun interface CloseableResource {
    fun close()
}

fun interface CloseableHandle {
    fun close()
}

data class ResolutionData(val size: Size, val rect: Rect, val maxImages: Int)

enum class InitState { UNINITIALIZED, INITIALIZING, INITIALIZING_ERROR, INITIALIZED, SHUTDOWN }

class CameraInstance(@JvmField var state: InitState) {
    @JvmField val lock = Any()
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField var pendingInit: PendingResult? = null
    @JvmField var shutdownFuture: PendingResult = ImmediateFuture.EMPTY
    @JvmField val registry = Registry()

    class Registry {
        @JvmField val entries = ArrayList<Any?>()
    }

    companion object {
        @JvmStatic
        fun cancelPending(future: PendingResult?) {
            future?.cancel(true)
        }
    }
}
