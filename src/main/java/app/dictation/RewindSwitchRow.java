/*
 * Builds a dimmed overlay holding a small panel with a title, an "ON / OFF" label, a switch and an
 * info text for the rewind-sub setting. Flipping the switch writes the setting and commits it at
 * once. onRowTapped refreshes colors and the switch state from the settings, then shows the
 * overlay. onAttach hides the overlay and passes hide a callback that calls the listener's
 * onRowAction; tapping the dim area and pressing back while the overlay is shown both go through
 * onAttach, while taps on the panel itself are swallowed.
 */
package app.dictation;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalvizo.base.MyTextView;

import app.talk.AppContext;

import app.ui.DrawableTint;
import app.ui.OverlayBase;
import app.ui.HostActivity;
import app.ui.ContainerView;
import app.ui.ConstraintHelper;
import app.ui.MathUtilsKt;

public final class RewindSwitchRow extends OverlayBase {
    private final MyTextView titleView;
    private final SwitchCompat toggle;
    private final TextView stateLabel;
    private final TextView infoLabel;
    /**
     * Optional listener, reached through the callback that onAttach passes to hide.
     */
    private RewindSwitchRow.RowActionListener listener;

    public RewindSwitchRow(HostActivity act, ViewGroup parent) {
        super(act, parent, new ContainerView(act, new ConstraintLayout(act)));
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(parent, "parent");
        this.titleView = new MyTextView(act, null, 2, null);
        this.toggle = new SwitchCompat(act);
        this.stateLabel = new TextView(act);
        this.infoLabel = new TextView(act);
        ConstraintLayout vg = (ConstraintLayout)((ContainerView)this.getContainerView()).getVg();
        // A half-transparent black layer sits behind the panel, and tapping it hides the overlay
        // through the click listener set at the end of the constructor.
        this.getOverlay().setBackground((Drawable)(new ColorDrawable(Color.argb(128, 0, 0, 0))));
        // The panel size is given in dp and converted to pixels.
        this.setSize(MathUtilsKt.dpToPx(260), MathUtilsKt.dpToPx(240));
        AppContext app = AppContext.shared;
        Drawable background = app.getDrawables().getPanelBackground();
        // The shared panel background drawable is tinted with the panel color before use, and the
        // same color is used for the border.
        DrawableTint.tint(background, app.getPalette().getPanelColor());
        vg.setBackground(background);
        this.setBorderColor(app.getPalette().getPanelColor());
        // Each child gets a generated id before it is pinned, because ConstraintLayout constraints
        // refer to views by id.
        this.titleView.setId(View.generateViewId());
        this.titleView.setTypeface(app.getFonts().getBold());
        this.titleView.setTextSize(app.getTextSizes().getTitle().getValue());
        this.titleView.setGravity(17);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.titleView.setSingleLine();
        this.titleView.setText((CharSequence)"RewindSub");
        vg.addView((View)this.titleView);
        ConstraintHelper.pinTop((View)this.titleView, vg, 10, 10, 10, 100);
        this.stateLabel.setId(View.generateViewId());
        this.stateLabel.setText((CharSequence)"ON / OFF");
        this.stateLabel.setTypeface(app.getFonts().getBold());
        this.stateLabel.setTextSize(app.getTextSizes().getLabel().getValue());
        this.stateLabel.setGravity(17);
        this.stateLabel.setEllipsize(TextUtils.TruncateAt.END);
        this.stateLabel.setSingleLine();
        vg.addView((View)this.stateLabel);
        ConstraintHelper.pinCenter((View)this.stateLabel, vg, -250, 140, 250, 70);
        this.toggle.setId(View.generateViewId());
        vg.addView((View)this.toggle);
        ConstraintHelper.pinCenter((View)this.toggle, vg, 200, 140, 200, 70);
        // This is a click listener rather than a checked-change listener, so only user taps write
        // the setting; setChecked in applyTheme does not trigger it.
        this.toggle.setOnClickListener(view -> onToggleChanged(this, view));
        this.infoLabel.setId(View.generateViewId());
        vg.addView((View)this.infoLabel);
        ConstraintHelper.pinFill((View)this.infoLabel, vg, 30, 220, 30, 30);
        this.infoLabel.setTypeface(app.getFonts().getRegular());
        this.infoLabel.setTextSize(app.getTextSizes().getSmall().getValue());
        this.infoLabel.setGravity(17);
        // The info text is read only once, here, and is not refreshed when the row is shown again.
        this.infoLabel.setText((CharSequence)app.settings().getRewindSubInfo(act));
        this.getOverlay().setOnClickListener(view -> onRowClicked(this, view));
        // taps on the panel itself are consumed so they don't reach the overlay
        this.getContainerView().setOnClickListener(view -> onIconClicked(view));
    }

    public final void setListener(RewindSwitchRow.RowActionListener listener) {
        this.listener = listener;
    }

    public final RewindSwitchRow.RowActionListener getListener() {
        return this.listener;
    }

    /**
     * If bit 2 of mask is set, the given callback is dropped: (row, v, cb, 2, null) shows with no
     * callback, while (row, v, cb, 0, null) passes cb on.
     */
    public static void onRowTappedDefault(RewindSwitchRow row, View sender, Function0 callback, int mask, Object marker) {
        if ((mask & 2) != 0) {
            callback = null;
        }

        row.onRowTapped(sender, callback);
    }

    public final void onRowTapped(View sender, Function0 callback) {
        Intrinsics.checkNotNullParameter(sender, "sender");
        // Theme and switch state are applied before each show, so the switch matches the stored
        // setting and the current dark mode every time.
        this.applyTheme();
        super.show(sender, null, callback);
    }

    /**
     * Hides the overlay. The callback given to hide reads the listener at the moment it runs, and
     * does nothing if no listener is set.
     */
    public void onAttach() {
        final class DismissCallback extends Lambda implements Function0 {
            DismissCallback() {
                super(0);
            }

            public final void run() {
                RewindSwitchRow.RowActionListener current = RewindSwitchRow.this.getListener();
                if (current != null) {
                    current.onRowAction(RewindSwitchRow.this);
                }

            }

            @Override
            public Object invoke() {
                this.run();
                return Unit.INSTANCE;
            }
        }
        super.hide(null, new DismissCallback());
    }

    private final void applyTheme() {
        TextView title = this.titleView;
        AppContext app = AppContext.shared;
        title.setTextColor(app.getPalette().getForegroundColor());
        this.stateLabel.setTextColor(app.getPalette().getForegroundColor());
        this.infoLabel.setTextColor(app.getPalette().getForegroundColor());
        SwitchCompat target;
        ColorStateList trackTint;
        // Thumb and track tints come from either the dark or the light set, depending on the
        // environment's dark-mode flag.
        if (app.getEnvironment().isDarkMode()) {
            this.toggle.setThumbTintList(app.getSwitchColors().getDarkThumb());
            target = this.toggle;
            trackTint = app.getSwitchColors().getDarkTrack();
        } else {
            this.toggle.setThumbTintList(app.getSwitchColors().getLightThumb());
            target = this.toggle;
            trackTint = app.getSwitchColors().getLightTrack();
        }

        target.setTrackTintList(trackTint);
        this.toggle.setChecked(app.settings().isRewindSubOn());
    }

    private static final void onToggleChanged(RewindSwitchRow this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        AppContext app = AppContext.shared;
        // Reads the switch's state after the click has toggled it and commits immediately, so the
        // change persists without a separate save.
        app.settings().setRewindSubOn(this$0.toggle.isChecked());
        app.settings().commit();
    }

    /**
     * A tap on the dimmed overlay hides it through onAttach.
     */
    private static final void onRowClicked(RewindSwitchRow this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.onAttach();
    }

    private static final void onIconClicked(View view) {
    }

    /**
     * Returns true after hiding when isShowing reports true, and false otherwise, leaving the
     * back press to the caller.
     */
    public boolean handleBack() {
        if (this.isShowing()) {
            this.onAttach();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lets the host react to the row; it is called with the row through the callback that onAttach
     * passes to hide.
     */
    public interface RowActionListener {
        void onRowAction(RewindSwitchRow row);
    }
}
