// Small replacements of the transport library's batch and response types.
package logging

import android.util.JsonReader
import java.io.IOException
import java.io.Reader

class LogBatch(@JvmField val requests: List<Any?>)

class LogResponse(@JvmField val nextRequestWaitMillis: Long) {
    companion object {
        /** Reads nextRequestWaitMillis, a number or a numeric string, and skips the other fields. */
        @JvmStatic
        fun parse(reader: Reader): LogResponse {
            val json = JsonReader(reader)
            json.beginObject()
            while (json.hasNext()) {
                if (json.nextName() == "nextRequestWaitMillis") return LogResponse(json.nextLong())
                json.skipValue()
            }
            throw IOException("Response is missing nextRequestWaitMillis")
        }
    }
}
