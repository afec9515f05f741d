/*
 * Edit screen for one website entry, with a URL field, a title label that has an edit button, and
 * save and cancel buttons. An EditListener set through setCallback supplies the starting label and
 * scheme values and receives either the submitted URL and title or the cancel; without one, the
 * fields load empty and submit and cancel do nothing. The EditViewModel created in onCreate holds
 * the title the user typed explicitly, and updateTitle derives the label from it or from the URL
 * on each URL edit. getViewModel throws until onCreate has set the model. View lookups go through
 * findCachedView, whose cache empties when the view is destroyed.
 */
package app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.dalvizo.MyButton;
import com.dalvizo.MyImageButton;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.talk.AppContext;
import app.talk.LayoutIds;
import app.talk.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

public final class PageFragment extends app.ui.BasePageFragment {
    /**
     * Every read of this field is null-checked, so a page with no listener loads empty and drops
     * cancel and submit.
     */
    private EditListener callback;
    /**
     * onShown and hideKeyboard read this field directly rather than through getViewModel, and they
     * skip their work while it is still null before onCreate.
     */
    public EditViewModel viewModel;

    /**
     * Maps a boxed view id to the View found for it and is filled lazily by findCachedView.
     */
    public Map viewCache = new LinkedHashMap();

    /**
     * Runs after onCreateView, so the layout exists for findCachedView. It styles the label, wires
     * the buttons and the URL field, and calls loadFields last so that setting the field text
     * already triggers the watcher installed here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String original = ((TextView) this.findCachedView(ViewIds.messageLabel)).getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // The builder starts empty, so baseStart is 0 and offsets into original map directly onto
        // the builder. Color -1 is opaque white (0xFFFFFFFF), and flag 33 is
        // SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is not colored.
        int baseStart = builder.length();
        builder.append(original);
        int baseEnd = builder.length();
        builder.setSpan((CharacterStyle) (new ForegroundColorSpan(-1)), baseStart, baseEnd, 33);

        // Highlight each keyword range in the accent color.
        Iterator iterator = StringUtilsKt.findKeywordValues(original, ":word:").iterator();
        while (iterator.hasNext()) {
            IntProgression range = (IntRange) iterator.next();
            int valueStart = range.getFirst();
            // IntRange.last is inclusive while span ends are exclusive, hence the +1: a keyword
            // range 4..7 becomes span [4, 8) and covers four characters.
            int valueEnd = range.getLast() + 1;
            builder.setSpan((CharacterStyle) (new ForegroundColorSpan(AppContext.shared.getPlayerState().getAccentColor())), valueStart, valueEnd, 33);
        }

        TextView label = (TextView) this.findCachedView(ViewIds.messageLabel);
        label.setText((CharSequence) builder);

        // Both buttons take their text from the shared label set; save is styled Primary and
        // cancel Default, both with round corners.
        MyButton saveButton = (MyButton) this.findCachedView(ViewIds.saveButton);
        saveButton.setText(AppContext.shared.getLabels().getSave());
        ((MyButton) this.findCachedView(ViewIds.saveButton)).setCircleCorner(true);
        ((MyButton) this.findCachedView(ViewIds.saveButton)).setType(MyButton.Type.Primary);
        this.findCachedView(ViewIds.saveButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intrinsics.checkNotNullParameter(v, "v");
                PageFragment.onSaveClicked(PageFragment.this);
            }
        });
        ((MyButton) this.findCachedView(ViewIds.cancelButton)).setText(AppContext.shared.getLabels().getCancel());
        ((MyButton) this.findCachedView(ViewIds.cancelButton)).setCircleCorner(true);
        ((MyButton) this.findCachedView(ViewIds.cancelButton)).setType(MyButton.Type.Default);
        this.findCachedView(ViewIds.cancelButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intrinsics.checkNotNullParameter(v, "v");
                // Cancel is only reported, and whatever follows is up to the listener.
                PageFragment.EditListener listener = PageFragment.this.getCallback();
                if (listener != null) {
                    listener.onCancel();
                }

            }
        });
        ((MyImageButton) this.findCachedView(ViewIds.editTitleButton)).setImageDrawable(AppContext.shared.getTabIcons().getEditIcon());
        ((MyImageButton) this.findCachedView(ViewIds.editTitleButton)).setColorFilter(Color.BLACK);
        this.findCachedView(ViewIds.editTitleButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intrinsics.checkNotNullParameter(v, "v");
                PageFragment.onEditTitleClicked(PageFragment.this);
            }
        });
        ((EditText) this.findCachedView(ViewIds.editText)).addTextChangedListener((TextWatcher) (new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                Intrinsics.checkNotNullParameter(s, "s");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Intrinsics.checkNotNullParameter(s, "s");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Intrinsics.checkNotNullParameter(s, "s");
                // Every change to the URL text, including the setText calls in loadFields,
                // refreshes the label, so a derived host follows the typing while no explicit
                // title is set.
                PageFragment.onUrlChanged(PageFragment.this);
            }
        }));
        ((EditText) this.findCachedView(ViewIds.editText)).setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 66 is KEYCODE_ENTER; pressing Enter saves once (on key down), just like the save
                // button. Other keys go on to the field.
                if (keyCode == 66) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        PageFragment.onSaveClicked(PageFragment.this);
                    }
                    // The ACTION_UP of Enter is consumed as well, so neither half of the key
                    // reaches the field's own handling.
                    return true;
                }

                return false;
            }
        });
        this.loadFields();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is fragment-scoped, so the typed title survives a configuration change. It
        // must be set here, before onActivityCreated calls loadFields.
        ViewModel model = ViewModelProviders.of(this).get(EditViewModel.class);
        Intrinsics.checkNotNullExpressionValue(model, "of(this).get(MyViewModel::class.java)");
        this.setViewModel((EditViewModel) model);
        this.getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(LayoutIds.editWebsite, container, false);
        this.getActivity();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the cached views lets a later view lookup fresh ones instead of views from the
        // destroyed layout.
        this.clearCachedViews();
    }

    @Override
    public void clearCachedViews() {
        this.viewCache.clear();
    }

    @Override
    public void onShown() {
        // Reloads the starting values each time the page is shown, which discards unsaved edits;
        // it is skipped before onCreate has made the model.
        if (this.viewModel == null) {
            return;
        }

        this.loadFields();
    }

    /**
     * Returns the cached view, or looks it up under getView() and caches it. It returns null when
     * the fragment has no view yet or the id is absent; misses are not cached, so a later call
     * retries.
     */
    public View findCachedView(int id) {
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root != null) {
                View found = root.findViewById(id);
                if (found != null) {
                    this.viewCache.put(id, found);
                    view = found;
                } else {
                    view = null;
                }
            } else {
                view = null;
            }
        }

        return view;
    }

    /** The popup holding this page was dismissed: its keyboard goes too. */
    public void onDismissed() {
        hideKeyboard();
    }

    /** The popup's back press: the page takes no back step of its own (see canGoBack). */
    public boolean onBackPressed() {
        return canGoBack();
    }

    /**
     * Guarded like onShown, so a dismissal before onCreate never reaches the throwing getter.
     */
    public final void hideKeyboard() {
        if (this.viewModel == null) {
            return;
        }

        EditText editText = (EditText) this.findCachedView(ViewIds.editText);
        Intrinsics.checkNotNullExpressionValue(editText, "editText");
        KeyboardUtils.hideKeyboard(editText);
    }

    /**
     * Validates in order. An empty URL raises Invalid URL, and dismissing that alert shows the
     * keyboard on the field again. An empty title label raises Invalid Title, and dismissing it
     * reopens the title dialog. Otherwise the URL text and the label go to onSubmit. Alerts appear
     * only under MainActivity; elsewhere an invalid entry is silently ignored.
     */
    private final void saveWebsite() {
        EditText editText = (EditText) this.findCachedView(ViewIds.editText);
        Intrinsics.checkNotNullExpressionValue(editText, "editText");
        KeyboardUtils.hideKeyboard(editText);
        String url = ((EditText) this.findCachedView(ViewIds.editText)).getText().toString();
        // The title comes from the label, not the model, so a title derived from the URL host, or
        // the New Website default, is what gets submitted.
        String title = ((TextView) this.findCachedView(ViewIds.titleLabel)).getText().toString();

        if (url.length() == 0) {
            FragmentActivity activity = this.getActivity();
            if (activity instanceof MainActivity) {
                Function0 onDismiss = (Function0) (new PageFragment.ShowKeyboardCallback());
                MainActivity.showAlert$default((MainActivity) activity, "Invalid URL", onDismiss, null, 4, null);
            }

        } else if (title.length() == 0) {
            FragmentActivity activity = this.getActivity();
            if (activity instanceof MainActivity) {
                Function0 onDismiss = (Function0) (new PageFragment.EditTitleCallback());
                MainActivity.showAlert$default((MainActivity) activity, "Invalid Title", onDismiss, null, 4, null);
            }

        } else {
            PageFragment.EditListener listener = this.callback;
            if (listener != null) {
                listener.onSubmit(url, title);
            }

        }
    }

    /**
     * Prefills the dialog with the explicit title, or else with extractHost of the current URL
     * text. Done stores the text and refreshes the label, and cancel does nothing. The dialog is
     * only shown inside MainActivity.
     */
    private final void editTitle() {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof MainActivity) {
            String currentTitle;
            if (this.getViewModel().getTitle().length() > 0) {
                currentTitle = this.getViewModel().getTitle();
            } else {
                currentTitle = StringUtilsKt.extractHost(((EditText) this.findCachedView(ViewIds.editText)).getText().toString());
            }

            Function0 onCancel = (Function0) PageFragment.NoOpCallback.INSTANCE;
            Function1 onDone = (Function1) (new PageFragment.TitleEditCallback());
            ((MainActivity) activity).showInputDialog("Edit Title", "", currentTitle, onDone, onCancel);
        }
    }

    /**
     * Picks the label text by priority: the explicit model title, then extractHost of non-empty
     * URL text, then New Website. For example, with an empty title and an empty field it shows New
     * Website; typing one character switches it to the host of that text. It does nothing outside
     * MainActivity.
     */
    private final void updateTitle() {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof MainActivity) {
            MyButton saveButton = (MyButton) this.findCachedView(ViewIds.saveButton);
            saveButton.setText(AppContext.shared.getLabels().getSave());
            TextView titleLabel = (TextView) this.findCachedView(ViewIds.titleLabel);
            String title;
            if (this.getViewModel().getTitle().length() > 0) {
                title = this.getViewModel().getTitle();
            } else if (((EditText) this.findCachedView(ViewIds.editText)).getText().length() > 0) {
                title = StringUtilsKt.extractHost(((EditText) this.findCachedView(ViewIds.editText)).getText().toString());
            } else {
                title = "New Website";
            }

            titleLabel.setText(title);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        this.updateTitle();
    }

    @Override
    public void onPause() {
        super.onPause();
        EditText editText = (EditText) this.findCachedView(ViewIds.editText);
        Intrinsics.checkNotNullExpressionValue(editText, "editText");
        KeyboardUtils.hideKeyboard(editText);
    }

    public final EditListener getCallback() {
        return this.callback;
    }

    public final void setCallback(EditListener callback) {
        this.callback = callback;
    }

    /**
     * Throws UninitializedPropertyAccessException until setViewModel has run in onCreate.
     */
    public final EditViewModel getViewModel() {
        EditViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vm");
        }

        return model;
    }

    public final void setViewModel(EditViewModel viewModel) {
        Intrinsics.checkNotNullParameter(viewModel, "<set-?>");
        this.viewModel = viewModel;
    }

    /**
     * These static bridges let the anonymous listeners and callback classes reach the private
     * methods; onUrlChanged only refreshes the label.
     */
    public static final void onSaveClicked(PageFragment fragment) {
        fragment.saveWebsite();
    }

    public static final void onEditTitleClicked(PageFragment fragment) {
        fragment.editTitle();
    }

    public static final void onUrlChanged(PageFragment fragment) {
        fragment.updateTitle();
    }

    /**
     * Copies the listener's starting values into the page: label becomes the model title and
     * scheme becomes the URL text, with a missing or non-String value giving an empty string.
     * Without a listener both are cleared. The title is set before the URL text so that the
     * watcher's updateTitle, fired by setText, already sees it. hasSavedData records whether the
     * values came from a listener.
     */
    private final void loadFields() {
        EditListener listener = this.callback;
        SimpleArrayMap initialValues;
        if (listener != null) {
            initialValues = listener.getInitialValues();
        } else {
            initialValues = null;
        }

        EditViewModel model;
        boolean hasSavedData;
        if (initialValues != null) {
            EditViewModel titleModel = this.getViewModel();
            Object label = initialValues.get("label");
            String title;
            if (label instanceof String) {
                title = (String) label;
            } else {
                title = null;
            }
            titleModel.setTitle(title == null ? "" : title);

            EditText editText = (EditText) this.findCachedView(ViewIds.editText);
            Object scheme = initialValues.get("scheme");
            String url = null;
            if (scheme instanceof String) {
                url = (String) scheme;
            }
            editText.setText((CharSequence) (url != null ? url : ""));
            model = this.getViewModel();
            hasSavedData = true;
        } else {
            this.getViewModel().setTitle("");
            ((EditText) this.findCachedView(ViewIds.editText)).setText((CharSequence) "");
            model = this.getViewModel();
            hasSavedData = false;
        }

        model.setHasSavedData(hasSavedData);
        this.updateTitle();
    }

    public boolean isEditable() {
        return false;
    }

    /**
     * Dismiss action of the Invalid Title alert; it reopens the title dialog.
     */
    public final class EditTitleCallback extends Lambda implements Function0 {
        public EditTitleCallback() {
            super(0);
        }

        public final void perform() {
            PageFragment.onEditTitleClicked(PageFragment.this);
        }

        @Override
        public Object invoke() {
            perform();
            return Unit.INSTANCE;
        }
    }

    static final class NoOpCallback extends Lambda implements Function0 {
        public static final NoOpCallback INSTANCE = new NoOpCallback();

        NoOpCallback() {
            super(0);
        }

        public final void doNothing() {
        }

        @Override
        public Object invoke() {
            doNothing();
            return Unit.INSTANCE;
        }

    }

    /**
     * Dismiss action of the Invalid URL alert; it puts the keyboard back on the URL field.
     */
    private final class ShowKeyboardCallback extends Lambda implements Function0 {
        ShowKeyboardCallback() {
            super(0);
        }

        public final void perform() {
            EditText editText = (EditText) PageFragment.this.findCachedView(ViewIds.editText);
            Intrinsics.checkNotNullExpressionValue(editText, "editText");
            KeyboardUtils.showKeyboard(editText);
        }

        @Override
        public Object invoke() {
            perform();
            return Unit.INSTANCE;
        }
    }

    private final class TitleEditCallback extends Lambda implements Function1 {
        TitleEditCallback() {
            super(1);
        }

        /**
         * Stores the text as the explicit title even when it is empty, and an empty title makes
         * updateTitle fall back to the URL host again.
         */
        public final void perform(String newText) {
            Intrinsics.checkNotNullParameter(newText, "text");
            PageFragment.this.getViewModel().setTitle(newText);
            PageFragment.onUrlChanged(PageFragment.this);
        }

        @Override
        public Object invoke(Object value) {
            perform((String) value);
            return Unit.INSTANCE;
        }
    }

    /**
     * Contract with the page's owner. loadFields reads getInitialValues under the keys label and
     * scheme, onSubmit receives the URL text and the label title once they pass validation, and
     * onCancel reports the cancel tap.
     */
    public interface EditListener {
        void onCancel();

        ArrayMap getInitialValues();

        void onSubmit(String url, String title);
    }

    public static final class EditViewModel extends ViewModel {
        private boolean hasSavedData;
        /**
         * An empty string means no explicit title, so one is derived from the URL.
         */
        private String title = "";

        public final String getTitle() {
            return this.title;
        }

        public final void setHasSavedData(boolean hasSavedData) {
            this.hasSavedData = hasSavedData;
        }

        public final void setTitle(String title) {
            Intrinsics.checkNotNullParameter(title, "<set-?>");
            this.title = title;
        }
    }
}
