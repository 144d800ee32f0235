// Small replacement of a camera library task, by kind: kind 17 closes the provider's active cameras.
package androidx.lifecycle

import camera.CloseableResource
import provider.CameraProvider

class d0_2(@JvmField val kind: Int, @JvmField val provider: CameraProvider) : Runnable {
    override fun run() {
        if (kind == 17) {
            provider.activeCameras.forEach { (it as CloseableResource).close() }
        }
    }
}
