// Small replacements of library support types. Resolver of kind 13 stands in for the camera
// device's shutdown, which is a device that isn't here: it completes the future at once.
package support

import concurrent.PendingResult

class LazyFactory(@JvmField val owner: Any)

class Resolver(@JvmField val kind: Int, @JvmField val target: Any?) {
    fun resolve(future: PendingResult) {
        if (kind == 13) future.complete(null)
    }
}

object StringHelper {
    @JvmStatic
    fun append(prefix: String, value: Int) = prefix + value
}
