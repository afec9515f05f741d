/*
 * Modal dialog that runs a dictation session over the view model's sentence items and, as
 * ParentHost of its child pages, shows one page per sentence in a FrameLayout added below the
 * inherited list. showPage picks a locked page, a word-button page or a keyboard page from billing
 * state and dictation type, and swaps it in only when the current index changes. updateControls
 * and the keyboard setting both call showPage. The settings list gets sync-timing rows for movie
 * items, and playback starts are passed on to the page, with the hint flag marking plays started
 * by onPlay.
 */
package com.dalvizo;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import androidx.collection.ArrayMap;

import app.talk.AppContext;
import app.talk.MovieItem;
import app.talk.StringRes;

import app.dictation.BaseFragment;
import app.dictation.ModalDialog;
import app.dictation.TalkItemFragment;
import app.dictation.WordTestFragment;
import app.talk.DictationType;
import app.talk.KeyboardHintFragment;
import app.talk.ViewIds;
import app.ui.HostActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DictationFragment extends ModalDialog implements BaseFragment.ParentHost {
    public Map viewCache = new LinkedHashMap();
    /**
     * Read and written only through getScale and setScale.
     */
    private float scale = 1.0f;
    /**
     * True only during onPlay's togglePlayback call, so a playback callback fired inside it can
     * tell that play from one the user started.
     */
    private boolean hint;

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public boolean supportsSystemKeyboard() {
        return true;
    }

    @Override
    public ArrayList buildSettingsItems() {
        ArrayList arrayList = super.buildSettingsItems();
        // Out-of-range indexes, such as -1 or one past a shrunken list, skip the movie rows and
        // fall through to the generic info row.
        if (getViewModel().getCurrentIndex() >= 0 && getViewModel().getCurrentIndex() < getViewModel().getItems().size()) {
            Object obj = getViewModel().getItems().get(getViewModel().getCurrentIndex());
            Intrinsics.checkNotNullExpressionValue(obj, "vm.arrItems[vm.currentIndex]");
            // Each item is an ArrayMap whose "item" entry holds the source; only MovieItem sources
            // get the sync rows.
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
                // default is the view model's current sync offset; default0 is the item's stream
                // offset at the current playback position. Both travel in the syncTiming row map.
                map2.put("default", getViewModel().getSyncOffset());
                map2.put("default0", movieItem.getStreamOffsetFor(getViewModel().getPlayback().getPosition()));
                arrayList.add(map2);
                Map map3 = new ArrayMap();
                // (char) 34 is a double quote, so the label text is wrapped in quotes on both
                // sides.
                map3.put("label", '\"' + AppContext.instance.getLabels().getText() + (char) 34);
                map3.put("type", "info");
                arrayList.add(map3);
                // Returns early, so the movie case never also gets the generic row below.
                return arrayList;
            }
        }
        Map map4 = new ArrayMap();
        // Fallback for non-movie items and out-of-range indexes: one quoted hint with blank lines
        // around it, naming the player button through the string resource.
        map4.put("label", "\n\"Adjust Sync Timing: Video Player > " + getResources().getString(StringRes.videoPlayerButton) + " button > Subtitle > Sync Timing\"\n");
        map4.put("type", "info");
        arrayList.add(map4);
        return arrayList;
    }

    // looks the view up once and keeps it in the cache
    @Override
    public View findViewByIdCached(int resId) {
        View findViewById;
        Map map = this.viewCache;
        Integer valueOf = Integer.valueOf(resId);
        View view = (View) map.get(valueOf);
        if (view == null) {
            View view2 = getView();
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
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /** Below the sentence list, the page of the current sentence. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited view must be a LinearLayout, or the cast throws.
        LinearLayout root = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout page = new FrameLayout(inflater.getContext());
        page.setId(ViewIds.dictationPage);
        // Width MATCH_PARENT (-1), height 0 with weight 2, so the page height comes from its
        // weighted share of the space left in the layout.
        root.addView(page, new LinearLayout.LayoutParams(-1, 0, 2.0f));
        return root;
    }

    /**
     * The system keyboard switch: the typing page is made again with or without the hint keypad.
     * The repeater's rows are the modal's.
     */
    @Override
    public void onSettingChanged(String key, Object value) {
        if ("charSystemKeyboard".equals(key) && value instanceof Boolean) {
            AppContext.instance.settings().setSystemKeyboard((Boolean) value);
            // The old page is removed first because showPage keeps a page whose position already
            // matches the current index; without this the keyboard choice would not show until the
            // sentence changed.
            Fragment current = getChildFragmentManager().findFragmentById(ViewIds.dictationPage);
            if (current != null) {
                getChildFragmentManager().beginTransaction().remove(current).commitNowAllowingStateLoss();
            }
            showPage();
        }
        // super still runs for every key, including the keyboard one.
        super.onSettingChanged(key, value);
    }

    @Override
    public void updateControls() {
        super.updateControls();
        showPage();
    }

    /**
     * Shows the page of the current sentence, made anew when the sentence changed: past the first
     * ten lines an unpaid user gets the locked page (TalkItemFragment, its button goes to the
     * purchase); else TEDICTisy (by word) gets the word buttons, TEDICT (by character) the typing
     * page (the hint keypad, unless the System Keyboard setting is on).
     */
    private void showPage() {
        int index = getViewModel().getCurrentIndex();
        // With no view, a host that is not a HostActivity (billing is read from it), or an index
        // outside the items, the current page is left as it is.
        if (getView() == null || !(getActivity() instanceof HostActivity) || index < 0 || index >= getViewModel().getItems().size()) {
            return;
        }
        Fragment current = getChildFragmentManager().findFragmentById(ViewIds.dictationPage);
        // Same sentence already shown: the existing page instance and whatever it holds stay.
        // Example: updateControls runs again while the index stays 3, so no new page is made.
        if (current != null && current.getArguments() != null && current.getArguments().getInt("position", -1) == index) {
            return;
        }
        // The lock uses the item's "index" entry, not the list position; a value that is not an
        // Integer never locks.
        Object line = getViewModel().getItems().get(index).get("index");
        Fragment page;
        if (!((HostActivity) getActivity()).getBilling().isUnlocked() && line instanceof Integer && (Integer) line > 9) {
            page = new TalkItemFragment();
        } else if (getViewModel().getType() == DictationType.Word) {
            page = new WordTestFragment();
        } else {
            page = new KeyboardHintFragment();
        }
        Bundle args = new Bundle();
        // This position is what the check above compares against on the next call.
        args.putInt("position", index);
        page.setArguments(args);
        // commitNow runs synchronously, so a findFragmentById right afterwards sees the new page;
        // the state-loss variant lets it run even after state was saved.
        getChildFragmentManager().beginTransaction().replace(ViewIds.dictationPage, page).commitNowAllowingStateLoss();
    }

    @Override
    public ArrayList getPositionMaps() {
        // A shallow copy, so callers that change the list leave the view model's items alone.
        return new ArrayList(getViewModel().getItems());
    }

    @Override
    public int getPhase() {
        // The phase reported to pages is the current sentence index.
        return getViewModel().getCurrentIndex();
    }

    @Override
    public boolean isHostReady() {
        // Ready only with a view and at least one item.
        return getView() != null && !getViewModel().getItems().isEmpty();
    }

    /** A page's progress changed: the list and the count are shown again. */
    @Override
    public void refreshAll() {
        // Calls the base updateControls directly, skipping this class's override, so a progress
        // change does not run showPage.
        super.updateControls();
    }

    /** Each play of the current sentence is told to its page, which logs a replay the user asked for. */
    @Override
    public void onPlaybackStateChanged(boolean playing) {
        Fragment page = getChildFragmentManager().findFragmentById(ViewIds.dictationPage);
        // Only starts (playing true) reach the page, and only when it is a dictation page; the
        // argument is false during a hint play.
        if (playing && page instanceof app.dictation.DictationFragment) {
            ((app.dictation.DictationFragment) page).onSentencePlay(!this.hint);
        }
        super.onPlaybackStateChanged(playing);
    }

    /** The voice hint: the current sentence plays again. */
    @Override
    public void onPlay() {
        // Only when not playing. The flag is set just around the synchronous togglePlayback call,
        // so any state callback fired inside it sees hint true.
        if (!getViewModel().getPlayback().isPlaying()) {
            this.hint = true;
            togglePlayback();
            this.hint = false;
        }
    }

    /**
     * Selection, search, bookmark, highlight and filter do nothing on this host; nothing is ever
     * selected.
     */
    @Override
    public void clearSelection() {
    }

    @Override
    public boolean hasSelection() {
        return false;
    }

    @Override
    public int getDisplayMode() {
        return 0;
    }

    @Override
    public ArrayList getSelected() {
        return new ArrayList();
    }

    @Override
    public float getScale() {
        return this.scale;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void onSearch() {
    }

    @Override
    public void onBookmark() {
    }

    @Override
    public void onHighlight() {
    }

    @Override
    public boolean isEditable() {
        // Editable exactly when the system keyboard is supported, which here is always true.
        return supportsSystemKeyboard();
    }

    @Override
    public void selectFilter() {
    }
}
