// Small replacement of a library's empty value.
package common

class EmptyValues {
    companion object {
        @JvmField
        val INSTANCE = EmptyValues()
    }
}
