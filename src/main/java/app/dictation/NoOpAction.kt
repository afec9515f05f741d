package app.dictation

/**
 * One shared instance for places that need a Function0<Unit> callback.
 */
object NoOpAction : Function0<Unit> {
    // Intentionally does nothing.
    override fun invoke() {
    }
}
