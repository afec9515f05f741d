/*
 * Downloads files over HTTP on a small thread pool. enqueue gives each request an id, records its
 * Task in tasks and hands it to the executor. Each Task calls fetch up to retryCount + 1 times and
 * posts the outcome to the main handler. A task leaves tasks on success, final failure or cancel,
 * so cancel acts only while the id is still there. The worker checks the volatile cancelled flag
 * before each try, in the copy loop and before reporting, so once it sees the flag it posts
 * neither onComplete nor onError.
 */
package app.download

import android.content.Context
import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs [DownloadRequest]s on at most maxConcurrent worker threads with OkHttp. Each request gets an id
 * from [enqueue]; its listener hears about progress, completion, errors and cancellation on the main
 * thread of the context.
 */
class DownloadManager private constructor(context: Context, private val client: OkHttpClient, maxConcurrent: Int) {
    /**
     * Falls back to the process's main looper when the context gives none.
     */
    private val mainHandler = Handler(context.mainLooper ?: Looper.getMainLooper())
    /**
     * Ids start at 1 and are never reused within one manager.
     */
    private val nextId = AtomicInteger(1)
    private val tasks = ConcurrentHashMap<Int, Task>()
    /**
     * Core and maximum sizes match and the priority queue is unbounded, so at most maxConcurrent
     * threads run and waiting tasks are ordered by Task.compareTo. Idle threads end after 30
     * seconds.
     */
    private val executor = ThreadPoolExecutor(maxConcurrent, maxConcurrent, 30, TimeUnit.SECONDS, PriorityBlockingQueue<Runnable>())
        .apply { allowCoreThreadTimeOut(true) }

    fun enqueue(request: DownloadRequest): Int {
        val task = Task(nextId.getAndIncrement(), request)
        // Registered before execute, so a worker that finishes at once cannot remove the id before
        // it is added.
        tasks[task.id] = task
        executor.execute(task)
        return task.id
    }

    /** Stops the download with this id (queued or running) and deletes its partial file. */
    fun cancel(id: Int) {
        val task = tasks.remove(id) ?: return
        task.cancelled = true
        // Aborting the live call makes a blocked read in the worker throw, which ends that try at
        // once.
        task.call?.cancel()
        // Takes a task that has not started out of the queue, while a running one stops through
        // the flag.
        executor.remove(task)
        File(task.request.savePath).delete()
        post { task.request.listener?.onCancel(id) }
    }

    private fun post(block: () -> Unit) {
        mainHandler.post(block)
    }

    private inner class Task(val id: Int, val request: DownloadRequest) : Runnable, Comparable<Task> {
        @Volatile var cancelled = false
        @Volatile var call: Call? = null

        // Higher priority first; the same priority keeps the order of enqueue.
        override fun compareTo(other: Task): Int {
            // A larger ordinal sorts first. Example: with the same priority, ids 3 and 5 give -2,
            // so 3 runs first.
            val byPriority = other.request.priority.ordinal - request.priority.ordinal
            return if (byPriority != 0) byPriority else id - other.id
        }

        override fun run() {
            if (cancelled) return
            // A per-request copy of the shared client, using this request's timeouts.
            val http = client.newBuilder()
                .connectTimeout(request.connectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(request.readTimeoutMs, TimeUnit.MILLISECONDS)
                .build()
            var errorCode = 0
            var message = ""
            // The first try plus retryCount more.
            for (attempt in 0..request.retryCount) {
                if (cancelled) return
                try {
                    val size = fetch(http)
                    if (cancelled) return
                    // Removed before posting, so a later cancel finds nothing and leaves the
                    // finished file in place.
                    tasks.remove(id)
                    post {
                        request.listener?.onComplete(id, size)
                        request.listener?.onFileReady(id, request.savePath)
                    }
                    return
                } catch (e: HttpStatusException) {
                    errorCode = e.code
                    message = e.message ?: ""
                } catch (e: IOException) {
                    errorCode = 0
                    message = e.message ?: e.javaClass.simpleName
                }
            }
            if (cancelled) return
            tasks.remove(id)
            // After the last failed try the partial file is deleted, and only that try's error is
            // reported.
            File(request.savePath).delete()
            val code = errorCode
            val msg = message
            post { request.listener?.onError(id, code, msg) }
        }

        /** Streams the body into savePath and gives its size in bytes. */
        private fun fetch(http: OkHttpClient): Long {
            val c = http.newCall(Request.Builder().url(request.url).build())
            // Kept so cancel can abort the call in flight, and each try replaces it.
            call = c
            c.execute().use { response ->
                if (!response.isSuccessful) {
                    throw HttpStatusException(response.code(), "HTTP " + response.code() + " " + response.message())
                }
                val body = response.body() ?: throw IOException("empty body")
                val total = body.contentLength()
                val file = File(request.savePath)
                file.parentFile?.mkdirs()
                var downloaded = 0L
                var lastReport = 0L
                // outputStream() truncates, so a retry writes the file from the start.
                body.byteStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            if (cancelled) throw IOException("cancelled")
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            downloaded += n
                            // At most about ten reports a second; the total is -1 when the server sends no length.
                            val now = System.currentTimeMillis()
                            if (now - lastReport >= 100) {
                                lastReport = now
                                // A snapshot, because the posted lambda runs later while
                                // downloaded keeps growing.
                                val d = downloaded
                                post { request.listener?.onProgress(id, d, total) }
                            }
                        }
                    }
                }
                val d = downloaded
                // Example: with no length header and 5000 bytes, the final report is
                // onProgress(id, 5000, 5000).
                post { request.listener?.onProgress(id, d, if (total > 0) total else d) }
                return downloaded
            }
        }
    }

    private class HttpStatusException(val code: Int, message: String) : IOException(message)

    class Builder {
        private var context: Context? = null
        private var fetcher: HttpClients? = null
        private var maxConcurrent = 3

        fun setContext(context: Context) = apply { this.context = context.applicationContext ?: context }
        fun setFetcher(fetcher: HttpClients) = apply { this.fetcher = fetcher }
        /**
         * Values below 1 become 1, since the pool needs at least one thread.
         */
        fun setMaxConcurrent(count: Int) = apply { this.maxConcurrent = maxOf(1, count) }

        fun build(): DownloadManager {
            // build() without setContext throws, and without a fetcher a plain OkHttpClient is
            // used.
            val ctx = context ?: throw IllegalStateException("context is required")
            val client = fetcher?.client ?: OkHttpClient()
            return DownloadManager(ctx, client, maxConcurrent)
        }
    }
}
