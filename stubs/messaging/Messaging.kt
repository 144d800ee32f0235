// Small replacements of the Flutter engine's messaging types.
package messaging

import queue.TaskQueue
import java.nio.ByteBuffer

interface BinaryMessenger {
    fun setMessageHandler(channel: String, handler: MessageHandler?)
    fun sendBufferWithCallback(name: String, message: ByteBuffer?, result: ReplyCallback?)
    fun setMessageHandler(channel: String, handler: MessageHandler?, taskQueue: TaskQueue?)
    /**
     * This is abstract here. Flutter's BinaryMessenger gives it a default that throws
     * UnsupportedOperationException.
     */
    fun makeBackgroundTaskQueue(options: TaskQueueOptions): TaskQueue?
    fun sendBufferAsync(name: String, message: ByteBuffer?)
}

fun interface MessageHandler {
    fun onMessage(message: ByteBuffer?, reply: ReplyCallback?)
}

fun interface ReplyCallback {
    fun reply(message: ByteBuffer?)
}

class TaskQueueOptions
