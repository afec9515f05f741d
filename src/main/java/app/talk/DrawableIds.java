package app.talk;

/**
 * Fixed drawable resource ids; they must match the ids generated for the app's resources.
 */
public abstract class DrawableIds {
    public static final int iconPrimary = 2131230720;
    public static final int iconSecondary = 2131230721;
}
