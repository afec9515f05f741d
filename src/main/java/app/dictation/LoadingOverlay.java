/*
 * Builds a small floating overlay that shows either an indeterminate spinner or a white status
 * label on an accent-tinted bubble. The constructor assembles an 80 by 80 dp LinearLayout inside a
 * ContainerView with a transparent backdrop. The state field selects what updateLabel shows, and
 * subclasses decide through isRecordingVisible and isPlayingVisible whether the label is
 * activated. onPressed resets the state to Loading, refreshes the view and shows the overlay from
 * the pressed view.
 */
package app.dictation;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.talk.AppContext;

import app.ui.ContainerView;
import app.ui.DrawableTint;
import app.ui.HostActivity;
import app.ui.MathUtilsKt;
import app.ui.OverlayBase;
import app.ui.ProgressTinter;
import app.ui.ViewUtils;

public abstract class LoadingOverlay extends OverlayBase {
    private LoadingState state;
    private final TextView textView;
    private final ProgressBar progressBar;

    public enum LoadingState {
        Loading,
        Recording,
        Playing
    }

    public LoadingOverlay(HostActivity act, ViewGroup parent) {
        // The LinearLayout is handed to the base class inside a ContainerView, and the constructor
        // reads it back through getContent().getVg() to fill it.
        super(act, parent, new ContainerView(act, new LinearLayout(act)));
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(parent, "parent");

        this.state = LoadingState.Loading;
        this.textView = new TextView(act);
        this.progressBar = new ProgressBar(act);

        LinearLayout loader = (LinearLayout) ((ContainerView) getContent()).getVg();
        // Alpha 0 makes the overlay's own backdrop fully transparent, so only the tinted bubble is
        // visible.
        getOverlayView().setBackground(new ColorDrawable(Color.argb(0, 0, 0, 0)));

        setSize(
                   MathUtilsKt.dpToPx(80),
                   MathUtilsKt.dpToPx(80)
               );

        AppContext context = AppContext.instance;
        Drawable background = context.getDrawables().getBubbleBackground();
        // The bubble background from AppContext is tinted with the accent color before it is set
        // on the layout.
        DrawableTint.tint(
            background,
            context
                .getColors()
                .getAccentColor()
        );
        loader.setBackground(background);

        setAccentColor(AppContext.instance.getColors().getAccentColor());
        // 1 and 16 are Gravity.CENTER_HORIZONTAL and Gravity.CENTER_VERTICAL, centering the label
        // and spinner in the bubble.
        loader.setHorizontalGravity(1);
        loader.setVerticalGravity(16);
        // -1 is Color.WHITE, and the text alignment 4 set below is View.TEXT_ALIGNMENT_CENTER.
        this.textView.setTextColor(-1);
        this.textView.setTypeface(AppContext.instance.getFonts().getDefaultTypeface());
        this.textView.setTextSize(AppContext.instance.getSizes().getLabelStyle().getTextSize());
        this.textView.setTextAlignment(4);
        loader.addView(this.textView);
        TextView textView2 = this.textView;
        // -2 is LayoutParams.WRAP_CONTENT for both width and height; the progress bar below uses
        // the same.
        textView2.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.progressBar.setIndeterminate(true);
        // The spinner is tinted white (-1) to match the label against the accent bubble.
        ProgressTinter.setColor(this.progressBar, -1);
        loader.addView(this.progressBar);
        ProgressBar progressBar2 = this.progressBar;
        progressBar2.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));

        setContentHeight(-2);
    }

    public abstract boolean isPlayingVisible();

    public abstract boolean isRecordingVisible();

    protected final void updateLabel() {
        // Loading returns early, leaving the spinner visible and the label gone. Recording and
        // Playing break out to hide the spinner after the label has been set, shown, and activated
        // or deactivated by the subclass predicate.
        switch (this.state) {
            case Loading:
                this.progressBar.setVisibility(View.VISIBLE);
                this.textView.setVisibility(View.GONE);
                ViewUtils.deactivate(this.textView);
                return;
            case Recording:
                this.textView.setText(
                                  AppContext.instance.getStrings().getRecordingText()
                              );
                this.textView.setVisibility(View.VISIBLE);
                if (isRecordingVisible()) {
                    ViewUtils.activate(this.textView);
                    break;
                }
                ViewUtils.deactivate(this.textView);
                break;
            case Playing:
                this.textView.setText(
                                  AppContext.instance.getStrings().getPlayingText()
                              );
                this.textView.setVisibility(View.VISIBLE);
                if (isPlayingVisible()) {
                    ViewUtils.activate(this.textView);
                    break;
                }
                ViewUtils.deactivate(this.textView);
                break;
            default:
                return;
        }
        this.progressBar.setVisibility(View.GONE);
    }

    public void onPressed(View itemClicked, kotlin.jvm.functions.Function0 function0) {
        Intrinsics.checkNotNullParameter(itemClicked, "sender");
        // The state is reset before showing, so each press starts with the spinner even if the
        // previous show ended in Recording or Playing.
        this.state = LoadingState.Loading;
        updateLabel();
        super.showFrom(itemClicked, null, function0);
    }

    @Override
    public void dismiss() {
        super.dismissWith(null, null);
    }

    protected final LoadingState getState() {
        return this.state;
    }

    protected final void setState(LoadingState loadingState) {
        Intrinsics.checkNotNullParameter(loadingState, "<set-?>");
        this.state = loadingState;
    }
}
