package app.ui;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Full-screen container added to the parent at construction. It is toggled between VISIBLE and
 * INVISIBLE rather than removed, until detach.
 * It is also the base of the anchored panels (SlidePanel and below), which call it PanelBase: the
 * background is their dim backdrop, their content view sits in it, and it keeps the life cycle
 * (show from an anchor, animate out, close with a callback, back, release).
 */
public abstract class BaseOverlay implements OverlayPanel {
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

  public void layoutContent() {}

  public void onAutoHide(boolean fromTimer) {}

  public void show() {
    reveal();
  }

  // show and hide bodies, reached without the subclass overrides (which animate and call back in).
  private void reveal() {
    this.state = OverlayState.Show;
    this.background.setVisibility(View.VISIBLE);
    // Brought to the front on every show, so it stacks above siblings added later.
    this.parent.bringChildToFront(this.background);
    if (this.listener != null)
      this.listener.onShown(this);
  }

  public void hide() {
    conceal();
  }

  private void conceal() {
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

  // ---- Panel part (the anchored panels name this class PanelBase) ----

  private OverlayPanel.Listener overlayListener;
  // Center of the content relative to the anchor center, recorded before a show from an anchor.
  private final Point centerOffset = new Point(0, 0);
  private float anchorOffset;

  public final void setOverlayListener(OverlayPanel.Listener listener) {
    this.overlayListener = listener;
  }

  public final HostActivity getHostActivity() {
    return this.activity;
  }

  public final HostActivity getHost() {
    return this.activity;
  }

  public final HostActivity activity() {
    return this.activity;
  }

  public final HostActivity host() {
    return this.activity;
  }

  public final HostActivity hostActivity() {
    return this.activity;
  }

  public final HostActivity getScreen() {
    return this.activity;
  }

  /** The dim backdrop: the full-screen background the content sits in. */
  public final ViewGroup getRoot() {
    return this.background;
  }

  public final ViewGroup getRootView() {
    return this.background;
  }

  public final ViewGroup getBackdrop() {
    return this.background;
  }

  public final ViewGroup backdrop() {
    return this.background;
  }

  public final ViewGroup getDimView() {
    return this.background;
  }

  public final ViewGroup getScrim() {
    return this.background;
  }

  public final ViewGroup getBackgroundView() {
    return this.background;
  }

  public final ViewGroup getOverlay() {
    return this.background;
  }

  public final ViewGroup getParentView() {
    return this.parent;
  }

  /** Panels without a sender are placed against the parent. */
  public final View getDefaultAnchor() {
    return this.parent;
  }

  public final View getAnchor() {
    return this.parent;
  }

  /** The content view; SlidePanel returns its container, a plain overlay is its own content. */
  public ViewGroup getContainer() {
    return this.background;
  }

  public final ViewGroup getContentView() {
    return getContainer();
  }

  public final ViewGroup getContainerView() {
    return getContainer();
  }

  public final ViewGroup getPopupView() {
    return getContainer();
  }

  public final ViewGroup getPopupRoot() {
    return getContainer();
  }

  public final ViewGroup getContent() {
    return getContainer();
  }

  public final ViewGroup getOverlayView() {
    return this.background;
  }

  /** Content size; SlidePanel keeps it. */
  public int getWidth() {
    return this.background.getWidth();
  }

  public int getHeight() {
    return this.background.getHeight();
  }

  public void setSize(int width, int height) {}

  public final int getOverlayWidth() {
    return getWidth();
  }

  public final int getOverlayHeight() {
    return getHeight();
  }

  public final int getPopupWidth() {
    return getWidth();
  }

  public final int getPopupHeight() {
    return getHeight();
  }

  public final int getHeightPx() {
    return getHeight();
  }

  public final void setContentSize(int width, int height) {
    setSize(width, height);
  }

  public final void setPopupSize(int width, int height) {
    setSize(width, height);
  }

  public final void setSheetSize(int width, int height) {
    setSize(width, height);
  }

  public final void setContentHeight(int height) {
    setSize(getWidth(), height);
  }

  public final Point getCenterOffset() {
    return this.centerOffset;
  }

  public final void setAnchorOffset(float anchorOffset) {
    this.anchorOffset = anchorOffset;
  }

  public void setBackgroundColor(int color) {
    getContainer().setBackgroundColor(color);
  }

  public void setFrameColor(int color) {
    setSheetColor(color);
  }

  public final void setSheetColor(int color) {
    setBackgroundColor(color);
  }

  public final void setStatusColor(int color) {
    setBackgroundColor(color);
  }

  /** Start point of the grow-in animation; SlidePanel keeps it. */
  protected PointF getStartPos() {
    return new PointF(0.0f, 0.0f);
  }

  @Override
  public final boolean isHidden() {
    return this.background.getVisibility() != View.VISIBLE;
  }

  public final boolean isShowing() {
    return !isHidden();
  }

  // Same sense as isShown and isActive (TalkCardView's back step closes the card when false).
  public final boolean isSheetOpen() {
    return isShown();
  }

  // Same sense as isShown: true while the backdrop is hidden.
  public final boolean isActive() {
    return isShown();
  }

  /** True once a dismissal has begun or the panel is hidden. */
  public final boolean isDismissed() {
    return this.state != OverlayState.Show;
  }

  public final boolean isAnimating() {
    Animation animation = getContainer().getAnimation();
    return animation != null && animation.hasStarted() && !animation.hasEnded();
  }

  // Hooks for the subclasses; positions are computed in updateLayout/layoutContent and applied
  // by animateVisibility.
  public void updateLayout() {}

  public void animateVisibility(boolean animated) {}

  public void onShown() {}

  public void onVisibilityChanged(boolean visible) {}

  public void onPanelHidden(boolean animated) {}

  public void onPause() {}

  public void onResume() {}

  /** Places the panel again for the current anchor and size; a shown panel animates there. */
  @Override
  public void relayout() {
    updateLayout();
    layoutContent();
    if (!isHidden()) {
      animateVisibility(true);
    }
  }

  // Size hooks: a subclass sets its content size and then calls super, which lays it out.
  public void onLayout() {
    onResize();
  }

  public void onResize() {
    updateSize();
  }

  public void updateSize() {
    relayout();
  }

  /**
   * Shows from the sender; the panel subclasses animate from it. A plain overlay shows at once.
   */
  public void showFrom(View sender, Function1 onFrame, Function0 onEnd) {
    resize();
    if (onEnd != null) {
      onEnd.invoke();
    }
  }

  public final void show(View sender, Function1 onFrame, Function0 onEnd) {
    showFrom(sender, onFrame, onEnd);
  }

  public final void showAt(View sender, Function1 onFrame, Function0 onEnd) {
    showFrom(sender, onFrame, onEnd);
  }

  public final void present(View sender, Function1 onFrame, Function0 onEnd) {
    showFrom(sender, onFrame, onEnd);
  }

  public final void showSheet(View sender, Function1 onFrame, Function0 onEnd) {
    showFrom(sender, onFrame, onEnd);
  }

  /**
   * Start of a show: the subclass sizes its content, the start point is taken from the center
   * offset, and the backdrop is made visible above its siblings.
   */
  public void resize() {
    onLayout();
    getStartPos().set(this.centerOffset.x, this.centerOffset.y);
    boolean wasHidden = isHidden();
    reveal();
    if (wasHidden) {
      onShown();
      onVisibilityChanged(true);
      if (this.overlayListener != null) {
        this.overlayListener.onPanelOpened(this);
      }
    }
  }

  /** Animates the panel out, then closes it and runs onEnd; a plain overlay closes at once. */
  public void animateOut(Function1<? super Float, Unit> onFrame, Function0<Unit> onEnd) {
    close();
    if (onEnd != null) {
      onEnd.invoke();
    }
  }

  public final void hide(Function1 onFrame, Function0 onEnd) {
    animateOut(onFrame, onEnd);
  }

  public final void close(Function1 onFrame, Function0 onEnd) {
    animateOut(onFrame, onEnd);
  }

  public final void dismissWith(Function1 onFrame, Function0 onEnd) {
    animateOut(onFrame, onEnd);
  }

  public final void hideSheet(Function1 onFrame, Function0 onEnd) {
    animateOut(onFrame, onEnd);
  }

  /** Called before animating out: no auto-hide may fire and the panel counts as dismissed. */
  public final void prepareAnimateOut() {
    cancelHideTimer();
    this.state = OverlayState.Hide;
  }

  /** Closes at once; subclasses override it to animate out, which ends here. */
  public void dismiss() {
    close();
  }

  public void dismissSheet() {
    close();
  }

  public void hideOverlay() {
    dismiss();
  }

  public void onDismiss() {
    dismiss();
  }

  /** Closes at once, without the subclass' animation. */
  public final void close() {
    boolean wasShown = !isHidden();
    conceal();
    if (wasShown) {
      onVisibilityChanged(false);
      onPanelHidden(false);
      if (this.overlayListener != null) {
        this.overlayListener.onPanelClosed(this);
      }
    }
  }

  // Dismisses a shown panel and reports whether it was shown (back handling of the hosts).
  public final boolean closeIfOpen() {
    if (isHidden()) {
      return false;
    }
    dismiss();
    return true;
  }

  public final boolean dismissIfShown() {
    return closeIfOpen();
  }

  public final boolean hideIfShown() {
    return closeIfOpen();
  }

  /** Back press: a shown panel is dismissed and the press consumed. */
  public boolean handleBack() {
    return closeIfOpen();
  }

  public final boolean handleBackKey() {
    return handleBack();
  }

  public final boolean consumeBack() {
    return handleBack();
  }

  public final boolean backOut() {
    return handleBack();
  }

  /** Releases the panel: no anchor, content cleared, backdrop removed from the parent. */
  public void clearAnchor() {
    onStop();
  }

  public void onStop() {
    cancelHideTimer();
    removeFromParent();
  }

  public void onDestroy() {
    clearAnchor();
  }

  public final void destroy() {
    onDestroy();
  }
}
