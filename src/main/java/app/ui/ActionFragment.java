/*
 * Shows a page with a title, a label and one action button, refreshing their text whenever the
 * page is shown or resumed. The title comes from the shared app context and the label from an
 * optional ActionListener. All view lookups go through findViewCached, which memoizes findViewById
 * results in viewCache until onDestroyView clears them. The lifecycle order matters: onCreate
 * obtains the view model, onCreateView inflates the layout, and onActivityCreated wires the button
 * and does the first refresh. Later text updates come from onResume and onShown.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import app.talk.AppContext;
import app.talk.LayoutIds;
import app.talk.ViewIds;

import com.dalvizo.MyButton;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ActionFragment extends BasePageFragment {
    private ActionListener listener;
    public ActionViewModel viewModel;
    /**
     * Keyed by view id; insertion order is kept, but nothing here depends on it.
     */
    public Map<Integer, View> viewCache;

    public ActionFragment() {
        super();
        viewCache = new LinkedHashMap<>();
    }

    public void refresh() {
        updateViews();
    }

    private void updateViews() {
        // Text is only written when hosted by MainActivity, and only once the view exists, because
        // the lookups below need a root view.
        if (getActivity() instanceof MainActivity) {
            ((TextView) findViewCached(ViewIds.titleText)).setText(AppContext.shared.getHeaderText());
            TextView view = (TextView) findViewCached(ViewIds.labelText);
            ActionListener listener = this.listener;
            String label;
            // The label falls back to "" both when there is no listener and when the listener
            // returns null.
            if (listener == null || (label = listener.getLabel()) == null) {
                label = "";
            }
            view.setText(label);
        }
    }

    @Override
    public void clearCachedViews() {
        viewCache.clear();
    }

    @Override
    public void onShown() {
        // Until onCreate has set the view model, onShown does nothing, so a show before creation
        // does not refresh.
        if (viewModel == null) {
            return;
        }
        refresh();
    }

    // Looks a view up by id once and keeps it for later calls.
    public View findViewCached(int resId) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(resId);
        // Only non-null results are cached, so a lookup made before the view exists returns null
        // and is retried on the next call instead of caching the miss.
        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(resId);
                if (view != null) {
                    cache.put(resId, view);
                    return view;
                }
            }
            view = null;
        }
        return view;
    }

    public final ActionListener getListener() {
        return listener;
    }

    /**
     * This page never handles back navigation itself.
     */
    public boolean canGoBack() {
        return false;
    }

    public final void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public final void setViewModel(ActionViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int buttonId = ViewIds.actionButton;
        ((MyButton) findViewCached(buttonId)).setText(AppContext.shared.getLabels().getConfirm());
        ((MyButton) findViewCached(buttonId)).setCircleCorner(true);
        ((MyButton) findViewCached(buttonId)).setType(MyButton.Type.Primary);
        // The listener is read at click time, so a setListener call made after this setup still
        // takes effect; with no listener, a click does nothing.
        findViewCached(buttonId).setOnClickListener(view -> {
            ActionListener actionListener = ActionFragment.this.getListener();
            if (actionListener != null) {
                actionListener.onAction();
            }
        });
        // Fills the title and label once the button is configured.
        refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is scoped to this fragment through ViewModelProviders.of(this), so the same
        // instance is returned for this fragment across recreation.
        ViewModel model = ViewModelProviders.of(this).get(ActionViewModel.class);
        setViewModel((ActionViewModel) model);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: container supplies layout parameters only, and the fragment
        // framework attaches the returned view.
        View view = inflater.inflate(LayoutIds.fragmentAction, container, false);
        getActivity();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy and must not be served to a newly created
        // one.
        clearCachedViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViews();
    }

    /**
     * onAction runs on a button click; getLabel supplies the label text, where null is shown as
     * empty.
     */
    public interface ActionListener {

        void onAction();

        String getLabel();
    }

    /**
     * Holds no state; the fragment only checks whether it has been set.
     */
    public static final class ActionViewModel extends ViewModel {
    }
}
