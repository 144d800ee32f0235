// Small replacement of the transport library's clock, by kind.
package time

class Clock(@JvmField val kind: Int)
