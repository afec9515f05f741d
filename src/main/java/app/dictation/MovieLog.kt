/*
 * Records movie-browsing activity, such as playback, repeats, opens, bookmarks, searches and list
 * filter choices, as dated JSON events, one store per kind. Each log method calls the inherited
 * record(now) and appends one event. Only played and repeatPlayed events are read back:
 * getDayStats and getRangeStats pass them through aggregate into a map keyed by talk name. That
 * map holds the furthest progress and the set of repeated indices for each talk.
 */
package app.dictation

import androidx.collection.ArrayMap
import androidx.collection.ArraySet
import app.ui.ActivityLogger
import app.ui.EventStore
import app.ui.addDays
import app.ui.daysBetween
import java.util.Date
import org.json.JSONObject

class MovieLog : ActivityLogger("movie") {
    private val played = EventStore("$name.played")
    private val repeatPlayed = EventStore("$name.repeatPlayed")
    private val opened = EventStore("$name.opened")
    private val bookmarked = EventStore("$name.bookmarked")
    private val searched = EventStore("$name.searched")
    private val topic = EventStore("$name.topic")
    private val duration = EventStore("$name.duration")
    private val sort = EventStore("$name.sort")
    private val language = EventStore("$name.language")

    override fun release() {
        super.release()
        played.release()
        repeatPlayed.release()
        opened.release()
        bookmarked.release()
        searched.release()
        topic.release()
        duration.release()
        sort.release()
        language.release()
    }

    /**
     * Writes into result in place, so calls for both categories and for every day in a range share
     * one map per talk.
     */
    private fun aggregate(events: ArrayList<JSONObject>, category: String, result: ArrayMap<String, Any>) {
        for (event in events) {
            // Events without a name are grouped under the empty string.
            val talkName = event.optString("name", "")
            val itemStats = result.getOrPut(talkName) { ArrayMap<String, Any>() } as ArrayMap<String, Any>
            if (category == "played") {
                // Progress is logged as a Float and read back as a double; an event without it
                // counts as 0.0. For events of 0.3, 0.8 and 0.5, progress ends at 0.8.
                val progress = event.optDouble("progress", 0.0)
                // The stored progress starts at 0.0 and only grows.
                val stored = itemStats.getOrDefault("progress", 0.0) as Double
                // Keeps the larger of the new and stored progress for the talk across all
                // aggregated days: how far it was played.
                itemStats["progress"] = maxOf(progress, stored)
            } else if (category == "repeatPlayed") {
                // Indices are gathered in a set, so replaying index 4 three times and index 7 once
                // gives "repeated" = {4, 7}; a missing index counts as 0.
                val index = event.optInt("index", 0)
                val stored = itemStats.getOrPut("repeated") { ArraySet<Int>() } as ArraySet<Int>
                stored.add(index)
            }
        }
    }

    /**
     * Each call adds a separate event, and aggregate later keeps only the largest progress.
     */
    fun logPlayed(name: String, progress: Float) {
        val now = Date()
        record(now)
        val event = JSONObject()
        event.put("name", name)
        event.put("progress", progress)
        played.add(now, event)
    }

    fun logRepeatPlayed(name: String, index: Int) {
        val now = Date()
        record(now)
        val event = JSONObject()
        event.put("name", name)
        event.put("index", index)
        repeatPlayed.add(now, event)
    }

    fun logOpened(name: String) {
        val now = Date()
        record(now)
        val event = JSONObject()
        event.put("name", name)
        opened.add(now, event)
    }

    fun logBookmarked(name: String) {
        val now = Date()
        record(now)
        val event = JSONObject()
        event.put("name", name)
        bookmarked.add(now, event)
    }

    /**
     * Search, topic, duration, sort and language events carry no talk name, so aggregate would
     * group them under the empty string.
     */
    fun logSearched(keyword: String) {
        val now = Date()
        record(now)
        val event = JSONObject()
        event.put("keyword", keyword)
        searched.add(now, event)
    }

    fun logTopic(value: String) {
        val now = Date()
        record(now)
        val event = JSONObject()
        event.put("topic", value)
        topic.add(now, event)
    }

    fun logDuration(value: String) {
        val now = Date()
        record(now)
        val event = JSONObject()
        event.put("duration", value)
        duration.add(now, event)
    }

    fun logSort(value: String) {
        val now = Date()
        record(now)
        val event = JSONObject()
        event.put("sort", value)
        sort.add(now, event)
    }

    fun logLanguage(value: String) {
        val now = Date()
        record(now)
        val event = JSONObject()
        event.put("language", value)
        language.add(now, event)
    }

    /**
     * Only the played and repeatPlayed stores are read, so the other categories never show up in
     * the returned map.
     */
    fun getDayStats(date: Date): ArrayMap<String, Any> {
        val result = ArrayMap<String, Any>()
        played.get(date)?.let { aggregate(it, "played", result) }
        repeatPlayed.get(date)?.let { aggregate(it, "repeatPlayed", result) }
        return result
    }

    fun getRangeStats(d0: Date, d1: Date): ArrayMap<String, Any> {
        val result = ArrayMap<String, Any>()
        // The loop covers every day from d0 to d1 inclusive; a negative day count returns an empty
        // map.
        val delta = d0.daysBetween(d1)
        if (delta < 0) {
            return result
        }
        for (i in 0..delta) {
            val date = d0.addDays(i)
            played.get(date)?.let { aggregate(it, "played", result) }
            repeatPlayed.get(date)?.let { aggregate(it, "repeatPlayed", result) }
        }
        return result
    }
}
