package app.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.talk.AppContext;
import app.talk.ViewIds;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Popup sheet hosting a RateFragment (the rating prompt). It registers itself as the fragment's listener, so the
 * rate, remind-later and no-thanks answers all close the sheet.
 */
public final class InfoSheet extends PopupView implements RateFragment.RateListener {

    public InfoSheet(HostActivity act, ViewGroup parent, RateFragment fragment) {
        super(act, parent, new FragmentContainerView(act, fragment));
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(fragment, "fragment");

        getFragment4().setListener(this);

        FragmentContainerView view = (FragmentContainerView) getContainer();
        getDimView().setBackground(new ColorDrawable(Color.argb(128, 0, 0, 0)));

        AppContext x = AppContext.instance;
        // Width is the smaller of 300dp and the screen width minus 20dp. A 360dp screen gives
        // min(300, 340) = 300dp; a 300dp screen gives 280dp.
        int maxWidth = MathUtilsKt.min(
                MathUtilsKt.dpToPx(300),
                MathUtilsKt.dpToPx(x.getScreen().getWidthDp()) - MathUtilsKt.dpToPx(20));
        // The starting height is a fixed 440dp. resize later recomputes it from the message
        // text.
        setSheetSize(maxWidth, MathUtilsKt.dpToPx(440));

        android.graphics.drawable.Drawable bg = x.getSkin().newPopupBackground();
        DrawableTint.tint(bg, Color.argb(128, 255, 255, 255));
        view.setBackground(bg);

        getDimView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View it) {
                onBackgroundClick(it);
            }
        });

        getContainer().setOnClickListener(InfoSheet::onSheetClick);
    }

    // Default-argument constructor: bit 2 of the mask means no fragment was passed.
    public InfoSheet(HostActivity act, ViewGroup parent, RateFragment fragment, int mask, DefaultConstructorMarker marker) {
        // When bit 2 (value 4) of the mask is set, a new RateFragment is used and the passed
        // fragment is ignored.
        this(act, parent, (mask & 4) != 0 ? new RateFragment() : fragment);
    }

    public final RateFragment getFragment4() {
        // The container is the FragmentContainerView built in the primary constructor, so this cast
        // holds.
        return (RateFragment) ((FragmentContainerView) getContainer()).getFragment();
    }

    /**
     * The fragment gets first claim on back. Otherwise a shown sheet closes unless it is
     * animating; a hidden or animating sheet gives false, which leaves back to the caller.
     */
    public boolean handleBack() {
        if (getFragment4().isCancelable()) return true;
        if (!isHidden() && !isAnimating()) {
            dismissSheet();
            return true;
        }
        return false;
    }

    @Override
    public void onRemind() {
        dismissSheet();
    }

    /** Shows the prompt at once (the drawer's rate item), once the fragment's view exists. */
    public final void show() {
        getHost().getSupportFragmentManager().executePendingTransactions();
        resize();
    }

    public final void scheduleDismiss() {
        // The prompt is only scheduled when the fragment says it is due, 2000 ms after this call.
        if (getFragment4().shouldShowPrompt()) {
            getHost().getMainHandler().postDelayed(() -> dismissAfterDelay(InfoSheet.this), 2000L);
        }
    }

    private static final void onBackgroundClick(View view) {
    }

    private static final void onSheetClick(View it) {
    }

    @Override
    public void onDismiss() {
        dismissSheet();
    }

    /**
     * Runs from the main handler. Any exception is logged instead of escaping the posted callback,
     * and nothing happens unless AppContext reports active.
     */
    private static final void dismissAfterDelay(InfoSheet this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        try {
            AppContext x = AppContext.instance;
            if (x.isActive()) {
                this$0.resize();
            }
            return;
        } catch (IllegalStateException e) {
            ErrorLogger.log(e);
        } catch (Exception e2) {
            ErrorLogger.log(e2);
        }
    }

    @Override
    public void dismissSheet() {
        super.animateOut(null, null);
    }

    @Override
    public void resize() {
        // Same width rule as the constructor: min(300dp, screen width - 20dp).
        int maxWidth = MathUtilsKt.min(
                MathUtilsKt.dpToPx(300),
                MathUtilsKt.dpToPx(AppContext.instance.getScreen().getWidthDp()) - MathUtilsKt.dpToPx(20));
        String text = ((TextView) getFragment4().findCachedView(ViewIds.rate_message)).getText().toString();
        AppContext x = AppContext.instance;
        PopupSize popupSize = StringUtilsKt.measureWrappedText(text, x.getFonts().getRegular(), x.getDimens().getDimenL().getRaw(), maxWidth);
        // Height is 320dp plus the wrapped message height, capped at 440dp.
        setSheetSize(maxWidth,
                MathUtilsKt.min(
                        MathUtilsKt.dpToPx(440),
                        MathUtilsKt.dpToPx(320) + popupSize.getHeight()));
        // The fragment is notified before the show animation starts.
        getFragment4().onShown();
        super.showFrom(getParentView(), null, SheetCloseAction.instance);
    }

    @Override
    public void onRate() {
        dismissSheet();
    }

}
