package app.talk

/**
 * The Kotlin callers' name for a talk entry of the library (the maps' "item" values): a MovieItem.
 */
typealias TalkItem = MovieItem
