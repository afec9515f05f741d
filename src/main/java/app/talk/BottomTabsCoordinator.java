/*
 * Builds the five-tab bottom bar for root screens and keeps it in step with navigation. When a
 * screen's activity is created, the coordinator clears the tab bar in its view. It then adds My
 * List, History, All Talks, a search tab and Vocabulary in that order, and records the menu items
 * in tabItems. A tap on a tab that is not checked navigates to that tab's destination. A tap on
 * the already checked tab calls onDismiss on the screen if the screen is Dismissable. On resume,
 * the screen's type picks which tab is shown as checked, so onActivityCreated must have filled
 * tabItems first.
 */
package app.talk;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import app.ui.Dismissable;
import app.ui.FragmentLifecycleCallbacks;
import app.ui.Screen;

import com.dalvizo.ArchivesRootFragment;
import com.dalvizo.TalkBookmarkRootFragment;
import com.dalvizo.TalkDictationRootFragment;
import com.dalvizo.TalkRemoteRootFragment;
import com.dalvizo.TalkSearchRootFragment;
import com.dalvizo.VocaRootFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * A single tabItems list is shared by every screen this instance serves and is rebuilt in each
 * onActivityCreated. The listener reads it at tap time, not at the time the listener was set.
 */
public final class BottomTabsCoordinator extends FragmentLifecycleCallbacks {

    /**
     * Index 0 is My List, 1 History, 2 All Talks, 3 search and 4 Vocabulary. Both the listener and
     * onResume depend on this order.
     */
    private final ArrayList tabItems = new ArrayList();

    public BottomTabsCoordinator() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState, @NonNull Screen fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        super.onActivityCreated(savedInstanceState, fragment);
        // Captured for the listener. Only a Dismissable screen reacts to a tap on its own already
        // checked tab.
        Dismissable captured = fragment instanceof Dismissable ? (Dismissable) fragment : null;
        View view = fragment.getView();
        // With no view yet, no bar is built and tabItems keeps whatever it held before.
        if (view != null) {
            // If the view has no element with the tabbar id, the getMenu call throws.
            BottomNavigationView tabbar = (BottomNavigationView) view.findViewById(ViewIds.tabbar);
            Menu menu = tabbar.getMenu();
            Intrinsics.checkNotNullExpressionValue(menu, "tabbar.menu");
            // The menu and the list are both cleared first so they stay the same length. Without
            // this, rebuilding for a second screen would leave ten entries.
            menu.clear();
            this.tabItems.clear();
            ArrayList items = this.tabItems;
            MenuItem myListItem = menu.add("My List");
            AppContext app = AppContext.INSTANCE;
            MenuItem myListTab = myListItem.setIcon(app.getTabIcons().getDefaultIcon());
            items.add(myListTab);
            this.tabItems.add(menu.add("History").setIcon(app.getTabIcons().getSearchIcon()));
            this.tabItems.add(menu.add("All Talks").setIcon(app.getTabIcons().getAllTalksIcon()));
            // The fourth tab takes its title from the labels instead of a fixed string, and uses
            // the custom tab icon.
            this.tabItems.add(menu.add(app.getLabels().getSearchTabTitle()).setIcon(app.getTabIcons().getCustomTabIcon()));
            this.tabItems.add(menu.add("Vocabulary").setIcon(app.getTabIcons().getHelpIcon()));
            tabbar.setOnNavigationItemSelectedListener(
                    new BottomNavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(@NonNull MenuItem a) {
                            Intrinsics.checkNotNullParameter(a, "a");
                            // Every branch has the same shape. An unchecked tab navigates to its
                            // destination through the NavController that owns the screen's view. A
                            // checked tab counts as a re-tap and dismisses the screen if it can be
                            // dismissed.
                            if (Intrinsics.areEqual(a, BottomTabsCoordinator.this.getTabItems().get(0))) {
                                if (!a.isChecked()) {
                                    View v = fragment.getView();
                                    // If the screen's view is already gone, the tap is still
                                    // consumed but nothing navigates.
                                    if (v != null) {
                                        NavController nav = Navigation.findNavController(v);
                                        Intrinsics.checkNotNullExpressionValue(nav, "findNavController(v)");
                                        nav.navigate(ViewIds.myListDestination, (Bundle) null, (NavOptions) null);
                                        return true;
                                    }
                                    return true;
                                }

                                Dismissable dismissable = captured;
                                if (dismissable == null) {
                                    return true;
                                }

                                dismissable.onDismiss();
                            } else if (Intrinsics.areEqual(a, BottomTabsCoordinator.this.getTabItems().get(1))) {
                                if (!a.isChecked()) {
                                    View v = fragment.getView();
                                    if (v != null) {
                                        NavController nav = Navigation.findNavController(v);
                                        Intrinsics.checkNotNullExpressionValue(nav, "findNavController(v)");
                                        nav.navigate(ViewIds.historyDestination, (Bundle) null, (NavOptions) null);
                                        return true;
                                    }
                                    return true;
                                }

                                Dismissable dismissable = captured;
                                if (dismissable == null) {
                                    return true;
                                }

                                dismissable.onDismiss();
                            } else if (Intrinsics.areEqual(a, BottomTabsCoordinator.this.getTabItems().get(2))) {
                                if (!a.isChecked()) {
                                    View v = fragment.getView();
                                    if (v != null) {
                                        NavController nav = Navigation.findNavController(v);
                                        Intrinsics.checkNotNullExpressionValue(nav, "findNavController(v)");
                                        nav.navigate(ViewIds.allTalksDestination, (Bundle) null, (NavOptions) null);
                                        return true;
                                    }
                                    return true;
                                }

                                Dismissable dismissable = captured;
                                if (dismissable == null) {
                                    return true;
                                }

                                dismissable.onDismiss();
                            } else if (Intrinsics.areEqual(a, BottomTabsCoordinator.this.getTabItems().get(3))) {
                                if (!a.isChecked()) {
                                    View v = fragment.getView();
                                    if (v != null) {
                                        NavController nav = Navigation.findNavController(v);
                                        Intrinsics.checkNotNullExpressionValue(nav, "findNavController(v)");
                                        nav.navigate(ViewIds.searchDestination, (Bundle) null, (NavOptions) null);
                                        return true;
                                    }
                                    return true;
                                }

                                Dismissable dismissable = captured;
                                if (dismissable == null) {
                                    return true;
                                }

                                dismissable.onDismiss();
                            } else {
                                // An item that matches none of the five entries falls through and
                                // is consumed with no action.
                                if (!Intrinsics.areEqual(a, BottomTabsCoordinator.this.getTabItems().get(4))) {
                                    return true;
                                }

                                if (!a.isChecked()) {
                                    View v = fragment.getView();
                                    if (v != null) {
                                        NavController nav = Navigation.findNavController(v);
                                        Intrinsics.checkNotNullExpressionValue(nav, "findNavController(v)");
                                        nav.navigate(ViewIds.vocabularyDestination, (Bundle) null, (NavOptions) null);
                                        return true;
                                    }
                                    return true;
                                }

                                Dismissable dismissable = captured;
                                if (dismissable == null) {
                                    return true;
                                }

                                dismissable.onDismiss();
                            }

                            // Every path returns true, so the bar marks the tapped item as
                            // selected in all cases.
                            return true;
                        }
                    }
            );
        }

    }

    /**
     * Only changes the check mark. Later, the listener's isChecked test relies on this mark to
     * tell a re-tap from a tab switch.
     */
    @Override
    public void onResume(@NonNull Screen fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        super.onResume(fragment);
        // Needs tabItems filled by onActivityCreated; an empty list makes get() throw.
        select: {
            MenuItem item;
            // Dictation and bookmark roots both map to My List (0). Archives map to History (1),
            // remote to All Talks (2), search to 3 and vocabulary to 4.
            if (!(fragment instanceof TalkDictationRootFragment) && !(fragment instanceof TalkBookmarkRootFragment)) {
                if (fragment instanceof ArchivesRootFragment) {
                    item = (MenuItem)this.tabItems.get(1);
                } else if (fragment instanceof TalkRemoteRootFragment) {
                    item = (MenuItem)this.tabItems.get(2);
                } else if (fragment instanceof TalkSearchRootFragment) {
                    item = (MenuItem)this.tabItems.get(3);
                } else {
                    if (!(fragment instanceof VocaRootFragment)) {
                        // Any other screen type leaves the checked tab as it was.
                        break select;
                    }

                    item = (MenuItem)this.tabItems.get(4);
                }
            } else {
                item = (MenuItem)this.tabItems.get(0);
            }

            item.setChecked(true);
        }

    }

    @NonNull
    public final ArrayList getTabItems() {
        return this.tabItems;
    }

}
