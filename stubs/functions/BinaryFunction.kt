// Small replacement of a Kotlin-library function type.
package functions

fun interface BinaryFunction {
    fun invoke(a: Any?, b: Any?): Any?
}
