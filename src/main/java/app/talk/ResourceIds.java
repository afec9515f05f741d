/*
 * Lists drawable ids as constants equal to their R.drawable entries. Most use upper-case ICON_
 * names; the rest use camel case.
 */
package app.talk;

/**
 * Drawable resource ids of the icons.
 */
public abstract class ResourceIds {
    public static final int ICON_ADD = R.drawable.icon_add;
    public static final int ICON_CLOSE = R.drawable.icon_close;
    /**
     * ICON_DEFAULT and defaultIcon hold the same id, R.drawable.icon_default.
     */
    public static final int ICON_DEFAULT = R.drawable.icon_default;
    public static final int ICON_DISABLED = R.drawable.icon_disabled;
    public static final int ICON_EDIT = R.drawable.icon_edit;
    public static final int ICON_ERROR = R.drawable.icon_error;
    public static final int ICON_FOCUSED = R.drawable.icon_focused;
    public static final int ICON_HEART = R.drawable.icon_heart;
    public static final int ICON_HOVER = R.drawable.icon_hover;
    public static final int ICON_INFO = R.drawable.icon_info;
    public static final int ICON_MENU = R.drawable.icon_menu;
    public static final int ICON_PRESSED = R.drawable.icon_pressed;
    public static final int ICON_REMOVE = R.drawable.icon_remove;
    public static final int ICON_SEARCH = R.drawable.icon_search;
    public static final int ICON_SELECTED = R.drawable.icon_selected;
    public static final int ICON_STAR = R.drawable.icon_star;
    public static final int ICON_SUCCESS = R.drawable.icon_success;
    public static final int ICON_WARNING = R.drawable.icon_warning;
    /**
     * The camel-case names point to icon_ drawables with other names: backIcon is icon_back, and
     * homeIcon is icon_home.
     */
    public static final int backIcon = R.drawable.icon_back;
    public static final int defaultIcon = R.drawable.icon_default;
    public static final int downIcon = R.drawable.icon_down;
    public static final int homeIcon = R.drawable.icon_home;
    public static final int nextIcon = R.drawable.icon_next;
    public static final int upIcon = R.drawable.icon_up;
}
