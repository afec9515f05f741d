package app.talk;

/**
 * View resource ids of the hint keyboard.
 */
public abstract class IdRes {
    // The typing page's input buffer (fragment_typing), the one its text watcher and keypad fill.
    public static final int editInput = R.id.txtBuffer;
}
