/*
 * Shows a small popup where plus and minus buttons step a zoom multiplier by 0.1 within 0.4 to
 * 2.1, with a label showing it as "x N.N". showAt takes the starting value from the Listener (1.0
 * when none is set), refreshes colors and label, and presents the panel. A button press that
 * changes the value stores it, tells the Listener the new value and which button was pressed, and
 * refreshes the label. Back or a tap on the backdrop dismisses.
 */
package app.dictation;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.dalvizo.MyImageButton;

import app.talk.AppContext;

import app.ui.ContainerView;
import app.ui.DrawableTint;
import app.ui.HostActivity;
import app.ui.MathUtilsKt;
import app.ui.OverlayBase;

import java.util.Arrays;

public final class ZoomPanel
    extends OverlayBase
{
  public interface Listener
  {
    float getStartMultiplier();

    void onMultiplierChanged(float multiplier, View sender);
  }

  /**
   * Default-argument bridge: when bit 2 of flags is set, the given callback is discarded and null
   * is passed instead.
   */
  public static void showAt$default(ZoomPanel panel, View view, Function0 callback, int flags, Object unused)
  {
    if ((flags & 2) != 0)
    {
      callback = null;
    }
    panel.showAt(view, callback);
  }

  public ZoomPanel(HostActivity act, ViewGroup parent)
  {
    super(act, parent, new ContainerView(act, new ConstraintLayout(act)));

    Intrinsics.checkNotNullParameter(act, "act");
    Intrinsics.checkNotNullParameter(parent, "parent");

    increaseButton = new MyImageButton(act, null, 2, null);
    decreaseButton = new MyImageButton(act, null, 2, null);
    label = new TextView(act);
    multiplier = 1.0f;

    ConstraintLayout vg = (ConstraintLayout) ((ContainerView) this.getContentView()).getVg();
    getBackgroundView().setBackground(new ColorDrawable(Color.argb(128, 0, 0, 0)));
    setContentSize(MathUtilsKt.dpToPx(180), MathUtilsKt.dpToPx(60));

    AppContext app = AppContext.instance;

    Drawable drawable = app.getDrawables().popupBackground();
    DrawableTint.tint(drawable, app.getColors().zoomColor());
    vg.setBackground(drawable);
    setFrameColor(app.getColors().zoomColor());

    // ConstraintSet keys its constraints by view ID, so each view needs a unique one before it is
    // constrained.
    label.setId(View.generateViewId());
    increaseButton.setId(View.generateViewId());
    decreaseButton.setId(View.generateViewId());

    {
      MyImageButton view = increaseButton;
      view.setImageDrawable(app.getDrawables().plusIcon());
      vg.addView(view);
      {
        ConstraintSet constraints = new ConstraintSet();
        // Constraint sides are ConstraintSet constants LEFT 1, RIGHT 2, TOP 3 and BOTTOM 4, and 0
        // is PARENT_ID. The plus button is 30 dp square, 20 dp in from the parent's right edge and
        // centered vertically.
        constraints.setMargin(view.getId(), 2, MathUtilsKt.dpToPx(20));
        constraints.constrainWidth(view.getId(), MathUtilsKt.dpToPx(30));
        constraints.constrainHeight(view.getId(), MathUtilsKt.dpToPx(30));
        constraints.connect(view.getId(), 3, 0, 3);
        constraints.connect(view.getId(), 2, 0, 2);
        constraints.connect(view.getId(), 4, 0, 4);
        constraints.applyTo(vg);
      }
    }
    {
      MyImageButton view = decreaseButton;
      view.setImageDrawable(app.getDrawables().minusIcon());
      vg.addView(view);
      {
        ConstraintSet constraints = new ConstraintSet();
        // The minus button mirrors the plus button on the left side.
        constraints.setMargin(view.getId(), 1, MathUtilsKt.dpToPx(20));
        constraints.constrainWidth(view.getId(), MathUtilsKt.dpToPx(30));
        constraints.constrainHeight(view.getId(), MathUtilsKt.dpToPx(30));
        constraints.connect(view.getId(), 1, 0, 1);
        constraints.connect(view.getId(), 3, 0, 3);
        constraints.connect(view.getId(), 4, 0, 4);
        constraints.applyTo(vg);
      }
    }
    {
      TextView view = label;
      view.setText("x 1.0");
      view.setTypeface(app.getFonts().regular());
      view.setTextSize(app.getPrefs().fontSize().getValue());
      vg.addView(view);
      {
        ConstraintSet constraints = new ConstraintSet();
        // -2 is WRAP_CONTENT. Connecting all four sides to the parent centers the label both ways.
        constraints.constrainWidth(view.getId(), -2);
        constraints.constrainHeight(view.getId(), -2);
        constraints.connect(view.getId(), 1, 0, 1);
        constraints.connect(view.getId(), 3, 0, 3);
        constraints.connect(view.getId(), 2, 0, 2);
        constraints.connect(view.getId(), 4, 0, 4);
        constraints.applyTo(vg);
      }
    }

    ZoomPanel event = this;
    getBackgroundView().setOnClickListener(view -> onRootClick(event, view));
    getContentView().setOnClickListener(view -> onEmptyClick(view));

    increaseButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        Intrinsics.checkNotNullParameter(view, "v");

        // Example: from 2.0 the value becomes 2.1. At 2.1 the sum clamps back to 2.1, compares
        // equal, and nothing happens, so the listener is not called.
        float next = MathUtilsKt.clampFloatOrDefault(multiplier + 0.1f, 0.4f, 2.1f);
        if (!MathUtilsKt.isApproxEqualFloat(next, multiplier))
        {
          multiplier = next;

          Listener cb = getCallback();
          if (cb != null)
          {
            cb.onMultiplierChanged(next, view);
          }
          refreshLabel(ZoomPanel.this);
        }
      }
    });
    decreaseButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        Intrinsics.checkNotNullParameter(view, "v");

        // At 0.4 the difference clamps back to 0.4, so the press is ignored.
        float next = MathUtilsKt.clampFloatOrDefault(multiplier - 0.1f, 0.4f, 2.1f);
        if (!MathUtilsKt.isApproxEqualFloat(next, multiplier))
        {
          multiplier = next;

          Listener cb = getCallback();
          if (cb != null)
          {
            cb.onMultiplierChanged(next, view);
          }
          refreshLabel(ZoomPanel.this);
        }
      }
    });
  }

  private static void onRootClick(ZoomPanel panel, View view)
  {
    Intrinsics.checkNotNullParameter(panel, "this$0");
    panel.dismiss();
  }

  private static void onEmptyClick(View view)
  {
  }

  public final Listener getCallback()
  {
    return this.callback;
  }

  public boolean handleBack()
  {
    boolean isHidden = this.isHidden();
    if (!isHidden)
    {
      this.dismiss();
      return true;
    }
    return false;
  }

  public final void setCallback(Listener cb)
  {
    this.callback = cb;
  }

  /**
   * Resets the multiplier from the listener on every show, then restyles before presenting. The
   * listener's value is not clamped.
   */
  public final void showAt(final View sender, Function0 onRefresh)
  {
    Intrinsics.checkNotNullParameter(sender, "sender");

    Listener cb = this.callback;
    multiplier = (cb != null) ? cb.getStartMultiplier() : 1.0f;
    applyStyle();

    super.present(sender, null, onRefresh);
  }

  @Override
  public void dismiss()
  {
    // Closes without any completion action.
    super.close(null, null);
  }

  /**
   * Re-reads the content color on each call. The label text is formatted to one decimal, so float
   * drift such as 1.3000001 shows as "x 1.3". String.format without a locale uses the device's
   * default decimal separator.
   */
  private final void applyStyle()
  {
    ImageView increase = increaseButton;
    AppContext app = AppContext.instance;
    increase.setColorFilter(app.getColors().contentColor());

    decreaseButton.setColorFilter(app.getColors().contentColor());
    label.setTextColor(app.getColors().contentColor());

    TextView labelView = label;
    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
    String text = String.format("x %.1f", Arrays.copyOf(new Object[] { Float.valueOf(multiplier) }, 1));
    Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
    labelView.setText(text);
  }

  /**
   * Only the buttons keep this within 0.4 to 2.1. showAt copies the listener's value in unchecked.
   */
  private float multiplier;
  private Listener callback;

  private final TextView label;
  private final MyImageButton increaseButton;
  private final MyImageButton decreaseButton;

  /**
   * Static wrapper the button listeners call to refresh the label and colors.
   */
  public static final void refreshLabel(ZoomPanel panel)
  {
    panel.applyStyle();
  }
}
