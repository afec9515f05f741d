/*
 * Base for pages that each show one entry of a shared list of dictation items. The page's position
 * comes from the "position" argument and is kept in a fragment-scoped view model. getItemData uses
 * it to pick the entry from the list given by whichever of the parent fragment or the activity
 * implements DictationCallbacks. Subclasses supply content, title and enter/exit/refresh behaviour
 * through the abstract methods, and views are kept in a lazy id-to-view cache that is cleared when
 * the view is destroyed.
 */
package com.dalvizo.talkdict;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.View;

import com.dalvizo.BaseFragment3;
import com.dalvizo.HostActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class DictationChildFragment extends BaseFragment3 {

    public static final Companion Companion = new Companion(null);

    public abstract void onEnter();

    public abstract void onExit();

    public abstract void refreshItem();

    public abstract String getTitle();

    public abstract View createContentView();

    public abstract void setupContent();

    /**
     * The entry for this page. getItemData resolves it once and then reuses it, so later changes
     * to the list are not picked up.
     */
    private Map<String, Object> cachedItem;
    private HashMap viewCache;

    /**
     * Requires the parent fragment or the activity to implement DictationCallbacks. A position
     * past the end of the list gives a new empty map, and that empty map is cached too; for
     * example, position 3 in a 3-item list.
     */
    public final Map<String, Object> getItemData() {
        if (this.cachedItem == null) {
            // the callbacks come from the parent fragment, else from the activity
            Object callbacksOwner = getParentFragment();
            if (!(callbacksOwner instanceof DictationCallbacks)) {
                callbacksOwner = getActivity();
                if (!(callbacksOwner instanceof DictationCallbacks)) {
                    callbacksOwner = null;
                }
            }
            DictationCallbacks callbacks = (DictationCallbacks) callbacksOwner;
            ArrayList<HashMap<String, Object>> items = callbacks.getItems();
            Map hashMap;
            if (items.size() > getViewModel().getPosition()) {
                hashMap = items.get(getViewModel().getPosition());
            } else {
                hashMap = new HashMap();
            }
            this.cachedItem = hashMap;
        }
        return this.cachedItem;
    }

    /**
     * Returns v0, which is null until onCreate runs.
     */
    public final MyViewModel getViewModel() {
        return this.v0;
    }

    @Override
    public boolean consumesBackPress() {
        // Pages never intercept the back press.
        return false;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            HashMap hashMap = this.viewCache;
            if (hashMap != null) {
                hashMap.clear();
            }
        }
    }

    public static final class MyViewModel extends ViewModel {

        private int position;

        public final int getPosition() {
            return position;
        }

        public final void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Set in onCreate from the ViewModel provider.
     */
    public MyViewModel v0;

    public DictationChildFragment() {
        super();
    }

    /**
     * On a cache hit it returns the stored view. Otherwise it searches getView() and caches the
     * result; with no root view it returns null and caches nothing.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        boolean isHost = getActivity() instanceof HostActivity;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ViewModel viewModel = ViewModelProviders.of(this).get(MyViewModel.class);
        this.v0 = (MyViewModel) viewModel;
        Bundle arguments = getArguments();
        if (arguments != null) {
            MyViewModel myViewModel = this.v0;
            // getInt returns 0 when the key is absent, so a missing position selects the first
            // item.
            int i = arguments.getInt("position");
            myViewModel.setPosition(i);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears after the base teardown. Because clearViewCache is called virtually, subclasses
        // that override it get their own cache cleared here.
        clearViewCache();
    }

    /**
     * Implemented by the parent fragment or the activity. Pages index the list from getItems by
     * their position.
     */
    public static interface DictationCallbacks {

        public abstract ArrayList<HashMap<String, Object>> getItems();

        public abstract void onRepeat();

        public abstract void onPrevious();

        public abstract void onNext();

        public abstract void onPlaybackStart();

        public abstract void onPlaybackStop();

        public abstract boolean isPlaying();

        public abstract PlaybackController getPlaybackController();

        public abstract void setPlaybackRate(float f);

        public abstract float getPlaybackRate();
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
