/*
 * Shows a PageFragment in a popup over a dimmed background through a FragmentContainerView, and
 * keeps the popup's layout in step with its size. show sizes the popup, notifies the fragment and
 * opens from the current anchor or a default one. Its completion action attaches a global-layout
 * listener and opens the keyboard. The listener calls relayout only when the root size differs
 * from lastSize. dismiss notifies the fragment, resets lastSize and removes the listener before
 * hiding.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import app.talk.AppContext;
import app.talk.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SearchPopupView extends PopupView {


    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * The last measured root size. (-1, -1) means none is recorded; a measured width or height is
     * never negative, so the first layout pass always counts as a change.
     */
    private PopupSize lastSize;

    public final PageFragment getFragment() {
        return (PageFragment) ((FragmentContainerView) getContentView()).getFragment();
    }

    /**
     * Same order as the dictionary popup: the fragment handles back first, then an open popup is
     * dismissed; returns false only when neither applies.
     */
    public boolean handleBack() {
        PageFragment f = getFragment();
        final PageFragment f2 = f;
        boolean result;
        if (f2.onBackPressed()) {
            result = true;
        } else {
            if (!isDismissed()) {
                this.dismiss();
                return true;
            }

            result = false;
        }

        return result;
    }

    @Override
    public void dismiss() {
        getFragment().onDismissed();
        // Resets the size so the next show relayouts on its first layout pass.
        this.lastSize = (new PopupSize(-1, -1));
        View view = getPopupRoot();
        if (view != null) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            if (observer != null) {
                observer.removeOnGlobalLayoutListener(layoutListener);
            }
        }

        super.hide(null, null);
    }

    @Override
    public void show() {
        AppConfig cfg = AppContext.config;
        // The size is recomputed on every show from the current device width: width less 20 dp,
        // clamped between 300 and 500 dp, with a height of 320 dp.
        setPopupSize(MathUtilsKt.clampInt(MathUtilsKt.dpToPx(cfg.device().widthDp()) - MathUtilsKt.dpToPx(20), MathUtilsKt.dpToPx(300), MathUtilsKt.dpToPx(500)), MathUtilsKt.dpToPx(320));
        getFragment().onShown();
        final View triggerView = cfg.ui().currentAnchor();
        // Passed to showFrom as its completion action. It attaches the layout listener to the
        // popup root, if there is one, and opens the keyboard on the fragment's edit text, which
        // must exist because the null check throws otherwise.
        Function0 action = new Function0() {
            final void showAndFocus() {
                View view = getPopupRoot();
                if (view != null) {
                    ViewTreeObserver observer = view.getViewTreeObserver();
                    if (observer != null) {
                        observer.addOnGlobalLayoutListener(layoutListener);
                    }
                }

                EditText editText = ((EditText) getFragment().findCachedView(ViewIds.editText));
                Intrinsics.checkNotNullExpressionValue(editText, "f.editText");
                KeyboardUtils.showKeyboard(editText);
            }

            @Override
            public Object invoke() {
                showAndFocus();
                return Unit.INSTANCE;
            }
        };
        // With no current anchor view, the popup opens from the default anchor.
        super.showFrom(triggerView == null ? this.getDefaultAnchor() : triggerView, null, action);
    }

    public SearchPopupView(HostActivity act, ViewGroup parent, PageFragment fragment) {
        super(act, parent, new FragmentContainerView(act, fragment));
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        FragmentContainerView contentView = ((FragmentContainerView) this.getContentView());
        final View dimView = getDimView();
        dimView.setBackground(new ColorDrawable(Color.argb(128, 0, 0, 0)));
        AppConfig cfg = AppContext.config;
        this.setPopupSize(MathUtilsKt.clampInt(MathUtilsKt.dpToPx(cfg.device().widthDp()) - MathUtilsKt.dpToPx(20), MathUtilsKt.dpToPx(300), MathUtilsKt.dpToPx(500)), MathUtilsKt.dpToPx(320));
        Drawable bg = cfg.theme().popupBackground();
        DrawableTint.tint(bg, Color.argb(255, 255, 255, 255));
        contentView.setBackground(bg);
        getDimView().setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            public final void onClick(View view) {
                SearchPopupView.onBackgroundClick(SearchPopupView.this, view);
            }
        }));
        contentView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            public final void onClick(View it) {
                SearchPopupView.doNothing(it);
            }
        }));
        this.lastSize = (new PopupSize(-1, -1));
        // Reads the root's width and height, using 0 when there is no root, and relayouts only
        // when either differs from lastSize. Recording the new size means later passes at the same
        // size do nothing.
        this.layoutListener = (new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                View root = SearchPopupView.this.getPopupRoot();
                int height = 0;
                int w = root != null ? root.getWidth() : 0;
                root = SearchPopupView.this.getPopupRoot();
                if (root != null) {
                    height = root.getHeight();
                }

                final PopupSize newSize = new PopupSize(w, height);
                PopupSize previous = SearchPopupView.getLastSize(SearchPopupView.this);
                boolean sizeChanged = (previous.getHeight() != newSize.getHeight()) || (previous.getWidth() != newSize.getWidth());
                if (sizeChanged) {
                    SearchPopupView.this.relayout();
                    SearchPopupView.this.lastSize = (newSize);
                }

            }
        });
    }

    private static final void doNothing(View it) {
    }

    private static final void onBackgroundClick(SearchPopupView this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.dismiss();
    }

    /**
     * Static accessors for the private lastSize and layoutListener fields; the layout listener
     * reads lastSize through getLastSize.
     */
    public static final PopupSize getLastSize(SearchPopupView popup) {
        return popup.lastSize;
    }

    public static final ViewTreeObserver.OnGlobalLayoutListener getLayoutListener(SearchPopupView popup) {
        return popup.layoutListener;
    }

    public static final void setLastSize(SearchPopupView popup, PopupSize size) {
        popup.lastSize = size;
    }

    public SearchPopupView(HostActivity act, ViewGroup parent, PageFragment fragment, int mask, DefaultConstructorMarker marker) {
        // Default-argument constructor: when bit value 4 is set in mask, a new PageFragment
        // replaces the fragment argument.
        this(act, parent, (mask & 4) != 0 ? new PageFragment() : fragment);
    }

}
