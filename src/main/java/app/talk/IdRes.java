package app.talk;

/**
 * View resource ids of the hint keyboard.
 */
public abstract class IdRes {
    public static final int editInput = R.id.editInput;
}
