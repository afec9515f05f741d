/*
 * Base for dictation pages that pop up text sessions over a DictationTextView. processChunk
 * creates and shows a session. The fragment registers itself as each session's listener and keeps
 * the session in a list until onFinished removes it. Configuration changes dismiss every live
 * session, and destroying the view clears their highlights before the base teardown.
 */
package app.dictation;

import android.content.res.Configuration;
import android.graphics.Typeface;

import androidx.fragment.app.FragmentActivity;

import com.dalvizo.dictbase.DictationTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.dictation2.DictationTextSession;
import app.ui.HostActivity;
import app.ui.MathUtilsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class DictationBaseFragment extends BaseFragment implements DictationTextSession.Listener {
   public Map viewCache;
   /**
    * Live sessions: added in processChunk, removed in onFinished when a session reports it is
    * done.
    */
   private final ArrayList<DictationTextSession> views = new ArrayList<>();

   public DictationBaseFragment() {
      super();
      this.viewCache = new LinkedHashMap();
   }

   @Override
   public void clearCache() {
      this.viewCache.clear();
   }

   @Override
   public int getDelayMillis(DictationTextSession session) {
      Intrinsics.checkNotNullParameter(session, "a");
      // Returns the number of live sessions, so the value grows by one for each open session: 0
      // with none, 2 with two open.
      return this.views.size();
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      Intrinsics.checkNotNullParameter(newConfig, "newConfig");
      super.onConfigurationChanged(newConfig);
      // Each session is dismissed because it was laid out against the old configuration's text
      // view.
      for (DictationTextSession session : this.views) {
         session.dismiss();
      }

   }

   @Override
   public void onDestroyView() {
      boolean hasHost = this.getActivity() instanceof HostActivity;
      // Highlights are cleared while the text view still exists, before super.onDestroyView tears
      // the view down.
      for (DictationTextSession session : this.views) {
         session.clearHighlight();
      }

      super.onDestroyView();
      this.clearCache();
   }

   @Override
   public void onFinished(DictationTextSession session) {
      Intrinsics.checkNotNullParameter(session, "a");
      this.views.remove(session);
   }

   public final void notifyProgress(DictationTextSession session, int start, int end, boolean byUser) {
      Intrinsics.checkNotNullParameter(session, "c");
      session.highlightRange(start, end, byUser);
   }

   /**
    * Returns null, showing nothing, when the activity is not a HostActivity. Otherwise the session
    * is listed before it is shown, so onFinished can always find it.
    */
   public final DictationTextSession processChunk(String text, int start, int end, boolean highlight, boolean animate, Function1 onShown) {
      Intrinsics.checkNotNullParameter(text, "t");
      FragmentActivity activity = this.getActivity();
      HostActivity hostActivity;
      if (activity instanceof HostActivity) {
         hostActivity = (HostActivity)activity;
      } else {
         hostActivity = null;
      }

      if (hostActivity == null) {
         return null;
      } else {
         DictationTextSession session = new DictationTextSession(hostActivity, hostActivity.getHostDictation(), text, start, end);
         session.setListener(this);
         this.views.add(session);
         DictationTextView textView = this.getTextView();
         Typeface typeface = textView.getTypeface();
         Intrinsics.checkNotNullExpressionValue(typeface, "l.typeface");
         // The view's typeface and its text size converted from px to sp are passed so the
         // session's text matches the page. onShown, which may be null, gets the session once it
         // is shown.
         session.show(textView, typeface, MathUtilsKt.pxToSp(textView.getTextSize()), highlight, animate, new SessionShownAction(onShown, session));
         return session;
      }
   }

   public abstract DictationTextView getTextView();
}
