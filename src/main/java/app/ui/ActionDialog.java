/*
 * Shows an OptionsFragment inside a dimmed overlay whose size comes from the display width and the
 * fragment's item count. The fragment sits in a FragmentContainerView that serves as the overlay's
 * content view, and getHostFragment reads it back from there for showAt and for back handling.
 * showAt notifies the fragment, resizes the content and then shows the overlay. dismiss passes
 * dismissWith a completion that calls the Callback's onConfirm when one is set, and both a
 * backdrop tap and a handled back press go through dismiss.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import app.talk.AppContext;

import java.util.Collection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ActionDialog extends OverlayBase {
    private Callback callback;

    /**
     * Bit 2 of the mask marks the second argument as left out, so the completion becomes null.
     */
    public static void showAt$default(ActionDialog actionDialog, View sender, Function0 function0, int i, Object marker) {
        if ((i & 2) != 0) {
            function0 = null;
        }
        actionDialog.showAt(sender, function0);
    }

    private static final void onBackdropClick(ActionDialog actionDialog, View view) {
        Intrinsics.checkNotNullParameter(actionDialog, "this$0");
        actionDialog.dismiss();
    }

    private static final void onContentClick(View view) {
    }

    public final OptionsFragment getHostFragment() {
        // This cast depends on the constructor passing a FragmentContainerView as the content
        // view; any other content view would fail here.
        return (OptionsFragment) ((FragmentContainerView) (getContentView())).getFragment();
    }

    public final Callback getCallback() {
        return this.callback;
    }

    public boolean handleBackPressed() {
        // The fragment gets the first chance to handle back; only when it declines does a dialog
        // that is still showing close itself, and a hidden one returns false.
        if (getHostFragment().consumeBack()) {
            return true;
        }
        if (!isHidden()) {
            dismiss();
            return true;
        }
        return false;
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    public final void showMenu(View sender) {
        showAt(sender, null);
    }

    public final void showAt(View sender, final Function0<Unit> callback) {
        Intrinsics.checkNotNullParameter(sender, "sender");
        getHostFragment().onShown();
        OptionsFragment.ItemSource itemSource = getHostFragment().getItemSource();
        // Without an item source the size set in the constructor is kept.
        Collection items = itemSource != null ? itemSource.getItems() : null;
        if (items != null) {
            AppConfig appConfig = AppContext.current;
            // With a 300 dp display, width is clampInt(250, 200, 400) = 250, and three items give
            // clampInt(150, 170, 250) = 170, so the content is 250 by 170 dp before conversion to
            // pixels.
            int i = MathUtilsKt.clampInt(appConfig.getDisplay().getWidth() - 50, 200, 400);
            int i2 = MathUtilsKt.clampInt(items.size() * 50, 170, appConfig.getDisplay().getWidth() - 50);
            setContentSize(MathUtilsKt.dpToPx(i), MathUtilsKt.dpToPx(i2));
        }
        super.show(sender, null, () -> {
            if (callback != null) {
                callback.invoke();
            }
            return Unit.INSTANCE;
        });
    }

    public interface Callback {
        void onConfirm();
    }

    @Override
    public void dismiss() {
        // onConfirm runs in the completion of the dismissal, so it fires on each close through
        // this method, including the backdrop tap wired in the constructor.
        super.dismissWith(null, () -> {
            Callback callback = ActionDialog.this.getCallback();
            if (callback != null) {
                callback.onConfirm();
            }
            return Unit.INSTANCE;
        });
    }

    public ActionDialog(HostActivity act, ViewGroup parent, OptionsFragment fragment) {
        super(act, parent, new FragmentContainerView(act, fragment));
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(fragment, "fragment");

        final FragmentContainerView containerView = (FragmentContainerView) getContentView();
        getRoot().setBackground(new ColorDrawable(Color.argb(128, 0, 0, 0)));
        AppContext appContext = AppContext.current;
        int i = MathUtilsKt.clampInt(appContext.getDisplay().getWidth() - 20, 200, 500);
        setContentSize(MathUtilsKt.dpToPx(i), MathUtilsKt.dpToPx(250));
        setBackgroundColor(Color.argb(255, 255, 255, 255));
        Drawable d = appContext.getStyles().getDialogBackground();
        DrawableTint.tint(d, appContext.getColors().getPrimary());
        containerView.setBackground(d);
        final ActionDialog dialog = this;
        getRoot().setOnClickListener(v -> onBackdropClick(dialog, v));
        // The empty listener makes the content clickable, so taps inside it are consumed there
        // instead of reaching the root listener that dismisses.
        getContentView().setOnClickListener(v -> onContentClick(v));
    }

    /** With a new OptionsFragment as its content. */
    public ActionDialog(HostActivity act, ViewGroup parent) {
        this(act, parent, new OptionsFragment());
    }

    public ActionDialog(HostActivity act, ViewGroup parent, OptionsFragment fragment, int defaultMask, DefaultConstructorMarker marker) {
        // Bit 4 of the mask marks the fragment argument as left out, and a fresh OptionsFragment
        // replaces it.
        this(act, parent, (defaultMask & 4) != 0 ? new OptionsFragment() : fragment);
    }
}
