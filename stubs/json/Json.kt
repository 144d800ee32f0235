// Small replacement of the JSON encoder library: android.util.JsonWriter does the writing.
package json

import android.util.JsonWriter
import encoders.EncodingException
import java.io.Writer

class JsonEncoderConfig(
    @JvmField val objectEncoders: Map<Class<*>, (Any) -> Map<*, *>>,
    @JvmField val valueEncoders: Map<Class<*>, (Any) -> Any?>,
    @JvmField val fallbackEncoder: ((Any) -> Any?)?,
    @JvmField val ignoreNullValues: Boolean
)

class JsonEncoderContext(
    @JvmField val writer: Writer,
    private val objectEncoders: Map<Class<*>, (Any) -> Map<*, *>>,
    private val valueEncoders: Map<Class<*>, (Any) -> Any?>,
    private val fallbackEncoder: ((Any) -> Any?)?,
    private val ignoreNullValues: Boolean
) {
    private val json = JsonWriter(writer)

    fun encode(value: Any?) {
        when (value) {
            null -> json.nullValue()
            is String -> json.value(value)
            is Boolean -> json.value(value)
            is Number -> json.value(value)
            is Map<*, *> -> {
                json.beginObject()
                for ((key, entry) in value) {
                    if (entry == null && ignoreNullValues) continue
                    json.name(key.toString())
                    encode(entry)
                }
                json.endObject()
            }
            is Collection<*> -> {
                json.beginArray()
                value.forEach { encode(it) }
                json.endArray()
            }
            else -> {
                // Arrays reach this lookup and throw when no encoder is registered for them. This
                // differs from the Firebase JSON encoder, which writes byte[] as a Base64 string
                // and other arrays as JSON arrays.
                val encoder = objectEncoders[value.javaClass] ?: valueEncoders[value.javaClass] ?: fallbackEncoder
                    ?: throw EncodingException("Couldn't find encoder for type " + value.javaClass.name)
                encode(encoder(value))
            }
        }
    }

    fun finish() = json.flush()
}
