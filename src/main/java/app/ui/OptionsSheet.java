/*
 * A fragment page showing the app name, a title, and a primary and a secondary button whose texts
 * and clicks come from a DialogListener; AppContext supplies defaults where the listener is absent
 * or returns null. onCreate obtains the view model, onCreateView inflates the layout,
 * onActivityCreated wires both buttons and binds the texts, and onResume and onShown bind again.
 * Views are looked up through a cache that onDestroyView empties, so lookups after a new view is
 * created search the new hierarchy.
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

import kotlin.jvm.internal.Intrinsics;

public final class OptionsSheet extends BasePageFragment {
    private DialogListener listener;
    /**
     * Maps view ids to found views; it holds only views of the current hierarchy because
     * onDestroyView clears it.
     */
    public Map viewCache = new LinkedHashMap();

    public PageViewModel viewModel;

    public interface DialogListener {
        String getPrimaryText();

        String getSecondaryText();

        String getTitle();

        void onPrimaryClick();

        void onSecondaryClick();
    }

    public static final class PageViewModel extends ViewModel {
    }

    private final void refreshViews() {
        bindViews();
    }

    private final void bindViews() {
        // Binding happens only under a HostActivity; otherwise the labels keep whatever text they
        // had.
        if (getActivity() instanceof HostActivity) {
            View view = findViewCached(ViewIds.appNameLabel);
            AppContext appContext = AppContext.current;
            ((TextView) view).setText(appContext.getAppName());
            String title = this.listener != null ? this.listener.getTitle() : null;
            // A missing listener or a null title shows an empty title.
            if (title == null) {
                title = "";
            }
            String str = null;

            ((TextView) findViewCached(ViewIds.titleLabel)).setText(title);
            MyButton okButton = (MyButton) findViewCached(ViewIds.primaryButton);
            DialogListener dialogListener = this.listener;
            if (dialogListener != null) {
                str = dialogListener.getPrimaryText();
            }
            // The button texts fall back to the defaults from AppContext, not to an empty string.
            if (str == null) {
                str = appContext.getDefaultTexts().getPrimaryText();
            }
            okButton.setText(str);
            MyButton cancelButton = (MyButton) findViewCached(ViewIds.secondaryButton);
            String secondaryText = null;
            DialogListener dialogListener2 = this.listener;
            if (dialogListener2 != null) {
                secondaryText = dialogListener2.getSecondaryText();
            }
            if (secondaryText == null) {
                secondaryText = appContext.getDefaultTexts().getSecondaryText();
            }
            cancelButton.setText(secondaryText);
        }
    }

    @Override
    public void clearCachedViews() {
        this.viewCache.clear();
    }

    @Override
    public void onShown() {
        // viewModel stays null until onCreate, so calls before then skip binding.
        if (this.viewModel == null) {
            return;
        }
        refreshViews();
    }

    public View findViewCached(int i) {
        Map cache = this.viewCache;
        Integer key = i;

        View view = (View) cache.get(key);
        // Misses are not cached, so a view that appears later is still found; with no root view or
        // no match the result is null.
        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(i);
                if (view != null) {
                    cache.put(key, view);
                    return view;
                }
            }
            view = null;
        }
        return view;
    }

    public final DialogListener getListener() {
        return this.listener;
    }

    public boolean canGoBack() {
        return false;
    }

    public final void setListener(DialogListener dialogListener) {
        this.listener = dialogListener;
    }

    public final void updateConfirmLabel(int i) {
        if (getActivity() instanceof HostActivity) {
            DialogListener listener = this.listener;
            String secondaryText = listener != null ? listener.getSecondaryText() : null;
            if (secondaryText == null) {
                secondaryText = AppContext.current.getDefaultTexts().getSecondaryText();
            }
            // A count of 0 or more is appended with animation, so a count of 3 turns text X into X
            // (3); a negative count restores the plain text without animation.
            if (i >= 0) {
                String str = secondaryText + " (" + i + ')';
                ((MyButton) findViewCached(ViewIds.secondaryButton)).setTextAnimated(str);
            } else {
                ((MyButton) findViewCached(ViewIds.secondaryButton)).setText(secondaryText);
            }
        }
    }

    public final void setViewModel(PageViewModel pageViewModel) {
        Intrinsics.checkNotNullParameter(pageViewModel, "<set-?>");
        viewModel = pageViewModel;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Runs after onCreateView, so the lookup searches the inflated layout; the click handlers
        // read the listener at click time, so a listener set later still gets the clicks.
        MyButton primary = (MyButton) findViewCached(ViewIds.primaryButton);
        primary.setCircleCorner(true);
        primary.setType(MyButton.Type.Primary);
        primary.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                DialogListener listener = OptionsSheet.this.getListener();
                if (listener != null) {
                    listener.onPrimaryClick();
                }
            }
        });
        MyButton secondary = (MyButton) findViewCached(ViewIds.secondaryButton);
        secondary.setCircleCorner(true);

        secondary.setType(MyButton.Type.Default);
        secondary.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                DialogListener listener = OptionsSheet.this.getListener();
                if (listener != null) {
                    listener.onSecondaryClick();
                }
            }
        });
        refreshViews();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ViewModel viewModel = ViewModelProviders.of(this).get(PageViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "of(this).get(MyViewModel::class.java)");
        setViewModel((PageViewModel) viewModel);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View inflate = layoutInflater.inflate(LayoutIds.optionsSheet, viewGroup, false);
        getActivity();
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache stops later lookups from returning views of the destroyed layout.
        clearCachedViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds each time the page resumes, so the texts follow the current listener.
        bindViews();
    }

}
