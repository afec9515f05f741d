/*
 * Caches YouTube watch pages per video ID in memory and, when persistent is set, in a file per ID.
 * It extracts caption track maps from the page using rules supplied by a PageFetcher, then
 * downloads a chosen track's XML and converts it into JSON transcript entries. fetchTracks goes
 * through getWatchPage and getCachedPage to get the page, then buildTracks, which uses uniqueSid
 * to name tracks; callers choose a track with findBySid or pickByLang, pass its sid to
 * buildTranscript, and can use areUrlsFresh to decide whether to fetch again. memoryCache and
 * persistent are shared by getCachedPage and evict, and a failed build evicts the page so the next
 * call downloads it again.
 */
package captions

import androidx.collection.ArrayMap
import app.dictation.TextUtilsKt.collapseWhitespace
import app.dictation.TextUtilsKt.stripTags
import app.talk.AppContext
import app.talk.cacheFilePath
import app.ui.BaseCache
import app.ui.ErrorLogger
import app.ui.JsonArraysKt as JsonArrayReader
import app.ui.BaseRequest as PageFetcher
import app.ui.XmlTreeParser as PathReader
import app.ui.beforeDash
import app.ui.dateFromJson
import app.ui.dateToJson
import app.ui.deleteFile
import app.ui.fetchUrl
import app.ui.fileExists
import app.ui.isNewerThan
import app.ui.jsonNumber
import app.ui.noOp
import app.ui.parseLeadingInt
import app.ui.parseLeadingLong
import app.ui.parseUrlQuery
import app.ui.readFileContent
import app.ui.resolveUrl
import app.ui.stripHtmlComments
import app.ui.unescapeHtml2
import app.ui.valueToString
import app.ui.writeText
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

// Transcript/caption helper.
//
// Fetches YouTube watch pages, extracts caption track metadata, downloads
// and parses transcript XML, and caches the results in memory (and optionally
// on disk).
abstract class CaptionTrackCache : BaseCache() {
    /**
     * When true, pages are also read from and written to a file named after the video ID, and
     * evict deletes that file.
     */
    private var persistent = false
    /**
     * Keyed by video ID; each entry maps "c1" to the page body and "at" to the JSON form of the
     * time it was stored.
     */
    private val memoryCache = ArrayMap<String, ArrayMap<String, Any?>>()

    /**
     * Stateless helpers that build watch URLs and choose among the track maps that buildTracks
     * produces.
     */
    companion object TrackUtils {
        // The Java callers reach this object also as Companion and helper.
        @JvmField val Companion: TrackUtils = this
        @JvmField val helper: TrackUtils = this

        // A YouTube talk streams from its watch page, which the player's YouTube URL parser reads.
        fun toStreamUrl(vid: String): String = watchUrl(vid)

        fun findTrack(list: ArrayList<ArrayMap<String, Any?>>, lang: String): ArrayMap<String, Any?>? = pickByLang(list, lang)

        fun watchUrl(vid: String): String {
            // The ID is inserted as given, without URL encoding: "abc" gives a URL ending in
            // "?v=abc".
            return "https://www.youtube.com/watch?v=:vid:".replace(":vid:", vid)
        }

        // Returns the first track whose "sid" equals sid exactly, with case counting; tracks with
        // no sid never match, and null means no match.
        fun findBySid(list: ArrayList<ArrayMap<String, Any?>>, sid: String): ArrayMap<String, Any?>? {
            var index = 0
            while (index < list.size) {
                val track = list[index]
                val currentSid = track["sid"]
                if (currentSid != null && sid == currentSid) {
                    return track
                }
                index += 1
            }
            return null
        }

        // Collects exact language matches, ignoring case, then matches on the beforeDash base of
        // each language, so an exact match is also added again by the second pass.
        fun pickByLang(list: ArrayList<ArrayMap<String, Any?>>, lang: String): ArrayMap<String, Any?>? {
            val matches = ArrayList<ArrayMap<String, Any?>>()
            var index = 0
            while (index < list.size) {
                val track = list[index]
                val trackLang = track["lang"] as? String ?: ""
                if (trackLang.compareTo(lang, true) == 0) {
                    matches.add(track)
                }
                index += 1
            }
            val targetBase = beforeDash(lang)
            index = 0
            while (index < list.size) {
                val track = list[index]
                val trackLang = track["lang"] as? String ?: ""
                if (beforeDash(trackLang).compareTo(targetBase, true) == 0) {
                    matches.add(track)
                }
                index += 1
            }
            if (matches.isEmpty()) {
                return null
            }
            // prefer a track that is not auto-generated
            index = 0
            while (index < matches.size) {
                val track = matches[index]
                val isAuto = track["auto"] as? Boolean
                // A missing "auto" value counts as a manual track.
                if (isAuto == null || !isAuto) {
                    return track
                }
                index += 1
            }
            return matches[0]
        }
    }

    /**
     * Fetches (or returns from cache) all caption tracks for a YouTube video.
     *
     * @param vid YouTube video ID.
     * @param sc PageFetcher that supplies the extraction rules.
     * @param sck Key passed to [sc] to get the extraction rules. When no player data is
     *            found, one more attempt is made if [sc] allows it.
     * @return ArrayList of track ArrayMaps or null on failure.
     */
    fun fetchTracks(vid: String, sc: PageFetcher, sck: String): ArrayList<ArrayMap<String, Any?>>? {
        val page = getWatchPage(vid)
        if (page == null) return null
        val refreshed: Boolean = false
        // Starts with retried false so buildTracks may make one more attempt.
        val tracks = buildTracks(refreshed, vid, page, sc, sck)
        // A page that yields no tracks is dropped from memory and disk, so the next call downloads
        // it again.
        if (tracks == null) evict(vid)
        return tracks
    }

    open fun getWatchPage(vid: String): String? {
        // Falls back to an empty string when the cached body is not a String.
        return (getCachedPage(vid)["c1"] as? String) ?: ""
    }

    /**
     * Lookup order is a memory entry whose "at" time passes isNewerThan with 86400, then the disk
     * file when persistent, then a download.
     */
    protected fun getCachedPage(vid: String): ArrayMap<String, Any?> {
        val cached = memoryCache[vid]
        var cachedBody: String? = null
        if (cached != null) {
            var cachedAt: JSONObject? = null
            val cachedAtValue = cached["at"]
            if (cachedAtValue is JSONObject) cachedAt = cachedAtValue
            if (cachedAt != null && isNewerThan(dateFromJson(cachedAt), 86400)) {
                cachedBody = cached["c1"] as? String
            }
        }
        var fetched = false
        if (cachedBody == null) {
            if (persistent) {
                val fileName = cacheFilePath("fytc.cache." + vid)
                if (fileExists(fileName)) {
                    cachedBody = readFileContent(fileName)
                }
            }
            // An empty file body counts as a miss and triggers a download.
            if (cachedBody == null || cachedBody.isEmpty()) {
                cachedBody = stripHtmlComments(fetchUrl(watchUrl(vid)))
                if (persistent) {
                    writeText(cachedBody, cacheFilePath("fytc.cache." + vid))
                }
                fetched = true
            }
            val nextEntry = ArrayMap<String, Any?>()
            nextEntry.put("c1", cachedBody)
            // The timestamp is renewed even on a disk hit, so reading from disk restarts the
            // memory freshness window.
            nextEntry.put("at", dateToJson(Date()))
            memoryCache.put(vid, nextEntry)
        }
        // A new map is returned, so changes made by callers do not reach memoryCache.
        val out = ArrayMap<String, Any?>()
        out.put("c1", cachedBody)
        // "b" is true when the page was downloaded by this call
        out.put("b", fetched)
        return out
    }

    /**
     * Returns null when no player JSON is found or no row has a URL. A retry reuses the same page,
     * so only the rules returned by the second fetcher.fetch can differ.
     */
    private fun buildTracks(retried: Boolean, vid: String, page: String, fetcher: PageFetcher, sck: String): ArrayList<ArrayMap<String, Any?>>? {
        val rules = fetcher.fetch(sck)
        noOp(this, rules.length() > 0)
        // "j" locates the player JSON inside the watch page
        val matches = parseMatches(page, rules.opt("j"))
        var data: JSONObject? = null
        if (matches != null && matches.size > 0) {
            val first = matches[0]
            if (first.groups.size >= 2) {
                val source = first.groups[1]!!
                // The text of capture group 1 in the first "j" match is parsed as the player JSON.
                val json = page.substring(source.range)
                try {
                    data = JSONObject(json)
                } catch (e: JSONException) {
                    ErrorLogger.log(e)
                    data = null
                }
            }
        }
        if (data == null) {
            if (!retried && fetcher.canRetry()) return buildTracks(true, vid, page, fetcher, sck)
            return null
        }
        // The "tracks" rule is read against both the page and the player data; anything other than
        // a JSONArray gives no tracks.
        val trackValue = getValue(page, rules.opt("tracks"), data)
        val tracks = trackValue as? JSONArray
        val built = ArrayList<ArrayMap<String, Any?>>()
        if (tracks != null) {
            var index = 0
            val count = tracks.length()
            while (index < count) {
                val row = tracks.optJSONObject(index)
                var url = getStringValue(null, rules.get("url"), row)
                // Rows without a URL are skipped entirely.
                if (url != null) {
                    // relative track URLs are resolved against the watch page
                    if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1) {
                        url = resolveUrl(watchUrl(vid), url)
                    }
                    val lang = getStringValue(null, rules.get("lang"), row)
                    val sourceSid = getStringValue(null, rules.get("sid"), row)
                    val name = getValue(null, rules.get("name"), row)
                    // The sid comes from the "name" value, else from the display name of the
                    // language base, else from the source sid.
                    var sid: String? = if (name != null) valueToString(name) else null
                    if (sid == null && lang != null) {
                        sid = AppContext.instance.languages().displayName(beforeDash(lang))
                    }
                    if (sid == null) sid = sourceSid
                    if (sid != null) {
                        // Deduplicates against tracks already built, so a second "English" becomes
                        // "English-1".
                        sid = uniqueSid(sid, built)
                    }
                    // a track is "auto" when "sidf" patterns exist and none matches its sid
                    var sidMatched: Boolean
                    if (sourceSid != null) {
                        val sidPatterns = rules.opt("sidf") as? JSONArray
                        if (sidPatterns != null) {
                            sidMatched = true
                            var pattern = 0
                            val patternCount = sidPatterns.length()
                            while (pattern < patternCount) {
                                val patternValue = JsonArrayReader.getString(sidPatterns, pattern)
                                // Each pattern is a case-insensitive regex, and the loop stops at
                                // the first one that matches. An empty "sidf" array or a missing
                                // source sid leaves the track marked as manual.
                                val found = Regex(patternValue, RegexOption.IGNORE_CASE).findAll(sourceSid).toCollection(ArrayList())
                                sidMatched = !found.isEmpty()
                                if (sidMatched) {
                                    break
                                }
                                pattern += 1
                            }
                        } else {
                            sidMatched = true
                        }
                    } else {
                        sidMatched = true
                    }
                    val item = ArrayMap<String, Any?>()
                    item.put("sid", sid)
                    item.put("url", url)
                    item.put("lang", lang)
                    item.put("auto", !sidMatched)
                    built.add(item)
                }
                index += 1
            }
        }
        // Returns null rather than an empty list, so fetchTracks evicts the page.
        if (!built.isEmpty()) return built
        return null
    }

    // Appends or increments a "-N" suffix until the sid is not used by any track in arr.
    private fun uniqueSid(s: String, arr: ArrayList<ArrayMap<String, Any?>>): String {
        // Example: with sids "English" and "English-1" present, "English" becomes "English-1",
        // which then matches and becomes "English-2", which is returned. "en-US" gets "-1"
        // appended because its suffix is not digits.
        val baseSid = s
        var index = 0
        while (index < arr.size) {
            // Tracks in arr whose sid is null are skipped.
            // buildTracks can add tracks whose sid is null.
            val existing = arr[index]["sid"] as? String
            if (existing != null && existing == baseSid) {
                // The greedy first group puts only the last dash-number into the counter: "a-b-3"
                // has prefix "a-b" and counter 3.
                val counterMatches = Regex("(.+)-([0-9]+)", RegexOption.IGNORE_CASE).findAll(existing).toCollection(ArrayList())
                val next: String
                if (counterMatches.size > 0) {
                    val counterMatch = counterMatches[0]
                    val prefix = existing.substring(counterMatch.groups[1]!!.range)
                    val counter = existing.substring(counterMatch.groups[2]!!.range)
                    next = String.format("%s-%d", prefix, parseLeadingInt(counter) + 1)
                } else {
                    next = String.format("%s-1", existing)
                }
                return uniqueSid(next, arr)
            }
            index += 1
        }
        return baseSid
    }

    /**
     * Finds the track by sid, downloads its URL, and maps each "/transcript@0/text" node to
     * startTime, duration and content. Returns null when the sid, URL, parse or node list is
     * missing.
     */
    open fun buildTranscript(list: ArrayList<ArrayMap<String, Any?>>, vid: String, sid: String): JSONArray? {
        val source = findBySid(list, sid)
        val track = source
        if (track == null) return null
        val value = track["url"]
        val selectedUrl = value as? String
        val url = selectedUrl
        if (url == null) return null
        val xml = fetchUrl(url)
        val parsed = PathReader(xml)
        val loaded = parsed.isLoaded()
        if (loaded == false) return null
        val selected: Any? = parsed.select("/transcript@0/text")
        @Suppress("UNCHECKED_CAST")
        val nodes = selected as? ArrayList<ArrayMap<String, Any?>>
        if (nodes == null) return null
        val result = JSONArray()
        for (node in nodes) {
            // Nodes without attributes are skipped.
            val attributes = parsed.attributes(node) ?: continue
            val startText = attributes["start"] as? String ?: ""
            // Times are seconds in the XML and are converted to milliseconds: start "1.5" and dur
            // "2.25" give 1500 and 2250. Missing or unparsable values give 0.
            val startMs = (startText.toDoubleOrNull() ?: 0.0) * 1000
            val durationText = attributes["dur"] as? String ?: ""
            val durationMs = (durationText.toDoubleOrNull() ?: 0.0) * 1000
            val text = parsed.text(node) ?: ""
            // Unescaping runs first, so escaped markup becomes real tags that stripTags then
            // removes.
            val content = collapseWhitespace(stripTags(unescapeHtml2(text))).trim()
            result.put(
                JSONObject(
                    mapOf(
                        "startTime" to jsonNumber(startMs),
                        "duration" to jsonNumber(durationMs),
                        "content" to content
                    )
                )
            )
        }
        return result
    }

    // True when every track URL carries an "expire" time at least five minutes ahead.
    fun areUrlsFresh(arr: ArrayList<ArrayMap<String, Any?>>): Boolean {
        // An empty list counts as stale, so callers fetch again.
        if (arr.isEmpty()) return false
        var index = 0
        while (index < arr.size) {
            val variant = arr[index]["url"]
            val rawUrl = variant as? String
            val url = rawUrl
            if (url.isNullOrEmpty()) return false
            val parsed = parseUrlQuery(url)
            val nonEmpty = parsed["expire"] as String?
            val expire = if (nonEmpty != null) parseLeadingLong(nonEmpty) else 0L
            val expiryMs: Long = expire
            // The cutoff is in epoch seconds: at a current time of 1,000,000, an expire of
            // 1,000,299 is stale and 1,000,300 is fresh.
            val cutoff = Date().time / 1000L + 300L
            if (expiryMs < cutoff) return false
            index += 1
        }
        return true
    }

    /**
     * Clears the memory entry and, when persistent, the disk file, so the next getCachedPage
     * downloads the page.
     */
    fun evict(vid: String) {
        if (persistent) {
            val fileName = cacheFilePath("fytc.cache." + vid)
            if (fileExists(fileName)) {
                deleteFile(fileName)
            }
        }
        memoryCache.remove(vid)
    }
}
