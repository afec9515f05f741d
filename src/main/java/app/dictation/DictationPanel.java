/*
 * Shows a popup that runs speech recognition and displays the dictated text followed by one status
 * hint line. startDictation resets the buffer, creates a SpeechInput with this panel as its
 * listener, asks for record permission, sizes the popup from the longest hint and presents it.
 * From then on the recognizer drives the panel through onReady, onSpeechEnd, onTextRecognized and
 * onSpeechError. Each state change strips the previous hint from the buffer with stripTrailing and
 * appends the new one. stopDictation stops and drops the recognizer, then closes the overlay with
 * a completion action and an optional delayed follow-up.
 */
package app.dictation;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.talk.AppContext;

import app.ui.ContainerView;
import app.ui.ContextUtilsKt;
import app.ui.DrawableTint;
import app.ui.HostActivity;
import app.ui.MathUtilsKt;
import app.ui.OverlayBase;
import app.ui.PopupSize;
import app.ui.StringUtilsKt;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Comparator;

public final class DictationPanel
    extends OverlayBase
    implements SpeechInput.SpeechListener
{
  /**
   * Receives only the newly recognized fragment passed to onTextRecognized, not the whole buffer.
   */
  public interface Callback
  {
    void onTextEntered(String text);
  }

  // Some internal states where the user may need information about.
  public enum State
  {
    /**
     * updateState maps these five states, in declaration order, to hints indices 0 to 4.
     */
    NotAuthorized,
    AuthorizedRecognizingEnded,
    AuthorizedRecognizingStarted,
    AuthorizedBusy,
    AuthorizedError
  };

  /**
   * Content is a LinearLayout inside a ContainerView. The size set here is a default that
   * startDictation recomputes on every show.
   */
  public DictationPanel(HostActivity act, ViewGroup parent)
  {
    super(act, parent, new ContainerView(act, new LinearLayout(act)));

    Intrinsics.checkNotNullParameter(act, "act");
    Intrinsics.checkNotNullParameter(parent, "parent");

    this.scrollView = new ScrollView(act);
    this.editText = new EditText(act);
    this.buffer = new StringBuffer();

    LinearLayout vg = (LinearLayout) ((ContainerView) this.getContentView()).getVg();
    // Half-transparent black backdrop behind the popup.
    getBackgroundView().setBackground(new ColorDrawable(Color.argb(128, 0, 0, 0)));
    setContentSize(MathUtilsKt.dpToPx(280), MathUtilsKt.dpToPx(80));

    AppContext app = AppContext.instance;

    Drawable drawable = app.getDrawables().popupBackground();
    DrawableTint.tint(drawable, app.getColors().dictationColor());
    vg.setBackground(drawable);
    setFrameColor(app.getColors().dictationColor());

    vg.addView(this.scrollView);
    { // Scroll View
      ViewGroup.MarginLayoutParams layout;
      layout = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
      layout.setMargins(
        MathUtilsKt.dpToPx(5),
        MathUtilsKt.dpToPx(5),
        MathUtilsKt.dpToPx(5),
        MathUtilsKt.dpToPx(5));
      this.scrollView.setLayoutParams(layout);
    }

    { // Edit Text
      EditText view = this.editText;
      // With no key listener the keyboard cannot edit the text, while the view can still show it
      // and hold a selection.
      view.setKeyListener(null);
      // Transparent, so the tinted popup drawable set on vg shows through.
      view.setBackground(new ColorDrawable(0));
      view.setTextColor(Color.WHITE);
      view.setTypeface(app.getFonts().regular());
      view.setTextSize(app.getPrefs().fontSize().getValue());
      view.setPadding(
        MathUtilsKt.dpToPx(10),
        MathUtilsKt.dpToPx(10),
        MathUtilsKt.dpToPx(10),
        MathUtilsKt.dpToPx(10));
      this.scrollView.addView(view);
      view.setLayoutParams(
        new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
      view.addTextChangedListener(
        new TextWatcher()
        {
          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count)
          {
            Intrinsics.checkNotNullParameter(s, "s");
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after)
          {
            Intrinsics.checkNotNullParameter(s, "s");
          }

          @Override
          public void afterTextChanged(Editable s)
          {
            Intrinsics.checkNotNullParameter(s, "s");
            // After every text change the cursor goes one position before the end; maxInt keeps it
            // at 0 for empty text instead of -1. Example: text of length 12 puts the cursor at 11.
            Selection.setSelection(
              DictationPanel.this.editText.getEditableText(),
              MathUtilsKt.maxInt(
                DictationPanel.this.editText.getEditableText().length() - 1,
                0));
          }
        });
    }

    DictationPanel event = this;
    // Tapping the dimmed backdrop ends dictation with ClickStopAction as the completion.
    getBackgroundView().setOnClickListener(view -> onRecordClick(event, view));
    // Taps on the popup itself are consumed here and do nothing.
    getContentView().setOnClickListener(view -> onEmptyClick(view));

    // pendingSuffixes holds the hints sorted longest first, so stripTrailing tests a longer hint
    // before any shorter one that might also match the tail.
    this.pendingSuffixes.addAll(this.hints);
    CollectionsKt.sortWith(this.pendingSuffixes, new LengthDescComparator());
  }

  /**
   * Returns true when the back press was used to cancel a visible panel, and false when the panel
   * is hidden so the caller can handle it.
   */
  public boolean handleBack()
  {
    boolean isHidden = this.isHidden();
    if (!isHidden)
    {
      this.stopDictation(CancelStopAction.INSTANCE, null);
      return true;
    }
    return false;
  }

  public final void setCallback(Callback cb)
  {
    this.callback = cb;
  }

  /**
   * Reads the parent's measured size, so the parent must already be laid out. When speech input is
   * unavailable it shows a message and returns without creating a recognizer or showing the panel.
   */
  public final void startDictation(final View sender, final String langCode)
  {
    Intrinsics.checkNotNullParameter(sender, "sender");
    Intrinsics.checkNotNullParameter(langCode, "langCode");

    if (!SpeechInput.companion.isAvailable(this.getActivity()))
    {
      ContextUtilsKt.showMessage(
        this.getActivity(),
        AppContext.instance.getMessages().speechUnavailable(),
        false,
        0,
        6,
        null);
      return;
    }

    // Each session starts from an empty buffer, so text from the previous dictation is dropped.
    this.buffer = new StringBuffer();
    // Kept so onRecognitionTimeout can restart listening in the same language.
    this.languageCode = langCode;

    // Receives whether recording was permitted.
    final class PermissionCallback
        extends Lambda
        implements kotlin.jvm.functions.Function1
    {
      PermissionCallback()
      {
        super(1);
      }

      /**
       * On grant it shows the wait hint and starts listening, but only if the recognizer has not
       * been dropped by stopDictation in the meantime. On denial it shows the not-authorized hint,
       * closes with DeniedStopAction and opens the app settings screen.
       */
      public final void onAuthorized(boolean result)
      {
        if (result)
        {
          updateState(State.AuthorizedRecognizingEnded);
          SpeechInput rec = DictationPanel.this.recognizer;
          if (rec != null)
          {
            rec.startListening(langCode, true);
          }
        }
        else
        {
          updateState(State.NotAuthorized);
          DictationPanel.this.stopDictation(DeniedStopAction.INSTANCE, null);

          ContextUtilsKt.openAppSettings(DictationPanel.this.getActivity());
        }
      }

      @Override
      public Object invoke(Object o)
      {
        // The Function1 bridge unboxes the Boolean result and always returns Unit.
        onAuthorized((Boolean) o);
        return Unit.INSTANCE;
      }
    }

    // The recognizer is created before permission is requested. The callback may run later, so it
    // reads the recognizer field at that time rather than capturing this instance.
    this.recognizer = new SpeechInput(this.getActivity(), this);
    this.recognizer.ensureRecordPermission(new PermissionCallback());

    TextView view = editText;
    AppContext app = AppContext.instance;
    PopupSize expectedSizes;

    float textSize = app.getSizes().dictationTextSize();
    view.setTextSize(textSize);
    int screenWidth = getParentView().getMeasuredWidth();
    int screenHeight = getParentView().getMeasuredHeight();

    Typeface targetTypeface = editText.getTypeface();
    Intrinsics.checkNotNullExpressionValue(targetTypeface, "editText.typeface");
    // The same text as hints index 4, the longest hint, so the popup is sized to fit it.
    String measureText = "(Error Occurred. Please try again after about 30 seconds)";
    int minWidth = MathUtilsKt.dpToPx(280);
    int minHeight = MathUtilsKt.dpToPx(80);

    // Wraps the text at the screen width minus 30 dp to get the width and height it would need.
    expectedSizes =
      StringUtilsKt.measureWrappedText(
        measureText,
        targetTypeface,
        editText.getTextSize(),
        screenWidth - MathUtilsKt.dpToPx(30));

    // Width is the measured width times 1.1 plus 20, limited to between 280 dp and the screen
    // width minus 20 dp. Example: a measured 600 px gives 680 px if that falls in range.
    int width = (int) MathUtilsKt.clampDoubleOrDefault(
      expectedSizes.getWidth() * 1.1D + 20.0D,
      minWidth,
      (double) screenWidth - MathUtilsKt.dpToPx(20));
    // Height is the measured height times 1.5 plus 20, limited to between 80 dp and the screen
    // height minus 20 dp. Example: 100 px gives 170 px.
    int height = (int) MathUtilsKt.clampDoubleOrDefault(
      expectedSizes.getHeight() * 1.5D + 20.0D,
      minHeight,
      (double) screenHeight - MathUtilsKt.dpToPx(20));

    setContentSize(width, height);

    // Pushes the freshly emptied buffer into the EditText before the panel appears.
    this.refreshText();

    // Paired with onDictationClosed in stopDictation.
    app.getSession().onDictationShown();

    super.present(sender, null, null);
  }

  /**
   * onComplete is required and followUp may be null. The recognizer is stopped and set to null
   * first, so a pending onRecognitionTimeout finds no recognizer and does not restart listening.
   */
  public final void stopDictation(Function0 onComplete, Function0 followUp)
  {
    Intrinsics.checkNotNullParameter(onComplete, "onComplete");

    if (recognizer != null)
    {
      recognizer.stopListening();
    }
    recognizer = null;
    // StopWithFollowUp becomes the close completion: it runs onComplete, then followUp 400 ms
    // later.
    super.close(null, new StopWithFollowUp(onComplete, followUp, this));

    AppContext app = AppContext.instance;
    app.getSession().onDictationClosed();
  }

  @Override
  public void onSpeechError(int errorCode)
  {
    // Code 6 closes at once, 7 is ignored, and 8 shows the busy hint and closes after 3 seconds.
    // Any other code shows the error hint and closes after 3 seconds.
    switch (errorCode)
    {
    case 6:
      this.stopDictation(CancelStopAction.INSTANCE, null);
      break;
    case 7:
      break;
    case 8:
      updateState(State.AuthorizedBusy);
      this.getActivity().getHandler().postDelayed(() -> onBusyTimeout(
        DictationPanel.this), 3000L);
      break;
    default:
      updateState(State.AuthorizedError);
      this.getActivity().getHandler().postDelayed(() -> onErrorTimeout(
        DictationPanel.this), 3000L);
      break;
    }
  }

  @Override
  public void onReady()
  {
    // Recognizer is ready, so the listening hint is shown.
    updateState(State.AuthorizedRecognizingStarted);
  }

  @Override
  public void onSpeechEnd()
  {
    // Shows the wait hint. While still visible, listening restarts 1 second later through
    // onRecognitionTimeout, so dictation continues until stopped.
    updateState(State.AuthorizedRecognizingEnded);
    if (!this.isHidden())
    {
      this.getActivity().getHandler().postDelayed(() -> onRecognitionTimeout(
        DictationPanel.this), 1000L);
    }
  }

  @Override
  public void onTextRecognized(String text)
  {
    Intrinsics.checkNotNullParameter(text, "value");
    // Results arriving after the panel was closed are ignored.
    if (this.isHidden())
    {
      return;
    }
    // Trace: buffer "hello \n(Wait..)" strips to "hello ". It ends in a space, so none is
    // inserted, and appending "there" gives "hello there". No hint follows the text until the next
    // updateState.
    String processed = stripTrailing();
    buffer = new StringBuffer(processed);
    if (buffer.length() > 0)
    {
      // A separating space is added only when neither the buffer end nor the new text start
      // already has one.
      if ((StringsKt.last(buffer) != ' ') && (StringsKt.first(text) != ' '))
      {
        buffer.append(' ');
      }
    }
    buffer.append(text);
    this.refreshText();
    if (this.callback != null)
    {
      this.callback.onTextEntered(text);
    }
  }

  // Removes a trailing status hint and the line break before it.
  private final String stripTrailing()
  {
    String text = this.buffer.toString();
    Intrinsics.checkNotNullExpressionValue(text, "buffer.toString()");
    // Removes at most one suffix: the first, and therefore longest, hint that matches the tail.
    for (String suffix : (ArrayList<String>) this.pendingSuffixes)
    {
      // A hint longer than the text cannot be its suffix, and substring would fail on a negative
      // index.
      if (text.length() < suffix.length())
      {
        continue;
      }
      String tail = text.substring(text.length() - suffix.length());
      Intrinsics.checkNotNullExpressionValue(tail, "this as java.lang.String).substring(startIndex)");
      if (!tail.equals(suffix))
      {
        continue;
      }
      text = text.substring(0, text.length() - suffix.length());
      Intrinsics.checkNotNullExpressionValue(text, "this as java.lang.String\u2026ing(startIndex, endIndex)");
      break;
    }
    if (text.length() > 0)
    {
      if (StringsKt.last(text) == '\n')
      {
        text = text.substring(0, text.length() - 1);
        Intrinsics.checkNotNullExpressionValue(text, "this as java.lang.String\u2026ing(startIndex, endIndex)");
      }
    }
    return text;
  }

  /**
   * Rebuilds the buffer as the stripped text plus " \n" (only when that text is non-empty) plus
   * the hint for the new state. Example: an empty buffer with AuthorizedRecognizingEnded becomes
   * "(Wait..)", and "hello" becomes "hello \n(Wait..)".
   */
  private final void updateState(State newState)
  {
    state = newState;
    String processed = stripTrailing();
    buffer = new StringBuffer(processed);
    if ((buffer.length() > 0) && (StringsKt.last(buffer) != ' '))
    {
      buffer.append(' ');
    }
    if ((buffer.length() > 0) && (StringsKt.last(buffer) != '\n'))
    {
      buffer.append('\n');
    }

    StringBuffer sb = buffer;
    String text;
    switch (state)
    {
    case NotAuthorized:
      text = (String) hints.get(0);
      break;
    case AuthorizedRecognizingEnded:
      text = (String) hints.get(1);
      break;
    case AuthorizedRecognizingStarted:
      text = (String) hints.get(2);
      break;
    case AuthorizedBusy:
      text = (String) hints.get(3);
      break;
    case AuthorizedError:
      text = (String) hints.get(4);
      break;
    default:
      // Not reachable with the five State constants.
      throw new NoWhenBranchMatchedException();
    }
    sb.append(text);
    this.refreshText();
  }

  /**
   * Replaces the whole EditText text, which also triggers the cursor move in afterTextChanged.
   */
  private final void refreshText()
  {
    this.editText.setText(this.buffer.toString());
    // Posted so the scroll runs after the new text has been laid out.
    this.scrollView.post(() -> scrollToEnd(DictationPanel.this));
  }

  /**
   * Close completion: runs onComplete at once, then posts followUp 400 ms later on the activity
   * handler when it is not null.
   */
  static final class StopWithFollowUp
      extends Lambda
      implements Function0
  {

    public final void runWithFollowUp()
    {
      onComplete.invoke();

      if (followUp != null)
      {
        panel.getActivity().getHandler().postDelayed(() -> followUp.invoke(), 400L);
      }
    }

    StopWithFollowUp(Function0 onComplete, Function0 followUp, DictationPanel panel)
    {
      super(0);
      this.onComplete = onComplete;
      this.followUp = followUp;
      this.panel = panel;
    }

    @Override
    public Object invoke()
    {
      runWithFollowUp();
      return Unit.INSTANCE;
    }

    private final Function0 onComplete;
    private final Function0 followUp;
    private final DictationPanel panel;
  }

  /**
   * Does nothing when run. It is the completion used when the backdrop is tapped.
   */
  static final class ClickStopAction
      extends Lambda
      implements Function0
  {
    public static final ClickStopAction INSTANCE = new ClickStopAction();

    public final void run()
    {
    }

    ClickStopAction()
    {
      super(0);
    }

    @Override
    public Object invoke()
    {
      run();
      return Unit.INSTANCE;
    }
  }


  /**
   * No-op completion used for the back button and for error code 6.
   */
  static final class CancelStopAction
      extends Lambda
      implements Function0
  {
    public static final CancelStopAction INSTANCE = new CancelStopAction();

    public final void run()
    {
    }

    CancelStopAction()
    {
      super(0);
    }

    @Override
    public Object invoke()
    {
      run();
      return Unit.INSTANCE;
    }
  }


  /**
   * No-op completion used when the busy delay ends.
   */
  static final class BusyStopAction
      extends Lambda
      implements Function0
  {
    public static final BusyStopAction INSTANCE = new BusyStopAction();

    public final void run()
    {
    }

    BusyStopAction()
    {
      super(0);
    }

    @Override
    public Object invoke()
    {
      run();
      return Unit.INSTANCE;
    }
  }


  /**
   * No-op completion used when the error delay ends.
   */
  static final class ErrorStopAction
      extends Lambda
      implements Function0
  {
    public static final ErrorStopAction INSTANCE = new ErrorStopAction();

    public final void run()
    {
    }

    ErrorStopAction()
    {
      super(0);
    }

    @Override
    public Object invoke()
    {
      run();
      return Unit.INSTANCE;
    }
  }


  /**
   * No-op completion used when record permission is denied.
   */
  static final class DeniedStopAction
      extends Lambda
      implements Function0
  {
    public static final DeniedStopAction INSTANCE = new DeniedStopAction();

    public final void run()
    {
    }

    DeniedStopAction()
    {
      super(0);
    }

    @Override
    public Object invoke()
    {
      run();
      return Unit.INSTANCE;
    }
  }


  public static final class LengthDescComparator
      implements Comparator
  {
    public int compareLength(String a, String b)
    {
      Intrinsics.checkNotNullParameter(a, "p0");
      Intrinsics.checkNotNullParameter(b, "p1");
      if (a.length() < b.length())
      {
        return 1;
      }
      if (a.length() > b.length())
      {
        return -1;
      }
      return 0;
    }

    @Override
    public int compare(Object first, Object second)
    {
      // Elements are cast to String, so a non-String element throws ClassCastException.
      return compareLength((String) first, (String) second);
    }

    LengthDescComparator()
    {
    }
  }


  private static void onRecordClick(DictationPanel panel, View view)
  {
    Intrinsics.checkNotNullParameter(panel, "this$0");
    panel.stopDictation(ClickStopAction.INSTANCE, null);
  }

  private static void onEmptyClick(View view)
  {
  }

  /**
   * Runs 1 second after speech ends. It restarts listening with the stored languageCode. If
   * stopDictation already ran, the recognizer is null and only the hint changes.
   */
  private static void onRecognitionTimeout(DictationPanel panel)
  {
    Intrinsics.checkNotNullParameter(panel, "this$0");
    panel.updateState(State.AuthorizedRecognizingEnded);
    SpeechInput rec = panel.recognizer;
    if (rec != null)
    {
      rec.startListening(panel.languageCode, true);
    }
  }

  private static void onBusyTimeout(DictationPanel panel)
  {
    Intrinsics.checkNotNullParameter(panel, "this$0");
    panel.stopDictation(BusyStopAction.INSTANCE, null);
  }

  private static void onErrorTimeout(DictationPanel panel)
  {
    Intrinsics.checkNotNullParameter(panel, "this$0");
    panel.stopDictation(ErrorStopAction.INSTANCE, null);
  }

  /**
   * Scrolls to the bottom so the newest text and hint stay visible.
   */
  private static void scrollToEnd(DictationPanel panel)
  {
    Intrinsics.checkNotNullParameter(panel, "this$0");
    panel.scrollView.fullScroll(View.FOCUS_DOWN);
  }

  private final EditText editText;
  private final ScrollView scrollView;

  /**
   * Index order matches State. The list also seeds pendingSuffixes.
   */
  private final ArrayList hints = CollectionsKt.arrayListOf(new String[] {
    "Voice Dictation Initializing..",
    "(Wait..)",
    "(Go ahead, I'm listening)",
    "(Busy. Please try again after about 30 seconds)",
    "(Error Occurred. Please try again after about 30 seconds)" });
  /**
   * Filled and sorted once, in the constructor.
   */
  private final ArrayList pendingSuffixes = new ArrayList<>();

  /**
   * Shown text: dictated text, optionally followed by a newline and one hint.
   */
  private StringBuffer buffer;
  private Callback callback;
  private State state = State.NotAuthorized;
  /**
   * Empty until startDictation stores the requested language.
   */
  private String languageCode = "";
  /**
   * Non-null only between startDictation and stopDictation.
   */
  private SpeechInput recognizer;
}
