package app.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.talk.AppContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for screens hosted by a HostActivity. Each host call is skipped when the activity is
 * anything else.
 */
public abstract class Screen extends BaseDialogFragment {
    public Map bindingCache = (Map)(new LinkedHashMap());

    public boolean hasCustomBackground() {
        return false;
    }

    public boolean isDarkTheme() {
        return false;
    }

    public final void showOptionsMenu(@NotNull View sender,
                                @NotNull String s,  @NotNull ArrayList arr) {
        Intrinsics.checkNotNullParameter(sender, "sender");

        Intrinsics.checkNotNullParameter(s, "s");
        Intrinsics.checkNotNullParameter(arr, "arr");

        FragmentActivity activity = this.getActivity();
        if (activity instanceof HostActivity) {
            // Mask 8 marks the null fourth argument as unset, so its declared default applies.
            HostActivity.showOptionsMenu$default((HostActivity)activity, sender, s, arr, (Function0)null, 8, (Object)null);
        }

    }

    @Override
    public void clearCachedViews() {
        // Replaces the parent's clearing; viewCache7 is not emptied here.
        this.bindingCache.clear();
    }

    public final void goBack() {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof HostActivity) {
            ((HostActivity)activity).navigateBack();
        }

    }

    public final void showMessage(@NotNull String text, @NotNull String header) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(header, "header");
        FragmentActivity activity = this.getActivity();
        if (activity instanceof HostActivity) {
            // Mask 4 leaves the third argument at its default.
            HostActivity.showMessage$default((HostActivity)activity, text, header, (String)null, 4, (Object)null);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = this.getActivity();
        if (activity instanceof HostActivity) {
            ((HostActivity)activity).onFragmentAttached((Screen)this);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCachedViews();
    }

    @Override
    public void onDestroy() {
        AppContext x = AppContext.x;
        // Timers are cancelled before super.onDestroy, while the fragment is still being torn
        // down.
        x.getTimers().cancel();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppContext x = AppContext.x;
        // Any speech stops whenever a screen pauses.
        x.getSpeech().stop();
    }

    private final void applyBackground() {
        // Subclasses returning true draw their own background, and nothing is set here.
        if (this.hasCustomBackground()) {
            // Fragment handles background
        } else {
            View v = this.getView();
            if (v != null) {
                AppContext x = AppContext.x;
                v.setBackground(new ColorDrawable(x.getPlayerState().getDefaultColor()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume so a changed default color shows.
        this.applyBackground();
        // A destination of the host's navigation resumed is its current screen (opened, shown again, a tab's root).
        if (this.getParentFragment() instanceof androidx.navigation.fragment.NavHostFragment && this.getActivity() instanceof HostActivity) {
            ((HostActivity) this.getActivity()).onDeckItem(this);
        }
    }

    /** A view of this screen's layout by id; the pages that keep a cache override this. */
    public View findCachedView(int id) {
        View root = this.getView();
        return root != null ? root.findViewById(id) : null;
    }

    public View getCachedView(int id) {
        return findCachedView(id);
    }

    /** The screens load their content themselves when their view is made. */
    @Override
    public void loadContent() {
    }

    /** A screen's own back step (e.g. closing its lookup dialog); false when it takes none. */
    public boolean handleBack() {
        return false;
    }

    /** The deck's back step is the screen's own back step. */
    @Override
    public boolean handleBackPress() {
        return handleBack();
    }

    /**
     * Rebuilds the title bar: subclasses set the title and the button lists (maps with "title",
     * "image", "bold", "action"), then apply them; the left list goes to the host's first button
     * section and the right list to its second.
     */
    public void updateToolbar() {
        setupTabs();
        setupToolbar();
        refreshSortLabel();
        updateActions();
    }

    /** The root screens set their title and tab segments here (see updateToolbar). */
    protected void setupTabs() {
    }

    /** The search and list screens' names for the same step. */
    protected void setupToolbar() {
    }

    protected void refreshSortLabel() {
    }

    public final void setNavigationItem(@Nullable java.util.List items) {
        setItems(items != null ? new ArrayList(items) : null);
    }

    public final void setLeftItem(@Nullable java.util.List items) {
        setLeftToolbarItems(items);
    }

    public final void setRightItem(@Nullable java.util.List items) {
        setRightToolbarItems(items);
    }

    public final void updateNavBar() {
        pushToHost();
    }

    /** A message with an OK button; onOK runs when it is pressed. */
    public final void notice(@NotNull String text, @NotNull Function0 onOK) {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof HostActivity) {
            ((HostActivity) activity).showAlert(text, onOK);
        }
    }

    /** The view with this id in the screen's view; null without a view. */
    public View findViewCached(int id) {
        View view = getView();
        return view != null ? view.findViewById(id) : null;
    }

    /** The keyword lists' name for rebuilding the title bar. */
    public void updateActions() {
    }

    /** The activity's back press as the screens see it: their own back step. */
    public boolean onBackPressed() {
        return handleBack();
    }

    /** True when the screen took a back step of its own. */
    public boolean canGoBack() {
        return onBackPressed();
    }

    public void refreshHeader() {
        updateToolbar();
    }

    public final void setToolbarTitle(@Nullable String title) {
        setTitle(title != null ? title : "");
    }

    /** The host's bar has no subtitle line; the screens only ever clear it. */
    public final void setToolbarSubtitle(@Nullable String subtitle) {
    }

    public final void setSubtitle(@Nullable String subtitle) {
        setToolbarSubtitle(subtitle);
    }

    public final void setLeftToolbarItems(@Nullable java.util.List items) {
        setSelectedItems(items != null ? new ArrayList(items) : null);
    }

    public final void setRightToolbarItems(@Nullable java.util.List items) {
        setTags(items != null ? new ArrayList(items) : null);
    }

    public final void setLeftButton(@Nullable java.util.List items) {
        setLeftToolbarItems(items);
    }

    public final void setRightButton(@Nullable java.util.List items) {
        setRightToolbarItems(items);
    }

    public final void applyToolbar() {
        pushToHost();
    }

    public final void updateMenu() {
        pushToHost();
    }

    // The talk lists' names for the bar's button lists and for applying them.
    public final void setLeftButtons(@Nullable java.util.List items) {
        setLeftToolbarItems(items);
    }

    public final void setRightButtons(@Nullable java.util.List items) {
        setRightToolbarItems(items);
    }

    public final void updateButtons() {
        pushToHost();
    }

    public final void setLeftBarItems(@Nullable java.util.List items) {
        setLeftToolbarItems(items);
    }

    public final void setRightBarItems(@Nullable java.util.List items) {
        setRightToolbarItems(items);
    }

    public final void updateNavigationBar() {
        pushToHost();
    }

    // The keyword lists' names for the title, the button lists and applying them.
    public final void setTitleText(@Nullable String title) {
        setToolbarTitle(title);
    }

    public final void setSubtitleText(@Nullable String subtitle) {
        setToolbarSubtitle(subtitle);
    }

    public final void setLeftActions(@Nullable java.util.List items) {
        setLeftToolbarItems(items);
    }

    public final void setRightActions(@Nullable java.util.List items) {
        setRightToolbarItems(items);
    }

    public final void applyActions() {
        pushToHost();
    }

    /** A menu of (label, action) pairs anchored at sender. */
    public final void showMenu(@NotNull View sender, @NotNull String title, @NotNull ArrayList items) {
        showOptionsMenu(sender, title, items);
    }

    public final void showContextMenu(@NotNull View sender, @NotNull String title, @NotNull ArrayList items) {
        showOptionsMenu(sender, title, items);
    }

    /** The bar's rebuild under the list screens' name. */
    public final void updateNavigationItems() {
        updateToolbar();
    }

    /** The screen's view; only while it has one. */
    public final View getRootView() {
        return requireView();
    }

}
