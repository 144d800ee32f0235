// Small replacement of a library task that counts a latch down once its task has run.
package tasks

import java.util.concurrent.CountDownLatch

class LatchTask(@JvmField val kind: Int, @JvmField val task: Runnable, @JvmField val latch: CountDownLatch) : Runnable {
    override fun run() {
        task.run()
        latch.countDown()
    }
}
