package app.talk

// Cache files (e.g. the caption pages "fytc.cache.<vid>") live in the app's cache folder.
fun cacheFilePath(name: String): String = AppFiles.`cachePath$default`(name, null, 1, null)
