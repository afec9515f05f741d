package app.talk;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import app.dictation.IconProvider;
import app.ui.Drawables;

/**
 * The tab and drawer icons come from the shared drawable factory with its default arguments.
 */
public final class TabIconProvider extends IconProvider {

    @NonNull
    public Drawable getAllTalksIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.ic_all_talks, 0, 2, null);
    }

    @NonNull
    public Drawable getCustomTabIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.ic_custom_tab, 0, 2, null);
    }

    @NonNull
    public Drawable getHomepageIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.ic_homepage, 0, 2, null);
    }

    @NonNull
    public Drawable getContactIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.ic_contact, 0, 2, null);
    }

    @NonNull
    public Drawable getWebsiteIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.ic_website, 0, 2, null);
    }

    @NonNull
    public Drawable getRateIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.ic_rate, 0, 2, null);
    }

    @NonNull
    public Drawable getMoreAppsIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.ic_more_apps, 0, 2, null);
    }
}
