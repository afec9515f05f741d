package app.talk;

import androidx.appcompat.app.AppCompatActivity;

import app.dictation.LocalizedStringsBase;

import kotlin.jvm.internal.Intrinsics;

/**
 * Each label is read from the currently tracked activity's resources. checkNotNull throws when no
 * activity is tracked, so call these only while one is current.
 */
public final class DictationLabels extends LocalizedStringsBase {
   public final String getEasyLabel() {
      AppCompatActivity activity = AppContext.instance.getActivityTracker().getCurrentActivity();
      Intrinsics.checkNotNull(activity);
      String label = activity.getResources().getString(StringRes.dictation_easy);
      return label;
   }

   public final String getNormalLabel() {
      AppCompatActivity activity = AppContext.instance.getActivityTracker().getCurrentActivity();
      Intrinsics.checkNotNull(activity);
      String label = activity.getResources().getString(StringRes.dictation_normal);
      return label;
   }

   public final String getRepeatPlayerLabel() {
      AppCompatActivity activity = AppContext.instance.getActivityTracker().getCurrentActivity();
      Intrinsics.checkNotNull(activity);
      String label = activity.getResources().getString(StringRes.repeat_player);
      return label;
   }

   public final String getTalkOrTryLaterText() {
      AppCompatActivity activity = AppContext.instance.getActivityTracker().getCurrentActivity();
      Intrinsics.checkNotNull(activity);
      String label = activity.getResources().getString(StringRes.talk_or_try_it_later);
      return label;
   }

   public final String getTedButtonText() {
      AppCompatActivity activity = AppContext.instance.getActivityTracker().getCurrentActivity();
      Intrinsics.checkNotNull(activity);
      String label = activity.getResources().getString(StringRes.ted_com_button);
      return label;
   }
}
