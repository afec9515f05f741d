/*
 * Activity base for screens with a toolbar, a title and three navigation sections: two button
 * containers and a segmented group, all supplied by subclasses. A ButtonBarBuilder created in
 * onCreate fills each section from an item list, so the setSection methods work only after
 * onCreate. Tapping the toolbar refreshes the visible deck items of the app-wide navigation.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dalvizo.base.MySegmentedGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.talk.AppContext;

import kotlin.jvm.internal.Intrinsics;

public abstract class NavActivity extends HostActivity {
    /**
     * Set in onCreate and read through getNavHelper, which throws while it is still unset.
     */
    public ButtonBarBuilder navHelper;
    public Map tabViews = new LinkedHashMap();

    public abstract LinearLayout getSectionOneContainer();

    public abstract LinearLayout getSectionTwoContainer();

    public abstract MySegmentedGroup getSegmentedGroup();

    public abstract Toolbar getToolbar();

    public abstract TextView getTitleView();

    public final ButtonBarBuilder getNavHelper() {
        ButtonBarBuilder buttonBarBuilder = this.navHelper;
        if (buttonBarBuilder != null) {
            return buttonBarBuilder;
        }
        // This call throws UninitializedPropertyAccessException, so the null return is never
        // reached.
        Intrinsics.throwUninitializedPropertyAccessException("navHelper");
        return null;
    }

    public final void setNavHelper(ButtonBarBuilder buttonBarBuilder) {
        Intrinsics.checkNotNullParameter(buttonBarBuilder, "<set-?>");
        this.navHelper = buttonBarBuilder;
    }

    public final void setSectionOneItems(ArrayList arrayList) {
        getNavHelper().setPrimaryButtons(getSectionOneContainer(), arrayList);
    }

    public final void setSectionTwoItems(ArrayList arrayList) {
        getNavHelper().setSecondaryButtons(getSectionTwoContainer(), arrayList);
    }

    public final void setSectionThreeItems(ArrayList arrayList) {
        getNavHelper().setSegmentedOptions(getSegmentedGroup(), arrayList);
    }

    public final void setSectionTitle(String str) {
        Intrinsics.checkNotNullParameter(str, "s");
        getNavHelper().setLabelText(getTitleView(), str);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // From this point on, the setSection methods and setSectionTitle can be used. Any call
        // before it throws.
        setNavHelper(new ButtonBarBuilder(this));
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        Toolbar toolbar = getToolbar();
        // Subclasses may return null when their layout has no toolbar, and styling and click
        // handling are then skipped.
        if (toolbar != null) {
            toolbar.setBackgroundColor(AppContext.instance.getColors().getBackgroundColor());
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    // The handler ignores which view was clicked.
                    NavActivity.onToolbarClick(view);
                }
            });
        }
    }

    // Refreshes every item whose view is currently visible
    private static final void onToolbarClick(View view) {
        // The items come from the app-wide navigation object, not from this activity's sections.
        // Items with no view, or with a hidden view, are skipped.
        for (DeckItem deckItem : (ArrayList<DeckItem>) AppContext.instance.getNavigation().getItems()) {
            View itemView = deckItem.getView();
            if (itemView != null && !ViewUtils.isHidden(itemView)) {
                deckItem.refresh();
            }
        }
    }
}
