/*
 * A page with a text field, a title and subtitle, and primary and secondary buttons, whose texts
 * come from an optional Listener and whose input goes back to it. onActivityCreated wires the
 * Enter key and both buttons; bindTexts and bindHeader refill the texts when the page is shown,
 * and bindHeader again on resume. Views are looked up by id through findCachedView and kept in
 * viewCache until onDestroyView clears it. The view model is fetched in onCreate, and only whether
 * it is present is checked.
 */
package app.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import app.talk.AppContext;
import app.talk.LayoutIds;
import app.talk.ViewIds;

import com.dalvizo.MyButton;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SearchFragment extends BasePageFragment {
    /**
     * Set in onCreate; onShown and clearInput treat null as not yet created and do nothing.
     */
    public SearchViewModel viewModel;

    /**
     * May stay null: each text then takes its default, and the submit and confirm calls to it are
     * skipped.
     */
    @Nullable
    private Listener listener;

    /**
     * Maps a view id, boxed as an Integer, to its view in the current view tree; it is emptied
     * with the view so a new tree never gets old views.
     */
    public Map viewCache = (Map) (new LinkedHashMap());

    @Override
    public void clearCachedViews() {
        this.viewCache.clear();
    }

    @Override
    public void onShown() {
        if (this.viewModel == null) {
            return;
        }

        this.bindTexts();
    }

    /**
     * Checks the cache first, then the page's view; only views that are found are stored, so a
     * missing id is searched again next time. It returns null with no view, and the callers here
     * cast and use the result directly.
     */
    public View findCachedView(int id) {
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    this.viewCache.put(id, view);
                }
            } else {
                view = null;
            }
        }

        return view;
    }

    public final void clearInput() {
        if (this.viewModel == null) {
            return;
        }

        // Only hides the keyboard and clears the field's focus; the text stays as it is.
        EditText editView = (EditText) this.findCachedView(ViewIds.editText);
        KeyboardUtils.hideKeyboard(editView);
    }

    private final void bindTexts() {
        // The listener's hint is written as the field's text, not as a hint, so it replaces what
        // was typed; without one the field is emptied.
        String hint = this.listener != null ? this.listener.getHint() : null;
        ((EditText) this.findCachedView(ViewIds.editText)).setText((CharSequence) (hint != null ? hint : ""));
        this.bindHeader();
    }

    public boolean shouldShowBackButton() {
        return false;
    }

    private final void bindHeader() {
        // Nothing is set unless the activity is a HostActivity.
        FragmentActivity fa = this.getActivity();
        if (fa instanceof HostActivity) {
            CharSequence subtitle = this.listener != null ? this.listener.getSubtitle() : null;
            if (subtitle == null) {
                subtitle = "";
            }
            String title = this.listener != null ? this.listener.getTitle() : null;
            if (title == null) {
                title = AppContext.x.getDefaultTitle();
            }
            ((TextView) this.findCachedView(ViewIds.titleText))
                    .setText(title);
            // An empty subtitle hides its view with GONE so it takes no space.
            if (subtitle.length() > 0) {
                ((TextView) this.findCachedView(ViewIds.subtitleText)).setText(subtitle);
                this.findCachedView(ViewIds.subtitleText).setVisibility(View.VISIBLE);
            } else {
                this.findCachedView(ViewIds.subtitleText).setVisibility(View.GONE);
            }

            String buttonText = this.listener != null ? this.listener.getButtonText() : null;
            // This default replaces the primary label set in onActivityCreated, because bindTexts
            // runs after it.
            if (buttonText == null) {
                buttonText = "OK";
            }
            ((MyButton) this.findCachedView(ViewIds.primaryButton)).setText(buttonText);
        }
    }

    private final void submitQuery() {
        EditText editView = (EditText) this.findCachedView(ViewIds.editText);
        // The keyboard is hidden before the listener is told; the text is then read from the same
        // field.
        KeyboardUtils.hideKeyboard(editView);
        if (this.listener != null) {
            this.listener.onTextSubmitted(
                    ((EditText) this.findCachedView(ViewIds.editText)).getText().toString()
            );
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((EditText) this.findCachedView(ViewIds.editText)).setOnKeyListener(
                (new View.OnKeyListener() {
                    public boolean onKey(@Nullable View v, int keyCode, @Nullable KeyEvent event) {
                        // Enter is consumed on both key down and key up so neither reaches other
                        // handlers, but it submits only on down, so one press submits once.
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                SearchFragment.this.submitQuery();
                            }
                            return true;
                        }

                        return false;
                    }
                })
        );
        ((MyButton) this.findCachedView(ViewIds.primaryButton)).setText(AppContext.x.getLabels().getPrimaryLabel());
        ((MyButton) this.findCachedView(ViewIds.primaryButton)).setCircleCorner(true);
        ((MyButton) this.findCachedView(ViewIds.primaryButton)).setType(MyButton.ButtonType.Primary);
        this.findCachedView(ViewIds.primaryButton).setOnClickListener((new View.OnClickListener() {
            public void onClick(@NotNull View v) {
                Intrinsics.checkNotNullParameter(v, "v");
                SearchFragment.this.submitQuery();
            }
        }));
        ((MyButton) this.findCachedView(ViewIds.secondaryButton)).setText(AppContext.x.getLabels().getSecondaryLabel());
        ((MyButton) this.findCachedView(ViewIds.secondaryButton)).setCircleCorner(true);
        ((MyButton) this.findCachedView(ViewIds.secondaryButton)).setType(MyButton.ButtonType.Default);
        this.findCachedView(ViewIds.secondaryButton).setOnClickListener((new View.OnClickListener() {
            public void onClick(@NotNull View v) {
                Intrinsics.checkNotNullParameter(v, "v");
                // The secondary button only calls onConfirm and does not read the field.
                if (SearchFragment.this.getListener() != null) {
                    SearchFragment.this.getListener().onConfirm();
                }

            }
        }));
        // Runs last so the listener's texts replace the labels set above.
        this.bindTexts();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is scoped to this fragment, so the same instance comes back after a
        // configuration change.
        ViewModel model = ViewModelProviders.of(this).get(SearchViewModel.class);
        Intrinsics.checkNotNullExpressionValue(model, "of(this).get(MyViewModel::class.java)");
        this.setViewModel((SearchViewModel) model);
        this.getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(LayoutIds.searchFragment, container, false);
        this.getActivity();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCachedViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        EditText editView = (EditText) this.findCachedView(ViewIds.editText);
        // The keyboard is hidden so it is not left open while the page is out of the foreground.
        KeyboardUtils.hideKeyboard(editView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the header is refreshed here, so the field's text is kept across a pause and
        // resume.
        this.bindHeader();
    }

    @Nullable
    public final Listener getListener() {
        return this.listener;
    }

    public final void setListener(@Nullable Listener listener) {
        // Read only at the next bindTexts or bindHeader, so a listener set after the view is built
        // shows its texts on the next show or resume.
        this.listener = listener;
    }

    public final void setViewModel(@NotNull SearchViewModel viewModel) {
        Intrinsics.checkNotNullParameter(viewModel, "<set-?>");
        this.viewModel = viewModel;
    }

    /**
     * Supplies the page's texts, each of which may be null (hint and subtitle fall back to empty,
     * title to the default title, button text to OK), and receives the submitted text and the
     * secondary button's press.
     */
    public interface Listener {
        void onConfirm();

        void onTextSubmitted(@Nullable String text);

        @Nullable
        String getHint();

        @Nullable
        String getTitle();

        @Nullable
        String getSubtitle();

        @Nullable
        String getButtonText();
    }

    /**
     * Holds no state; onShown and clearInput only check whether it has been set.
     */
    public static final class SearchViewModel extends ViewModel {
    }
}
