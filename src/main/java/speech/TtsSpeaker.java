/*
 * Wraps Android TextToSpeech to speak one text at a time in a given language, and stops it when
 * the same text is requested again. Requests made before the engine reports success are held,
 * keeping only the latest, and spoken from onInit. lastText tracks what is playing or pending; it
 * is cleared on stop and when the current utterance finishes, and at that point the DoneListener
 * is told.
 */
package speech;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import app.talk.AppContext;

import app.ui.BaseActivity;
import app.ui.ContextUtilsKt;
import app.ui.HostActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public final class TtsSpeaker implements TextToSpeech.OnInitListener {
    private final DoneListener listener;
    private final TextToSpeech tts;
    private boolean ready;

    /**
     * Id of the latest utterance; completions that carry another id are ignored.
     */
    private String utteranceId;
    private String pendingText;
    private String pendingLang;

    /**
     * Text last requested; "" means nothing is playing or pending.
     */
    private String lastText;

    public TtsSpeaker(final Context context, final DoneListener listener) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = listener;
        // Passing this as the init listener makes the engine call onInit when its setup succeeds
        // or fails.
        this.tts = new TextToSpeech(context, this);
        this.utteranceId = "";
        this.pendingText = "";
        this.pendingLang = "";
        this.lastText = "";
    }

    private final void startSpeech(final String s, final String lang) {
        this.tts.setLanguage(new Locale(lang));
        this.tts.setPitch(1.0f);
        this.tts.setSpeechRate(1.0f);
        // The progress listener is replaced on every utterance, so only one is registered at a
        // time.
        this.tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            public void onDone(final String uid) {
                Intrinsics.checkNotNullParameter(uid, "uid");
                // Comparing ids filters out completions of an utterance that a newer one flushed.
                if (Intrinsics.areEqual(uid, TtsSpeaker.this.utteranceId)) {
                    TtsSpeaker.this.lastText = "";
                    TtsSpeaker.this.getListener().onSpeechDone(TtsSpeaker.this);
                }
            }

            public void onError(final String uid) {
                Intrinsics.checkNotNullParameter(uid, "uid");
            }

            public void onStart(final String uid) {
                Intrinsics.checkNotNullParameter(uid, "uid");
            }
        });
        // Java's % keeps the sign, so the id falls between -9999 and 9999, and ids can repeat.
        this.utteranceId = String.valueOf(new Random().nextInt() % 10000);
        final HashMap params = new HashMap();
        params.put("utteranceId", this.utteranceId);
        // QUEUE_FLUSH drops whatever is queued or playing before this text starts.
        this.tts.speak(s, TextToSpeech.QUEUE_FLUSH, params);
    }

    public final void shutdown() {
        this.tts.stop();
        this.tts.shutdown();
    }

    public final DoneListener getListener() {
        return this.listener;
    }

    public final void speak(final String s, final String lang) {
        Intrinsics.checkNotNullParameter(s, "s");
        Intrinsics.checkNotNullParameter(lang, "lang");
        if (this.ready) {
            // While ready, asking again for the text in progress stops it: speak("hi") twice plays
            // it and then stops it.
            if (Intrinsics.areEqual(this.lastText, s)) {
                this.stop();
                return;
            }
            this.startSpeech(s, lang);
        } else {
            // Before init, an earlier pending text is overwritten.
            this.pendingText = s;
            this.pendingLang = lang;
        }
        this.lastText = s;
    }

    public final void stop() {
        this.tts.stop();
        this.lastText = "";
    }

    public final void stopSpeaking(final String s) {
        Intrinsics.checkNotNullParameter(s, "s");
        if (Intrinsics.areEqual(s, this.lastText)) {
            this.stop();
        }
    }

    public void onInit(final int status) {
        switch (status) {
            // -1 is TextToSpeech.ERROR: the user is told through the current activity when it is a
            // HostActivity, and nothing is spoken.
            case -1: {
                final BaseActivity activity = AppContext.instance.getActivityTracker().getActivity();
                if (activity instanceof HostActivity) {
                    ContextUtilsKt.showMessage((HostActivity) activity, "No TTS engine. Please check Android Settings > Accessibility > Speech synthesis. It might be solved if you install Google Speech Service on Play store", false, 0, 6, null);
                    break;
                }
                break;
            }
            case 0: {
                // 0 is TextToSpeech.SUCCESS; any pending request is spoken now and then cleared.
                this.ready = true;
                if (this.pendingText.length() > 0) {
                    this.startSpeech(this.pendingText, this.pendingLang);
                    this.pendingText = "";
                    this.pendingLang = "";
                    break;
                }
                break;
            }
        }
    }

    public interface DoneListener {
        void onSpeechDone(final TtsSpeaker speaker);
    }
}
