/*
 * Shows one hint text and tells a listener when the hint is shown and when it is tapped. The
 * listener is looked up at each event: the parent fragment first, then the activity. Nothing is
 * called if neither one implements HintFragmentListener. textView is bound in onCreateView and
 * exposed through getTextView.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.talk.LayoutIds;
import app.talk.ViewIds;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HintFragment extends MapStateFragment {
   /**
    * Cleared in onDestroyView so it holds no views from a destroyed layout.
    */
   public Map views = (Map)(new LinkedHashMap());
   private TextView textView;

   public HintFragment() {
   }

   /**
    * Uses the same parent-then-activity lookup as onResume.
    */
   private static final void onItemClicked$lambda$0(HintFragment this$0, View view) {
      Object parent = this$0.getParentFragment();
      if (!(parent instanceof HintFragment.HintFragmentListener)) {
         parent = this$0.getActivity();
         if (!(parent instanceof HintFragment.HintFragmentListener)) {
            parent = null;
         }
      }

      HintFragment.HintFragmentListener listener = (HintFragment.HintFragmentListener)parent;
      if (listener != null) {
         listener.onItemSelected(this$0);
      }
   }

   @Override
   public void clearViewCache() {
      this.views.clear();
   }

   @Override
   public void loadContent() {
   }

   @Override
   public boolean handleBackPress() {
      // Returning false leaves back presses to the host.
      return false;
   }

   public final TextView getTextView() {
      return this.textView;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.getArguments();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(LayoutIds.fragment_hint, container, false);
      this.textView = (TextView)view.findViewById(ViewIds.hint_text);
      // The listener sits on the root view, so a tap anywhere on the hint counts as a selection.
      view.setOnClickListener(clicked -> onItemClicked$lambda$0(this, clicked));
      return view;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }

   @Override
   public void onResume() {
      // onItemShown fires on every resume, so coming back to the screen reports the hint again.
      super.onResume();
      Object parent = this.getParentFragment();
      if (!(parent instanceof HintFragment.HintFragmentListener)) {
         parent = this.getActivity();
         if (!(parent instanceof HintFragment.HintFragmentListener)) {
            parent = null;
         }
      }

      HintFragment.HintFragmentListener listener = (HintFragment.HintFragmentListener)parent;
      if (listener != null) {
         listener.onItemShown(this);
      }
   }

   public interface HintFragmentListener {
      void onItemSelected(HintFragment fragment);

      void onItemShown(HintFragment fragment);
   }
}
