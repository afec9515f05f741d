/*
 * Holds the settings of one download, filled in step by step through Builder and fixed when
 * build() runs. The constructor reads the builder's fields once, so later changes to the builder
 * don't reach a request already built. build() throws IllegalArgumentException when url or
 * savePath was never set; every other field has a default.
 */
package app.download

import java.util.concurrent.TimeUnit

/** One file to fetch from [url] into [savePath]. */
class DownloadRequest private constructor(builder: Builder) {
    /**
     * Properties are set in order, so when url and savePath are both missing the error names url.
     */
    val url: String = builder.url ?: throw IllegalArgumentException("url is required")
    val savePath: String = builder.savePath ?: throw IllegalArgumentException("savePath is required")
    val listener: DownloadListener? = builder.listener
    val retryCount: Int = builder.retryCount
    val connectTimeoutMs: Long = builder.connectTimeoutMs
    val readTimeoutMs: Long = builder.readTimeoutMs
    val priority: Priority = builder.priority
    // The app asks for 0 (no split); every request is fetched in one stream.
    val chunkCount: Int = builder.chunkCount

    class Builder {
        internal var url: String? = null
        internal var savePath: String? = null
        internal var listener: DownloadListener? = null
        internal var retryCount = 0
        internal var connectTimeoutMs = 10_000L
        internal var readTimeoutMs = 10_000L
        internal var priority = Priority.NORMAL
        internal var chunkCount = 0

        fun setUrl(url: String) = apply { this.url = url }
        fun setSavePath(path: String) = apply { this.savePath = path }
        fun setListener(listener: DownloadListener) = apply { this.listener = listener }
        /**
         * Negative counts are clamped, so setRetryCount(-3) stores 0.
         */
        fun setRetryCount(count: Int) = apply { this.retryCount = maxOf(0, count) }
        /**
         * Stored in milliseconds whatever the unit, so setConnectTimeout(30, TimeUnit.SECONDS)
         * stores 30000. Both timeouts default to 10000 ms.
         */
        fun setConnectTimeout(time: Long, unit: TimeUnit) = apply { this.connectTimeoutMs = unit.toMillis(time) }
        fun setReadTimeout(time: Long, unit: TimeUnit) = apply { this.readTimeoutMs = unit.toMillis(time) }
        fun setPriority(priority: Priority) = apply { this.priority = priority }
        /**
         * Negative values are clamped to 0, the builder's default.
         */
        fun setChunkCount(count: Int) = apply { this.chunkCount = maxOf(0, count) }
        fun build() = DownloadRequest(this)
    }
}
