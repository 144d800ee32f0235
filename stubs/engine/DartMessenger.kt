// Stand-in for the Flutter engine's messenger, which can't run here: it loops each message back
// to the handler set inside the app.
package engine

import messaging.MessageHandler
import messaging.ReplyCallback
import messaging.TaskQueueOptions
import queue.TaskQueue
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

class DartMessenger {
    private val handlers = ConcurrentHashMap<String, Pair<MessageHandler, TaskQueue?>>()

    fun setMessageHandler(channel: String, handler: MessageHandler?, queue: TaskQueue?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler to queue
    }

    fun sendBufferWithCallback(channel: String, message: ByteBuffer?, reply: ReplyCallback?) {
        val (handler, queue) = handlers[channel] ?: return reply?.reply(null) ?: Unit
        val task = Runnable { handler.onMessage(message, reply) }
        if (queue != null) queue.run(task) else task.run()
    }

    /**
     * Options are ignored, so every queue is serial; the real messenger can make concurrent ones.
     */
    fun makeBackgroundTaskQueue(options: TaskQueueOptions) = TaskQueue()
}
