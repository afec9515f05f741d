/*
 * Full-screen overlay with a 40dp progress spinner centred on a ConstraintLayout backdrop. Taps on
 * the backdrop are swallowed while it is visible. Each show tints the spinner with the player's
 * spinner colour before the backdrop is revealed, and each hide cancels the close timer before
 * concealing it.
 */
package app.ui;

import static app.ui.MathUtilsKt.dpToPx;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.util.Objects;
import java.util.Timer;

import app.talk.AppContext;

public final class LoadingOverlay extends BaseOverlay {
    private ProgressBar spinner;
    private Timer autoCloseTimer;

    public LoadingOverlay(HostActivity act, ViewGroup parent) {
        super(act, parent, (ViewGroup) (new ConstraintLayout(act)));
        this.spinner = new ProgressBar(act);
        ((ProgressBar) this.spinner).setId(View.generateViewId());
        ((ConstraintLayout) this.getBackground()).addView((View) this.spinner);
        // The params must be ConstraintLayout.LayoutParams because the spinner's parent is the
        // ConstraintLayout backdrop.
        spinner.setLayoutParams(new ConstraintLayout.LayoutParams(dpToPx(40), dpToPx(40)));
        ConstraintSet cs = new ConstraintSet();
        // Cloned after addView so the set already contains the spinner's id; the set changes
        // nothing until applyTo runs.
        cs.clone((ConstraintLayout) this.getBackground());
        int spinnerId = this.spinner.getId();
        int parentId = ((ConstraintLayout) this.getBackground()).getId();
        // ConstraintSet side constants are LEFT 1, RIGHT 2, TOP 3 and BOTTOM 4; pinning both pairs
        // of opposite sides to the parent centres the spinner.
        cs.connect(spinnerId, 1, parentId, 1);
        spinnerId = this.spinner.getId();
        parentId = ((ConstraintLayout) this.getBackground()).getId();
        cs.connect(spinnerId, 3, parentId, 3);
        spinnerId = this.spinner.getId();
        parentId = ((ConstraintLayout) this.getBackground()).getId();
        cs.connect(spinnerId, 2, parentId, 2);
        spinnerId = this.spinner.getId();
        parentId = ((ConstraintLayout) this.getBackground()).getId();
        cs.connect(spinnerId, 4, parentId, 4);
        cs.applyTo((ConstraintLayout) this.getBackground());
        // Swallows taps so they don't reach the views underneath.
        this.getBackground().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public void layoutContent() {
    }

    @Override
    public void onAutoHide(boolean fromTimer) {

    }

    @Override
    public void hide() {
        // The timer is cancelled before concealing the backdrop.
        this.cancelTimer();
        super.hide();
    }

    @Override
    public void show() {
        // The tint is reapplied on every show, so a colour change made since the last show takes
        // effect.
        ProgressTinter.tintProgress(this.spinner, AppContext.instance.getPlayerState().getSpinnerColor());
        this.layoutContent();
        this.onAutoHide(false);
        super.show();
    }


    public final void cancelTimer() {
        if (this.autoCloseTimer != null) {
            Objects.requireNonNull(this.autoCloseTimer).cancel();
            this.autoCloseTimer = null;
        }

    }
}
