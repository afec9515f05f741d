/*
 * Shows a popup beside a sender view that speaks a word or phrase aloud, then listens to the user
 * and ticks off each spoken token against the phrase, closing once all are heard. showWord splits
 * the phrase into unmatched tokens, sizes the popup, shows a spinner, and speaks the phrase once
 * the popup is shown. When speech ends, the done listener asks for record permission and starts
 * listening. Recognized text flows through onTextRecognized into highlightWord, and speech errors
 * schedule a close. The status field decides what updateView draws. close stops listening and
 * clears authorizer, so callbacks posted earlier stop acting.
 */
package app.talk2;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.talk.AppContext;

import app.dictation.BubbleScheduler;
import app.dictation.SpeechInput;
import app.dictation.TextUtilsKt;

import app.ui.ConstraintHelper;
import app.ui.ContainerView;
import app.ui.ContextUtilsKt;
import app.ui.DrawableTint;
import app.ui.HostActivity;
import app.ui.MathUtilsKt;
import app.ui.OverlayBase;
import app.ui.PopupSize;
import app.ui.StringUtilsKt;
import ui.TextViewDefaults;
import app.ui.TypefaceSpan;
import app.ui.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import speech.TtsSpeaker;

public final class TtsBannerView extends OverlayBase implements SpeechInput.SpeechListener {
    private final TextView textView;
    private final ProgressBar progressBar;
    /**
     * Created anew by each showWord and null before the first one, hence the null checks wherever
     * it is used.
     */
    private BubbleScheduler highlighter;
    /**
     * Replaced on every requestAuthorization and set to null by close; the null checks in the
     * listener callbacks make them do nothing after close.
     */
    private SpeechInput authorizer;
    private final TtsSpeaker speaker;
    private String currentWord;
    private String language;
    /**
     * Each pair holds a token of the current phrase and a Boolean that turns true once that
     * occurrence has been heard; showWord refills it.
     */
    private ArrayList<Pair> words;
    /**
     * Read only by updateView; it moves from Status0 (spinner) to StatusTTSPlaying, to
     * StatusLoaded, and to StatusFinished.
     */
    private ViewStatus status;

    /**
     * These values are passed to updateAuthState as permission and speech-error results arrive.
     */
    public enum AuthState {
        NotAuthorized,
        AuthorizedBusy,
        AuthorizedError,
        AuthorizedNormal,
    }

    public enum ViewStatus {
        Status0,
        StatusTTSPlaying,
        StatusLoaded,
        StatusFinished,
    }

    public TtsBannerView(final HostActivity act, ViewGroup parent) {
        super(act, parent, new ContainerView(act, new LinearLayout(act)));
        this.textView = new TextView(act);
        this.progressBar = new ProgressBar(act);
        this.status = ViewStatus.Status0;

        // These are defaults until showWord supplies the real phrase and language.
        this.currentWord = "";
        this.language = "en";
        this.words = new ArrayList<>();

        // Runs when TTS finishes. It posts the reset through the activity handler and skips it if
        // the popup was dismissed in the meantime.
        TtsSpeaker.DoneListener resetListener = new TtsSpeaker.DoneListener() {
            @Override
            public void onSpeechDone(TtsSpeaker window) {
                act.getHandler().post(() -> {
                    if (!isDismissed()) {
                        this.reset();
                    }
                });
            }

            // Shows the spinner again while record permission is requested, so listening starts
            // only after the phrase has been spoken.
            private void reset() {
                status = ViewStatus.Status0;
                updateView();
                requestAuthorization();
            }
        };
        this.speaker = new TtsSpeaker(act, resetListener);
        LinearLayout vg = (LinearLayout) ((ContainerView) this.getContainer()).getContentLayout();
        // The scrim is black at alpha 128 of 255, which dims the screen to about half.
        this.getScrim().setBackground(new ColorDrawable(Color.argb(128, 0, 0, 0)));
        // This initial size is 280 by 80 dp; showWord replaces it with one measured from the text.
        this.setSize(MathUtilsKt.dpToPx(280), MathUtilsKt.dpToPx(80));

        var app = AppContext.INSTANCE;
        Drawable bg = app.getTheme().getPanelBackground();
        DrawableTint.tint(bg, app.getColors().getAccent());
        vg.setBackground(bg);
        this.setArrowColor(app.getColors().getAccent());

        ConstraintLayout layout = new ConstraintLayout(act);
        vg.addView(layout);
        // A value of -1 is MATCH_PARENT for both width and height.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, -1);
        contentParams.setMargins(MathUtilsKt.dpToPx(5), MathUtilsKt.dpToPx(5), MathUtilsKt.dpToPx(5), MathUtilsKt.dpToPx(5));
        layout.setLayoutParams(contentParams);
        this.textView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        // The text color -1 is opaque white, and gravity 17 is Gravity.CENTER.
        this.textView.setTextColor(-1);
        this.textView.setTypeface(app.getFonts().getTypeface());
        this.textView.setTextSize(app.getDimens().getText().getSize());
        this.textView.setGravity(17);
        TextViewDefaults.apply(this.textView);
        layout.addView(this.textView);
        this.textView.setId(View.generateViewId());
        // The text and the spinner both fill the same layout and overlap; updateView makes only
        // one of them visible.
        ConstraintHelper.fillParent(this.textView, layout, 0, 0, 0, 0);
        layout.addView(this.progressBar);
        this.progressBar.setId(View.generateViewId());
        ConstraintHelper.fillParent(this.progressBar, layout, 0, 0, 0, 0);
        this.getScrim().setOnClickListener((v) -> {this.close(StopAction.INSTANCE);});
        // A no-op click listener makes the panel clickable, so taps on it are consumed by the
        // panel itself.
        this.getContainer().setOnClickListener((v) -> {});
    }

    /**
     * Builds a fresh SpeechInput with this view as its listener and asks for record permission.
     * The callback then either starts listening or closes the popup. The unavailability toast does
     * not stop this flow.
     */
    private void requestAuthorization() {
        if (!SpeechInput.Companion.isAvailable(this.getActivity())) {
            ContextUtilsKt.showToast(this.getActivity(), AppContext.INSTANCE.getTts().getNotAuthorizedMessage());
        }

        Function1 callback = new Function1() {
            @Override
            public Object invoke(Object o) {
                this.onResult((boolean) o);
                return Unit.INSTANCE;
            }

            // If permission is granted, listening starts in the current language and the ready
            // label with the phrase is shown. If it is denied, the popup closes with
            // UnauthorizedAction and the app settings screen opens.
            public final void onResult(boolean granted) {
                if (granted) {
                    updateAuthState(AuthState.AuthorizedNormal);
                    // close may have cleared authorizer before the permission result arrives.
                    if (authorizer != null) {
                        authorizer.startListening(language, true);
                    }

                    status = ViewStatus.StatusLoaded;
                    updateView();
                } else {
                    updateAuthState(AuthState.NotAuthorized);
                    close(UnauthorizedAction.INSTANCE);
                    ContextUtilsKt.openAppSettings(getActivity());
                }
            }
        };

        this.authorizer = new SpeechInput(this.getActivity(), this);
        this.authorizer.ensureRecordPermission(callback);
    }

    private void updateAuthState(AuthState state) {

    }

    private void updateView() {
        switch (this.status) {
            case StatusTTSPlaying -> {
                this.progressBar.setVisibility(View.INVISIBLE);
                this.textView.setVisibility(View.VISIBLE);
                var spb = new SpannableStringBuilder();
                var start = spb.length();
                spb.append(AppContext.INSTANCE.getTts().getSpeakingLabel());
                var end = spb.length();
                // Flag 33 is SPAN_INCLUSIVE_INCLUSIVE; here the span covers the whole label.
                spb.setSpan(new ForegroundColorSpan(-1), start, end, 33);
                spb.setSpan(new TypefaceSpan(AppContext.INSTANCE.getFonts().getTypeface()), start, end, 33);

                this.textView.setText(spb);
                ViewUtils.show(this.textView);
            }
            case StatusLoaded, StatusFinished -> {
                this.progressBar.setVisibility(View.INVISIBLE);
                this.textView.setVisibility(View.VISIBLE);
                var spb = new SpannableStringBuilder();
                var start = spb.length();
                // The label and a trailing space get their own white span. For example, "Ready"
                // plus "red apple" gives "Ready red apple", where characters 0 to 6 are the label
                // and the rest is the phrase.
                spb.append(AppContext.INSTANCE.getTts().getReadyLabel() + " ");
                var end = spb.length();
                spb.setSpan(new ForegroundColorSpan(-1), start, end, 33);
                spb.setSpan(new TypefaceSpan(AppContext.INSTANCE.getFonts().getTypeface()), start, end, 33);
                start = spb.length();
                spb.append(this.currentWord);
                end = spb.length();
                // When finished, the phrase turns opaque dark gray (0xFF444444); otherwise it
                // stays white like the label.
                var color = this.status == ViewStatus.StatusFinished ?
                        new ForegroundColorSpan(0xFF444444) : new ForegroundColorSpan(-1);
                spb.setSpan(color, start, end, 33);
                spb.setSpan(new TypefaceSpan(AppContext.INSTANCE.getFonts().getTypeface()), start, end, 33);

                this.textView.setText(spb);
                if (this.status == ViewStatus.StatusFinished) {
                    ViewUtils.hide(this.textView);
                } else {
                    ViewUtils.show(this.textView);
                }
            }
            case Status0 -> {
                this.progressBar.setVisibility(View.VISIBLE);
                this.textView.setVisibility(View.INVISIBLE);
                ViewUtils.hide(this.textView);
            }
        }
    }

    /**
     * When a listening session ends, listening starts again one second later. It keeps cycling
     * until close clears authorizer.
     */
    @Override
    public void onSpeechEnd() {
        if (!this.isDismissed()) {
            this.getActivity().getHandler().postDelayed(() -> {this.resumeAuthorized();}, 1000);
        }
    }

    private void resumeAuthorized() {
        if (this.authorizer != null) {
            this.authorizer.startListening(language, true);
        }
    }

    /**
     * Code 6 closes at once with AuthDoneAction, and code 7 is ignored. Code 8 marks the busy
     * state and closes with BusyRetryAction after 3000 ms. Any other code marks the error state
     * and closes with ErrorRetryAction after 3000 ms.
     */
    @Override
    public void onSpeechError(int code) {
        if (code != 6) {
            if (code != 7) {
                Handler h = this.getActivity().getHandler();
                if (code == 8) {
                    this.updateAuthState(AuthState.AuthorizedBusy);
                    h.postDelayed(() -> {
                        this.onBusyTimeout();
                    }, 3000);
                } else {
                    this.updateAuthState(AuthState.AuthorizedError);
                    h.postDelayed(() -> {
                        this.onErrorTimeout();
                    }, 3000);
                }
            }
        } else {
            this.close(AuthDoneAction.INSTANCE);
        }
    }

    private void onBusyTimeout() {
        this.close(BusyRetryAction.INSTANCE);
    }

    private void onErrorTimeout() {
        this.close(ErrorRetryAction.INSTANCE);
    }

    @Override
    public void onReady() {

    }

    /**
     * Recognized text is split into non-blank tokens for the current language, and each token is
     * matched in turn. Nothing happens after dismissal or close.
     */
    @Override
    public void onTextRecognized(String value) {
        if (!this.isDismissed()) {
            if (this.authorizer != null) {
                var l = TextUtilsKt.splitNonBlank(value, this.language);

                for (var s : l) {
                    this.highlightWord(s.toString());
                }

            }
        }
    }

    // Marks the first not yet matched occurrence of the word; finishes once every word is matched.
    private final void highlightWord(String s) {
        var h = this.highlighter;
        if (h != null) {

            // Every recognized token is queued for display, whether or not it matches the phrase.
            h.enqueueText(s);
        }

        // Lowercasing with Locale.ROOT makes the comparison independent of the device locale.
        java.lang.String low = s.toLowerCase(Locale.ROOT);

        int count = this.words.size();

        // Only the first equal, still unmatched entry is flipped, so a repeated word must be heard
        // twice. For example, with [("go",false),("go",false)], the first "go" marks index 0 and
        // the second marks index 1.
        for(int i = 0; i < count; ++i) {
            Pair token = (Pair) this.words.get(i);
            if (Intrinsics.areEqual(token.getFirst(), low) && !(Boolean) token.getSecond()) {
                this.words.set(i, new Pair(token.getFirst(), Boolean.TRUE));
                break;
            }
        }

        // This starts true only for a non-empty list, so an empty phrase never finishes. The loop
        // then clears the flag if any entry is unmatched.
        boolean allUsed = !this.words.isEmpty();
        Iterator iterator = this.words.iterator();

        while(iterator.hasNext()) {
            Pair entry = (Pair) iterator.next();
            if (!(Boolean) entry.getSecond()) {
                allUsed = false;
            }
        }

        // On finishing, the phrase is drawn in gray and the popup closes through FinishedAction
        // after 1000 ms.
        if (allUsed) {
            this.status = ViewStatus.StatusFinished;
            this.updateView();
            this.getActivity().getHandler().postDelayed(() -> {
                this.onFinished();
            }, (long) 1000);
        }

    }

    /**
     * Dismisses the highlighter's bubbles before the base class tears the view down.
     */
    @Override
    public void onDestroy() {
        BubbleScheduler h = this.highlighter;
        if (h != null) {
            h.dismissAll();
        }

        super.onDestroy();
    }

    private void onFinished() {
        this.close(FinishedAction.INSTANCE);
    }

    /**
     * Hides the text, resets the highlighter, stops and drops the SpeechInput, hides the popup
     * with onComplete, and stops the playback that showWord started.
     */
    public final void close(Function0 onComplete) {
        ViewUtils.hide(this.textView);
        BubbleScheduler h = this.highlighter;
        if (h != null) {
            h.reset();
        }

        if (this.authorizer != null) {
            this.authorizer.stopListening();
        }

        this.authorizer = null;
        super.hide(null, onComplete);
        AppContext.INSTANCE.getPlayback().stopPlayback();
    }

    /**
     * Returns true only when this call did the dismissing.
     */
    public boolean tryDismiss() {
        if (!this.isDismissed()) {
            this.dismiss();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BubbleScheduler h = this.highlighter;
        if (h != null) {
            h.resumeAll();
        }

    }

    /** Another name of showWord, as the dictionary panel calls it. */
    public final void showFor(View sender, String word, String lang) {
        showWord(sender, word, lang);
    }

    public final void showWord(View sender, String word, String lang) {
        this.currentWord = word;
        this.language = lang;
        this.words.clear();

        // Each token from splitNonBlankLower starts unmatched; a two-token phrase gives two false
        // pairs.
        for (var s : TextUtilsKt.splitNonBlankLower(word, lang)) {
            this.words.add(new Pair(s, Boolean.FALSE));
        }

        this.highlighter = new BubbleScheduler(this.getActivity(), this.getParentView(), this.getContainer(), AppContext.INSTANCE.getDimens().getText().getSize());
        int parentWidth = AppContext.INSTANCE.getPlayback().getScreenWidth();
        int parentHeight = AppContext.INSTANCE.getPlayback().getScreenHeight();
        // Measures the ready label, a space and the phrase, wrapped to the screen width.
        PopupSize size = StringUtilsKt.measureWrappedText(AppContext.INSTANCE.getTts().getReadyLabel() + " " + word, AppContext.INSTANCE.getFonts().getTypeface(), AppContext.INSTANCE.getDimens().getText().getLineHeight(), parentWidth);
        // For example, at 1 px per dp with measured text of 100 by 30 px and a large screen, w is
        // 120 and h is max(36 + 40, 132), which is 132. setSize then receives h first and w
        // second.
        int w = MathUtilsKt.clampInt((int)(size.getWidth() * 1.2), MathUtilsKt.dpToPx(50), parentHeight - MathUtilsKt.dpToPx(20));
        int h = MathUtilsKt.clampInt((int)(size.getHeight() * 1.2) + MathUtilsKt.dpToPx(40), (int)((double) w * 1.1), parentWidth - MathUtilsKt.dpToPx(20));
        this.setSize(h, w);
        // The spinner shows while the popup appears, and playback starts here; close stops it.
        this.status = ViewStatus.Status0;
        this.updateView();
        AppContext.INSTANCE.getPlayback().startPlayback();
        // Once the popup is shown, this speaks the phrase and shows the speaking label. The
        // speaker's done listener then leads on to the permission request.
        Function0 cb = new Function0() {
            @Override
            public Object invoke() {
                return this.onShown();
            }

            private Unit onShown() {
                TtsBannerView.this.speaker.speak(word, lang);
                TtsBannerView.this.status = ViewStatus.StatusTTSPlaying;
                TtsBannerView.this.updateView();
                return Unit.INSTANCE;
            }
        };
        super.showFrom(sender, null, cb);
    }

}
