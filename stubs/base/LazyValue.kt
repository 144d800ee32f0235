// Small replacement of a library's lazy value.
package base

import support.LazyFactory

class LazyValue(@JvmField val factory: LazyFactory)
