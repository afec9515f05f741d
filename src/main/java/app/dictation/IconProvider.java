package app.dictation;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.talk.AppContext;
import app.talk.ResourceIds;
import app.talk.StringRes;

import app.ui.AppActivity;
import app.ui.SpanApplier;

/**
 * Most icons are loaded through SpanApplier.ICONS with the default size argument. The others load
 * a drawable resource from the current activity instead.
 */
public abstract class IconProvider extends SpanApplier {
    public final Drawable getMicIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.mic, 0, 2, null);
    }

    public final Drawable getTrashIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.trash, 0, 2, null);
    }

    public final Drawable getPlayIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.play, 0, 2, null);
    }

    public final Drawable getPauseIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.pause, 0, 2, null);
    }

    public final Drawable getSendIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.send, 0, 2, null);
    }

    public final Drawable getDeleteIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.delete, 0, 2, null);
    }

    public final Drawable getSpeakerIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.speaker, 0, 2, null);
    }

    public final Drawable getLockIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.lock, 0, 2, null);
    }

    public final Drawable getStopIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.stop, 0, 2, null);
    }

    /**
     * This is the only icon with an explicit size of 25, rather than the default used by the other
     * loader calls.
     */
    public final Drawable getCloseIcon() {
        return SpanApplier.ICONS.loadSized(StringRes.close, 25);
    }

    public final Drawable getSettingsIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.settings, 0, 2, null);
    }

    public final Drawable getSearchIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.search, 0, 2, null);
    }

    public final Drawable getPreviewIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.preview, 0, 2, null);
    }

    public final Drawable getMenuIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.menu, 0, 2, null);
    }

    // Returns a blank placeholder when the drawable cannot be loaded.
    public final Drawable getDefaultIcon() {
        AppActivity context = AppContext.instance.getActivityTracker().getCurrent();
        Intrinsics.checkNotNull(context);

        Drawable icon = ContextCompat.getDrawable(context, ResourceIds.defaultIcon);


        if(icon == null){
            icon =  new ColorDrawable();
        }

        return icon;
    }

    public final Drawable getInfoIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.info, 0, 2, null);
    }

    public final Drawable getRetryIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.retry, 0, 2, null);
    }

    public final Drawable getRefreshIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.refresh, 0, 2, null);
    }

    public final Drawable getHelpIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.help, 0, 2, null);
    }

    public final Drawable getSaveIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.save, 0, 2, null);
    }

    /**
     * This requires a current activity and throws if the tracker has none. If the resource cannot
     * be loaded, an empty ColorDrawable is returned, so the result is never null.
     */
    public final Drawable getBackIcon() {
        AppActivity context = AppContext.instance.getActivityTracker().getCurrent();
        Intrinsics.checkNotNull(context);

        Drawable icon = ContextCompat.getDrawable(context, ResourceIds.backIcon);

        if(icon == null){
            icon =  new ColorDrawable();
        }

        return icon;
    }

    /**
     * The same rules as getBackIcon apply: a current activity is required, and an empty
     * ColorDrawable is returned when the resource fails to load.
     */
    public final Drawable getNextIcon() {
        AppActivity context = AppContext.instance.getActivityTracker().getCurrent();
        Intrinsics.checkNotNull(context);

        Drawable icon = ContextCompat.getDrawable(context, ResourceIds.nextIcon);

        if(icon == null){
            icon =  new ColorDrawable();
        }

        return icon;
    }

    public final Drawable getAddIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.add, 0, 2, null);
    }

    /**
     * A current activity is required. A missing drawable is replaced with an empty ColorDrawable.
     */
    public final Drawable getHomeIcon() {
        AppActivity context = AppContext.instance.getActivityTracker().getCurrent();
        Intrinsics.checkNotNull(context);

        Drawable icon = ContextCompat.getDrawable(context, ResourceIds.homeIcon);

        if(icon == null){
            icon =  new ColorDrawable();
        }

        return icon;
    }

    public final Drawable getWarnIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.warn, 0, 2, null);
    }

    public final Drawable getEditIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.edit, 0, 2, null);
    }

    /**
     * A current activity is required. A missing drawable is replaced with an empty ColorDrawable.
     */
    public final Drawable getDownIcon() {
        AppActivity context = AppContext.instance.getActivityTracker().getCurrent();
        Intrinsics.checkNotNull(context);

        Drawable icon = ContextCompat.getDrawable(context, ResourceIds.downIcon);

        if(icon == null){
            icon =  new ColorDrawable();
        }

        return icon;
    }

    /**
     * A current activity is required. A missing drawable is replaced with an empty ColorDrawable.
     */
    public final Drawable getUpIcon() {
        AppActivity context = AppContext.instance.getActivityTracker().getCurrent();
        Intrinsics.checkNotNull(context);

        Drawable icon = ContextCompat.getDrawable(context, ResourceIds.upIcon);

        if(icon == null){
            icon =  new ColorDrawable();
        }

        return icon;
    }

    public final Drawable getCopyIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.copy, 0, 2, null);
    }

    public final Drawable getShareIcon() {
        return SpanApplier.IconLoader.load$default(SpanApplier.ICONS, StringRes.share, 0, 2, null);
    }
}
