// Small replacement of an injection library's provider.
package inject

interface Provider {
    fun get(): Any
}
