/*
 * Supplies the app's UI icons as Drawable objects. Icon-font glyphs keyed by string resources come
 * from the shared Drawables.factory. A handful of icons (default, back, next, home, down, up) are
 * instead loaded as drawable resources against the activity the tracker reports as current, with a
 * blank fallback. No state is kept in this class, so every getter performs its lookup on each
 * call.
 */
package app.dictation;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.talk.AppContext;
import app.talk.ResourceIds;
import app.talk.StringRes;

import app.ui.BaseActivity;
import app.ui.Drawables;

/**
 * Most icons are loaded through Drawables.factory with the default size argument. The others load
 * a drawable resource from the current activity instead.
 */
public abstract class IconProvider {
    /**
     * getDrawable$default is the Kotlin default-argument bridge: the mask 2 sets the second
     * parameter's bit, so the 0 passed as the size is ignored and the factory's own default
     * applies, and the trailing null is the unused marker. The other glyph getters follow this
     * same pattern.
     */
    public final Drawable getMicIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.mic, 0, 2, null);
    }

    public final Drawable getTrashIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.trash, 0, 2, null);
    }

    public final Drawable getPlayIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.play, 0, 2, null);
    }

    public final Drawable getPauseIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.pause, 0, 2, null);
    }

    public final Drawable getSendIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.send, 0, 2, null);
    }

    public final Drawable getDeleteIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.delete, 0, 2, null);
    }

    public final Drawable getSpeakerIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.speaker, 0, 2, null);
    }

    public final Drawable getLockIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.lock, 0, 2, null);
    }

    public final Drawable getStopIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.stop, 0, 2, null);
    }

    public final Drawable getCloseIcon() {
        // Unlike the other glyph getters, this passes an explicit size of 25 instead of taking the
        // factory's default.
        return Drawables.factory.getDrawable(StringRes.close, 25);
    }

    // A lit and an unlit rating star.
    public final Drawable getStarOn() {
        // Both stars use R.string keys directly rather than StringRes fields.
        return Drawables.Factory.getDrawable$default(Drawables.factory, app.talk.R.string.fa_star, 0, 2, null);
    }

    public final Drawable getStarOff() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, app.talk.R.string.fa_star_o, 0, 2, null);
    }

    public final Drawable getSettingsIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.settings, 0, 2, null);
    }

    public final Drawable getSearchIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.search, 0, 2, null);
    }

    public final Drawable getPreviewIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.preview, 0, 2, null);
    }

    public final Drawable getMenuIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.menu, 0, 2, null);
    }

    // Returns a blank placeholder when the drawable cannot be loaded.
    public final Drawable getDefaultIcon() {
        // The tracker's current activity supplies the resources and theme. If no activity is
        // current, checkNotNull on the next line throws a NullPointerException rather than falling
        // back, so this must be called while an activity is tracked.
        BaseActivity context = AppContext.instance.getActivityTracker().getCurrent();
        Intrinsics.checkNotNull(context);

        // ContextCompat.getDrawable resolves the resource against the activity's theme and can
        // return null, which the check below covers.
        Drawable icon = ContextCompat.getDrawable(context, ResourceIds.defaultIcon);


        if(icon == null){
            // A ColorDrawable built without a color starts at color 0, fully transparent, so
            // callers get a non-null drawable with nothing visible.
            icon =  new ColorDrawable();
        }

        return icon;
    }

    public final Drawable getInfoIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.info, 0, 2, null);
    }

    public final Drawable getRetryIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.retry, 0, 2, null);
    }

    public final Drawable getRefreshIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.refresh, 0, 2, null);
    }

    public final Drawable getHelpIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.help, 0, 2, null);
    }

    public final Drawable getSaveIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.save, 0, 2, null);
    }

    public final Drawable getBackIcon() {
        // Same pattern as getDefaultIcon: the tracked current activity, ResourceIds.backIcon, and
        // a transparent ColorDrawable if the lookup yields null.
        BaseActivity context = AppContext.instance.getActivityTracker().getCurrent();
        Intrinsics.checkNotNull(context);

        Drawable icon = ContextCompat.getDrawable(context, ResourceIds.backIcon);

        if(icon == null){
            icon =  new ColorDrawable();
        }

        return icon;
    }

    public final Drawable getNextIcon() {
        // Same lookup and fallback as getDefaultIcon, using ResourceIds.nextIcon.
        BaseActivity context = AppContext.instance.getActivityTracker().getCurrent();
        Intrinsics.checkNotNull(context);

        Drawable icon = ContextCompat.getDrawable(context, ResourceIds.nextIcon);

        if(icon == null){
            icon =  new ColorDrawable();
        }

        return icon;
    }

    public final Drawable getAddIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.add, 0, 2, null);
    }

    public final Drawable getHomeIcon() {
        // Same lookup and fallback as getDefaultIcon, using ResourceIds.homeIcon.
        BaseActivity context = AppContext.instance.getActivityTracker().getCurrent();
        Intrinsics.checkNotNull(context);

        Drawable icon = ContextCompat.getDrawable(context, ResourceIds.homeIcon);

        if(icon == null){
            icon =  new ColorDrawable();
        }

        return icon;
    }

    public final Drawable getWarnIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.warn, 0, 2, null);
    }

    public final Drawable getEditIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.edit, 0, 2, null);
    }

    public final Drawable getDownIcon() {
        // Same lookup and fallback as getDefaultIcon, using ResourceIds.downIcon.
        BaseActivity context = AppContext.instance.getActivityTracker().getCurrent();
        Intrinsics.checkNotNull(context);

        Drawable icon = ContextCompat.getDrawable(context, ResourceIds.downIcon);

        if(icon == null){
            icon =  new ColorDrawable();
        }

        return icon;
    }

    public final Drawable getUpIcon() {
        // Same lookup and fallback as getDefaultIcon, using ResourceIds.upIcon.
        BaseActivity context = AppContext.instance.getActivityTracker().getCurrent();
        Intrinsics.checkNotNull(context);

        Drawable icon = ContextCompat.getDrawable(context, ResourceIds.upIcon);

        if(icon == null){
            icon =  new ColorDrawable();
        }

        return icon;
    }

    public final Drawable getCopyIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.copy, 0, 2, null);
    }

    public final Drawable getShareIcon() {
        return Drawables.Factory.getDrawable$default(Drawables.factory, StringRes.share, 0, 2, null);
    }
}
