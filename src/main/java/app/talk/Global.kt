package app.talk

/** The list screens' name for the one AppContext. */
val Global: AppContext get() = AppContext.instance
