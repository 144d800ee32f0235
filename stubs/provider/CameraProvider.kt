// Small replacement of the camera library's process-wide provider.
package provider

import android.content.Context
import camera.CameraInstance
import concurrent.PendingResult

class CameraProvider(@JvmField var cameraInstance: CameraInstance?, @JvmField var context: Context?) {
    @JvmField val lock = Any()
    @JvmField var pendingConfig: Any? = null
    @JvmField var shutdownFuture: PendingResult? = null
    @JvmField val activeCameras = ArrayList<Any?>()
    @JvmField val cameraInfos = ArrayList<Any?>()

    fun update(instance: CameraInstance?, context: Context?) {
        cameraInstance = instance
        this.context = context
    }
}
