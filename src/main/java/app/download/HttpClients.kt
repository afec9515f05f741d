/*
 * Wraps an OkHttpClient; the constructor is private, so the static wrap() is the only way to get
 * an instance.
 */
package app.download

import okhttp3.OkHttpClient

/** The HTTP client a [DownloadManager] fetches with. */
class HttpClients private constructor(val client: OkHttpClient) {
    companion object {
        @JvmStatic
        fun wrap(client: OkHttpClient): HttpClients = HttpClients(client)
    }
}
