/*
 * Shows a DictionarySearchFragment in a popup over a dimmed background, hosting it through a
 * FragmentContainerView that becomes the popup's content view. The constructor sizes the popup,
 * tints its background white, makes taps on the dim view dismiss it, and registers the popup as
 * the fragment's NavListener so the fragment can ask to close. A back press goes to the fragment
 * first and dismisses the popup only when the fragment does not consume it.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import app.talk.AppContext;

import com.dalvizo.talkdict.DictionarySearchFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DictionaryPopupView extends PopupView implements DictionarySearchFragment.NavListener {

    public final DictionarySearchFragment getFragment() {
        return (DictionarySearchFragment) ((FragmentContainerView) getContentView()).getFragment();
    }

    /**
     * Returns true when back was handled, either by the fragment or by dismissing a popup that is
     * still open; false only when the fragment declines and the popup is already dismissed, so the
     * caller can pass back on.
     */
    public boolean handleBack() {
        boolean result;
        if (getFragment().onBackPressed()) {
            result = true;
        } else if (!isDismissed()) {
            this.dismiss();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void onCloseRequest() {
        this.dismiss();
    }

    @Override
    public void dismiss() {
        super.hide(null, null);
    }

    @Override
    public void updateSize() {
        AppConfig cfg = AppContext.config;
        // Width is the device width less 20 dp and height is 70% of the device height; for a 1080
        // by 2000 px screen where dpToPx(20) gives 60, that is 1020 by 1400 px.
        int width = cfg.device().widthPx() - MathUtilsKt.dpToPx(20);
        double height = cfg.device().heightPx() * 0.7D;
        this.setPopupSize(width, (int) height);
        super.updateSize();
    }

    public DictionaryPopupView(HostActivity act, ViewGroup parent, DictionarySearchFragment fragment) {
        super(act, parent, new FragmentContainerView(act, fragment));
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        FragmentContainerView contentView = ((FragmentContainerView) this.getContentView());
        final View dimView = getDimView();
        dimView.setBackground(new ColorDrawable(Color.argb(128, 0, 0, 0)));
        AppConfig cfg = AppContext.config;
        // The starting width is the device width in px less 20 dp, clamped between 300 and 500 dp;
        // the height is fixed at 320 dp.
        this.setPopupSize(MathUtilsKt.clampInt(MathUtilsKt.dpToPx(cfg.device().widthDp()) - MathUtilsKt.dpToPx(20), MathUtilsKt.dpToPx(300), MathUtilsKt.dpToPx(500)), MathUtilsKt.dpToPx(320));
        Drawable bg = cfg.theme().popupBackground();
        DrawableTint.tint(bg, Color.argb(255, 255, 255, 255));
        contentView.setBackground(bg);
        getDimView().setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            public final void onClick(View view) {
                DictionaryPopupView.onBackgroundClick(DictionaryPopupView.this, view);
            }
        }));
        // Taps inside the popup are consumed here, so they do not reach the dim view's dismiss
        // handler.
        contentView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            public final void onClick(View it) {
                DictionaryPopupView.doNothing(it);
            }
        }));
        this.getFragment().setListener(this);
    }

    private static final void doNothing(View it) {
    }

    private static final void onBackgroundClick(DictionaryPopupView this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.dismiss();
    }

    public DictionaryPopupView(HostActivity act, ViewGroup parent, DictionarySearchFragment fragment, int mask, DefaultConstructorMarker marker) {
        // Kotlin default-argument constructor: when bit value 4 is set in mask, the fragment
        // argument is ignored and a new DictionarySearchFragment is created.
        this(act, parent, (mask & 4) != 0 ? new DictionarySearchFragment() : fragment);
    }

}
