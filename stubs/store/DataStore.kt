// Small replacement of the data-store library's store.
package store

import flow.DataFlow
import kotlin.coroutines.Continuation

interface DataStore {
    fun getData(): DataFlow
    fun updateData(transform: (Any?, Any?) -> Any?, continuation: Continuation<Any?>): Any?
}
