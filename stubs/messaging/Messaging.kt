// Small replacements of the Flutter engine's messaging types.
package messaging

import queue.TaskQueue
import java.nio.ByteBuffer

interface BinaryMessenger {
    fun subscribeWithDescriptor(topic: String, dictionary: MessageHandler?)
    fun sendBufferWithCallback(name: String, message: ByteBuffer?, result: ReplyCallback?)
    fun subscribe(topic: String, dictionary: MessageHandler?, result: TaskQueue?)
    fun fetchResult(messaging: TaskQueueOptions): TaskQueue?
    fun sendBufferAsync(name: String, message: ByteBuffer?)
}

fun interface MessageHandler {
    fun onMessage(message: ByteBuffer?, reply: ReplyCallback?)
}

fun interface ReplyCallback {
    fun reply(message: ByteBuffer?)
}

class TaskQueueOptions
