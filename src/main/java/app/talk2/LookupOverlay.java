/*
 * Shows a popup card for a looked-up text, with a scrolling row of word buttons. showLookup stores
 * the text, sets the search text to the language, builds and animates the buttons, applies colors
 * and shows the card at the sender. Tapping a word button hands that word to the WordLookupHandler
 * that the Callback supplies. dismiss clears the buttons and then notifies the Callback. The
 * constructor builds the card once as a vertical stack: a 50dp top row with speaker, label and
 * copy buttons, a divider, the scrolling body, a second divider, and a 50dp bottom row with save
 * and share buttons.
 */
package app.talk2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalvizo.MyButton;
import com.dalvizo.MyImageButton;
import com.dalvizo.base.MyTextView;

import app.talk.AppContext;
import app.talk.WordLookupHandler;
import app.ui.ActionDialog;
import app.ui.ConstraintHelper;
import app.ui.ContainerView;
import app.ui.ContextUtilsKt;
import app.ui.DrawableTint;
import app.ui.HostActivity;
import app.ui.MathUtilsKt;
import app.ui.PopupSize;
import app.ui.StringUtilsKt;

public final class LookupOverlay extends WordButtonsFragment {

    /**
     * May be null; every use checks it first.
     */
    private final Callback listener;
    private final ConstraintLayout contentLayout;
    private final ConstraintLayout wordRow;
    private final ConstraintLayout bodyRow;
    private final ConstraintLayout tagRow;
    private final ConstraintLayout actionRow;
    private final View divider1;
    private final View divider2;
    private final MyTextView wordLabel;
    private final MyImageButton copyButton;
    private final MyImageButton soundButton;
    private final MyImageButton shareButton;
    private final MyImageButton saveButton;
    /**
     * The text shown by the card, "" until the first showLookup. getWordSourceId returns it, and
     * copy and share read it from there.
     */
    private String lookupText;

    public final Callback getListener() {
        return listener;
    }

    private static final void onRootClicked(LookupOverlay lookupOverlay, View it) {
        Intrinsics.checkNotNullParameter(lookupOverlay, "this$0");
        lookupOverlay.dismiss();
    }

    private static final void onNoOpClicked(View it) {
    }

    /**
     * Shows the toast only when copyToClipboard reports success.
     */
    private final void copyText(View sender) {
        String text = this.getWordSourceId();
        AppContext s = AppContext.instance;
        if (s.getDisplay().copyToClipboard(text)) {
            ContextUtilsKt.showToast(this.getHost(), "Copied! - " + text, false, 0);
        }
    }

    /**
     * Wired to the speaker button; it reloads the word buttons.
     */
    private final void openDetails(View sender) {
        this.reloadWords();
    }

    /**
     * Wired to the save button; it opens the sheet anchored at the tapped button.
     */
    private final void showMenu(View sender) {
        this.getSheet().showAt(sender, null);
    }

    private final void shareWord(View sender) {
        this.getHost().shareText(sender, this.getWordSourceId());
    }

    /**
     * Acts only on MyButton taps while the host is a HostActivity. Empty text and text that
     * isHanOrKanaOnly accepts are skipped. Otherwise the word goes to the Callback's handler with
     * the current search text and true; for example, tapping "run" calls lookup(sender, "run",
     * searchText, true). A null Callback or a null handler means nothing happens.
     */
    @Override
    public void onButtonClick(View sender) {
        Intrinsics.checkNotNullParameter(sender, "v");
        if (sender instanceof MyButton && this.getHost() instanceof HostActivity) {
            String v = ((MyButton) sender).getText().toString();
            if (v.length() > 0) {
                if (!StringUtilsKt.isHanOrKanaOnly(v)) {
                    Callback callback = listener;
                    WordLookupHandler handler = callback != null ? callback.getLookupHost(this) : null;
                    if (handler != null) {
                        handler.lookup(sender, v, this.getSearchText(), true);
                    }
                }
            }
        }
    }

    /**
     * Each divider reads dark mode on its own, and the label is reset to the fixed title
     * "Vocabulary". This also runs when a config change arrives, so colors follow a theme switch.
     */
    public final void refresh() {
        divider1.setBackgroundColor(Color.parseColor(AppContext.instance.getDisplay().isDarkMode() ? "#2f2f2f" : "#efefef"));
        View divider22 = divider2;
        AppContext s = AppContext.instance;
        divider22.setBackgroundColor(Color.parseColor(s.getDisplay().isDarkMode() ? "#2f2f2f" : "#efefef"));
        wordLabel.setTextColor(s.getColors().getText());
        wordLabel.setText("Vocabulary");
    }

    /**
     * Besides reporting, this can close the card: when the overlay is not active it dismisses and
     * still returns true.
     */
    @Override
    public boolean isSheetShowing() {
        if (super.isSheetShowing()) {
            return true;
        }
        if (!isActive()) {
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * refreshSearch runs before the hide starts. The buttons are cleared and the Callback notified
     * only inside the hide completion.
     */
    @Override
    public void dismiss() {
        this.refreshSearch();
        super.hide(null, () -> {
            clearButtons();
            Callback callback = listener;
            if (callback != null) {
                callback.onLookupDismissed(this);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Returns the stored lookup text, so copy and share act on the looked-up text, not on a tapped
     * word.
     */
    @Override
    public String getWordSourceId() {
        return lookupText;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLayout() {
        // The width comes from computeLayoutSize. The height is the content height plus 100dp,
        // bounded by 70% of that width and 60% of the screen height. For example, where 100dp is
        // 200px, a 600px width and a 2000px screen give bounds of 420px and 1200px: content of
        // 400px gives 600px, and content of 1500px is cut to 1200px.
        PopupSize sz = computeLayoutSize();
        AppContext s = AppContext.instance;
        int height = getContentHeight();
        setContentSize(sz.getWidth(), (int) MathUtilsKt.clampDoubleOrDefault(height + MathUtilsKt.dpToPx(100), sz.getWidth() * 0.7, s.getDisplay().getScreenHeight() * 0.6));
        super.onLayout();
    }

    /**
     * Text and search text are set before the buttons are built, and colors are applied before the
     * buttons animate. onCreateComplete may be null and, if given, runs from the show completion.
     */
    public final void showLookup(View sender, String text, String lang, Function0<Unit> onCreateComplete) {
        Intrinsics.checkNotNullParameter(sender, "sender");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(lang, "lang");
        lookupText = text;
        setSearchText(lang);
        populateButtons(null);
        layoutButtons();
        refresh();
        animateButtons(false);
        super.showAt(sender, null, () -> {
            if (onCreateComplete != null) {
                onCreateComplete.invoke();
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * getLookupHost supplies the handler for word taps; onLookupDismissed runs after the hide
     * completes.
     */
    public interface Callback {
        WordLookupHandler getLookupHost(LookupOverlay lookupOverlay);

        void onLookupDismissed(LookupOverlay lookupOverlay);
    }

    public LookupOverlay(HostActivity act, ViewGroup parent, Callback listener) {
        super(act, parent, new ContainerView(act, new ConstraintLayout(act)));
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(parent, "parent");
        this.listener = listener;
        this.contentLayout = new ConstraintLayout(act);
        this.wordRow = new ConstraintLayout(act);
        this.bodyRow = new ConstraintLayout(act);
        this.tagRow = new ConstraintLayout(act);
        this.actionRow = new ConstraintLayout(act);
        this.divider1 = new View(act);
        this.divider2 = new View(act);
        this.wordLabel = new MyTextView(act, null, 2, null);
        this.copyButton = new MyImageButton(act, null, 2, null);
        this.soundButton = new MyImageButton(act, null, 2, null);
        this.shareButton = new MyImageButton(act, null, 2, null);
        this.saveButton = new MyImageButton(act, null, 2, null);
        // Starts as "" so getWordSourceId has a value before the first showLookup.
        this.lookupText = "";
        ConstraintLayout layout = (ConstraintLayout) (((ContainerView) this.getContainer()).getVg());
        this.getBackdrop().setBackground(new ColorDrawable(Color.argb(128, 0, 0, 0)));
        // Placeholder 180dp × 60dp; onLayout sets the real size.
        this.setContentSize(MathUtilsKt.dpToPx(180), MathUtilsKt.dpToPx(60));
        AppContext s = AppContext.instance;
        Drawable background = s.getDrawables().getCardBackground();
        DrawableTint.tint(background, s.getColors().getBackground());
        layout.setBackground(background);
        this.setFrameColor(s.getColors().getBackground());
        this.contentLayout.setId(View.generateViewId());
        layout.addView((View) this.contentLayout);
        ConstraintHelper.constrainFill(contentLayout, layout, 0, 0, 0, 0);
        // top row: sound button, word label, copy button
        wordRow.setId(View.generateViewId());
        contentLayout.addView(wordRow);
        // The top row is pinned to the top and is 50dp high.
        ConstraintHelper.constrainTop((View) wordRow, (View) contentLayout, 0, 0, 0, MathUtilsKt.dpToPx(50));
        soundButton.setId(View.generateViewId());
        soundButton.setImageDrawable(s.getDrawables().getSpeakerIcon());
        soundButton.setColorFilter(s.getColors().getIconTint());
        wordRow.addView(soundButton);
        // 30dp × 30dp, 10dp from the start edge; the copy button mirrors this at the end edge.
        ConstraintHelper.constrainStart((View) soundButton, (View) wordRow, MathUtilsKt.dpToPx(10), 0, MathUtilsKt.dpToPx(30), MathUtilsKt.dpToPx(30));
        wordLabel.setId(View.generateViewId());
        wordLabel.setTypeface(s.getFonts().getRegular());
        wordLabel.setTextSize(s.getTextStyles().getBody().getSize());
        // 17 is Gravity.CENTER.
        wordLabel.setGravity(17);
        wordLabel.setEllipsize(TextUtils.TruncateAt.END);
        wordLabel.setSingleLine();
        wordRow.addView(wordLabel);
        // The 50dp side margins clear the icons, which reach 10 + 30 = 40dp from each edge,
        // leaving a 10dp gap.
        ConstraintHelper.constrainFill((View) wordLabel, (View) wordRow, MathUtilsKt.dpToPx(50), 0, MathUtilsKt.dpToPx(50), 0);
        copyButton.setId(View.generateViewId());
        copyButton.setImageDrawable(s.getDrawables().getCopyIcon());
        copyButton.setColorFilter(s.getColors().getIconTint());
        wordRow.addView(copyButton);
        ConstraintHelper.constrainEnd((View) copyButton, (View) wordRow, MathUtilsKt.dpToPx(10), 0, MathUtilsKt.dpToPx(30), MathUtilsKt.dpToPx(30));
        divider1.setId(View.generateViewId());
        contentLayout.addView(divider1);
        // A 1dp line starting 50dp down, right under the top row.
        ConstraintHelper.constrainTop(divider1, contentLayout, 0, 0, MathUtilsKt.dpToPx(50), MathUtilsKt.dpToPx(1));
        // middle: word buttons inside a scroll view
        bodyRow.setId(View.generateViewId());
        contentLayout.addView(bodyRow);
        // The body leaves 60dp at the top and 55dp at the bottom, clearing each 50dp row plus its
        // 1dp divider, with 5dp at the sides.
        ConstraintHelper.constrainFill(bodyRow, contentLayout, MathUtilsKt.dpToPx(5), MathUtilsKt.dpToPx(60), MathUtilsKt.dpToPx(5), MathUtilsKt.dpToPx(55));
        tagRow.setId(View.generateViewId());
        Drawable panelBackground = s.getDrawables().getSheetBackground();
        DrawableTint.tint(panelBackground, s.getColors().getBackground());
        tagRow.setBackground(panelBackground);
        bodyRow.addView(tagRow);
        ConstraintHelper.constrainFill(tagRow, bodyRow, MathUtilsKt.dpToPx(10), 0, MathUtilsKt.dpToPx(10), 0);
        // The scroll view belongs to the base class, which holds the word buttons; it is only
        // placed here, inset 10dp from the sides by the tag row.
        tagRow.addView(this.getScrollView());
        ConstraintHelper.constrainFill((View) getScrollView(), (View) tagRow, 0, 0, 0, 0);
        divider2.setId(View.generateViewId());
        contentLayout.addView(divider2);
        ConstraintHelper.constrainBottom(divider2, contentLayout, 0, 0, MathUtilsKt.dpToPx(50), MathUtilsKt.dpToPx(1));
        // bottom row: save button, share button
        actionRow.setId(View.generateViewId());
        contentLayout.addView(actionRow);
        ConstraintHelper.constrainBottom(actionRow, contentLayout, 0, 0, 0, MathUtilsKt.dpToPx(50));
        saveButton.setId(View.generateViewId());
        saveButton.setImageDrawable(s.getDrawables().getSaveIcon());
        saveButton.setColorFilter(s.getColors().getIconTint());
        actionRow.addView(saveButton);
        ConstraintHelper.constrainStart(saveButton, actionRow, MathUtilsKt.dpToPx(10), 0, MathUtilsKt.dpToPx(30), MathUtilsKt.dpToPx(30));
        shareButton.setId(View.generateViewId());
        shareButton.setImageDrawable(s.getDrawables().getShareIcon());
        shareButton.setColorFilter(s.getColors().getIconTint());
        actionRow.addView(shareButton);
        ConstraintHelper.constrainEnd(shareButton, actionRow, MathUtilsKt.dpToPx(10), 0, MathUtilsKt.dpToPx(30), MathUtilsKt.dpToPx(30));
        this.getBackdrop().setOnClickListener(view -> onRootClicked(this, view));
        this.getContainer().setOnClickListener(view -> onNoOpClicked(view));
        // Handlers are bound by method, not by icon: speaker reloads words, copy copies, save
        // opens the menu and share shares.
        this.soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intrinsics.checkNotNullParameter(v, "v");
                LookupOverlay.this.openDetails(v);
            }
        });
        this.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intrinsics.checkNotNullParameter(v, "v");
                LookupOverlay.this.copyText(v);
            }
        });
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intrinsics.checkNotNullParameter(v, "v");
                LookupOverlay.this.showMenu(v);
            }
        });
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intrinsics.checkNotNullParameter(v, "v");
                LookupOverlay.this.shareWord(v);
            }
        });
        // Runs last, once every view exists.
        this.updateTextSizes();
    }
}
