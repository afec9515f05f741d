/*
 * Records dictation activity as dated JSON events and aggregates them into per-talk and per-word
 * statistics for one day or a span of days. Each log method calls the inherited record(now) and
 * then adds one event to the store for its category. getDayStats and getRangeStats read the events
 * of each day, store by store, into a single result map through aggregate. Per-talk line counts
 * and completion flags go under the talk name, while incorrected, replayed and skipped words are
 * tallied under a shared "words" entry.
 */
package app.dictation

import androidx.collection.ArrayMap
import androidx.collection.ArraySet
import app.talk.DictationType
import app.ui.ActivityLogger
import app.ui.EventStore
import app.ui.addDays
import app.ui.daysBetween
import app.ui.extractNumber
import java.util.Date
import java.util.Locale
import org.json.JSONObject

class DictationLog : ActivityLogger("dictation") {
    /**
     * Each category has its own store named "$name." plus the category; the category strings
     * passed to aggregate must match the branches there, or events fall into the wrong branch.
     */
    private val started = EventStore("$name.started")
    private val finished = EventStore("$name.finished")
    private val completed = EventStore("$name.completed")
    private val incorrected = EventStore("$name.incorrected")
    private val replayed = EventStore("$name.replayed")
    private val skipped = EventStore("$name.skipped")

    /**
     * The parent is released first, then each of the six stores.
     */
    override fun release() {
        super.release()
        started.release()
        finished.release()
        completed.release()
        incorrected.release()
        replayed.release()
        skipped.release()
    }

    /**
     * Mutates result in place, so several calls, for several categories or days, accumulate into
     * the same map. For example, two Char-type started events with index 3 and one with index 5
     * give the talk "started-char-stored" = {3, 5} and "started-char" = 2.
     */
    private fun aggregate(events: ArrayList<JSONObject>, category: String, result: ArrayMap<String, Any>) {
        for (event in events) {
            // getString throws JSONException if an event has no name.
            val talkName = event.getString("name")
            // A talk entry is created even for word events, so every talk with any event in the
            // period appears in the result, possibly as an empty map.
            val itemStats = result.getOrPut(talkName) { ArrayMap<String, Any>() } as ArrayMap<String, Any>
            if (category == "incorrected" || category == "replayed" || category == "skipped") {
                // Per-word counts are kept in a shared "words" entry of the result, not per talk
                val wordResult = result.getOrPut("words") {
                    ArrayMap<String, Any>()
                } as ArrayMap<String, Any>
                val word = event.getString("word")
                if (word.isEmpty()) {
                    continue
                }
                // Words for which extractNumber returns a non-empty string are not tallied.
                if (word.extractNumber().isNotEmpty()) {
                    continue
                }
                // Case variants merge: "Hello" incorrected twice and "hello" replayed once give
                // words["hello"] = {incorrected: 2, replayed: 1}.
                val lword = word.lowercase(Locale.getDefault())
                val wordStats = wordResult.getOrPut(lword) { ArrayMap<String, Any>() } as ArrayMap<String, Any>
                val count = (wordStats[category] as Int? ?: 0) + 1
                wordStats[category] = count
                continue
            }
            // valueOf throws IllegalArgumentException if the stored text is not a DictationType
            // constant name.
            val type = DictationType.valueOf(event.getString("dictationType"))
            val name = "$category-${if (type == DictationType.Char) "char" else "word"}"
            // Completed is a flag set to true, not a count, so repeated completions still give
            // true.
            val value = if (category == "completed") {
                true
            } else {
                // Each index is counted only once per talk and category
                val inRange = "$name-stored"
                // The seen-index set is stored in result itself, so in getRangeStats an index
                // started on two different days still counts once.
                val stored = itemStats.getOrPut(inRange) { ArraySet<Int>() } as ArraySet<Int>
                // A missing index reads as 0.
                val index = event.optInt("index")
                if (index in stored) {
                    continue
                }
                stored.add(index)
                (itemStats[name] as Int? ?: 0) + 1
            }
            itemStats[name] = value
        }
    }

    fun logStarted(name: String, dictationType: DictationType, index: Int) {
        val now = Date()
        // With a single Date argument this calls the inherited record, not the three-argument
        // record declared below.
        record(now)
        val event = JSONObject()
        event.put("name", name)
        event.put("dictationType", dictationType.toString())
        event.put("index", index)
        started.add(now, event)
    }

    /** A typing start, recorded as a started dictation of that line. */
    fun record(name: String, dictationType: DictationType, index: Int) = logStarted(name, dictationType, index)

    /** A word test's first tap, recorded as a started dictation of that line. */
    fun recordWord(name: String, dictationType: DictationType, index: Int) = logStarted(name, dictationType, index)

    fun logFinished(name: String, dictationType: DictationType, index: Int) {
        val now = Date()
        record(now)
        val event = JSONObject()
        event.put("name", name)
        event.put("dictationType", dictationType.toString())
        event.put("index", index)
        finished.add(now, event)
    }

    /**
     * No index is stored, since completion is tracked per talk and dictation type only.
     */
    fun logCompleted(name: String, dictationType: DictationType) {
        val now = Date()
        record(now)
        val event = JSONObject()
        event.put("name", name)
        event.put("dictationType", dictationType.toString())
        completed.add(now, event)
    }

    fun logIncorrected(name: String, dictationType: DictationType, word: String) {
        // Blank names or words are dropped before record(now), so they leave no trace at all.
        if (name.isEmpty() || word.isEmpty()) {
            return
        }
        val now = Date()
        record(now)
        val event = JSONObject()
        event.put("name", name)
        event.put("dictationType", dictationType.toString())
        event.put("word", word)
        incorrected.add(now, event)
    }

    fun logReplayed(name: String, dictationType: DictationType, word: String) {
        if (name.isEmpty() || word.isEmpty()) {
            return
        }
        val now = Date()
        record(now)
        val event = JSONObject()
        event.put("name", name)
        event.put("dictationType", dictationType.toString())
        event.put("word", word)
        replayed.add(now, event)
    }

    fun logSkipped(name: String, dictationType: DictationType, word: String) {
        if (name.isEmpty() || word.isEmpty()) {
            return
        }
        val now = Date()
        record(now)
        val event = JSONObject()
        event.put("name", name)
        event.put("dictationType", dictationType.toString())
        event.put("word", word)
        skipped.add(now, event)
    }

    /**
     * Returns an empty map when no store has events for the date.
     */
    fun getDayStats(date: Date): ArrayMap<String, Any> {
        val result = ArrayMap<String, Any>()
        started.get(date)?.let { aggregate(it, "started", result) }
        finished.get(date)?.let { aggregate(it, "finished", result) }
        completed.get(date)?.let { aggregate(it, "completed", result) }
        incorrected.get(date)?.let { aggregate(it, "incorrected", result) }
        replayed.get(date)?.let { aggregate(it, "replayed", result) }
        skipped.get(date)?.let { aggregate(it, "skipped", result) }
        return result
    }

    fun getRangeStats(d0: Date, d1: Date): ArrayMap<String, Any> {
        val result = ArrayMap<String, Any>()
        // Both ends are inclusive: a delta of 2 aggregates d0, d0+1 and d0+2; a negative delta
        // returns an empty map.
        val delta = d0.daysBetween(d1)
        if (delta < 0) {
            return result
        }
        for (i in 0..delta) {
            val date = d0.addDays(i)
            started.get(date)?.let { aggregate(it, "started", result) }
            finished.get(date)?.let { aggregate(it, "finished", result) }
            completed.get(date)?.let { aggregate(it, "completed", result) }
            incorrected.get(date)?.let { aggregate(it, "incorrected", result) }
            replayed.get(date)?.let { aggregate(it, "replayed", result) }
            skipped.get(date)?.let { aggregate(it, "skipped", result) }
        }
        return result
    }
}
