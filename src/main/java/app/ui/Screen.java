package app.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.talk.AppContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for screens hosted by a HostActivity. Each host call is skipped when the activity is
 * anything else.
 */
public abstract class Screen extends BaseDialogFragment {
    public Map bindingCache = (Map)(new LinkedHashMap());

    public boolean hasCustomBackground() {
        return false;
    }

    public boolean isDarkTheme() {
        return false;
    }

    public final void showOptionsMenu(@NotNull View sender,
                                @NotNull String s,  @NotNull ArrayList arr) {
        Intrinsics.checkNotNullParameter(sender, "sender");

        Intrinsics.checkNotNullParameter(s, "s");
        Intrinsics.checkNotNullParameter(arr, "arr");

        FragmentActivity activity = this.getActivity();
        if (activity instanceof HostActivity) {
            // Mask 8 marks the null fourth argument as unset, so its declared default applies.
            HostActivity.showOptionsMenu$default((HostActivity)activity, sender, s, arr, (Function0)null, 8, (Object)null);
        }

    }

    @Override
    public void clearCachedViews() {
        // Replaces the parent's clearing; viewCache7 is not emptied here.
        this.bindingCache.clear();
    }

    public final void goBack() {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof HostActivity) {
            ((HostActivity)activity).navigateBack();
        }

    }

    public final void showMessage(@NotNull String text, @NotNull String header) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(header, "header");
        FragmentActivity activity = this.getActivity();
        if (activity instanceof HostActivity) {
            // Mask 4 leaves the third argument at its default.
            HostActivity.showMessage$default((HostActivity)activity, text, header, (String)null, 4, (Object)null);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = this.getActivity();
        if (activity instanceof HostActivity) {
            ((HostActivity)activity).onFragmentAttached((Screen)this);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCachedViews();
    }

    @Override
    public void onDestroy() {
        AppContext x = AppContext.x;
        // Timers are cancelled before super.onDestroy, while the fragment is still being torn
        // down.
        x.getTimers().cancel();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppContext x = AppContext.x;
        // Any speech stops whenever a screen pauses.
        x.getSpeech().stop();
    }

    private final void applyBackground() {
        // Subclasses returning true draw their own background, and nothing is set here.
        if (this.hasCustomBackground()) {
            // Fragment handles background
        } else {
            View v = this.getView();
            if (v != null) {
                AppContext x = AppContext.x;
                v.setBackground(new ColorDrawable(x.getPlayerState().getDefaultColor()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume so a changed default color shows.
        this.applyBackground();
    }

}
