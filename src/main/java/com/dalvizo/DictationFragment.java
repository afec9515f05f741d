package com.dalvizo;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import androidx.collection.ArrayMap;

import app.talk.AppContext;
import app.talk.MovieItem;
import app.talk.StringRes;

import app.dictation.ModalDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DictationFragment extends ModalDialog {
    public Map viewCache = new LinkedHashMap();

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
        // The bounds check sends a negative or out-of-range index to the hint branch instead of
        // failing on get.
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
                // "default" is the view model's sync offset. "default0" is the item's stream
                // offset at the current playback position.
                map2.put("default", getViewModel().getSyncOffset());
                map2.put("default0", movieItem.getStreamOffsetFor(getViewModel().getPlayback().getPosition()));
                arrayList.add(map2);
                Map map3 = new ArrayMap();
                // Wraps the label text in double quotes. (char) 34 is the closing quote.
                map3.put("label", '\"' + AppContext.instance.getLabels().getText() + (char) 34);
                map3.put("type", "info");
                arrayList.add(map3);
                // Returns early so the hint row is added only when no MovieItem rows were.
                return arrayList;
            }
        }
        Map map4 = new ArrayMap();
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
        // A view that has not been seen yet is looked up in the current view. Misses are not
        // cached.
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
        // The cache is emptied after the view is torn down, so stale views are not reused.
        clearViewCache();
    }
}
