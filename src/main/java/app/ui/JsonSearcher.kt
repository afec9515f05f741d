/*
 * Looks up a value using a JSON spec that holds regex patterns and an optional "j" array of field
 * names. A non-null key is matched against the spec's patterns first, and if any pattern matches,
 * the first capture group of the first match is cut out of the key. Otherwise the "j" fields are
 * tried in order against a data object. The list variants walk several data objects and stop at
 * the first non-null result, and findString turns whatever findInObject yields into text.
 */
package app.ui

import org.json.JSONArray
import org.json.JSONObject

abstract class JsonSearcher {

    protected fun findValue(
        key: String?,
        json: Any?,
        list: ArrayList<JSONObject>?,
    ): Any? {
        return findValueInList(key, json, list,
            ppKey = {s: String -> s})
    }

    /**
     * ppKey rewrites each "j" field name before the lookup; findValue passes the identity
     * function.
     */
    protected fun findValueInList(
        key: String?,
        json: Any?,
        list: ArrayList<JSONObject>?,
        ppKey: (String) -> String,
    ): Any? {
        if (list == null) {
            return null
        }
        for (obj in list) {
            val value = findInObjectWith(key, json, obj, ppKey)
            if (value != null) {
                return value
            }
        }
        return null
    }

    // Overrides may read the object with the throwing JSON getters.
    @Throws(org.json.JSONException::class)
    protected open fun findInObject(key: String?, json: Any?, obj: JSONObject?): Any? {
        return findInObjectWith(key, json, obj,
            ppKey = { s: String -> s } )
    }

    protected fun findInObjectWith(
            key: String?,
            json: Any?,
            obj: JSONObject?,
            ppKey: (String) -> String,
        ): Any? {
        if (key != null) {
            val matches = findBestMatches(key, json)
            // A pattern match decides the outcome even when the pattern has no capture group; the
            // result is then null and the "j" fields are not tried.
            if (matches.size > 0) {
                val match = matches[0]
                if (match.groups.size < 2) {
                    return null
                }
                return key.substring(match.groups[1]!!.range)
            }
        }
        // A JSONArray spec can only supply patterns, so without a JSONObject spec there are no
        // fields to look up.
        if (obj == null || json !is JSONObject) {
            return null
        }
        val jArray = optArray(json, "j")
        for (k in 0 until jArray.length()) {
            val field = jArray.optString(k, "")
            // Null entries read as the empty fallback and, like empty strings, are skipped.
            if (field.isNotEmpty()) {
                val value = JsonUtils.find(obj, ppKey(field))
                if (value != null) {
                    return value
                }
            }
        }
        return null
    }

    protected fun findStringInList(key: String?, json: Any?, list: ArrayList<JSONObject>?): String? {
        if (list == null) {
            return null
        }
        for (obj in list) {
            val value = findString(key, json, obj)
            if (value != null) {
                return value
            }
        }
        return null
    }

    /**
     * Goes through the overridable findInObject, so subclass lookups apply, and non-string values
     * such as numbers come back through toString.
     */
    protected fun findString(key:String?, json:Any?, obj: JSONObject?): String? {
        val value =  findInObject(key, json, obj) ?: return null
        if (value is String) {
            return value
        }
        return value.toString()
    }

    protected fun findAllMatches(query: String, json: Any?): ArrayList<MatchResult> {
        val matches = ArrayList<MatchResult>()
        if (json is JSONObject) {
            val obj = json
            val keys = obj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // The "j" key holds field names rather than a pattern, so it is left out of
                // matching.
                if (key == "j") {
                    continue
                }
                val value = obj.optString(key, "")
                matches.addAll(Regex(value, RegexOption.IGNORE_CASE).findAll(query))
            }
        } else if (json is JSONArray) {
            for (i in 0 until json.length()) {
                val key = json[i] as String
                matches.addAll(Regex(key, RegexOption.IGNORE_CASE).findAll(query))
            }
        }
        return matches
    }

    protected fun findBestMatches(query: String, json: Any?): ArrayList<MatchResult> {
        var longest: Sequence<MatchResult>? = null
        if (json is JSONObject) {
            val obj = json
            val keys = obj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                if (key == "j") {
                    continue
                }
                val value = obj.optString(key, "")
                val matches = Regex(value, RegexOption.IGNORE_CASE).findAll(query)
                // Picks the pattern with the most matches in query, not the longest match, and on
                // a tie the earlier pattern wins because the test is strict. Example: patterns "a"
                // and "b" against "aab" give 2 and 1 matches, so the results for "a" are returned.
                if (longest == null || longest.count() < matches.count()) {
                    longest = matches
                }
            }
        } else if (json is JSONArray) {
            for (i in 0 until json.length()) {
                val key = json[i] as String
                val matches = Regex(key, RegexOption.IGNORE_CASE).findAll(query)
                if (longest == null || longest.count() < matches.count()) {
                    longest = matches
                }
            }
        }
        val list = ArrayList<MatchResult>()
        if (longest != null) {
            list.addAll(longest)
        }
        return list
    }

}
