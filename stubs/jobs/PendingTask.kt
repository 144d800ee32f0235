// Small replacement of a library's pending task.
package jobs

fun interface PendingTask {
    fun run()
}
