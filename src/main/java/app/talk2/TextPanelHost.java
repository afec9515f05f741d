/*
 * Lazily creates one LookupOverlay for the host activity and shows text in it through showText,
 * calling onLookupStarted from the overlay's show completion. The Callback is captured only when
 * the overlay is built, so setListener must come before the first getPanel or showText. Config
 * changes refresh the overlay's colors; onRelease destroys it and clears the field.
 */
package app.talk2;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import android.content.res.Configuration;
import android.view.View;

import app.talk.WordLookupHandler;
import app.ui.HostActivity;

public final class TextPanelHost extends WordLookupHandler {

    private LookupOverlay panel;
    private LookupOverlay.Callback listener;

    public TextPanelHost(HostActivity act) {
        super(act);
        Intrinsics.checkNotNullParameter(act, "act");
    }

    public final LookupOverlay getPanel() {
        if (panel == null) {
            panel = new LookupOverlay(getHost(), getHost().getContainerView(), listener);
        }
        LookupOverlay c = panel;
        Intrinsics.checkNotNull(c);
        return c;
    }

    public final void setListener(LookupOverlay.Callback l) {
        listener = l;
    }

    @Override
    public boolean isDialogShowing() {
        if (super.isDialogShowing()) return true;
        LookupOverlay c = panel;
        if (c != null) {
            Intrinsics.checkNotNull(c);
            // LookupOverlay.isSheetShowing may dismiss an overlay that is no longer active and
            // still report true.
            if (c.isSheetShowing()) return true;
        }
        return false;
    }

    @Override
    public void onConfigChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigChanged(newConfig);
        LookupOverlay c = panel;
        if (c != null) c.refresh();
    }

    @Override
    public void onRelease() {
        LookupOverlay c = panel;
        if (c != null) c.onDestroy();
        panel = null;
        super.onRelease();
    }

    public final void showText(View sender, String text, String lang) {
        Intrinsics.checkNotNullParameter(sender, "sender");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(lang, "lang");
        getPanel().showLookup(sender, text, lang, () -> {
            onLookupStarted(sender);
            return Unit.INSTANCE;
        });
    }
}
