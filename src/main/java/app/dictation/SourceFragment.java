/*
 * Shows a talk's script as one selectable, scrolling text under a Share button, both built in
 * code. The Source view model reads the pending item once and wraps its talk in a TalkItemState.
 * getScriptLines takes the trimmed "content1" text of each row that build() gives, and
 * getScriptText joins those lines for both the view and the shared text. loadContent fills the
 * view after it is created and again on any later call, and it does nothing once onDestroyView has
 * dropped the view.
 */
package app.dictation;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import org.json.JSONObject;

import java.util.ArrayList;

import app.talk.AppContext;
import app.talk.MovieItem;
import app.ui.HostActivity;
import app.ui.Screen;

import kotlin.Pair;

/**
 * The script of a talk: every caption line of the talk the opener handed over (AppContext's
 * pending item), one paragraph each, with a share action that sends the header, the script and
 * the subclass' link.
 */
public abstract class SourceFragment extends Screen {
   /**
    * Set only between onCreateView and onDestroyView, which is why loadContent checks it for null.
    */
   private TextView scriptView;

   /** The talk whose script is shown; taken from the pending item once per screen. */
   public static final class Source extends ViewModel {
      private TalkItemState talkSource;
      private boolean loaded;

      public final TalkItemState getTalkSource() {
         return this.talkSource;
      }

      final void load() {
         if (this.loaded) {
            return;
         }
         // Set before the lookup, so a missing pending item or talk is not retried and talkSource
         // stays null.
         this.loaded = true;
         ItemHolder holder = AppContext.instance.getPendingItem();
         MovieItem item = holder != null ? holder.getTalkItem() : null;
         if (item != null) {
            this.talkSource = new TalkItemState(item);
         }
      }
   }

   private Source source;

   public final Source getSource() {
      if (this.source == null) {
         // The view model is kept per fragment across recreation. After a rotation this field is
         // rebuilt, but load() finds loaded already true and keeps the same talk.
         this.source = ViewModelProviders.of(this).get(Source.class);
         this.source.load();
      }
      return this.source;
   }

   /** A link that goes with the shared script, or null. */
   public abstract String buildShareText();

   /** The lines put before the shared script. */
   public abstract String buildScriptHeader();

   /** Looks a view of this screen up by id; subclasses cache the result. */
   public View findCachedView(int resId) {
      View view = getView();
      return view != null ? view.findViewById(resId) : null;
   }

   /** The transcript lines of the talk ("content1"), in order; empty when there is no talk or no captions. */
   public final ArrayList<String> getScriptLines() {
      ArrayList<String> lines = new ArrayList<>();
      TalkItemState talkSource = getSource().getTalkSource();
      // build() gives a Pair whose first part is a list of ArrayMap rows, and a row may hold its
      // caption JSON under "test".
      Pair result = talkSource != null ? talkSource.build() : null;
      if (result != null) {
         for (Object o : (ArrayList) result.getFirst()) {
            JSONObject test = (JSONObject) ((ArrayMap) o).get("test");
            String content = test != null ? test.optString("content1", "").trim() : "";
            // A row without a "test" object, or with blank text, adds nothing, so the script has
            // no empty paragraphs.
            if (!content.isEmpty()) {
               lines.add(content);
            }
         }
      }
      return lines;
   }

   public final String getScriptText() {
      // Example: lines "Hi" and "Bye" give "Hi\n\nBye", and no lines give an empty string.
      return String.join("\n\n", getScriptLines());
   }

   /** Shares the header and the script, with the link (when there is one) after it. */
   public final void shareScript() {
      // Without a HostActivity host, including when the fragment is detached, the button does
      // nothing.
      if (!(getActivity() instanceof HostActivity)) {
         return;
      }
      String link = buildShareText();
      // Example: script "Hi" and link L give "Hi\n\nL", and a null link adds nothing.
      String text = getScriptText() + (link != null ? "\n\n" + link : "");
      ((HostActivity) getActivity()).shareText(text, buildScriptHeader(), null);
   }

   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      LinearLayout root = new LinearLayout(inflater.getContext());
      root.setOrientation(LinearLayout.VERTICAL);
      Button share = new Button(inflater.getContext());
      share.setText("Share");
      share.setOnClickListener(v -> shareScript());
      root.addView(share, new LinearLayout.LayoutParams(-2, -2));
      ScrollView scroll = new ScrollView(inflater.getContext());
      this.scriptView = new TextView(inflater.getContext());
      // 12 dp converted to pixels for this display.
      int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, inflater.getContext().getResources().getDisplayMetrics());
      this.scriptView.setPadding(pad, pad, pad, pad);
      this.scriptView.setTextIsSelectable(true);
      scroll.addView(this.scriptView);
      // Full width and zero height with weight 1, so the scroll view takes all the height the
      // button leaves.
      root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0f));
      return root;
   }

   @Override
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      loadContent();
   }

   /** The page's own bar (no title, no buttons), not the bar of the page it was opened over. */
   @Override
   public void onResume() {
      super.onResume();
      applyToolbar();
   }

   @Override
   public void loadContent() {
      if (this.scriptView != null) {
         // The font size is read on every call, so a changed setting shows whenever the content is
         // loaded again.
         this.scriptView.setTextSize(AppContext.instance.getDataStore().getScriptsFontSize());
         this.scriptView.setText(getScriptText());
      }
   }

   @Override
   public boolean handleBackPress() {
      return false;
   }

   @Override
   public void onDestroyView() {
      // Dropped before the view goes, so a later loadContent leaves the old view alone.
      this.scriptView = null;
      super.onDestroyView();
   }
}
