/*
 * Base for controllers that own an Android view and a LoadMode. It keeps the listener and the
 * mode, which starts as AudioVideoSeparately, and moves the subclass's view into a LinearLayout on
 * request.
 */
package app.media;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

public abstract class MediaController extends MediaPlayer {

    private final MediaPlayerListener listener;
    private LoadMode loadMode;

    public MediaController(MediaPlayerListener listener) {
        super();
        Intrinsics.checkNotNullParameter(listener, "listener");

        this.listener = listener;
        this.loadMode = LoadMode.AudioVideoSeparately;
    }

    public final void setLoadMode(LoadMode loadMode) {
        Intrinsics.checkNotNullParameter(loadMode, "<set-?>");
        this.loadMode = loadMode;
    }

    public final void attachTo(LinearLayout vg) {
        Intrinsics.checkNotNullParameter(vg, "vg");

        // detachView removes every child of the view's current parent, not just this view, so the
        // view can then be added with no existing parent.
        detachView();

        View view = this.getView();
        // getView must not return null here; checkNotNull throws otherwise.
        Intrinsics.checkNotNull(view);
        vg.addView(view);

        // -1 is MATCH_PARENT for both width and height, so the view fills the layout.
        view.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        vg.bringChildToFront(view);
    }

    public final MediaPlayerListener getListener() {
        return this.listener;
    }

    public final LoadMode getLoadMode() {
        return this.loadMode;
    }

    public final void detachView() {
        View view = this.getView();
        Intrinsics.checkNotNull(view);
        ViewParent viewParent = view.getParent();

        // Nothing happens when the view has no parent or its parent is not a ViewGroup.
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeAllViews();
        }

    }

    public abstract View getView();

    public abstract boolean hasVideo();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public static enum LoadMode {
        AudioVideoSeparately,
        Audio,
        Video
    }
}
