// Small replacement of the data-store library's store.
package store

import coroutines.Resumable
import flow.DataFlow
import functions.BinaryFunction

interface DataStore {
    fun getConfig(): DataFlow
    fun process(m: BinaryFunction, g: Resumable): Any?
}
