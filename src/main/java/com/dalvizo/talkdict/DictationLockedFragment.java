/*
 * Renders a dictation entry as locked: its text, then a larger "#n" number below it, with a
 * warning-style button. The entry comes from the base getItemData map under "item" (a TalkItem)
 * and "index" (an Integer). refreshItem rebuilds the text whenever the view is created, resumed or
 * reconfigured. The fragment keeps its own view cache and overrides both cache methods, so the
 * base class teardown clears this cache too.
 */
package com.dalvizo.talkdict;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvizo.HostActivity;
import com.dalvizo.MyButton;
import com.dalvizo.Navigation2;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DictationLockedFragment extends DictationChildFragment {

    public static final Companion Companion3 = new Companion(null);

    /**
     * Model obtained in onCreate; it holds no state.
     */
    public MyViewModel viewModel4;

    public static final class MyViewModel extends ViewModel {

    }

    /**
     * Kept apart from the base class cache; every lookup here goes through the overriding
     * findCachedView.
     */
    private HashMap viewCache3;

    public DictationLockedFragment() {
        super();
    }

    /**
     * Has no separate content view or setup step; the layout comes from onCreateView.
     */
    @Override
    public View createContentView() {
        return null;
    }

    @Override
    public void setupContent() {
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onExit() {
    }

    @Override
    public void refreshItem() {
        // Does nothing unless "item" is a TalkItem and "index" is an Integer. A value of the wrong
        // type counts as missing.
        Object itemValue = getItemData().get("item");
        TalkItem talkItem = (TalkItem) (!(itemValue instanceof TalkItem) ? null : itemValue);
        if (talkItem != null) {
            Object indexValue = getItemData().get("index");
            Integer integer = (Integer) (!(indexValue instanceof Integer) ? null : indexValue);
            if (integer != null) {
                int index = integer.intValue();
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                // Each span covers exactly the characters just appended, from the length before
                // the append to the length after it.
                int i = spannableStringBuilder.length();
                spannableStringBuilder.append(talkItem.getText());
                int i2 = spannableStringBuilder.length();
                spannableStringBuilder.setSpan(new StyleSpan(0), i, i2, 33);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(-16777216), i, i2, 33);
                spannableStringBuilder.append("\n\n");
                StringBuilder sb = new StringBuilder();
                sb.append("#");
                // The displayed number is one-based: index 0 shows "#1" and index 4 shows "#5".
                sb.append(index + 1);
                String sb2 = sb.toString();
                int i3 = spannableStringBuilder.length();
                spannableStringBuilder.append(sb2);
                int i4 = spannableStringBuilder.length();
                spannableStringBuilder.setSpan(new StyleSpan(0), i3, i4, 33);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(-16777216), i3, i4, 33);
                // Only the number is enlarged, to 1.2 times the base text size.
                spannableStringBuilder.setSpan(new RelativeSizeSpan(1.2f), i3, i4, 33);
                TextView textView = (TextView) findCachedView(ViewIds.textView);
                textView.setText(spannableStringBuilder);
                ((MyButton) findCachedView(ViewIds.button)).setType(MyButton.ButtonType.Warning);
            }
        }
    }

    @Override
    public void reload() {
        // Rebuilds the text, then has Navigation2 refresh the root view if one exists.
        refreshItem();
        View view = getView();
        if (view instanceof View) {
            Navigation2.refreshView(view);
        }
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache3 != null) {
            HashMap viewCache3 = this.viewCache3;
            if (viewCache3 != null) {
                viewCache3.clear();
            }
        }
    }

    /**
     * Overrides the base lookup so that this fragment's views are cached in viewCache3. With no
     * root view it returns null and caches nothing.
     */
    @Override
    public View findCachedView(int i) {
        if (this.viewCache3 == null) {
            this.viewCache3 = new HashMap();
        }
        View view = (View) this.viewCache3.get(i);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache3.put(i, view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof HostActivity) {
            // The click listener is given the host activity, and it is set only when the host is a
            // HostActivity.
            findCachedView(ViewIds.button).setOnClickListener(new ButtonClickListener(this, fragmentActivity));
        }
        // Fills in the text as soon as the views exist.
        refreshItem();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Rebuilds the styled text after a configuration change.
        refreshItem();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ViewModel viewModel = ViewModelProviders.of(this).get(MyViewModel.class);
        this.viewModel4 = (MyViewModel) viewModel;
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(LayoutIds.fragment_dictation_locked, viewGroup, false);
        boolean isHost = getActivity() instanceof HostActivity;
        return inflate;
    }

    @Override
    public void onDestroyView() {
        boolean isHost = getActivity() instanceof HostActivity;
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the text on every resume, before the base clean-up.
        refreshItem();
        clearCallbacks();
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
