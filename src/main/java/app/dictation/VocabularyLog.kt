/*
 * Records vocabulary activity, namely word searches, word bookmarks and replays of a word within a
 * talk line, as dated JSON events in three stores. Each log method calls the inherited
 * record(now), lowercases the word and appends one event. getDayStats and getRangeStats run the
 * stored events through aggregate into one map keyed by word. In that map, searched and bookmarked
 * are true flags and repeatPlayed is the set of talk lines where the word was replayed.
 */
package app.dictation

import androidx.collection.ArrayMap
import androidx.collection.ArraySet
import app.ui.ActivityLogger
import app.ui.EventStore
import app.ui.addDays
import app.ui.daysBetween
import java.util.Date
import java.util.Locale
import org.json.JSONObject

class VocabularyLog : ActivityLogger("vocabulary") {
    private val searched = EventStore("$name.searched")
    private val bookmarked = EventStore("$name.bookmarked")
    private val repeatPlayed = EventStore("$name.repeatPlayed")

    override fun release() {
        super.release()
        searched.release()
        bookmarked.release()
        repeatPlayed.release()
    }

    private fun aggregate(events: ArrayList<JSONObject>, category: String, result: ArrayMap<String, Any>) {
        for (event in events) {
            // Words were lowercased when logged; an event without a word is grouped under the
            // empty string.
            val word = event.optString("word", "")
            val wordStats = result.getOrPut(word) { ArrayMap<String, Any>() } as ArrayMap<String, Any>
            if (category == "repeatPlayed") {
                val talkName = event.optString("name", "")
                val index = event.optInt("index", 0)
                // Replaying "run" at index 2 of talk A twice and at index 4 once gives {"A-2",
                // "A-4"}; in getRangeStats the set also merges repeats across days.
                val stored = wordStats.getOrPut(category) { ArraySet<String>() } as ArraySet<String>
                stored.add("$talkName-$index")
            } else {
                // A flag, so repeated searches or bookmarks of a word still give true.
                wordStats[category] = true
            }
        }
    }

    fun logSearched(word: String) {
        val now = Date()
        record(now)
        val event = JSONObject()
        // Lowercasing uses the default locale, so keys depend on the device's locale.
        event.put("word", word.lowercase(Locale.getDefault()))
        searched.add(now, event)
    }

    fun logBookmarked(word: String) {
        val now = Date()
        record(now)
        val event = JSONObject()
        event.put("word", word.lowercase(Locale.getDefault()))
        bookmarked.add(now, event)
    }

    fun logRepeatPlayed(word: String, name: String, index: Int) {
        val now = Date()
        record(now)
        val event = JSONObject()
        event.put("word", word.lowercase(Locale.getDefault()))
        event.put("name", name)
        event.put("index", index)
        repeatPlayed.add(now, event)
    }

    fun getDayStats(date: Date): ArrayMap<String, Any> {
        val result = ArrayMap<String, Any>()
        searched.get(date)?.let { aggregate(it, "searched", result) }
        bookmarked.get(date)?.let { aggregate(it, "bookmarked", result) }
        repeatPlayed.get(date)?.let { aggregate(it, "repeatPlayed", result) }
        return result
    }

    fun getRangeStats(d0: Date, d1: Date): ArrayMap<String, Any> {
        val result = ArrayMap<String, Any>()
        // Days from d0 through d1 are included; if d1 is before d0, the result is empty.
        val delta = d0.daysBetween(d1)
        if (delta < 0) {
            return result
        }
        for (i in 0..delta) {
            val date = d0.addDays(i)
            searched.get(date)?.let { aggregate(it, "searched", result) }
            bookmarked.get(date)?.let { aggregate(it, "bookmarked", result) }
            repeatPlayed.get(date)?.let { aggregate(it, "repeatPlayed", result) }
        }
        return result
    }
}
