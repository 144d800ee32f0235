// Small replacement of the data-store library's update block: invoking it invokes the transform.
package updates

import functions.BinaryFunction

class TransformBlock(@JvmField val transform: BinaryFunction, @JvmField val continuation: Any?, @JvmField val label: Int) : BinaryFunction {
    override fun invoke(a: Any?, b: Any?) = transform.invoke(a, b)
}
