/*
 * Supports touch lookup and marking in a dictation line. A touch point becomes a character offset
 * through offsetAt, wordRangeAt widens that offset to the surrounding word, and highlight marks a
 * range while keeping at most one mark at a time. highlight and selectRange both turn the text
 * into a Spannable first, so setting a plain string afterwards drops the mark and the selection.
 */
package com.dalvizo.dictbase;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Selection;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.ranges.IntRange;

/**
 * The text view of a dictation line: it finds the character and the word under a touch, marks a
 * looked-up word and selects the range being dictated.
 */
public class DictationTextView extends AppCompatTextView {
   /**
    * The single current mark, kept so the next highlight call can remove it; null when nothing is
    * marked.
    */
   private BackgroundColorSpan highlightSpan;

   public DictationTextView(Context context) {
      super(context);
   }

   public DictationTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /** Character offset under the point (view coordinates); -1 when there is no text there. */
   public final int offsetAt(float x, float y) {
      // The layout is null before the view has been laid out, so no offset can be computed yet.
      if (getLayout() == null || length() == 0) {
         return -1;
      }
      return getOffsetForPosition(x, y);
   }

   /** The letters and digits (with inner apostrophes) around offset, or null when offset is on none. */
   public final IntRange wordRangeAt(int offset) {
      CharSequence text = getText();
      // Both ends of the returned range are included; e.g. in "don't stop" offset 2 gives 0..4,
      // because the apostrophe sits between two letters, and offset 5 (the space) gives null.
      if (offset < 0 || offset >= text.length() || !isWordChar(text, offset)) {
         return null;
      }
      int start = offset;
      while (start > 0 && isWordChar(text, start - 1)) {
         start--;
      }
      int end = offset;
      while (end + 1 < text.length() && isWordChar(text, end + 1)) {
         end++;
      }
      return new IntRange(start, end);
   }

   private static boolean isWordChar(CharSequence text, int i) {
      char c = text.charAt(i);
      if (Character.isLetterOrDigit(c)) {
         return true;
      }
      // An apostrophe between two letters belongs to the word (don't, it's).
      return (c == '\'' || c == '\u2019') && i > 0 && i + 1 < text.length()
         && Character.isLetter(text.charAt(i - 1)) && Character.isLetter(text.charAt(i + 1));
   }

   /**
    * Converts plain text once with the SPANNABLE buffer type, so getText then returns a buffer
    * that spans can be set on in place.
    */
   private Spannable spannable() {
      CharSequence text = getText();
      if (text instanceof Spannable) {
         return (Spannable) text;
      }
      setText(new SpannableString(text), BufferType.SPANNABLE);
      return (Spannable) getText();
   }

   /** Marks the characters first..last (both included) and drops the previous mark. */
   public final void highlight(int first, int last) {
      Spannable text = spannable();
      if (this.highlightSpan != null) {
         text.removeSpan(this.highlightSpan);
         this.highlightSpan = null;
      }
      int start = Math.max(0, first);
      // last + 1 because last is included; both ends are clamped, e.g. highlight(3, 7) on 5
      // characters marks 3..4.
      int end = Math.min(text.length(), last + 1);
      if (start < end) {
         // Exclusive-exclusive, so text typed right at either edge stays unmarked.
         this.highlightSpan = new BackgroundColorSpan(Color.argb(96, 255, 200, 0));
         text.setSpan(this.highlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
   }

   /** Selects start..end (end excluded); an empty or invalid range clears the selection. */
   public final void selectRange(int start, int end) {
      Spannable text = spannable();
      // Selection needs 0 <= start < end <= length; anything else clears the selection rather than
      // failing.
      if (start >= 0 && start < end && end <= text.length()) {
         Selection.setSelection(text, start, end);
      } else {
         Selection.removeSelection(text);
      }
   }
}
