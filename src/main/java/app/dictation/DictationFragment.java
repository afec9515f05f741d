/*
 * Drives one dictation line. The cursor lives in the "status" entry of the host's map, and every
 * read goes through getCursorPosition, which clamps it and passes over characters the user need
 * not type. Key shortcuts, word skips and the speech panel all lead into moveTo or setTypedText.
 * moveTo changes the status and redraws through showText, and in normal mode it also asks the host
 * to rebuild. Completion is derived from the cursor, and checkTestCompleted writes the done flag
 * and the finish and completion logs only once. The rating child and the word lookup are created
 * lazily and tied to this page's views.
 */
package app.dictation;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dalvizo.dictbase.DictationTextView;

import org.json.JSONObject;

import java.util.ArrayList;

import kotlin.Unit;

import app.dictation2.DictationTextSession;
import app.talk.AppContext;
import app.talk.DictationType;
import app.talk.MovieItem;
import app.talk.R;
import app.talk.ViewIds;
import app.talk.WordLookupHandler;
import app.talk2.TalkCardView;
import app.ui.HostActivity;

/**
 * Base of one dictation page (typing by character, word test). The page reads its sentence from the
 * host's map at its position: "item" (the talk), "index" (the line), "test" (content1, the text to
 * take down), "tExtra" (the word segments of content1) and "status" (the saved cursor of the line).
 * The cursor is the length of content1 already taken down; the test is complete when it reaches the
 * end, and the finished line is then written to the dictation log that History reads.
 */
public abstract class DictationFragment extends DictationBaseFragment implements HostActivity.KeyListener, RatingFragment.RatingProvider {

   /** How a move of the cursor is followed up: normal refreshes the page and its host, none only moves. */
   public enum AdvanceMode {
      none,
      normal
   }

   /**
    * Holds the span returned by processChunk for the last pending text. showPendingSpan clears it
    * with notifyProgress before drawing the next one.
    */
   private DictationTextSession pendingSession;
   private WordLookupHandler contextMenu;
   private final RatingFragment rating = new RatingFragment();
   private DictationPanel voice;
   /**
    * Counts every onSentencePlay call for this page instance; only the second and later calls can
    * log a replay.
    */
   private int plays;

   /** The score of a finished line in stars (1 to 3, from its tries); 0 while it is not finished. */
   @Override
   public int getRating() {
      Object item = this.getParentMap().get("item");
      Object index = this.getParentMap().get("index");
      // An unfinished line, or a map lacking a MovieItem or an Integer index, returns 0 before the
      // casts below can run on a missing or wrong-typed value.
      if (!this.isTestComplete() || !(item instanceof MovieItem) || !(index instanceof Integer)) {
         return 0;
      }
      return ((MovieItem) item).rateMatch(this.getDictationType(), (Integer) index);
   }

   /** A page whose layout has a place for the score (R.id.mark) shows the stars there. */
   @Override
   public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // commitNow attaches the rating immediately, so checkTestCompleted can find it added. A
      // layout without R.id.mark, or a host that is not a HostActivity, gets no stars.
      if (view.findViewById(R.id.mark) != null && this.getActivity() instanceof HostActivity) {
         this.getChildFragmentManager().beginTransaction().replace(R.id.mark, this.rating).commitNowAllowingStateLoss();
      }
   }

   /** The word lookup of the page (a held word button opens it), built on first use; released with the page. */
   public final WordLookupHandler getContextMenu() {
      if (this.contextMenu == null) {
         this.contextMenu = new WordLookupHandler((HostActivity) this.requireActivity());
         this.contextMenu.attach(this);
         // The listener ignores every panel it is given.
         this.contextMenu.setListener(panel -> { });
      }
      return this.contextMenu;
   }

   public final JSONObject getTest() {
      return (JSONObject) this.getParentMap().get("test");
   }

   public final String getContent() {
      JSONObject test = this.getTest();
      // A missing test map gives an empty string instead of null, so the length and substring
      // calls elsewhere stay valid.
      return test != null ? test.optString("content1", "") : "";
   }

   public final ProgressStore.ProgressEntry getStatus() {
      return (ProgressStore.ProgressEntry) this.getParentMap().get("status");
   }

   public final TextSegments getSegments() {
      return (TextSegments) this.getParentMap().get("tExtra");
   }

   public final DictationType getDictationType() {
      // The type is decided by class alone: WordTestFragment pages are Word, and every other
      // subclass is Char.
      return this instanceof WordTestFragment ? DictationType.Word : DictationType.Char;
   }

   private ArrayList segmentList() {
      TextSegments dictation = this.getViewModel().getDictation();
      // With no segments in the view model this returns an empty list, and getCursorPosition then
      // returns the clamped cursor unchanged.
      return dictation != null ? dictation.getSegments() : new ArrayList();
   }

   /**
    * The saved cursor of this line, never past the end of content1. Characters outside the word
    * segments (spaces, punctuation) are shown as they are, so the cursor passes over them; so are
    * the marks inside a word (the apostrophe of "she's", which the hint keypad has no key for).
    */
   public int getCursorPosition() {
      ProgressStore.ProgressEntry status = this.getStatus();
      int current = status != null ? status.getCurrent() : 0;
      int cursor = Math.max(0, Math.min(current, this.getContent().length()));
      ArrayList segments = this.segmentList();
      for (int i = 0; i < segments.size(); i++) {
         TextSegments.Segment segment = (TextSegments.Segment) segments.get(i);
         int end = segment.getOffset() + segment.getText().length();
         // The first segment whose end lies beyond the cursor is the word being typed, and a
         // cursor in the gap before it jumps to its offset. With segments "I"@0 and "am"@2 and
         // cursor 1 (the space), "I" ends at 1 and is passed; "am" ends at 4 > 1, so the cursor
         // becomes 2.
         if (cursor < end) {
            cursor = Math.max(cursor, segment.getOffset());
            Object item = this.getParentMap().get("item");
            if (item instanceof MovieItem) {
               SheetStyle lang = AppContext.shared.getLanguageRegistry().langOf(((MovieItem) item).getDefaultLanguage());
               String content = this.getContent();
               // Characters inside the word that are not hintable are passed over, but never the
               // segment's last character (end - 1), so every word leaves at least one character
               // to type. Without a MovieItem nothing is skipped.
               while (cursor < end - 1 && !lang.isHintable(content, cursor)) {
                  cursor++;
               }
            }
            return cursor;
         }
      }
      // A cursor past every segment counts as the end of content1, so trailing punctuation after
      // the last word never needs typing. With no segments, the clamped cursor stands as it is.
      return segments.isEmpty() ? cursor : this.getContent().length();
   }

   public final boolean isTestComplete() {
      // Because this uses the adjusted cursor, a line whose remaining text is only characters
      // outside the segments already counts as complete.
      return this.getCursorPosition() >= this.getContent().length();
   }

   /**
    * Index of the segment under the cursor, or of the first one after it; the segment count when
    * the cursor is past every segment.
    */
   public final int findCurrentWordIndex() {
      int cursor = this.getCursorPosition();
      ArrayList segments = this.segmentList();
      for (int i = 0; i < segments.size(); i++) {
         TextSegments.Segment segment = (TextSegments.Segment) segments.get(i);
         if (cursor < segment.getOffset() + segment.getText().length()) {
            return i;
         }
      }
      return segments.size();
   }

   /**
    * Moves the cursor forward to position (clamped to content1). A position at or before the
    * cursor is no progress and returns false.
    */
   public final boolean moveTo(int position, AdvanceMode mode) {
      ProgressStore.ProgressEntry status = this.getStatus();
      int target = Math.min(position, this.getContent().length());
      // Moves go forward only. A target at or behind the adjusted cursor, or a page without a
      // status, leaves everything untouched. Example: with cursor 2 and position 9 on a length-4
      // line, current is set to 4.
      if (status == null || target <= this.getCursorPosition()) {
         return false;
      }
      status.setCurrent(target);
      // The status changes only in memory here; saveRecord, onPause or checkTestCompleted write it
      // later.
      this.onDictationUpdated();
      if (mode == AdvanceMode.normal) {
         this.onRefresh();
         this.onListRefresh();
      }
      return true;
   }

   public final boolean advanceToWord(int position, AdvanceMode mode) {
      return this.moveTo(position, mode);
   }

   /** Writes the line's status when it changed. */
   public final void saveRecord() {
      ProgressStore.ProgressEntry status = this.getStatus();
      if (status != null) {
         status.saveIfDirty();
      }
   }

   /** The word before the cursor was answered: the status is kept and the page shows the new state. */
   public final void recordCurrentWord() {
      // This does not move the cursor. It saves whatever status the earlier moves left and then
      // redraws.
      this.saveRecord();
      this.onDictationUpdated();
   }

   /** A wrong answer counts as one more try of the line and is logged with the expected word. */
   public final void onWordSkipped() {
      ProgressStore.ProgressEntry status = this.getStatus();
      // A finished line takes no more tries, so wrong answers after the end are neither counted
      // nor logged.
      if (status == null || this.isTestComplete()) {
         return;
      }
      status.addTried(1);
      this.saveRecord();
      MovieItem item = (MovieItem) this.getParentMap().get("item");
      int index = this.findCurrentWordIndex();
      ArrayList segments = this.segmentList();
      // The log needs a real segment. When the cursor is past every word, the try is still counted
      // but nothing is logged.
      if (item != null && index < segments.size()) {
         AppContext.instance.getLogs().getDictationLog().logIncorrected(item.getRawName(), this.getDictationType(), ((TextSegments.Segment) segments.get(index)).getText());
      }
   }

   /**
    * The line's sentence starts to play: a play the user asked for (not the voice hint) from the line's second play on,
    * while the line is not finished, logs the word at the cursor as replayed.
    */
   public final void onSentencePlay(boolean asked) {
      MovieItem item = (MovieItem) this.getParentMap().get("item");
      int index = this.findCurrentWordIndex();
      ArrayList segments = this.segmentList();
      // The counter increments on every call, before the other tests, including hint plays and
      // plays of a finished line. So the first user-asked play after a voice hint already counts
      // as a replay.
      if (++this.plays > 1 && asked && item != null && !this.isTestComplete() && index < segments.size()) {
         AppContext.instance.getLogs().getDictationLog().logReplayed(item.getRawName(), this.getDictationType(), ((TextSegments.Segment) segments.get(index)).getText());
      }
   }

   public void onWordAdvanced() {
      this.onDictationUpdated();
      this.onPlay();
   }

   /**
    * Marks a completed line done once (its cursor at the end), saves it and logs it as finished;
    * when every line of the talk is done, the talk's dictation is logged as completed. A page that
    * is not complete is left as it is.
    */
   public void checkTestCompleted() {
      ProgressStore.ProgressEntry status = this.getStatus();
      // The isDone test makes the work below run once per line; later calls on a done line return
      // before any logging.
      if (status == null || !this.isTestComplete() || status.isDone()) {
         return;
      }
      // The saved cursor is snapped to the full length, because completion can be reached while
      // current is still short of the end, when only passed-over characters remained.
      status.setCurrent(this.getContent().length());
      status.setDone(true);
      status.saveIfDirty();
      MovieItem item = (MovieItem) this.getParentMap().get("item");
      Object index = this.getParentMap().get("index");
      if (item != null && index instanceof Integer) {
         AppContext.instance.getLogs().getDictationLog().logFinished(item.getRawName(), this.getDictationType(), (Integer) index);
         // Every line of the talk taken down to its end: the talk's dictation is completed.
         if (item.fitsLimit(this.getDictationType())) {
            AppContext.instance.getLogs().getDictationLog().logCompleted(item.getRawName(), this.getDictationType());
         }
      }
      // The rating exists only when onViewCreated found R.id.mark; otherwise the stars are left
      // untouched.
      if (this.rating.isAdded()) {
         this.rating.updateStars();
      }
      this.onListRefresh();
   }

   /** The mask shown for the text after the cursor; subclasses build it from content1. */
   public void prepareLayout() {
      // The base mask is content1 itself, so without an override showText displays the whole
      // sentence.
      this.getViewModel().setTypedText(this.getContent());
   }

   public void onDictationUpdated() {
      this.showText();
   }

   /** Shows content1 up to the cursor followed by the mask for the rest. */
   private void showText() {
      DictationTextView textView = this.getTextView();
      if (textView == null) {
         return;
      }
      String content = this.getContent();
      String mask = this.getViewModel().getTypedText();
      int cursor = this.getCursorPosition();
      StringBuilder sb = new StringBuilder(content.substring(0, cursor));
      if (cursor < mask.length()) {
         sb.append(mask.substring(cursor));
      }
      textView.setText(sb.toString());
   }

   public void onLayoutRefresh() {
      this.onDictationUpdated();
   }

   @Override
   public void onRefresh() {
      this.onLayoutRefresh();
   }

   /** Asks the host to rebuild its pages, so the list shows the new progress. */
   public final void onListRefresh() {
      BaseFragment.ParentHost host = this.findHost();
      if (host != null) {
         host.refreshAll();
      }
   }

   public void onPlay() {
      this.showText();
   }

   /** Voice hint: the host plays the sentence again. */
   public final void showVoiceHint() {
      BaseFragment.ParentHost host = this.findHost();
      if (host != null) {
         host.onPlay();
      }
   }

   /** Brings the page back to its saved cursor after a pause. */
   public final void restoreSession() {
      this.prepareLayout();
      this.onDictationUpdated();
   }

   /** Shows the not-yet-confirmed text at the cursor as a pending span, replacing an earlier one. */
   public final void showPendingSpan(String text, String language) {
      if (this.pendingSession != null) {
         // The previous pending span is cleared with -1 positions before the new one is made, so
         // at most one pending span is shown.
         this.notifyProgress(this.pendingSession, -1, -1, false);
      }
      int cursor = this.getCursorPosition();
      // The new span starts at the adjusted cursor and covers text.length() characters.
      this.pendingSession = this.processChunk(text, cursor, cursor + text.length(), true, true, null);
   }

   public void onInputFinished() {
      // The keyboard is hidden even when the line is unfinished; the completion check then returns
      // early.
      this.hideKeyboard(null);
      this.checkTestCompleted();
   }

   /** The host page when the parent fragment or the activity is one. */
   public final BaseFragment.ParentHost findHost() {
      // A parent fragment that is a host takes priority over the activity. When neither is a
      // ParentHost the result is null, and callers then do nothing.
      if (this.getParentFragment() instanceof BaseFragment.ParentHost) {
         return (BaseFragment.ParentHost) this.getParentFragment();
      }
      FragmentActivity activity = this.getActivity();
      return activity instanceof BaseFragment.ParentHost ? (BaseFragment.ParentHost) activity : null;
   }

   /** A page without a ready host shows nothing but the empty state. */
   public final void showEmptyState() {
      View view = this.getView();
      if (view != null) {
         view.setVisibility(View.INVISIBLE);
      }
   }

   public final void dismissSelf() {
      if (this.isAdded()) {
         FragmentManager manager = this.getParentFragmentManager();
         // The isAdded guard keeps getParentFragmentManager from being called on a detached
         // fragment, where it throws. commitAllowingStateLoss lets the removal go ahead after
         // state has been saved.
         manager.beginTransaction().remove(this).commitAllowingStateLoss();
      }
   }

   public final void hideKeyboard() {
      this.hideKeyboard(null);
   }

   /**
    * Key 66 (enter) and Shift+\ end the input; Shift+` or Shift+' passes over the current word, `
    * or ' without Shift turns speech input on or off. The shortcut's character leaves the typing field.
    */
   public boolean onKeyEvent(int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_ENTER) {
         this.onInputFinished();
         return true;
      }
      boolean shift = event.isShiftPressed();
      // && binds tighter than ||, so Shift applies only to the backslash test. Grave and
      // apostrophe match with or without Shift, while backslash needs Shift.
      if (keyCode == KeyEvent.KEYCODE_GRAVE || keyCode == KeyEvent.KEYCODE_APOSTROPHE || keyCode == KeyEvent.KEYCODE_BACKSLASH && shift) {
         this.setTypedText("");
         if (keyCode == KeyEvent.KEYCODE_BACKSLASH) {
            this.onInputFinished();
         } else if (shift) {
            this.skipWord();
         } else {
            this.toggleVoice();
         }
         return true;
      }
      return false;
   }

   /** The word under the cursor is logged as skipped (History counts it), is shown, and the cursor moves on to the next word. */
   public final void skipWord() {
      int index = this.findCurrentWordIndex();
      ArrayList segments = this.segmentList();
      MovieItem item = (MovieItem) this.getParentMap().get("item");
      if (item != null && index < segments.size()) {
         TextSegments.Segment segment = (TextSegments.Segment) segments.get(index);
         AppContext.instance.getLogs().getDictationLog().logSkipped(item.getRawName(), this.getDictationType(), segment.getText());
         // The target is the segment's end, so moveTo jumps past the whole word ("am"@2 moves to
         // 4). onWordAdvanced runs only when that move was real progress.
         if (this.moveTo(segment.getOffset() + segment.getText().length(), AdvanceMode.normal)) {
            this.onWordAdvanced();
         }
      }
   }

   /** Speech input over the page in the line's language, each phrase heard going in as typed text; pressed again it stops. */
   public final void toggleVoice() {
      if (this.stopVoice()) {
         return;
      }
      HostActivity activity = (HostActivity) this.requireActivity();
      // The panel is created once and reused. Its callback writes each phrase into txtBuffer
      // through setTypedText.
      if (this.voice == null) {
         this.voice = new DictationPanel(activity, activity.getContainerView());
         this.voice.setCallback(this::setTypedText);
      }
      Object item = this.getParentMap().get("item");
      // Falls back to "en" when the map holds no MovieItem.
      this.voice.startDictation(this.requireView(), item instanceof MovieItem ? ((MovieItem) item).getDefaultLanguage() : "en");
   }

   /** Stops the speech input when it is shown; false when it is not. */
   private boolean stopVoice() {
      if (this.voice == null || this.voice.isHidden()) {
         return false;
      }
      // The stop callback does nothing. Returning true tells handleBack that the key was consumed.
      this.voice.stopDictation(() -> Unit.INSTANCE, null);
      return true;
   }

   /** The speech input does not outlive the page. */
   @Override
   public void onDestroyView() {
      this.stopVoice();
      super.onDestroyView();
   }

   private void setTypedText(String text) {
      View field = this.findCachedView(R.id.txtBuffer);
      if (field instanceof EditText) {
         ((EditText) field).setText(text);
      }
   }

   public boolean handleKeyDown(int keyCode, KeyEvent event) {
      return this.onKeyEvent(keyCode, event);
   }

   @Override
   public boolean handleKeyUp(int keyCode, KeyEvent event) {
      return false;
   }

   /** Back stops the page's open speech input first (as a tap beside it does), then closes its open word lookup (one panel at a time). */
   @Override
   public boolean handleBack(KeyEvent event) {
      // Only the ACTION_DOWN of Back is considered. stopVoice runs first and short-circuits, so
      // while speech input is open the lookup dialog is not checked. Otherwise the result is true
      // when that dialog is showing.
      return event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
            && (this.stopVoice() || this.contextMenu != null && this.contextMenu.isDialogShowing());
   }

   public final void dispatchKey(int keyCode) {
      this.dispatchKeyWithShift(keyCode, false);
   }

   public final void dispatchKeyWithShift(int keyCode, boolean shift) {
      // Builds a synthetic down event with zero times. META_SHIFT_ON makes isShiftPressed true, so
      // onKeyEvent treats the event as a Shift chord.
      KeyEvent event = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, keyCode, 0, shift ? KeyEvent.META_SHIFT_ON : 0);
      this.handleKeyDown(keyCode, event);
   }

   public int hintId() {
      return 0;
   }

   public boolean isPlayEnabled(TalkCardView talkCard) {
      return true;
   }

   public View findCachedView(int resId) {
      View view = this.getView();
      // Searches the current view tree on every call. Returns null before the view exists or after
      // it is destroyed.
      return view != null ? view.findViewById(resId) : null;
   }

   @Override
   public DictationTextView getTextView() {
      return (DictationTextView) this.findCachedView(ViewIds.dictationText);
   }

   @Override
   public void loadContent() {
      this.prepareLayout();
   }

   @Override
   public void setupViews() {
      this.onDictationUpdated();
   }

   @Override
   public void updateLayout() {
      this.onLayoutRefresh();
   }

   @Override
   public String title() {
      int index = this.findCurrentWordIndex();
      ArrayList segments = this.segmentList();
      // The title is the word being typed, or an empty string once the cursor is past every word.
      return index < segments.size() ? ((TextSegments.Segment) segments.get(index)).getText() : "";
   }

   @Override
   public void onActivityCreated(android.os.Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      TextSegments segments = this.getSegments();
      if (segments != null) {
         // Segments from the host map are put into the view model, which segmentList reads.
         // Without them the page acts as if the line had no words.
         this.getViewModel().setDictation(segments);
      }
   }

   @Override
   public void onPause() {
      super.onPause();
      // Pausing writes the status if it changed, so the cursor survives the page going away.
      this.saveRecord();
   }
}
