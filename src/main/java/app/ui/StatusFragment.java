/*
 * Fragment that fetches a remote status reply, decides whether to show it, and offers confirm and
 * Later buttons. loadInfoAsync posts app and device details from a new thread, parses the reply,
 * and hands it to applyInfo on the host activity's handler. applyInfo stores the reply in the view
 * model and computes the show flag. Confirm notifies the listener and cancels the purchase flow.
 * Later either halts the app or postpones the warning for a day, keeping the time in a preference
 * store. Views are found through a cache that is cleared with the view.
 */
package app.ui;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.collection.ArrayMapKt;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.dalvizo.MyButton;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import app.talk.AppContext;
import app.talk.EncodedStrings;
import app.talk.LayoutIds;
import app.talk.ViewIds;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StatusFragment extends BasePageFragment {
    public static final Companion Companion = new Companion(null);
    /**
     * Created on first use by getPrefs under the store name "v.3". It holds the "version" and
     * "remind_at" entries.
     */
    private PreferenceStore prefs;
    /**
     * May be null, and every use checks for that.
     */
    private Listener listener;
    /**
     * Set in onCreate from the fragment-scoped ViewModel provider. getVm throws before then.
     */
    public StatusViewModel vm;
    /**
     * Maps a view id to the view found for it. findCachedView fills it and onDestroyView empties
     * it, so views from a destroyed layout are not returned.
     */
    public Map viewCache = new LinkedHashMap();

    /**
     * Confirm calls onConfirm. Later calls onHalt or onDismiss, depending on the reply's halt
     * flag.
     */
    public interface Listener {
        void onConfirm();

        void onDismiss();

        void onHalt();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public static final class StatusViewModel extends ViewModel {
        /**
         * The last parsed reply, null until applyInfo runs. While it is null, Later only records
         * the reminder time and the button label is left as it is.
         */
        private JSONObject info;

        public final JSONObject getInfo() {
            return this.info;
        }

        public final void setInfo(JSONObject jSONObject) {
            this.info = jSONObject;
        }
    }

    private final PreferenceStore getPrefs() {
        if (this.prefs == null) {
            this.prefs = new PreferenceStore("v.3");
        }
        PreferenceStore preferenceStore = this.prefs;
        Intrinsics.checkNotNull(preferenceStore);
        return preferenceStore;
    }

    public final StatusViewModel getVm() {
        StatusViewModel statusViewModel = this.vm;
        if (statusViewModel != null) {
            return statusViewModel;
        }
        Intrinsics.throwUninitializedPropertyAccessException("vm");
        return null;
    }

    public final void setVm(StatusViewModel statusViewModel) {
        Intrinsics.checkNotNullParameter(statusViewModel, "<set-?>");
        this.vm = statusViewModel;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // The view is not attached here, and the fragment manager adds it to the container.
        View inflate = layoutInflater.inflate(LayoutIds.fragmentStatus, viewGroup, false);
        getActivity();
        return inflate;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views so findCachedView searches the next view afresh.
        clearCachedViews();
    }

    public final void setListener(Listener listener2) {
        this.listener = listener2;
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ViewModel viewModel = ViewModelProviders.of(this).get(StatusViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "of(this).get(MyViewModel::class.java)");
        setVm((StatusViewModel) viewModel);
        getArguments();
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        FragmentActivity activity = getActivity();
        // Views are wired only under a HostActivity, because the click handlers cast the activity
        // to it.
        if (activity instanceof HostActivity) {
            ((TextView) findCachedView(ViewIds.txtMessage)).setMovementMethod(new ScrollingMovementMethod());
            ((MyButton) findCachedView(ViewIds.btnConfirm)).setCircleCorner(true);
            ((MyButton) findCachedView(ViewIds.btnConfirm)).setType(MyButton.ButtonType.Primary);
            findCachedView(ViewIds.btnConfirm).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    StatusFragment.onConfirmClick(StatusFragment.this, activity, view);
                }
            });
            ((MyButton) findCachedView(ViewIds.btnLater)).setCircleCorner(true);
            ((MyButton) findCachedView(ViewIds.btnLater)).setType(MyButton.ButtonType.Default);
            findCachedView(ViewIds.btnLater).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    StatusFragment.onLaterClick(StatusFragment.this, activity, view);
                }
            });
            // Sets the Later label. With no reply loaded yet, the label is left unchanged.
            updateUi();
        }
    }

    private static final void onConfirmClick(StatusFragment statusFragment, FragmentActivity fragmentActivity, View view) {
        Intrinsics.checkNotNullParameter(statusFragment, "this$0");
        Listener listener2 = statusFragment.listener;
        // The listener runs first, then the host activity's purchase flow is cancelled.
        if (listener2 != null) {
            listener2.onConfirm();
        }
        ((HostActivity) fragmentActivity).getPurchaseFlow().cancel();
    }

    private static final void onLaterClick(StatusFragment statusFragment, FragmentActivity fragmentActivity, View view) {
        Intrinsics.checkNotNullParameter(statusFragment, "this$0");
        // Saves the current time in milliseconds as "remind_at" and applies it. applyInfo holds
        // back the warning until a day after this time.
        statusFragment.getPrefs().putLong("remind_at", TimeUtilKt.toMillis(new Date()));
        statusFragment.getPrefs().apply();
        JSONObject info = statusFragment.getVm().getInfo();
        if (info != null) {
            // With a halt reply, Later calls onHalt and then finishes the host activity. Otherwise
            // it asks the listener to dismiss.
            boolean optBoolean = info.optBoolean("halt", false);
            Listener listener2 = statusFragment.listener;
            if (optBoolean) {
                if (listener2 != null) {
                    listener2.onHalt();
                }
                ((HostActivity) fragmentActivity).finish();
            } else if (listener2 != null) {
                listener2.onDismiss();
            }
        }
    }

    private final void updateUi() {
        updateButtonText();
    }

    private final void updateButtonText() {
        JSONObject info;
        if ((getActivity() instanceof HostActivity) && (info = getVm().getInfo()) != null) {
            // The label follows the halt flag, which applyInfo also treats as always showing.
            if (info.optBoolean("halt", false)) {
                ((MyButton) findCachedView(ViewIds.btnLater)).setText("Exit Program");
            } else {
                ((MyButton) findCachedView(ViewIds.btnLater)).setText("Later");
            }
        }
    }

    @Override
    public void clearCachedViews() {
        this.viewCache.clear();
    }

    /**
     * Returns a cached view, or else searches the fragment's view and caches a hit. Misses are not
     * cached, and null is returned when there is no view or no view with that id.
     */
    public View findCachedView(int i) {
        Map map = this.viewCache;
        View view = (View) map.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View root = getView();
        if (root == null || (view = root.findViewById(i)) == null) {
            return null;
        }
        map.put(Integer.valueOf(i), view);
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // Sets the label again on each resume so it matches the latest reply.
        updateButtonText();
    }

    @Override
    public void onShown() {
        // Reads vm directly rather than through getVm, which would throw if onShown came before
        // onCreate.
        if (this.vm != null) {
            updateUi();
        }
    }

    /**
     * Runs on the thread started by loadInfoAsync, so the request and parsing stay off the
     * handler's thread.
     */
    private static final void fetchInfo(StatusFragment statusFragment, Function2 function2) {
        Intrinsics.checkNotNullParameter(statusFragment, "this$0");
        Intrinsics.checkNotNullParameter(function2, "$onComplete");
        AppContext appContext = AppContext.instance;
        String defaultName = appContext.getDefaultName();
        BaseActivity activity = appContext.getActivityHolder().getCurrent();
        boolean z = activity instanceof HostActivity;
        // The title comes from the current activity's purchase flow when that is a HostActivity,
        // and from the app's default name otherwise.
        String title = z ? ((HostActivity) activity).getPurchaseFlow().getTitle() : defaultName;
        // The single-letter keys carry the app id, version, install id, title, device model, OS
        // version and locale.
        ArrayMap map = ArrayMapKt.arrayMapOf(TuplesKt.to("n", appContext.getAppId()), TuplesKt.to("v", appContext.getVersion()), TuplesKt.to("l", appContext.getSettings().getInstallId()), TuplesKt.to("p", title), TuplesKt.to("d", appContext.getDeviceInfo().getModel()), TuplesKt.to("e", appContext.getDeviceInfo().getOsVersion()), TuplesKt.to("i", appContext.getDeviceInfo().getLocale()));
        // The map is sent as a JSON body to the address from EncodedStrings. The reply text goes
        // through extractHiddenData and then parseJson.
        final JSONObject parseJson = StringUtilsKt.parseJson(StringUtilsKt.extractHiddenData(StringUtilsKt.postJson(EncodedStrings.instance.thirdText(), JsonPathKt.toJsonObject(map))));
        // The reply is delivered only when the current activity is a HostActivity. Otherwise
        // onComplete is never called.
        if (z) {
            ((HostActivity) activity).getHandler().post(() -> applyInfo(statusFragment, parseJson, function2));
        }
    }

    private static final void applyInfo(StatusFragment statusFragment, JSONObject jSONObject, Function2 function2) {
        Intrinsics.checkNotNullParameter(statusFragment, "this$0");
        Intrinsics.checkNotNullParameter(jSONObject, "$dict");
        Intrinsics.checkNotNullParameter(function2, "$onComplete");
        statusFragment.getVm().setInfo(jSONObject);
        boolean show = false;
        // halt makes the result true. Otherwise warning decides, and it shows only after a version
        // change, with no stored reminder time, or with one a day or more old. For example, with
        // warning set, the same version and remind_at one hour ago, the result is false, and with
        // remind_at 30 hours ago it is true.
        boolean optBoolean = jSONObject.optBoolean("halt", false);
        if (!optBoolean) {
            optBoolean = jSONObject.optBoolean("warning", false);
            if (optBoolean) {
                String string = statusFragment.getPrefs().getString("version");
                // A missing stored version counts as a change, so the first reply with a warning
                // is shown.
                if (string == null) {
                    string = "";
                }
                AppContext appContext = AppContext.instance;
                // On a version change, j stays 0 and the reminder time is ignored.
                boolean versionChanged = !string.equals(appContext.getVersion());
                long j = 0;
                if (!versionChanged) {
                    Number number = statusFragment.getPrefs().getNumber("remind_at");
                    // Only a Long counts, and any other stored number type is treated as no
                    // reminder.
                    if (!(number instanceof Long)) {
                        number = null;
                    }
                    Long l = (Long) number;
                    if (l != null) {
                        j = l.longValue();
                    }
                }
                // A warning is shown again after a version change or a day after "Later"
                if (j == 0 || !DateUtilsKt.isNewerThan(TimeUtilKt.toDate(j), 86400)) {
                    show = optBoolean;
                }
                if (versionChanged) {
                    // Records the current version so later replies on this version respect
                    // remind_at again.
                    statusFragment.getPrefs().putString("version", appContext.getVersion());
                    statusFragment.getPrefs().apply();
                }
                optBoolean = show;
            }
        }
        // Runs on the handler's thread with the decision and the full reply.
        function2.invoke(Boolean.valueOf(optBoolean), jSONObject);
    }

    public final void loadInfoAsync(Function2<? super Boolean, ? super JSONObject, Unit> function2) {
        Intrinsics.checkNotNullParameter(function2, "onComplete");
        StatusFragment statusFragment = this;
        // Each call starts its own thread, so overlapping calls each fetch and each deliver a
        // result.
        new Thread(() -> fetchInfo(statusFragment, function2)).start();
    }
}
