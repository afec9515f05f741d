package app.talk;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import app.dictation.IconProvider;
import app.ui.Drawables;

/**
 * Both icons come from the shared drawable factory with its default arguments.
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
}
