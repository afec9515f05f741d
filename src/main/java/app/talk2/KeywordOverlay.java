/*
 * Shows a dictation fragment for a list of keywords inside a sheet over a dimmed backdrop.
 * showKeywords stores the list, builds a fresh holder layout and fragment through showFragment,
 * then shows the overlay at the sender. onLayout later sizes the content from the number of
 * keyword matches. The views map keeps the current fragment, holder and nav host so clearPanels
 * can remove the previous set before a new one is added, and so handleBack can ask the fragment
 * about going back.
 */
package app.talk2;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.dalvizo.VocaDictationFragment;

import app.talk.AppContext;
import app.ui.AppConfig;
import app.ui.ConstraintHelper;
import app.ui.ContainerView;
import app.ui.DrawableTint;
import app.ui.FragmentExtKt;
import app.ui.HostActivity;
import app.ui.MathUtilsKt;
import app.ui.OverlayBase;
import app.ui.Screen;
import app.ui.SearchHostFragment;
import app.dictation.KeywordCountKt;

import java.util.ArrayList;

public final class KeywordOverlay extends OverlayBase {

    private final ConstraintLayout contentLayout;
    private final ConstraintLayout panelLayout;
    /**
     * Keyed by "frag", "holder" and "nav"; values are stored as Object and checked with instanceof
     * on every read, so a missing or mistyped entry reads as null.
     */
    private final ArrayMap<String, Object> views;
    /**
     * Replaced on each showKeywords and read by onLayout to size the content.
     */
    private ArrayList keywords;

    public KeywordOverlay(HostActivity act, ViewGroup parent) {
        super(act, parent, new ContainerView(act, new ConstraintLayout(act)));
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(parent, "parent");
        contentLayout = new ConstraintLayout(act);
        panelLayout = new ConstraintLayout(act);
        views = new ArrayMap();
        keywords = new ArrayList();
        ConstraintLayout sheetLayout = (ConstraintLayout) ((ContainerView) getContainer()).getVg();
        getBackdrop().setBackground(new ColorDrawable(Color.argb(128, 0, 0, 0)));
        AppContext s = AppContext.instance;
        // Initial size only; onLayout replaces it. The width is the screen width minus 20dp,
        // clamped between 300dp and 500dp, so a 400dp-wide screen gives 380dp; the height is
        // 250dp.
        setContentSize(MathUtilsKt.clampInt(MathUtilsKt.dpToPx(s.getDisplay().getScreenWidthDp()) - MathUtilsKt.dpToPx(20), MathUtilsKt.dpToPx(300), MathUtilsKt.dpToPx(500)), MathUtilsKt.dpToPx(250));
        setFrameColor(s.getColors().getBackground());
        Drawable background = s.getDrawables().getSheetBackground();
        DrawableTint.tint(background, s.getColors().getBackground());
        getContainer().setBackground(background);
        contentLayout.setId(View.generateViewId());
        sheetLayout.addView(contentLayout);
        // The content layout fills the sheet with a 5dp inset on every side.
        ConstraintHelper.constrainFill((View) contentLayout, (View) sheetLayout, MathUtilsKt.dpToPx(5), MathUtilsKt.dpToPx(5), MathUtilsKt.dpToPx(5), MathUtilsKt.dpToPx(5));
        panelLayout.setId(View.generateViewId());
        contentLayout.addView(panelLayout);
        ConstraintHelper.constrainFill((View) panelLayout, (View) contentLayout, 0, 0, 0, 0);
        getBackdrop().setOnClickListener(view -> KeywordOverlay.onRootClicked(KeywordOverlay.this, view));
        // A listener that does nothing still makes the sheet clickable, so the sheet consumes its
        // own taps while backdrop taps dismiss.
        getContainer().setOnClickListener(view -> onNoOpClicked(view));
    }

    private static final void onRootClicked(KeywordOverlay keywordOverlay, View it) {
        Intrinsics.checkNotNullParameter(keywordOverlay, "this$0");
        keywordOverlay.dismiss();
    }

    private static final void onNoOpClicked(View it) {
    }

    /**
     * Returns true when the fragment reports it can go back. If the overlay is no longer active,
     * it dismisses and also returns true. Returning false leaves the back press to the caller.
     */
    public boolean handleBack() {
        Object frag = views.get("frag");
        Screen fragment = frag instanceof Screen ? (Screen) frag : null;
        if (fragment != null && fragment.canGoBack()) {
            return true;
        }
        if (!isActive()) {
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * Removes the nav host fragment from the host and the holder view from the panel, dropping
     * each map entry only if it was present. The "frag" entry stays until showFragment overwrites
     * it.
     */
    public final void clearPanels() {
        Object nav = views.get("nav");
        Fragment fragment = nav instanceof Fragment ? (Fragment) nav : null;
        if (fragment != null) {
            FragmentExtKt.removeFragment(getHost(), fragment);
            views.remove("nav");
        }
        Object holder = views.get("holder");
        View holderView = holder instanceof View ? (View) holder : null;
        if (holderView != null) {
            panelLayout.removeView(holderView);
            views.remove("holder");
        }
    }

    /** Another name of showKeywords, as the dictionary panel calls it. */
    public final void present(View sender, ArrayList keywords) {
        showKeywords(sender, keywords);
    }

    public final void showKeywords(View sender, ArrayList keywords) {
        Intrinsics.checkNotNullParameter(sender, "sender");
        Intrinsics.checkNotNullParameter(keywords, "keywords");
        // Stored before the fragment is built so the next onLayout counts the new list.
        this.keywords = keywords;
        showFragment(keywords);
        super.showAt(sender, null, () -> {
            Unit unit = Unit.INSTANCE;
            return unit;
        });
    }

    public final void showFragment(ArrayList keywords) {
        Intrinsics.checkNotNullParameter(keywords, "keywords");
        // Clearing first keeps at most one holder and one nav host in the panel at a time.
        clearPanels();
        ConstraintLayout holderLayout = new ConstraintLayout(getHost());
        holderLayout.setId(View.generateViewId());
        panelLayout.addView(holderLayout);
        // The holder fills the panel with a 1dp inset on every side.
        ConstraintHelper.constrainFill((View) holderLayout, (View) panelLayout, MathUtilsKt.dpToPx(1), MathUtilsKt.dpToPx(1), MathUtilsKt.dpToPx(1), MathUtilsKt.dpToPx(1));
        VocaDictationFragment frag = new VocaDictationFragment();
        Bundle args = new Bundle();
        // The raw list is stored as a string list under the key "keywords", so its elements are
        // expected to be strings.
        args.putStringArrayList("keywords", keywords);
        frag.setArguments(args);
        SearchHostFragment navHost = new SearchHostFragment();
        navHost.setContentFragment(frag);
        // The holder is attached and given an id before this call, so the nav host has a container
        // it can be placed in.
        FragmentExtKt.replaceFragmentIn(getHost(), navHost, holderLayout);
        // All three entries are recorded together so clearPanels and handleBack find the current
        // set.
        views.put("frag", (Object) frag);
        views.put("holder", holderLayout);
        views.put("nav", navHost);
    }

    @Override
    public void dismiss() {
        // Hides with a completion that does nothing.
        super.hide(null, () -> {
            Unit unit = Unit.INSTANCE;
            return unit;
        });
    }

    @Override
    public void onLayout() {
        AppConfig s = AppContext.instance;
        int width = s.getDisplay().getScreenWidth();
        int height = s.getDisplay().getScreenHeight();
        int rowCount = KeywordCountKt.countKeywordMatches(keywords);
        int itemRowHeight = MathUtilsKt.dpToPx(70);
        int chromeHeight = MathUtilsKt.dpToPx(150);
        int contentWidth = (s.getDisplay().isLargeScreen()) ? MathUtilsKt.dpToPx(450) : MathUtilsKt.dpToPx(450);
        int minContentWidth = (s.getDisplay().isLargeScreen()) ? MathUtilsKt.dpToPx(300) : MathUtilsKt.dpToPx(300);
        // The width is 450dp clamped between 300dp and a cap. The cap is 90% of the screen width,
        // limited to 450dp on wide layouts. The height is rows × 70dp + 150dp, clamped between
        // 200dp and 70% of the screen height. For example, 3 matches give 210 + 150 = 360dp, while
        // 0 matches give 150dp, which is raised to 200dp.
        setContentSize(MathUtilsKt.clampInt(contentWidth, minContentWidth, s.getDisplay().isWideLayout() ? MathUtilsKt.minInt((int) (width * 0.9), MathUtilsKt.dpToPx(450)) : (int) (width * 0.9)), MathUtilsKt.clampInt((rowCount * itemRowHeight) + chromeHeight, MathUtilsKt.dpToPx(200), (int) (height * 0.7)));
        // Called only after the new content size is set.
        super.onLayout();
    }
}
