// Small replacement of a library's wrapped interrupt.
package errors

class WrappedInterruptedException(cause: InterruptedException) : RuntimeException(cause)
