// Small replacements of the camera and transport libraries' core types.
package core

import java.net.URL

interface ConfigBuilder {
    fun getCameraConfig(): MutableConfig
}

class MutableConfig

class CaptureCallbacks {
    @JvmField val callbacks = ArrayList<Any?>()
}

class ContextHolder(@JvmField val delegate: Any?)

class ListenerEntry(@JvmField val owner: Any?)

class SendResponse(@JvmField val code: Int, @JvmField val redirect: URL?, @JvmField val nextRequestWaitMillis: Long)
