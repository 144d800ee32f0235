/*
 * Robolectric tests that fix Processor's behaviour for each number-and-delegate pair it is built
 * with. They cover profile-install logging, message routing, an HTTP log upload, a data-store
 * wrapper, a creation state sequence, bitmap decoding, callback removal, task completion,
 * transport building and camera release. The HTTP tests share one loopback HttpServer and a list
 * of every request body, gunzipped. A test first registers canned replies with respond, then posts
 * a LogBatch through send; the server is stopped after each test.
 */
package app.processing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Looper
import androidx.profileinstaller.ProfileInstallReceiver
import org.robolectric.RuntimeEnvironment
import camera.CameraInstance
import camera.CloseableResource
import camera.InitState
import com.sun.net.httpserver.HttpServer
import core.CaptureCallbacks
import core.ContextHolder
import core.ListenerEntry
import creation.CaptureCallback
import creation.CreationRequest
import creation.CreationState
import atomic.AtomicRef
import backend.HttpBackend
import engine.DartMessenger
import flow.DataFlow
import imaging.DecodeCallback
import json.JsonEncoderConfig
import logging.LogBatch
import messaging.TaskQueueOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import provider.CameraProvider
import store.DataStore
import time.Clock
import transport.TransportHolder
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URL
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

/**
 * Robolectric supplies the Android classes used here, such as Looper, Bitmap and broadcasts, on
 * the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class ProcessorTest {
    /**
     * Port 0 lets the system pick a free port, which base reads back. JUnit makes a fresh instance
     * per test, so each test gets its own server.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
    private val requests = ArrayList<String>()

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun profileInstallReportsItsResultCode() {
        val context = RuntimeEnvironment.getApplication()
        context.registerReceiver(ProfileInstallReceiver(), IntentFilter("INSTALL_PROFILE"))
        var code = 0
        context.sendOrderedBroadcast(Intent("INSTALL_PROFILE"), null, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                code = resultCode
            }
        }, null, 0, null, null)
        // Runs the queued main-looper work so the broadcast reaches both receivers; without it
        // code would still be 0.
        shadowOf(Looper.getMainLooper()).idle()
        Processor(2, null).onProfileCompressed()
        assertEquals(3, code)
        // The receiver's result is logged first, then the diagnostic from onProfileCompressed.
        assertEquals(listOf("RESULT_UNSUPPORTED_ART_VERSION", "DIAGNOSTIC_PROFILE_IS_COMPRESSED"),
            ShadowLog.getLogsForTag("ProfileInstaller").map { it.msg })
    }

    @Test
    fun messagesReachTheirHandlerAndReplies() {
        val messenger = Processor(3, DartMessenger())
        val replies = CompletableFuture<ByteBuffer?>()
        messenger.setMessageHandler("echo") { message, reply -> reply!!.reply(message) }
        messenger.sendBufferWithCallback("echo", ByteBuffer.wrap(byteArrayOf(7))) { replies.complete(it) }
        // getNow right after the send shows the reply arrived synchronously.
        assertEquals(ByteBuffer.wrap(byteArrayOf(7)), replies.getNow(null))

        val handlerThread = CompletableFuture<Thread>()
        messenger.setMessageHandler("background", { _, _ -> handlerThread.complete(Thread.currentThread()) }, messenger.makeBackgroundTaskQueue(TaskQueueOptions()))
        messenger.sendBufferAsync("background", null)
        // Waits with a timeout because a background-queue handler runs on another thread.
        assertTrue(handlerThread.get(5, TimeUnit.SECONDS) != Thread.currentThread())

        messenger.setMessageHandler("echo", null)
        val noHandler = CompletableFuture<ByteBuffer?>()
        messenger.sendBufferWithCallback("echo", ByteBuffer.allocate(1)) { noHandler.complete(it) }
        // The default passed to getNow is non-null, so a null here proves the callback ran and
        // received null once the handler was removed.
        assertNull(noHandler.getNow(ByteBuffer.allocate(0)))
    }

    /**
     * The handler gunzips every request body, so the client under test must gzip what it posts. An
     * empty body is sent with length -1, which HttpServer treats as no response body.
     */
    private fun respond(path: String, code: Int, body: ByteArray = ByteArray(0), vararg headers: Pair<String, String>) {
        server.createContext(path) { exchange ->
            requests.add(String(GZIPInputStream(exchange.requestBody).readBytes()))
            headers.forEach { exchange.responseHeaders.add(it.first, it.second) }
            exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    /**
     * The encoder config turns a LogBatch into {"logRequest": requests}; the numeric arguments are
     * passed through unexamined.
     */
    private fun send(url: String, vararg requests: Any?): core.SendResponse {
        val config = JsonEncoderConfig(mapOf(LogBatch::class.java to { batch -> mapOf("logRequest" to (batch as LogBatch).requests) }), emptyMap(), null, true)
        return Processor(5, HttpBackend(5000, ContextHolder(config))).executeRequest(TransportHolder(URL(url), "key", LogBatch(requests.toList()), 0))
    }

    private fun base() = "http://127.0.0.1:" + server.address.port

    @Test
    fun executeRequestPostsTheBatchAndReadsTheWait() {
        // The wait arrives as the string "1500" and is read as 1500; the "other" key is ignored.
        val body = ByteArrayOutputStream().also { GZIPOutputStream(it).use { gz -> gz.write("{\"other\":[1],\"nextRequestWaitMillis\":\"1500\"}".toByteArray()) } }
        respond("/log", 200, body.toByteArray(), "Content-Encoding" to "gzip")
        val response = send(base() + "/log", mapOf("source" to "app", "extra" to null))
        assertEquals(200, response.code)
        assertEquals(1500L, response.nextRequestWaitMillis)
        // The null "extra" entry is left out of the posted JSON.
        assertEquals(listOf("{\"logRequest\":[{\"source\":\"app\"}]}"), requests)
    }

    @Test
    fun executeRequestMapsRedirectsAndFailures() {
        respond("/moved", 302, headers = arrayOf("Location" to "http://127.0.0.1/new"))
        respond("/missing", 404)
        val moved = send(base() + "/moved")
        assertEquals(302, moved.code)
        assertEquals(URL("http://127.0.0.1/new"), moved.redirect)
        assertEquals(404, send(base() + "/missing").code)
        // A batch holding a plain object yields 400, not the server's 404.
        assertEquals(400, send(base() + "/missing", Any()).code)
        val closed = base()
        server.stop(0)
        // With the server stopped, the failed connection maps to 500.
        assertEquals(500, send("$closed/log").code)
    }

    @Test
    fun dataStoreWrapsTheTransform() {
        val config = DataFlow()
        val store = object : DataStore {
            override fun getData() = config
            // The fake hands "current" to the transform, so the result shows the transform and its
            // answer were passed straight through.
            override fun updateData(transform: (Any?, Any?) -> Any?, continuation: Continuation<Any?>) = transform.invoke("current", continuation)
        }
        val processor = Processor(6, store)
        assertSame(config, processor.getData())
        assertEquals("current updated", processor.updateData({ a, _ -> "$a updated" }, Continuation(EmptyCoroutineContext) {}))
    }

    /**
     * The completion rethrows any failure, so exceptions inside the block reach assertThrows.
     */
    private fun runSuspend(block: suspend () -> Unit) =
        block.startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow() })

    @Test
    fun creationGoesPendingCreatingCreatedInOrder() {
        val request = Processor(CreationRequest())
        // markCreated needs invokeSuspend to have run first; called twice, invokeSuspend throws as
        // well.
        assertThrows(NullPointerException::class.java) { request.markCreated() }
        val fresh = Processor(CreationRequest())
        runSuspend { fresh.invokeSuspend() }
        assertEquals(CreationState.CREATING, (fresh.delegate as AtomicRef).value)
        fresh.markCreated()
        assertEquals(CreationState.CREATED, (fresh.delegate as AtomicRef).value)
        assertThrows(NullPointerException::class.java) { runSuspend { fresh.invokeSuspend() } }
    }

    @Test
    fun decodeBitmapDecodesAnImage() {
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val bitmap = Processor(7, null).decodeBitmap(ByteBuffer.wrap(png.toByteArray()), DecodeCallback())!!
        assertEquals(listOf(3, 2), listOf(bitmap.width, bitmap.height))
    }

    @Test
    fun removeCallbackKeepsPersistentOnes() {
        val callbacks = CaptureCallbacks()
        val persistent = CaptureCallback(true)
        callbacks.callbacks.addAll(listOf(persistent, CaptureCallback(false)))
        // Iterates over a copy because removeCallback changes the list being walked.
        callbacks.callbacks.toList().forEach { Processor(0, callbacks).removeCallback(it as CaptureCallback) }
        assertEquals(listOf(persistent), callbacks.callbacks)
    }

    @Test
    fun onCompleteRunsThePendingTaskExceptForKinds12To25() {
        val runs = ArrayList<Int>()
        // Of the four kinds tried, only 3 runs the task.
        for (kind in listOf(3, 12, 24, 25)) Processor(kind, jobs.PendingTask { runs.add(kind) }).onComplete(null)
        assertEquals(listOf(3), runs)
    }

    @Test
    fun getBuildsATransportHolder() {
        val context = RuntimeEnvironment.getApplication()
        val holder = Processor(9, ContextHolder(context)).get() as TransportHolder
        assertSame(context, holder.first)
        // The two Clock kinds and the holder's own kind are set by get, not taken from the
        // context.
        assertEquals(listOf(7, 6, 28), listOf((holder.second as Clock).kind, (holder.third as Clock).kind, holder.kind))
    }

    @Test
    fun releaseShutsTheCameraProviderDown() {
        val instance = CameraInstance(InitState.INITIALIZED).apply { pendingInit = CompletableFuture() }
        val provider = CameraProvider(instance, RuntimeEnvironment.getApplication())
        val other = ListenerEntry(Any())
        instance.registry.entries.addAll(listOf(ListenerEntry(provider), other))
        var closed = 0
        provider.activeCameras.add(CloseableResource { closed++ })
        provider.cameraInfos.add("back")
        // Release closes each active camera, removes only the provider's listener entry, cancels
        // the pending init, completes shutdownFuture and clears the provider.
        Processor(12, provider).release(Exception())
        assertEquals(1, closed)
        assertEquals(listOf(other), instance.registry.entries)
        assertEquals(InitState.SHUTDOWN, instance.state)
        assertTrue(instance.pendingInit!!.isCancelled && provider.shutdownFuture!!.isDone)
        assertTrue(provider.activeCameras.isEmpty() && provider.cameraInfos.isEmpty() && provider.cameraInstance == null)

        val initializing = CameraProvider(CameraInstance(InitState.INITIALIZING), null)
        // A camera instance still initialising makes release throw.
        assertThrows(IllegalStateException::class.java) { Processor(12, initializing).release(Exception()) }
        Processor(24, CloseableResource { closed++ }).release(Exception())
        Processor(25, camera.CloseableHandle { closed++ }).release(Exception())
        // Kinds 24 and 25 each close their resource once, taking the count from 1 to 3.
        assertEquals(3, closed)
    }
}
