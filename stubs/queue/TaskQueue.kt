// Small replacement of the Flutter engine's task queue: runs what it is given on its own
// background thread.
package queue

import java.util.concurrent.Executors

class TaskQueue {
    private val executor = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }

    fun run(task: Runnable) = executor.execute(task)
}
