/*
 * Popup that centres itself on its anchor. showFrom records the sender as the anchor and computes
 * the placement rect before AnchoredSheet's show runs. getOffset returns the live point, so
 * changing it shifts the next placement.
 */
package app.ui;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.Objects;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public abstract class PopupView extends AnchoredSheet {
  private Point offset = new Point(0, 0);

  public final Point getOffset() {
    return this.offset;
  }

  public PopupView(HostActivity act, ViewGroup parent, BaseActivityView overlay) {
    super(act, parent, overlay);
  }

  @Override
  public void showFrom(View sender, Function1 trigger, Function0 after) {
    this.setAnchorView(sender);
    this.layoutContent();
    super.showFrom(sender, trigger, after);
  }

  @Override
  public void layoutContent() {
    if (this.getAnchorView() != null)
      this.positionAtRect(Objects.requireNonNull(this.getAnchorBounds()));
  }

  // Centers the popup on the given rect, shifted by the offset.
  private void positionAtRect(Rect rect) {
    // For example, centre (200, 400), a 300 by 180 popup and zero offset give left 50, right 350,
    // top 310 and bottom 490. Halves use integer division, so an odd width of 301 yields a rect
    // 300 wide.
    int cx = rect.centerX();
    int cy = rect.centerY();
    this.getAnchorRect().left = cx - this.getPopupWidth() / 2 + this.offset.x;
    this.getAnchorRect().right = cx + this.getPopupWidth() / 2 + this.offset.x;
    this.getAnchorRect().top = cy - this.getPopupHeight() / 2 + this.offset.y;
    this.getAnchorRect().bottom = cy + this.getPopupHeight() / 2 + this.offset.y;
  }
}
