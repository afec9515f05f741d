/*
 * Runs the search list as a three-state machine: dispatchLoadState reads the view model's
 * LoadState and either restores saved rows, starts a fetch, or updates which container is visible.
 * Fetches run on new threads that call TedSource.searchTalks and post their results through the
 * HostActivity handler, where the view model is changed and dispatchLoadState runs again.
 * SearchViewModel is the state shared by the fragment, SearchAdapter and those threads: items
 * holds the shown rows, page counts the pages already moved into items, and moreItems holds the
 * page after that. Refresh and prefetch results pass through isCurrentQuery, so a result for a
 * search that was replaced mid-flight is dropped instead of overwriting the new one.
 */
package app.talk;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvizo.base.MyLinearLayoutManager;
import com.dalvizo.base.MyRecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import app.ui.DeckItem;
import app.ui.EditableRecyclerView;
import app.ui.MessageFragment;
import app.ui.HostActivity;
import app.ui.SearchViewUtils;
import app.ui.PrefsStore;
import app.ui.ProgressFragment;
import app.ui.ProgressViewHolder;
import app.ui.Screen;
import app.ui.StringUtilsKt;
import app.ui.DateUtilsKt;
import app.ui.ThumbnailAdapter;
import app.ui.ViewUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search screen for talks that pages results from TedSource, keeps one page prefetched in
 * moreItems, and restores its list from PrefsStore if reopened within ten minutes.
 */
public abstract class TalkSearchFragment extends Screen implements EditableRecyclerView.EditListener, MessageFragment.Listener {

    /**
     * Child fragment placed into loadingContainer by onCreateView and removed in onDestroyView;
     * updateViewState only toggles the visibility of its container.
     */
    private final ProgressFragment loadingFragment = new ProgressFragment();
    /**
     * Child fragment in emptyContainer; updateViewState sets its text to emptyQuery or noResults
     * once its TextView exists.
     */
    private final MessageFragment emptyStateFragment = new MessageFragment();
    /**
     * Built in onActivityCreated and attached to the recycler; it reads the view model's items
     * list on every call rather than holding a copy.
     */
    private SearchAdapter adapter;
    /**
     * Null until first use; read it only through getStateStore, which creates it.
     */
    private PrefsStore stateStore;

    /**
     * Memo of findViewById results keyed by view id, filled by getCachedView and emptied in
     * onDestroyView so views from a destroyed layout are not handed out again.
     */
    public Map viewCache;

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Returns the cached view for id, or looks it up in the fragment's current view and caches a
     * hit; with no root view or no such id it returns null and caches nothing, so a later call
     * tries again.
     */
    public View getCachedView(int id) {
        View result = (View) viewCache.get(id);
        if (result == null) {
            View v = getView();
            if (v != null) {
                result = v.findViewById(id);
                if (result != null) {
                    viewCache.put(id, result);
                }
            }
        }
        return result;
    }

    public TalkSearchFragment() {
        viewCache = new LinkedHashMap();
    }


    /**
     * Adapter over SearchViewModel.items: rows whose type is "item" get an ItemViewHolder, every
     * other row, such as a "loading" placeholder, gets a ProgressViewHolder.
     */
    public static final class SearchAdapter extends ThumbnailAdapter
    {
        /**
         * The ordinals are the view type ints: invalid is 0 and item is 1.
         */
        public enum ViewType { invalid, item };
        private final SearchViewModel viewModel;
        public SearchAdapter(final SearchViewModel vm, final DeckItem fragment)
        {
            super(fragment);
            this.viewModel = vm;
        }

        /**
         * The list is fetched from the view model on each call, so a list swapped in by setItems
         * is seen without giving the adapter a new list.
         */
        @Override public int getItemCount() {
            return viewModel.getItems().size();
        }
        @Override public int getItemViewType(final int position) {
            JSONObject item = (JSONObject) viewModel.getItems().get(position);
            // A row with no type defaults to the empty string and therefore maps to invalid.
            final String type = item.optString("type", "");
            if (type.equals("item")) {
                return ViewType.item.ordinal();
            } else {
                return ViewType.invalid.ordinal();
            }
        }
        /**
         * Only item rows are filled in; progress rows need no data.
         */
        @Override public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position)
        {
            if (viewHolder instanceof ItemViewHolder)
            {
                JSONObject item = (JSONObject) viewModel.getItems().get(position);
                // Title and details are both built from the row's JSON and shown together in one
                // highlighted text view.
                final String title = VideoInfoFormatKt.buildTitle(item);
                final String description = VideoInfoFormatKt.buildDetails(item);
                TextViewExtensionsKt.setHighlightedInfoWithTitle(((ItemViewHolder)viewHolder).getTextView(), 3, title, description);

                final String remoteAddr = item.optString("remoteAddr", "");
                // The image is requested only when remoteAddr, the name derived from it and
                // imageUrl are all non-empty; otherwise this method leaves the ImageView
                // untouched.
                if (remoteAddr.length() > 0)
                {
                    final String name = AppFiles.nameFromAddress(remoteAddr);
                    if (name.length() > 0) {
                        final String imageUrl = item.optString("imageUrl", "");
                        if (imageUrl.length() > 0)
                        {
                            // cacheEnabled is set only by a second pull-to-refresh within 15
                            // seconds and is cleared again in onPause.
                            if (viewModel.isCacheEnabled()) {
                                // Drop the cached image file at most once an hour so it is fetched again.
                                final String fileName = AppFiles.imagePath(name);
                                // Times are kept per file path in the view model, so the window
                                // spans rebinds: a file bound again 1800 s after its last drop is
                                // kept, while one bound 3700 s after is deleted and its time
                                // reset.
                                Date d = (Date) viewModel.getImageTimestamps().get(fileName);
                                if (d == null || !DateUtilsKt.isWithinSeconds(d, 3600)) {
                                    if (StringUtilsKt.exists(fileName)) {
                                        StringUtilsKt.delete(fileName);
                                    }
                                    viewModel.getImageTimestamps().put(fileName, new Date());
                                }
                            }

                            // Runs for every row that passed the checks above, whether or not its
                            // file was just deleted.
                            displayImageUrl(imageUrl, true, name, ((ItemViewHolder)viewHolder).getImageView());
                        }
                    }
                }
            }
            else if (viewHolder instanceof ProgressViewHolder) {
            }
        }

        /**
         * Picks the layout from the view type int produced by getItemViewType.
         */
        @Override public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            RecyclerView.ViewHolder result;
            // Any type other than item, including invalid, gets the loading row layout.
            if (viewType == ViewType.item.ordinal()) {
                final View v = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.itemTalkSearch, viewGroup, false);
                // The background comes from the app style and is set on each newly created holder,
                // not in the layout.
                v.setBackground(AppContext.instance.getStyle().getItemBackground());
                result = new ItemViewHolder(v);
            } else {
                final View v = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.itemLoading, viewGroup, false);
                result = new ProgressViewHolder(v);
            }
            return result;
        }


        public static final class Companion { private Companion() {} }
        public static final Companion kotlinCompanionObj = new Companion();

        public static final class ItemViewHolder extends RecyclerView.ViewHolder
        {
            /**
             * Lazy lookups, so findViewById runs once per holder on first access rather than on
             * every bind.
             */
            private final Lazy imageView;
            private final Lazy textView;
            public ItemViewHolder(final View itemView)
            {
                super(itemView);
                imageView = LazyKt.lazy(new ImageViewFinder(itemView));
                textView = LazyKt.lazy(new TextViewFinder(itemView));
            }
            public final ImageView getImageView()
            {
                return (ImageView) imageView.getValue();
            }
            public final TextView getTextView()
            {
                return (TextView) textView.getValue();
            }
        }
    }

    // An alert with an OK action, as notice shows it.
    private void showAlert(String text, Function0 onOK) {
        notice(text, onOK);
    }

    /**
     * No row can be deleted, and isSwipeable below also returns false, so the edit callbacks
     * further down are left empty.
     */
    @Override
    public boolean canDeleteAt(final int position)
    {
        return false;
    }

    @Override
    public void onLoadMore() {
        // Acts only when the last load has settled and a prefetched page is waiting, which keeps a
        // scroll to the end from starting a second fetch while one runs. Setting Load0 sends
        // dispatchLoadState through startLoading, which sees moreItems and calls loadMoreAsync.
        if (getViewModel().getLoadState() == LoadState.Loaded && getViewModel().getMoreItems().size() > 0) {
            getViewModel().setLoadState(LoadState.Load0);
            dispatchLoadState();
        }
    }

    /**
     * Load0 asks dispatchLoadState to decide what to do next, Loading marks a fetch in flight, and
     * Loaded means items are settled so the list or the empty state can be shown.
     */
    public enum LoadState {
        Load0, Loading, Loaded
    }

    /** The deck's load is a fresh search (refresh). */
    @Override
    public void loadContent() {
        refresh();
    }

    @Override
    public void refresh()
    {
        // The saved store is cleared first: with items emptied below, restoreSavedState would
        // otherwise bring the old list back instead of fetching.
        getStateStore().clear();
        getViewModel().setLoadState(LoadState.Load0);
        getViewModel().getItems().clear();
        getViewModel().getMoreItems().clear();
        // Page 0 makes the next refresh fetch ask for page 1.
        getViewModel().setPage(0);
        // The recycler is reloaded only while this screen is the active one; dispatchLoadState
        // runs either way.
        if (AppContext.instance.getScreenState().isActive(this)) {
            MyRecyclerView recycler = (MyRecyclerView)getCachedView(ViewIds.recycler);
            MyRecyclerView.reloadData$default(recycler, null, 1, null);
        }
        dispatchLoadState();
    }

    /**
     * Obtained from ViewModelProviders in onCreate, so its lists and flags outlive the fragment's
     * view and are read by background threads as well as the UI.
     */
    public static final class SearchViewModel extends ViewModel {
        /**
         * Rows shown by SearchAdapter: JSON objects tagged type "item", plus "loading"
         * placeholders that removeLoadingItems strips after each load.
         */
        private ArrayList items;
        /**
         * The prefetched page page + 1, waiting to be appended by onLoadMore; empty means there is
         * no further page to add.
         */
        private ArrayList moreItems;
        /**
         * Count of pages already moved into items. Example: a refresh that gets page 1 sets it to
         * 1, the prefetch fills moreItems with page 2, and a load-more appends page 2, sets it to
         * 2 and fetches page 3.
         */
        private int page;

        public final ArrayList getItems() { return items; }
        public final ArrayList getMoreItems() { return moreItems; }
        public final boolean isFromCache() { return fromCache; }
        public final boolean isCacheEnabled() { return cacheEnabled; }
        public final Date getLastRefresh() { return lastRefresh; }
        public final MyRecyclerView.ScrollPosition getScrollPosition() { return scrollPosition; }
        public final ArrayMap getImageTimestamps() { return imageTimestamps; }
        public final int getPage() { return page; }
        public final String getQuery() { return query; }
        public final LoadState getLoadState() { return loadState; }
        public final boolean isRefreshRequested() { return refreshRequested; }
        public final void setItems(ArrayList items) { this.items = items; }
        public final void setMoreItems(ArrayList moreItems) { this.moreItems = moreItems; }
        public final void setFromCache(boolean fromCache) { this.fromCache = fromCache; }
        public final void setCacheEnabled(boolean cacheEnabled) { this.cacheEnabled = cacheEnabled; }
        public final void setLastRefresh(Date lastRefresh) { this.lastRefresh = lastRefresh; }
        public final void setScrollPosition(MyRecyclerView.ScrollPosition scrollPosition) { this.scrollPosition = scrollPosition; }
        public final void setPage(int page) { this.page = page; }
        public final void setQuery(String query) { this.query = query; }
        public final void setLoadState(LoadState loadState) { this.loadState = loadState; }
        public final void setRefreshRequested(boolean refreshRequested) { this.refreshRequested = refreshRequested; }

        /**
         * True from the moment a refresh lands until its prefetch posts back; saveState does
         * nothing while it is set.
         */
        private boolean fromCache;
        private boolean cacheEnabled;
        /**
         * Time of the last pull-to-refresh, used to spot a second pull within 15 seconds.
         */
        private Date lastRefresh;
        /**
         * Position loaded from the saved store; updateViewState applies it once after the next
         * layout and then clears it.
         */
        private MyRecyclerView.ScrollPosition scrollPosition;
        /**
         * Per-file time of the last cache drop, read and written in onBindViewHolder.
         */
        private ArrayMap imageTimestamps;
        private String query;
        private LoadState loadState;
        /**
         * Makes the next refresh fetch run the scheme update first; set by a quick second pull or
         * by a missing or stale scheme time, and cleared once the update has run.
         */
        private boolean refreshRequested;


        /**
         * Starts at Load0 with empty lists and an empty query, so the first dispatch shows the
         * empty-query message unless saved state is restored.
         */
        public SearchViewModel() {
            this.loadState = LoadState.Load0;
            this.items = new ArrayList();
            this.moreItems = new ArrayList();
            this.query = "";
            this.imageTimestamps = new ArrayMap();
        }
    }


    /** True when query still asks for the page after the current one of the current search. */
    private static boolean isCurrentQuery(TalkSearchFragment this_, JSONObject query)
    {
        // Example: after a refresh page is 1 and the prefetch asked for page 2, so 2 == 1 + 1
        // passes; once a new search has changed the query, a result carrying the old q fails the
        // text test.
        return query.optString("q").equals(this_.getViewModel().getQuery())
            && query.optInt("page") == this_.getViewModel().getPage() + 1;
    }

    /**
     * Host-handler end of prefetchNextPage: a null list, meaning a stale result, keeps moreItems
     * unchanged, and fromCache is cleared in both cases so saveState can run again.
     */
    private static final void applyMoreItems(ArrayList list, TalkSearchFragment this_)
    {
        if (list != null)
        {
            this_.getViewModel().setMoreItems(list);
        }
        this_.getViewModel().setFromCache(false);
        return;
    }

    /**
     * Created on first use; every saved key (at, items, more, page, sp, query) lives in this one
     * store.
     */
    private final PrefsStore getStateStore()
    {
        if (this.stateStore == null) {
            final String name_ = AppFiles.prefsName("TalkSearchBaseFragment.1", null, 1, null);
            this.stateStore = new PrefsStore(name_);
        }
        return this.stateStore;
    }

    /**
     * Chooses which of the loading, empty and list containers is visible from the load state and
     * the row count, then queues the pending scroll; nothing happens while the screen is not
     * active.
     */
    private final void updateViewState() {
        if (!AppContext.instance.getScreenState().isActive(this)) return;

        SearchView search = (SearchView)this.getCachedView(ViewIds.search);
        // The search text colour follows the theme: white on dark, black otherwise.
        SearchViewUtils.setTextColor(search, AppContext.instance.getTheme().isDark() ? Color.WHITE : Color.BLACK);

        if (getViewModel().getLoadState() == LoadState.Loaded) {
            ((LinearLayout)getCachedView(ViewIds.loadingContainer)).setVisibility(View.INVISIBLE);
            final int count = getViewModel().getItems().size();
            if (count <= 0)
            {
                ((MyRecyclerView)getCachedView(ViewIds.recycler)).setVisibility(View.INVISIBLE);
                ((LinearLayout)getCachedView(ViewIds.emptyContainer)).setVisibility(View.VISIBLE);
                // An empty query means nothing has been searched yet, which gets its own message
                // instead of noResults.
                if (getViewModel().getQuery().length() == 0) {
                    TextView t = emptyStateFragment.getTextView();
                    // The message fragment's TextView can still be null before its view exists;
                    // onFragmentViewCreated runs this method again so the text is set then.
                    if (t != null) {
                        t.setText(StringRes.emptyQuery);
                    }
                } else {
                    TextView t = emptyStateFragment.getTextView();
                    if (t != null) {
                        t.setText(StringRes.noResults);
                    }
                }
            }
            else
            {
                ((LinearLayout)getCachedView(ViewIds.emptyContainer)).setVisibility(View.INVISIBLE);
                ((MyRecyclerView)getCachedView(ViewIds.recycler)).setVisibility(View.VISIBLE);
            }
        }
        else {
            // While loading with rows already shown, the list stays visible and its own loading
            // row shows progress; the full-screen loading container appears only when there are no
            // rows.
            final int count = getViewModel().getItems().size();
            if (count <= 0) {
                ((LinearLayout)getCachedView(ViewIds.loadingContainer)).setVisibility(View.VISIBLE);
                ((LinearLayout)getCachedView(ViewIds.emptyContainer)).setVisibility(View.INVISIBLE);
                ((MyRecyclerView)getCachedView(ViewIds.recycler)).setVisibility(View.INVISIBLE);
            } else {
                ((LinearLayout)getCachedView(ViewIds.loadingContainer)).setVisibility(View.INVISIBLE);
                ((LinearLayout)getCachedView(ViewIds.emptyContainer)).setVisibility(View.INVISIBLE);
                ((MyRecyclerView)getCachedView(ViewIds.recycler)).setVisibility(View.VISIBLE);
            }
        }

        // Deferred through runAfterLayout so the recycler has laid out its rows before scrolling;
        // the position is cleared after use so it applies only once.
        final class ScrollToPending extends Lambda implements Function0 {
            ScrollToPending() { super(0); }

            public final void scrollToPending() {
                final MyRecyclerView.ScrollPosition sp = getViewModel().getScrollPosition();
                if (sp != null) {
                    ((MyRecyclerView) getCachedView(ViewIds.recycler)).scrollTo(sp, false);
                    getViewModel().setScrollPosition(null);
                }
            }

            @Override
            public Object invoke() {
                scrollToPending();
                return Unit.INSTANCE;
            }
        }
        Function0 pending = new ScrollToPending();
        ((MyRecyclerView)getCachedView(ViewIds.recycler)).runAfterLayout(pending);
    }


    /**
     * Refills the view model from the saved store and returns true only when the timestamp, items,
     * more and query keys are all present and the save is under 600 seconds old. When rows are
     * already loaded the store is just cleared and false returned.
     */
    private final boolean restoreSavedState()
    {
        if (!getViewModel().getItems().isEmpty()) {
            getStateStore().clear();
            return false;
        }

        final JSONObject at = getStateStore().getJSONObject("at");
        if (at == null) return false;
        Date d = DateUtilsKt.fromJson(at);
        // Example: a save made 500 s ago is restored, while one made 700 s ago is skipped and a
        // fresh fetch follows.
        if (!DateUtilsKt.isWithinSeconds(d, 600)) return false;
        final JSONArray items = getStateStore().getJSONArray("items");
        if (items == null) return false;
        {
            final int count = items.length();
            for (int x = 0; x < count; x++) {
                JSONObject obj = items.optJSONObject(x);
                if (obj != null) {
                    getViewModel().getItems().add(obj);
                }
            }
        }
        JSONArray more = getStateStore().getJSONArray("more");
        if (more == null) return false;
        {
            final int count = more.length();
            for (int x = 0; x < count; x++) {
                JSONObject obj = more.optJSONObject(x);
                if (obj != null) {
                    getViewModel().getMoreItems().add(obj);
                }
            }
        }
        Number page = getStateStore().getNumber("page");
        // Only an Integer value sets the page; any other stored number leaves it unchanged.
        if (page instanceof Integer) {
            getViewModel().setPage(page.intValue());
        }
        JSONObject sp = getStateStore().getJSONObject("sp");
        if (sp != null) {
            // A zero position is created and then overwritten by load from the saved JSON.
            getViewModel().setScrollPosition(new MyRecyclerView.ScrollPosition(0, 0));
            MyRecyclerView.ScrollPosition p = getViewModel().getScrollPosition();
            if (p != null)
            {
                p.load(sp);
            }
        }
        String query = getStateStore().getString("query");
        if (query == null) return false;
        getViewModel().setQuery(query);
        ((SearchView)getCachedView(ViewIds.search)).setQuery(query, false);
        // Cleared after a full restore so the same save is not applied a second time.
        getStateStore().clear();
        return true;
    }

    /**
     * Appends one placeholder row unless the last row already is one, so repeated calls do not
     * stack them; SearchAdapter renders it with the progress layout.
     */
    private final void addLoadingItem()
    {
        try {
            if (getViewModel().getItems().size() > 0) {
                JSONObject item = (JSONObject) kotlin.collections.CollectionsKt.last(getViewModel().getItems());
                final String type = item.optString("type", "");
                if (type.equals("loading")) {
                    return;
                }
            }

            JSONObject item = new JSONObject();
            item.put("type", "loading");
            getViewModel().getItems().add(item);
        } catch (Throwable thrown) {
            // JSONObject.put declares JSONException; sneakyThrow rethrows it unchanged.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Stores the rows, the waiting page, the page number, the live scroll position and the query
     * with a timestamp; with no rows or while fromCache is set it writes nothing, so an earlier
     * save is left as it was.
     */
    private final void saveState()
    {
        if (getViewModel().getItems().size() <= 0) return;
        if (getViewModel().isFromCache()) return;
        getStateStore().putJSONObject("at", DateUtilsKt.toJson(new Date()));

        JSONArray items = new JSONArray();
        for (Object obj : getViewModel().getItems()) {
            JSONObject item = (JSONObject)obj;
            items.put(item);
        }
        getStateStore().putJSONArray("items", items);

        JSONArray more = new JSONArray();
        for (Object obj : getViewModel().getMoreItems()) {
            JSONObject item = (JSONObject)obj;
            more.put(item);
        }
        getStateStore().putJSONArray("more", more);

        getStateStore().putInt("page", getViewModel().getPage());
        // The position is read from the recycler itself, because onPause clears the view model's
        // copy just before calling this.
        MyRecyclerView.ScrollPosition sp = ((MyRecyclerView)getCachedView(ViewIds.recycler)).getScrollPosition();
        getStateStore().putJSONObject("sp", sp.toJson());

        getStateStore().putString("query", getViewModel().getQuery());
        getStateStore().save();
    }

    /**
     * Called after every state change: Load0 and Loaded may recurse once into Loaded, while
     * Loading only updates the views.
     */
    private final void dispatchLoadState() {
        final LoadState loadState_ = getViewModel().getLoadState();
        switch (loadState_) {
            case Load0: {
                boolean restored = restoreSavedState();
                if (!restored) {
                    final String query_ = getViewModel().getQuery();
                    // An empty query skips fetching and goes straight to Loaded, which shows the
                    // emptyQuery message.
                    if (query_.length() == 0) {
                        getViewModel().setLoadState(LoadState.Loaded);
                        dispatchLoadState();
                    } else {
                        // startLoading switches to Loading and starts a thread; updateViewState
                        // then shows the loading layout.
                        startLoading();
                        updateViewState();
                    }
                } else {
                    getViewModel().setLoadState(LoadState.Loaded);
                    dispatchLoadState();
                }
                break;
            }
            case Loading: {
                updateViewState();
                break;
            }
            case Loaded: {
                updateViewState();
                final FragmentActivity activity = getActivity();
                // Placeholders are removed 300 ms later through the host handler; if the activity
                // is not a HostActivity they are not removed here.
                if (activity instanceof HostActivity) {
                    ((HostActivity)activity).getHandler().postDelayed(() -> removeLoadingItems(this), 300);
                }
                break;
            }
        }
    }

    private static final void removeLoadingItems(TalkSearchFragment this_)
    {
        // Walks from the end so removing index x does not shift rows still to be checked; each
        // removal is reported to the adapter at that same index.
        int x = this_.getViewModel().getItems().size() - 1;
        while (-1 < x) {
            final JSONObject item = (JSONObject) this_.getViewModel().getItems().get(x);
            final String type = item.optString("type", "");
            if (type.equals("loading")) {
                this_.getViewModel().getItems().remove(x);
                if ((MyRecyclerView)this_.getCachedView(ViewIds.recycler) != null) {
                    final RecyclerView.Adapter adapter = ((MyRecyclerView)this_.getCachedView(ViewIds.recycler)).getAdapter();
                    if (adapter != null) {
                        adapter.notifyItemRemoved(x);
                    }
                }
            }
            x--;
        }
    }

    private final void startLoading() {
        getViewModel().setLoadState(LoadState.Loading);
        // A waiting prefetched page means this is a load-more; an empty moreItems means a first
        // fetch for the query.
        if (getViewModel().getMoreItems().size() > 0) {
            loadMoreAsync();
        } else {
            startRefresh();
        }
    }

    private final void loadMoreAsync() {
        // The placeholder is added and shown before the thread starts, so progress appears at the
        // end of the list while the fetch runs.
        addLoadingItem();
        dispatchLoadState();
        Thread thread = new Thread(() -> fetchMoreInBackground(this));
        thread.start();

    }

    private static final void fetchMoreInBackground(TalkSearchFragment this_)
    {
        try {
            TedSource checker_ = new TedSource();
            JSONObject query = new JSONObject();
            query.put("q", this_.getViewModel().getQuery());
            // moreItems already holds page + 1, so this fetches page + 2. Example: page 1 with
            // page 2 waiting fetches page 3.
            query.put("page", this_.getViewModel().getPage() + 1 + 1);
            ArrayList arr_ = checker_.searchTalks(query);

            final FragmentActivity activity_ = this_.getActivity();
            // The result is dropped if the fragment no longer has a HostActivity; getActivity
            // returns null once the fragment is detached.
            if (activity_ instanceof HostActivity) {
                ((HostActivity) activity_).getHandler().post(() -> appendMoreItems(this_, arr_));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static final void appendMoreItems(TalkSearchFragment this_, ArrayList arr_)
    {
        try {
            // Moves the waiting page into items, tagging each row "item" so the adapter renders
            // it, then makes the new fetch the waiting page. Example: page 1 with results becomes
            // page 2 with page 3 waiting; an empty or null fetch clears moreItems, which stops
            // onLoadMore.
            final int count = this_.getViewModel().getMoreItems().size();
            for (int x = 0; x < count; x++) {
                final JSONObject item = (JSONObject) this_.getViewModel().getMoreItems().get(x);
                item.put("type", "item");
                this_.getViewModel().getItems().add(item);
            }

            if (arr_ != null && arr_.size() > 0) {
                this_.getViewModel().setPage(this_.getViewModel().getPage() + 1);
                this_.getViewModel().setMoreItems(arr_);
            } else {
                this_.getViewModel().getMoreItems().clear();
            }

            this_.getViewModel().setLoadState(LoadState.Loaded);
            this_.dispatchLoadState();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private final void startRefresh() {
        // Dispatching in Loading only updates the views, which shows the loading container while
        // the list is empty.
        dispatchLoadState();
        Thread thread = new Thread(() -> fetchRefreshInBackground(this));
        thread.start();
    }

    private static final void fetchRefreshInBackground(TalkSearchFragment this_)
    {
        try {
            // A pending request is kept; otherwise one is made when the scheme has no update time
            // or it is more than 86400 seconds old.
            if (!this_.getViewModel().isRefreshRequested()) {
                this_.getViewModel().setRefreshRequested(
                        AppContext.instance.getSchemeState().getUpdatedAt() == null
                                || !DateUtilsKt.isWithinSeconds(AppContext.instance.getSchemeState().getUpdatedAt(), 86400));
            }
            // A holder is used because the result is assigned conditionally and still has to be
            // captured by the lambda posted below.
            Ref.BooleanRef schemeUpdated_ = new Ref.BooleanRef();
            if (this_.getViewModel().isRefreshRequested())
            {
                // The scheme update runs on this background thread; its reload and timestamp save
                // follow on the host handler in applyRefreshedItems.
                schemeUpdated_.element = AppContext.instance.getScheme().update();
                this_.getViewModel().setRefreshRequested(false);
            }
            final TedSource checker_ = new TedSource();
            final JSONObject query = new JSONObject();
            query.put("q", this_.getViewModel().getQuery());
            // With page reset to 0 by refresh, this asks for page 1.
            query.put("page", this_.getViewModel().getPage() + 1);
            final ArrayList arr_ = checker_.searchTalks(query);

            final FragmentActivity activity_ = this_.getActivity();
            if (activity_ instanceof HostActivity) {
                ((HostActivity)activity_).getHandler().post(() -> applyRefreshedItems(schemeUpdated_, this_, arr_, activity_, query));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static final void applyRefreshedItems(
            Ref.BooleanRef schemeUpdated_,
            TalkSearchFragment this_,
            ArrayList arr_,
            FragmentActivity activity_,
            JSONObject query)
    {
        try {
            // The scheme reload and timestamp save happen even when the search result below turns
            // out to be stale.
            if (schemeUpdated_.element) {
                AppContext.instance.getScheme().reload();

                AppContext.instance.getSchemeState().setUpdatedAt(new Date());
                AppContext.instance.getSchemeState().save();
            }
            // A result for a replaced query or page is dropped here, before any list or state
            // changes.
            if (!isCurrentQuery(this_, query)) {
                return;
            }

            // The old waiting page is cleared; if the fetch returned nothing, items stay as
            // refresh left them, empty, and Loaded shows noResults.
            this_.getViewModel().getMoreItems().clear();

            if (arr_ != null && arr_.size() > 0) {
                this_.getViewModel().setPage(this_.getViewModel().getPage() + 1);
                // A new list replaces the old one; the adapter sees it through getItems on its
                // next call.
                this_.getViewModel().setItems(new ArrayList());

                final int count = arr_.size();
                for (int x = 0; x < count; x++) {
                    final JSONObject item = (JSONObject)arr_.get(x);
                    item.put("type", "item");
                    this_.getViewModel().getItems().add(item);
                }

                // Stays set until the prefetch below posts back, so saveState skips saving until
                // the next page is known.
                this_.getViewModel().setFromCache(true);

                // The next page is fetched right after the first lands, so onLoadMore can append
                // without waiting for the network.
                Thread thread_ = new Thread(() -> prefetchNextPage(this_, activity_));
                thread_.start();
            }

            this_.getViewModel().setLoadState(LoadState.Loaded);
            this_.dispatchLoadState();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static final void prefetchNextPage(TalkSearchFragment this_, FragmentActivity activity_)
    {
        try {
            final TedSource checker_ = new TedSource();
            final JSONObject query = new JSONObject();
            query.put("q", this_.getViewModel().getQuery());
            query.put("page", this_.getViewModel().getPage() + 1);
            // activity_ was checked to be a HostActivity before this thread was started, so the
            // cast holds; isCurrentQuery turns a stale result into null for applyMoreItems.
            ArrayList arr_ = checker_.searchTalks(query);

            ((HostActivity)activity_).getHandler().post(() -> applyMoreItems(isCurrentQuery(this_, query) ? arr_ : null, this_));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override public void onPrimaryAction(final MessageFragment fragment)
    {
        SearchView search = (SearchView)this.getCachedView(ViewIds.search);
        // The empty-state message's primary action focuses the search box so a query can be typed.
        SearchViewUtils.focus(search);
    }

    @Override
    public void onDeleteStarted()
    {
        ((SearchView)this.getCachedView(ViewIds.search)).clearFocus();
    }

    @Override
    public boolean handleBack()
    {
        final MyRecyclerView recycler = (MyRecyclerView)this.getCachedView(ViewIds.recycler);
        // A scrolled list is first animated to the top and the back press consumed; only at the
        // top does this return false so the host handles back.
        if (recycler.computeVerticalScrollOffset() != 0) {
            recycler.scrollToTop(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean isSwipeable(final int position)
    {
        return false;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Setup order: adapter and layout manager, refresh and touch handling, search listeners,
        // then dispatchLoadState starts the first load or restore.
        adapter = new SearchAdapter(getViewModel(), this);
        ((MyRecyclerView)getCachedView(ViewIds.recycler)).attachAdapter(adapter, this);
        ((MyRecyclerView)getCachedView(ViewIds.recycler)).setLayoutManager(new MyLinearLayoutManager(this.requireActivity()));

        ((SwipeRefreshLayout)getCachedView(ViewIds.swipeRefresh)).setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        ((SwipeRefreshLayout)getCachedView(ViewIds.swipeRefresh)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                ((SwipeRefreshLayout)getCachedView(ViewIds.swipeRefresh)).setRefreshing(false);
                getViewModel().setScrollPosition(null);
                // Two pulls within 15 seconds request a scheme update on the next fetch and turn
                // on image cache dropping for bound rows; the spinner is hidden at once because
                // the screen shows its own loading state.
                Date d = getViewModel().getLastRefresh();
                if (d != null && DateUtilsKt.isWithinSeconds(d, 15))
                {
                    getViewModel().setRefreshRequested(true);
                    getViewModel().setCacheEnabled(true);
                }
                getViewModel().setLastRefresh(new Date());

                // A pull during a running fetch only records its time and does not restart the
                // load.
                if (getViewModel().getLoadState() != LoadState.Loading) {
                    refresh();
                }
            }
        });
        ((SwipeRefreshLayout)getCachedView(ViewIds.swipeRefresh)).setOnTouchListener(new View.OnTouchListener() {
            // Only when the list is scrolled away from the top does the recycler get the event
            // first; at the top the refresh layout handles it, so a pull can start a refresh.
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Just pass the motion event to the main recycler view
                if (!ViewUtils.isScrolledToTop((MyRecyclerView)getCachedView(ViewIds.recycler)) &&
                        ((MyRecyclerView)getCachedView(ViewIds.recycler)).onTouchEvent(motionEvent))
                {
                    return true;
                }
                return view.onTouchEvent(motionEvent);
            }
        });

        ((SearchView)getCachedView(ViewIds.search)).setQueryHint("Search");
        ((SearchView)getCachedView(ViewIds.search)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String newText)
            {
                // Typing does nothing; a search runs only on submit.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(final String query)
            {
                // Any non-null submit clears focus and is consumed; a null query returns false.
                if (query != null)
                {
                    String trimmed = kotlin.text.StringsKt.trim(query).toString();
                    // Resubmitting the current trimmed query neither searches again nor adds to
                    // history or the log.
                    if (!trimmed.equals(getViewModel().getQuery()))
                    {
                        getViewModel().setQuery(trimmed);
                        AppContext.instance.getUserData().getSearchHistory().add(getViewModel().getQuery());
                        AppContext.instance.getLogs().getMovieLog().logSearched(getViewModel().getQuery());
                        refresh();
                    }
                    ((SearchView)getCachedView(ViewIds.search)).clearFocus();
                    return true;
                }
                return false;
            }
        });
        dispatchLoadState();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the model and its lists survive the view being recreated.
        ViewModel obj = ViewModelProviders.of(this).get(SearchViewModel.class);

        setViewModel((SearchViewModel)obj);
        final Bundle args = this.getArguments();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(LayoutIds.fragmentTalkSearch, container, false);
        // The child fragments fill the loading and empty containers only under a HostActivity;
        // onDestroyView removes them under the same check.
        if (this.getActivity() instanceof HostActivity) {
            FragmentManager fm = this.getChildFragmentManager();
            FragmentTransaction ft_ = fm.beginTransaction();
            ft_.replace(ViewIds.loadingContainer, this.loadingFragment);
            ft_.replace(ViewIds.emptyContainer, this.emptyStateFragment);
            ft_.commit();
        }
        return view;
    }

    @Override
    public void onDestroyView()
    {
        if (this.getActivity() instanceof HostActivity) {
            FragmentManager fm = this.getChildFragmentManager();
            FragmentTransaction ft_ = fm.beginTransaction();
            ft_.remove(this.emptyStateFragment);
            ft_.remove(this.loadingFragment);
            // State loss is allowed because the view is being torn down and onCreateView adds
            // these children again.
            ft_.commitAllowingStateLoss();
        }
        super.onDestroyView();
        // Cleared after super so lookups for the next view are not served from the destroyed one.
        this.clearViewCache();
    }

    @Override
    public void onEditingChanged() {
    }

    @Override
    public void onItemClick(final int position, final View v)
    {
        try {
            // Positions outside items are ignored.
            if (position < 0 || position > getViewModel().getItems().size() - 1) return;
            JSONObject item = (JSONObject) getViewModel().getItems().get(position);
            ((SearchView)this.getCachedView(ViewIds.search)).clearFocus();
            // A row with no type makes get throw JSONException, rethrown unchanged; "loading" rows
            // fall through and do nothing.
            if (item.get("type").equals("item")) {
                final String remoteAddr = item.optString("remoteAddr", "");
                if (remoteAddr.length() > 0) {
                    // Only the name derived from remoteAddr is passed on, under the key "name" in
                    // the navigation bundle.
                    String name = AppFiles.nameFromAddress(remoteAddr);
                    final FragmentActivity activity = this.getActivity();
                    if (activity instanceof HostActivity) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name", name);
                        ((HostActivity)activity).navigate(
                                ViewIds.talkDestination, null, bundle);
                        return;
                    }
                }
                // Reached when remoteAddr is empty or the activity is not a HostActivity.
                this.showAlert("Invalid Item", InvalidItemAction.INSTANCE);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onItemLongClick(final int position, final View v)
    {
    }

    @Override
    public void onItemDeleteClick(final int position, final View v)
    {
    }

    @Override
    public void onItemMoved(final int fromPosition, final int toPosition)
    {
    }

    @Override
    public boolean onItemTouch(final RecyclerView a, final MotionEvent e, final int position) {
        return false;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Leaving the screen turns off image cache dropping until another quick double pull.
        getViewModel().setCacheEnabled(false);
        ((SearchView)this.getCachedView(ViewIds.search)).clearFocus();
        // The stored position is cleared so it is not applied again; saveState reads the live
        // position from the recycler instead.
        this.getViewModel().setScrollPosition(null);
        saveState();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        String query = this.getViewModel().getQuery();
        ((SearchView)this.getCachedView(ViewIds.search)).setQuery(query, false);
        updateViewState();
        this.setupToolbar();
    }

    @Override
    protected void setupToolbar()
    {
        super.setupToolbar();
        // The toolbar is configured only while this screen is the active one.
        if (!AppContext.instance.getScreenState().isActive(this)) return;
        setTitle("Search Talks");
        setNavigationItem(null);
        setLeftItem(null);
        setRightItem(null);
        applyToolbar();
    }

    @Override
    public void onFragmentViewCreated(final MessageFragment fragment)
    {
        // The message fragment's TextView now exists, so running updateViewState again can fill in
        // its text.
        updateViewState();
    }

    public final SearchViewModel getViewModel()
    {
        // Set in onCreate and null before then, so every reader must run after onCreate.
        return this.viewModel;
    }

    public SearchViewModel viewModel;

    public final void setViewModel(SearchViewModel model)
    {
        this.viewModel = model;
    }

    // Rethrows checked exceptions (such as JSONException) without wrapping them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable propagates as it is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

}
