/*
 * Joins keywords into one string: ["a", "b"] gives "a, b", and an empty list gives "".
 */
package app.ui

/** The keywords as the keyword lists' titles show them: joined by ", ". */
object KeywordFormatter {
    @JvmStatic
    fun format(keywords: List<String>): String = keywords.joinToString(", ")
}
