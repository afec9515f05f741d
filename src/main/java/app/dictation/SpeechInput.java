/*
 * Wraps Android's SpeechRecognizer for dictation and forwards only newly heard words to a
 * SpeechListener. ensureRecordPermission checks that recognition is available and that
 * RECORD_AUDIO is granted before use. startListening resolves the language, clears the per-session
 * word counts, creates a recognizer (preferring a bindable recognition service) and starts it with
 * a recognizer intent. Partial and final results pass through dispatchMatches, which either emits
 * words not already sent this session or, once listening is off, tears the recognizer down. The
 * SpeechUtils companion holds the helpers for availability, recognizer creation and querying
 * supported languages.
 */
package app.dictation;

import kotlin.Pair;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import androidx.collection.ArrayMap;

import app.dictation2.LanguageInfo;
import app.talk.AppContext;
import app.ui.ContextUtilsKt;
import app.ui.HostActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class SpeechInput implements RecognitionListener {
    private final HostActivity activity;
    private final SpeechListener listener;

    /**
     * True from a successful startListening until stopListening; results arriving while it is
     * false cause teardown instead of emission.
     */
    private boolean listening;
    /**
     * Language sent as EXTRA_LANGUAGE. It starts as Locale.US.toString(), which is "en_US", and
     * keeps its previous value when startListening finds no matching entry.
     */
    private String language;
    /**
     * Maps each word to the number of occurrences already emitted in the current session; only
     * startListening clears it.
     */
    private final ArrayMap committedCounts;
    /**
     * The top partial match last dispatched and its time, used by onPartialResults to skip repeats
     * within 3000 ms.
     */
    private String lastPartialText;
    private long lastPartialTimeMillis;

    public static final SpeechUtils companion = new SpeechUtils(null);
    /**
     * Both names refer to the same SpeechUtils instance.
     */
    public static final SpeechUtils Companion = companion;

    private SpeechRecognizer recognizer;
    private Intent recognizerIntent;

    public SpeechInput(HostActivity activity, SpeechListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.lastPartialText = "";
        this.language = Locale.US.toString();
        this.committedCounts = new ArrayMap();
    }

    public interface SpeechListener {
        void onTextRecognized(String str);

        void onSpeechError(int i);

        void onReady();

        void onSpeechEnd();
    }

    /**
     * Completes in one of three ways. If recognition is unavailable, a toast is shown and false is
     * passed at once. If the permission is already held, true is passed at once. Otherwise the
     * request is made and onComplete runs later from PermissionCallback, which is why that branch
     * returns before the final invoke.
     */
    public void ensureRecordPermission(Function1 function1) {
        Boolean bool;
        Intrinsics.checkNotNullParameter(function1, "onComplete");
        if (companion.isAvailable(this.activity)) {
            if (this.activity.hasPermissions(new String[]{"android.permission.RECORD_AUDIO"})) {
                bool = Boolean.TRUE;
            } else {
                this.activity.requestPermissionsWithCallback(new String[]{"android.permission.RECORD_AUDIO"}, new PermissionCallback(function1, this));
                return;
            }
        } else {
            ContextUtilsKt.showToast(this.activity, AppContext.instance.getStrings().getSpeechUnavailableText());
            bool = Boolean.FALSE;
        }
        function1.invoke(bool);
    }


    public void startListening(String langCode, boolean usePartial) {
        Intrinsics.checkNotNullParameter(langCode, "langCode");
        // The audio state is marked active even if no recognizer can be created below;
        // stopListening clears it.
        AppContext.instance.getAudioState().setSpeechActive(true);
        ArrayList<LanguageInfo.Entry> entries = AppContext.instance.getLanguages().findEntries(langCode);
        if (!entries.isEmpty()) {
            // Only the first matching entry's code is used.
            this.language = ((LanguageInfo.Entry) entries.get(0)).getCode();
        }
        // Clearing the counts starts a new session, so words heard in an earlier session are
        // emitted again.
        this.committedCounts.clear();
        SpeechRecognizer createRecognizer = companion.createRecognizer(this.activity);
        this.recognizer = createRecognizer;
        if (createRecognizer != null) {
            Intrinsics.checkNotNull(createRecognizer);
            createRecognizer.setRecognitionListener(this);
            // These literals are the RecognizerIntent constants ACTION_RECOGNIZE_SPEECH,
            // EXTRA_LANGUAGE, EXTRA_PARTIAL_RESULTS, EXTRA_LANGUAGE_MODEL and
            // LANGUAGE_MODEL_FREE_FORM.
            Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            intent.putExtra("android.speech.extra.LANGUAGE", this.language);
            intent.putExtra("android.speech.extra.PARTIAL_RESULTS", usePartial);
            intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
            // listening is set only on this path, when a recognizer was created.
            this.listening = true;
            this.recognizerIntent = intent;
            SpeechRecognizer speechRecognizer = this.recognizer;
            Intrinsics.checkNotNull(speechRecognizer);
            speechRecognizer.startListening(intent);
        }
    }

    public void stopListening() {
        AppContext.instance.getAudioState().setSpeechActive(false);
        this.listening = false;
        // stopListening, cancel and destroy run in that order, each skipped if no recognizer was
        // ever created. The field keeps the destroyed instance until the next startListening
        // replaces it.
        SpeechRecognizer speechRecognizer = this.recognizer;
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
        SpeechRecognizer speechRecognizer2 = this.recognizer;
        if (speechRecognizer2 != null) {
            speechRecognizer2.cancel();
        }
        SpeechRecognizer speechRecognizer3 = this.recognizer;
        if (speechRecognizer3 != null) {
            speechRecognizer3.destroy();
        }
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override // android.speech.RecognitionListener
    public void onEndOfSpeech() {
        this.listener.onSpeechEnd();
    }

    @Override // android.speech.RecognitionListener
    public void onError(int errorCode) {
        this.listener.onSpeechError(errorCode);
    }

    @Override // android.speech.RecognitionListener
    public void onEvent(int eventType, Bundle params) {
    }

    @Override // android.speech.RecognitionListener
    public void onPartialResults(Bundle results) {
        Intrinsics.checkNotNullParameter(results, "results");
        // "results_recognition" is SpeechRecognizer.RESULTS_RECOGNITION; null or empty lists are
        // ignored.
        ArrayList<String> stringArrayList = results.getStringArrayList("results_recognition");
        if (stringArrayList == null || stringArrayList.isEmpty()) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Dispatches when the top match changed or more than 3000 ms have passed since the last
        // dispatch. For example, "hello" dispatched at t=0 is skipped when repeated at t=2000 but
        // dispatched again at t=3500, where emitNewWords finds nothing new because its counts
        // already hold it.
        if (!Intrinsics.areEqual(stringArrayList.get(0), this.lastPartialText) || currentTimeMillis > this.lastPartialTimeMillis + 3000) {
            dispatchMatches(stringArrayList, true);
            String str = stringArrayList.get(0);
            Intrinsics.checkNotNullExpressionValue(str, "matches[0]");
            // The text and time are recorded only when a dispatch happens, so the 3000 ms window
            // counts from the last dispatch, not from the last callback.
            this.lastPartialText = str;
            this.lastPartialTimeMillis = currentTimeMillis;
        }
    }

    @Override // android.speech.RecognitionListener
    public void onReadyForSpeech(Bundle params) {
        this.listener.onReady();
    }

    @Override // android.speech.RecognitionListener
    public void onResults(Bundle results) {
        Intrinsics.checkNotNullParameter(results, "results");
        ArrayList<String> stringArrayList = results.getStringArrayList("results_recognition");
        if (stringArrayList == null || stringArrayList.isEmpty()) {
            return;
        }
        // Final results are not throttled, but words already emitted from partials are still
        // filtered out by committedCounts.
        dispatchMatches(stringArrayList, false);
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    private final void dispatchMatches(ArrayList matches, boolean isPartial) {
        // Results can still arrive after stopListening. In that case they are dropped and
        // stopListening runs again on the current recognizer.
        if (this.listening) {
            emitNewWords(matches, isPartial);
        }
        else {
            stopListening();
        }
    }

    /**
     * The top-ranked match is compared word by word against committedCounts, and only the surplus
     * occurrences are sent on. For example, if "a b a" has already been sent and the next match is
     * "a b a c", only "c" is emitted. Because committedCounts keeps growing until startListening
     * clears it, a word that was already sent is not sent again later in the same session, even
     * when it appears in a different match.
     */
    private final void emitNewWords(ArrayList matches, boolean isPartial) {
        // subList(0, 1) limits the work to the top-ranked match; both callers return early on
        // empty lists.
        for (String match : ((ArrayList<String>) matches).subList(0, 1)) {
            Intrinsics.checkNotNullExpressionValue(match, "m");
            ArrayList<Pair> tokens = TextUtilsKt.splitWithRangesDefault(match, null, 1, null);
            // First pass: count how often each token text occurs in this match.
            ArrayMap counts = new ArrayMap();
            for (Pair token : tokens) {
                String text = (String) token.getFirst();
                Integer counted = (Integer) counts.get(text);
                counts.put(text, Integer.valueOf((counted != null ? counted.intValue() : 0) + 1));
            }
            ArrayList surplus = new ArrayList();
            for (String key : (Set<String>) counts.keySet()) {
                Object count = counts.get(key);
                Intrinsics.checkNotNull(count);
                int seen = ((Number) count).intValue();
                Integer committedCount = (Integer) this.committedCounts.get(key);
                if (committedCount != null) {
                    int committed = committedCount.intValue();
                    // A word seen no more often than it was already emitted adds nothing and
                    // leaves its committed count unchanged.
                    if (seen > committed) {
                        int extra = seen - committed;
                        for (int k = 0; k < extra; k++) {
                            surplus.add(key);
                        }
                        // This is the same as storing seen, because the committed count rises
                        // to the highest count seen so far.
                        this.committedCounts.put(key, Integer.valueOf(committed + extra));
                    }
                } else {
                    // A word not yet emitted this session contributes every occurrence.
                    for (int k = 0; k < seen; k++) {
                        surplus.add(key);
                    }
                    this.committedCounts.put(key, Integer.valueOf(seen));
                }
            }
            // Second pass rebuilds the output in token order, consuming one surplus entry per
            // emitted token, so the ArrayMap's key order does not affect the result. For example,
            // committed {a:1} and match "a b a" give surplus [a, b] and output "a b", with the
            // earliest a being the one emitted.
            StringBuffer stringBuffer = new StringBuffer();
            for (Pair token : tokens) {
                String word = (String) token.getFirst();
                int index = surplus.indexOf(word);
                if (index >= 0) {
                    if (stringBuffer.length() > 0) {
                        stringBuffer.append(' ');
                    }
                    stringBuffer.append(word);
                    surplus.remove(index);
                }
            }
            // Nothing is sent when the match holds no new words.
            if (stringBuffer.length() > 0) {
                this.listener.onTextRecognized(stringBuffer.toString());
            }
        }
    }

    /**
     * Adapts the permission-request result, a map from permission name to result code, to the
     * Boolean onComplete callback of ensureRecordPermission.
     */
    static final class PermissionCallback extends Lambda implements Function1 {
        final Function1 onComplete;
        final SpeechInput speech;

        PermissionCallback(Function1 onComplete, SpeechInput speech) {
            super(1);
            this.onComplete = onComplete;
            this.speech = speech;
        }

        public final void onPermissionResult(ArrayMap m) {
            Intrinsics.checkNotNullParameter(m, "m");
            Integer num = (Integer) m.get("android.permission.RECORD_AUDIO");
            // A missing entry is treated as denied, and so is any value other than PERMISSION_GRANTED.
            if (num == null || num.intValue() != PackageManager.PERMISSION_GRANTED) {
                ContextUtilsKt.showToast(speech.activity, "RECORD_AUDIO Permission Required for Speech Recognition");
                this.onComplete.invoke(Boolean.FALSE);
                return;
            }
            this.onComplete.invoke(Boolean.TRUE);
        }

        @Override // kotlin.jvm.functions.Function1
        public Object invoke(Object obj) {
            onPermissionResult((ArrayMap) obj);
            return Unit.INSTANCE;
        }
    }

    public static final class SpeechUtils {
        private SpeechUtils() {
        }

        public SpeechUtils(DefaultConstructorMarker marker) {
            this();
        }

    /** Whether the app may record audio for recognition. */
    public final boolean hasPermission(Context context) {
        // 0 is PackageManager.PERMISSION_GRANTED.
        return androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == 0;
    }

    public final boolean isAvailable(Context context) {
        Intrinsics.checkNotNullParameter(context, "cont");
        return SpeechRecognizer.isRecognitionAvailable(context);
    }

    public final SpeechRecognizer createRecognizer(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // A recognizer bound to an explicitly found service is preferred. The system default from
        // createSpeechRecognizer(activity) is the fallback when none is found.
        SpeechRecognizer forService = createRecognizerForService(activity);
        
        if(forService != null){
            return forService;
        }
        
        SpeechRecognizer createSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        Intrinsics.checkNotNullExpressionValue(createSpeechRecognizer, "createSpeechRecognizer(activity)");
        return createSpeechRecognizer;
    }

    public final SpeechRecognizer createRecognizerForService(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");

        String findRecognitionService = findRecognitionService(activity);
        if (findRecognitionService == null) {
            return null;
        }

        // The "package/class" string is parsed back into a ComponentName for
        // createSpeechRecognizer.
        ComponentName unflattenFromString = ComponentName.unflattenFromString(findRecognitionService);
        return SpeechRecognizer.createSpeechRecognizer(activity, unflattenFromString);
    }

    // Returns the first recognition service that can actually be bound, as "package/class".
    private final String findRecognitionService(Activity activity) {
        // Lists each installed service that handles the android.speech.RecognitionService action
        // and probes them in the order returned.
        List<ResolveInfo> queryIntentServices = activity.getPackageManager()
                .queryIntentServices(new Intent("android.speech.RecognitionService"), 0);
        Intrinsics.checkNotNullExpressionValue(queryIntentServices, "activity.packageManager.\u2026TERFACE), 0\n            )");
        for (ResolveInfo resolveInfo : queryIntentServices) {
            ServiceInfo serviceInfo = resolveInfo.serviceInfo;
            String str = serviceInfo.packageName + "/" + serviceInfo.name;
            // The connection does nothing, because binding is used only to test whether the
            // service can be bound.
            ServiceConnection anonymousClass1 = new ServiceConnection() {
                @Override // android.content.ServiceConnection
                public void onServiceConnected(ComponentName componentName,
                        IBinder iBinder) {
                    Intrinsics.checkNotNullParameter(componentName, "name");
                    Intrinsics.checkNotNullParameter(iBinder, "service");
                }

                @Override // android.content.ServiceConnection
                public void onServiceDisconnected(ComponentName componentName) {
                    Intrinsics.checkNotNullParameter(componentName, "name");
                }
            };
            Intent intent = new Intent("android.speech.RecognitionService");
            ComponentName unflattenFromString = ComponentName.unflattenFromString(str);
            if (unflattenFromString == null) {
                continue;
            } else {
                intent.setComponent(unflattenFromString);
            }
            try {
                // Flag 1 is Context.BIND_AUTO_CREATE. A successful bind is undone at once with
                // unbindService, and that service's name is returned. A SecurityException is
                // printed and the next candidate is tried, and null results when none binds.
                if (activity.bindService(intent, anonymousClass1, 1)) {
                    activity.unbindService(anonymousClass1);
                    return str;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public final void fetchSupportedLanguages(Activity act, Function1 onComplete) {
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(onComplete, "onComplete");
        int currentSdkLevel = Build.VERSION.SDK_INT;
        // Delegates to queryLanguageDetails, whose results arrive asynchronously.
        queryLanguageDetails(act, onComplete);
    }

    private final void queryLanguageDetails(Activity activity, Function1 onComplete) {
        // The action string is RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS.
        Intent intent = new Intent("android.speech.action.GET_LANGUAGE_DETAILS");

        List<ResolveInfo> queryBroadcastReceivers = activity.getPackageManager()
                .queryBroadcastReceivers(intent, 0);
        Intrinsics.checkNotNullExpressionValue(queryBroadcastReceivers, "act.packageManager.query\u2026dcastReceivers(intent, 0)");
        for (ResolveInfo resolveInfo : queryBroadcastReceivers) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            // The same intent is retargeted at each receiver in turn and sent as an explicit
            // ordered broadcast, so onComplete may run once per responding receiver or not at all.
            intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
            activity.sendOrderedBroadcast(
                    intent,
                    null,
                    new BroadcastReceiver() {
                        @Override // android.content.BroadcastReceiver
                        public void onReceive(Context context, Intent intent2) {
                            // -1 is Activity.RESULT_OK, which is also the initial code passed
                            // below, so a receiver that leaves the code untouched still counts.
                            // Only replies that carry EXTRA_SUPPORTED_LANGUAGES reach onComplete.
                            if (getResultCode() == -1) {
                                Bundle extras = getResultExtras(true);
                                if (extras.containsKey("android.speech.extra.SUPPORTED_LANGUAGES")) {
                                    ArrayList<String> stringArrayList = extras.getStringArrayList("android.speech.extra.SUPPORTED_LANGUAGES");
                                    onComplete.invoke(stringArrayList);
                                }
                            }
                        }
                    },
                    null,
                    -1,
                    null,
                    null
            );

        }
    }

    }
}
