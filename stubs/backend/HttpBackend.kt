// Small replacement of the transport library's HTTP backend settings.
package backend

import core.ContextHolder

class HttpBackend(@JvmField val readTimeout: Int, @JvmField val encoderConfig: ContextHolder)
