/*
 * A modal popup that hosts a SearchFragment as a text prompt. The fragment reads title, subtitle,
 * hint and button text from this dialog as its Listener, and calls back onTextSubmitted or
 * onConfirm. show stores the texts and callbacks, sizes the popup and shows it at the top window
 * view, then registers a global-layout listener and opens the keyboard. dismiss clears the input,
 * resets the size tracker, unregisters that listener and hides the popup. Both the submit path and
 * the cancel path dismiss before running the caller's callback.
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
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Callbacks stay set after dismiss; the next show replaces them.
 */
public final class InputDialog extends PopupView implements SearchFragment.Listener {
    private Function0<Unit> cancelCallback;
    private Function1<? super String, Unit> confirmCallback;
    private String title = "";
    private String description = "";
    private String initial = "";
    private PopupSize size;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public InputDialog(HostActivity act, ViewGroup parent, SearchFragment fragment) {
        super(act, parent, new FragmentContainerView(act, fragment));
        getHostFragment().setListener(this);
        View view = (FragmentContainerView) getContentView();
        // The overlay is black at alpha 128 of 255, so the page behind shows through half-dimmed.
        getOverlay().setBackground(new ColorDrawable(Color.argb(128, 0, 0, 0)));
        // The width is min(300dp, screen width minus 20dp), and the height is 250dp; on a
        // 300dp-wide screen the width is 280dp.
        int width = MathUtilsKt.dp(300);
        setSize(MathUtilsKt.min(width, MathUtilsKt.dp(AppContext.shared.getScreen().getWidthDp()) - MathUtilsKt.dp(20)),
                MathUtilsKt.dp(250));
        Drawable drawable = AppContext.shared.getDrawables().getRoundedBackground();
        // The rounded background is tinted opaque white.
        DrawableTint.tint(drawable, Color.argb(255, 255, 255, 255));
        view.setBackground(drawable);
        // Tapping outside the dialog dismisses it without running either callback.
        getOverlay().setOnClickListener(clicked -> dismiss());
        // Swallows clicks on the dialog so they don't reach the overlay.
        getContentView().setOnClickListener(clicked -> {
        });
        // (-1, -1) never equals a real size, so the first layout pass after showing always
        // triggers relayout.
        size = new PopupSize(-1, -1);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View popup;
                View popup1;
                // A missing popup view counts as 0x0.
                PopupSize current = new PopupSize(
                        (popup = InputDialog.this.getPopupView()) != null ? popup.getWidth() : 0,
                        (popup1 = InputDialog.this.getPopupView()) != null ? popup1.getHeight() : 0);
                if (InputDialog.this.size.getWidth() != current.getWidth()
                        || InputDialog.this.size.getHeight() != current.getHeight()) {
                    // The new size is recorded only after relayout, so an unchanged size on later
                    // passes does nothing.
                    InputDialog.this.relayout();
                    InputDialog.this.size = current;
                }
            }
        };
    }

    public final SearchFragment getHostFragment() {
        return (SearchFragment) ((FragmentContainerView) getContentView()).getFragment();
    }

    public boolean handleBackPressed() {
        // The hosted fragment gets the back press first; then a visible dialog closes; false
        // leaves the press to the host.
        if (getHostFragment().handleBackPress()) {
            return true;
        }
        if (!isHidden()) {
            dismiss();
            return true;
        }
        return false;
    }

    public final void show(String title, String desc, String initial,
            Function1<? super String, Unit> onConfirmed, Function0<Unit> onCanceled) {
        this.title = title;
        this.description = desc;
        this.initial = initial;
        confirmCallback = onConfirmed;
        cancelCallback = onCanceled;
        int width = MathUtilsKt.dp(300);
        // The size is recomputed on every show so that a changed screen width is picked up.
        setSize(MathUtilsKt.min(width, MathUtilsKt.dp(AppContext.shared.getScreen().getWidthDp()) - MathUtilsKt.dp(20)),
                MathUtilsKt.dp(250));
        // The fragment is told before showing, so it reads the title and description just stored.
        getHostFragment().onShown();
        View anchor = AppContext.shared.getWindows().getTopView();
        Function0<Unit> onShown = () -> {
            View popup = InputDialog.this.getPopupView();
            if (popup != null) {
                ViewTreeObserver viewTreeObserver = popup.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
                }
            }
            // The keyboard is opened only after the popup is shown, when the edit text exists.
            EditText text = (EditText) InputDialog.this.getHostFragment().findCachedView(ViewIds.editText);
            KeyboardUtils.showKeyboard(text);
            return Unit.INSTANCE;
        };
        // Falls back to getAnchorView when there is no top window view.
        super.showAt(anchor == null ? getAnchorView() : anchor, null, onShown);
    }

    /** The fragment's second button: it cancels the prompt. */
    @Override
    public void onConfirm() {
        onCancel();
    }

    public void onCancel() {
        // Hidden first, so the cancel callback can safely show this or another popup.
        dismiss();
        Function0<Unit> callback = cancelCallback;
        if (callback != null) {
            callback.invoke();
        }
    }

    @Override
    public void dismiss() {
        // Empties the text so that the next show starts blank.
        getHostFragment().clearInput();
        // Resets the sentinel so that the next show relayouts on its first layout pass.
        size = new PopupSize(-1, -1);
        View popup = getPopupView();
        if (popup != null) {
            ViewTreeObserver viewTreeObserver = popup.getViewTreeObserver();
            if (viewTreeObserver != null) {
                viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
            }
        }
        super.hide(null, null);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return description;
    }

    @Override
    public String getButtonText() {
        return AppContext.shared.getLabels().getConfirm();
    }

    @Override
    public String getHint() {
        // getHint returns the initial argument given to show.
        return initial;
    }

    @Override
    public void onTextSubmitted(String text) {
        // The text is already held in the parameter, so clearing the input during dismiss does not
        // lose it.
        dismiss();
        Function1<? super String, Unit> callback = this.confirmCallback;
        if (callback != null) {
            callback.invoke(text);
        }
    }

    public InputDialog(HostActivity act, ViewGroup parent, SearchFragment fragment, int mask,
            DefaultConstructorMarker marker) {
        // When bit 4 of mask is set, a new SearchFragment replaces the fragment argument.
        this(act, parent, (mask & 4) != 0 ? new SearchFragment() : fragment);
    }
}
