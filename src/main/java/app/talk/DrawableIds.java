package app.talk;

/**
 * Fixed resource ids; they must match the ids generated for the app's resources. The two fixed
 * ones are the font resources (pinned in res/values/public.xml); toastIcon is a drawable.
 */
public abstract class DrawableIds {
    public static final int iconPrimary = 2131230720;
    public static final int iconSecondary = 2131230721;
    public static final int toastIcon = R.drawable.icon_toast;
}
