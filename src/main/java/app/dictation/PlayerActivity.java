/*
 * Plays one saved talk chosen by the "name" intent extra, lays up to two timed subtitle lines over
 * the video, and hosts the player's control bar and popup panels. onCreate finds the talk and its
 * subtitle arrays and stores them in PlayerViewModel, loadMedia builds a player for the current
 * URI, and onReady attaches the player's view, starts playback and restores the saved position.
 * Four java.util.Timer fields drive periodic work: a 300 ms poll picks subtitle text, a 100 ms
 * tick moves the seek bar, a one-shot fades the controls and another saves talks; each hands its
 * UI or save work to getHandler. Popup panels are built lazily and report back through the
 * listener interfaces this class implements. Several of them pause playback while open and resume
 * it later through per-panel flags.
 */
package app.dictation;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.dalvizo.LanguageFragment;
import com.dalvizo.MyButton;
import com.dalvizo.MyImageButton;
import com.dalvizo.base.MyTextView;

import app.talk.AppContext;
import app.talk.LayoutIds;
import app.talk.MovieItem;
import app.talk.StringRes;
import app.talk.ViewIds;
import app.talk.WordLookupHandler;

import app.ui.ActionDialog;
import app.ui.AnchoredSheet;
import app.ui.ChoiceFragment;
import app.ui.ContextUtilsKt;
import app.ui.DeviceInfo;
import app.ui.DrawableTint;
import app.ui.DurationFormatKt;
import app.ui.TextAnimation;
import app.ui.HostActivity;
import app.ui.MediaSessionActivity;
import app.ui.MainFragment;
import app.ui.MathUtilsKt;
import app.ui.MediaSessionController;
import app.ui.MediaSourceHolder;
import app.ui.ModalType;
import app.ui.OptionsFragment;
import app.ui.OverlayBase;
import app.ui.OverlayPanel;
import app.ui.ActionSheet;
import app.ui.PopupSize;
import app.ui.PrefsStore;
import app.ui.SeekBarUtilsKt;
import app.ui.SettingsWatcher;
import app.ui.StringUtilsKt;
import app.ui.SwipeTouchListener;
import app.ui.ViewUtils;

import app.media.MediaPlayer;
import app.media.VideoBase;
import app.media.VideoController;

import app.talk2.DictionaryPanel;
import app.talk2.LookupOverlay;
import app.talk2.TextPanelHost;

import captions.YouTubeUrlParser;
import captions.CaptionVideo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply getPrefsName, createExtraSubtitleList and findCachedViewById; every view
 * lookup here goes through findCachedViewById, so the layout must contain all the ViewIds used
 * below.
 */
public abstract class PlayerActivity extends MediaSessionActivity implements MediaPlayer.MediaPlayerListener, SettingsWatcher.ChangeListener, MainFragment.Listener, OverlayPanel.Listener, ZoomPanel.Listener, SeekBarHolder.SeekListener, ActionSheet.ActionListener, ChoiceFragment.ChoiceProvider, OptionsFragment.ItemSource, LanguageFragment.Listener, DictionaryPanel.PanelListener, LookupOverlay.Callback, RewindSwitchRow.RowActionListener {

   /**
    * Placed into emptyContainer by onCreate; when no talk is loaded, updateControls writes the "no
    * media selected" text into its message view.
    */
   private final MainFragment mainFragment = new MainFragment();
   /**
    * Built on first use by getTranslator; onDestroy releases it and clears the field.
    */
   private TextPanelHost translator;
   /**
    * These overlay fields stay null until their lazy getter first runs. hideIfIdle,
    * onConfigurationChanged, handleBackPressed and onDestroy read the fields directly so that they
    * never build a panel just to ask about it.
    */
   private RewindSwitchRow translateSheet;
   private ActionDialog subtitleSheet;

   /**
    * Opened from the speed button; its callbacks change the playback rate.
    */
   private ZoomPanel translationPicker;
   /**
    * Opened from the volume button; its callbacks read and set the device volume.
    */
   private SeekBarHolder timePicker;
   private ActionSheet playerSettings;
   /**
    * Each timer field holds a live Timer or null. The cancel helpers cancel it and clear the
    * field, and the start helpers always cancel before making a new one, so at most one Timer of
    * each kind exists at a time.
    */
   private Timer hideControlsTimer;
   private Timer autoHideTimer;
   private Timer pollTimer;
   private Timer progressTimer;
   /**
    * Two-element range in seconds, {rewind target minus 10, end of the subtitle line shown before
    * a rewind}, written by saveSeekOffset and read and cleared by shouldHideSubtitles.
    */
   private Double[] subtitleRange;
   /**
    * Set when a subtitle tap, dictionary lookup or translation paused playback; the matching close
    * callback plays again only if its own flag is set, then clears it.
    */
   private boolean resumeAfterSubtitleTap;
   private boolean resumeAfterDictionary;
   private boolean resumeAfterTranslate;
   /**
    * Remembers whether playback was running when the settings sheet opened; onActionSelected
    * resumes and clears it.
    */
   private boolean wasPlaying;
   /**
    * Created on first use by getPrefsStore with the subclass's preferences name.
    */
   private PrefsStore prefsStore;
   /**
    * Set once in onCreate; getViewModel throws if it is read before that.
    */
   protected PlayerViewModel vm;
   public Map extras = new LinkedHashMap();

   public abstract String getPrefsName();

   protected abstract ArrayList createExtraSubtitleList();

   public abstract View findCachedViewById(int id);

   /**
    * Holds the player objects, subtitle arrays and flags in a ViewModel obtained through
    * ViewModelProviders, so they are stored outside the activity instance.
    */
   public static final class PlayerViewModel extends ViewModel {
      /**
       * Chooses which subtitle view counts as active for taps: isSubtitleViewActive maps
       * ARR_INDEX1 to subtitle1, ARR_INDEX2 to subtitle2, and ARR_NONE to neither.
       */
      public enum SubtitleOrder {
         ARR_NONE,
         ARR_INDEX1,
         ARR_INDEX2
      }

      /**
       * Holds the list of playable URIs for the talk; loadMedia reads its current URI, and onReady
       * advances it after a failed load.
       */
      private final MediaSourceHolder mediaSource = new MediaSourceHolder();
      /**
       * Watcher created in onCreate; onResume registers it and onPause unregisters it.
       */
      public SettingsWatcher volumeController;
      /**
       * Points at whichever of subtitleDecoder or translationSource loadMedia created last;
       * playback, seeking and position reads all go through this field.
       */
      private VideoBase mediaPlayer;
      private VideoController subtitleDecoder;
      private CaptionVideo translationSource;
      private MovieItem currentMedia;
      /**
       * Despite its accessor name, this flag is flipped only by the fullscreen button; it picks
       * the compress or expand icon and the next orientation request, and says nothing about the
       * player's own state.
       */
      private boolean playing;
      private boolean loadFinished;
      /**
       * Offset in seconds subtracted from the player position before subtitle lookups. onReady
       * sets it from the talk's stored offset for the current URI, and the "syncTiming" option
       * overwrites it.
       */
      private double seekPosition;
      /**
       * Lists of JSONObject entries read with "startTime" and "duration" in milliseconds and
       * "content" text. Either may be null when the talk has no such array.
       */
      private ArrayList subtitleTrackOne;
      private ArrayList subtitleTrackTwo;
      /**
       * Set true by onEnterBackground and false by onEnterForeground; onPlayingChanged starts the
       * media session only while it is true.
       */
      private boolean seekEnabled;
      /**
       * subtitleOrder is the base choice made in onCreate; subtitleOrderValue is recomputed from
       * it on every subtitle poll, taking the swap setting into account.
       */
      private SubtitleOrder subtitleOrder;
      private SubtitleOrder subtitleOrderValue;

      public final void setVolumeController(SettingsWatcher volumeController) {
         Intrinsics.checkNotNullParameter(volumeController, "<set-?>");
         this.volumeController = volumeController;
      }

      public final boolean isPlaybackPlaying() {
         return this.playing;
      }

      public final VideoBase getMediaPlayer() {
         return this.mediaPlayer;
      }

      /**
       * Returns the same field as getMediaPlayer.
       */
      public final VideoBase getPlayer() {
         return this.mediaPlayer;
      }

      public final VideoController getSubtitleDecoder() {
         return this.subtitleDecoder;
      }

      public final CaptionVideo getTranslationSource() {
         return this.translationSource;
      }

      public final MovieItem getCurrentMedia() {
         return this.currentMedia;
      }

      public final boolean isLoadFinished() {
         return this.loadFinished;
      }

      public final double getSeekPosition() {
         return this.seekPosition;
      }

      public final ArrayList getSubtitleTrackOne() {
         return this.subtitleTrackOne;
      }

      public final ArrayList getSubtitleTrackTwo() {
         return this.subtitleTrackTwo;
      }

      public final boolean isSeekEnabled() {
         return this.seekEnabled;
      }

      public final SubtitleOrder getSubtitleOrder() {
         return this.subtitleOrder;
      }

      public final SubtitleOrder getSubtitleOrderValue() {
         return this.subtitleOrderValue;
      }

      public final MediaSourceHolder getMediaSource() {
         return this.mediaSource;
      }

      /**
       * Throws Kotlin's UninitializedPropertyAccessException when called before onCreate sets the
       * watcher; the return after the throw is never reached.
       */
      public final SettingsWatcher getVolumeController() {
         SettingsWatcher controller = this.volumeController;
         if (controller != null) {
            return controller;
         } else {
            Intrinsics.throwUninitializedPropertyAccessException("volume");
            return null;
         }
      }

      public final void setPlaying(boolean playing) {
         this.playing = playing;
      }

      public final void setMediaPlayer(VideoBase mediaPlayer) {
         this.mediaPlayer = mediaPlayer;
      }

      public final void setSubtitleDecoder(VideoController subtitleDecoder) {
         this.subtitleDecoder = subtitleDecoder;
      }

      public final void setTranslationSource(CaptionVideo translationSource) {
         this.translationSource = translationSource;
      }

      public final void setCurrentMedia(MovieItem currentMedia) {
         this.currentMedia = currentMedia;
      }

      public final void setLoadFinished(boolean loadFinished) {
         this.loadFinished = loadFinished;
      }

      public final void setSeekPosition(double seekPosition) {
         this.seekPosition = seekPosition;
      }

      public final void setSubtitleTrackOne(ArrayList subtitleTrackOne) {
         this.subtitleTrackOne = subtitleTrackOne;
      }

      public final void setSubtitleTrackTwo(ArrayList subtitleTrackTwo) {
         this.subtitleTrackTwo = subtitleTrackTwo;
      }

      public final void setSeekEnabled(boolean seekEnabled) {
         this.seekEnabled = seekEnabled;
      }

      public final void setSubtitleOrder(SubtitleOrder order) {
         Intrinsics.checkNotNullParameter(order, "<set-?>");
         this.subtitleOrder = order;
      }

      public final void setSubtitleOrderValue(SubtitleOrder order) {
         Intrinsics.checkNotNullParameter(order, "<set-?>");
         this.subtitleOrderValue = order;
      }

      /**
       * Both orders start as ARR_NONE; onCreate picks ARR_INDEX2 when a distinct translation track
       * exists.
       */
      public PlayerViewModel() {
         PlayerViewModel.SubtitleOrder order = PlayerViewModel.SubtitleOrder.ARR_NONE;
         this.subtitleOrder = order;
         this.subtitleOrderValue = order;
      }
   }

   /**
    * Background audio is allowed only when the user setting is on, the app may post notifications,
    * and the current player is not a CaptionVideo. isActive, onEnterBackground and the "Background
    * (Audio)" switch default all use this result.
    */
   private final boolean isBackgroundAudioAllowed() {
      return AppContext.shared.settings().getVideoBackground()
              && NotificationManagerCompat.from(this).areNotificationsEnabled()
              && !(this.getViewModel().getMediaPlayer() instanceof CaptionVideo);
   }

   /**
    * Sets the time labels and moves the seek bar, whose range is 0–1000. For example, position 30
    * s of a 120 s duration gives progress 250; a duration of zero or less, as before metadata is
    * known, parks the thumb at 0 instead of dividing by zero.
    */
   private final void updateSeekBar() {
      MediaPlayer player = this.getViewModel().getMediaPlayer();
      if (player != null) {
         double position = player.getPositionSeconds();
         MediaPlayer current = this.getViewModel().getMediaPlayer();
         if (current != null) {
            double duration = current.getDurationSeconds();
            this.updateTimeLabels(position, duration);
            if (duration > 0.0) {
               ((SeekBar) this.findCachedViewById(ViewIds.seekBar)).setProgress((int) (position / duration * 1000));
            } else {
               ((SeekBar) this.findCachedViewById(ViewIds.seekBar)).setProgress(0);
            }
         }
      }
   }

   // While the position is inside the range rewound over, the subtitle text stays hidden.
   private final boolean shouldHideSubtitles() {
      // Returns true when the subtitle text should be replaced by the hidden placeholder. With the
      // rewind setting off it is always false.
      if (AppContext.shared.settings().getRewindForSubtitles()) {
         MediaPlayer player = this.getViewModel().getMediaPlayer();
         double position;
         if (player != null) {
            position = player.getPositionSeconds();
         } else {
            position = 0.0;
         }

         // Without premium, the hiding stops after the first 180 seconds (3:00) of playback, so
         // the text shows normally from then on.
         if (!this.getBilling().isPremium() && position > 180.0) {
            return false;
         }

         // Inside the rewound range the real text is shown (false). With no range recorded, the
         // method falls through to true, so text stays hidden until the user rewinds.
         Double[] range = this.subtitleRange;
         if (range != null && range.length == 2) {
            double start = range[0];
            double end = range[1];
            if (start <= position && position <= end) {
               return false;
            }

            // A 4-second margin keeps the range during small drifts. With range {80, 102}, a
            // position of 104 keeps it but still returns true, while 107 or 75 clears it.
            double margin = 4;
            if (position < start - margin || position > end + margin) {
               this.subtitleRange = null;
            }
         }

         return true;
      }

      return false;
   }

   /**
    * Formats elapsed and remaining time from whole seconds. For example, position 3725.4 gives
    * elapsed 3725 → 62 minutes, 1 hour, 5 seconds → "1:02:05"; with duration 4000 the remaining
    * 275 s gives "- 04:35".
    */
   private final void updateTimeLabels(double position, double duration) {
      int elapsed = (int) position;
      int minutes = elapsed / 60;
      int hours = minutes / 60;
      int seconds = elapsed - minutes * 60;
      // Minutes are taken within the hour (62 − 60 = 2); the clamp keeps the value within 0..59
      // when negative inputs make the division go below zero.
      int clampedMinutes = MathUtilsKt.clampInt(minutes - hours * 60, 0, 59);
      String elapsedText;
      if (hours > 0) {
         elapsedText = String.format("%d:%02d:%02d", Arrays.copyOf(new Object[]{hours, clampedMinutes, seconds}, 3));
      } else {
         elapsedText = String.format("%02d:%02d", Arrays.copyOf(new Object[]{clampedMinutes, seconds}, 2));
      }

      Intrinsics.checkNotNullExpressionValue(elapsedText, "format(format, *args)");
      // Both values are truncated to ints before subtracting, so a 4000.9 s duration is treated as
      // 4000.
      int remaining = (int) duration - elapsed;
      int remainingMinutes = remaining / 60;
      int remainingHours = remainingMinutes / 60;
      int remainingSeconds = remaining - remainingMinutes * 60;
      int clampedRemainingMinutes = MathUtilsKt.clampInt(remainingMinutes - remainingHours * 60, 0, 59);
      String remainingText;
      if (remainingHours > 0) {
         remainingText = String.format("- %d:%02d:%02d", Arrays.copyOf(new Object[]{remainingHours, clampedRemainingMinutes, remainingSeconds}, 3));
      } else {
         remainingText = String.format("- %02d:%02d", Arrays.copyOf(new Object[]{clampedRemainingMinutes, remainingSeconds}, 2));
      }

      Intrinsics.checkNotNullExpressionValue(remainingText, "format(format, *args)");
      ((TextView) this.findCachedViewById(ViewIds.elapsedTime)).setText(elapsedText);
      ((TextView) this.findCachedViewById(ViewIds.remainingTime)).setText(remainingText);
   }

   /**
    * Picks the message shown when playback cannot start: a hint to delete the talk when its
    * download failed, otherwise a generic load error. It is also used when the talk has no
    * playable URIs.
    */
   private final String getPlaybackHintText() {
      MovieItem item = this.getViewModel().getCurrentMedia();
      String text;
      String expression;
      if (item != null && item.isDownloadFailed()) {
         text = this.getResources().getString(StringRes.delete_the_talk_on_my_list);
         expression = "resources.getString(R.st\u2026lete_the_talk_on_my_list)";
      } else {
         text = this.getResources().getString(StringRes.unable_to_load_media_content);
         expression = "resources.getString(R.st\u2026le_to_load_media_content)";
      }

      Intrinsics.checkNotNullExpressionValue(text, expression);
      return text;
   }

   /**
    * Refreshes every control from current state: the speed label, volume, play and fullscreen
    * icons, the white tint on the icon buttons, which of the player or empty views is visible, and
    * finally the seek bar and time labels.
    */
   private final void updateControls() {
      int speedButton = ViewIds.speedButton;
      ((MyButton) this.findCachedViewById(speedButton)).setType(MyButton.Type.Info);
      ((MyButton) this.findCachedViewById(speedButton)).setCircleCorner(true);
      TextView speedLabel = (MyButton) this.findCachedViewById(speedButton);
      Object[] args = new Object[1];
      MediaPlayer player = this.getViewModel().getMediaPlayer();
      Float rate;
      if (player != null && player.isReady()) {
         MediaPlayer current = this.getViewModel().getMediaPlayer();
         if (current == null) {
            rate = null;
         } else {
            rate = current.getPlaybackRate();
         }
      } else {
         // Before the player is ready the label reads the default rate 1.0, so it shows "x1.0"; a
         // ready player at rate 1.5 shows "x1.5".
         rate = 1.0F;
      }

      args[0] = rate;
      String rateText = String.format("x%.1f", Arrays.copyOf(args, 1));
      Intrinsics.checkNotNullExpressionValue(rateText, "format(format, *args)");
      speedLabel.setText(rateText);
      AppContext app = AppContext.shared;
      // Volume is scaled by 1000 and truncated, so any device volume below 0.001 shows the mute
      // icon.
      int volume = (int) (app.getDevice().getVolume(this) * 1000);
      int volumeButton = ViewIds.volumeButton;
      ((MyImageButton) this.findCachedViewById(volumeButton)).setImageDrawable(volume > 0 ? app.getIcons().getVolumeIcon() : app.getIcons().getMuteIcon());
      ImageView playButton = (ImageButton) this.findCachedViewById(ViewIds.playButton);
      MediaPlayer current = this.getViewModel().getMediaPlayer();
      playButton.setImageDrawable(current != null && current.isPlaying() ? app.getIcons().getPauseIcon() : app.getIcons().getPlayIcon());
      int fullscreenButton = ViewIds.fullscreenButton;
      ((MyImageButton) this.findCachedViewById(fullscreenButton)).setImageDrawable(this.getViewModel().isPlaybackPlaying() ? app.getIcons().getCompressIcon() : app.getIcons().getExpandIcon());
      int rewindButton = ViewIds.rewindButton;
      ((MyImageButton) this.findCachedViewById(rewindButton)).setImageDrawable(app.getIcons().getRewindIcon());
      int forwardButton = ViewIds.forwardButton;
      ((MyImageButton) this.findCachedViewById(forwardButton)).setImageDrawable(app.getIcons().getForwardIcon());
      int settingsButton = ViewIds.settingsButton;
      ((MyImageButton) this.findCachedViewById(settingsButton)).setImageDrawable(app.getIcons().getSettingsIcon());
      int closeButton = ViewIds.closeButton;
      ((MyImageButton) this.findCachedViewById(closeButton)).setImageDrawable(app.getIcons().getCloseIcon());
      ((MyImageButton) this.findCachedViewById(volumeButton)).setColorFilter(-1);
      ((MyImageButton) this.findCachedViewById(fullscreenButton)).setColorFilter(-1);
      ((MyImageButton) this.findCachedViewById(rewindButton)).setColorFilter(-1);
      ((MyImageButton) this.findCachedViewById(forwardButton)).setColorFilter(-1);
      ((MyImageButton) this.findCachedViewById(settingsButton)).setColorFilter(-1);
      ((MyImageButton) this.findCachedViewById(closeButton)).setColorFilter(-1);
      // With no talk loaded, the video frame is hidden, the empty fragment shows its message, and
      // the controls are forced visible so the close button stays reachable.
      if (this.getViewModel().getCurrentMedia() != null) {
         this.findCachedViewById(ViewIds.playerFrame).setVisibility(View.VISIBLE);
         this.findCachedViewById(ViewIds.emptyContainer).setVisibility(View.INVISIBLE);
      } else {
         this.findCachedViewById(ViewIds.playerFrame).setVisibility(View.INVISIBLE);
         this.findCachedViewById(ViewIds.emptyContainer).setVisibility(View.VISIBLE);
         TextView message = this.mainFragment.getMessageView();
         if (message != null) {
            message.setText(StringRes.no_media_selected);
         }

         this.showControls();
      }

      this.updateSeekBar();
   }

   /**
    * Creates the store on first use from the subclass's preferences name and reuses it afterwards.
    */
   private final PrefsStore getPrefsStore() {
      if (this.prefsStore == null) {
         this.prefsStore = new PrefsStore(this.getPrefsName());
      }

      PrefsStore store = this.prefsStore;
      Intrinsics.checkNotNull(store);
      return store;
   }

   /**
    * Builds the sheet once, attached to the popup container, with this activity as both overlay
    * listener and row-action listener.
    */
   private final RewindSwitchRow getTranslateSheet() {
      if (this.translateSheet == null) {
         RewindSwitchRow sheet = new RewindSwitchRow(this, this.getContainer());
         sheet.setOverlayListener(this);
         sheet.setListener(this);
         this.translateSheet = sheet;
      }

      RewindSwitchRow sheet = this.translateSheet;
      Intrinsics.checkNotNull(sheet);
      return sheet;
   }

   /**
    * Builds the subtitle options sheet once; its host fragment takes its rows from getItems
    * through this activity.
    */
   private final ActionDialog getSubtitleSheet() {
      if (this.subtitleSheet == null) {
         ActionDialog sheet = new ActionDialog(this, this.getContainer(), null, 4, null);
         sheet.setOverlayListener(this);
         this.subtitleSheet = sheet;
         sheet.getHostFragment().setItemSource(this);
      }

      ActionDialog sheet = this.subtitleSheet;
      Intrinsics.checkNotNull(sheet);
      return sheet;
   }

   /**
    * Builds the speed panel once; its callbacks land in onMultiplierChanged and
    * getStartMultiplier.
    */
   private final ZoomPanel getTranslationPicker() {
      if (this.translationPicker == null) {
         ZoomPanel picker = new ZoomPanel(this, this.getContainer());
         picker.setOverlayListener(this);
         picker.setCallback(this);
         this.translationPicker = picker;
      }

      ZoomPanel picker = this.translationPicker;
      Intrinsics.checkNotNull(picker);
      return picker;
   }

   /**
    * Builds the volume panel once, placed at the top of its anchor.
    */
   private final SeekBarHolder getTimePicker() {
      if (this.timePicker == null) {
         SeekBarHolder picker = new SeekBarHolder(this, this.getContainer());
         picker.setPlacement(OverlayBase.Placement.TOP);
         picker.setOverlayListener(this);
         picker.setSeekListener(this);
         this.timePicker = picker;
      }

      SeekBarHolder picker = this.timePicker;
      Intrinsics.checkNotNull(picker);
      return picker;
   }

   /**
    * Cancels any pending hide first so that a second fade cannot start, then fades the control
    * layer over 0.3 using AlphaSetter and runs HideAction at the end.
    */
   private final void hideControlsAnimated() {
      this.cancelHideControlsTimer();
      ((ConstraintLayout) this.findCachedViewById(ViewIds.control)).startAnimation(new TextAnimation(0.3F, new AlphaSetter(), new HideAction(), null, 8, null));
   }

   /**
    * Styles and wires every control once per onCreate. Subtitle views start GONE and only
    * applySubtitles shows them; the title falls back to "NO TITLE" when no talk is loaded.
    */
   private final void setupViews() {
      View topBar = (ConstraintLayout) this.findCachedViewById(ViewIds.topBar);
      AppContext app = AppContext.shared;
      Drawable topBackground = app.getIcons().getTopBarBackground();
      // The shared top-bar and subtitle-box drawables are tinted with the same translucent dark
      // color before use.
      DrawableTint.tint(topBackground, Color.parseColor("#a0000000"));
      topBar.setBackground(topBackground);
      int subtitleBox = ViewIds.subtitleBox;
      ((LinearLayout) this.findCachedViewById(subtitleBox)).setPadding(MathUtilsKt.dp(13), MathUtilsKt.dp(6), MathUtilsKt.dp(13), MathUtilsKt.dp(6));
      this.findCachedViewById(subtitleBox).setVisibility(View.GONE);
      View box = (LinearLayout) this.findCachedViewById(subtitleBox);
      Drawable boxBackground = app.getIcons().getSubtitleBoxBackground();
      DrawableTint.tint(boxBackground, Color.parseColor("#a0000000"));
      box.setBackground(boxBackground);
      int subtitle1 = ViewIds.subtitle1;
      ((TextView) this.findCachedViewById(subtitle1)).setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
      ((TextView) this.findCachedViewById(subtitle1)).setTypeface(app.getFonts().getRegular());
      ((TextView) this.findCachedViewById(subtitle1)).setTextColor(-1);
      ((TextView) this.findCachedViewById(subtitle1)).setTextSize(app.getSizes().getSubtitle().getSize());
      this.findCachedViewById(subtitle1).setVisibility(View.GONE);
      // Taps on either subtitle line go to onSubtitleTapped, which decides between the dictionary
      // and the translation panel.
      this.findCachedViewById(subtitle1).setOnClickListener(view -> onSubtitle1Click(this, view));
      int subtitle2 = ViewIds.subtitle2;
      ((TextView) this.findCachedViewById(subtitle2)).setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
      ((TextView) this.findCachedViewById(subtitle2)).setTypeface(app.getFonts().getRegular());
      ((TextView) this.findCachedViewById(subtitle2)).setTextColor(-1);
      ((TextView) this.findCachedViewById(subtitle2)).setTextSize(app.getSizes().getSubtitle().getSize());
      this.findCachedViewById(subtitle2).setVisibility(View.GONE);
      this.findCachedViewById(subtitle2).setOnClickListener(view -> onSubtitle2Click(this, view));
      // The placeholder line shown while rewind-for-subtitles hides the text; tapping it opens the
      // translation sheet instead.
      int subtitleHidden = ViewIds.subtitleh;
      ((TextView) this.findCachedViewById(subtitleHidden)).setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
      ((TextView) this.findCachedViewById(subtitleHidden)).setTypeface(app.getFonts().getRegular());
      ((TextView) this.findCachedViewById(subtitleHidden)).setTextColor(-1);
      ((TextView) this.findCachedViewById(subtitleHidden)).setTextSize(app.getSizes().getSubtitle().getSize());
      this.findCachedViewById(subtitleHidden).setVisibility(View.GONE);
      ((TextView) this.findCachedViewById(subtitleHidden)).setText("[SUBTITLE HIDDEN]");
      this.findCachedViewById(subtitleHidden).setOnClickListener(view -> onSubtitleHClick(this, view));
      ((LinearLayout) this.findCachedViewById(ViewIds.touchArea)).setOnTouchListener(new SwipeTouchListener() {
         @Override
         public void onDoubleTap(View view, MotionEvent event) {
            Intrinsics.checkNotNullParameter(view, "v");
            // A double tap with no event carries no position, so it is ignored.
            if (event == null) {
               return;
            }

            PlayerActivity activity;
            int seconds;
            // The half of the view that was tapped sets the direction: on a 1000-px-wide view, x ≥
            // 500 skips forward by the swipe length and x < 500 skips back by the same amount.
            if (view.getWidth() / 2 <= event.getX()) {
               activity = PlayerActivity.this;
               seconds = AppContext.shared.settings().getVideoSkipLengthSwipe();
            } else {
               activity = PlayerActivity.this;
               seconds = -AppContext.shared.settings().getVideoSkipLengthSwipe();
            }

            activity.seekBy(seconds, true);
         }

         @Override
         public void onSingleTap(View view, MotionEvent event) {
            Intrinsics.checkNotNullParameter(view, "v");
            MediaPlayer player = PlayerActivity.this.getViewModel().getMediaPlayer();
            // While playing, a tap on visible controls fades them out. While paused, visible
            // controls stay put. In every other case the tap shows them.
            if (player != null && player.isPlaying()) {
               ConstraintLayout control = (ConstraintLayout) PlayerActivity.this.findCachedViewById(ViewIds.control);
               Intrinsics.checkNotNullExpressionValue(control, "control");
               if (!ViewUtils.isHidden(control)) {
                  PlayerActivity.this.hideControlsAnimated();
                  return;
               }
            } else {
               ConstraintLayout control = (ConstraintLayout) PlayerActivity.this.findCachedViewById(ViewIds.control);
               Intrinsics.checkNotNullExpressionValue(control, "control");
               if (!ViewUtils.isHidden(control)) {
                  return;
               }
            }

            PlayerActivity.this.showControls();
         }

         @Override
         public void onSwipeLeft(View view) {
            Intrinsics.checkNotNullParameter(view, "v");
            PlayerActivity.this.seekBy(AppContext.shared.settings().getVideoSkipLengthSwipe(), true);
         }

         @Override
         public void onSwipeRight(View view) {
            Intrinsics.checkNotNullParameter(view, "v");
            PlayerActivity.this.seekBy(-AppContext.shared.settings().getVideoSkipLengthSwipe(), true);
         }
      });
      // The close button finishes the activity; onPause and onDestroy then save progress and
      // release the player.
      this.findCachedViewById(ViewIds.closeButton).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intrinsics.checkNotNullParameter(view, "v");
            PlayerActivity.this.finish();
         }
      });
      this.findCachedViewById(ViewIds.settingsButton).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intrinsics.checkNotNullParameter(view, "v");
            PlayerActivity activity = PlayerActivity.this;
            MediaPlayer player = activity.getViewModel().getMediaPlayer();
            // Playback state is captured before the sheet opens so that onActionSelected can
            // resume only what was actually playing.
            activity.wasPlaying = player != null && player.isPlaying();
            if (PlayerActivity.this.wasPlaying) {
               PlayerActivity.this.pauseIfPlaying();
            }

            // The callback runs when the sheet is dismissed; it refreshes the icons and restarts
            // the 5-second hide countdown.
            PlayerActivity.this.getPlayerSettingsFragment().showAt(view, new Function0() {
               @Override
               public Object invoke() {
                  PlayerActivity.this.updateControls();
                  PlayerActivity.this.scheduleHideControls(0L);
                  return Unit.INSTANCE;
               }
            });
         }
      });
      this.findCachedViewById(ViewIds.fullscreenButton).setOnClickListener(new View.OnClickListener() {
         private void showCompressToast(PlayerActivity activity) {
            Intrinsics.checkNotNullParameter(activity, "this$0");
            String text = activity.getResources().getString(StringRes.fa_compress);
            Intrinsics.checkNotNullExpressionValue(text, "resources.getString(R.string.fa_compress)");
            activity.showOrientationToast(text);
         }

         private void showExpandToast(PlayerActivity activity) {
            Intrinsics.checkNotNullParameter(activity, "this$0");
            String text = activity.getResources().getString(StringRes.fa_expand);
            Intrinsics.checkNotNullExpressionValue(text, "resources.getString(R.string.fa_expand)");
            activity.showOrientationToast(text);
         }

         @Override
         public void onClick(View view) {
            Intrinsics.checkNotNullParameter(view, "v");
            Handler handler;
            Runnable runnable;
            // The flag is read before it is flipped at the end, so true means the compress action:
            // orientation −1 and the compress label; false requests orientation 0 and shows the
            // expand label.
            if (PlayerActivity.this.getViewModel().isPlaybackPlaying()) {
               PlayerActivity.this.setRequestedOrientation(-1);
               handler = PlayerActivity.this.getHandler();
               PlayerActivity activity = PlayerActivity.this;
               runnable = () -> showCompressToast(activity);
            } else {
               PlayerActivity.this.setRequestedOrientation(0);
               handler = PlayerActivity.this.getHandler();
               PlayerActivity activity = PlayerActivity.this;
               runnable = () -> showExpandToast(activity);
            }

            // The label toast waits 1.5 seconds, letting the orientation change settle before it
            // is drawn.
            handler.postDelayed(runnable, 1500L);
            PlayerActivity.this.getViewModel().setPlaying(!PlayerActivity.this.getViewModel().isPlaybackPlaying());
            PlayerActivity.this.updateControls();
            PlayerActivity.this.scheduleHideControls(0L);
         }
      });
      this.findCachedViewById(ViewIds.speedButton).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intrinsics.checkNotNullParameter(view, "v");
            // Opens the speed panel under the button; its dismissal refreshes the label and
            // restarts the hide countdown.
            PlayerActivity.this.getTranslationPicker().showAt(view, new Function0() {
               @Override
               public Object invoke() {
                  PlayerActivity.this.updateControls();
                  PlayerActivity.this.scheduleHideControls(0L);
                  return Unit.INSTANCE;
               }
            });
         }
      });
      this.findCachedViewById(ViewIds.volumeButton).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intrinsics.checkNotNullParameter(view, "v");
            // Opens the volume panel under the button with the same dismissal handling as the
            // speed panel.
            PlayerActivity.this.getTimePicker().showOverlay(view, new Function0() {
               @Override
               public Object invoke() {
                  PlayerActivity.this.updateControls();
                  PlayerActivity.this.scheduleHideControls(0L);
                  return Unit.INSTANCE;
               }
            });
         }
      });
      this.findCachedViewById(ViewIds.playButton).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intrinsics.checkNotNullParameter(view, "v");
            // Toggles playback; starting goes through startPlaybackTimers so that audio focus is
            // requested before play.
            MediaPlayer player = PlayerActivity.this.getViewModel().getMediaPlayer();
            if (player != null && player.isPlaying()) {
               PlayerActivity.this.pauseIfPlaying();
            } else {
               PlayerActivity.this.startPlaybackTimers();
            }

            PlayerActivity.this.updateControls();
            PlayerActivity.this.scheduleHideControls(0L);
         }
      });
      this.findCachedViewById(ViewIds.forwardButton).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intrinsics.checkNotNullParameter(view, "v");
            // Button skips use the button skip length, which can be up to minutes, unlike the
            // per-second swipe length.
            PlayerActivity.this.seekBy(AppContext.shared.settings().getVideoSkipLengthButton(), true);
            PlayerActivity.this.scheduleHideControls(0L);
         }
      });
      this.findCachedViewById(ViewIds.rewindButton).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intrinsics.checkNotNullParameter(view, "v");
            PlayerActivity.this.seekBy(-AppContext.shared.settings().getVideoSkipLengthButton(), true);
            PlayerActivity.this.scheduleHideControls(0L);
         }
      });
      int seekBarId = ViewIds.seekBar;
      SeekBar seekBar = (SeekBar) this.findCachedViewById(seekBarId);
      Intrinsics.checkNotNullExpressionValue(seekBar, "seekBar");
      SeekBarUtilsKt.tintSeekBar(seekBar, -1);
      // One mutable holder shared by the three seek bar callbacks, carrying the pre-drag playing
      // state from touch start to touch end.
      Ref.BooleanRef wasPlayingBeforeSeek = new Ref.BooleanRef();
      ((SeekBar) this.findCachedViewById(seekBarId)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            Intrinsics.checkNotNullParameter(bar, "v");
            // Only user drags seek; programmatic setProgress calls from updateSeekBar return here
            // with fromUser false and do nothing.
            if (fromUser) {
               MediaPlayer player = PlayerActivity.this.getViewModel().getMediaPlayer();
               double duration;
               if (player != null) {
                  duration = player.getDurationSeconds();
               } else {
                  duration = 0.0;
               }

               // The float cast comes before the division, so progress 250 gives 0.25 rather than
               // the integer result 0, and lerpDouble places the target within 0..duration.
               double target = MathUtilsKt.lerpDouble(0.0, duration, (float) progress / 1000);
               MediaPlayer current = PlayerActivity.this.getViewModel().getMediaPlayer();
               if (current != null) {
                  current.seekTo(target, result -> {
                     PlayerActivity.this.updateSeekBar();
                     return Unit.INSTANCE;
                  });
               }

               // Labels update from the target at once instead of waiting for the asynchronous
               // seek to finish and call updateSeekBar.
               PlayerActivity.this.updateTimeLabels(target, duration);
            }
         }

         @Override
         public void onStartTrackingTouch(SeekBar bar) {
            Intrinsics.checkNotNullParameter(bar, "v");
            // The 100 ms progress tick is stopped during the drag so that it cannot move the thumb
            // back to the old position.
            PlayerActivity.this.cancelProgressTimer();
            MediaPlayer player = PlayerActivity.this.getViewModel().getMediaPlayer();
            wasPlayingBeforeSeek.element = player != null ? player.isPlaying() : false;
            if (wasPlayingBeforeSeek.element) {
               PlayerActivity.this.pauseIfPlaying();
            }

            PlayerActivity.this.cancelHideControlsTimer();
         }

         @Override
         public void onStopTrackingTouch(SeekBar bar) {
            Intrinsics.checkNotNullParameter(bar, "v");
            // Playback and the tick resume only if the drag paused them; a paused video stays
            // paused.
            if (wasPlayingBeforeSeek.element) {
               PlayerActivity.this.startPlaybackTimers();
               PlayerActivity.this.startProgressTimer();
            }

            PlayerActivity.this.scheduleHideControls(0L);
         }
      });
      int titleId = ViewIds.titleText;
      TextView title = (MyTextView) this.findCachedViewById(titleId);
      MovieItem item = this.getViewModel().getCurrentMedia();
      String titleText;
      // A missing talk or a null title both show "NO TITLE".
      if (item == null || (titleText = item.getTitle()) == null) {
         titleText = "NO TITLE";
      }

      title.setText(titleText);
      ((MyTextView) this.findCachedViewById(titleId)).setSelected(true);
   }

   /**
    * Static bridge used by the click lambda; routes the tap with the subtitle1 view itself.
    */
   private static final void onSubtitle1Click(PlayerActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      TextView subtitle = (TextView) activity.findCachedViewById(ViewIds.subtitle1);
      Intrinsics.checkNotNullExpressionValue(subtitle, "subtitle1");
      activity.onSubtitleTapped(subtitle);
   }

   private static final void onSubtitle2Click(PlayerActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      TextView subtitle = (TextView) activity.findCachedViewById(ViewIds.subtitle2);
      Intrinsics.checkNotNullExpressionValue(subtitle, "subtitle2");
      activity.onSubtitleTapped(subtitle);
   }

   /**
    * Placeholder taps open the translation sheet for the hidden line.
    */
   private static final void onSubtitleHClick(PlayerActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      TextView subtitle = (TextView) activity.findCachedViewById(ViewIds.subtitleh);
      Intrinsics.checkNotNullExpressionValue(subtitle, "subtitleh");
      activity.showSubtitleTranslation(subtitle);
   }

   /**
    * Compares the view with the subtitle view chosen by this poll's subtitleOrderValue. With
    * ARR_NONE no view is active, so every tap takes the translation path.
    */
   private final boolean isSubtitleViewActive(TextView view) {
      PlayerViewModel.SubtitleOrder order = this.getViewModel().getSubtitleOrderValue();
      int viewId;
      switch (order) {
         case ARR_INDEX1:
            viewId = ViewIds.subtitle1;
            break;
         case ARR_INDEX2:
            viewId = ViewIds.subtitle2;
            break;
         default:
            return false;
      }

      return Intrinsics.areEqual(view, (TextView) this.findCachedViewById(viewId));
   }

   /**
    * Marks loading unfinished, then creates one player for the current URI. A URI from which the
    * parser reads a video id gets a CaptionVideo loaded at 1920×1080 from 0 s; anything else gets
    * a VideoController. With a null URI nothing is created and the player fields keep their
    * values.
    */
   private final void loadMedia() {
      Uri uri = this.getViewModel().getMediaSource().getCurrentUri();
      this.getViewModel().setLoadFinished(false);
      if (uri != null) {
         PlayerViewModel model;
         VideoBase player;
         if (YouTubeUrlParser.parseVideoId(uri) != null) {
            PlayerViewModel target = this.getViewModel();
            CaptionVideo video = new CaptionVideo(this, this);
            video.load(uri, new PopupSize(1920, 1080), 0.0);
            target.setTranslationSource(video);
            model = this.getViewModel();
            player = this.getViewModel().getTranslationSource();
         } else {
            PlayerViewModel target = this.getViewModel();
            VideoController controller = new VideoController(this, this);
            controller.loadVideo(uri, 0.0, true);
            target.setSubtitleDecoder(controller);
            model = this.getViewModel();
            player = this.getViewModel().getSubtitleDecoder();
         }

         // The new player becomes mediaPlayer; the other typed field keeps whatever it held
         // before, and releaseMedia clears all three.
         model.setMediaPlayer(player);
      }
   }

   /**
    * Posted three seconds after onCreate for a talk with no URIs; the alert's button finishes the
    * activity.
    */
   private static final void showEmptyErrorAndFinish(PlayerActivity activity) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      HostActivity.showAlert$default(activity, activity.getPlaybackHintText(), new Function0() {
         @Override
         public Object invoke() {
            activity.finish();
            return Unit.INSTANCE;
         }
      }, null, 4, null);
   }

   /**
    * Runs on the main thread after a successful load. It swaps the player's view into
    * videoContainer, filling it with MATCH_PARENT, and skips that step for players that are not
    * VideoBase or have no view; the controls are refreshed either way.
    */
   private static final void attachPlayerView(MediaPlayer player, PlayerActivity activity) {
      Intrinsics.checkNotNullParameter(player, "$a");
      Intrinsics.checkNotNullParameter(activity, "this$0");
      if (player instanceof VideoBase) {
         View view = ((VideoBase) player).getView();
         if (view != null) {
            view.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            int container = ViewIds.videoContainer;
            ((LinearLayout) activity.findCachedViewById(container)).removeAllViews();
            ((LinearLayout) activity.findCachedViewById(container)).addView(view);
         }
      }

      activity.updateControls();
   }

   private static final void hideLoading(PlayerActivity activity) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.getToastHelper().hide();
   }

   /**
    * Final failure path after every URI has been tried: it hides the loading toast, shows the hint
    * text and finishes.
    */
   private static final void showErrorAndFinish(PlayerActivity activity) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.getToastHelper().hide();
      ContextUtilsKt.showToast(activity, activity.getPlaybackHintText());
      activity.finish();
   }

   private static final void updateControlsLater(PlayerActivity activity) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.updateControls();
   }

   /**
    * Pauses if playing and remembers that in resumeAfterSubtitleTap; onRowAction later plays
    * again.
    */
   private final void showSubtitleTranslation(TextView view) {
      MediaPlayer player = this.getViewModel().getMediaPlayer();
      boolean playing = false;
      if (player != null && player.isPlaying()) {
         playing = true;
      }

      this.resumeAfterSubtitleTap = playing;
      if (playing) {
         this.pauseIfPlaying();
      }

      RewindSwitchRow.onRowTappedDefault(this.getTranslateSheet(), view, null, 2, null);
   }

   /**
    * Empty text means no line is shown, so the tap is ignored. Otherwise the player is paused,
    * with the matching resume flag, before a panel opens.
    */
   private final void onSubtitleTapped(TextView view) {
      String text = view.getText().toString();
      if (text.length() == 0) {
         return;
      }

      boolean active = this.isSubtitleViewActive(view);
      boolean playing = false;
      if (active) {
         MediaPlayer player = this.getViewModel().getMediaPlayer();
         if (player != null && player.isPlaying()) {
            playing = true;
         }

         this.resumeAfterDictionary = playing;
         if (playing) {
            this.pauseIfPlaying();
         }

         // The active view, which shows track two's text, opens the dictionary panel;
         // onDictionaryClosed resumes. The talk's default language is passed, or "en" when no talk
         // is loaded.
         this.getTranslator().showFor(view, text, this.getViewModel().getCurrentMedia() != null ? this.getViewModel().getCurrentMedia().getDefaultLanguage() : "en", false);
      } else {
         MediaPlayer player = this.getViewModel().getMediaPlayer();
         if (player != null && player.isPlaying()) {
            playing = true;
         }

         this.resumeAfterTranslate = playing;
         if (playing) {
            this.pauseIfPlaying();
         }

         TextPanelHost host = this.getTranslator();
         MovieItem item = this.getViewModel().getCurrentMedia();
         String language;
         // Other lines open the text panel in the talk's language, falling back to "en";
         // onLookupDismissed resumes.
         if (item == null || (language = item.getDefaultLanguage()) == null) {
            language = "en";
         }

         host.showText(view, text, language);
      }
   }

   /**
    * Pauses the player, then gives up audio focus; audio focus is abandoned even when no player
    * exists.
    */
   private final void pauseIfPlaying() {
      MediaPlayer player = this.getViewModel().getMediaPlayer();
      if (player != null) {
         player.pause();
      }

      AppContext.shared.getAudioFocus().abandon();
   }

   private final void startPlaybackTimers() {
      // Audio focus is requested before playing. The callback passed in pauses the player if it is
      // playing; when that callback runs is up to the audio-focus helper.
      AppContext.shared.getAudioFocus().request(new Function0() {
         @Override
         public Object invoke() {
            MediaPlayer player = PlayerActivity.this.getViewModel().getMediaPlayer();
            if (player != null && player.isPlaying()) {
               MediaPlayer current = PlayerActivity.this.getViewModel().getMediaPlayer();
               if (current != null) {
                  current.pause();
               }
            }

            return Unit.INSTANCE;
         }
      });
      MediaPlayer player = this.getViewModel().getMediaPlayer();
      if (player != null) {
         player.play();
      }
   }

   /**
    * Removes the video view before releasing the player, then clears all three player references
    * so nothing keeps pointing at the released object.
    */
   private final void releaseMedia() {
      ((LinearLayout) this.findCachedViewById(ViewIds.videoContainer)).removeAllViews();
      MediaPlayer player = this.getViewModel().getMediaPlayer();
      if (player != null) {
         player.release();
      }

      this.getViewModel().setMediaPlayer(null);
      this.getViewModel().setSubtitleDecoder(null);
      this.getViewModel().setTranslationSource(null);
   }

   /**
    * A cancelled java.util.Timer cannot schedule again, so each cancel helper also nulls the field
    * and the start helpers create a fresh Timer.
    */
   private final void cancelHideControlsTimer() {
      if (this.hideControlsTimer != null) {
         Timer timer = this.hideControlsTimer;
         Intrinsics.checkNotNull(timer);
         timer.cancel();
         this.hideControlsTimer = null;
      }
   }

   private final void cancelProgressTimer() {
      if (this.progressTimer != null) {
         Timer timer = this.progressTimer;
         Intrinsics.checkNotNull(timer);
         timer.cancel();
         this.progressTimer = null;
      }
   }

   private final void cancelPollTimer() {
      if (this.pollTimer != null) {
         Timer timer = this.pollTimer;
         Intrinsics.checkNotNull(timer);
         timer.cancel();
         this.pollTimer = null;
      }
   }

   private final void cancelAutoHideTimer() {
      if (this.autoHideTimer != null) {
         Timer timer = this.autoHideTimer;
         Intrinsics.checkNotNull(timer);
         timer.cancel();
         this.autoHideTimer = null;
      }
   }

   /**
    * Restarts the hide countdown at 5 seconds plus delay: 0 gives 5000 ms, and showControls passes
    * 300 for 5300 ms. The task runs on the Timer thread and posts the check to the main thread.
    */
   private final void scheduleHideControls(long delay) {
      this.cancelHideControlsTimer();
      this.hideControlsTimer = new Timer();
      Timer timer = this.hideControlsTimer;
      Intrinsics.checkNotNull(timer);
      timer.schedule(new TimerTask() {
         // Hides the controls only while playing and no popup panel is open.
         private void hideIfIdle() {
            PlayerActivity activity = PlayerActivity.this;
            // Each panel field is tested before its getter so that a panel which was never opened
            // is not created here.
            boolean panelOpen = activity.timePicker != null && !activity.getTimePicker().isHidden();
            if (!panelOpen && activity.translationPicker != null && !activity.getTranslationPicker().isHidden()) {
               panelOpen = true;
            }

            if (!panelOpen && activity.subtitleSheet != null && !activity.getSubtitleSheet().isHidden()) {
               panelOpen = true;
            }

            if (!panelOpen && activity.playerSettings != null && !activity.getPlayerSettingsFragment().isHidden()) {
               panelOpen = true;
            }

            if (!panelOpen && activity.translateSheet != null && !activity.getTranslateSheet().isHidden()) {
               panelOpen = true;
            }

            MediaPlayer player = activity.getViewModel().getMediaPlayer();
            if (player != null && player.isPlaying() && !panelOpen) {
               activity.hideControlsAnimated();
            }
         }

         @Override
         public void run() {
            Handler handler = PlayerActivity.this.getHandler();
            handler.post(() -> hideIfIdle());
         }
      }, 5000 + delay);
   }

   /**
    * Updates the seek bar every 100 ms after a first 100 ms delay, posting each update to the main
    * thread. HideAction stops it and showControls restarts it.
    */
   private final void startProgressTimer() {
      this.cancelProgressTimer();
      this.progressTimer = new Timer();
      Timer timer = this.progressTimer;
      Intrinsics.checkNotNull(timer);
      timer.schedule(new TimerTask() {
         @Override
         public void run() {
            Handler handler = PlayerActivity.this.getHandler();
            handler.post(() -> PlayerActivity.this.updateSeekBar());
         }
      }, 100L, 100L);
   }

   /**
    * Polls subtitles every 300 ms from time 0. updateSubtitles does its lookups on the Timer
    * thread and posts only the view changes.
    */
   private final void startPollTimer() {
      this.cancelPollTimer();
      this.pollTimer = new Timer();
      Timer timer = this.pollTimer;
      Intrinsics.checkNotNull(timer);
      timer.schedule(new TimerTask() {
         @Override
         public void run() {
            // Nothing is polled while no talk is loaded.
            if (PlayerActivity.this.getViewModel().getCurrentMedia() != null) {
               PlayerActivity activity = PlayerActivity.this;
               MovieItem item = activity.getViewModel().getCurrentMedia();
               Intrinsics.checkNotNull(item);
               activity.updateSubtitles(item);
            }
         }
      }, 0L, 300L);
   }

   /**
    * Despite the field name, this one-shot saves the talk list after 1 second; it is restarted by
    * each "syncTiming" change, so quick repeated changes lead to one save.
    */
   private final void startAutoHideTimer() {
      this.cancelAutoHideTimer();
      this.autoHideTimer = new Timer();
      Timer timer = this.autoHideTimer;
      Intrinsics.checkNotNull(timer);
      timer.schedule(new TimerTask() {
         @Override
         public void run() {
            PlayerActivity.this.getHandler().post(() -> AppContext.shared.getTalks().save());
         }
      }, 1000L);
   }

   /**
    * Stores the position under the talk's name, resetting to 0 within the last 10 seconds:
    * duration 600 with position 300 stores 300, with position 595 stores 0. The fraction played,
    * 0.5 in the first case, is stored only when duration is positive.
    */
   public final void saveProgress() {
      if (this.getViewModel().getCurrentMedia() != null && this.getViewModel().getMediaPlayer() != null) {
         MovieItem item = this.getViewModel().getCurrentMedia();
         Intrinsics.checkNotNull(item);
         String id = item.getName();
         MediaPlayer player = this.getViewModel().getMediaPlayer();
         Intrinsics.checkNotNull(player);
         double position = player.getPositionSeconds();
         MediaPlayer current = this.getViewModel().getMediaPlayer();
         Intrinsics.checkNotNull(current);
         double duration = current.getDurationSeconds();
         this.getPrefsStore().putPosition(id, position < duration - 10 ? (int) position : 0);
         this.getPrefsStore().commit();
         if (duration > 0.0) {
            AppContext.shared.getStore().getProgress().put(id, (float) (position / duration));
         }
      }
   }

   /**
    * Must run before the seek starts, because it reads the player's pre-seek position. For
    * example, rewinding 10 s at 100 s gives target 90; if the line shown at 100 ends at 102, the
    * range becomes {80, 102}.
    */
   private final void saveSeekOffset(double target) {
      MediaPlayer player = this.getViewModel().getMediaPlayer();
      Intrinsics.checkNotNull(player);
      double end = this.adjustSeekTarget(player.getPositionSeconds());
      this.subtitleRange = new Double[]{target - 10, end};
   }

   /**
    * Shows the controls with a 0.3 fade-in, sets the container's system UI flags and restarts the
    * seek bar tick. The hide countdown starts only when a talk is loaded and the settings sheet is
    * not showing.
    */
   private final void showControls() {
      this.getContainer().setSystemUiVisibility(1536);
      this.startProgressTimer();
      int control = ViewIds.control;
      this.findCachedViewById(control).setVisibility(View.VISIBLE);
      ((ConstraintLayout) this.findCachedViewById(control)).startAnimation(new TextAnimation(0.3F, new ShowAlphaSetter(), () -> Unit.INSTANCE, null, 8, null));
      if (this.getViewModel().getCurrentMedia() != null) {
         OverlayPanel settings = this.playerSettings;
         if (settings == null || settings.isHidden()) {
            this.scheduleHideControls(300L);
         }
      }
   }

   // Returns the end time of the subtitle line shown at the given position, or the position itself.
   private final double adjustSeekTarget(double position) {
      try {
         ArrayList track;
         // With swap on and both tracks present, the second track is the one shown first, so its
         // line times are used.
         if (AppContext.shared.settings().getSubtitleSwap() && this.getViewModel().getSubtitleTrackOne() != null && this.getViewModel().getSubtitleTrackTwo() != null) {
            track = this.getViewModel().getSubtitleTrackTwo();
         } else {
            track = this.getViewModel().getSubtitleTrackOne();
         }

         if (track != null) {
            // The lookup uses subtitle time in milliseconds: with offset 2 and position 50, it
            // looks up 48000. A line with startTime 47000 and duration 3000 ends at 50.0 + 2 = 52
            // s; with no line found (−1), the position is returned unchanged.
            int index = JsonArrayStore.timeLookup.findIndexAt((int) ((position - this.getViewModel().getSeekPosition()) * 1000.0), track);
            if (index != -1) {
               Object entry = track.get(index);
               Intrinsics.checkNotNullExpressionValue(entry, "s[x]");
               JSONObject line = (JSONObject) entry;
               position = (line.getInt("startTime") + line.getInt("duration")) / 1000.0F + this.getViewModel().getSeekPosition();
            }
         }

         return position;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Called once at the end of onCreate.
    */
   private final void refreshControls() {
      this.updateControls();
   }

   // A changed player setting is saved and shown at once: subtitle position and the controls.
   private final void applySettings() {
      // The setting is persisted first, then the subtitle box is repositioned and the controls
      // redrawn.
      AppContext.shared.settings().save();
      this.showSubtitleLayout();
      this.updateControls();
   }

   // The control refresh and size update actions reach these private members through them.
   static final void showControlsStatic(PlayerActivity activity) {
      // Static entry points so that code holding only an activity instance can call these private
      // methods.
      activity.showControls();
   }

   static final void updateTimeStatic(PlayerActivity activity, double position, double duration) {
      activity.updateTimeLabels(position, duration);
   }

   final PlayerViewModel getPlayerModel() {
      return this.getViewModel();
   }

   /**
    * Each URI of a talk can carry its own timing offset; onReady rebinds it after every successful
    * load, including a fallback URI.
    */
   private final void bindSubtitleSource(MovieItem item, Uri uri) {
      this.getViewModel().setSeekPosition(item.getOffsetFor(uri));
   }

   private final void updateSubtitles(MovieItem item) {
      try {
         MediaPlayer player = this.getViewModel().getMediaPlayer();
         if (player != null) {
            // Converts playback time to subtitle milliseconds: position 12.5 s with offset 2 gives
            // 10500 ms, which both tracks are searched with.
            int time = (int) ((player.getPositionSeconds() - this.getViewModel().getSeekPosition()) * 1000.0);
            Ref.ObjectRef first = new Ref.ObjectRef();
            first.element = "";
            // A track contributes text only when it exists and its on/off setting is on; otherwise
            // its line stays "".
            if (this.getViewModel().getSubtitleTrackOne() != null && AppContext.shared.settings().getSubtitleEnglish()) {
               JsonArrayStore.TimeLookup finder = JsonArrayStore.timeLookup;
               ArrayList track = this.getViewModel().getSubtitleTrackOne();
               Intrinsics.checkNotNull(track);
               int index = finder.findIndexAt(time, track);
               if (index != -1) {
                  ArrayList current = this.getViewModel().getSubtitleTrackOne();
                  Intrinsics.checkNotNull(current);
                  String content = ((JSONObject) current.get(index)).getString("content");
                  Intrinsics.checkNotNullExpressionValue(content, "vm.sub1!![p].getString(\"content\")");
                  first.element = content;
               }
            }

            Ref.ObjectRef second = new Ref.ObjectRef();
            second.element = "";
            if (this.getViewModel().getSubtitleTrackTwo() != null && AppContext.shared.settings().getSubtitleTranslation()) {
               JsonArrayStore.TimeLookup finder = JsonArrayStore.timeLookup;
               ArrayList track = this.getViewModel().getSubtitleTrackTwo();
               Intrinsics.checkNotNull(track);
               int index = finder.findIndexAt(time, track);
               if (index != -1) {
                  ArrayList current = this.getViewModel().getSubtitleTrackTwo();
                  Intrinsics.checkNotNull(current);
                  String content = ((JSONObject) current.get(index)).getString("content");
                  Intrinsics.checkNotNullExpressionValue(content, "vm.sub2!![p].getString(\"content\")");
                  second.element = content;
               }
            }

            // Swapping exchanges the two texts and, when track two was active in the subtitle2
            // view, moves the active marker to subtitle1, so taps follow track two's text to its
            // new view.
            this.getViewModel().setSubtitleOrderValue(this.getViewModel().getSubtitleOrder());
            if (AppContext.shared.settings().getSubtitleSwap()) {
               String swapped = (String) first.element;
               first.element = second.element;
               second.element = swapped;
               if (this.getViewModel().getSubtitleOrder() == PlayerViewModel.SubtitleOrder.ARR_INDEX2) {
                  this.getViewModel().setSubtitleOrderValue(PlayerViewModel.SubtitleOrder.ARR_INDEX1);
               }
            }

            // The text holders are final references captured by the posted runnable, which updates
            // the views on the main thread.
            this.getHandler().post(() -> applySubtitles(first, second, this));
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Shows the two subtitle lines, or only the "hidden" placeholder while rewinding for subtitles.
   private static final void applySubtitles(Ref.ObjectRef first, Ref.ObjectRef second, PlayerActivity activity) {
      // Either both lines are replaced by the placeholder, or each line shows or hides by whether
      // its text is empty, with the gap shown only between two lines.
      Intrinsics.checkNotNullParameter(first, "$c1");
      Intrinsics.checkNotNullParameter(second, "$c2");
      Intrinsics.checkNotNullParameter(activity, "this$0");
      boolean hasFirst = ((CharSequence) first.element).length() > 0;
      boolean hasSecond = ((CharSequence) second.element).length() > 0;
      View hiddenView;
      if (activity.shouldHideSubtitles()) {
         activity.findCachedViewById(ViewIds.subtitle1).setVisibility(View.GONE);
         activity.findCachedViewById(ViewIds.subtitle2).setVisibility(View.GONE);
         activity.findCachedViewById(ViewIds.subtitleGap).setVisibility(View.GONE);
         // Any text at all shows the box with only the placeholder; its size follows the first
         // line's size setting, which is subtitleSize2 when swapped.
         if (hasFirst || hasSecond) {
            activity.showSubtitleLayout();
            activity.findCachedViewById(ViewIds.subtitleBox).setVisibility(View.VISIBLE);
            int subtitleHidden = ViewIds.subtitleh;
            activity.findCachedViewById(subtitleHidden).setVisibility(View.VISIBLE);
            AppContext app = AppContext.shared;
            boolean swap = app.settings().getSubtitleSwap();
            PlaybackSettings settings = app.settings();
            int size = swap ? settings.getSubtitleSize2() : settings.getSubtitleSize1();
            ((TextView) activity.findCachedViewById(subtitleHidden)).setTextSize(size);
            return;
         }

         // Hide mode with no text: both the box and the placeholder are hidden.
         activity.findCachedViewById(ViewIds.subtitleBox).setVisibility(View.GONE);
         hiddenView = (TextView) activity.findCachedViewById(ViewIds.subtitleh);
      } else if (!hasFirst && !hasSecond) {
         hiddenView = (LinearLayout) activity.findCachedViewById(ViewIds.subtitleBox);
      } else {
         activity.showSubtitleLayout();
         activity.findCachedViewById(ViewIds.subtitleBox).setVisibility(View.VISIBLE);
         activity.findCachedViewById(ViewIds.subtitleh).setVisibility(View.GONE);
         if (hasFirst) {
            int subtitle1 = ViewIds.subtitle1;
            ((TextView) activity.findCachedViewById(subtitle1)).setText((CharSequence) first.element);
            activity.findCachedViewById(subtitle1).setVisibility(View.VISIBLE);
            AppContext app = AppContext.shared;
            boolean swap = app.settings().getSubtitleSwap();
            PlaybackSettings settings = app.settings();
            // subtitle1 uses size1 normally and size2 when swapped, because swapping moved track
            // two's text into it; subtitle2 does the reverse.
            int size = swap ? settings.getSubtitleSize2() : settings.getSubtitleSize1();
            ((TextView) activity.findCachedViewById(subtitle1)).setTextSize(size);
         } else {
            activity.findCachedViewById(ViewIds.subtitle1).setVisibility(View.GONE);
         }

         int subtitle2 = ViewIds.subtitle2;
         if (hasSecond) {
            ((TextView) activity.findCachedViewById(subtitle2)).setText((CharSequence) second.element);
            activity.findCachedViewById(subtitle2).setVisibility(View.VISIBLE);
            AppContext app = AppContext.shared;
            boolean swap = app.settings().getSubtitleSwap();
            PlaybackSettings settings = app.settings();
            int size = swap ? settings.getSubtitleSize1() : settings.getSubtitleSize2();
            ((TextView) activity.findCachedViewById(subtitle2)).setTextSize(size);
         } else {
            activity.findCachedViewById(subtitle2).setVisibility(View.GONE);
         }

         // The gap height comes from the stored gap in −1..1, mapped to 0..1 as the lerp weight
         // over 0–80 px: a gap of 0 gives weight 0.5.
         if (hasFirst && hasSecond) {
            int gap = ViewIds.subtitleGap;
            activity.findCachedViewById(gap).setVisibility(View.VISIBLE);
            activity.findCachedViewById(gap)
                    .setLayoutParams(new LinearLayout.LayoutParams(-1,
                    (int) MathUtilsKt.lerpFloat(0.0F, 80.0F, (AppContext.shared.settings().getSubtitleGap() + 1) / 2)));
            return;
         }

         // A single line needs no gap, so the gap is hidden.
         hiddenView = activity.findCachedViewById(ViewIds.subtitleGap);
      }

      hiddenView.setVisibility(View.GONE);
   }

   /**
    * Places the subtitle box centered horizontally and offset vertically by the stored Y for the
    * current orientation, −1..1. A wider-than-tall frame uses the landscape value.
    */
   private final void showSubtitleLayout() {
      int subtitleId = ViewIds.subtitle;
      ConstraintLayout layout = (ConstraintLayout) this.findCachedViewById(subtitleId);
      Intrinsics.checkNotNullExpressionValue(layout, "subtitle");
      Rect frame = ViewUtils.getFrame(layout);
      float offsetY;
      if (frame.width() > frame.height()) {
         offsetY = AppContext.shared.settings().getSubtitleLandscapeY();
      } else {
         offsetY = AppContext.shared.settings().getSubtitlePortraitY();
      }

      // The margin can reach from dp(8) up to half the frame height minus dp(60): for a
      // 1000-px-tall frame at density 1, range = 500 − 60 = 440.
      int range = frame.height() / 2 - MathUtilsKt.dp(60);
      ConstraintSet set = new ConstraintSet();
      int box = ViewIds.subtitleBox;
      // ConstraintSet −2 means wrap content; sides 1 and 2 are left and right, and 0 is the
      // parent, so the box is centered horizontally.
      set.constrainWidth(((LinearLayout) this.findCachedViewById(box)).getId(), -2);
      set.constrainHeight(((LinearLayout) this.findCachedViewById(box)).getId(), -2);
      set.connect(((LinearLayout) this.findCachedViewById(box)).getId(), 2, 0, 2);
      set.connect(((LinearLayout) this.findCachedViewById(box)).getId(), 1, 0, 1);
      int margin;
      int id;
      int side;
      // Negative Y anchors the top edge (side 3) with weight 1+Y, running 0..1 as Y goes from −1
      // to 0; zero or positive Y anchors the bottom edge (side 4) with weight Y, from range toward
      // dp(8).
      if (offsetY < 0.0F) {
         margin = MathUtilsKt.lerpInt(MathUtilsKt.dp(8), range, 1 + offsetY);
         id = ((LinearLayout) this.findCachedViewById(box)).getId();
         side = 3;
      } else {
         margin = MathUtilsKt.lerpInt(range, MathUtilsKt.dp(8), offsetY);
         id = ((LinearLayout) this.findCachedViewById(box)).getId();
         side = 4;
      }

      set.setMargin(id, side, margin);
      set.connect(((LinearLayout) this.findCachedViewById(box)).getId(), side, 0, side);
      // The set is applied to the subtitle layout, replacing the box's earlier vertical constraint
      // on every call.
      set.applyTo((ConstraintLayout) this.findCachedViewById(subtitleId));
   }

   /**
    * The media session base asks this before acting in the background; it follows the same rule as
    * background audio.
    */
   @Override
   public boolean isActive() {
      return this.isBackgroundAudioAllowed();
   }

   /**
    * Media session skips use the button length and show no toast.
    */
   @Override
   public void skipPrevious(MediaSessionController controller) {
      Intrinsics.checkNotNullParameter(controller, "a");
      this.seekBy(-AppContext.shared.settings().getVideoSkipLengthButton(), false);
   }

   @Override
   public boolean isPlaying(MediaSessionController controller) {
      Intrinsics.checkNotNullParameter(controller, "a");
      MediaPlayer player = this.getViewModel().getMediaPlayer();
      return player != null && player.isPlaying();
   }

   @Override
   public void play(MediaSessionController controller) {
      Intrinsics.checkNotNullParameter(controller, "a");
      this.startPlaybackTimers();
   }

   /**
    * The background flag is set before the base class runs, so that an onPlayingChanged arriving
    * after this point can start the media session. Playback is paused unless background audio is
    * allowed.
    */
   @Override
   public void onEnterBackground() {
      this.getViewModel().setSeekEnabled(true);
      super.onEnterBackground();
      if (!this.isBackgroundAudioAllowed()) {
         this.pauseIfPlaying();
      }
   }

   /**
    * Only the display title is published: the talk's title, or the app name when there is no talk
    * or no title.
    */
   @Override
   public MediaMetadataCompat getMetadata(MediaSessionController controller) {
      Intrinsics.checkNotNullParameter(controller, "a");
      MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
      MovieItem item = this.getViewModel().getCurrentMedia();
      String title;
      if (item == null || (title = item.getTitle()) == null) {
         title = AppContext.shared.getAppName();
      }

      builder.putString("android.media.metadata.DISPLAY_TITLE", title);
      return builder.build();
   }

   /**
    * Resumes playback only if the text panel's tap paused it.
    */
   @Override
   public void onLookupDismissed(LookupOverlay overlay) {
      Intrinsics.checkNotNullParameter(overlay, "a");
      if (this.resumeAfterTranslate) {
         this.resumeAfterTranslate = false;
         this.startPlaybackTimers();
      }
   }

   @Override
   public WordLookupHandler getLookupHost(LookupOverlay overlay) {
      Intrinsics.checkNotNullParameter(overlay, "a");
      return this.getTranslator();
   }

   /**
    * Builds the rows for whichever tag is selected in the settings sheet, as maps with "type",
    * "label" and optional "key", "options" and "default"; changes come back through
    * onOptionChanged keyed by "key". Before the sheet exists, and for unknown tags, the list is
    * empty.
    */
   @Override
   public ArrayList getItems() {
      if (this.playerSettings == null) {
         return new ArrayList<>();
      }

      String tag = this.getPlayerSettingsFragment().getChoiceFragment().getSelected();
      if (Intrinsics.areEqual(tag, "Player")) {
         ArrayList items = new ArrayList<>();
         Map optionsSection = new ArrayMap<>();
         optionsSection.put("label", "Options");
         optionsSection.put("type", "section");
         items.add(optionsSection);
         Map background = new ArrayMap<>();
         background.put("key", "videoBackground");
         background.put("label", "Background (Audio)");
         background.put("type", "switch");
         // The switch default shows the effective state, not the raw setting, so it reads off
         // while notifications are disabled or a CaptionVideo plays.
         background.put("default", this.isBackgroundAudioAllowed());
         items.add(background);
         if (this.getViewModel().getMediaPlayer() instanceof CaptionVideo) {
            Map notice = new ArrayMap<>();
            notice.put("label", "\"" + AppContext.shared.getMessages().getCaptionBackgroundNotice() + "\"");
            notice.put("type", "info");
            items.add(notice);
         }

         Map repeat = new ArrayMap<>();
         repeat.put("key", "videoRepeat");
         repeat.put("label", "Auto Replay");
         repeat.put("type", "switch");
         AppContext app = AppContext.shared;
         repeat.put("default", app.settings().getVideoRepeat());
         items.add(repeat);
         Map skipSection = new ArrayMap<>();
         skipSection.put("label", "Skip Length");
         skipSection.put("type", "section");
         items.add(skipSection);
         Map skipButton = new ArrayMap<>();
         skipButton.put("key", "videoSkipLengthButton");
         skipButton.put("label", this.getResources().getString(StringRes.rewind) + " / " + this.getResources().getString(StringRes.forward) + " button");
         skipButton.put("type", "radio");
         // These option strings must match what onOptionChanged parses: the amount, multiplied by
         // 60 when the text contains "min".
         skipButton.put("options", CollectionsKt.arrayListOf(new String[]{"5 sec", "10 sec", "15 sec", "30 sec", "1 min", "2 min", "5 min"}));
         StringBuilder builder;
         // The selected label is rebuilt from seconds: 120 gives "2 min" and 30 gives "30 sec"; a
         // stored 90 would give "1 min", which matches the 1 min option.
         if (app.settings().getVideoSkipLengthButton() >= 60) {
            builder = new StringBuilder();
            builder.append(app.settings().getVideoSkipLengthButton() / 60);
            builder.append(" min");
         } else {
            builder = new StringBuilder();
            builder.append(app.settings().getVideoSkipLengthButton());
            builder.append(" sec");
         }

         skipButton.put("default", builder.toString());
         items.add(skipButton);
         Map skipSwipe = new ArrayMap<>();
         skipSwipe.put("key", "videoSkipLengthSwipe");
         skipSwipe.put("label", "Screen Double Tap\n(Swipe Left/Right)");
         skipSwipe.put("type", "radio");
         skipSwipe.put("textSize", app.getSizes().getSmall().getSize());
         ArrayList seconds = new ArrayList<>();
         // Offers 1 to 60 seconds for swipes and double taps.
         for (int second = 1; second < 61; second++) {
            seconds.add(second + " sec");
         }

         skipSwipe.put("options", seconds);
         skipSwipe.put("default", AppContext.shared.settings().getVideoSkipLengthSwipe() + " sec");
         items.add(skipSwipe);
         Map tipsSection = new ArrayMap<>();
         tipsSection.put("label", "Tips");
         tipsSection.put("type", "section");
         items.add(tipsSection);
         Map tip = new ArrayMap<>();
         tip.put("label", "- Tap Subtitle Text: Open Google Translate");
         tip.put("type", "info");
         items.add(tip);
         return items;
      }

      // The subtitle page shows on/off switches only for tracks that exist, and size, swap,
      // rewind, position and gap rows only when the relevant tracks are switched on.
      if (Intrinsics.areEqual(tag, "Subtitle")) {
         ArrayList items = new ArrayList<>();
         ArrayList trackOne = this.getViewModel().getSubtitleTrackOne();
         boolean translationOn = false;
         boolean hasDictation;
         // Track one counts as dictation only when its key differs from the translation key.
         if (trackOne != null) {
            MovieItem item = this.getViewModel().getCurrentMedia();
            Intrinsics.checkNotNull(item);
            String translationCode = item.getTranslationKey();
            MovieItem same = this.getViewModel().getCurrentMedia();
            Intrinsics.checkNotNull(same);
            hasDictation = !Intrinsics.areEqual(translationCode, same.getDictKey());
         } else {
            hasDictation = false;
         }

         boolean hasTranslation = this.getViewModel().getSubtitleTrackTwo() != null;
         boolean dictationOn = hasDictation && AppContext.shared.settings().getSubtitleEnglish();
         if (hasTranslation && AppContext.shared.settings().getSubtitleTranslation()) {
            translationOn = true;
         }

         new ArrayMap<>();
         if (hasDictation || hasTranslation) {
            Map onOffSection = new ArrayMap<>();
            onOffSection.put("label", "On / Off");
            onOffSection.put("type", "section");
            items.add(onOffSection);
            if (hasTranslation) {
               Map translation = new ArrayMap<>();
               translation.put("key", "subtitleTranslation");
               MovieItem item = this.getViewModel().getCurrentMedia();
               String language;
               if (item == null || (language = item.getSubtitleLanguage()) == null) {
                  language = "";
               }

               // The switch is labelled with the subtitle language's name when known, else
               // "Translation".
               translation.put("label", language.length() > 0 ? AppContext.shared.getLanguages().getName(language) : "Translation");
               translation.put("type", "switch");
               AppContext app = AppContext.shared;
               translation.put("default", app.settings().getSubtitleTranslation());
               items.add(translation);
               if (translationOn) {
                  Map size = new ArrayMap<>();
                  size.put("key", "subtitleSize2");
                  size.put("label", "  " + this.getResources().getString(StringRes.text_size));
                  size.put("type", "radio");
                  ArrayList options = new ArrayList<>();
                  int defaultSize = app.getSizes().getTranslationDefault();
                  int current = app.settings().getSubtitleSize2();
                  // Sizes run from the minimum to the maximum with the default labelled: minimum
                  // 10, default 14 and maximum 16 give "10","11","12","13","14
                  // (default)","15","16".
                  for (int value = app.getSizes().getMin(); value < defaultSize; value++) {
                     options.add(String.valueOf(value));
                  }

                  options.add(defaultSize + " (default)");
                  int maxSize = AppContext.shared.getSizes().getMax();
                  for (int value = defaultSize + 1; value <= maxSize; value++) {
                     options.add(String.valueOf(value));
                  }

                  size.put("options", options);
                  // The selected label must be the exact option text, so the default size carries
                  // its " (default)" suffix.
                  size.put("default", current == defaultSize ? current + " (default)" : String.valueOf(current));
                  items.add(size);
               }
            }

            if (hasDictation) {
               Map dictation = new ArrayMap<>();
               dictation.put("key", "subtitleEnglish");
               MovieItem item = this.getViewModel().getCurrentMedia();
               String language;
               if (item == null || (language = item.getDefaultLanguage()) == null) {
                  language = "";
               }

               dictation.put("label", language.length() > 0 ? AppContext.shared.getLanguages().getName(language) : "Dictation");
               dictation.put("type", "switch");
               AppContext app = AppContext.shared;
               dictation.put("default", app.settings().getSubtitleEnglish());
               items.add(dictation);
               if (dictationOn) {
                  Map size = new ArrayMap<>();
                  size.put("key", "subtitleSize1");
                  size.put("label", "  " + this.getResources().getString(StringRes.text_size));
                  size.put("type", "radio");
                  ArrayList options = new ArrayList<>();
                  int defaultSize = app.getSizes().getDictationDefault();
                  int current = app.settings().getSubtitleSize1();
                  for (int value = app.getSizes().getMin(); value < defaultSize; value++) {
                     options.add(String.valueOf(value));
                  }

                  options.add(defaultSize + " (default)");
                  int maxSize = AppContext.shared.getSizes().getMax();
                  for (int value = defaultSize + 1; value <= maxSize; value++) {
                     options.add(String.valueOf(value));
                  }

                  size.put("options", options);
                  size.put("default", current == defaultSize ? current + " (default)" : String.valueOf(current));
                  items.add(size);
               }
            }

            // Swapping only makes sense when both lines are on.
            if (dictationOn && translationOn) {
               Map swap = new ArrayMap<>();
               swap.put("key", "subtitleSwap");
               MovieItem item = this.getViewModel().getCurrentMedia();
               String language;
               if (item == null || (language = item.getSubtitleLanguage()) == null) {
                  language = "";
               }

               swap.put("label",
                       new StringBuilder().append(language.length() > 0 ? AppContext.shared.getLanguages().getName(language) : "Translation")
                       .append(" first").toString());
               swap.put("type", "switch");
               swap.put("default", AppContext.shared.settings().getSubtitleSwap());
               items.add(swap);
            }

            // The rewind rows are collected first so that their unlabelled section header appears
            // only when there is at least one row.
            ArrayList rewindItems = new ArrayList<>();
            if (dictationOn || translationOn) {
               Map rewind = new ArrayMap<>();
               rewind.put("key", "rewindForSubtitles");
               rewind.put("label", "RewindSub");
               rewind.put("type", "switch");
               AppContext app = AppContext.shared;
               rewind.put("default", app.settings().getRewindForSubtitles());
               rewindItems.add(rewind);
               if (app.settings().getRewindForSubtitles()) {
                  Map info = new ArrayMap<>();
                  info.put("label", app.settings().buildSubtitleHelp(this));
                  info.put("type", "info");
                  rewindItems.add(info);
               }
            }

            if (!rewindItems.isEmpty()) {
               Map section = new ArrayMap<>();
               section.put("label", "");
               section.put("type", "section");
               items.add(section);
               items.addAll(rewindItems);
            }
         }

         // Position rows only appear when some line is on; the slider edits the current
         // orientation's value, portrait when the container is taller than wide.
         if (dictationOn || translationOn) {
            Map positionSection = new ArrayMap<>();
            positionSection.put("label", "Position");
            positionSection.put("type", "section");
            items.add(positionSection);
            View host = this.getContainer();
            Map position;
            float offsetY;
            if (host.getWidth() < host.getHeight()) {
               position = new ArrayMap<>();
               position.put("key", "subtitlePortraitY");
               position.put("label", "Y (Portrait)");
               position.put("type", "slider");
               offsetY = AppContext.shared.settings().getSubtitlePortraitY();
            } else {
               position = new ArrayMap<>();
               position.put("key", "subtitleLandscapeY");
               position.put("label", "Y (Landscape)");
               position.put("type", "slider");
               offsetY = AppContext.shared.settings().getSubtitleLandscapeY();
            }

            // Sliders work in 0..1 while settings store −1..1: a stored −0.5 shows as 0.25, and
            // onOptionChanged maps back with value × 2 − 1.
            position.put("default", (offsetY + 1) / 2);
            items.add(position);
            if (dictationOn && translationOn) {
               Map gap = new ArrayMap<>();
               gap.put("key", "subtitleGap");
               gap.put("label", "Gap");
               gap.put("type", "slider");
               gap.put("default", (AppContext.shared.settings().getSubtitleGap() + 1) / 2);
               items.add(gap);
            }

            Map translateSection = new ArrayMap<>();
            translateSection.put("label", this.getResources().getString(StringRes.google_translate));
            translateSection.put("type", "section");
            items.add(translateSection);
            Map languageCode = new ArrayMap<>();
            languageCode.put("key", "googleTranslateLangCode");
            languageCode.put("label", this.getResources().getString(StringRes.translate_to));
            // The "right" row holds no value; selecting it makes onOptionChanged open the language
            // list.
            languageCode.put("type", "right");
            AppContext app = AppContext.shared;
            languageCode.put("default", app.getLanguages().getDisplayName(app.settings().translateLangCode()));
            items.add(languageCode);
            // Subclass rows are appended last, and only when some subtitle line is on.
            ArrayList extra = this.createExtraSubtitleList();
            if (extra != null) {
               items.addAll(extra);
            }
         }

         return items;
      }

      return new ArrayList<>();
   }

   /**
    * Builds the settings sheet once, with a fully transparent backdrop, and makes this activity
    * the provider of its tabs and rows.
    */
   protected final ActionSheet getPlayerSettingsFragment() {
      if (this.playerSettings == null) {
         ActionSheet sheet = new ActionSheet(this, this.getContainer(), null, 4, null);
         sheet.setOverlayListener(this);
         sheet.setListener(this);
         sheet.getBackdrop().setBackground(new ColorDrawable(Color.argb(0, 0, 0, 0)));
         sheet.getChoiceFragment().setProvider(this);
         this.playerSettings = sheet;
      }

      ActionSheet sheet = this.playerSettings;
      Intrinsics.checkNotNull(sheet);
      return sheet;
   }

   @Override
   public Fragment getCurrentFragment() {
      return null;
   }

   /**
    * Closing the subtitle sheet clears the settings sheet's tab selection; calling
    * getSubtitleSheet here creates the sheet if it did not exist yet. Every close restarts the
    * hide countdown.
    */
   @Override
   public void onPanelClosed(OverlayPanel panel) {
      Intrinsics.checkNotNullParameter(panel, "a");
      if (Intrinsics.areEqual(panel, this.getSubtitleSheet())) {
         this.getPlayerSettingsFragment().getChoiceFragment().clearSelection();
      }

      this.scheduleHideControls(0L);
   }

   /**
    * An open panel cancels the hide countdown so that the controls stay visible under it.
    */
   @Override
   public void onPanelOpened(OverlayPanel panel) {
      Intrinsics.checkNotNullParameter(panel, "a");
      Intrinsics.areEqual(panel, this.getSubtitleSheet());
      this.cancelHideControlsTimer();
   }

   @Override
   public void onTagClick(String tag, View view) {
      Intrinsics.checkNotNullParameter(tag, "s");
      Intrinsics.checkNotNullParameter(view, "v");
      // A tag click opens the subtitle sheet anchored at the tapped view.
      ActionDialog.showAt$default(this.getSubtitleSheet(), view, null, 2, null);
   }

   /**
    * Order matters: the ViewModel and volume watcher must be set before setupViews and the
    * controls read them. A missing or empty "name" extra finishes the activity, but setupViews
    * still runs before the activity closes.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(LayoutIds.activity_player);
      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
      Intrinsics.checkNotNullExpressionValue(transaction, "supportFragmentManager.beginTransaction()");
      transaction.replace(ViewIds.emptyContainer, this.mainFragment);
      transaction.commit();
      // ViewModelProviders returns the same PlayerViewModel for this activity on later calls.
      ViewModel model = ViewModelProviders.of(this).get(PlayerViewModel.class);
      Intrinsics.checkNotNullExpressionValue(model, "of(this).get(MyViewModel::class.java)");
      this.setViewModel((PlayerViewModel) model);
      this.getViewModel().setVolumeController(new SettingsWatcher(this, this));
      String name = this.getIntent().getStringExtra("name");
      if (name != null && name.length() > 0) {
         MovieItem found = AppContext.shared.getTalks().find(name);
         if (found != null) {
            this.getViewModel().setCurrentMedia(found);
         }

         MovieItem item = this.getViewModel().getCurrentMedia();
         if (item != null) {
            ArrayList uris = item.getPlayUris();
            // A talk with no URIs shows the error after a 3-second delay and then finishes.
            if (uris.isEmpty()) {
               this.getHandler().postDelayed(() -> showEmptyErrorAndFinish(this), 3000L);
            } else {
               this.getViewModel().getMediaSource().setUris(uris);
               this.loadMedia();
               // The loading toast stays until the first successful onReady hides it, or until the
               // failure path does.
               this.getToastHelper().show();
               JsonArrayStore parser = item.getDictionary();
               // Track one is loaded only when it differs from the translation track, so the same
               // text is never shown twice.
               if (!Intrinsics.areEqual(item.getTranslationKey(), item.getDictKey())) {
                  this.getViewModel().setSubtitleTrackOne(parser.getCachedArray(item.getDictKey()));
               }

               this.getViewModel().setSubtitleTrackTwo(parser.getCachedArray(item.getTranslationKey()));
            }
         }

         // Track two is the tap target (ARR_INDEX2) only when it loaded and is distinct from the
         // dictation track.
         this.getViewModel().setSubtitleOrder(PlayerViewModel.SubtitleOrder.ARR_NONE);
         if (this.getViewModel().getCurrentMedia() != null && this.getViewModel().getSubtitleTrackTwo() != null) {
            MovieItem current = this.getViewModel().getCurrentMedia();
            Intrinsics.checkNotNull(current);
            String translationCode = current.getTranslationKey();
            MovieItem same = this.getViewModel().getCurrentMedia();
            Intrinsics.checkNotNull(same);
            if (!Intrinsics.areEqual(translationCode, same.getDictKey())) {
               this.getViewModel().setSubtitleOrder(PlayerViewModel.SubtitleOrder.ARR_INDEX2);
            }
         }
      } else {
         this.finish();
      }

      this.setupViews();
      this.refreshControls();
   }

   /**
    * Re-registers the volume watcher that onPause removed and shows the controls, which also
    * restarts the seek bar tick.
    */
   @Override
   public void onResume() {
      super.onResume();
      this.getViewModel().getVolumeController().register();
      this.updateControls();
      this.showControls();
   }

   /**
    * Switches on the key's hash and then checks the full key and the value's type; a mismatch in
    * either returns without saving. Cases that break fall through to applySettings; cases that
    * return handle saving themselves or skip it.
    */
   @Override
   public void onOptionChanged(String key, Object value, Object orig) {
      Intrinsics.checkNotNullParameter(key, "key");
      Intrinsics.checkNotNullParameter(value, "value");
      Intrinsics.checkNotNullParameter(orig, "orig");
      switch (key.hashCode()) {
         case -2044525109:
            if (!key.equals("subtitleSwap") || !(value instanceof Boolean)) {
               return;
            }
            AppContext.shared.settings().setSubtitleSwap((Boolean) value);
            break;
         case -1308583112:
            if (!key.equals("subtitleEnglish") || !(value instanceof Boolean)) {
               return;
            }
            AppContext.shared.settings().setSubtitleEnglish((Boolean) value);
            break;
         case -1153741002:
            if (!key.equals("subtitleLandscapeY") || !(value instanceof Float)) {
               return;
            }
            // Sliders send 0..1, stored as −1..1: 0.75 becomes 0.5.
            AppContext.shared.settings().setSubtitleLandscapeY(((Number) value).floatValue() * 2 - 1);
            break;
         case -834392272: {
            if (!key.equals("googleTranslateLangCode")) {
               return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("modalType", ModalType.Done.toString());
            bundle.putString("identifier", "googleTranslateLangCode");
            AppContext app = AppContext.shared;
            bundle.putStringArrayList("limitedCodes", app.getLanguages().getLimitedCodes());
            bundle.putString("selectedCode", app.settings().translateLangCode());
            bundle.putString("titleText", this.getResources().getString(StringRes.select_language));
            this.showModal(ViewIds.languageFragment, this, bundle);
            // Opens the language list (in a main host over the player) and returns without
            // applySettings. The chosen code arrives in onTranslateLanguageChanged, which closes it.
            return;
         }
         case -620153954:
            if (!key.equals("subtitleGap") || !(value instanceof Float)) {
               return;
            }
            AppContext.shared.settings().setSubtitleGap(((Number) value).floatValue() * 2 - 1);
            break;
         case -101505015: {
            if (!key.equals("videoBackground") || !(value instanceof Boolean)) {
               return;
            }
            // Enabling background audio under a CaptionVideo shows the notice and returns before
            // saving, so the setting keeps its old value.
            if (this.getViewModel().getMediaPlayer() instanceof CaptionVideo && (Boolean) value) {
               HostActivity.showAlert$default(this, AppContext.shared.getMessages().getCaptionBackgroundNotice(), () -> Unit.INSTANCE, null, 4, null);
               return;
            }
            AppContext app = AppContext.shared;
            PlaybackSettings settings = app.settings();
            Boolean enabled = (Boolean) value;
            settings.setVideoBackground(enabled);
            this.applySettings();
            // When notifications are off, the switch saved as on but background audio is still not
            // allowed, so the alert offers the app settings.
            if (enabled && !this.isBackgroundAudioAllowed()) {
               HostActivity.showAlert$default(this, app.getMessages().getNotificationsOffNotice(), new Function0() {
                  @Override
                  public Object invoke() {
                     ContextUtilsKt.openAppSettings(PlayerActivity.this);
                     return Unit.INSTANCE;
                  }
               }, null, 4, null);
            }
            return;
         }
         case 148307826: {
            if (!key.equals("videoSkipLengthButton") || !(value instanceof String)) {
               return;
            }
            // "2 min" gives an amount of 2, multiplied to 120 seconds because the text contains
            // "min"; "15 sec" stays 15.
            int amount = StringUtilsKt.leadingInt((String) value);
            int seconds = StringsKt.indexOf((CharSequence) value, "min", 0, false) != -1 ? amount * 60 : amount;
            AppContext.shared.settings().setVideoSkipLengthButton(seconds);
            break;
         }
         case 159080186: {
            if (!key.equals("videoSkipLengthSwipe") || !(value instanceof String)) {
               return;
            }
            int amount = StringUtilsKt.leadingInt((String) value);
            int seconds = StringsKt.indexOf((CharSequence) value, "min", 0, false) != -1 ? amount * 60 : amount;
            AppContext.shared.settings().setVideoSkipLengthSwipe(seconds);
            break;
         }
         case 585387897:
            if (!key.equals("subtitleTranslation") || !(value instanceof Boolean)) {
               return;
            }
            AppContext.shared.settings().setSubtitleTranslation((Boolean) value);
            break;
         case 1000383990:
            if (!key.equals("videoRepeat") || !(value instanceof Boolean)) {
               return;
            }
            AppContext.shared.settings().setVideoRepeat((Boolean) value);
            break;
         case 1043837720: {
            if (!key.equals("subtitleSize1") || !(value instanceof String)) {
               return;
            }
            // Re-selecting the current size returns without saving or redrawing.
            int size = StringUtilsKt.leadingInt((String) value);
            AppContext app = AppContext.shared;
            if (size != app.settings().getSubtitleSize1()) {
               app.settings().setSubtitleSize1(size);
               break;
            }
            return;
         }
         case 1043837721: {
            if (!key.equals("subtitleSize2") || !(value instanceof String)) {
               return;
            }
            int size = StringUtilsKt.leadingInt((String) value);
            AppContext app = AppContext.shared;
            if (size != app.settings().getSubtitleSize2()) {
               app.settings().setSubtitleSize2(size);
               break;
            }
            return;
         }
         case 1327146726:
            if (!key.equals("subtitlePortraitY") || !(value instanceof Float)) {
               return;
            }
            AppContext.shared.settings().setSubtitlePortraitY(((Number) value).floatValue() * 2 - 1);
            break;
         case 1424006381: {
            if (!key.equals("rewindForSubtitles") || !(value instanceof Boolean)) {
               return;
            }
            PlaybackSettings settings = AppContext.shared.settings();
            Boolean enabled = (Boolean) value;
            settings.setRewindForSubtitles(enabled);
            // Turning rewind-for-subtitles on past 3:00 without premium warns that the feature is
            // limited to the first three minutes.
            if (enabled && !this.getBilling().isPremium()) {
               MediaPlayer player = this.getViewModel().getMediaPlayer();
               if ((player != null ? player.getPositionSeconds() : 0.0) > 180.0) {
                  this.showInfoToast((this.getBilling().isFree() ? "FREE" : "LITE") + " VERSION: LIMITED < 3:00");
               }
            }
            break;
         }
         case 2121422533: {
            if (!key.equals("syncTiming") || !(value instanceof Double)) {
               return;
            }
            // The offset is stored on the talk for the current URI and applied at once to the
            // lookups; the talk list is saved one second later by startAutoHideTimer.
            MovieItem item = this.getViewModel().getCurrentMedia();
            if (item != null) {
               item.setOffsetFor(this.getViewModel().getMediaSource().getCurrentUri(), ((Number) value).doubleValue());
            }
            this.getViewModel().setSeekPosition(((Number) value).doubleValue());
            this.startAutoHideTimer();
            return;
         }
         default:
            return;
      }

      this.applySettings();
   }

   /**
    * Closes the language list first, then saves and reloads the subtitle sheet only when a
    * different code was picked for the "googleTranslateLangCode" row.
    */
   @Override
   public void onTranslateLanguageChanged(String code, String identifier) {
      Intrinsics.checkNotNullParameter(code, "code");
      Intrinsics.checkNotNullParameter(identifier, "identifier");
      HostActivity.closeModal$default(this, null, 1, null);
      if (Intrinsics.areEqual(identifier, "googleTranslateLangCode")) {
         AppContext app = AppContext.shared;
         if (!Intrinsics.areEqual(code, app.settings().translateLangCode())) {
            app.settings().setTranslateLanguage(code);
            app.settings().save();
            this.getSubtitleSheet().getHostFragment().reload();
         }
      }
   }

   @Override
   public void onCloseRequested(MainFragment fragment) {
      Intrinsics.checkNotNullParameter(fragment, "fragment");
      this.finish();
   }

   /**
    * Initial value for the speed panel: the player's rate, or 1.0 with no player.
    */
   @Override
   public float getStartMultiplier() {
      MediaPlayer player = this.getViewModel().getMediaPlayer();
      return player != null ? player.getPlaybackRate() : 1.0F;
   }

   /**
    * Throws if onCreate has not yet set the ViewModel.
    */
   protected final PlayerViewModel getViewModel() {
      PlayerViewModel model = this.vm;
      if (model != null) {
         return model;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("vm");
         return null;
      }
   }

   /**
    * Gives the panels a chance to consume back before the default behaviour closes the activity.
    */
   @Override
   public void onBackPressed() {
      if (this.handleBackPressed()) {
         return;
      }

      super.onBackPressed();
   }

   /**
    * Stops the hide, poll and tick timers and saves the position. The poll restarts on the next
    * playing change or on foreground entry, not in onResume.
    */
   @Override
   public void onPause() {
      super.onPause();
      this.cancelHideControlsTimer();
      this.cancelPollTimer();
      this.cancelProgressTimer();
      this.saveProgress();
      this.getViewModel().getVolumeController().unregister();
   }

   /**
    * Releases the player before the panels, then destroys each overlay that was built and clears
    * its field before the base class runs.
    */
   @Override
   protected void onDestroy() {
      this.releaseMedia();
      TextPanelHost host = this.translator;
      if (host != null) {
         host.onRelease();
      }

      this.translator = null;
      OverlayBase subtitleOverlay = this.subtitleSheet;
      if (subtitleOverlay != null) {
         subtitleOverlay.destroy();
      }

      this.subtitleSheet = null;
      OverlayBase settingsOverlay = this.playerSettings;
      if (settingsOverlay != null) {
         settingsOverlay.destroy();
      }

      this.playerSettings = null;
      OverlayBase rateOverlay = this.translationPicker;
      if (rateOverlay != null) {
         rateOverlay.destroy();
      }

      this.translationPicker = null;
      OverlayBase volumeOverlay = this.timePicker;
      if (volumeOverlay != null) {
         volumeOverlay.destroy();
      }

      this.timePicker = null;
      OverlayBase sheetOverlay = this.translateSheet;
      if (sheetOverlay != null) {
         sheetOverlay.destroy();
      }

      this.translateSheet = null;
      super.onDestroy();
   }

   /**
    * Volume panel callback: sets the device volume, then redraws so that the volume or mute icon
    * follows.
    */
   @Override
   public void onProgressChanged2(float volume, View view) {
      Intrinsics.checkNotNullParameter(view, "v");
      AppContext.shared.getDevice().setVolume(this, volume);
      this.updateControls();
   }

   /**
    * Rebuilds the subtitle sheet's rows, for example after a switch changes which rows getItems
    * returns.
    */
   @Override
   public void refreshPopup() {
      this.getSubtitleSheet().getHostFragment().reload();
   }

   public final ViewGroup getContainer() {
      return this.getContainerView();
   }

   /**
    * The POP_HOST frame is where every overlay panel is attached.
    */
   @Override
   public ViewGroup getContainerView() {
      FrameLayout layout = (FrameLayout) this.findCachedViewById(ViewIds.POP_HOST);
      Intrinsics.checkNotNullExpressionValue(layout, "POP_HOST");
      return layout;
   }

   /**
    * The empty-state fragment changed, so the visible views are recomputed.
    */
   @Override
   public void onMainFragmentChanged(MainFragment fragment) {
      Intrinsics.checkNotNullParameter(fragment, "fragment");
      this.updateControls();
   }

   /**
    * Builds the text panel host once and routes both its dictionary and lookup callbacks to this
    * activity.
    */
   public final TextPanelHost getTranslator() {
      if (this.translator == null) {
         TextPanelHost host = new TextPanelHost(this);
         host.setDictionaryListener(this);
         host.setListener((LookupOverlay.Callback) this);
         this.translator = host;
      }

      TextPanelHost host = this.translator;
      Intrinsics.checkNotNull(host);
      return host;
   }

   /**
    * Panels are laid out again for the new size, while an open subtitle sheet is hidden instead.
    */
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      Intrinsics.checkNotNullParameter(newConfig, "newConfig");
      super.onConfigurationChanged(newConfig);
      this.updateControls();
      TextPanelHost host = this.translator;
      if (host != null) {
         host.onConfigChanged(newConfig);
      }

      OverlayPanel ratePanel = this.translationPicker;
      if (ratePanel != null) {
         ratePanel.relayout();
      }

      OverlayPanel volumePanel = this.timePicker;
      if (volumePanel != null) {
         volumePanel.relayout();
      }

      OverlayPanel settingsPanel = this.playerSettings;
      if (settingsPanel != null) {
         settingsPanel.relayout();
      }

      ActionDialog subtitlePanel = this.subtitleSheet;
      if (subtitlePanel != null && !subtitlePanel.isHidden()) {
         subtitlePanel.hide();
      }

      OverlayPanel sheetPanel = this.translateSheet;
      if (sheetPanel != null) {
         sheetPanel.relayout();
      }
   }

   /**
    * Seeks relative to the current position within 0..duration and optionally shows a toast such
    * as "<format(10)> <forward>" or "<rewind> <format(10)>".
    */
   public final void seekBy(int seconds, boolean showToast) {
      MediaPlayer player = this.getViewModel().getMediaPlayer();
      if (player != null) {
         // Starting at 5 s, a −10 s skip clamps to 0; starting 3 s from a 600 s end, a +10 s skip
         // clamps to 600.
         double target = MathUtilsKt.clampDouble(player.getPositionSeconds() + seconds, 0.0, player.getDurationSeconds());
         // Only backward skips record the rewind range that shouldHideSubtitles uses.
         if (seconds < 0) {
            this.saveSeekOffset(target);
         }

         player.seekTo(target, result -> Unit.INSTANCE);
      }

      // The toast is shown even when no player exists, as long as showToast is true.
      if (showToast) {
         StringBuilder builder;
         String suffix;
         if (seconds >= 0) {
            builder = new StringBuilder();
            builder.append(DurationFormatKt.format(seconds));
            builder.append(' ');
            suffix = this.getResources().getString(StringRes.forward);
         } else {
            builder = new StringBuilder();
            builder.append(this.getResources().getString(StringRes.rewind));
            builder.append(' ');
            suffix = DurationFormatKt.format(-seconds);
         }

         this.showOrientationToast(builder.append(suffix).toString());
      }
   }

   @Override
   public void pause(MediaSessionController controller) {
      Intrinsics.checkNotNullParameter(controller, "a");
      this.pauseIfPlaying();
   }

   /**
    * Tries each handler in a fixed order: the base class, the text panel, the subtitle sheet, the
    * settings sheet, the speed panel, the volume panel, then the translate sheet. The first that
    * consumes back stops the search.
    */
   @Override
   public boolean handleBackPressed() {
      if (super.handleBackPressed()) {
         return true;
      }

      TextPanelHost host = this.translator;
      if (host != null && host.dismiss()) {
         return true;
      }

      ActionDialog subtitlePanel = this.subtitleSheet;
      if (subtitlePanel != null && subtitlePanel.handleBack()) {
         return true;
      }

      ActionSheet settingsPanel = this.playerSettings;
      if (settingsPanel != null && settingsPanel.onBackPressed()) {
         return true;
      }

      ZoomPanel ratePanel = this.translationPicker;
      if (ratePanel != null && ratePanel.handleBackKey()) {
         return true;
      }

      SeekBarHolder volumePanel = this.timePicker;
      if (volumePanel != null && volumePanel.consumeBack()) {
         return true;
      }

      RewindSwitchRow sheetPanel = this.translateSheet;
      if (sheetPanel != null && sheetPanel.backOut()) {
         return true;
      }

      return false;
   }

   /**
    * Closes the current modal.
    */
   public void onModalDismissed() {
      HostActivity.closeModal$default(this, null, 1, null);
   }

   @Override
   public void onStart() {
      super.onStart();
   }

   /**
    * Releases the wake lock that onPlayingChanged took during playback.
    */
   @Override
   public void onStop() {
      AppContext.shared.getDevice().releaseWakeLock();
      super.onStop();
   }

   /**
    * Tab tags for the settings sheet; getItems recognises exactly these two.
    */
   @Override
   public ArrayList getTags() {
      return CollectionsKt.arrayListOf(new String[]{"Player", "Subtitle"});
   }

   protected final void setViewModel(PlayerViewModel model) {
      Intrinsics.checkNotNullParameter(model, "<set-?>");
      this.vm = model;
   }

   /**
    * Every playing change restarts the subtitle poll, holds the wake lock only while playing,
    * starts the media session when in the background and allowed, and posts a control refresh to
    * the main thread.
    */
   @Override
   public void onPlayingChanged(MediaPlayer player, boolean playing) {
      Intrinsics.checkNotNullParameter(player, "a");
      this.startPollTimer();
      DeviceInfo device = AppContext.shared.getDevice();
      if (playing) {
         device.acquireWakeLock();
      } else {
         device.releaseWakeLock();
      }

      if (this.getViewModel().isSeekEnabled() && this.isActive()) {
         this.startMediaSession();
      }

      this.getHandler().post(() -> updateControlsLater(this));
   }

   /**
    * On success, rebinds the URI's offset and posts view attachment. The first success only hides
    * the loading toast, starts playback and restores the saved position.
    */
   @Override
   public void onReady(MediaPlayer player, boolean success) {
      Intrinsics.checkNotNullParameter(player, "a");
      if (success) {
         if (this.getViewModel().getCurrentMedia() != null && this.getViewModel().getMediaSource().getCurrentUri() != null) {
            MovieItem item = this.getViewModel().getCurrentMedia();
            Intrinsics.checkNotNull(item);
            Uri uri = this.getViewModel().getMediaSource().getCurrentUri();
            Intrinsics.checkNotNull(uri);
            this.bindSubtitleSource(item, uri);
         }

         this.getHandler().post(() -> attachPlayerView(player, this));
         // loadFinished keeps later ready calls from restarting playback or seeking back to the
         // saved position.
         if (!this.getViewModel().isLoadFinished()) {
            this.getHandler().post(() -> hideLoading(this));
            this.getViewModel().setLoadFinished(true);
            this.startPlaybackTimers();
            this.restorePosition();
         }
      } else if (!this.getViewModel().isLoadFinished()) {
         // Failure before the first success tries the next URI, releasing the failed player first;
         // when none are left, it posts the error and finishes. Failures after a successful load
         // are ignored.
         if (this.getViewModel().getMediaSource().advance(this, false)) {
            this.releaseMedia();
            this.loadMedia();
         } else {
            this.getHandler().post(() -> showErrorAndFinish(this));
         }
      }
   }

   public boolean hidesSystemBars() {
      return true;
   }

   /**
    * Reads the saved position by the talk's id, while saveProgress writes under its name. Only an
    * Integer value triggers a seek.
    */
   public final void restorePosition() {
      MovieItem item = this.getViewModel().getCurrentMedia();
      if (item != null) {
         MediaPlayer player = this.getViewModel().getMediaPlayer();
         if (player != null) {
            Number saved = this.getPrefsStore().getPosition(item.getId());
            if (saved instanceof Integer) {
               // Seeks one second before the saved point: 300 goes to 299, and 0 clamps to 0.
               player.seekTo(MathUtilsKt.clampDouble(saved.doubleValue() - 1, 0.0, player.getDurationSeconds()), result -> Unit.INSTANCE);
            }
         }
      }
   }

   @Override
   public void skipNext(MediaSessionController controller) {
      Intrinsics.checkNotNullParameter(controller, "a");
      this.seekBy(AppContext.shared.settings().getVideoSkipLengthButton(), false);
   }

   /**
    * Resumes only if the subtitle placeholder's tap paused playback.
    */
   @Override
   public void onRowAction(RewindSwitchRow sheet) {
      Intrinsics.checkNotNullParameter(sheet, "a");
      if (this.resumeAfterSubtitleTap) {
         this.resumeAfterSubtitleTap = false;
         this.startPlaybackTimers();
      }
   }

   @Override
   public void onSelectionChanged(DictionaryPanel panel) {
      Intrinsics.checkNotNullParameter(panel, "a");
   }

   /**
    * With auto replay on, seeks to 0 and, once the seek completes, plays and brings back hidden
    * controls; otherwise the activity finishes at the end.
    */
   @Override
   public void onEnded(MediaPlayer player) {
      Intrinsics.checkNotNullParameter(player, "a");
      if (AppContext.shared.settings().getVideoRepeat()) {
         MediaPlayer current = this.getViewModel().getMediaPlayer();
         if (current != null) {
            current.seekTo(0.0, new Function1() {
               @Override
               public Object invoke(Object result) {
                  MediaPlayer restarted = PlayerActivity.this.getViewModel().getMediaPlayer();
                  if (restarted != null) {
                     restarted.play();
                  }

                  ConstraintLayout control = (ConstraintLayout) PlayerActivity.this.findCachedViewById(ViewIds.control);
                  Intrinsics.checkNotNullExpressionValue(control, "control");
                  if (ViewUtils.isHidden(control)) {
                     PlayerActivity.this.showControls();
                  }

                  return Unit.INSTANCE;
               }
            });
         }
      } else {
         this.finish();
      }
   }

   /**
    * Settings sheet action: plays again if the sheet's opening paused playback.
    */
   @Override
   public void onActionSelected() {
      if (this.wasPlaying) {
         this.wasPlaying = false;
         this.startPlaybackTimers();
      }
   }

   /**
    * Red-backed toast with white text at alert size, used for skip and fullscreen labels.
    */
   public final void showOrientationToast(String message) {
      Intrinsics.checkNotNullParameter(message, "s");
      this.getMessageHelper().setBackgroundColor(Color.argb(144, 202, 8, 8));
      this.getMessageHelper().setTextColor(-1);
      this.getMessageHelper().setTextSize(AppContext.shared.getSizes().getAlert().getSize());
      HostActivity.showToast$default(this, message, 0.0F, null, 6, null);
   }

   /**
    * Translucent light toast with dark text at info size, used for the rewind limit notice.
    */
   public final void showInfoToast(String message) {
      Intrinsics.checkNotNullParameter(message, "s");
      this.getMessageHelper().setBackgroundColor(Color.parseColor("#90ffffff"));
      this.getMessageHelper().setTextColor(-16777216);
      this.getMessageHelper().setTextSize(AppContext.shared.getSizes().getInfo().getSize());
      HostActivity.showToast$default(this, message, 0.0F, null, 6, null);
   }

   /**
    * Volume changes only redraw while this activity is the tracker's current one.
    */
   @Override
   public void onSettingsChanged(SettingsWatcher watcher) {
      Intrinsics.checkNotNullParameter(watcher, "a");
      if (!Intrinsics.areEqual(AppContext.shared.getActivityTracker().getCurrent(), this)) {
         return;
      }

      this.updateControls();
   }

   /**
    * Clears the background flag before the base class runs, restarts the subtitle poll for a ready
    * player, and shows controls that were hidden.
    */
   @Override
   public void onEnterForeground() {
      this.getViewModel().setSeekEnabled(false);
      super.onEnterForeground();
      MediaPlayer player = this.getViewModel().getMediaPlayer();
      if (player != null && player.isReady()) {
         this.startPollTimer();
      }

      ConstraintLayout control = (ConstraintLayout) this.findCachedViewById(ViewIds.control);
      Intrinsics.checkNotNullExpressionValue(control, "control");
      if (ViewUtils.isHidden(control)) {
         this.showControls();
      }
   }

   /**
    * Initial value for the volume panel: the current device volume.
    */
   @Override
   public float getProgressValue() {
      return AppContext.shared.getDevice().getVolume(this);
   }

   /**
    * Resumes only if the dictionary tap paused playback.
    */
   @Override
   public void onDictionaryClosed() {
      if (this.resumeAfterDictionary) {
         this.resumeAfterDictionary = false;
         this.startPlaybackTimers();
      }
   }

   /**
    * Speed panel callback: applies the rate to the player if there is one, then redraws the label.
    */
   @Override
   public void onMultiplierChanged(float rate, View view) {
      Intrinsics.checkNotNullParameter(view, "v");
      MediaPlayer player = this.getViewModel().getMediaPlayer();
      if (player != null) {
         player.setPlaybackRate(rate);
      }

      this.updateControls();
   }

   /**
    * The cast to T erases, so the original throwable is thrown as is; callers write "throw
    * sneakyThrow(...)" and the return type is never produced.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Fade-out step for the control layer: progress 0..1 sets alpha 1..0, so 0.25 gives 0.75.
    */
   private final class AlphaSetter extends Lambda implements Function1 {
      AlphaSetter() {
         super(1);
      }

      public final void apply(float progress) {
         PlayerActivity.this.findCachedViewById(ViewIds.control).setAlpha(1 - progress);
      }

      @Override
      public Object invoke(Object progress) {
         this.apply(((Number) progress).floatValue());
         return Unit.INSTANCE;
      }
   }

   /**
    * Runs at the end of the fade-out: stops the seek bar tick, hides the controls and applies the
    * hidden system UI flags.
    */
   private final class HideAction extends Lambda implements Function0 {
      HideAction() {
         super(0);
      }

      public final void apply() {
         PlayerActivity.this.cancelProgressTimer();
         PlayerActivity.this.findCachedViewById(ViewIds.control).setVisibility(View.INVISIBLE);
         PlayerActivity.this.getContainer().setSystemUiVisibility(4871);
      }

      @Override
      public Object invoke() {
         this.apply();
         return Unit.INSTANCE;
      }
   }

   /**
    * Fade-in step: alpha follows progress directly, 0 to 1.
    */
   private final class ShowAlphaSetter extends Lambda implements Function1 {
      ShowAlphaSetter() {
         super(1);
      }

      public final void apply(float progress) {
         PlayerActivity.this.findCachedViewById(ViewIds.control).setAlpha(progress);
      }

      @Override
      public Object invoke(Object progress) {
         this.apply(((Number) progress).floatValue());
         return Unit.INSTANCE;
      }
   }
}
