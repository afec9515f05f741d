/*
 * Plays one talk's video full screen. onCreate finds the talk named in the intent, loads its video
 * into a VideoPlayerHost and stores the talk and its subtitle lists in a view model, and from then
 * on the host's callbacks drive the screen. While the video plays, background Timers poll the
 * host: every 100 ms for the seek bar and time labels, and every 300 ms for subtitle text, which
 * is posted back to the main handler before it touches any view. Three popups share one host view,
 * are built lazily, and send their events back here. Setting edits write preferences and then arm
 * one-shot timers, and each timer field is cancelled before it is replaced. The playback position
 * is saved on pause and offered back as a resume prompt on the first playable load.
 */
package com.dalvizo.talkdict;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.app.NotificationManagerCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvizo.ActionPopup;
import com.dalvizo.BaseActivity;
import com.dalvizo.ButtonAnimation;
import com.dalvizo.Dismissable;
import com.dalvizo.EmptyFragment;
import com.dalvizo.InfoPopup;
import com.dalvizo.JsonStateStore;
import com.dalvizo.KeyValueStore;
import com.dalvizo.MoviePlayerHost;
import com.dalvizo.MyButton;
import com.dalvizo.MyImageButton;
import com.dalvizo.Navigation2;
import com.dalvizo.PlayerSettingsPopup;
import com.dalvizo.PopupAction;
import com.dalvizo.PopupBase;
import com.dalvizo.SettingsCategoryFragment;
import com.dalvizo.SettingsDictFragment;
import com.dalvizo.TextUtils;
import com.dalvizo.TimeFormatter;
import com.dalvizo.Toasts;
import com.dalvizo.Utils;
import com.dalvizo.VideoPlayerHost;
import com.dalvizo.VisibilityTracker;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

/**
 * Implements the movie-host, visibility, fragment, popup and settings listener interfaces, so
 * every callback from those objects arrives on this one instance. They all share the view model,
 * the player host, the popups and the timer fields declared below, and each callback routes to one
 * of the private helpers.
 */
public final class VideoPlayerActivity extends BaseActivity implements MoviePlayerHost.MoviePlayerHostListener, VisibilityTracker.VisibilityListener, EmptyFragment.EmptyFragmentListener, PopupBase.PopupListener, PlayPopupController.Listener, SettingsCategoryFragment.CategoryListener, SettingsDictFragment.SettingsListener {
    public static final Companion Companion;
    /**
     * Placed into the empty-state container by onCreate. When no talk is loaded, updateControls
     * writes the unable-to-play message into its message view.
     */
    private final EmptyFragment placeholderFragment = new EmptyFragment();
    /**
     * Obtained from ViewModelProviders in onCreate, so the talk, the subtitle lists and the
     * timingApplied flag survive a recreated activity. Every path reading vm assumes onCreate has
     * already run.
     */
    private MyViewModel vm;
    /**
     * Settings popup. It stays null until getSettingsPopup first builds it, and onDestroy destroys
     * it and sets it back to null. handleBackPress and showControls both treat null as hidden.
     */
    private PlayerSettingsPopup popup;
    /**
     * Subtitle-options popup, opened from a category click in the settings popup. Built lazily and
     * destroyed in onDestroy, like the settings popup.
     */
    private InfoPopup subtitlePopup;
    /**
     * Speed popup. It is both a popup and a speed listener target, and onConfigurationChanged asks
     * it to update its layout.
     */
    private PlayPopupController speedPopup;
    private VideoPlayerHost host;
    /**
     * Started in onResume and stopped in onPause, so visibility callbacks only arrive while the
     * activity is resumed.
     */
    private final VisibilityTracker visibilityTracker = new VisibilityTracker(this, this);
    /**
     * Each of these five fields is null while idle. The matching cancel helper cancels the timer
     * and then nulls the field, and every start or schedule helper cancels first, so at most one
     * timer of each kind is pending.
     */
    private Timer subtitleTimer;
    private Timer progressTimer;
    private Timer controlsTimer;
    private Timer resumeTimer;
    private Timer syncTimer;
    /**
     * Maps a talk key to the whole-second position last written by savePlaybackPosition. Access it
     * only through getPositionStore, which creates it on first use.
     */
    private JsonStateStore positionStore;

    /**
     * Backs _$_findCachedViewById. The map is keyed by view id and created on the first lookup.
     */
    private HashMap _$_findViewCache;

    /**
     * Needs both the user preference and the system's notification permission for this app. With
     * notifications off, onPause therefore pauses playback even when the preference is on, and
     * onSettingChanged warns the user in that case.
     */
    private final boolean isBackgroundAudioEnabled() {
        return App.AppContext.getPlayerPreferences().isBackgroundAudio() && NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    /**
     * Creates the store on first call and returns the same instance afterwards. Both
     * offerResumePosition and savePlaybackPosition read and write through this one object.
     */
    private final JsonStateStore getPositionStore() {
        if (this.positionStore == null) {
            this.positionStore = new JsonStateStore(Strings.get("VideoPlayerActivity.1"));
        }
        return this.positionStore;
    }

    /**
     * Builds the popup on first call inside the POP_HOST view and registers this activity for both
     * popup and fragment events. It also clears the popup's background to fully transparent.
     * getSettingsItems checks the raw field first so that asking for items never builds the popup
     * as a side effect.
     */
    private final PlayerSettingsPopup getSettingsPopup() {
        if (this.popup == null) {
            View view = findViewById(ViewIds.POP_HOST);

            PlayerSettingsPopup p = new PlayerSettingsPopup(this, (ViewGroup) view, null, 4, null);
            p.setPopupListener(this);

            p.getRootLayout().setBackground(new ColorDrawable(Color.argb(0, 0, 0, 0)));
            p.getFragment().setListener(this);
            this.popup = p;
        }

        return this.popup;
    }

    /**
     * Built the same way as the settings popup, with the fragment listener set to this activity.
     * showSubtitleOptions reloads the fragment and onCategoryClick shows the popup, and both go
     * through this getter, so either can create it.
     */
    private final InfoPopup getSubtitlePopup() {
        if (this.subtitlePopup == null) {
            View view = findViewById(ViewIds.POP_HOST);

            InfoPopup infoPopup = new InfoPopup(this, (ViewGroup) view, null, 4, null);
            infoPopup.setPopupListener(this);

            infoPopup.getRootLayout().setBackground(new ColorDrawable(Color.argb(0, 0, 0, 0)));

            subtitlePopup = infoPopup;

            InfoPopup popup2 = this.subtitlePopup;
            if (popup2 != null) {
                popup2.getFragment().setListener(this);
            }
        }

        return this.subtitlePopup;
    }

    /**
     * Registers this activity twice: once as a popup listener for close and hide events, and once
     * as the controller's listener so speed changes reach onSpeedChanged.
     */
    private final PlayPopupController getSpeedPopup() {
        if (this.speedPopup == null) {
            View view = findViewById(ViewIds.POP_HOST);

            PlayPopupController p = new PlayPopupController(this, (ViewGroup) view);
            p.setPopupListener((PopupBase.PopupListener) this);
            p.setListener((PlayPopupController.Listener) this);
            this.speedPopup = p;
        }

        return this.speedPopup;
    }

    /**
     * Cancels any pending hide first so the timer cannot start a second fade over this one. The
     * 0.3 duration matches the fade-in started by showControls.
     */
    private final void fadeOutControls() {
        cancelControlsTimer();
        ((ConstraintLayout) _$_findCachedViewById(ViewIds.control)).startAnimation(new ButtonAnimation(0.3F, new ControlsFadeOutUpdate(this), new ControlsFadeOutEnd(this)));
    }

    /**
     * Styles the two subtitle lines and their background and hides all three, since
     * layoutSubtitles and the subtitle runnable decide later what shows. It then wires every
     * control button and both seek bars to their listeners. onCreate calls it after
     * setContentView, which the cached view lookups need.
     */
    private final void initViews() {
        LinearLayout subtitlebg = (LinearLayout) this._$_findCachedViewById(ViewIds.subtitlebg);
        subtitlebg.setPadding(Utils.dp(13), Utils.dp(6), Utils.dp(13), Utils.dp(6));
        subtitlebg = (LinearLayout) this._$_findCachedViewById(ViewIds.subtitlebg);
        subtitlebg.setVisibility(View.GONE);
        TextView subTitle1 = (TextView) this._$_findCachedViewById(ViewIds.subtitle1);
        subTitle1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        subTitle1 = (TextView) this._$_findCachedViewById(ViewIds.subtitle1);
        subTitle1.setTypeface(App.AppContext.getFonts().getSubtitleTypeface());
        ((TextView) _$_findCachedViewById(ViewIds.subtitle1)).setTextColor(Color.WHITE);
        subTitle1 = (TextView) this._$_findCachedViewById(ViewIds.subtitle1);
        subTitle1.setTextSize(((float) App.AppContext.getSubtitleMetrics().getBaseFont().getTextSize()));
        subTitle1 = (TextView) _$_findCachedViewById(ViewIds.subtitle1);
        subTitle1.setVisibility(View.GONE);
        TextView subTitle2 = (TextView) this._$_findCachedViewById(ViewIds.subtitle2);
        subTitle2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        subTitle2 = (TextView) this._$_findCachedViewById(ViewIds.subtitle2);
        subTitle2.setTypeface(App.AppContext.getFonts().getSubtitleTypeface());
        ((TextView) this._$_findCachedViewById(ViewIds.subtitle2)).setTextColor(Color.WHITE);
        subTitle2 = (TextView) this._$_findCachedViewById(ViewIds.subtitle2);
        subTitle2.setTextSize(((float) App.AppContext.getSubtitleMetrics().getBaseFont().getTextSize()));
        subTitle2 = (TextView) _$_findCachedViewById(ViewIds.subtitle2);
        subTitle2.setVisibility(View.GONE);
        this._$_findCachedViewById(ViewIds.container).setOnTouchListener(new ContainerTouchListener(this));
        ((MyButton) this._$_findCachedViewById(ViewIds.btnDone)).setOnClickListener(new DoneClickListener(this));
        ((MyImageButton) this._$_findCachedViewById(ViewIds.btnSettings)).setOnClickListener(new SettingsClickListener(this));
        ((MyImageButton) this._$_findCachedViewById(ViewIds.btnFullscreen)).setOnClickListener(new FullscreenClickListener(this));
        ((MyButton) this._$_findCachedViewById(ViewIds.btnSpeed)).setOnClickListener(new SpeedClickListener(this));
        ((MyImageButton) this._$_findCachedViewById(ViewIds.btnPlayPause)).setOnClickListener(new PlayPauseClickListener(this));
        ((MyImageButton) this._$_findCachedViewById(ViewIds.btnFF)).setOnClickListener(new ForwardClickListener(this));
        ((MyImageButton) this._$_findCachedViewById(ViewIds.btnRE)).setOnClickListener(new RewindClickListener(this));

        // A mutable flag handed to the seek bar listener, so the listener can record across its
        // callbacks whether the user is dragging. It starts false.
        final Ref.BooleanRef userSeeking = new Ref.BooleanRef();
        userSeeking.element = false;
        ((SeekBar) this._$_findCachedViewById(ViewIds.seekBar)).setOnSeekBarChangeListener(new SeekBarChangeListener(this, userSeeking));

        ((SeekBar) this._$_findCachedViewById(ViewIds.seekVolume)).setOnSeekBarChangeListener(new VolumeChangeListener(this));
    }

    /**
     * Offers to jump back only when the store holds an Integer for this talk's key. The saved
     * value must be above 3 and below the duration minus 10. For example, 120 saved on a
     * 600-second video passes (120 > 3 and 120 < 590) and shows a 5-second prompt, while 595 or 2
     * shows nothing. Any other stored type is ignored.
     */
    private final void offerResumePosition() {
        TalkItem talk = this.vm.getTalk();
        if (talk != null) {
            Object savedPosition = this.getPositionStore().get(talk.getKey());
            if (savedPosition instanceof Integer) {
                Number number = (Number) savedPosition;
                if (number.intValue() > 3) {
                    if (number.doubleValue() < this.host.getDuration() - (double) 10) {
                        showTimedPrompt(App.AppContext.getMessages().getResumeMessage(), 5, new ResumeConfirmAction(savedPosition, this), ResumeCancelAction.INSTANCE);
                    }
                }
            }
        }
    }

    /**
     * Pauses before giving up audio focus. startPlayback does the reverse, requesting focus with a
     * callback and then playing.
     */
    private final void pausePlayback() {
        this.host.pause();
        App.AppContext.getAudioFocus().abandon();
    }

    private final void startPlayback() {
        App.AppContext.getAudioFocus().request(new AudioFocusCallback(this));

        this.host.play();
    }

    /**
     * The five cancel helpers share this pattern. Nulling the field matters because a cancelled
     * java.util.Timer can never schedule again, so each start helper has to create a fresh Timer.
     */
    private final void cancelControlsTimer() {
        Timer timer = this.controlsTimer;
        if (timer != null) {
            timer.cancel();
            this.controlsTimer = null;
        }
    }

    private final void cancelProgressTimer() {
        Timer timer = this.progressTimer;
        if (timer != null) {
            timer.cancel();
            this.progressTimer = null;
        }
    }

    private final void cancelResumeTimer() {
        Timer timer = this.resumeTimer;
        if (timer != null) {
            timer.cancel();
            this.resumeTimer = null;
        }
    }

    private final void cancelSubtitleTimer() {
        Timer timer = this.subtitleTimer;
        if (timer != null) {
            timer.cancel();
            this.subtitleTimer = null;
        }
    }

    private final void cancelSyncTimer() {
        Timer timer = this.syncTimer;
        if (timer != null) {
            timer.cancel();
            this.syncTimer = null;
        }
    }

    /**
     * Polls every 100 ms after a 100 ms delay. It is started and cancelled from
     * onPlaybackStateChanged, so the seek bar only advances while the video plays.
     */
    private final void startProgressTimer() {
        cancelProgressTimer();
        this.progressTimer = new Timer();
        Timer timer = this.progressTimer;
        if (timer != null) {
            timer.schedule(new ProgressTask(this), 100L, 100L);
        }
    }

    /**
     * Fires once, 5000 ms plus the given delay after the call. showControls passes 300, giving
     * 5300 ms, and onPopupClosed passes 0, giving 5000 ms. Any earlier pending hide is dropped
     * first, so the clock restarts on every call.
     */
    private final void scheduleControlsHide(long delay) {
        this.cancelControlsTimer();
        this.controlsTimer = new Timer();
        Timer timer = this.controlsTimer;
        if (timer != null) {
            timer.schedule(new HideControlsTask(this, delay), 5000 + delay);
        }
    }

    /**
     * Runs on the subtitle Timer's thread. It looks up the line at the current time in each
     * enabled subtitle list, and indexAt returning -1 leaves that line empty. It swaps the two
     * lines when the swap preference is on, then hands the result to the main handler because
     * views may only change on the main thread. A failing JSON read is rethrown unchecked through
     * sneakyThrow.
     */
    private final void updateSubtitles(TalkItem talk) {
        try {
            // Converts to milliseconds after removing the talk's sync offset. For example, a
            // position of 12.5 s with an offset of 0.3 gives (12.5 - 0.3) * 1000 = 12200, and the
            // int cast truncates any fraction.
            int position = (int) ((this.host.getPosition() - talk.getSyncOffset()) * 1000.0);

            // Held in ObjectRef holders so the swap below can exchange the values before the
            // runnable captures them.
            Ref.ObjectRef<String> text1 = new Ref.ObjectRef<>();
            text1.element = "";
            ArrayList<JSONObject> sub;

            if (this.vm.getPrimarySubtitles() != null && App.AppContext.getPlayerPreferences().isEnglishSubtitleOn()) {
                SubtitleSet.Companion finder = SubtitleSet.Companion;
                sub = this.vm.getPrimarySubtitles();
                int p = finder.indexAt(position, sub);
                if (p != -1) {
                    sub = this.vm.getPrimarySubtitles();
                    text1.element = sub.get(p).getString("content");
                }
            }

            Ref.ObjectRef<String> text2 = new Ref.ObjectRef<>();
            text2.element = "";

            if (this.vm.getSecondarySubtitles() != null && App.AppContext.getPlayerPreferences().isTranslationSubtitleOn()) {
                SubtitleSet.Companion finder = SubtitleSet.Companion;
                sub = this.vm.getSecondarySubtitles();
                int p = finder.indexAt(position, sub);
                if (p != -1) {
                    sub = this.vm.getSecondarySubtitles();
                    text2.element = sub.get(p).getString("content");
                }
            }

            // With swap on, the secondary text goes to the first line. If only one list is
            // enabled, the lines simply trade the empty string.
            if (App.AppContext.getPlayerPreferences().isSubtitleSwapped()) {
                String tmp = text1.element;
                text1.element = text2.element;
                text2.element = tmp;
            }

            this.getMainHandler().post(new SubtitleTextRunnable(this, text1, text2));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * One-shot, 1000 ms after the last call. Several setting edits within a second collapse into a
     * single ResumeTask, because each call cancels the previous one.
     */
    private final void scheduleResume() {
        this.cancelResumeTimer();
        this.resumeTimer = new Timer();
        Timer timer = this.resumeTimer;
        if (timer != null) {
            timer.schedule(new ResumeTask(this), 1000L);
        }
    }

    /**
     * Starts at once with no delay, then repeats every 300 ms, each tick reaching updateSubtitles
     * through SubtitleTask.
     */
    private final void startSubtitleTimer() {
        cancelSubtitleTimer();
        this.subtitleTimer = new Timer();
        Timer timer = this.subtitleTimer;
        if (timer != null) {
            timer.schedule(new SubtitleTask(this), 0L, 300L);
        }
    }

    /**
     * Runs a save 1000 ms after the most recent sync-timing edit. Rapid adjustments therefore
     * produce one SyncSaveTask run instead of one per change.
     */
    private final void scheduleSyncSave() {
        cancelSyncTimer();
        this.syncTimer = new Timer();
        Timer timer = this.syncTimer;
        if (timer != null) {
            timer.schedule(new SyncSaveTask(this), 1000L);
        }
    }

    /**
     * Writes the position as whole seconds, so 125.7 is stored as 125. It saves the store
     * immediately, then records the fraction played in the history progress store, for example
     * 125.7 / 600 ≈ 0.2095. The duration check skips that fraction when the duration is zero or
     * less, which would otherwise divide by zero. Nothing happens when there is no talk.
     */
    private final void savePlaybackPosition() {
        TalkItem talk = this.vm.getTalk();
        if (talk != null) {
            KeyValueStore store = this.getPositionStore();
            String key = talk.getKey();
            store.put(key, Integer.valueOf((int) this.host.getPosition()));
            this.getPositionStore().save();
            if (this.host.getDuration() > 0) {
                ProgressStore progressStore = App.AppContext.getHistory().getProgressStore();
                key = talk.getKey();
                double position = this.host.getPosition();
                progressStore.setProgress(key, (float) (position / this.host.getDuration()));
            }
        }
    }

    /**
     * Makes the control layer visible and fades it in. It then arms the auto-hide only when a talk
     * is loaded and the settings popup is absent or hidden. With no talk, the controls stay on
     * screen because no hide is scheduled.
     */
    private final void showControls() {
        FrameLayout popHost = (FrameLayout) this._$_findCachedViewById(ViewIds.POP_HOST);
        popHost.setSystemUiVisibility(0x600);
        ((ConstraintLayout) this._$_findCachedViewById(ViewIds.control)).setVisibility(View.VISIBLE);
        ((ConstraintLayout) this._$_findCachedViewById(ViewIds.control)).startAnimation(new ButtonAnimation(0.3F, new ControlsFadeInUpdate(this), ControlsFadeInEnd.INSTANCE));

        if (this.vm.getTalk() != null) {
            PlayerSettingsPopup playerSettingsPopup = this.popup;
            // A settings popup that was never built counts as dismissed.
            boolean isDismissed = playerSettingsPopup != null ? playerSettingsPopup.isHidden() : true;

            if (isDismissed) {
                this.scheduleControlsHide(300L);
            }
        }
    }

    /**
     * Only forwards to updateControls. onCreate calls it once after initViews.
     */
    private final void refreshLayout() {
        this.updateControls();
    }

    /**
     * Places the subtitle background vertically inside the subtitle layout. It reads the landscape
     * or portrait offset depending on whether the layout is wider than it is tall, and always pins
     * the background to both horizontal edges of the parent.
     */
    private final void layoutSubtitles() {
        ConstraintLayout subtitle = (ConstraintLayout) this._$_findCachedViewById(ViewIds.subtitle);
        Rect bounds = Navigation2.getBounds(subtitle);

        float offset;
        if (bounds.width() > bounds.height()) {
            offset = App.AppContext.getPlayerPreferences().getLandscapeY();
        } else {
            offset = App.AppContext.getPlayerPreferences().getPortraitY();
        }

        // The vertical middle of the layout raised by 60 dp. For example, a height of 1000 px with
        // dp(60) equal to 180 px gives 500 - 180 = 320.
        int centerY = bounds.height() / 2 - Utils.dp(60);

        ConstraintSet constraintSet = new ConstraintSet();
        LinearLayout subtitlebg = (LinearLayout) _$_findCachedViewById(ViewIds.subtitlebg);
        constraintSet.constrainWidth(subtitlebg.getId(), -2);
        subtitlebg = (LinearLayout) this._$_findCachedViewById(ViewIds.subtitlebg);
        constraintSet.constrainHeight(subtitlebg.getId(), -2);
        subtitlebg = (LinearLayout) this._$_findCachedViewById(ViewIds.subtitlebg);
        constraintSet.connect(subtitlebg.getId(), 2, 0, 2);
        subtitlebg = (LinearLayout) this._$_findCachedViewById(ViewIds.subtitlebg);
        constraintSet.connect(subtitlebg.getId(), 1, 0, 1);

        int side;

        // Negative offsets anchor to the top edge, others to the bottom edge.
        if (offset < (float) 0) {
            side = 3;
            LinearLayout topBg = (LinearLayout) this._$_findCachedViewById(ViewIds.subtitlebg);
            // For the top anchor, the lerp weight is 1 + offset. An offset of -1 passes 0, and
            // -0.25 passes 0.75, between the dp(8) edge margin and centerY.
            constraintSet.setMargin(topBg.getId(), side, Utils.lerp(Utils.dp(8), centerY, 1 + offset));
        } else {
            side = 4;

            LinearLayout bottomBg = (LinearLayout) this._$_findCachedViewById(ViewIds.subtitlebg);
            // For the bottom anchor the ends are reversed and the offset itself is the weight. An
            // offset of 0 passes 0 and an offset of 1 passes 1, between centerY and dp(8).
            constraintSet.setMargin(bottomBg.getId(), side, Utils.lerp(centerY, Utils.dp(8), offset));
        }

        // Connects the background to the same side that just received the margin, so the margin
        // has an edge to measure from. applyTo then applies these constraints to the subtitle
        // background inside the subtitle layout.
        LinearLayout anchoredBg = (LinearLayout) this._$_findCachedViewById(ViewIds.subtitlebg);
        constraintSet.connect(anchoredBg.getId(), side, 0, side);
        constraintSet.applyTo((ConstraintLayout) this._$_findCachedViewById(ViewIds.subtitle));
    }

    /**
     * Formats the elapsed and remaining times and moves the seek bar. For example, 3725.4 s
     * elapsed gives p = 3725, e = 62, e1 = 1, p = 5 and e2 = 2, so the label reads "1:02:05".
     * Under one hour the hour part is dropped, as in "04:35".
     */
    private final void updateTimeLabels() {
        double elapsed = this.host.getPosition();
        double duration = this.host.getDuration();

        int p = (int) elapsed;

        int e = p / 60;
        int e1 = e / 60;
        p -= e * 60;
        // The minutes within the hour, kept in 0..59 by Utils.clamp. For 62 total minutes, 62 -
        // 1*60 gives 2.
        int e2 = Utils.clamp(e - e1 * 60, 0, 59);
        String elapsedText;

        if (e1 > 0) {
            elapsedText = String.format("%d:%02d:%02d", e1, e2, p);
        } else {
            elapsedText = String.format("%02d:%02d", e2, p);
        }

        // Both times are truncated to whole seconds before subtracting. For example, a duration of
        // 4000 with 3725.4 elapsed gives p = 275, e = 4, e1 = 0 and p = 35, so the label reads "-
        // 04:35".
        p = (int) duration - (int) elapsed;
        e = p / 60;
        e1 = e / 60;
        p -= e * 60;
        e2 = Utils.clamp(e - e1 * 60, 0, 59);

        String remainText;
        if (e1 > 0) {
            remainText = String.format("- %d:%02d:%02d", e1, e2, p);
        } else {
            remainText = String.format("- %02d:%02d", e2, p);
        }

        // Seek progress is elapsed divided by duration, times 1000: 3725.4 / 4000 gives 931. A
        // zero or negative duration sets 0 instead, so no division happens.
        if (duration > (double) 0) {
            SeekBar seekBar = (SeekBar) this._$_findCachedViewById(ViewIds.seekBar);
            seekBar.setProgress((int) (elapsed / duration * (double) 1000));
        } else {
            SeekBar seekBar = (SeekBar) this._$_findCachedViewById(ViewIds.seekBar);
            seekBar.setProgress(0);
        }

        TextView label = (TextView) this._$_findCachedViewById(ViewIds.txtElapsed);
        label.setText(elapsedText);
        label = (TextView) this._$_findCachedViewById(ViewIds.txtRemain);
        label.setText(remainText);
    }

    /**
     * Rebuilds the whole control bar from the current state. It runs on create, resume,
     * configuration change, speed change, fragment shown and visibility change. It clones the
     * bottom bar's existing constraints so only the listed margins and the volume width change.
     * Small screens get 10 dp margins and an 80 dp volume bar, and other screens 20 dp and 100 dp.
     */
    private final void updateControls() {
        ConstraintSet constraintSet;
        int volumeId;
        if (App.AppContext.getDevice().isSmallScreen()) {
            constraintSet = new ConstraintSet();
            constraintSet.clone((ConstraintLayout) this._$_findCachedViewById(ViewIds.controlBottom));
            MyImageButton button = (MyImageButton) this._$_findCachedViewById(ViewIds.btnRE);

            constraintSet.setMargin(button.getId(), 7, Utils.dp(10));
            button = (MyImageButton) this._$_findCachedViewById(ViewIds.btnPlayPause);
            constraintSet.setMargin(button.getId(), 6, Utils.dp(10));

            button = (MyImageButton) this._$_findCachedViewById(ViewIds.btnPlayPause);
            constraintSet.setMargin(button.getId(), 7, Utils.dp(10));

            button = (MyImageButton) this._$_findCachedViewById(ViewIds.btnFF);
            constraintSet.setMargin(button.getId(), 6, Utils.dp(10));

            SeekBar volumeBar = (SeekBar) this._$_findCachedViewById(ViewIds.seekVolume);
            volumeId = volumeBar.getId();

            constraintSet.constrainWidth(volumeId, Utils.dp(80));
            constraintSet.applyTo((ConstraintLayout) this._$_findCachedViewById(ViewIds.controlBottom));
        } else {
            constraintSet = new ConstraintSet();
            constraintSet.clone((ConstraintLayout) this._$_findCachedViewById(ViewIds.controlBottom));
            MyImageButton button = (MyImageButton) this._$_findCachedViewById(ViewIds.btnRE);

            constraintSet.setMargin(button.getId(), 7, Utils.dp(20));
            button = (MyImageButton) this._$_findCachedViewById(ViewIds.btnPlayPause);
            constraintSet.setMargin(button.getId(), 6, Utils.dp(20));
            button = (MyImageButton) this._$_findCachedViewById(ViewIds.btnPlayPause);

            constraintSet.setMargin(button.getId(), 7, Utils.dp(20));
            button = (MyImageButton) this._$_findCachedViewById(ViewIds.btnFF);
            constraintSet.setMargin(button.getId(), 6, Utils.dp(20));

            SeekBar volumeBar = (SeekBar) this._$_findCachedViewById(ViewIds.seekVolume);
            volumeId = volumeBar.getId();

            constraintSet.constrainWidth(volumeId, Utils.dp(100));
            constraintSet.applyTo((ConstraintLayout) this._$_findCachedViewById(ViewIds.controlBottom));
        }

        ((MyButton) this._$_findCachedViewById(ViewIds.btnSpeed)).setType(MyButton.ButtonType.Info);
        ((MyButton) this._$_findCachedViewById(ViewIds.btnSpeed)).setRoundCorner(true);
        Button speedButton = (MyButton) _$_findCachedViewById(ViewIds.btnSpeed);

        // One decimal place, so a speed of 1.5 reads "x 1.5".
        String speedText = String.format("x %.1f", this.host.getSpeed());

        speedButton.setText(speedText);
        SeekBar volumeBar = (SeekBar) this._$_findCachedViewById(ViewIds.seekVolume);
        // The device volume fraction is scaled by 1000, and the volume icon is chosen from that
        // same progress, so a progress of 0 shows the volume-off icon.
        volumeBar.setProgress((int) (App.AppContext.getDevice().getVolume(this) * 1000));

        MyImageButton imageButton = (MyImageButton) this._$_findCachedViewById(ViewIds.btnVolume);

        volumeBar = (SeekBar) this._$_findCachedViewById(ViewIds.seekVolume);
        imageButton.setImageDrawable(volumeBar.getProgress() > 0 ? App.AppContext.getIcons().getVolumeOnIcon() : App.AppContext.getIcons().getVolumeOffIcon());

        imageButton = (MyImageButton) this._$_findCachedViewById(ViewIds.btnPlayPause);
        imageButton.setImageDrawable(this.host.isPlaying() ? App.AppContext.getIcons().getPauseIcon() : App.AppContext.getIcons().getPlayIcon());

        imageButton = (MyImageButton) this._$_findCachedViewById(ViewIds.btnFullscreen);
        // The fullscreen button shows its exit icon whenever the view model's initialized flag is
        // set, and its enter icon otherwise.
        imageButton.setImageDrawable(this.vm.isInitialized() ? App.AppContext.getIcons().getExitFullscreenIcon() : App.AppContext.getIcons().getFullscreenIcon());
        ((MyImageButton) this._$_findCachedViewById(ViewIds.btnRE)).setImageDrawable(App.AppContext.getIcons().getRewindIcon());
        ((MyImageButton) this._$_findCachedViewById(ViewIds.btnFF)).setImageDrawable(App.AppContext.getIcons().getForwardIcon());
        ((MyImageButton) this._$_findCachedViewById(ViewIds.btnSettings)).setImageDrawable(App.AppContext.getIcons().getSettingsIcon());
        ((MyImageButton) this._$_findCachedViewById(ViewIds.btnVolume)).setColorFilter(Color.parseColor("#000000"));
        ((MyImageButton) this._$_findCachedViewById(ViewIds.btnPlayPause)).setColorFilter(Color.parseColor("#000000"));
        ((MyImageButton) this._$_findCachedViewById(ViewIds.btnFullscreen)).setColorFilter(Color.parseColor("#000000"));
        ((MyImageButton) this._$_findCachedViewById(ViewIds.btnRE)).setColorFilter(Color.parseColor("#000000"));
        ((MyImageButton) this._$_findCachedViewById(ViewIds.btnFF)).setColorFilter(Color.parseColor("#000000"));
        ((MyImageButton) this._$_findCachedViewById(ViewIds.btnSettings)).setColorFilter(Color.parseColor("#000000"));

        // A loaded talk shows the video container and hides the empty state. Without a talk, the
        // container is hidden and the placeholder shows the unable-to-play message.
        if (this.vm.getTalk() != null) {
            FrameLayout container = (FrameLayout) this._$_findCachedViewById(ViewIds.container);
            container.setVisibility(View.VISIBLE);
            LinearLayout empty = (LinearLayout) this._$_findCachedViewById(ViewIds.empty);
            empty.setVisibility(View.INVISIBLE);
        } else {
            FrameLayout container = (FrameLayout) this._$_findCachedViewById(ViewIds.container);
            container.setVisibility(View.INVISIBLE);
            LinearLayout empty = (LinearLayout) this._$_findCachedViewById(ViewIds.empty);
            empty.setVisibility(View.VISIBLE);
            TextView messageView = this.placeholderFragment.getMessageView();
            if (messageView != null) {
                messageView.setText(R.string.empty_unable_to_play);
            }

            // With no talk, showControls arms no hide timer, so the controls stay visible beside
            // the empty state.
            this.showControls();
        }

        // Runs in both branches, so the labels and seek bar always match the host after any
        // refresh.
        this.updateTimeLabels();
    }

    /**
     * Reports the same combined preference-and-notification check that onPause uses.
     */
    @Override
    public boolean canPlayInBackground() {
        return this.isBackgroundAudioEnabled();
    }

    public VideoPlayerActivity() {
    }

    /**
     * These static methods each forward to the private field or method named after access$, taking
     * the activity as an explicit argument. They do nothing beyond the forward.
     */
    public static final VideoPlayerHost access$getHost$p(VideoPlayerActivity activity) {
        return activity.host;
    }

    public static final PlayerSettingsPopup access$getSettingsPopup(VideoPlayerActivity activity) {
        return activity.getSettingsPopup();
    }

    public static final PlayPopupController access$getSpeedPopup(VideoPlayerActivity activity) {
        return activity.getSpeedPopup();
    }

    public static final MyViewModel access$getVm$p(VideoPlayerActivity activity) {
        return activity.vm;
    }

    public static final void access$fadeOutControls(VideoPlayerActivity activity) {
        activity.fadeOutControls();
    }

    public static final void access$pausePlayback(VideoPlayerActivity activity) {
        activity.pausePlayback();
    }

    public static final void access$startPlayback(VideoPlayerActivity activity) {
        activity.startPlayback();
    }

    public static final void access$cancelControlsTimer(VideoPlayerActivity activity) {
        activity.cancelControlsTimer();
    }

    public static final void access$cancelProgressTimer(VideoPlayerActivity activity) {
        activity.cancelProgressTimer();
    }

    public static final void access$startProgressTimer(VideoPlayerActivity activity) {
        activity.startProgressTimer();
    }

    public static final void access$showControls(VideoPlayerActivity activity) {
        activity.showControls();
    }

    public static final void access$layoutSubtitles(VideoPlayerActivity activity) {
        activity.layoutSubtitles();
    }

    public static final void access$updateTimeLabels(VideoPlayerActivity activity) {
        activity.updateTimeLabels();
    }

    public static final void access$updateControls(VideoPlayerActivity activity) {
        activity.updateControls();
    }

    public static final void access$scheduleControlsHide(VideoPlayerActivity activity, long delay) {
        activity.scheduleControlsHide(delay);
    }

    public static final void access$updateSubtitles(VideoPlayerActivity activity, TalkItem talk) {
        activity.updateSubtitles(talk);
    }

    /**
     * A null talk fails the instanceof test, so the app name becomes the title.
     */
    @Override
    public String getMediaTitle() {
        TalkItem talk = this.vm.getTalk();
        if (talk instanceof TalkItem) {
            return talk.getTitle();
        }
        return App.AppContext.getAppName();
    }

    @Override
    public boolean isPlaying() {
        return this.host.isPlaying();
    }

    /**
     * Both seek directions use the button skip length from preferences, negated for backward, and
     * go through seekBy.
     */
    @Override
    public void seekBackward() {
        this.seekBy(-App.AppContext.getPlayerPreferences().getSkipLengthButton());
    }

    @Override
    public void seekForward() {
        this.seekBy(App.AppContext.getPlayerPreferences().getSkipLengthButton());
    }

    @Override
    public void onPauseRequested() {
        this.pausePlayback();
    }

    @Override
    public void onPlayRequested() {
        this.startPlayback();
    }

    /**
     * Describes the rows of the selected settings category as maps. Each map has a label and a
     * type, and may add a key, a default, options or default0. The category string is matched by
     * hashCode and then confirmed with equals, and any other category gives an empty list. Until
     * the settings popup exists, the result is also empty.
     */
    @Override
    public ArrayList<HashMap<String, Object>> getSettingsItems() {
        if (this.popup == null) {
            return new ArrayList<>();
        }

        HashMap<String, Object> item2;
        String category = this.getSettingsPopup().getFragment().getSelectedCategory();
        switch (category.hashCode()) {
            case -1995853768: {
                HashMap<String, Object> item;
                if (category.equals("Subtitle")) {
                    ArrayList items = new ArrayList();

                    // The primary list only counts as present when the UI language is not English,
                    // which matches onCreate filling that list only in that case.
                    boolean hasSub1 = this.vm.getPrimarySubtitles() != null && !App.AppContext.getLanguages().getLanguageCode().equals("en");
                    boolean hasSub2 = this.vm.getSecondarySubtitles() != null;

                    boolean showSubEnglish = hasSub1 && App.AppContext.getPlayerPreferences().isEnglishSubtitleOn();
                    boolean showSubTranslation = hasSub2 && App.AppContext.getPlayerPreferences().isTranslationSubtitleOn();
                    new HashMap();
                    // The On / Off section appears when at least one list exists. The translation
                    // row comes first, then the English row, and each font-size row appears only
                    // while its subtitle is switched on.
                    if (hasSub1 || hasSub2) {
                        item2 = new HashMap();
                        item2.put("label", "On / Off");
                        item2.put("type", "section");
                        items.add(item2);

                        if (hasSub2) {
                            item = new HashMap();
                            item.put("key", "subtitleTranslation");
                            item.put("label", App.AppContext.getLanguages().getLanguageName(App.AppContext.getLanguages().getLanguageCode()));
                            item.put("type", "switch");
                            item.put("default", App.AppContext.getPlayerPreferences().isTranslationSubtitleOn());

                            items.add(item);

                            if (showSubTranslation) {
                                item = new HashMap();
                                item.put("key", "subtitleSize2");
                                item.put("label", "  Font Size");
                                item.put("type", "radio");
                                ArrayList options = new ArrayList();

                                // The options run from the minimum size up to the maximum, with
                                // the default marked. For example, min 10, default 14 and max 18
                                // give "10" to "13", then "14 (default)", then "15" to "18". If
                                // the minimum is not below the default, the first loop adds
                                // nothing.
                                int defaultSize = App.AppContext.getSubtitleMetrics().getDefaultSize2();
                                int currentSize = App.AppContext.getPlayerPreferences().getSubtitleSize2();

                                int i;
                                for (i = App.AppContext.getSubtitleMetrics().getMinSize(); i < defaultSize; ++i) {
                                    options.add(String.valueOf(i));
                                }

                                options.add(String.valueOf(defaultSize) + " (default)");

                                int maxSize = App.AppContext.getSubtitleMetrics().getMaxSize();
                                for (i = defaultSize + 1; i <= maxSize; ++i) {
                                    options.add(String.valueOf(i));
                                }

                                item.put("options", options);
                                // The default string is built the same way as the option text, so
                                // the current size matches one entry, for example "14 (default)".
                                item.put("default", currentSize == defaultSize ? String.valueOf(currentSize) + " (default)" : String.valueOf(currentSize));
                                items.add(item);
                            }
                        }

                        if (hasSub1) {
                            item = new HashMap();
                            item.put("key", "subtitleEnglish");
                            item.put("label", "English");
                            item.put("type", "switch");
                            item.put("default", App.AppContext.getPlayerPreferences().isEnglishSubtitleOn());
                            items.add(item);

                            if (showSubEnglish) {
                                item = new HashMap();
                                item.put("key", "subtitleSize1");
                                item.put("label", "  Font Size");
                                item.put("type", "radio");
                                ArrayList options = new ArrayList();

                                int defaultSize = App.AppContext.getSubtitleMetrics().getDefaultSize1();
                                int currentSize = App.AppContext.getPlayerPreferences().getSubtitleSize1();

                                int i;
                                for (i = App.AppContext.getSubtitleMetrics().getMinSize(); i < defaultSize; ++i) {
                                    options.add(String.valueOf(i));
                                }

                                options.add(String.valueOf(defaultSize) + " (default)");

                                int maxSize = App.AppContext.getSubtitleMetrics().getMaxSize();
                                for (i = defaultSize + 1; i <= maxSize; ++i) {
                                    options.add(String.valueOf(i));
                                }

                                item.put("options", options);
                                item.put("default", currentSize == defaultSize ? String.valueOf(currentSize) + " (default)" : String.valueOf(currentSize));
                                items.add(item);
                            }
                        }

                        // The swap switch only makes sense when both lines show, so it is added
                        // only then, under a blank section.
                        if (showSubEnglish && showSubTranslation) {
                            item = new HashMap();
                            item.put("label", "");
                            item.put("type", "section");
                            items.add(item);

                            item = new HashMap();
                            item.put("key", "subtitleSwap");
                            item.put("label", App.AppContext.getLanguages().getShortLanguageName(App.AppContext.getLanguages().getLanguageCode()) + " first");
                            item.put("type", "switch");
                            item.put("default", App.AppContext.getPlayerPreferences().isSubtitleSwapped());
                            items.add(item);
                        }
                    }

                    if (showSubEnglish || showSubTranslation) {
                        item = new HashMap();
                        item.put("label", "Position");
                        item.put("type", "section");
                        items.add(item);

                        item = new HashMap();
                        FrameLayout popHost = (FrameLayout) this._$_findCachedViewById(ViewIds.POP_HOST);
                        int width = popHost.getWidth();
                        popHost = (FrameLayout) this._$_findCachedViewById(ViewIds.POP_HOST);
                        float y;
                        // The slider follows the current shape of the popup host. When it is
                        // narrower than it is tall, the portrait Y key and value are used, and
                        // otherwise the landscape ones.
                        if (width < popHost.getHeight()) {
                            item.put("key", "subtitlePortraitY");
                            item.put("label", "Y (Portrait)");
                            item.put("type", "slider");
                            y = App.AppContext.getPlayerPreferences().getPortraitY();
                        } else {
                            item.put("key", "subtitleLandscapeY");
                            item.put("label", "Y (Landscape)");
                            item.put("type", "slider");
                            y = App.AppContext.getPlayerPreferences().getLandscapeY();
                        }

                        // Stored range is -1..1, the slider works in 0..1.
                        item.put("default", (y + 1) / 2);
                        items.add(item);

                        if (showSubEnglish && showSubTranslation) {
                            item = new HashMap();
                            item.put("key", "subtitleGap");
                            item.put("label", "Gap");
                            item.put("type", "slider");
                            // Same mapping as the Y slider: a stored gap of 0 becomes slider 0.5,
                            // and -1 becomes 0.
                            item.put("default", (App.AppContext.getPlayerPreferences().getSubtitleGap() + 1) / 2);
                            items.add(item);
                        }

                        item = new HashMap();
                        item.put("label", "Sync Timing of This Talk");
                        item.put("type", "section");
                        items.add(item);

                        item = new HashMap();
                        item.put("key", "syncTiming");
                        item.put("label", "Sync Timing");
                        item.put("type", "syncTiming");

                        TalkItem talk = this.vm.getTalk();
                        // Without a talk, both the current offset and the reference offset fall
                        // back to 0.0.
                        item.put("default", talk != null ? talk.getSyncOffset() : 0.0);

                        talk = this.vm.getTalk();
                        item.put("default0", talk != null ? talk.getDefaultSyncOffset() : 0.0);
                        items.add(item);

                        item = new HashMap();
                        item.put("label", "\"Sync Timing affects to TEDICT, TEDICTisy and Repeat Player as well\"");
                        item.put("type", "info");
                        items.add(item);
                    }

                    return items;
                }
                break;
            }
            case -1901885695: {
                // Skip lengths are shown as labels such as "10 sec" or "1 min". onSettingChanged
                // turns the chosen label back into seconds.
                if (category.equals("Player")) {
                    ArrayList items = new ArrayList();

                    HashMap item = new HashMap();
                    item.put("label", "Skip Length");
                    item.put("type", "section");
                    items.add(item);

                    item = new HashMap();
                    item.put("key", "videoSkipLengthButton");
                    item.put("label", this.getResources().getString(R.string.fa_backward) + " / " + this.getResources().getString(R.string.fa_forward) + " button");
                    item.put("type", "radio");
                    ArrayList list = new ArrayList();

                    list.add("5 sec");
                    list.add("10 sec");
                    list.add("15 sec");
                    list.add("30 sec");
                    list.add("1 min");
                    list.add("2 min");
                    list.add("5 min");

                    item.put("options", list);
                    // Values of 60 or more become whole minutes: 120 reads "2 min" and 15 reads
                    // "15 sec", matching the option strings above.
                    item.put("default", App.AppContext.getPlayerPreferences().getSkipLengthButton() >= 60 ? App.AppContext.getPlayerPreferences().getSkipLengthButton() / 60 + " min" : App.AppContext.getPlayerPreferences().getSkipLengthButton() + " sec");

                    items.add(item);

                    item = new HashMap();
                    item.put("key", "videoSkipLengthSwipe");
                    item.put("label", "Screen Double Tap\n(Swipe Left/Right)");
                    item.put("type", "radio");
                    list = new ArrayList();

                    // The swipe skip offers every whole second from 1 to 60.
                    for (int i1 = 1; i1 <= 60; ++i1) {
                        list.add(i1 + " sec");
                    }

                    item.put("options", list);
                    item.put("default", App.AppContext.getPlayerPreferences().getSkipLengthSwipe() + " sec");
                    items.add(item);

                    item2 = new HashMap();
                    item2.put("label", "");
                    item2.put("type", "section");
                    items.add(item2);

                    item2 = new HashMap();
                    item2.put("key", "videoBackground");
                    item2.put("label", "Background (Audio)");
                    item2.put("type", "switch");
                    // The switch shows the effective state, so it reads off while notifications
                    // are disabled, even when the preference is on.
                    item2.put("default", this.isBackgroundAudioEnabled());
                    items.add(item2);

                    return items;
                }
            }
        }

        return new ArrayList();
    }

    /**
     * These interface methods have no role on this screen. Each one calls Utils.debugAssert with a
     * false condition and returns a neutral value.
     */
    @Override
    public ArrayList<String> getSettingsLabels(boolean forHeader) {
        Utils.debugAssert(this, false);
        return new ArrayList();
    }

    /**
     * Any category click opens the subtitle-options popup anchored to the clicked view. The label
     * is not used.
     */
    @Override
    public void onCategoryClick(String label, View anchorView) {
        this.getSubtitlePopup().show(anchorView);
    }

    /**
     * Applies the new speed to the host, then refreshes the controls so the speed button text
     * matches.
     */
    @Override
    public void onSpeedChanged(float speed, View anchorView) {
        this.host.setSpeed(speed);
        this.updateControls();
    }

    @Override
    public float getPlaybackSpeed() {
        return this.host.getSpeed();
    }

    /**
     * Passes the target, with the bounds 0 and duration, to Utils.clamp before seeking, and then
     * shows a toast. For example, at 5 s a seek of -10 targets -5, which is clamped to 0. Forward
     * toasts put the time before the forward glyph, and backward toasts put the backward glyph
     * before the time.
     */
    public final void seekBy(int seconds) {
        VideoPlayerHost playerHost = this.host;
        double target = playerHost.getPosition() + seconds;
        playerHost.seekTo(Utils.clamp(target, 0.0, this.host.getDuration()), SeekCompletion.INSTANCE);
        StringBuilder builder;
        String tail;
        if (seconds >= 0) {
            builder = new StringBuilder();
            builder.append(TimeFormatter.format(seconds));
            builder.append(' ');
            tail = getResources().getString(R.string.fa_forward);
        } else {
            builder = new StringBuilder();
            builder.append(getResources().getString(R.string.fa_backward));
            builder.append(' ');
            tail = TimeFormatter.format(-seconds);
        }
        Toasts.show$default(this, builder.append(tail).toString(), 0.0F, null, 6, null);
    }

    /**
     * The order here is the tab order. The strings must match the case labels in getSettingsItems.
     */
    @Override
    public ArrayList<String> getCategories() {
        return new ArrayList<>(Arrays.asList("Player", "Subtitle"));
    }

    @Override
    public String getMediaSubtitle() {
        return App.AppContext.getMediaSubtitle();
    }

    /**
     * The onFinished callback is never invoked from here.
     */
    @Override
    public void onBackPressRequested(Function1<? super Boolean, Unit> onFinished) {
        Utils.debugAssert(this, false);
    }

    /**
     * Ignores changes while another activity is current, so controls only refresh for the one the
     * user sees.
     */
    @Override
    public void onVisibilityChanged(VisibilityTracker a) {
        Object current = App.AppContext.getActivityTracker().getCurrentActivity();
        if (current == null || !current.equals(this)) {
            return;
        } else {
            this.updateControls();
        }
    }

    @Override
    public boolean onBackKeyIntercepted() {
        Utils.debugAssert(this, false);
        return true;
    }

    /**
     * The placeholder finishing ends the whole activity.
     */
    @Override
    public void onFragmentFinished(EmptyFragment fragment) {
        this.finish();
    }

    @Override
    public void onFragmentShown(EmptyFragment fragment) {
        this.updateControls();
    }

    /**
     * Compares against getSubtitlePopup(), which builds that popup if it doesn't exist yet.
     * Closing the subtitle popup clears the settings category selection, and closing any popup
     * restarts the 5000 ms auto-hide.
     */
    @Override
    public void onPopupClosed(PopupBase a) {
        if (a.equals(this.getSubtitlePopup())) {
            this.getSettingsPopup().getFragment().clearSelection();
        }

        this.scheduleControlsHide(0L);
    }

    /**
     * Cancels any pending auto-hide, so the controls remain while the popup state changes.
     */
    @Override
    public void onPopupHidden(PopupBase a) {
        a.equals(this.getSubtitlePopup());
        this.cancelControlsTimer();
    }

    @Override
    public void onAction(ActionPopup f, Function1<? super PopupAction, Unit> onAction) {
        Utils.debugAssert(this, false);
    }

    /**
     * Every playable report posts PlayableRunnable. The first one per view model also posts
     * FirstPlayableRunnable, starts playback and may offer a resume. The flag is set before
     * playback starts, so later playable reports skip this block, including those after the
     * activity is recreated.
     */
    @Override
    public void onLoadChanged(MoviePlayerHost a, boolean playable) {
        Utils.log(this, new String[]{"VideoPlayerActivity -onMoviePlayerHostLoadChanged playable: " + playable});
        if (playable) {
            this.getMainHandler().post(new PlayableRunnable(this));

            if (!this.vm.isTimingApplied()) {
                this.getMainHandler().post(new FirstPlayableRunnable(this));
                this.vm.setTimingApplied(true);
                this.startPlayback();
                this.offerResumePosition();
            }
        }
    }

    /**
     * The video reaching its end closes the screen.
     */
    @Override
    public void onPlaybackFinished(MoviePlayerHost a) {
        Utils.log(this, new String[]{"VideoPlayerActivity -onMoviePlayerHostPlaybackFinished"});
        this.finish();
    }

    /**
     * Keeps the screen awake and runs both polling timers only while playing. Stopping releases
     * the wake setting and cancels both timers. Either way, the UI refresh is posted to the main
     * handler.
     */
    @Override
    public void onPlaybackStateChanged(MoviePlayerHost a, boolean playing) {
        Utils.log(this, new String[]{"VideoPlayerActivity -onMoviePlayerHostPlaybackChanged playing: " + playing});
        if (playing) {
            App.AppContext.getDevice().keepScreenOn();
            this.startSubtitleTimer();
            this.startProgressTimer();
            this.notifyPlaybackStarted();
        } else {
            App.AppContext.getDevice().releaseScreenOn();
            this.cancelSubtitleTimer();
            this.cancelProgressTimer();
            this.notifyPlaybackStopped();
        }

        this.getMainHandler().post(new PlaybackStateRunnable(this));
    }

    @Override
    public void onSettingsDismissed(boolean acquired, Object from) {
        Utils.debugAssert(this, false);
    }

    /**
     * Each key is matched by hashCode and then by equals plus a value type check. A mismatch
     * returns without any effect. Cases that break fall through to scheduleResume at the end,
     * while videoBackground and syncTiming return on their own paths. Slider values come in as
     * 0..1 and are stored as -1..1: 0.4 * 2 - 1 gives -0.2.
     */
    @Override
    public void onSettingChanged(String key, Object value) {
        Utils.log(this, new String[]{"VideoPlayerActivity onSettingsDictFragmentValueChanged: key: " + key + ", value: " + value});
        switch (key.hashCode()) {
            case -2044525109:
                if (key.equals("subtitleSwap") && value instanceof Boolean) {
                    App.AppContext.getPlayerPreferences().setSubtitleSwapped(((Boolean) value).booleanValue());
                    break;
                } else {
                    return;
                }
            case -1308583112:
                if (key.equals("subtitleEnglish") && value instanceof Boolean) {
                    App.AppContext.getPlayerPreferences().setEnglishSubtitleOn(((Boolean) value).booleanValue());
                    break;
                } else {
                    return;
                }
            case -1153741002:
                if (key.equals("subtitleLandscapeY") && value instanceof Float) {
                    App.AppContext.getPlayerPreferences().setLandscapeY(((Number) value).floatValue() * 2 - 1);
                    break;
                } else {
                    return;
                }
            case -620153954:
                if (key.equals("subtitleGap") && value instanceof Float) {
                    App.AppContext.getPlayerPreferences().setSubtitleGap(((Number) value).floatValue() * 2 - 1);
                    break;
                } else {
                    return;
                }
            case -101505015:
                if (key.equals("videoBackground") && value instanceof Boolean) {
                    PlayerPreferences preferences = App.AppContext.getPlayerPreferences();
                    boolean enabled = ((Boolean) value).booleanValue();
                    preferences.setBackgroundAudio(enabled);
                    // Schedules the resume itself, because both branches here return before the
                    // shared call at the end. If the user turns the option on while notifications
                    // are off, an alert offers the notification settings.
                    this.scheduleResume();
                    if (enabled && !isBackgroundAudioEnabled()) {
                        showAlert(App.AppContext.getMessages().getNotificationsOffMessage(), new NotificationSettingsAction(this));
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 148307826:
                if (key.equals("videoSkipLengthButton") && value instanceof String) {
                    // Labels in minutes are multiplied by 60. If TextUtils.parseInt reads 2 from
                    // "2 min", the stored length is 120, while "10 sec" stays 10.
                    int amount = TextUtils.parseInt((String) value);
                    int length = ((String) value).indexOf("min") != -1 ? amount * 60 : amount;
                    App.AppContext.getPlayerPreferences().setSkipLengthButton(length);
                    break;
                } else {
                    return;
                }
            case 159080186:
                if (key.equals("videoSkipLengthSwipe") && value instanceof String) {
                    int amount = TextUtils.parseInt((String) value);
                    int length = ((String) value).indexOf("min") != -1 ? amount * 60 : amount;
                    App.AppContext.getPlayerPreferences().setSkipLengthSwipe(length);
                    break;
                } else {
                    return;
                }
            case 585387897:
                if (key.equals("subtitleTranslation") && value instanceof Boolean) {
                    App.AppContext.getPlayerPreferences().setTranslationSubtitleOn(((Boolean) value).booleanValue());
                    break;
                } else {
                    return;
                }
            case 1043837720:
                if (key.equals("subtitleSize1") && value instanceof String) {
                    int textSize = TextUtils.parseInt((String) value);
                    // An unchanged size returns early, skipping the resume reload.
                    if (textSize != App.AppContext.getPlayerPreferences().getSubtitleSize1()) {
                        App.AppContext.getPlayerPreferences().setSubtitleSize1(textSize);
                    } else {
                        return;
                    }
                    break;
                } else {
                    return;
                }
            case 1043837721:
                if (key.equals("subtitleSize2") && value instanceof String) {
                    int textSize = TextUtils.parseInt((String) value);
                    if (textSize != App.AppContext.getPlayerPreferences().getSubtitleSize2()) {
                        App.AppContext.getPlayerPreferences().setSubtitleSize2(textSize);
                    } else {
                        return;
                    }
                    break;
                } else {
                    return;
                }
            case 1327146726:
                if (key.equals("subtitlePortraitY") && value instanceof Float) {
                    App.AppContext.getPlayerPreferences().setPortraitY(((Number) value).floatValue() * 2 - 1);
                    break;
                } else {
                    return;
                }
            case 2121422533:
                // Updates the talk's offset in place, so the next subtitle tick already uses it.
                // Persisting is debounced through scheduleSyncSave, and no resume is scheduled.
                if (key.equals("syncTiming") && value instanceof Double) {
                    TalkItem talk = this.vm.getTalk();
                    if (talk != null) {
                        talk.setSyncOffset(((Number) value).doubleValue());
                    }

                    this.scheduleSyncSave();
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
        // Reached only by the cases that break after writing a preference.
        this.scheduleResume();
    }

    /**
     * Looks the id up in the map and calls findViewById only on a miss. A null result is stored
     * too, but since a get then returns null again, the next call retries findViewById.
     */
    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }

        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            _$_findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void showSubtitleOptions() {
        // Rebuilds the subtitle options in place, for example after a switch changes which rows
        // exist.
        this.getSubtitlePopup().getFragment().reload();
    }

    /**
     * Cancels the auto-hide and saves the position while the host still reports the current time.
     * It pauses only when background audio is not in effect, then stops visibility tracking.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.cancelControlsTimer();
        this.savePlaybackPosition();
        if (!this.isBackgroundAudioEnabled()) {
            this.pausePlayback();
        }

        this.visibilityTracker.stop();
    }

    /**
     * Restarts visibility tracking, refreshes every control, and shows the controls with a fresh
     * auto-hide.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.visibilityTracker.start();
        this.updateControls();
        this.showControls();
    }

    /**
     * Releases the player before destroying each popup that was built. Each field is then set to
     * null, so handleBackPress and onConfigurationChanged treat the popups as absent.
     */
    @Override
    protected void onDestroy() {
        this.host.release();
        Dismissable dismissable = this.subtitlePopup;
        if (dismissable != null) {
            dismissable.destroy();
        }

        this.subtitlePopup = null;
        dismissable = this.popup;
        if (dismissable != null) {
            dismissable.destroy();
        }

        this.popup = null;
        dismissable = this.speedPopup;
        if (dismissable != null) {
            dismissable.destroy();
        }

        this.speedPopup = null;
        super.onDestroy();
    }

    /**
     * Inflates the layout, installs the placeholder and obtains the view model, then creates the
     * host. That has to happen before anything below uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activity_video_player);

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.empty, this.placeholderFragment);
        transaction.commit();

        ViewModel viewModel = ViewModelProviders.of(this).get(MyViewModel.class);
        this.vm = (MyViewModel) viewModel;

        this.host = new VideoPlayerHost(this, this);

        // A missing or empty name finishes the activity. initViews and refreshLayout still run
        // afterwards, so the views are set up even on this path.
        String name = this.getIntent().getStringExtra("name");
        if (name != null && name.length() > 0) {
            TalkItem talkItem = App.AppContext.getTalks().find(name);
            if (talkItem != null) {
                this.vm.setTalk(talkItem);
            }

            if (this.vm.getTalk() != null) {
                TalkItem talk = this.vm.getTalk();
                Uri source = talk != null ? talk.getVideoUri() : null;

                // A talk without a video URI posts MissingVideoRunnable after 3 seconds, and
                // nothing is loaded.
                if (source == null) {
                    this.getMainHandler().postDelayed(new MissingVideoRunnable(this), 3000L);
                } else {
                    this.host.load(source, true);

                    // The host's video view is added to the video container with layout parameters
                    // that fill it, if the host supplies one.
                    final View videoView = this.host.getVideoView();
                    if (videoView != null) {
                        videoView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                        ((LinearLayout) _$_findCachedViewById(ViewIds.video)).addView(videoView);
                    }

                    talk = this.vm.getTalk();
                    if (talk != null) {
                        SubtitleSet subtitles = talk.getSubtitleSet();
                        // The English list goes into the primary slot only for a non-English UI.
                        // The secondary slot gets the list for the UI language, which is the
                        // English list when the UI is English.
                        if (!App.AppContext.getLanguages().getLanguageCode().equals("en")) {
                            this.vm.setPrimarySubtitles(subtitles.get("en"));
                        }

                        this.vm.setSecondarySubtitles(subtitles.get(App.AppContext.getLanguages().getLanguageCode()));
                    }

                    this.getNavigation().update();

                    // When the talk has no subtitles for the UI language, MissingSubtitleRunnable
                    // is posted after 1 second.
                    if (this.vm.getSecondarySubtitles() == null) {
                        this.getMainHandler().postDelayed(new MissingSubtitleRunnable(this), 1000L);
                    }
                }
            }
        } else {
            this.finish();
        }

        this.initViews();
        this.refreshLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Releases the keep-screen-on setting before the activity stops, even if background audio
        // continues.
        App.AppContext.getDevice().releaseScreenOn();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Popups get the first chance to consume back. The activity is left only when
        // handleBackPress returns false.
        if (!this.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Refreshes the controls for the new size and re-lays out the speed and settings popups if
        // they exist. A visible subtitle popup is hidden rather than re-laid out.
        super.onConfigurationChanged(newConfig);
        this.updateControls();

        PopupBase popupBase = this.speedPopup;
        if (popupBase != null) {
            popupBase.updateLayout();
        }

        popupBase = this.popup;
        if (popupBase != null) {
            popupBase.updateLayout();
        }

        InfoPopup infoPopup = this.subtitlePopup;
        if (infoPopup != null && !infoPopup.isHidden()) {
            infoPopup.hide();
        }
    }

    @Override
    public boolean isDismissable() {
        Utils.debugAssert(this, false);
        return false;
    }

    @Override
    public boolean handleBackPress() {
        // Hides the first visible popup, checking the subtitle popup, then settings, then speed,
        // and returns true so only one popup closes per press. With none visible, the decision
        // goes to the base class.
        if (this.subtitlePopup != null) {
            if (!this.subtitlePopup.isHidden()) {
                this.subtitlePopup.hide();
                return true;
            }
        }

        if (this.popup != null) {
            if (!this.popup.isHidden()) {
                this.popup.hide();
                return true;
            }
        }

        if (this.speedPopup != null) {
            if (!this.speedPopup.isHidden()) {
                this.speedPopup.hide();
                return true;
            }
        }

        return super.handleBackPress();
    }

    @Override
    public void onSettingsClosed() {
        Utils.debugAssert(this, false);
    }

    @Override
    public Toolbar getToolbar() {
        // This screen supplies no toolbar, bottom bar, segmented group or header, so the getters
        // here return null.
        return null;
    }

    @Override
    public LinearLayout getBottomBar() {
        return null;
    }

    @Override
    public SegmentedGroup getSegmentedGroup() {
        return null;
    }

    @Override
    public TextView getHeaderView() {
        return null;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable, checked or not,
        // propagates unchanged. The RuntimeException return type is never produced, but it lets
        // the caller write throw sneakyThrow(...) as a terminating statement.
        throw (T) thrown;
    }

    static {
        // Creates the single Companion instance when the class is first loaded.
        Companion = new Companion((DefaultConstructorMarker) null);
    }

    /**
     * Has no members beyond its constructors. The public constructor takes the marker and only
     * delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Holds per-screen playback state that must outlive a recreated activity. onCreate fills the
     * talk and the subtitle lists, and the activity reads them on every subtitle tick and settings
     * rebuild.
     */
    public static final class MyViewModel extends ViewModel {
        private TalkItem talk;
        /**
         * Primary holds the English subtitle entries and stays null unless the UI language is not
         * English. Secondary holds the UI language's entries and is null when the talk has none.
         * Each entry's content field is the subtitle text.
         */
        private ArrayList<JSONObject> primarySubtitles;
        private ArrayList<JSONObject> secondarySubtitles;
        /**
         * Read only by updateControls, where it chooses the fullscreen icon.
         */
        private boolean initialized;
        /**
         * Set by the first playable load, so the first-playback steps in onLoadChanged run once
         * per view model.
         */
        private boolean timingApplied;

        public final void setTalk(TalkItem talk) {
            this.talk = talk;
        }

        public final void setPrimarySubtitles(ArrayList<JSONObject> primarySubtitles) {
            this.primarySubtitles = primarySubtitles;
        }

        public final void setInitialized(boolean initialized) {
            this.initialized = initialized;
        }

        public final boolean isInitialized() {
            return this.initialized;
        }

        public final TalkItem getTalk() {
            return this.talk;
        }

        public final void setSecondarySubtitles(ArrayList<JSONObject> secondarySubtitles) {
            this.secondarySubtitles = secondarySubtitles;
        }

        public final void setTimingApplied(boolean timingApplied) {
            this.timingApplied = timingApplied;
        }

        public final boolean isTimingApplied() {
            return this.timingApplied;
        }

        public final ArrayList<JSONObject> getPrimarySubtitles() {
            return this.primarySubtitles;
        }

        public final ArrayList<JSONObject> getSecondarySubtitles() {
            return this.secondarySubtitles;
        }
    }
}
