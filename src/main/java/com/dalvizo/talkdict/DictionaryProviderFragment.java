/*
 * Edits one dictionary entry: the user types a scheme in an edit field, and the fragment shows a
 * title for it and saves or clears it through a DictionaryHost. The host is set from outside and
 * provides the current entry as JSON with "label" and "scheme" keys. That JSON loads into the view
 * model and the edit field, and updateTitle then derives the title from the stored label or from
 * the typed text. Views are looked up through findCachedView, which needs the view hierarchy to
 * exist, so the setup and the first load happen in onActivityCreated after onCreateView has
 * inflated the layout. Button, keyboard and text-change listeners are small static classes that
 * call back into the fragment.
 */
package com.dalvizo.talkdict;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import app.talk.AppContext;
import app.ui.HostActivity;
import app.ui.StringUtilsKt;
import com.dalvizo.MyButton;
import com.dalvizo.MyEditText;
import com.dalvizo.MyImageButton;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

import org.json.JSONObject;

/**
 * Extends Fragment directly and supplies its own view cache, cleared in onDestroyView.
 */
public final class DictionaryProviderFragment extends Fragment {
    public static final Companion Companion = new Companion(null);
    /**
     * Maps a view id to its view; it is created lazily by findCachedView.
     */
    private HashMap viewCache;

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * May be null; confirm, cancel and load each check it and do nothing without it.
     */
    private DictionaryHost dictionaryHost;
    public MyViewModel viewModel;

    /**
     * Returns early before onCreate has set the view model, so the fragment can be called before
     * it is ready.
     */
    public final void clearEditFocus() {
        if (viewModel == null) {
            return;
        }
        ((MyEditText) findCachedView(R.id.editText)).clearFocus();
    }

    public final DictionaryHost getDictionaryHost() {
        return this.dictionaryHost;
    }

    /**
     * Throws instead of returning null when called before onCreate.
     */
    public final MyViewModel getViewModel() {
        MyViewModel myViewModel = this.viewModel;
        if (myViewModel != null) {
            return myViewModel;
        }
        Intrinsics.throwUninitializedPropertyAccessException("vm");
        throw null;
    }

    /**
     * The same guard as clearEditFocus: a reload before onCreate is ignored, and onActivityCreated
     * performs the first load anyway.
     */
    public final void reload() {
        if (viewModel == null) {
            return;
        }
        loadDictionaryInfo();
    }

    public final void setDictionaryHost(DictionaryHost dictionaryHost) {
        this.dictionaryHost = dictionaryHost;
    }

    /**
     * Chooses the title in this order: a non-empty stored label first, then the typed text passed
     * through capitalizeWords, then the fixed "New Website".
     */
    private final void updateTitle() {
        if (!(getActivity() instanceof HostActivity)) {
            return;
        }

        MyButton myButton = (MyButton) findCachedView(R.id.btnConfirm);
        Intrinsics.checkExpressionValueIsNotNull(myButton, "btnConfirm");
        myButton.setText(AppContext.instance.getStrings().getOkText());
        TextView textView = (TextView) findCachedView(R.id.txtTitle);
        Intrinsics.checkExpressionValueIsNotNull(textView, "txtTitle");
        String s;
        // Reached only before onCreate; this throws the same exception as getViewModel.
        if ((viewModel == null
                ? 1 : 0) != 0) {
            Intrinsics.throwUninitializedPropertyAccessException("vm");
            throw null;
        } else if (viewModel.getLabel().length() > 0) {
            s = viewModel.getLabel();
        } else {
            EditText it = (MyEditText) findCachedView(R.id.editText);
            Intrinsics.checkExpressionValueIsNotNull(it, "editText");
            CharSequence text = it.getText();
            Intrinsics.checkExpressionValueIsNotNull(text, "editText.text");
            // Example: no label and an empty field give "New Website"; no label and "my dict" give
            // capitalizeWords("my dict").
            s = "New Website";
            if (text.length() > 0) {
                EditText editText = (MyEditText) findCachedView(R.id.editText);
                Intrinsics.checkExpressionValueIsNotNull(editText, "editText");
                s = StringUtilsKt.capitalizeWords(editText.getText().toString());
            }
        }
        textView.setText(s);
    }

    /**
     * Static entry point used by EditTextWatcher to reach the private updateTitle.
     */
    public static final void refreshTitle(DictionaryProviderFragment fragment) {
        fragment.updateTitle();
    }

    /**
     * Copies the host's entry into the view model and the edit field, or resets both when the host
     * gives no entry. Any failure is rethrown unchecked.
     */
    private final void loadDictionaryInfo() {
        try {
            JSONObject j;
            DictionaryHost host = dictionaryHost;
            if (host != null) {
                j = host.getEntryJson();
            } else {
                j = null;
            }
            // Also false when the host is null, because instanceof rejects null, so a missing host
            // resets the form.
            if (j instanceof JSONObject) {
                MyViewModel vm = viewModel;
                if (vm != null) {
                    // Set before the field text: setText fires EditTextWatcher, and the title it
                    // computes must already see the new label. getString throws when a key is
                    // absent.
                    String string = j.getString("label");
                    Intrinsics.checkExpressionValueIsNotNull(string, "j.getString(\"label\")");
                    vm.setLabel(string);
                    ((MyEditText) findCachedView(R.id.editText)).setText(j.getString("scheme"));
                    vm = viewModel;
                    if (vm != null) {
                        vm.setValid(true);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("vm");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("vm");
                    throw null;
                }
            } else {
                // With no entry the label is cleared first, so the title falls back to the field
                // text and then to "New Website".
                MyViewModel vm = viewModel;
                if (vm != null) {
                    vm.setLabel("");
                    ((MyEditText) findCachedView(R.id.editText)).setText("");
                    vm = viewModel;
                    if (vm != null) {
                        vm.setValid(false);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("vm");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("vm");
                    throw null;
                }
            }
            // Refreshes the title explicitly so it is correct even though it does not rely on the
            // watcher.
            updateTitle();
        } catch (Throwable thrown) {
            // A JSONException from a missing key leaves here as an unchecked throw, without being
            // declared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Looks in the cache first and falls back to findViewById on the current view. Returns null
     * while there is no view, and then caches nothing.
     */
    public View findCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        if (view == null) {
            View view2 = getView();
            if (view2 != null) {
                view = view2.findViewById(i);
                viewCache.put(i, view);
            } else {
                return null;
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView is non-null and every lookup below finds its view.
        TextView txtInfo = (TextView) findCachedView(R.id.txtInfo);
        Intrinsics.checkExpressionValueIsNotNull(txtInfo, "txtInfo");
        String str = txtInfo.getText().toString();
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        int length = spannableString.length();
        spannableString.append(str);
        int length2 = spannableString.length();
        // Colors the whole info text first; the placeholder spans added next override that color
        // on their ranges.
        spannableString.setSpan(new ForegroundColorSpan(-16777216), length, length2, 33);
        for (Object found : StringUtilsKt.findContains(str, ":word:")) {
            IntRange index = (IntRange) found;
            length2 = index.getFirst();
            // IntRange is inclusive but setSpan's end is exclusive, hence +1: a placeholder found
            // at 4..9 is colored from 4 to 10.
            length = index.getLast() + 1;
            spannableString.setSpan(new ForegroundColorSpan(AppContext.instance.getColors().getHighlightColor()), length2, length, 33);
        }
        TextView textView = (TextView) findCachedView(R.id.txtInfo);
        Intrinsics.checkExpressionValueIsNotNull(textView, "txtInfo");
        textView.setText(spannableString);
        Button button = (MyButton) findCachedView(R.id.btnConfirm);
        Intrinsics.checkExpressionValueIsNotNull(button, "btnConfirm");
        button.setText(AppContext.instance.getStrings().getOkText());
        ((MyButton) findCachedView(R.id.btnConfirm)).setRoundCorner(true);
        ((MyButton) findCachedView(R.id.btnConfirm)).setType(MyButton.ButtonType.Primary);
        // Listeners hold the fragment and call its methods, so confirm goes through confirmEntry.
        findCachedView(R.id.btnConfirm).setOnClickListener(new ConfirmClickListener(this));
        button = (MyButton) findCachedView(R.id.btnCancel);
        Intrinsics.checkExpressionValueIsNotNull(button, "btnCancel");
        button.setText(AppContext.instance.getStrings().getCancelText());
        ((MyButton) findCachedView(R.id.btnCancel)).setRoundCorner(true);
        ((MyButton) findCachedView(R.id.btnCancel)).setType(MyButton.ButtonType.Default);
        // Cancel clears focus first, then asks the host to drop the entry.
        findCachedView(R.id.btnCancel).setOnClickListener(new CancelClickListener(this));
        ((MyImageButton) findCachedView(R.id.btnInfo)).setImageDrawable(AppContext.instance.getIcons().getInfoIcon());
        ((MyImageButton) findCachedView(R.id.btnInfo)).setColorFilter(Color.parseColor("#000000"));
        findCachedView(R.id.btnInfo).setOnClickListener(new InfoClickListener(this));
        ((MyEditText) findCachedView(R.id.editText)).addTextChangedListener(new EditTextWatcher(this));
        ((MyEditText) findCachedView(R.id.editText)).setOnEditorActionListener(new EditorActionHandler(this));
        // The first load happens here, after all views and listeners are set up.
        loadDictionaryInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewModel viewModel = ViewModelProviders.of(this).get(MyViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(th…(MyViewModel::class.java)");
        this.viewModel = (MyViewModel) viewModel;
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View v = inflater.inflate(R.layout.fragment_dictionary_provider, container, false);
        getActivity();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views so a recreated layout is looked up afresh instead of returning views
        // from the destroyed one.
        clearViewCache();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MyEditText) findCachedView(R.id.editText)).clearFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the title and the confirm text each time the fragment returns to the
        // foreground.
        updateTitle();
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable leaves unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

    /**
     * Saves the typed scheme under the title shown (the stored label, or the title-cased scheme).
     * An empty scheme is not saved.
     */
    private final void confirmEntry() {
        String scheme = ((MyEditText) findCachedView(R.id.editText)).getText().toString().trim();
        // Trimmed first, so a field of only spaces counts as empty and nothing is saved.
        if (scheme.length() == 0 || dictionaryHost == null) {
            return;
        }
        // Takes whatever updateTitle last displayed, so typing "my dict" with no stored label
        // saves capitalizeWords("my dict") as the label.
        String label = ((TextView) findCachedView(R.id.txtTitle)).getText().toString();
        dictionaryHost.saveEntry(scheme, label);
    }

    /**
     * Shares confirmEntry with EditorActionHandler, so the button and the keyboard's done key
     * behave the same.
     */
    static final class ConfirmClickListener implements View.OnClickListener {
        private final DictionaryProviderFragment fragment;

        ConfirmClickListener(DictionaryProviderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.confirmEntry();
        }
    }

    static final class CancelClickListener implements View.OnClickListener {
        private final DictionaryProviderFragment fragment;

        CancelClickListener(DictionaryProviderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Focus is cleared before clearEntry, so the edit field no longer holds focus when the
            // host acts.
            fragment.clearEditFocus();
            DictionaryHost host = fragment.getDictionaryHost();
            if (host != null) {
                host.clearEntry();
            }
        }
    }

    /** Shows or hides the note on the ":word:" placeholder. */
    static final class InfoClickListener implements View.OnClickListener {
        private final DictionaryProviderFragment fragment;

        InfoClickListener(DictionaryProviderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            View info = fragment.findCachedView(R.id.txtInfo);
            // Toggles between VISIBLE and GONE, so the hidden note takes no layout space.
            info.setVisibility(info.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /** The title follows the typed scheme while no label is stored. */
    static final class EditTextWatcher implements TextWatcher {
        private final DictionaryProviderFragment fragment;

        EditTextWatcher(DictionaryProviderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit recomputes the title; a stored label still wins, so the typed text shows
            // only while the label is empty.
            refreshTitle(fragment);
        }
    }

    /** The keyboard's done key confirms like the confirm button. */
    static final class EditorActionHandler implements TextView.OnEditorActionListener {
        private final DictionaryProviderFragment fragment;

        EditorActionHandler(DictionaryProviderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning true consumes the done action; any other action returns false and gets the
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                fragment.confirmEntry();
                return true;
            }
            return false;
        }
    }

    /**
     * Implemented by the owner of the entry: getEntryJson may return null, or a JSON object with
     * "label" and "scheme" strings.
     */
    public interface DictionaryHost {
        void clearEntry();

        JSONObject getEntryJson();

        void saveEntry(String scheme, String label);
    }

    /**
     * Holds nothing; it exists only as the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Scoped to the fragment by ViewModelProviders, so the label and flag survive a configuration
     * change.
     */
    public static final class MyViewModel extends ViewModel {
        /**
         * Starts empty, so updateTitle falls back to the field text until a load stores a label.
         */
        private String label = "";
        private boolean valid;

        public final String getLabel() {
            return this.label;
        }

        public final void setLabel(String string) {
            Intrinsics.checkParameterIsNotNull(string, "<set-?>");
            this.label = string;
        }

        /**
         * Set true when the host's JSON loaded and false when the form was reset.
         */
        public final void setValid(boolean z) {
            this.valid = z;
        }
    }
}
