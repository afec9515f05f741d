package app.ui;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Full-screen container added to the parent at construction. It is toggled between VISIBLE and
 * INVISIBLE rather than removed, until detach.
 */
public abstract class BaseOverlay {
  public interface Listener {
    void onShown(BaseOverlay overlay);
    void onHidden(BaseOverlay overlay);
  }

  public final HostActivity getActivity() {
    return this.activity;
  }

  public final ViewGroup getBackground() {
    return this.background;
  }

  public final ViewGroup getParent() {
    return this.parent;
  }

  public final boolean isShown() {
    return ViewUtils.isHidden(this.background);
  }

  private final HostActivity activity;
  private final ViewGroup parent;
  private final ViewGroup background;

  private Timer hideTimer;
  private Listener listener;
  private OverlayState state;

  public BaseOverlay(HostActivity act, ViewGroup parent, ViewGroup bgContainer) {
    this.activity = act;
    this.parent = parent;
    this.background = bgContainer;
    bgContainer.setId(View.generateViewId());
    parent.addView(bgContainer);
    // -1 is MATCH_PARENT in both directions, so the background covers the whole parent.
    bgContainer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    bgContainer.setVisibility(View.INVISIBLE);
    bgContainer.requestLayout();
    this.state = OverlayState.Unknown;
  }

  public abstract void layoutContent();

  public abstract void onAutoHide(boolean fromTimer);

  public void show() {
    this.state = OverlayState.Show;
    this.background.setVisibility(View.VISIBLE);
    // Brought to the front on every show, so it stacks above siblings added later.
    this.parent.bringChildToFront(this.background);
    if (this.listener != null)
      this.listener.onShown(this);
  }

  public void hide() {
    this.cancelHideTimer();
    this.state = OverlayState.Hide;
    this.background.setVisibility(View.INVISIBLE);
    if (this.listener != null)
      this.listener.onHidden(this);
  }

  public void detach() {
    this.parent.removeView(this.background);
  }

  public final void removeFromParent() {
    this.parent.removeView(this.background);
  }

  public final void cancelHideTimer() {
    if (this.hideTimer != null) {
      Objects.requireNonNull(this.hideTimer).cancel();
      this.hideTimer = null;
    }
  }

  /**
   * Replaces any pending timer. After 1500 ms the work is posted to the activity handler, because
   * the Timer thread must not touch views.
   */
  public final void scheduleAutoHide() {
    this.cancelHideTimer();
    this.hideTimer = new Timer();
    Objects.requireNonNull(this.hideTimer).schedule(new TimerTask() {
      @Override
      public void run() {
        // Cleared first so that onAutoHide can schedule a new timer.
        BaseOverlay.this.cancelHideTimer();
        Handler handler = BaseOverlay.this.getActivity().getHandler();
        handler.post(() -> {
          BaseOverlay.this.layoutContent();
          BaseOverlay.this.onAutoHide(true);
        });
      }
    }, 1500L);
  }

  public void rescheduleHide() {
    if (!ViewUtils.isHidden(this.background)) {
      this.scheduleAutoHide();
    }
  }

  public final void setListener(Listener listener) {
    this.listener = listener;
  }
}
