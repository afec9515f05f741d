/*
 * Supplies localized UI labels by reading string resources from whichever activity AppContext
 * currently tracks. Each getter looks up the current activity afresh and asserts it is non-null
 * with Intrinsics.checkNotNull. Calling a getter while no activity is tracked therefore throws a
 * NullPointerException, and each result reflects the current activity's configuration at call
 * time. Some getters are aliases that forward either to another getter here or to getters
 * inherited from LocalizedStringsBase.
 */
package app.talk;

import androidx.appcompat.app.AppCompatActivity;

import app.dictation.LocalizedStringsBase;

import kotlin.jvm.internal.Intrinsics;

public final class DictationLabels extends LocalizedStringsBase {
   // The speak-and-repeat banner's labels.
   public final String getSpeakingLabel() {
      // The activity is fetched on every call rather than stored, so labels follow the activity
      // currently in front and its locale.
      AppCompatActivity activity = AppContext.instance.getActivityTracker().getCurrentActivity();
      Intrinsics.checkNotNull(activity);
      return activity.getResources().getString(R.string.tts_speaking);
   }

   public final String getReadyLabel() {
      AppCompatActivity activity = AppContext.instance.getActivityTracker().getCurrentActivity();
      Intrinsics.checkNotNull(activity);
      return activity.getResources().getString(R.string.tts_ready);
   }

   public final String getNotAuthorizedMessage() {
      AppCompatActivity activity = AppContext.instance.getActivityTracker().getCurrentActivity();
      Intrinsics.checkNotNull(activity);
      return activity.getResources().getString(R.string.tts_not_authorized);
   }

   // The dialog sheets' default button texts, used when the listener gives none: Yes and No.
   public final String getPrimaryText() {
      AppCompatActivity activity = AppContext.instance.getActivityTracker().getCurrentActivity();
      Intrinsics.checkNotNull(activity);
      // Yes and No come from the shared StringRes class, while the speaking-banner labels above
      // use this package's R.string.
      return activity.getResources().getString(StringRes.yes);
   }

   public final String getSecondaryText() {
      AppCompatActivity activity = AppContext.instance.getActivityTracker().getCurrentActivity();
      Intrinsics.checkNotNull(activity);
      return activity.getResources().getString(StringRes.no);
   }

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

   /**
    * charLabel and wordLabel back getSentencesLabel and getWordsLabel below.
    */
   public final String charLabel() {
      AppCompatActivity activity = AppContext.instance.getActivityTracker().getCurrentActivity();
      Intrinsics.checkNotNull(activity);
      return activity.getResources().getString(StringRes.charLabel);
   }

   public final String wordLabel() {
      AppCompatActivity activity = AppContext.instance.getActivityTracker().getCurrentActivity();
      Intrinsics.checkNotNull(activity);
      return activity.getResources().getString(StringRes.wordLabel);
   }

   // The history list's labels of the sentence (char) and word dictations.
   public final String getSentencesLabel() {
      return charLabel();
   }

   public final String getWordsLabel() {
      return wordLabel();
   }

   public final String getBuiltInLabel() {
      AppCompatActivity activity = AppContext.instance.getActivityTracker().getCurrentActivity();
      Intrinsics.checkNotNull(activity);
      // Reads from this package's R.string rather than StringRes.
      return activity.getResources().getString(R.string.builtInLabel);
   }

   public final String done() {
      AppCompatActivity activity = AppContext.instance.getActivityTracker().getCurrentActivity();
      Intrinsics.checkNotNull(activity);
      return activity.getResources().getString(StringRes.done);
   }

   public final String edit() {
      AppCompatActivity activity = AppContext.instance.getActivityTracker().getCurrentActivity();
      Intrinsics.checkNotNull(activity);
      return activity.getResources().getString(StringRes.edit);
   }

   // The player's and speech input's notices: a caption (embedded) video can't play in the
   // background, background play needs notifications, speech input needs a recognizer.
   public final String getCaptionBackgroundNotice() {
      // Forwards to the inherited getBackgroundUnsupportedLabel; the next two notices likewise
      // reuse texts inherited from LocalizedStringsBase.
      return getBackgroundUnsupportedLabel();
   }

   public final String getNotificationsOffNotice() {
      return getEnableBackgroundText();
   }

   public final String getSpeechUnavailableText() {
      return getUnsupportedLabel();
   }

   public final String getTedButtonText() {
      AppCompatActivity activity = AppContext.instance.getActivityTracker().getCurrentActivity();
      Intrinsics.checkNotNull(activity);
      String label = activity.getResources().getString(StringRes.ted_com_button);
      return label;
   }
}
