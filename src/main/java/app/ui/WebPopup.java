/*
 * A popup overlay that shows a web fragment over a dimmed backdrop. The constructor sizes and
 * colours it from the shared AppContext settings. showAddress loads a URL through the show call's
 * callback. dismiss notifies the optional listener, hides the keyboard and animates out. Taps on
 * the backdrop and unblocked back presses lead to dismiss, and updateLayout resizes the popup from
 * the screen size.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.talk.AppContext;
import app.talk.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class WebPopup extends OverlayBase {
    private DismissListener dismissListener;

    public WebPopup(HostActivity act, ViewGroup parent, WebViewFragment fragment) {
        super(act, parent, new FragmentContainerView(act, fragment));
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        FragmentContainerView content = (FragmentContainerView) getContentView();
        WebPopup self = this;
        // Alpha 128 of 255 makes the backdrop about half-opaque black.
        getDimView().setBackground(new ColorDrawable(Color.argb(128, 0, 0, 0)));
        AppContext x = AppContext.instance;
        // Width is the settings width less 20 dp, passed to clampInt with 300 dp and 500 dp
        // bounds; height is a fixed 250 dp.
        setSize(MathUtilsKt.clampInt(MathUtilsKt.dpToPx(x.getSettings().getWidthDp()) - MathUtilsKt.dpToPx(20), MathUtilsKt.dpToPx(300), MathUtilsKt.dpToPx(500)), MathUtilsKt.dpToPx(250));
        Drawable clr3 = x.getTabIcons().getPopupBackground();
        DrawableTint.apply(clr3, x.getPlayerState().getTintColor());
        content.setBackground(clr3);
        setArrowColor(x.getPlayerState().getTintColor());
        getDimView().setOnClickListener(view -> {
            closeOnClick(self, view);
        });
        getContentView().setOnClickListener(v -> {
            ignoreClick(v);
        });
    }

    public WebPopup(HostActivity act, ViewGroup parent, WebViewFragment fragment, int mask, DefaultConstructorMarker marker) {
        // Kotlin default-argument bridge: bit 4 of mask marks the fragment as omitted, and a new
        // WebViewFragment is used instead.
        this(act, parent, (mask & 4) != 0 ? new WebViewFragment() : fragment);
    }

    private static final void closeOnClick(WebPopup this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.dismiss();
    }

    // Swallows clicks on the content so they do not reach the dimmed background.
    private static final void ignoreClick(View it) {
    }

    public final WebViewFragment getWebFragment() {
        return (WebViewFragment) ((FragmentContainerView) getContentView()).getFragment();
    }

    public final WebViewFragment getWebViewFragment() {
        return getWebFragment();
    }

    public boolean handleBack() {
        // A fragment that blocks back consumes the press without closing; a hidden popup returns
        // false so the press passes on.
        if (getWebFragment().isBackBlocked()) {
            return true;
        }
        if (isHidden()) {
            return false;
        }
        dismiss();
        return true;
    }

    public final void setDismissListener(DismissListener dismissListener2) {
        dismissListener = dismissListener2;
    }

    public final void showAddress(View sender, String addr) {
        Intrinsics.checkNotNullParameter(sender, "sender");
        Intrinsics.checkNotNullParameter(addr, "addr");
        final class ShowAddress extends Lambda implements Function0 {
            ShowAddress() {
                super(0);
            }

            public final void load() {
                getWebFragment().setUrl(addr);
                getWebFragment().loadContent();
            }

            @Override
            public Object invoke() {
                load();
                return Unit.INSTANCE;
            }
        }

        // The load is handed to showFrom as its callback rather than run here, so the URL is set
        // and loaded when showFrom invokes it.
        super.showFrom(sender, null, new ShowAddress());
    }

    @Override
    public void dismiss() {
        // The listener hears of the dismiss before the keyboard is hidden and the exit animation
        // starts.
        if (dismissListener != null) {
            DismissListener dismissListener2 = dismissListener;
            dismissListener2.onDismiss(this);
        }
        WebView view = (WebView) getWebFragment().findViewCached(ViewIds.WEB_VIEW);
        Intrinsics.checkNotNullExpressionValue(view, "f.webView");
        WebViewKt.hideKeyboard(view);
        super.animateOut(null, NoOpCallback.INSTANCE);
    }

    @Override
    public void updateLayout() {
        AppConfig x = AppContext.instance;
        int w0 = x.getSettings().getWidth();
        int h0 = x.getSettings().getHeight();
        x.getSettings().getOrientation();
        // Width is half the smaller screen side, passed to clampInt with 400 dp and 600 dp bounds
        // and then capped at 80% of the width. Height is 1.2 times that, capped at 80% of the
        // height. If w0 = 1080, h0 = 1920 and the bounds come to 1000 and 1500 px, 540 rises to
        // 1000, the cap gives 864, and the height is min(1036, 1536) = 1036.
        int w = MathUtilsKt.minInt(MathUtilsKt.clampInt(MathUtilsKt.minInt(w0, h0) / 2, MathUtilsKt.dpToPx(400), MathUtilsKt.dpToPx(600)), (int) (w0 * 0.8));
        setSize(w, MathUtilsKt.minInt((int) (w * 1.2), (int) (h0 * 0.8)));
        super.updateLayout();
    }

    public interface DismissListener {
        void onDismiss(WebPopup p0);
    }
}
