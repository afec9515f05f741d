/*
 * Keeps a lasting queue of item downloads: each queued item's key maps to a small JSON record in a
 * PrefsStore, and the transfers go to a shared DownloadManager. Subclasses name the store and turn
 * keys back into Playable items through findTask. Every event from the manager arrives at one
 * DownloadCallback, which finds the record by request id. It then moves the finished file into
 * place, moves on to the item's next URL, marks a failure or records progress. While records
 * exist, the queue holds one count on DeviceInfo's keep-screen-on counter, taken on the first
 * enqueue and given back when the map empties.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.net.Uri
import app.download.DownloadListener
import app.download.DownloadManager
import app.download.DownloadRequest
import app.download.HttpClients
import app.download.Priority
import app.talk.AppContext
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

abstract class DownloadQueue : ItemStatus() {
    /**
     * Created on first use from getStoreName, so the subclass must be able to answer it by then.
     */
    private lateinit var mapStore: PrefsStore
    private fun getStore(): PrefsStore {
        return if (this::mapStore.isInitialized) {
            mapStore
        } else {
            mapStore = PrefsStore(getStoreName())
            mapStore
        }
    }

    /**
     * Loaded once. All later changes edit this same object in memory and reach storage only
     * through saveMap. A record may hold k (request id), a (URL array), s (current URL), p
     * (progress), status and reason.
     */
    private val taskMap: JSONObject by lazy { getStore().getJSONObject("map") ?: JSONObject() }
    fun getMap(): JSONObject = taskMap

    // True while this queue holds one keep-screen-on count.
    private var screenHeld = false
    /**
     * Writes the whole map back under map, then commits.
     */
    private fun saveMap() {
        getStore().put("map", getMap())
        getStore().commit()
    }

    /**
     * Built on first use from the current activity, and the cast throws if no activity is tracked
     * at that moment. At most three downloads run at once.
     */
    private val taskManager: DownloadManager by lazy {
        val act = AppContext.instance.activityTracker().currentActivity() as Activity
        // Use the custom TLS socket factory when a trust manager is available
        val builder = OkHttpClient.Builder()
        // With no trust manager, or if setting it up throws, the builder keeps its default TLS
        // settings. Any exception is logged.
        try {
            TlsSocketFactory.trustManager()?.let { tm ->
                builder.sslSocketFactory(TlsSocketFactory(), tm)
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
        DownloadManager.Builder()
            .setContext(act)
            .setFetcher(HttpClients.wrap(builder.build()))
            .setMaxConcurrent(3)
            .build()
    }

    private fun getManager(): DownloadManager {
        return taskManager
    }

    /**
     * Turns a stored key back into an item. The callbacks and resumeAll rely on it, and a null
     * result makes them skip that key.
     */
    abstract fun findTask(k: String): Playable?

    abstract fun getStoreName(): String

    private val callbackListener: DownloadCallback by lazy { DownloadCallback(this) }

    // Named apart from the lazy property's own private getter, which has the same JVM signature.
    @JvmName("callbackListenerOf")
    private fun getCallbackListener(): DownloadCallback = callbackListener

    /**
     * Every event is matched to an item by request id. An id with no record yields the empty key,
     * and the event is dropped only if findTask returns null for it.
     */
    private class DownloadCallback(
        private val owner: DownloadQueue
    ) : DownloadListener() {
        override fun onComplete(id: Int, size: Long) {
            owner.getTaskByRequestId(id)?.let { item ->
                owner.markRunning(item)
            }
        }

        override fun onCancel(id: Int) {
            owner.getTaskByRequestId(id)?.let { item ->
                owner.markRunning(item)
            }
        }

        /**
         * This is the only event that moves the file and removes the record.
         */
        override fun onFileReady(id: Int, filePath: String) {
            owner.getTaskByRequestId(id)?.let { item ->
                owner.completeTask(id, item, filePath)
            }
        }

        /**
         * An error first tries the item's next URL and fails the item only when none is left.
         */
        override fun onError(id: Int, errorCode: Int, msg: String) {
            owner.getTaskByRequestId(id)?.let { item ->
                owner.switchToNextUrl(id, item, msg)
            }
        }

        /**
         * Stores the fraction done, so 250 of 1000 bytes gives 0.25. It stays in memory only,
         * because no saveMap follows.
         */
        override fun onProgress(id: Int, downloaded: Long, total: Long) {
            owner.getTaskByRequestId(id)?.let { item ->
                if (owner.getMap().has(item.getKey())) {
                    val info: JSONObject? = owner.getMap().optJSONObject(item.getKey())
                    info?.let { ii ->
                        ii.put("p", downloaded.toDouble() / total)
                    }
                }
            }
        }
    }

    /**
     * Moves the downloaded file into place, drops the record and notifies the item. The record is
     * removed and onFinished runs even when no file is found.
     */
    private fun completeTask(id: Int, item: Playable, filePath: String?) {
        // Use the temp path captured at enqueue; when that file is missing,
        // fall back to the path of the URI reported by the download manager.
        var tempPath = item.getTempPath()
        if (!tempPath.fileExists() && filePath != null) {
            val uri: Uri = Uri.parse(filePath)
            val p: String? = uri.path
            if (p != null) tempPath = p
        }

        if (tempPath.fileExists()) {
            val target = item.getFinalPath()
            // Creates the parent folder before the move so the target path can be written.
            noOp(this, target.parentDirectory().ensureDirectory())
            noOp(this, tempPath.moveFile(target))
        }
        getMap().remove(item.getKey())
        saveMap()
        // When the last record leaves, this queue's keep-screen-on count is released.
        if (getMap().length() == 0) {
            screenHeld = false
            AppContext.instance.deviceInfo().decrementKeepScreenOn() // Keep screen on while downloading
        }
        item.onFinished()
    }

    /**
     * Passes an empty reason, which overwrites any earlier failure message.
     */
    private fun markRunning(item: Playable) {
        if (getMap().has(item.getKey())) {
            val info: JSONObject? = getMap().optJSONObject(item.getKey())
            info?.let {
                setStatus(it, ItemStatus.State.RUNNING, "")
            }
        }
    }

    /**
     * Deletes the partial file first. The record stays in the map with FAILED and the message, so
     * it still counts in size and getKeys.
     */
    private fun markFailed(id: Int, item: Playable, msg: String?) {
        cleanupTaskFiles(id, item)
        if (getMap().has(item.getKey())) {
            val info: JSONObject? = getMap().optJSONObject(item.getKey())
            info?.let {
                setStatus(it, ItemStatus.State.FAILED, msg)
            }
        }
    }

    /**
     * Deletes only the temporary file, then lets the item clean up its own state.
     */
    private fun cleanupTaskFiles(id: Int, item: Playable) {
        val tempPath = item.getTempPath()
        if (tempPath.fileExists()) tempPath.deleteFile()
        item.onCleanup()
    }

    /**
     * Finds s in the a array and moves to the entry after it. With a = [u1, u2, u3] and s = u2 the
     * next URL is u3, while s = u3 or an s not in the list fails the item. Entries in a that are
     * not strings are skipped.
     */
    private fun switchToNextUrl(id: Int, item: Playable, msg: String?) {
        var loaded = false
        if (getMap().has(item.getKey())) {
            val info = JsonUtils.getObject(getMap(), item.getKey())

            val sources = info.optJSONArray("a")
            val current = info.optString("s", "")

            if (sources != null && current.isNotEmpty()) {
                val urls = mutableListOf<String>().apply {
                    for (i in 0 until sources.length()) {
                        sources.get(i).let { if (it is String) add(it) }
                    }
                }
                val idx = urls.indexOf(current)

                if (idx >= 0 && idx + 1 < urls.size) {
                    val next = urls[idx + 1]
                    cleanupTaskFiles(idx, item)
                    // Restarts with a new request id and the same URL list, and the new record
                    // replaces the old one.
                    enqueueTask(item, next, sources)
                    loaded = true
                }
            }
        }
        if (!loaded) markFailed(id, item, msg)
    }

    /**
     * Starts one download into the item's temp path and replaces any record already under its key,
     * so status, reason and progress start over.
     */
    private fun enqueueTask(item: Playable, url: String, urls: JSONArray) {
        val tempPath = item.getTempPath()
        // Removes a leftover partial file so the new download starts fresh.
        if (tempPath.fileExists()) tempPath.deleteFile()
        tempPath.parentDirectory().ensureDirectory()

        // Uses three retries, a 3 s connect timeout, a 1 s read timeout and normal priority.
        val request = DownloadRequest.Builder()
            .setUrl(url)
            .setListener(getCallbackListener())
            .setRetryCount(3)
            .setConnectTimeout(3, TimeUnit.SECONDS)
            .setReadTimeout(1, TimeUnit.SECONDS)
            .setPriority(Priority.NORMAL)
            .setChunkCount(0)
            .setSavePath(tempPath)
            .build()
        // The request id is stored as k so callbacks can find this record again.
        val id = getManager().enqueue(request)
        val info = JSONObject()
        info.put("k", id)
        info.put("a", urls)
        info.put("s", url)

        getMap().put(item.getKey(), info)
        saveMap()
        // Only the first entry of a non-empty queue raises the keep-screen-on count, so the count
        // stays one per non-empty queue.
        if (!screenHeld) {
            screenHeld = true
            AppContext.instance.deviceInfo().incrementKeepScreenOn() // Keep screen on while downloading
        }
        // Adds the RUNNING status, which setStatus saves as a second write.
        markRunning(item)
    }

    /**
     * Always starts from the first URL. Returns false for an item with no URLs or when queuing
     * throws, for example when no activity is tracked as the manager is first built.
     */
    open fun enqueue(item: Playable): Boolean {
        val urls = item.getUrls()
        noOp(this, urls.isNotEmpty())
        if (urls.isEmpty()) return false
        return try {
            enqueueTask(item, urls[0], JSONArray(urls))
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Stops the request named by k, or -1 when k is missing, and drops the record. An item with no
     * record changes nothing in the map.
     */
    open fun cancel(item: Playable) {
        if (getMap().has(item.getKey())) {
            val info = getMap().optJSONObject(item.getKey())
            info?.let {
                val id = it.optInt("k", -1)
                getManager().cancel(id)
                getMap().remove(item.getKey())
                saveMap()
            }
        }
        if (getMap().length() == 0) {
            screenHeld = false
            AppContext.instance.deviceInfo()
                .decrementKeepScreenOn() // Keep screen on while downloading
        }
    }

    /**
     * There is nothing to unregister here, and onAttach and onStartup both forward to this method.
     */
    override fun unregister(context: Context?) {}

    fun onAttach(context: Context?) = unregister(context)

    fun onStartup() = unregister(null)

    /**
     * Restarts every stored record whose key findTask resolves, each from its first URL with fresh
     * progress. Keys it cannot resolve keep their records.
     */
    open fun resumeAll() {
        if (getMap().length() == 0) return
        val iter = getMap().keys()
        while (iter.hasNext()) {
            val key = iter.next()
            findTask(key)?.let { enqueue(it) }
        }
    }

    open fun onStop() {}

    /**
     * Scans the records one by one and returns the empty key when no k equals id. A record without
     * k reads as 0.
     */
    private fun findKeyByRequestId(id: Int): String {
        val iter = getMap().keys()
        while (iter.hasNext()) {
            val key = iter.next()
            val info: JSONObject? = getMap().optJSONObject(key)
            if (info != null) {
                if (info.optInt("k", 0) == id) return key
            }
        }
        return ""
    }

    private fun getTaskByRequestId(id: Int): Playable? {
        val key = findKeyByRequestId(id)
        return findTask(key)
    }

    open fun contains(k: String): Boolean = getMap().has(k)

    open fun size(): Int = getMap().length()

    /**
     * Returns 0 when the item has no record or no progress yet.
     */
    open fun getProgress(item: Playable): Float {
        if (getMap().has(item.getKey())) {
            val info = getMap().optJSONObject(item.getKey()) ?: return 0F
            return info.optDouble("p", 0.0).toFloat()
        }
        return 0F
    }

    /**
     * Returns NOEXIST when there is no record or no status. A stored status is read back by its
     * enum name.
     */
    open fun getStatus(item: Playable): ItemStatus.State {
        if (getMap().has(item.getKey())) {
            val info: JSONObject? = getMap().optJSONObject(item.getKey())
            info?.let {
                if (it.has("status")) {
                    val s = it.optString("status", "")
                    return ItemStatus.State.valueOf(s)
                }
            }
        }
        return ItemStatus.State.NOEXIST
    }

    /**
     * Writes only on change: the status when it differs, and the reason when msg is non-null and
     * differs. For example, markRunning's empty msg clears an earlier reason, while a null msg
     * keeps it.
     */
    private fun setStatus(info: JSONObject, state: ItemStatus.State, msg: String?) {
        var changed = false
        if (info.has("status")) {
            if (ItemStatus.State.valueOf(info.optString("status", "")) != state) {
                info.put("status", state)
                changed = true
            }
        } else {
            info.put("status", state)
            changed = true
        }
        if (msg != null && (!info.has("reason") || info.optString("reason", "") != msg)) {
            info.put("reason", msg)
            changed = true
        }
        if (changed) saveMap()
    }

    /**
     * Returns an empty string when there is no record or no reason.
     */
    open fun getReason(item: Playable): String {
        if (getMap().has(item.getKey())) {
            val info: JSONObject? = getMap().optJSONObject(item.getKey())
            info?.let { return it.optString("reason", "") }
        }
        return ""
    }

    /**
     * Returns a copy of the keys, so callers may change the queue while walking it.
     */
    open fun getKeys(): ArrayList<String> {
        val keys = getMap().keys()
        return keys.asSequence().toCollection(ArrayList())
    }
}
