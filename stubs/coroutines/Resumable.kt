// Small replacement of a coroutine library's continuation.
package coroutines

class Resumable
