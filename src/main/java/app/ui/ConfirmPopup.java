/*
 * Yes/no popup whose content is an OptionsSheet inside a FragmentContainerView. The sheet reads
 * the title and button texts back through the DialogListener methods and reports clicks through
 * them. show stores the message, callbacks and texts, sizes the popup to the wrapped message and
 * shows it from the parent. Once the popup is shown, a positive seconds value starts a countdown
 * that updates the confirm label each second and finally hides the popup. Every hide stops the
 * countdown first.
 */
package app.ui;

import static app.ui.MathUtilsKt.dpToPx;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import app.talk.AppContext;

/**
 * Yes/no popup around a OptionsSheet, with an optional countdown shown on the confirm label.
 */
public final class ConfirmPopup extends PopupView implements OptionsSheet.DialogListener {
  private String message;
  private Function0<Unit> onYes;
  private Function0<Unit> onNo;
  /**
   * Seconds left; it keeps counting down past zero, and the first tick that finds it below zero
   * hides the popup.
   */
  private int remaining;
  private String yesText;
  private String noText;

  private Timer countdownTimer;

  /**
   * The cast holds because both constructors give the superclass a FragmentContainerView as
   * content.
   */
  public final OptionsSheet getContentFragment() {
    return (OptionsSheet) ((FragmentContainerView) this.getContentView()).getFragment();
  }

  // Ticks once a second, updating the label until the count runs out.
  private final void startCountdown() {
      this.cancelCountdown();
      this.countdownTimer = new Timer();
      // The first tick comes one second after the start, then one every second. Each tick is
      // posted to the activity's handler, so the view work runs on that handler's thread rather
      // than the Timer's own thread.
      this.countdownTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          Handler handler = ConfirmPopup.this.getActivity().getHandler();
          handler.post(() -> onCountdownTick());
        }

        private final void onCountdownTick() {
          ConfirmPopup popup = ConfirmPopup.this;
          // For example, seconds = 3 shows labels 3, 2, 1 and 0 at the first four ticks. At the
          // fifth tick remaining is -1, so the popup hides about five seconds after it appeared.
          if (popup.getRemaining() < 0) {
            popup.hide();
          } else {
            OptionsSheet fg = popup.getContentFragment();
            fg.updateConfirmLabel(popup.getRemaining());
          }

          popup.setRemaining(popup.getRemaining() - 1);
        }
      }, 1000L, 1000L);
   }

   private final void cancelCountdown() {
      if (this.countdownTimer != null) {
         Timer timer = this.countdownTimer;
         timer.cancel();
         this.countdownTimer = null;
      }

   }

  @Override
  public String getTitle() {
    return this.message;
  }

  @Override
  public String getPrimaryText() {
    return this.yesText;
  }

  @Override
  public String getSecondaryText() {
    return this.noText;
  }

  @Override
  public void onPrimaryClick() {
    // Hiding first cancels the countdown, so no tick can hide the popup again or touch the label
    // after the choice.
    this.hide();
    Function0 onYes = this.onYes;
    if (onYes != null) {
      onYes.invoke();
    }
  }

  @Override
  public void onSecondaryClick() {
    this.hide();
    Function0 onNo = this.onNo;
    if (onNo != null) {
      onNo.invoke();
    }
  }

  public ConfirmPopup(HostActivity act, ViewGroup popHost, OptionsSheet fragment) {
    super(act, popHost, new FragmentContainerView(act, fragment));
    this.message = "";
    this.yesText = "";
    this.noText = "";
    this.getContentFragment().setListener(this);
    View contentView = (FragmentContainerView) this.getContentView();
    // Width is the smaller of 300dp and the screen width less 20dp; for example, a 360dp screen
    // gives 300dp and a 300dp screen gives 280dp.
    this.setSize(
        MathUtilsKt.minInt(dpToPx(300),
            dpToPx(AppContext.instance.getSettings().getScreenWidth())
                - dpToPx(20)),
        dpToPx(180));
    Drawable background = AppContext.instance.getTabIcons().getDrawable();
    DrawableTint.tint(background, Color.argb(128, 255, 255, 255));
    contentView.setBackground(background);
    this.getBackground().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Outside taps close the popup only while remaining is positive; without a countdown, or
        // once it reaches zero, they are ignored.
        if (ConfirmPopup.this.getRemaining() > 0) {
          ConfirmPopup.this.hide();
        }
      }
    });
    // Swallows taps on the content so they don't reach the background.
    this.getContentView().setOnClickListener(v -> { });
  }

  public static void show(ConfirmPopup popup, String msg, int seconds, Function0 onYes, Function0 onNo, String txtYes, String txtNo, int i, Object o) {
    // Bit 16 of the mask replaces txtYes with the shared Yes label and bit 32 replaces txtNo with
    // No; other bits and o are not read.
    if ((i & 16) != 0) {
      txtYes = AppContext.instance.getLabels().getYes();
    }

    if ((i & 32) != 0) {
      txtNo = AppContext.instance.getLabels().getNo();
    }

    popup.show(msg, seconds, onYes, onNo, txtYes, txtNo);
  }

  public final int getRemaining() {
    return this.remaining;
  }

  public boolean canDismiss() {
    // The sheet gets the back press first. Otherwise isShown returns ViewUtils.isHidden of the
    // backdrop; when that is false the popup is hidden with animation and the press consumed, else
    // false is returned.
    if (this.getContentFragment().handleBackPress()) {
      return true;
    }
    if (!this.isShown()) {
      this.hide();
      return true;
    }
    return false;
  }

  public final void setRemaining(int remaining) {
    this.remaining = remaining;
  }

  public final void show(String message, int seconds, Function0 onYes, Function0 onNo, String yes, String no) {
    this.message = message;
    this.onYes = onYes;
    this.onNo = onNo;
    this.remaining = seconds;
    this.yesText = yes;
    this.noText = no;
    int targetW = MathUtilsKt.minInt(dpToPx(300),
        dpToPx(AppContext.instance.getSettings().getScreenWidth())
            - dpToPx(20));
    PopupSize size = StringUtilsKt.measureWrappedText(message,
        AppContext.instance.getFonts().getRegular(),
        AppContext.instance.getTextSizes().getBody().getSize(), targetW);
    // Height is 160dp for the title area and buttons plus the height of the message wrapped to the
    // popup's width.
    this.setSize(targetW, dpToPx(160) + size.getHeight());
    OptionsSheet fg = this.getContentFragment();
    fg.onShown();
    super.showFrom(this.getParent(), null, new Function0<Unit>() {
      @Override
      public Unit invoke() {
        // Runs only after the show completes, so the countdown starts from the visible popup; with
        // zero or negative seconds the label is set once with -1.
        if (seconds > 0) {
          ConfirmPopup.this.startCountdown();
        } else {
          OptionsSheet content = ConfirmPopup.this.getContentFragment();
          content.updateConfirmLabel(-1);
        }
        return Unit.INSTANCE;
      }
    });
  }

  @Override
  public void hide() {
    // Stopped before animating out so a pending tick cannot call hide again during the animation.
    this.cancelCountdown();
    super.animateOut(null, null);
  }

  /**
   * Bit 4 of the mask replaces the given fragment with a new OptionsSheet.
   */
  public ConfirmPopup(HostActivity act, ViewGroup popHost, OptionsSheet fragment, int mask, DefaultConstructorMarker marker) {
    this(act, popHost, (mask & 4) != 0 ? new OptionsSheet() : fragment);
  }
}
