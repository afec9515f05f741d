/*
 * Pops up a ChoiceFragment in an overlay over a dimmed backdrop, anchored at a view through
 * showAt. Dismissal, from a back press or a backdrop tap, goes through showActions, which animates
 * the overlay out and then notifies the optional ActionListener. While the fragment's selection is
 * enabled, the back key is swallowed without dismissing.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import app.talk.AppContext;

public final class ActionSheet extends OverlayBase {
    private ActionListener listener;

    public interface ActionListener {
        void onActionSelected();
    }

    public final ChoiceFragment getChoiceFragment() {
        // The content view is the FragmentContainerView built in the constructor, so this cast holds.
        return (ChoiceFragment) ((FragmentContainerView) getContentView()).getFragment();
    }

    public final ActionListener getListener() {
        return this.listener;
    }

    /**
     * Returns whether the back press was consumed.
     */
    public boolean onBackPressed() {
        // Selection mode comes first: the press is consumed, but the sheet stays open.
        if (getChoiceFragment().isSelectionEnabled()) {
            return true;
        }
        // A hidden sheet leaves the press to the next handler.
        if (isHidden()) {
            return false;
        }
        showActions();
        return true;
    }

    public final void setListener(ActionListener actionListener) {
        this.listener = actionListener;
    }

    public final void showAt(View view, kotlin.jvm.functions.Function0 onShown) {
        super.showFrom(view, null, onShown);
    }

    public void showActions() {
        // Reads the listener when it runs, not when it is built, so the listener current at that
        // moment is the one told; a null listener is skipped.
        final class DismissCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
            DismissCallback() {
                super(0);
            }

            public final void notifyListener() {
                ActionListener listener = ActionSheet.this.getListener();
                if (listener != null) {
                    listener.onActionSelected();
                }
            }

            @Override
            public Object invoke() {
                notifyListener();
                return kotlin.Unit.INSTANCE;
            }
        }
        super.animateOut(null, new DismissCallback());
    }

    public ActionSheet(HostActivity hostActivity, ViewGroup viewGroup, ChoiceFragment choiceFragment) {
        super(hostActivity, viewGroup, new FragmentContainerView(hostActivity, choiceFragment));
        View content = (FragmentContainerView) getContentView();
        // Alpha 128 of 255 makes the backdrop roughly half-opaque black.
        getBackdrop().setBackground(new ColorDrawable(Color.argb(128, 0, 0, 0)));
        setContentSize(MathUtilsKt.dp(200), MathUtilsKt.dp(60));
        setArrowColor(Color.argb(255, 255, 255, 255));
        Drawable drawable = AppContext.instance.getTabIcons().getPopupBackground();
        // The popup drawable is tinted white so it matches the white arrow.
        DrawableTint.tint(drawable, Color.argb(255, 255, 255, 255));
        content.setBackground(drawable);
        ActionSheet actionSheet = this;
        // Tapping outside the content dismisses the sheet the same way a back press does.
        getBackdrop().setOnClickListener(view -> onBackdropClicked(actionSheet, view));
        getContentView().setOnClickListener(view -> onContentClicked(view));
    }

    public ActionSheet(HostActivity hostActivity, ViewGroup viewGroup, ChoiceFragment choiceFragment, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Kotlin default-argument bridge: bit 4 means choiceFragment was omitted, so a new
        // ChoiceFragment is created.
        this(hostActivity, viewGroup, (mask & 4) != 0 ? new ChoiceFragment() : choiceFragment);
    }

    private static final void onBackdropClicked(ActionSheet actionSheet, View view) {
        actionSheet.showActions();
    }

    // Consumes clicks on the content so they do not reach the backdrop.
    private static final void onContentClicked(View view) {
    }
}
