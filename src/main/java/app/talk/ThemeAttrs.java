package app.talk;

/**
 * Fixed theme attribute resource ids; they must match the ids generated for the app's resources.
 */
public abstract class ThemeAttrs {
    public static final int attrPrimary = 2130772007;
    public static final int attrSecondary = 2130772008;
    public static final int attrTertiary = 2130772009;
    public static final int attrQuaternary = 2130772010;
}
