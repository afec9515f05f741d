/*
 * Modal text popup over a dimmed background, hosting an `ActionFragment` that reports its action
 * back through `ActionListener`. `showText` stores the text and callbacks, sizes the popup to the
 * wrapped text, notifies the fragment, then shows the popup from the parent view. `onAction` hides
 * and then runs the confirm callback. A background tap only hides. Back presses go to the fragment
 * first.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import app.talk.AppContext;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TextPopup extends PopupView implements ActionFragment.ActionListener {
    private Function0 onConfirm;
    private Function0 onCancel;
    /**
     * Empty until the first `showText`; `getLabel` returns it.
     */
    private String text = "";

    public TextPopup(HostActivity act, ViewGroup parent, ActionFragment fragment) {
        super(act, parent, new FragmentContainerView(act, fragment));
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        // Registered as the fragment's listener, so the fragment's action reaches `onAction`.
        getActionFragment().setListener(this);
        View view = (FragmentContainerView) getContentView();
        // Alpha 128 black dims whatever lies under the popup.
        getBackground().setBackground(new ColorDrawable(Color.argb(128, 0, 0, 0)));
        int maxWidth = MathUtilsKt.dpToPx(300);
        AppContext context = AppContext.instance;
        // Width is the smaller of 300 dp and the long screen side minus 20 dp; a 280 dp long side
        // gives 260 dp. The 180 dp height is replaced in `showText`.
        setSize(MathUtilsKt.minInt(maxWidth, MathUtilsKt.dpToPx(context.getSettings().getLongSideDp()) - MathUtilsKt.dpToPx(20)), MathUtilsKt.dpToPx(180));
        Drawable drawable = context.getTabIcons().getPopupBackground();
        DrawableTint.applyTint(drawable, Color.argb(255, 255, 255, 255));
        view.setBackground(drawable);
        TextPopup popup = this;
        // A tap on the dimmed area hides the popup without running `onCancel`.
        getBackground().setOnClickListener(clicked -> onBackgroundClicked(popup, clicked));
        getContentView().setOnClickListener(clicked -> onContentClicked(clicked));
    }

    // Swallows clicks so they don't reach the dimmed background.
    private static final void onContentClicked(View view) {}

    /**
     * Hiding here runs neither callback.
     */
    private static final void onBackgroundClicked(TextPopup this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.hide();
    }

    public final ActionFragment getActionFragment() {
        return (ActionFragment) ((FragmentContainerView) getContentView()).getFragment();
    }

    public boolean handleBack() {
        // The fragment gets the first chance to consume the back press; only if it declines are
        // the popup's own rules applied.
        if (getActionFragment().handleBackPress()) {
            return true;
        }
        if (!isShown()) {
            hide();
            Function0 onCancel = this.onCancel;
            if (onCancel != null) {
                onCancel.invoke();
            }
            return true;
        }
        return false;
    }

    public final void showText(String s, Function0 onOK, Function0 onCancel) {
        Intrinsics.checkNotNullParameter(s, "s");
        Intrinsics.checkNotNullParameter(onOK, "onOK");
        text = s;
        this.onConfirm = onOK;
        this.onCancel = onCancel;
        int maxWidth = MathUtilsKt.dpToPx(300);
        AppConfig config = AppContext.instance;
        // Same width rule as the constructor, recomputed so the text can be measured at the final
        // width.
        int w = MathUtilsKt.minInt(maxWidth, MathUtilsKt.dpToPx(config.getSettings().getLongSideDp()) - MathUtilsKt.dpToPx(20));
        PopupSize bounds = StringUtilsKt.measureWrappedText(s, config.getFontHolder().getSecondaryFont(), config.getTalkListAdapter().getFontSize().getSize(), w);
        // Height is 160 dp of fixed space plus the measured height of the text wrapped at width
        // `w`.
        setSize(w, MathUtilsKt.dpToPx(160) + bounds.getHeight());
        getActionFragment().onShown();
        // The parent view itself acts as the sender, with no update or end callbacks.
        super.showFrom(getParentView(), null, null);
    }

    @Override
    public void hide() {
        // Animates out with no callbacks; every close path, including `onAction`, goes through
        // here.
        super.animateOut(null, null);
    }

    @Override
    public void onAction() {
        // Hides before confirming, so the callback runs while the popup is already closing.
        hide();
        Function0 onConfirm = this.onConfirm;
        if (onConfirm != null) {
            onConfirm.invoke();
        }
    }

    @Override
    public String getLabel() {
        return text;
    }

    public TextPopup(HostActivity act, ViewGroup parent, ActionFragment actionFragment, int mask, DefaultConstructorMarker marker) {
        // Bit 4 of `mask` selects the default: a new `ActionFragment` replaces the passed one.
        this(act, parent, (mask & 4) != 0 ? new ActionFragment() : actionFragment);
    }
}
