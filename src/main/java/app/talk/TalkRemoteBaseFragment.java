/*
 * Shows a paged list of talks from TedSource, filtered by language, topic, sort and duration, with
 * popups to change each filter. All list state lives in MyViewModel, and updateState drives it:
 * Load0 restores a recent cached list or starts a load, Loading shows progress, and Loaded rebinds
 * the rows. arrItems holds the rows on screen, and arrMore holds the next page, fetched in
 * advance. loadMore appends arrMore and fetches the page after it. Background threads post their
 * results back through the host activity's handler. A filter change stores the new value in the VM
 * and prefs, then calls reload.
 */
package app.talk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvizo.TalkTopicFragment;
import com.dalvizo.LanguageFragment;
import com.dalvizo.MyButton;
import com.dalvizo.base.MyLinearLayoutManager;
import com.dalvizo.base.MyRecyclerView;
import com.dalvizo.ValueTableFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.ui.AppConfig;
import app.ui.DateUtilsKt;
import app.ui.DeckItem;
import app.ui.EditableRecyclerView;
import app.ui.HostActivity;
import app.ui.JsonArraysKt;
import app.ui.JsonUtils;
import app.ui.MessageFragment;
import app.ui.PrefsStore;
import app.ui.ProgressFragment;
import app.ui.ProgressViewHolder;
import app.ui.Screen;
import app.ui.SetUtilsKt;
import app.ui.StringUtilsKt;
import app.ui.ThumbnailAdapter;
import app.ui.ViewUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TalkRemoteBaseFragment
  extends Screen
  implements
  EditableRecyclerView.EditListener,
  MessageFragment.Listener,
  LanguageFragment.LanguageListener,
  TalkTopicFragment.TopicListener,
  ValueTableFragment.OptionListener
{
  public TalkRemoteBaseFragment()
  {
    viewCache = new LinkedHashMap<>();
  }

  /**
   * Load0 means a load has not started yet; updateState then either restores the cached list or
   * calls startLoad. Loading blocks a second reload from pull-to-refresh. Loaded is the resting
   * state in which onSelectionCleared may fetch the next page.
   */
  public enum LoadState
  {
    Load0,
    Loading,
    Loaded,
  }

  private final ProgressFragment loadingFragment = new ProgressFragment();
  private final MessageFragment emptyFragment = new MessageFragment();

  /**
   * Assigned in onCreate from the ViewModel provider, so its lists, page and filters outlive a
   * recreated fragment. Every method reads list state from it, not from fields of the fragment.
   */
  public MyViewModel vm;

  private TalkAdapter adapter;

  @Override
  protected void refreshSortLabel()
  {
    super.refreshSortLabel();

    AppContext Global = AppContext.global;
    if (!Global.getFragmentState().isViewAlive(this)) return;

    // The scheme's list arguments give sort options as an array of [value, label] pairs, such as
    // ["newest", "Newest"]. The title shows the label whose value equals the VM's sort.
    JSONArray sortOpts = JsonUtils.getArray(JsonUtils.getObject(JsonUtils.getObject(
      Global.getScheme().getPath("/list"),
        "args"), "sort"), "options");
    String label = "";
    // If more than one pair has a matching value, the last match wins. If none matches, the title
    // is set to an empty string.
    for (int x = 0, len = sortOpts.length(); x < len; x++) {
      JSONArray arr = JsonArraysKt.optArray(sortOpts, x);
      String value = arr.optString(0, "");
      String l = arr.optString(1, "");
      if (value.equals(getVm().getSort())) label = l;
    }
    setTitleText(label);

    setSubtitleText(null);

    setLeftButtons(null);

    // A single bold "Sort" button goes on the right. Its action lists every sort label in the
    // shared value-table popup and preselects the current label.
    Map map = MapsKt.mapOf(
      TuplesKt.to("title", "Sort"),
      TuplesKt.to("bold", true),
      TuplesKt.to("action", new Function2() {
        public final void show(Map m, View v)
        {
          FragmentActivity a = getActivity();
          if (!(a instanceof HostActivity)) return;
          HostActivity activity = (HostActivity) a;

          JSONArray sortOpts = JsonUtils.getArray(JsonUtils.getObject(JsonUtils.getObject(
            AppContext.global.getScheme().getPath("/list"),
              "args"), "sort"), "options");
          ArrayList<String> arr = new ArrayList<>();
          String currentLabel = "";
          for (int x = 0, len = sortOpts.length(); x < len; x++) {
            JSONArray arr1 = JsonArraysKt.optArray(sortOpts, x);
            String value = arr1.optString(0, "");
            String l = arr1.optString(1, "");
            if (value.equals(getVm().getSort())) currentLabel = l;
            arr.add(l);
          }

          // Set before the popup opens, because onOptionSelected switches on this kind to decide
          // whether the picked label is a sort or a duration.
          getVm().setSelectorKind(SelectorKind.Sort);
          Bundle bundle = new Bundle();
          bundle.putStringArrayList("arr", arr);
          bundle.putString("selectedString", currentLabel);
          activity.showPopup(ViewIds.valueTableFragment, TalkRemoteBaseFragment.this, bundle);
        }

        @Override
        public Object invoke(Object p1, Object p2)
        {
          show((Map) p1, (View) p2);
          return Unit.INSTANCE;
        }
      })
    );
    setRightButtons(CollectionsKt.listOf(new Map[] {
      map
    }));

    updateNavBar();
  }

  /**
   * Rows cannot be swiped or deleted, so the edit hooks below have no work to do.
   */
  @Override
  public boolean isSwipeable(int position)
  {
    return false;
  }

  @Override
  public boolean canDeleteAt(int offset)
  {
    return false;
  }

  public void onBottomTap()
  {
    FragmentActivity a = getActivity();
    if (!(a instanceof HostActivity)) return;
    HostActivity activity = (HostActivity) a;
    activity.hidePopup();
  }

  @Override
  public void onItemDeleteClick(int i, View v) {}

  /**
   * Binds MyViewModel.arrItems directly. Rows whose type is "item" become talk rows, and every
   * other row, such as the "loading" placeholder added by addLoadingItem, becomes a progress row.
   */
  public static final class TalkAdapter
    extends ThumbnailAdapter
  {
    public enum ViewType
    {
      invalid,
      item
    }

    public static final Companion Companion = new Companion();

    private final MyViewModel vm;

    public TalkAdapter(MyViewModel viewModel, DeckItem fragment)
    {
      super(fragment);

      vm = viewModel;
    }

    @Override
    public int getItemCount() {
      return vm.getArrItems().size();
    }

    @Override
    public int getItemViewType(int position)
    {
      JSONObject obj = (JSONObject) vm.getArrItems().get(position);

      // The type comes from each row's "type" field. loadMore and startFirstLoad set it to "item",
      // and addLoadingItem sets it to "loading".
      String type = obj.optString("type", "");
      if (type.equals("item"))
        return ViewType.item.ordinal();

      return ViewType.invalid.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
      if(viewHolder instanceof TalkViewHolder) {
        JSONObject item = (JSONObject) vm.getArrItems().get(position);
        String title = VideoInfoFormatKt.buildTitle(item);
        String info = VideoInfoFormatKt.buildDetails(item);
        TalkViewHolder holder = (TalkViewHolder) viewHolder;
        TextViewExtensionsKt.setHighlightedInfoWithTitle(holder.getTextView(), 3, title, info);
        String remoteURL = item.optString("remoteAddr", "");
        if (remoteURL.length() > 0) {
          String localName = AppFiles.localName(remoteURL);
          if (localName.length() > 0) {
            String imageURL = item.optString("imageUrl", "");
            if (imageURL.length() > 0) {
              // Image-cache checks run only after two pulls within the refresh window, and onPause
              // turns them off. For each cache path, the stored load time decides whether the
              // cached file is out of date.
              if (vm.isImageCacheEnabled()) {
                String cachePath = AppFiles.imagePath(localName);
                boolean removeCache = false;
                Date imageMod = (Date) vm.getImageLoadTimes().get(cachePath);
                // A path never seen, or one whose recorded time is outside the 3600 window of
                // isWithin, counts as stale. Its file is deleted and the time is reset to now, so
                // the same path is purged at most once per window.
                if (imageMod == null || !DateUtilsKt.isWithin(imageMod, 3600)) {
                  removeCache = true;
                }
                if (removeCache) {
                  if (StringUtilsKt.fileExists(cachePath)) {
                    StringUtilsKt.deleteFile(cachePath);
                  }
                  vm.getImageLoadTimes().put(cachePath, new Date());
                }
              }
              displayImageUrl(imageURL, true, localName, holder.getImageView());
            }
          }
        }
      }else if(viewHolder instanceof ProgressViewHolder) {
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
      View v;
      // The view type matches the ordinals returned by getItemViewType, so any non-item type
      // inflates the loading row.
      if (i == ViewType.item.ordinal()) {
        v = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.talkRow, viewGroup, false);
        v.setBackground(AppContext.global.getTheme().getRowBackground());
        return new TalkViewHolder(v);
      } else {
        v = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.loadingRow, viewGroup, false);
        return new ProgressViewHolder(v);
      }
    }

    public static final class Companion
    {
      private Companion() {}
    }

    public static final class TalkViewHolder
      extends RecyclerView.ViewHolder
    {
      /**
       * Each child view is looked up by id on first access and then kept, so rebinding a recycled
       * holder does not search the view tree again.
       */
      private final Lazy imageView;
      private final Lazy textView;

      public TalkViewHolder(final View v)
      {
        super(v);

        imageView = LazyKt.lazy(new Function0<ImageView>() {
          @Override
          public ImageView invoke() {
            return (ImageView) v.findViewById(ViewIds.imageView);
          }
        });

        textView = LazyKt.lazy(new Function0<TextView>() {
          @Override
          public TextView invoke() {
            return (TextView) v.findViewById(ViewIds.textView);
          }
        });
      }

      public final ImageView getImageView() {
        return (ImageView) this.imageView.getValue();
      }

      public final TextView getTextView() {
        return (TextView) this.textView.getValue();
      }
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    // The adapter reads straight from the VM's lists. Changes to arrItems therefore show only
    // after reloadData or a notify call on the recycler.
    adapter = new TalkAdapter(getVm(), this);
    ((MyRecyclerView) findCachedView(ViewIds.recycler)).setup(adapter, this);

    ((MyRecyclerView) findCachedView(ViewIds.recycler)).setLayoutManager(new MyLinearLayoutManager(requireActivity()));

    ((SwipeRefreshLayout) findCachedView(ViewIds.swipeRefresh))
      .setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
    ((SwipeRefreshLayout) findCachedView(ViewIds.swipeRefresh))
      .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh()
        {
          ((SwipeRefreshLayout) findCachedView(ViewIds.swipeRefresh)).setRefreshing(false);
          // The built-in spinner is stopped at once, since the loading row or the progress
          // fragment shows the load instead. The pending scroll restore is dropped so the
          // refreshed list starts at the top.
          vm.setScrollState(null);
          // A second pull within 15 of the previous one forces startFirstLoad to update the scheme
          // and turns on image-cache purging in onBindViewHolder. A single pull only reloads the
          // list.
          if(vm.getLastRefreshed()!=null && DateUtilsKt.isWithin(vm.getLastRefreshed(), 15)) {
            vm.setReloadRequested(true);
            vm.setImageCacheEnabled(true);
          }
          vm.setLastRefreshed(new Date());
          // While a load is running, the pull only records its time, so two loads never run at
          // once.
          if(vm.getLoadState()!=LoadState.Loading) {
            reload();
          }
        }
      });
    ((SwipeRefreshLayout) findCachedView(ViewIds.swipeRefresh)).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // When the list is scrolled down, the recycler gets the touch first, so dragging scrolls
        // the list. Only at the top does the refresh layout see the drag and start a refresh.
        boolean isAtTop = ViewUtils.isAtTop((MyRecyclerView) findCachedView(ViewIds.recycler));
        if (!isAtTop) {
          MyRecyclerView recycler = (MyRecyclerView) findCachedView(ViewIds.recycler);
          if (recycler.onTouchEvent(event)) {
            return true;
          }
        }

        return view.onTouchEvent(event);
      }
    });

    ((MyButton) findCachedView(ViewIds.languageButton))
      .setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
          FragmentActivity a = getActivity();
          if (!(a instanceof HostActivity)) return;
          HostActivity activity = (HostActivity) a;
          AppContext Global = AppContext.global;
          Bundle bundle = new Bundle();
          // Only language codes that are keys of the ted() map are offered, with the current code
          // preselected.
          Set keys = Global.getLcode().ted().keySet();
          bundle.putStringArrayList("limitedCodes", SetUtilsKt.toArrayList(keys));
          bundle.putString("selectedCode", Global.getLcode().getCode());
          bundle.putString("titleText", "Languages");
          activity.showPopup(ViewIds.languageFragment, TalkRemoteBaseFragment.this, bundle);
        }
      });

    ((MyButton) findCachedView(ViewIds.topicButton))
      .setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
          FragmentActivity a = getActivity();
          if (!(a instanceof HostActivity)) return;
          HostActivity activity = (HostActivity) a;
          activity.showPopup(ViewIds.talkTopicFragment, TalkRemoteBaseFragment.this, null);
        }
      });

    ((MyButton) findCachedView(ViewIds.durationButton))
      .setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
          JSONArray durOpts = JsonUtils.getArray(JsonUtils.getObject(JsonUtils.getObject(
            AppContext.global.getScheme().getPath("/list"),
              "args"), "dur"), "options");
          ArrayList<String> arr = new ArrayList<>();
          // "ALL" is entry 0 and matches no option label. Picking it makes onOptionSelected find
          // no value, so the duration filter becomes "" (none).
          arr.add("ALL");
          String currentLabel = "";
          for (int x = 0, len = durOpts.length(); x < len; x++) {
            JSONArray arr1 = JsonArraysKt.optArray(durOpts, x);
            String value = arr1.optString(0, "");
            String l = arr1.optString(1, "");
            if (value.equals(getVm().getDuration())) currentLabel = l;
            arr.add(l);
          }

          getVm().setSelectorKind(SelectorKind.Dur);
          FragmentActivity a = getActivity();
          if (!(a instanceof HostActivity)) return;
          HostActivity activity = (HostActivity) a;
          Bundle bundle = new Bundle();
          bundle.putStringArrayList("arr", arr);
          // With no duration filter, or a value that matches no option, no label matches and "ALL"
          // is shown as selected.
          bundle.putString("selectedString", currentLabel.length() > 0 ? currentLabel : "ALL");
          activity.showPopup(ViewIds.valueTableFragment, TalkRemoteBaseFragment.this, bundle);
        }
      });

    // With no sort chosen, the scheme's default sort is used. It must be set before updateState so
    // the first request and isCurrentRequest both carry it.
    if(vm.getSort().length()==0) {
      JSONObject sort = JsonUtils.getObject(JsonUtils.getObject(AppContext.global.getScheme().getPath("/list"),
        "args"), "sort");
      vm.setSort(sort.optString("default", ""));
    }

    updateState();
  }

  /**
   * Views are cached by id for the life of the view hierarchy. A miss looks the id up in the root
   * view, and only non-null results are cached.
   */
  public View findCachedView(int id)
  {
    Map viewCache = this.viewCache;
    View view = (View) viewCache.get(id);
    // Before onCreateView, or for an id the layout lacks, this returns null and caches nothing, so
    // a later call tries again.
    if (view == null) {
      View root = getView();
      if (root != null) {
        view = root.findViewById(id);
        if (view != null) {
          viewCache.put(id, view);
          return view;
        }
      }
      view = null;
    }
    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    ViewModel model = ViewModelProviders.of(this).get(MyViewModel.class);
    setVm((MyViewModel) model);
    // A load still running for the list before a recreate reports to that list only: load again.
    if (vm.getLoadState() == LoadState.Loading) {
      vm.setLoadState(LoadState.Load0);
    }

    getArguments();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View result = inflater.inflate(LayoutIds.talkRemoteFragment, container, false);
    FragmentActivity a = getActivity();
    if (a instanceof HostActivity) {
      // The progress and message child fragments fill the loading and empty containers.
      // updateViews then switches between them and the list by visibility.
      FragmentTransaction t = getChildFragmentManager().beginTransaction();
      t.replace(ViewIds.loading, loadingFragment);
      t.replace(ViewIds.empty, emptyFragment);
      t.commit();
    }

    return result;
  }

  @Override
  public void onDestroyView()
  {
    FragmentActivity a = getActivity();
    if (a instanceof HostActivity) {
      FragmentTransaction t = getChildFragmentManager().beginTransaction();
      t.remove(emptyFragment);
      t.remove(loadingFragment);
      // State may already be saved when the view is destroyed, so the removal is allowed to lose
      // state rather than throw.
      t.commitAllowingStateLoss();
    }

    super.onDestroyView();

    // Cleared after super so that nothing later returns views from the destroyed hierarchy.
    clearViewCache();
  }

  @Override
  public void onSelectionCleared()
  {
    // This is the trigger for the next page. Going back to Load0 makes updateState call startLoad,
    // and because arrMore is not empty, that runs loadMore. With no prefetched page, or while a
    // load runs, nothing happens.
    if (vm.getLoadState() == LoadState.Loaded && vm.getArrMore().size() > 0) {
      vm.setLoadState(LoadState.Load0);
      updateState();
    }
  }

  @Override
  public void onPause()
  {
    super.onPause();

    // Purging is turned off until the next double pull. The scroll position is taken live from the
    // recycler by saveCache, so clearing the VM copy does not affect what is saved.
    vm.setImageCacheEnabled(false);
    vm.setScrollState(null);
    saveCache();
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // A language change made elsewhere while this screen was paused triggers a full reload;
    // otherwise only the views are refreshed. The title bar is rebuilt either way (a reload does
    // not), so the bar of the screen shown before goes.
    if(!Objects.equals(vm.getLanguage(), AppContext.global.getLcode().getCode())) {
      reload();
    }else {
      updateViews();
    }
    refreshSortLabel();
  }

  @Override
  public boolean handleBack()
  {
    boolean result;
    // Back first scrolls the list to the top and consumes the event. Only when the list is already
    // at the top does it return false, so the host can handle back.
    int topOffset = ((MyRecyclerView) findCachedView(ViewIds.recycler)).computeVerticalScrollOffset();
    if (topOffset != 0) {
      ((MyRecyclerView) findCachedView(ViewIds.recycler)).scrollToTop(true);
      result = true;
    }else {
      result = false;
    }

    return result;
  }

  /**
   * Prefetches the page after the first one, on its own thread, into arrMore. startFirstLoad has
   * already increased page, so page 0 before a reload gives request 1 there and request 2 here.
   */
  private void fetchFirstPage(FragmentActivity activity) {
    try {
      TedSource loader = new TedSource();
      JSONObject args = new JSONObject();
      args.put("lang", AppContext.global.getLcode().getCode());
      args.put("page", (vm.getPage() + 1));
      if (vm.getTopic().length() > 0)
        args.put("topic", vm.getTopic());
      if (vm.getSort().length() > 0)
        args.put("sort", vm.getSort());
      if (vm.getDuration().length() > 0)
        args.put("dur", vm.getDuration());

      ArrayList result = loader.listTalks(args);
      ((HostActivity) activity).getHandler().post(() -> {
        // A reply for a language or filter that has since changed is dropped. dirty is cleared
        // either way so that saveCache can run again.
        if (result != null && isCurrentRequest(args)) {
          vm.setArrMore(result);
        }
        vm.setDirty(false);
      });
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * True when args still ask for the page after the current one, with the current language and
   * filters.
   */
  private boolean isCurrentRequest(JSONObject args) {
    // Empty filters are left out of args, and optString reads them back as "", so they still match
    // the VM's empty strings.
    return args.optString("lang", "").equals(AppContext.global.getLcode().getCode())
      && args.optInt("page") == vm.getPage() + 1
      && args.optString("topic", "").equals(vm.getTopic())
      && args.optString("sort", "").equals(vm.getSort())
      && args.optString("dur", "").equals(vm.getDuration());
  }

  /**
   * Maps a duration value to its label from the scheme options. An unknown value is returned
   * unchanged, so a stale value still gives a readable button.
   */
  private String durationLabel(String duration) {
    JSONArray durOpts = JsonUtils.getArray(JsonUtils.getObject(JsonUtils.getObject(
      AppContext.global.getScheme().getPath("/list"),
        "args"), "dur"), "options");
    for (int x = 0, len = durOpts.length(); x < len; x++) {
      JSONArray arr1 = JsonArraysKt.optArray(durOpts, x);
      String value = arr1.optString(0, "");
      String l = arr1.optString(1, "");
      if (value.equals(duration)) {
        return l;
      }
    }

    return duration;
  }

  private void updateViews()
  {
    AppContext Global = AppContext.global;
    if (!Global.getFragmentState().isViewAlive(this)) return;

    // Loaded with no rows shows the empty message. Loaded with rows shows the list. While loading,
    // the spinner shows only if there are no rows yet. Otherwise the list stays visible under its
    // loading row.
    if (vm.getLoadState() == LoadState.Loaded) {
      findCachedView(ViewIds.loading).setVisibility(View.INVISIBLE);
      if (vm.getArrItems().size() <= 0) {
        findCachedView(ViewIds.recycler).setVisibility(View.INVISIBLE);
        findCachedView(ViewIds.empty).setVisibility(View.VISIBLE);

        String[] languages = new String[] { "en", "ko", "es", "ja",
          "zh-cn", "zh-tw", "de", "fr",
          "fr-ca", "it", "ru", "pt", "pt-br", "vi", "tr"};
        // For these language codes, with no topic or duration filter, the plain no-talks string is
        // shown. Any other case spells out the filters, for example "No Talks in Language: X,
        // Topic: Machine Learning, Duration: Y" for the topic "machine+learning".
        if(CollectionsKt.listOf(languages).indexOf(Global.getLcode().getCode()) !=-1
            && vm.getTopic().length() <= 0 && vm.getDuration().length() <= 0) {
          // The message view may not exist yet if the child fragment has not created it.
          // onChildResumed calls updateViews again once it has.
          TextView label = emptyFragment.getMessageView();
          if(label!=null) label.setText(StringRes.noTalks);
        }else {
          StringBuffer text = new StringBuffer();
          text.append("No Talks in ");
          if (true) {
            String desc = "Language: " + Global.getLcode().nameOf(Global.getLcode().getCode());
            text.append(desc);
          }
          if (vm.getTopic().length() > 0) {
            String desc = "Topic: " + StringUtilsKt.capitalizeWords(StringsKt.replace(vm.getTopic(),
                '+', ' ', false));
            text.append(", " + desc);
          }
          if (vm.getDuration().length() > 0) {
            String desc = "Duration: " + durationLabel(vm.getDuration());
            text.append(", " + desc);
          }
          TextView label = emptyFragment.getMessageView();
          if(label!=null) label.setText(text.toString());
        }
      } else {
        findCachedView(ViewIds.empty).setVisibility(View.INVISIBLE);
        findCachedView(ViewIds.recycler).setVisibility(View.VISIBLE);
      }
    } else if (vm.getArrItems().size() <= 0) {
      findCachedView(ViewIds.loading).setVisibility(View.VISIBLE);
      findCachedView(ViewIds.empty).setVisibility(View.INVISIBLE);
      findCachedView(ViewIds.recycler).setVisibility(View.INVISIBLE);
    } else {
      findCachedView(ViewIds.loading).setVisibility(View.INVISIBLE);
      findCachedView(ViewIds.empty).setVisibility(View.INVISIBLE);
      findCachedView(ViewIds.recycler).setVisibility(View.VISIBLE);
    }

    String langLabel = Global.getLcode().getName();
    // Button labels are capped at 20 characters on tablets and 12 on phones for the language, 30
    // or 15 for the topic, and 10 for the duration.
    int maxLen = Global.getStyle().isTablet()?20:12;
    String finalLangLabel = langLabel;
    ((MyButton) findCachedView(ViewIds.languageButton))
      .setText(StringUtilsKt.truncate$default(finalLangLabel,
        maxLen, (String) null, 2, (Object) null));

    ((MyButton) findCachedView(ViewIds.languageButton))
      .setType(Global.getStyle().isDark() ? MyButton.ButtonType.Inverse : MyButton.ButtonType.Default);

    ((MyButton) findCachedView(ViewIds.languageButton))
      .setCircleCorner(false);

    if (vm.getTopic().length() == 0) {
      ((MyButton) findCachedView(ViewIds.topicButton))
        .setText("Topic: ALL");

      ((MyButton) findCachedView(ViewIds.topicButton))
        .setType(Global.getStyle().isDark() ? MyButton.ButtonType.Inverse : MyButton.ButtonType.Default);
    } else {
      String topicLabel = StringUtilsKt.capitalizeWords(StringsKt.replace(vm.getTopic(),
        '+', ' ', false));
      String finalTopicLabel = topicLabel;
      // The Info style marks a filter that is in effect. Unfiltered buttons use the default or
      // inverse style to match the dark setting.
      int topicMaxLen = Global.getStyle().isTablet()?30:15;
      ((MyButton) findCachedView(ViewIds.topicButton))
        .setText(StringUtilsKt.truncate$default(finalTopicLabel,
          topicMaxLen, (String) null, 2, (Object) null));

      ((MyButton) findCachedView(ViewIds.topicButton))
        .setType(MyButton.ButtonType.Info);
    }

    ((MyButton) findCachedView(ViewIds.topicButton))
      .setCircleCorner(false);

    if (vm.getDuration().length() == 0) {
      ((MyButton) findCachedView(ViewIds.durationButton))
        .setText("Duration");

      ((MyButton) findCachedView(ViewIds.durationButton))
        .setType(Global.getStyle().isDark() ? MyButton.ButtonType.Inverse : MyButton.ButtonType.Default);
    }else {
      String durationLabel = durationLabel(vm.getDuration());
      durationLabel = StringUtilsKt.truncate$default(durationLabel, 10, (String) null, 2, (Object) null);
      String finalDurationLabel = durationLabel;
      ((MyButton) findCachedView(ViewIds.durationButton))
        .setText(finalDurationLabel);

      ((MyButton) findCachedView(ViewIds.durationButton))
        .setType(MyButton.ButtonType.Info);
    }

    ((MyButton) findCachedView(ViewIds.durationButton))
      .setCircleCorner(false);

    // Restores a saved scroll position, normally the one read by restoreCachedItems. It runs after
    // the recycler's next layout, so the rows it scrolls to already exist.
    class ScrollRestore extends Lambda implements Function0 {
      ScrollRestore() {
        super(0);
      }

      public final void run()
      {
        if(getVm().getScrollState()!=null) {
          MyRecyclerView recycler = (MyRecyclerView) findCachedView(ViewIds.recycler);
          MyRecyclerView.ScrollState scrollState = getVm().getScrollState();
          recycler.restoreScrollState(scrollState, false);

          // Cleared after use so the position is applied once, not on every later call to
          // updateViews.
          getVm().setScrollState(null);
        }
      }

      @Override
      public Object invoke() {
        run();
        return Unit.INSTANCE;
      }
    }

    ((MyRecyclerView) findCachedView(ViewIds.recycler))
      .runAfterLayout(new ScrollRestore());
  }

  public final MyViewModel getVm()
  {
    return this.vm;
  }

  /**
   * Maps view ids to views found by findCachedView. It is emptied in onDestroyView.
   */
  public Map viewCache;

  @Override
  public void clearViewCache()
  {
    viewCache.clear();
  }

  /** The deck's load is a full reload. */
  @Override
  public void loadContent() {
    reload();
  }

  public void reload() {
    // Clearing the persisted cache first makes restoreCachedItems fail in the Load0 step below, so
    // a network load always follows. Page 0 makes the first request ask for page 1.
    getRemoteLoader().clear();
    vm.setLoadState(LoadState.Load0);
    vm.getArrItems().clear();
    vm.getArrMore().clear();
    vm.setPage(0);

    if (AppContext.global.getFragmentState().isViewAlive(this)) {
      MyRecyclerView recycler = (MyRecyclerView) findCachedView(ViewIds.recycler);
      // The recycler is redrawn with the emptied list only while the view exists. Otherwise
      // updateState's view updates are skipped.
      MyRecyclerView.reloadData$default(recycler, null, 1, null);
    }

    updateState();
  }

  private PrefsStore remoteLoader;

  /**
   * Created on first use over a fixed cache file. reload, saveCache and restoreCachedItems share
   * this store.
   */
  private PrefsStore getRemoteLoader() {
    if(remoteLoader==null) {
      remoteLoader = new PrefsStore(AppFiles.cachePath$default("TalkRemoteBaseFragment.1", null, 1, null));
    }
    return remoteLoader;
  }

  private boolean restoreCachedItems() {
    // Rows already on screen win. The stored copy is discarded so it cannot be restored over them
    // later.
    if(!vm.getArrItems().isEmpty()) {
      getRemoteLoader().clear();
      return false;
    }

    JSONObject dateObj = getRemoteLoader().getObject("at");
    if(dateObj==null) return false;

    Date date = DateUtilsKt.fromJson(dateObj);
    // The cache is used only within 600 of its "at" time. A missing "lang" does not block the
    // restore, but a different language does.
    if(!DateUtilsKt.isWithin(date, 600)) return false;

    String lang = getRemoteLoader().getString("lang");
    if(lang!=null && !AppContext.global.getLcode().getCode().equals(lang)) return false;

    JSONArray arr = getRemoteLoader().getArray("items");
    if(arr==null) return false;
    for(int x=0;x<arr.length();x++) {
      JSONObject obj = arr.optJSONObject(x);
      if(obj!=null) {
        vm.getArrItems().add(obj);
      }
    }

    JSONArray more = getRemoteLoader().getArray("more");
    // The "items" rows have already been added when a missing "more" array makes this return
    // false, and then startLoad fetches the list again.
    if(more==null) return false;
    for(int x=0;x<more.length();x++) {
      JSONObject obj = more.optJSONObject(x);
      if(obj!=null) {
        vm.getArrMore().add(obj);
      }
    }

    Number page = getRemoteLoader().getNumber("page");
    // Only an Integer page is applied; any other number leaves page unchanged.
    if(page instanceof Integer) {
      vm.setPage(page.intValue());
    }

    String duration = getRemoteLoader().getString("dur");
    if(duration!=null) {
      vm.setDuration(duration);
    }

    String sort = getRemoteLoader().getString("sort");
    if(sort!=null) {
      vm.setSort(sort);
    }

    String topic = getRemoteLoader().getString("tag");
    if(topic!=null) {
      vm.setTopic(topic);
    }

    JSONObject sp = getRemoteLoader().getObject("sp");
    if(sp!=null) {
      vm.setScrollState(new MyRecyclerView.ScrollState(0, 0));
      MyRecyclerView.ScrollState scrollState = vm.getScrollState();
      if(scrollState!=null) scrollState.load(sp);
    }

    // The store is emptied after a successful restore, so the same snapshot is never restored
    // twice.
    getRemoteLoader().clear();
    return true;
  }

  private void addLoadingItem() {
    try {
      // At most one loading row is kept at the end of the list, so repeated calls to loadMore do
      // not stack placeholders.
      if (!vm.getArrItems().isEmpty() && ((JSONObject) CollectionsKt.last(vm.getArrItems())).optString("type", "").equals("loading"))
        return;

      JSONObject obj = new JSONObject();
      obj.put("type", "loading");
      vm.getArrItems().add(obj);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  private void saveCache() {
    // Nothing is saved for an empty list or while dirty, that is, while fetchFirstPage has yet to
    // fill arrMore. Saving then would store a list with no next page.
    if (vm.getArrItems().isEmpty()) return;
    if (vm.isDirty()) return;

    getRemoteLoader().putObject("at", DateUtilsKt.toJson(new Date()));
    getRemoteLoader().putString("lang", AppContext.global.getLcode().getCode());
    JSONArray arr = new JSONArray();
    for (JSONObject obj : (ArrayList<JSONObject>) vm.getArrItems()) arr.put(obj);
    getRemoteLoader().putArray("items", arr);
    JSONArray more = new JSONArray();
    for (JSONObject obj : (ArrayList<JSONObject>) vm.getArrMore()) more.put(obj);
    getRemoteLoader().putArray("more", more);
    getRemoteLoader().putInt("page", vm.getPage());
    getRemoteLoader().putString("dur", vm.getDuration());
    getRemoteLoader().putString("sort", vm.getSort());
    getRemoteLoader().putString("tag", vm.getTopic());
    // The keys written here are the ones restoreCachedItems reads back. The topic is stored under
    // "tag".
    MyRecyclerView.ScrollState scrollState = ((MyRecyclerView) findCachedView(ViewIds.recycler)).currentScrollState();
    getRemoteLoader().putObject("sp", scrollState.toJson());

    getRemoteLoader().save();
  }

  private void updateState() {
    LoadState state = vm.getLoadState();
    switch (state) {
      case Load0:
        // The rows now come for this language, so the first onResume does not start a second
        // first load (which skipped a page) while this one runs.
        vm.setLanguage(AppContext.global.getLcode().getCode());
        boolean restored = restoreCachedItems();
        if(restored) {
          vm.setLoadState(LoadState.Loaded);
          updateState();
          break;
        }
        // startLoad calls updateState itself while in Loading, so the fall-through updates the
        // views a second time.
        startLoad();
        // falls through
      case Loading:
        updateViews();
        break;
      case Loaded:
        // New rows (a first page, the next page, a restored cache) are bound anew, not left as drawn.
        if (AppContext.global.getFragmentState().isViewAlive(this)) {
          MyRecyclerView.reloadData$default((MyRecyclerView) findCachedView(ViewIds.recycler), null, 1, null);
        }
        updateViews();
        FragmentActivity activity = getActivity();
        if (activity instanceof HostActivity) {
          HostActivity hostActivity = (HostActivity) activity;
          // drop the loading rows once the list has settled
          hostActivity.getHandler().postDelayed(() -> {
            // Walking backwards keeps the indexes of the rows not yet visited valid after each
            // removal. Each removal is announced to the recycler's adapter.
            for (int i = vm.getArrItems().size() - 1; -1 < i; i--) {
              JSONObject obj = (JSONObject) vm.getArrItems().get(i);
              if (JsonUtils.getString(obj, "type").equals("loading")) {
                vm.getArrItems().remove(i);
                if ((MyRecyclerView) findCachedView(ViewIds.recycler) != null) {
                  RecyclerView.Adapter adapter = ((MyRecyclerView) findCachedView(ViewIds.recycler)).getAdapter();
                  if (adapter != null) {
                    adapter.notifyItemRemoved(i);
                  }
                }
              }
            }
          }, 300L);
        }
        break;
      default:
        break;
    }
  }

  private void startLoad() {
    vm.setLoadState(LoadState.Loading);
    // An empty arrMore means there is no prefetched page, either after a reload or after the last
    // page, so the first page is loaded.
    if (vm.getArrMore().isEmpty()) {
      startFirstLoad();
    } else {
      loadMore();
    }
  }

  private void loadMore()
  {
    // The loading row is added and the views are updated before the thread starts, so the list
    // shows the placeholder at once.
    addLoadingItem();

    updateState();

    Thread thread = new Thread(() -> {
      try {
        TedSource loader = new TedSource();
        JSONObject args = new JSONObject();
        args.put("lang", AppContext.global.getLcode().getCode());
        // arrMore already holds page+1, so the fetch asks for the one after. For example, with
        // page 1 shown and page 2 held, this requests page 3.
        args.put("page", (vm.getPage() + 2));
        if (vm.getTopic().length() > 0)
          args.put("topic", vm.getTopic());
        if (vm.getSort().length() > 0)
          args.put("sort", vm.getSort());
        if (vm.getDuration().length() > 0)
          args.put("dur", vm.getDuration());
        ArrayList result = loader.listTalks(args);
        FragmentActivity activity = getActivity();
        if (activity instanceof HostActivity) {
          HostActivity hostActivity = (HostActivity) activity;
          hostActivity.getHandler().post(() -> {
            try {
              JSONObject obj;
              // The held page becomes visible rows, marked "item" so the adapter binds them as
              // talks.
              for (int i = 0, len = vm.getArrMore().size(); i < len; i++) {
                obj = (JSONObject) vm.getArrMore().get(i);
                obj.put("type", "item");
                vm.getArrItems().add(obj);
              }
              // page goes up only when another page arrives. An empty or null result clears
              // arrMore, which stops onSelectionCleared from asking for more.
              if (result != null && result.size() > 0) {
                vm.setPage(vm.getPage() + 1);
                vm.setArrMore(result);
              } else { // no more results
                vm.getArrMore().clear();
              }
              vm.setLoadState(LoadState.Loaded);
              updateState();
            } catch (Throwable e) {
              throw sneakyThrow(e);
            }
          });
        }
      } catch (Throwable e) {
        throw sneakyThrow(e);
      }
    });
    thread.start();
  }

  private void startFirstLoad()
  {
    updateState();

    Thread thread = new Thread(() -> {
      try {
        boolean schemeUpdated = false;
        // A request already set by a double pull is kept. Otherwise the scheme is updated when
        // parseReloadRequested finds it missing or older than a day.
        if (!vm.isReloadRequested()) {
          vm.setReloadRequested((parseReloadRequested()));
        }
        if (vm.isReloadRequested()) {
          schemeUpdated = AppContext.global.getScheme().update();
          vm.setReloadRequested(false);
        }

        boolean finalSchemeUpdated = schemeUpdated;

        TedSource loader = new TedSource();
        JSONObject args = new JSONObject();
        args.put("lang", AppContext.global.getLcode().getCode());
        args.put("page", (vm.getPage() + 1));
        if (vm.getTopic().length() > 0)
          args.put("topic", vm.getTopic());
        if (vm.getSort().length() > 0)
          args.put("sort", vm.getSort());
        if (vm.getDuration().length() > 0)
          args.put("dur", vm.getDuration());

        ArrayList obj = loader.listTalks(args);

        FragmentActivity activity = getActivity();
        if (activity instanceof HostActivity) {
          HostActivity hostActivity = (HostActivity) activity;
          hostActivity.getHandler().post(() -> {
            try {
              // The scheme update is committed and timestamped before the staleness check, so it
              // is kept even when the list reply is dropped.
              if (finalSchemeUpdated) {
                AppContext Global = AppContext.global;
                Global.getScheme().commit();
                Global.getSchemeState().setUpdated(new Date());
                Global.getSchemeState().save();
              }
              // A reply for a language or filter that has since changed is dropped. Its state is
              // left alone, because the newer reload drives the state.
              if (!isCurrentRequest(args)) return;
              vm.setLanguage(AppContext.global.getLcode().getCode());
              vm.getArrMore().clear();
              // An empty or null result leaves the rows cleared by reload, so Loaded then shows
              // the empty message.
              if (obj != null && !obj.isEmpty()) {
                vm.setPage(vm.getPage() + 1);
                vm.getArrItems().clear();
                JSONObject nextItem;
                for (int x = 0, len = obj.size(); x < len; x++) {
                  nextItem = ((ArrayList<JSONObject>) obj).get(x);
                  nextItem.put("type", "item");
                  vm.getArrItems().add(nextItem);
                }
                vm.setDirty(true);
                // dirty stays true until this thread posts back, which keeps saveCache from
                // storing the list before the next page is known.
                Thread t = new Thread(new Runnable() {
                  public void run() {
                    fetchFirstPage(activity);
                  }
                });
                t.start();
              }
              vm.setLoadState(LoadState.Loaded);
              updateState();
            } catch (Throwable e) {
              throw sneakyThrow(e);
            }
          });
        }
      } catch (Throwable e) {
        throw sneakyThrow(e);
      }
    });
    thread.start();
  }

  private boolean parseReloadRequested()
  {
    boolean reloadRequested = false;

    AppContext Global = AppContext.global;
    // A scheme never updated, or one whose last update is not within 24*60*60, requests an update.
    if(Global.getSchemeState().getUpdated()==null) {
      reloadRequested = true;
    }else {
      Date lastModified = Global.getSchemeState().getUpdated();
      reloadRequested = true;
      if (DateUtilsKt.isWithin(lastModified, (24 * 60 * 60))) {
        reloadRequested = false;
      }
    }

    return reloadRequested;
  }

  /**
   * Once the message fragment is resumed, its message view exists, so the empty text can be set.
   */
  @Override
  public void onChildResumed(MessageFragment fragment)
  {
    updateViews();
  }

  @Override
  public void onFragmentAttached(MessageFragment fragment)
  {
  }

  /**
   * Tells onOptionSelected which option list the shared value-table popup was showing.
   */
  public enum SelectorKind
  {
    Sort,
    Dur,
  }

  public static final class MyViewModel
    extends ViewModel
  {

    private LoadState loadState;
    /**
     * The rows on screen, including any "loading" placeholder rows. The adapter reads this list
     * directly.
     */
    private ArrayList arrItems;
    /**
     * The next page, fetched but not yet shown. When empty, either a first load is needed or no
     * more pages exist.
     */
    private ArrayList arrMore;
    /**
     * How many pages have been fetched. 0 after reload, 1 after the first page.
     */
    private int page;
    private String sort;
    private String topic;
    /**
     * For sort, topic and duration, "" means no filter, and such a filter is left out of the
     * request.
     */
    private String duration;
    private boolean reloadRequested;
    private Date lastRefreshed;
    private SelectorKind selectorKind;
    /**
     * Maps an image cache path to the time it was last purged, used by onBindViewHolder.
     */
    private ArrayMap imageLoadTimes;
    private boolean imageCacheEnabled;
    /**
     * The language the current rows were loaded for. onResume compares it with the global language
     * to decide on a reload.
     */
    private String language;
    private MyRecyclerView.ScrollState scrollState;
    /**
     * True between a first page and its prefetched next page.
     */
    private boolean dirty;

    public MyViewModel()
    {

      loadState = LoadState.Load0;
      arrItems = new ArrayList();
      arrMore = new ArrayList();
      topic = "";
      sort = "";
      duration = "";
      selectorKind = SelectorKind.Sort;
      imageLoadTimes = new ArrayMap();
      language = "";
    }

    public final void setReloadRequested(boolean reloadRequested)
    {
      this.reloadRequested = reloadRequested;
    }

    public final void setSelectorKind(SelectorKind selectorKind)
    {
      this.selectorKind = selectorKind;
    }

    public final ArrayList getArrItems() {
      return this.arrItems;
    }

    public final ArrayList getArrMore() {
      return this.arrMore;
    }

    public final String getDuration() {
      return this.duration;
    }

    public final boolean isDirty() {
      return dirty;
    }

    public final boolean isImageCacheEnabled() {
      return imageCacheEnabled;
    }

    public final String getLanguage() {
      return language;
    }

    public final Date getLastRefreshed() {
      return lastRefreshed;
    }

    public final MyRecyclerView.ScrollState getScrollState() {
      return scrollState;
    }

    public final ArrayMap getImageLoadTimes() {
      return imageLoadTimes;
    }

    public final int getPage() {
      return this.page;
    }

    public final String getSort() {
      return this.sort;
    }

    public final LoadState getLoadState() {
      return this.loadState;
    }

    public final String getTopic() {
      return this.topic;
    }

    public final boolean isReloadRequested()
    {
      return reloadRequested;
    }

    public final SelectorKind getSelectorKind()
    {
      return selectorKind;
    }

    public final void setArrMore(ArrayList arrMore)
    {
      this.arrMore = arrMore;
    }

    public final void setDuration(String duration)
    {
      this.duration = duration;
    }

    public final void setDirty(boolean dirty) {
      this.dirty = dirty;
    }

    public final void setImageCacheEnabled(boolean imageCacheEnabled)
    {
      this.imageCacheEnabled = imageCacheEnabled;
    }

    public final void setLanguage(String language)
    {
      this.language = language;
    }

    public final void setLastRefreshed(Date lastRefreshed)
    {
      this.lastRefreshed = lastRefreshed;
    }

    public final void setScrollState(MyRecyclerView.ScrollState scrollState)
    {
      this.scrollState = scrollState;
    }

    public final void setPage(int n) {
      page = n;
    }

    public final void setSort(String sort)
    {
      this.sort = sort;
    }

    public final void setLoadState(LoadState loadState)
    {
      this.loadState = loadState;
    }

    public final void setTopic(String topic)
    {
      this.topic = topic;
    }
  }

  @Override
  public void onItemClick(int i, View v)
  {
    try {
      // Positions outside the list are ignored.
      if (i < 0 || i > vm.getArrItems().size() - 1)
        return;

      JSONObject obj = (JSONObject) vm.getArrItems().get(i);
      // get throws for a row with no "type" field, and the catch below rethrows that unchanged.
      // Loading rows are ignored.
      Object thisObj = obj.get("type");
      if (Objects.equals(thisObj, "item")) {
        String remote = obj.optString("remoteAddr", "");
        if (remote.length() > 0) {
          String localName = AppFiles.localName(remote);
          if(localName.length() > 0) {
            FragmentActivity a = getActivity();
            if (a instanceof HostActivity) {
              HostActivity activity = (HostActivity) a;
              Bundle bundle = new Bundle();
              bundle.putString("name", localName);
              activity.showPopup(ViewIds.talkFragment, null, bundle);
              return;
            }
          }
        }
        // An item row without a usable remote address, or a host that is not a HostActivity, shows
        // this notice instead of opening the talk.
        notice("Invalid Item", NoOpAction.INSTANCE);
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public boolean onItemTouch(RecyclerView a, MotionEvent e, int i)
  {
    return false;
  }

  @Override
  public void onItemLongClick(int i, View v)
  {
  }

  @Override
  public void onItemMoved(int i, int i2) {}
  @Override
  public void onEditingChanged() {}
  @Override
  public void onDeleteStarted() {}

  public void onTalkSelectionDone()
  {
    FragmentActivity a = getActivity();
    if (!(a instanceof HostActivity)) return;
    HostActivity activity = (HostActivity) a;
    activity.hidePopup();
  }

  @Override
  public void onLanguageSelected(String code, String identifier)
  {
    FragmentActivity a = getActivity();
    if (a instanceof HostActivity) {
      HostActivity activity = (HostActivity) a;
      activity.hidePopup();
    }

    AppContext Global = AppContext.global;
    // Picking the current language only closes the popup. Otherwise the global code is set before
    // reload, because every request reads the language from it.
    if (code.equals(Global.getLcode().getCode()))
      return;
    Global.getLcode().setCode(code);
    Global.getPrefs().getTalk().setLanguage(Global.getLcode().getCode());
    Global.getLcode().save();
    reload();
  }

  @Override
  public void onTopicSelected(String tag)
  {
    FragmentActivity a = getActivity();
    if (a instanceof HostActivity) {
      HostActivity activity = (HostActivity) a;
      activity.hidePopup();
    }

    // Picking the current topic is a no-op. Otherwise the topic is saved to prefs and the list is
    // reloaded.
    if (getVm().getTopic().equals(tag))
      return;

    vm.setTopic(tag);

    AppContext Global = AppContext.global;
    Global.getPrefs().getTalk().setTopic(getVm().getTopic());
    reload();
  }

  @Override
  public void onOptionSelected(String string, int n)
  {
    FragmentActivity a = getActivity();
    if (a instanceof HostActivity) {
      HostActivity activity = (HostActivity) a;
      activity.hidePopup();
    }

    switch(vm.getSelectorKind()) {
      case Sort:

        // The picked label is mapped back to its option value. A label with no match, such as the
        // duration popup's "ALL", gives "", which clears that filter.
        String value = "";
        JSONArray sortOpts = JsonUtils.getArray(JsonUtils.getObject(JsonUtils.getObject(
          AppContext.global.getScheme().getPath("/list"),
            "args"), "sort"), "options");
        for (int x = 0, len = sortOpts.length(); x < len; x++) {
          JSONArray arr = JsonArraysKt.optArray(sortOpts, x);
          String v = arr.optString(0, "");
          String l = arr.optString(1, "");
          if (l.equals(string)) value = v;
        }
        if (getVm().getSort().equals(value))
          return;

        getVm().setSort(value);

        AppContext Global = AppContext.global;
        Global.getPrefs().getTalk().setSort(getVm().getSort());
        reload();
        // The title shows the sort label, so it is rebuilt after a sort change.
        refreshSortLabel();

        break;
      case Dur:
        value = "";
        JSONArray durOpts = JsonUtils.getArray(JsonUtils.getObject(JsonUtils.getObject(
          AppContext.global.getScheme().getPath("/list"),
            "args"), "dur"), "options");
        for (int x = 0, len = durOpts.length(); x < len; x++) {
          JSONArray arr = JsonArraysKt.optArray(durOpts, x);
          String v = arr.optString(0, "");
          String l = arr.optString(1, "");
          if (l.equals(string)) value = v;
        }
        if (getVm().getDuration().equals(value))
          return;

        getVm().setDuration(value);

        Global = AppContext.global;
        Global.getPrefs().getTalk().setDuration(getVm().getDuration());
        reload();

        break;
      default:
        break;
    }
  }

  public final void setVm(MyViewModel vm) {
    this.vm = vm;
  }

  // rethrows checked exceptions unchanged
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast to T is erased, so the throwable leaves the method as is. The
    // RuntimeException return type lets callers write "throw sneakyThrow(e)" and end the path for
    // the compiler.
    throw (T) thrown;
  }
}
