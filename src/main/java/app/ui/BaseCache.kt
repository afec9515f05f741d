/*
 * Thin Kotlin layer that forwards each lookup unchanged to a JsonSearcher function, so subclasses
 * read rule results under these names without calling the searcher's own.
 */
package app.ui

import org.json.JSONObject

/**
 * Base of the caches that pull values out of fetched pages by server rules: the JsonSearcher rule
 * lookups under the names the caches use.
 */
abstract class BaseCache : JsonSearcher() {

    // The rule's patterns are matched against key first; without a match the rule's "j" fields are
    // looked up in obj.
    protected fun getValue(key: String?, rule: Any?, obj: JSONObject?): Any? = findInObject(key, rule, obj)

    /**
     * Same rule lookup as getValue, but through findString, so the result comes back as a String
     * or null.
     */
    protected fun getStringValue(key: String?, rule: Any?, obj: JSONObject?): String? = findString(key, rule, obj)

    // Every match of every pattern of the rule in text, pattern by pattern.
    protected fun parseMatches(text: String, rule: Any?): ArrayList<MatchResult> = findAllMatches(text, rule)
}
