/*
 * Every callback has an empty default, so a listener overrides only the events it needs. Each id
 * is the one enqueue returned.
 */
package app.download

/**
 * Callbacks of one download, delivered on the main thread. [onComplete] and then [onFileReady] follow a
 * finished transfer; [onError] follows the last failed try; [onCancel] follows [DownloadManager.cancel].
 */
abstract class DownloadListener {
    open fun onProgress(id: Int, downloaded: Long, total: Long) {}

    open fun onComplete(id: Int, size: Long) {}

    open fun onFileReady(id: Int, filePath: String) {}

    open fun onError(id: Int, errorCode: Int, msg: String) {}

    open fun onCancel(id: Int) {}
}
