/*
 * Gives AppFiles path helpers short Kotlin names, and makes TalkUpdater another name for
 * BookmarkStore.
 */
package app.talk

/** The list screens' names for their files: a screen's saved state, and a talk's two cached thumbnails. */
fun statePath(name: String): String = AppFiles.prefsPath(name)

val String.fileName: String get() = AppFiles.getSmallImageUrl(this)

val String.fileNameAlt: String get() = AppFiles.largeImageUrl(this)

typealias TalkUpdater = BookmarkStore
