/*
 * Modal dialog that repeats the current sentence and, when shadowing is on, follows each play with
 * a timed recording of the user and a playback of that recording before the next repeat.
 * onSentencePlayed logs the play, then chains Handler-posted steps through the shadowStep field.
 * repeatOrStop counts plays against the repeat setting. onPlaybackStateChanged resets the count,
 * cancels any pending step and tears down the voice view. Settings add sync-timing rows for movie
 * items.
 */
package com.dalvizo;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import androidx.collection.ArrayMap;

import app.talk.AppContext;
import app.talk.MovieItem;
import app.talk.StringRes;

import app.dictation.ModalDialog;
import app.dictation.VoiceInputView;
import app.ui.HostActivity;
import app.ui.MathUtilsKt;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RepeaterFragment extends ModalDialog {
    public Map viewCache = new LinkedHashMap();

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    // looks the view up once and keeps it in the cache
    @Override
    public View findChildView(int resId) {
        View findViewById;
        Map map = this.viewCache;
        Integer valueOf = Integer.valueOf(resId);
        View view = (View) map.get(valueOf);
        if (view == null) {
            View view2 = getView();
            // Null view or missing id: null is returned and nothing is cached, so the lookup is
            // retried later.
            if (view2 != null && (findViewById = view2.findViewById(resId)) != null) {
                this.viewCache.put(valueOf, findViewById);
                view = findViewById;
            } else {
                view = null;
            }
        }
        return view;
    }

    @Override
    public ArrayList buildSettingsItems() {
        ArrayList arrayList = super.buildSettingsItems();
        if (getViewModel().getCurrentIndex() >= 0 && getViewModel().getCurrentIndex() < getViewModel().getItems().size()) {
            Object obj = getViewModel().getItems().get(getViewModel().getCurrentIndex());
            Intrinsics.checkNotNullExpressionValue(obj, "vm.arrItems[vm.currentIndex]");
            Object obj2 = ((ArrayMap) obj).get("item");
            if (obj2 instanceof MovieItem) {
                Map map = new ArrayMap();
                MovieItem movieItem = (MovieItem) obj2;
                map.put("label", "Sync Timing - " + movieItem.getTitle());
                map.put("type", "section");
                arrayList.add(map);
                Map map2 = new ArrayMap();
                map2.put("key", "syncTiming");
                map2.put("label", "Sync Timing");
                map2.put("type", "syncTiming");
                map2.put("default", getViewModel().getSyncOffset());
                map2.put("default0", movieItem.getStreamOffsetFor(getViewModel().getPlayback().getPosition()));
                arrayList.add(map2);
                Map map3 = new ArrayMap();
                map3.put("label", '\"' + AppContext.instance.getLabels().getText() + (char) 34);
                map3.put("type", "info");
                arrayList.add(map3);
                return arrayList;
            }
        }
        Map map4 = new ArrayMap();
        // An empty section label opens a blank section before the info row.
        map4.put("label", "");
        map4.put("type", "section");
        arrayList.add(map4);
        Map map5 = new ArrayMap();
        map5.put("label", "\n\"Adjust Sync Timing: Video Player > " + getResources().getString(StringRes.videoPlayerButton) + " button > Subtitle > Sync Timing\"\n");
        map5.put("type", "info");
        arrayList.add(map5);
        return arrayList;
    }

    @Override
    public void onDestroyView() {
        // Leaving the page stops the sentence and any recording or playback of the user's voice.
        onPlaybackStateChanged(false);
        // Runs before super, so the teardown in onPlaybackStateChanged happens before the base
        // class destroys its view.
        super.onDestroyView();
        clearViewCache();
    }

    // Shadowing: after each sentence the user's voice is recorded (and recognized) for the sentence's
    // time x Time Amount (10 % to 300 %) and played back; sentence and shadowing repeat Play Count times. Unpaid, only # <= 10 is shadowed.
    private VoiceInputView shadow;
    /**
     * Plays finished in the current run; every playback state change resets it to 0.
     */
    private int played;
    /**
     * The step waiting on the Handler. It is replaced as the chain advances, so removing it
     * cancels whichever step is pending.
     */
    private Runnable shadowStep;

    @Override
    public void onSentencePlayed(double seconds) {
        // Assumes currentIndex is in range and the item holds a MovieItem and an Integer index;
        // the casts throw otherwise.
        Map line = getViewModel().getItems().get(getViewModel().getCurrentIndex());
        String name = ((MovieItem) line.get("item")).getName();
        int index = (Integer) line.get("index");
        AppContext.instance.getLogs().getMovieLog().logRepeatPlayed(name, index);
        // A keyword's sentences (a Vocabulary card's List) also log the keyword as repeated, as History's vocabulary rows show it.
        app.dictation.ItemHolder holder = AppContext.instance.getPendingItem();
        if (holder != null && holder.getKeywords() != null) {
            for (String word : holder.getKeywords()) AppContext.instance.getLogs().getVocabularyLog().logRepeatPlayed(word, name, index);
        }
        HostActivity act = (HostActivity) getActivity();
        // In the background (Background on) the sentences play on without the listen and record steps.
        if (act == null || !isResumed() || !AppContext.instance.getDataStore().getRepeaterShadowingFlag()
                || (!act.getBilling().isPremium() && index >= 10)) {
            // Without shadowing (no activity, not resumed, the setting off, or a non-premium user
            // at index 10 or higher) the play only counts toward the repeats.
            repeatOrStop();
            return;
        }
        if (this.shadow == null) {
            // Created once and reused for later sentences; onPlaybackStateChanged dismisses it but
            // keeps the instance.
            this.shadow = new VoiceInputView(act, act.getContainerView());
        }
        // Step length is the sentence time times the percent setting clamped to 0.1..3.0. Example:
        // a 2.5 s sentence at 1.5 gives 2.5 × 1000 × 1.5 = 3750 ms for recording and again for
        // playback.
        long ms = (long) (seconds * 1000 * MathUtilsKt.clampFloatOrDefault(AppContext.instance.getDataStore().getRepeaterShadowingPercent(), 0.1f, 3.0f));
        // First step: pause recording and play it back, then post the second step the same ms
        // later; that step releases the player, hides the view and goes on to the next repeat.
        this.shadowStep = () -> {
            this.shadow.pauseRecording();
            this.shadow.startPlayback();
            this.shadowStep = () -> {
                this.shadow.releasePlayer();
                this.shadow.dismiss();
                repeatOrStop();
            };
            act.getHandler().postDelayed(this.shadowStep, ms);
        };
        Object item = line.get("item");
        // The dict key of movie items ("en" otherwise) is passed to start. Its callback posts the
        // first step, so the timer runs from when recording has begun.
        this.shadow.start(requireView(), item instanceof MovieItem ? ((MovieItem) item).getDictKey() : "en", () -> {
            act.getHandler().postDelayed(this.shadowStep, ms);
            return Unit.INSTANCE;
        });
    }

    private void repeatOrStop() {
        // Pre-increment, counting from 0: with a count of 3, plays 1 and 2 call playSentence and
        // the third stops. A count of 0 or 1 stops after the first play.
        if (++this.played < AppContext.instance.getDataStore().getRepeaterRepeatCount()) {
            playSentence();
        } else {
            // The final stop goes through the override, so count, pending step and voice view are
            // reset too.
            onPlaybackStateChanged(false);
        }
    }

    @Override
    public void onPlaybackStateChanged(boolean playing) {
        // Any change, start or stop, restarts the repeat count.
        this.played = 0;
        // The pending step is removed from the same activity Handler it was posted to, so no
        // recording or playback step fires after the change.
        if (this.shadowStep != null && getActivity() instanceof HostActivity) {
            ((HostActivity) getActivity()).getHandler().removeCallbacks(this.shadowStep);
            this.shadowStep = null;
        }
        // The voice view is stopped, released and hidden, but kept for reuse.
        if (this.shadow != null) {
            this.shadow.stopShadowing();
            this.shadow.releasePlayer();
            this.shadow.dismiss();
        }
        super.onPlaybackStateChanged(playing);
    }

    @Override
    public boolean isItemPlayable(MovieItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Playable exactly when the item's own flag is false; a null item throws first.
        return !item.isYouTube();
    }
}
