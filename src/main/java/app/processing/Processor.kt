/*
 * Processor plays one of several roles chosen by the integer kind, and keeps the object for that
 * role in delegate. Each constructor sets kind and a matching delegate. Most methods cast delegate
 * to the type their role needs, so a method only works on an instance built for that role. Only
 * equals, hashCode, toString, onComplete and release branch on kind. The roles seen here include
 * Dart messaging forwarding, data store forwarding, profile-install result logging, a gzipped JSON
 * HTTP upload, a PENDING to CREATING to CREATED state machine, camera provider shutdown and image
 * plane access.
 */
package app.processing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.Rect
import android.media.Image
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Size

import androidx.lifecycle.d0_2
import androidx.profileinstaller.ProfileInstallReceiver

import atomic.AtomicRef

import backend.HttpBackend

import base.LazyValue

import camera.CameraInstance
import camera.CloseableHandle
import camera.CloseableResource
import camera.InitState
import camera.PlaneProxy
import camera.ResolutionData

import common.EmptyValues

import concurrent.PendingResult

import core.CaptureCallbacks
import core.ConfigBuilder
import core.ContextHolder
import core.ListenerEntry
import core.MutableConfig
import core.SendResponse

import creation.CaptureCallback
import creation.CreationRequest
import creation.CreationState

import defaults.Defaults

import encoders.EncodingException

import engine.DartMessenger

import errors.WrappedInterruptedException

import events.EventSource

import flow.DataFlow
import flow.StateHolder

import futures.FutureCallback
import futures.ImmediateFuture

import helpers.Atomics
import helpers.Checks
import helpers.FutureAdapter
import helpers.Logging
import helpers.Threads

import imaging.DecodeCallback
import imaging.HeaderListener

import jobs.PendingTask

import json.JsonEncoderConfig
import json.JsonEncoderContext

import logging.LogBatch
import logging.LogResponse

import messaging.BinaryMessenger
import messaging.MessageHandler
import messaging.ReplyCallback
import messaging.TaskQueueOptions

import profile.DiagnosticsCallback

import provider.CameraProvider

import queue.TaskQueue

import store.DataStore

import support.LazyFactory
import support.Resolver
import support.StringHelper

import tasks.LatchTask

import time.Clock

import transport.TransportHolder

import updates.TransformBlock

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import javax.inject.Provider
import kotlin.coroutines.Continuation

open class Processor : ConfigBuilder, DataStore, FutureCallback, Provider<Any>, BinaryMessenger, PlaneProxy, DiagnosticsCallback {

    /**
     * Selects the behaviour of equals, hashCode, toString, onComplete and release. The other
     * methods ignore it and depend only on the runtime type of delegate.
     */
    @JvmField
    val kind: Int

    /**
     * Holds the role object that the methods cast and call. Its type is fixed by the constructor
     * used, and the (kind, flag) constructor leaves it null.
     */
    @JvmField
    var delegate: Any? = null

    /**
     * Kind 11 gets a fresh Defaults and kind 28 gets a LazyValue whose LazyFactory receives this
     * instance. Every other kind shares EmptyValues.INSTANCE.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            11 -> delegate = Defaults()
            28 -> {
                val factory = LazyFactory(this)
                delegate = LazyValue(factory)
            }
            else -> delegate = EmptyValues.INSTANCE
        }
    }

    /**
     * Only kind is set here, so delegate stays null until something assigns the public field.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Kind 0, whose config is later returned as is by getCameraConfig.
     */
    constructor(config: MutableConfig) {
        kind = 0
        delegate = config
    }

    /**
     * Kind 1, with the flag wrapped in an AtomicBoolean so it can be changed atomically later.
     */
    constructor(isCompressed: Boolean) {
        kind = 1
        delegate = AtomicBoolean(isCompressed)
    }

    /**
     * Kind 26, the only kind whose equals, hashCode and toString defer to the wrapped
     * ResolutionData.
     */
    constructor(size: Size, format: Rect, maxImages: Int) {
        kind = 26
        delegate = ResolutionData(size, format, maxImages)
    }

    /**
     * Kind 4, whose state starts at PENDING and is advanced by invokeSuspend and then markCreated.
     */
    constructor(request: CreationRequest) {
        kind = 4
        delegate = Atomics.atomic(CreationState.PENDING)
    }

    constructor(source: EventSource) {
        kind = 8
        delegate = StateHolder(source)
    }

    /**
     * Stores any kind/delegate pair unchanged, so the caller must pair them in a way the called
     * methods can cast.
     */
    constructor(kind: Int, delegate: Any?) {
        this.kind = kind
        this.delegate = delegate
    }

    private fun onFailure(e: Throwable) {
    }

    override fun onProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * The log line is written before the code is forwarded to the ProfileInstallReceiver in
     * delegate, so the log still appears if that cast fails.
     */
    override fun onResultCode(resultCode: Int, data: Any?) {
        val s = when (resultCode) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Codes 6, 7 and 8 are logged as errors with data as the cause, so data must be a Throwable
        // or null; codes without a name above log an empty message.
        when (resultCode) {
            6, 7, 8 -> Log.e(
                "ProfileInstaller", s, data as Throwable?
            )
            else -> Log.d("ProfileInstaller", s)
        }
        (delegate as ProfileInstallReceiver).setResultCode(resultCode)
    }

    /**
     * The two-argument form passes a null task queue. The three-argument overload further down
     * forwards the caller's queue instead.
     */
    override fun setMessageHandler(channel: String, handler: MessageHandler?) {
        (delegate as DartMessenger).setMessageHandler(channel, handler, null)
    }

    /**
     * sendBufferAsync further down uses this same call with a null reply callback.
     */
    override fun sendBufferWithCallback(name: String, message: ByteBuffer?, result: ReplyCallback?) {
        (delegate as DartMessenger).sendBufferWithCallback(name, message, result)
    }

    override fun getData(): DataFlow {
        return (delegate as DataStore).getData()
    }

    // Sends the gzipped JSON batch and maps connection and encoding failures to 500 and 400.
    @Throws(IOException::class)
    fun executeRequest(request: TransportHolder): SendResponse {
        // The backend supplies the read timeout and the JSON encoder configuration.
        val backend = delegate as HttpBackend
        // The request holder carries the target URL first, an optional API key second and the
        // LogBatch body third.
        val url = request.first as URL
        Logging.log("CctTransportBackend", "Making request to: %s", url)
        val conn = url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30000 ms, which is 30 s, while the read timeout comes
        // from the backend.
        conn.setConnectTimeout(30000)
        conn.setReadTimeout(backend.readTimeout)
        conn.setDoOutput(true)
        // Redirects are not followed automatically, so a 301, 302 or 307 reaches the redirect
        // check below and goes back to the caller.
        conn.setInstanceFollowRedirects(false)
        conn.setRequestMethod("POST")
        conn.setRequestProperty("User-Agent", "datatransport/2.3.3 android/")
        conn.setRequestProperty("Content-Encoding", "gzip")
        conn.setRequestProperty("Content-Type", "application/json")
        conn.setRequestProperty("Accept-Encoding", "gzip")
        // The API key header is added only when the key is non-null.
        val apiKey = request.second as String?

        if (apiKey != null) {
            conn.setRequestProperty("X-Goog-Api-Key", apiKey)
        }

        try {
            // The body is written as JSON through a GZIP stream. Closing the use blocks writes the
            // gzip trailer and closes the output before getResponseCode reads the reply.
            conn.getOutputStream().use { outputStream ->
                GZIPOutputStream(outputStream).use { stream ->
                    val encoderHolder = backend.encoderConfig
                    val batch = request.third as LogBatch
                    val writer = BufferedWriter(OutputStreamWriter(stream))
                    val config = encoderHolder.delegate as JsonEncoderConfig
                    val encoder = JsonEncoderContext(
                        writer,
                        config.objectEncoders,
                        config.valueEncoders,
                        config.fallbackEncoder,
                        config.ignoreNullValues
                    )
                    encoder.encode(batch)
                    // The encoder is finished and the writer flushed while the gzip stream is
                    // still open, so buffered JSON is compressed before the trailer.
                    encoder.finish()
                    encoder.writer.flush()
                }
            }
        } catch (e: ConnectException) {
            Log.e("TransportRuntime." + "CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return SendResponse(500, null, 0L)
        } catch (e: UnknownHostException) {
            Log.e("TransportRuntime." + "CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return SendResponse(500, null, 0L)
        } catch (e: EncodingException) {
            Log.e("TransportRuntime." + "CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return SendResponse(400, null, 0L)
        } catch (e: IOException) {
            Log.e("TransportRuntime." + "CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return SendResponse(400, null, 0L)
        }

        // This call blocks until the server answers or the read timeout expires.
        val responseCode = conn.getResponseCode()
        Log.i("TransportRuntime." + "CctTransportBackend", StringHelper.append("Status Code: ", responseCode))
        Log.i(
            "TransportRuntime." + "CctTransportBackend",
            "Content-Type: " + conn.getHeaderField("Content-Type")
        )
        Log.i(
            "TransportRuntime." + "CctTransportBackend",
            "Content-Encoding: " + conn.getHeaderField("Content-Encoding")
        )

        // For example, a 307 yields SendResponse(307, URL from the Location header, 0).
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            return SendResponse(responseCode, URL(conn.getHeaderField("Location")), 0L)
        }

        // Any other non-200 code, such as 404, is returned with no redirect URL and a wait of 0.
        if (responseCode != 200) {
            return SendResponse(responseCode, null, 0L)
        }

        // The body is unzipped only when Content-Encoding is exactly "gzip". The parsed
        // nextRequestWaitMillis becomes the wait value of the response.
        conn.getInputStream().use { inputStream ->
            val stream = if ("gzip" == conn.getHeaderField("Content-Encoding")) GZIPInputStream(inputStream) else inputStream
            stream.use {
                val reader = BufferedReader(InputStreamReader(it))
                val waitMillis = LogResponse.parse(reader).nextRequestWaitMillis
                return SendResponse(responseCode, null, waitMillis)
            }
        }
    }

    /**
     * Moves the state from PENDING to CREATING. If the state is anything else, for example on a
     * second call, it throws NullPointerException without changing the state.
     */
    suspend fun invokeSuspend() {
        if (!(delegate as AtomicRef).compareAndSet(CreationState.PENDING, CreationState.CREATING)) {
            throw NullPointerException()
        }
    }

    /**
     * ImageDecoder needs API 28 or later. On IOException the error is logged and null is returned,
     * so callers must handle a null bitmap.
     */
    fun decodeBitmap(byteBuffer: ByteBuffer, imageBytesCallback: DecodeCallback): Bitmap? {
        var result: Bitmap? = null
        val source = ImageDecoder.createSource(byteBuffer)
        try {
            result = ImageDecoder.decodeBitmap(source, HeaderListener(this))
        } catch (e: IOException) {
            Log.e("FlutterImageDecoderImplDefault", "Failed to decode image", e)
        }
        return result
    }

    /**
     * Persistent callbacks are never removed. The removal runs while holding the callbacks list's
     * own monitor.
     */
    fun removeCallback(callback: CaptureCallback) {
        if (!callback.persistent) {
            val holder = delegate as CaptureCallbacks
            synchronized(holder.callbacks as ArrayList<Any?>) {
                (holder.callbacks as ArrayList<Any?>).remove(callback)
            }
        }
    }

    /**
     * getAndSet stores CREATED before the old value is checked. Called while still PENDING, the
     * state still ends as CREATED and NullPointerException is thrown.
     */
    fun markCreated() {
        val state = delegate as AtomicRef
        if (AtomicRef.UPDATER.getAndSet(state, CreationState.CREATED) != CreationState.CREATING) {
            throw NullPointerException()
        }
    }

    /**
     * Kinds 12, 24 and 25 ignore completion. Every other kind runs the PendingTask in delegate.
     */
    override fun onComplete(result: Any?) {
        when (kind) {
            12, 24, 25 -> {}
            else -> (delegate as PendingTask).run()
        }
    }

    /**
     * For kind 26 the argument is compared directly with the ResolutionData. This agrees with
     * hashCode, which also comes from the ResolutionData.
     */
    override fun equals(other: Any?): Boolean {
        return when (kind) {
            26 -> (delegate as ResolutionData) == other
            else -> super.equals(other)
        }
    }

    /**
     * Each call builds a new TransportHolder from the Context inside the ContextHolder delegate.
     */
    override fun get(): Any {
        val context = (delegate as ContextHolder).delegate as Context
        val firstClock = Clock(7)
        val secondClock = Clock(6)
        return TransportHolder(context, firstClock, secondClock, 28)
    }

    override fun hashCode(): Int {
        return when (kind) {
            26 -> (delegate as ResolutionData).hashCode()
            else -> super.hashCode()
        }
    }

    override fun setMessageHandler(channel: String, handler: MessageHandler?, taskQueue: TaskQueue?) {
        (delegate as DartMessenger).setMessageHandler(channel, handler, taskQueue)
    }

    /**
     * The transform lambda is wrapped in a TransformBlock before being passed to the delegate
     * store.
     */
    override fun updateData(transform: (Any?, Any?) -> Any?, continuation: Continuation<Any?>): Any? {
        return (delegate as DataStore).updateData(TransformBlock(transform, null, 0), continuation)
    }

    /**
     * This and the buffer and pixel-stride accessors read the Image.Plane in delegate.
     */
    override fun getRowStride(): Int {
        return (delegate as Image.Plane).rowStride
    }

    override fun getPixelStride(): Int {
        return (delegate as Image.Plane).pixelStride
    }

    override fun getCameraConfig(): MutableConfig {
        return delegate as MutableConfig
    }

    override fun getBuffer(): ByteBuffer {
        return (delegate as Image.Plane).buffer
    }

    override fun toString(): String {
        return when (kind) {
            26 -> (delegate as ResolutionData).toString()
            else -> super.toString()
        }
    }

    /**
     * Kind 12 shuts the camera provider down, and kinds 24 and 25 close their resource. Any other
     * kind does nothing.
     */
    override fun release(t: Throwable) {
        when (kind) {
            12 -> {
                val provider = delegate as CameraProvider
                val task = d0_2(17, provider)

                // On the main thread the task runs inline. Otherwise it is posted to the main
                // looper and this thread blocks until it finishes.
                if (Threads.isMainThread()) {
                    task.run()
                } else {
                    // If the latch has not reached zero after 30000 ms, await returns false and
                    // this becomes an IllegalStateException.
                    val completeLatch = CountDownLatch(1)
                    val posted: Boolean = Handler(Looper.getMainLooper()).post(LatchTask(6, task, completeLatch))
                    // Handler.post returns false when the main looper cannot accept messages, and
                    // that result goes to Checks.check with this message.
                    Checks.check("Unable to post to main thread", posted)

                    try {
                        if (!completeLatch.await(30000L, TimeUnit.MILLISECONDS)) {
                            throw IllegalStateException("Timeout to wait main thread execution")
                        }
                    } catch (e: InterruptedException) {
                        throw WrappedInterruptedException(e)
                    }
                }

                val cameraInstance = provider.cameraInstance
                val shutdownFuture: PendingResult

                if (cameraInstance != null) {
                    // Listener entries owned by this provider are removed from the instance
                    // registry before the shutdown.
                    cameraInstance.registry.entries.removeAll { (it as ListenerEntry).owner == provider }

                    // Shuts the camera instance down according to its current init state.
                    val instance = provider.cameraInstance!!
                    // Ordinal 0 becomes SHUTDOWN with an already-complete future, and ordinal 1
                    // (initializing) throws. Ordinals 2 and 3 cancel the pending init and start a
                    // new shutdown future. Any higher ordinal reuses the instance's existing
                    // shutdownFuture.
                    synchronized(instance.lock) {
                        // Drops retry callbacks posted with this token so they cannot run after
                        // shutdown.
                        instance.handler.removeCallbacksAndMessages("retry_token")
                        val ordinal = instance.state.ordinal
                        if (ordinal != 0) {
                            if (ordinal == 1) {
                                throw IllegalStateException("CameraX could not be shutdown when it is initializing.")
                            }
                            if (ordinal == 2 || ordinal == 3) {
                                instance.state = InitState.SHUTDOWN
                                CameraInstance.cancelPending(instance.pendingInit)
                                instance.shutdownFuture = FutureAdapter.getFuture(Resolver(13, instance))
                            }
                            shutdownFuture = instance.shutdownFuture
                        } else {
                            instance.state = InitState.SHUTDOWN
                            shutdownFuture = ImmediateFuture.EMPTY
                        }
                    }
                } else {
                    shutdownFuture = ImmediateFuture.EMPTY
                }
                // The provider's config, future and camera collections are reset together under
                // its lock, so other code holding that lock sees a consistent state.
                synchronized(provider.lock) {
                    provider.pendingConfig = null
                    provider.shutdownFuture = shutdownFuture
                    provider.activeCameras.clear()
                    provider.cameraInfos.clear()
                }

                // Runs after the provider lock is released.
                provider.update(null, null)
            }
            24 -> (delegate as CloseableResource).close()
            25 -> (delegate as CloseableHandle).close()
        }
    }

    override fun makeBackgroundTaskQueue(options: TaskQueueOptions): TaskQueue? {
        return (delegate as DartMessenger).makeBackgroundTaskQueue(options)
    }

    override fun sendBufferAsync(name: String, message: ByteBuffer?) {
        (delegate as DartMessenger).sendBufferWithCallback(name, message, null)
    }
}
