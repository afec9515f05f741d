/*
 * Page fragment showing a loading spinner, a determinate bar and a text line, styled by an
 * optional ProgressListener. refresh runs after activity creation and on each resume, and redraws
 * only while the app's fragment registry reports this fragment as showing. Views are found through
 * a per-view cache that is emptied in onDestroyView. With no listener the text reads LOADING, the
 * bar stays hidden and the accent colour is used; with one, its message, progress, bar visibility
 * and colour take over.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvizo.base.MyProgressBar;

import java.util.LinkedHashMap;
import java.util.Map;

import app.talk.AppContext;
import app.talk.LayoutIds;
import app.talk.ViewIds;
import kotlin.jvm.internal.Intrinsics;

public final class ProgressFragment extends BasePageFragment {
    /**
     * Maps view id to found View. Only non-null results are stored, so a missed lookup is retried
     * on the next call.
     */
    public Map viewCache;
    private ProgressFragment.ProgressListener progressListener;

    public ProgressFragment() {
        super();
        viewCache = (Map) (new LinkedHashMap());
    }

    private final void updateProgress() {
        AppContext x = AppContext.instance;
        // Skipped while not showing; the next refresh or resume redraws.
        if (!x.getFragments().isShowing(this)) {
            return;
        }
        int color = x.getColors().getAccent();
        ((TextView) this.findViewCached(ViewIds.txtLoading)).setText((CharSequence) "LOADING");
        this.findViewCached(ViewIds.progLoading0).setVisibility(View.VISIBLE);
        this.findViewCached(ViewIds.progLoading1).setVisibility(View.GONE);
        if (this.progressListener != null) {
            MyProgressBar progressBar = (MyProgressBar) this.findViewCached(ViewIds.progLoading1);
            // getProgress is multiplied by 1000 and truncated, e.g. 0.4257 sets the bar to 425.
            ProgressFragment.ProgressListener listener = this.progressListener;
            Intrinsics.checkNotNull(listener);
            // 8 is View.GONE and 0 is View.VISIBLE, so the bar shows only when isProgressVisible
            // is true.
            progressBar.setVisibility(!listener.isProgressVisible() ? 8 : 0);
            ((MyProgressBar) this.findViewCached(ViewIds.progLoading1)).setProgress((int) (listener.getProgress() * 1000));
            ((TextView) this.findViewCached(ViewIds.txtLoading)).setText((CharSequence) listener.getMessage());
            // The chosen colour then tints the spinner, the text and the bar alike.
            color = listener.getColor();
        }

        ProgressBar spinner = (ProgressBar) this.findViewCached(ViewIds.progLoading0);
        Intrinsics.checkNotNullExpressionValue(spinner, "progLoading0");
        ProgressTinter.tint(spinner, color);
        ((TextView) this.findViewCached(ViewIds.txtLoading)).setTextColor(color);
        MyProgressBar bar = (MyProgressBar) this.findViewCached(ViewIds.progLoading1);
        Intrinsics.checkNotNullExpressionValue(bar, "progLoading1");
        ProgressTinter.tint(bar, color);
    }

    public View findViewCached(int id) {
        Map cache = this.viewCache;
        View view = (View) cache.get(id);
        // On a miss the current root is searched; with no root yet or no match the result is null
        // and nothing is cached.
        if (view == null) {
            View root = this.getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    cache.put(id, view);
                    return view;
                }
            }
            view = null;
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        // Run from onDestroyView so views from a destroyed hierarchy are never handed out for the
        // next one.
        this.viewCache.clear();
    }

    public final void refreshContent() {
        refresh();
    }

    @Override
    public void refresh() {
        this.updateProgress();
    }

    public final void setProgressListener(ProgressFragment.ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public boolean handleBackPress() {
        // Never consumes back.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(LayoutIds.fragment_progress, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First fill, once the view exists for findViewCached to search.
        this.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public interface ProgressListener {
        float getProgress();

        String getMessage();

        boolean isVisible();

        /** Whether the bar is shown; a listener that is a fragment keeps isVisible for its own view. */
        default boolean isProgressVisible() {
            return isVisible();
        }

        int getColor();
    }
}
