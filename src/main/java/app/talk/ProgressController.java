/*
 * Holds no state and has only an empty constructor.
 */
package app.talk;

/**
 * The progress holder that StateHolder creates on first use; its callers read no members of it.
 */
public final class ProgressController {
    public ProgressController() {
    }
}
