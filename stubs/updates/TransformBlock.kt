// Small replacement of the data-store library's update block: invoking it invokes the transform.
package updates

class TransformBlock(@JvmField val transform: (Any?, Any?) -> Any?, @JvmField val continuation: Any?, @JvmField val label: Int) : (Any?, Any?) -> Any? {
    override fun invoke(a: Any?, b: Any?) = transform.invoke(a, b)
}
