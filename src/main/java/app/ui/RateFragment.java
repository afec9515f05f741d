/*
 * Decides whether to ask the user for a review and shows three answer buttons when hosted by a
 * HostActivity. shouldShowPrompt reads and updates counters in the "r.3" preference store. Those
 * stored values are read as absent whenever the saved app version differs from the current one.
 * Each button saves a choice to the same store (reviewed, a remind time, or don't show) and then
 * notifies the optional RateListener. The rate button also launches the host's review flow.
 * onCreate obtains a RateViewModel, and onShown does nothing until one is set.
 */
package app.ui;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import app.talk.AppContext;
import app.talk.LayoutIds;
import app.talk.StringRes;
import app.talk.ViewIds;

import com.dalvizo.MyButton;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RateFragment extends BasePageFragment {
   public static final RateFragment.Companion Companion = new RateFragment.Companion((DefaultConstructorMarker)null);
   public Map views = (Map)(new LinkedHashMap());
   /**
    * Created on first use by getPrefs and shared by the buttons and shouldShowPrompt.
    */
   private PreferenceStore prefs;
   private RateFragment.RateListener listener;
   public RateFragment.RateViewModel viewModel;

   public RateFragment() {
   }

   private final PreferenceStore getPrefs() {
      if (this.prefs == null) {
         this.prefs = new PreferenceStore("r.3");
      }

      return this.prefs;
   }

   private static final void onRateClicked$lambda$0(RateFragment this$0, FragmentActivity activity, View view) {
      // shouldShowPrompt reads this flag only while the stored version matches the current one.
      this$0.getPrefs().putBoolean("reviewed", true);
      this$0.getPrefs().save();
      RateFragment.RateListener listener = this$0.listener;
      if (listener != null) {
         listener.onRate();
      }

      ((HostActivity)activity).getReviewLauncher().launch();
   }

   private static final void onRemindClicked$lambda$1(RateFragment this$0, View view) {
      // Stored as milliseconds; shouldShowPrompt waits 86400 seconds after this time before asking
      // again.
      this$0.getPrefs().putNumber("remind_at", TimeUtilKt.toMillis(new Date()));
      this$0.getPrefs().save();
      RateFragment.RateListener listener = this$0.listener;
      if (listener != null) {
         listener.onRemind();
      }

   }

   private static final void onDismissClicked$lambda$2(RateFragment this$0, View view) {
      // Stops the prompt while the stored version matches the current one.
      this$0.getPrefs().putBoolean("dontshow", true);
      this$0.getPrefs().save();
      RateFragment.RateListener listener = this$0.listener;
      if (listener != null) {
         listener.onDismiss();
      }

   }

   public void refresh() {
      this.checkHost();
   }

   private final void checkHost() {
      // The result is computed and discarded.
      boolean hosted = this.getActivity() instanceof HostActivity;
   }

   @Override
   public void clearViewCache() {
      this.views.clear();
   }

   @Override
   public void onShown() {
      if (this.viewModel == null) {
         return;
      }

      this.refresh();
   }

   /**
    * Found views are cached by id. A miss is not cached, so null comes back while there is no root
    * view or the id is absent.
    */
   public View findCachedView(int id) {
      Map cache = this.views;
      View view = (View)cache.get(id);
      if (view == null) {
         View root = this.getView();
         if (root != null) {
            view = root.findViewById(id);
            if (view != null) {
               cache.put(id, view);
               return view;
            }
         }

         view = null;
      }

      return view;
   }

   // Asks after three days and three launches, and waits a day after "remind me later".
   public final boolean shouldShowPrompt() {
      String storedVersion = this.getPrefs().getString("version");
      String version = storedVersion == null ? "" : storedVersion;
      AppContext app = AppContext.instance;
      // When the version differs, every stored value below is read as its default.
      boolean versionChanged = !version.equals(app.getAppVersion());
      // Becomes false only when no prompt is considered; then an unchanged version means nothing
      // is saved.
      boolean launchCounted = true;
      boolean show = false;
      boolean reviewed = false;
      if (!versionChanged) {
         Boolean value = this.getPrefs().getBoolean("reviewed");
         if (value != null) {
            reviewed = value;
         }
      }

      boolean nag = !reviewed;
      if (!versionChanged) {
         Boolean dontShow = this.getPrefs().getBoolean("dontshow");
         if (dontShow != null && dontShow) {
            nag = false;
         }
      }

      if (nag) {
         long firstLaunchAt = 0L;
         if (!versionChanged) {
            Number number = this.getPrefs().getLong("first_launch_at");
            if (number instanceof Long) {
               firstLaunchAt = (Long)number;
            }
         }

         int launchCount = 0;
         if (!versionChanged) {
            Number number = this.getPrefs().getInt("launch_count");
            if (number instanceof Integer) {
               launchCount = (Integer)number;
            }
         }

         // A zero first launch time means none is recorded yet: the time is recorded now, and this
         // call never shows the prompt.
         if (firstLaunchAt != 0L) {
            // Example: first launch 4 days ago with a stored count of 3. It is older than 259200
            // seconds and 3 ≥ 3, so the remind time is checked next.
            if (!DateUtilsKt.isNewerThan(TimeUtilKt.toDate(firstLaunchAt), 259200) && launchCount >= 3) {
               long remindAt = 0L;
               if (!versionChanged) {
                  Number number = this.getPrefs().getLong("remind_at");
                  if (number instanceof Long) {
                     remindAt = (Long)number;
                  }
               }

               // Shows when no remind time exists or the last one is more than a day old.
               if (remindAt == 0L || !DateUtilsKt.isNewerThan(TimeUtilKt.toDate(remindAt), 86400)) {
                  show = nag;
               }
            }
         } else {
            this.getPrefs().putNumber("first_launch_at", TimeUtilKt.toMillis(new Date()));
         }

         // The count rises on every considered call, shown or not; a stored 2 is written as 3.
         this.getPrefs().putNumber("launch_count", launchCount + 1);
         nag = show;
      } else {
         launchCounted = false;
      }

      // A changed version is stored and saved; an unchanged one is saved only when a launch was
      // counted.
      if (versionChanged) {
         this.getPrefs().putString("version", app.getAppVersion());
      } else if (!launchCounted) {
         return nag;
      }

      this.getPrefs().save();
      return nag;
   }

   /**
    * The prompt cannot be cancelled; the user must pick one of the buttons.
    */
   public boolean isCancelable() {
      return false;
   }

   public final void setListener(RateFragment.RateListener listener) {
      this.listener = listener;
   }

   public final void setViewModel(RateFragment.RateViewModel viewModel) {
      this.viewModel = viewModel;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      FragmentActivity actInit = this.getActivity();
      // Outside a HostActivity the texts and click handlers are never set.
      if (!(actInit instanceof HostActivity)) {
         return;
      }

      AppCompatActivity act = (HostActivity)actInit;
      AppContext app = AppContext.instance;
      TextView message = (TextView)this.findCachedView(ViewIds.rate_message);
      // The message and the rate button label both format the app name into their string
      // resources.
      message.setText(String.format(act.getResources().getString(StringRes.thanks_for_your_support_), Arrays.copyOf(new Object[]{app.getAppName()}, 1)));
      ((TextView)this.findCachedView(ViewIds.rate_message)).setMovementMethod(new ScrollingMovementMethod());
      TextView rateButton = (MyButton)this.findCachedView(ViewIds.rate_yes);
      rateButton.setText(String.format(act.getResources().getString(StringRes.yes_rate_s), Arrays.copyOf(new Object[]{app.getAppName()}, 1)));
      ((MyButton)this.findCachedView(ViewIds.rate_yes)).setCircleCorner(true);
      ((MyButton)this.findCachedView(ViewIds.rate_yes)).setType(MyButton.Type.Primary);
      this.findCachedView(ViewIds.rate_yes).setOnClickListener(view -> onRateClicked$lambda$0(this, actInit, view));
      ((MyButton)this.findCachedView(ViewIds.rate_later)).setText(act.getResources().getString(StringRes.remind_me_later));
      ((MyButton)this.findCachedView(ViewIds.rate_later)).setCircleCorner(true);
      ((MyButton)this.findCachedView(ViewIds.rate_later)).setType(MyButton.Type.Default);
      this.findCachedView(ViewIds.rate_later).setOnClickListener(view -> onRemindClicked$lambda$1(this, view));
      ((MyButton)this.findCachedView(ViewIds.rate_never)).setText(act.getResources().getString(StringRes.no_thanks));
      ((MyButton)this.findCachedView(ViewIds.rate_never)).setCircleCorner(true);
      ((MyButton)this.findCachedView(ViewIds.rate_never)).setType(MyButton.Type.Default);
      this.findCachedView(ViewIds.rate_never).setOnClickListener(view -> onDismissClicked$lambda$2(this, view));
      // Runs the host check once the buttons are wired.
      this.refresh();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The view model is scoped to this fragment, so it is set before onShown can call refresh.
      ViewModel model = ViewModelProviders.of(this).get(RateFragment.RateViewModel.class);
      this.setViewModel((RateFragment.RateViewModel)model);
      this.getArguments();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(LayoutIds.fragment_rate, container, false);
      this.getActivity();
      return view;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }

   @Override
   public void onResume() {
      super.onResume();
      this.checkHost();
   }

   /**
    * Has no members besides its constructors.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

   /**
    * Each callback runs after the matching choice is saved.
    */
   public interface RateListener {
      void onDismiss();

      void onRate();

      void onRemind();
   }

   public static final class RateViewModel extends ViewModel {
   }
}
