// Small replacement of the transport library's holder of three values, by kind.
package transport

class TransportHolder(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val third: Any?, @JvmField val kind: Int)
