/*
 * Shows a talk item's title and its one-based position, both read from the parent map under "item"
 * and "index", and wires the action button to the purchase flow. onPlay renders this text and runs
 * again on activity creation, configuration change, resume and updateLayout. Views are reached
 * through findCachedView, which memoizes findViewById results in viewCache until the view is
 * destroyed.
 */
package app.dictation;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.dalvizo.MyButton;

import app.talk.AppContext;
import app.talk.LayoutIds;
import app.talk.MovieItem;
import app.talk.ViewIds;

import java.util.LinkedHashMap;
import java.util.Map;

import app.ui.HostActivity;

public final class TalkItemFragment extends BaseFragment {
    /**
     * Maps view ids to views found under the current root. It must be cleared when that view
     * hierarchy goes away.
     */
    public Map viewCache;
    public TalkItemViewModel viewModel;

    public final void setViewModel(TalkItemViewModel entry) {
        viewModel = entry;
    }

    @Override
    public void clearCache() {
        viewCache.clear();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void updateLayout() {
        onPlay();
        updateHeader();
    }

    @Override
    public String title() {
        return "";
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void loadContent() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        var activity = getActivity();
        if (activity instanceof HostActivity) {
            // The listener is attached only under a HostActivity, which ButtonClickListener's cast
            // depends on. A missing action_button would make this null and throw.
            var button = (MyButton) findCachedView((int) ViewIds.action_button);
            button.setOnClickListener(new ButtonClickListener(activity, this));
        }
        onPlay();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onPlay();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        var model = ViewModelProviders.of(TalkItemFragment.this).get(TalkItemViewModel.class);
        setViewModel((TalkItemViewModel)model);
        // Bundle passed when initializing fragment.
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        var layout = LayoutIds.fragment_talk_item;
        var v = inflater.inflate(layout, container, false);
        var activity = getActivity();
        if (activity instanceof HostActivity) {
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        var activity = getActivity();
        if (activity instanceof HostActivity) {
        }
        super.onDestroyView();
        // Dropping cached views after the hierarchy is destroyed keeps a recreated view from being
        // served stale references.
        clearCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        onPlay();
        onBecameVisible();
    }

    @Override
    public void onPlay() {

        // A missing or wrongly typed "item" or "index" makes onPlay return without touching any
        // view.
        var args = getParentMap();

        var itemValue = args.get("item");
        var item = itemValue instanceof MovieItem ? (MovieItem) itemValue : null;
        if (item == null) {
            return;
        }

        var indexValue = args.get("index");
        var index = indexValue instanceof Integer ? (Integer) indexValue : null;
        if (index == null) {
            return;
        }

        // Builds the title, a blank line, then "#" plus index+1. Example: title "Intro" and index
        // 0 give "Intro\n\n#1", with "#1" drawn at 1.2 times the size. Each span covers only its
        // own text and is exclusive at both ends, so nothing appended later inherits it.
        var ssb = new SpannableStringBuilder();

        var xStart = ssb.length();
        ssb.append(item.getTitle());
        var xEnd = ssb.length();
        ssb.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), xStart, xEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(AppContext.shared.getPalette().getTextColor()), xStart, xEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.append("\n\n");

        var indexText = "#" + (index+1);
        xStart = ssb.length();
        ssb.append(indexText);
        xEnd = ssb.length();
        ssb.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), xStart, xEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(AppContext.shared.getPalette().getTextColor()), xStart, xEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new RelativeSizeSpan(1.2f), xStart, xEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // findCachedView returns null when the view is not yet created; setText then throws, so
        // this needs a created view.
        var label = (TextView)findCachedView((int)ViewIds.title_text);
        label.setText(ssb);

        var button = (MyButton)findCachedView((int)ViewIds.action_button);
        // The button style is reapplied on every render.
        button.setType(MyButton.Type.Warning);
    }

    /**
     * Returns the cached view for an id, otherwise looks it up in the current root and caches it.
     * A miss, from no root or no matching id, returns null and is not cached, so the next call
     * retries the lookup.
     */
    public View findCachedView(int uid) {
        var v = (View)viewCache.get(uid);
        if (v == null) {
            var it = getView();
            if (it == null) {
                v = null;
            } else {
                var fv = it.findViewById(uid);
                if (fv == null) {
                    v = null;
                } else {
                    var rv = fv;
                    viewCache.put(uid, rv);
                    v = rv;
                }
            }
        }
        return v;
    }

    public TalkItemFragment() {
        super();
        viewCache = new LinkedHashMap();
    }

    /**
     * Holds no state; it exists only to be obtained from ViewModelProviders in onCreate.
     */
    public static final class TalkItemViewModel extends ViewModel {
    }
}
