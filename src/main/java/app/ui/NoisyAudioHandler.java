/*
 * Runs a caller's callback when the system broadcasts that audio is about to become noisy, such as
 * headphones being unplugged. register stores the callback and adds one receiver on the
 * application context; unregister removes it and drops the callback. The registered flag keeps
 * register from adding the receiver twice and unregister from removing one that was never added.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.talk.AppContext;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class NoisyAudioHandler {

    /**
     * True from a successful register until the matching unregister succeeds.
     */
    private boolean registered;
    private Function0 onNoisy;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            if (Intrinsics.areEqual(
                    intent.getAction(),
                /* AudioManager.ACTION_AUDIO_BECOMING_NOISY */
                    "android.media.AUDIO_BECOMING_NOISY"
            )) {
                // Read when the broadcast arrives, so it is null once unregister has run, even if
                // the receiver stayed registered.
                Function0 callback = NoisyAudioHandler.this.onNoisy;
                if (callback != null) {
                    callback.invoke();
                }
            }
        }
    };

    public final void register(Function0 onNoisy) {
        Intrinsics.checkNotNullParameter(onNoisy, "onNoisy");

        AppContext x = AppContext.x;
        BaseActivity actBase = x.getHolder().getActivity();
        // Returns without storing the callback when already registered or when no HostActivity is
        // current, so a second register keeps the first callback.
        if (registered || !(actBase instanceof HostActivity)) {
            return;
        }
        HostActivity act = (HostActivity) actBase;

        this.onNoisy = onNoisy;
        IntentFilter filter = new IntentFilter(
            /* AudioManager.ACTION_AUDIO_BECOMING_NOISY */
                "android.media.AUDIO_BECOMING_NOISY"
        );
        // Registered on the application context, so whichever activity is current can remove it.
        act.getApplicationContext().registerReceiver(this.receiver, filter);
        registered = true;
    }

    public final void unregister() {
        AppContext x = AppContext.x;
        BaseActivity actBase = x.getHolder().getActivity();
        // The receiver is removed only when it was added and a HostActivity is current; otherwise
        // registered stays true and later register calls are still ignored.
        if (registered && actBase instanceof HostActivity) {
            ((HostActivity) actBase).getApplicationContext().unregisterReceiver(this.receiver);
            registered = false;
        }
        // The callback is dropped in every case, so a receiver left registered invokes nothing.
        this.onNoisy = null;
    }
}
