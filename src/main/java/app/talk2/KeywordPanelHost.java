/*
 * Lazily creates one TalkCardDialog for the host activity and passes word lookups to it, on top of
 * the dialog tracking in WordLookupHandler. The listener is handed to the dialog only when the
 * dialog is built, so setListener must come before the first showLookup. onRelease destroys the
 * dialog and clears the field, so the next lookup builds a new one.
 */
package app.talk2;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import android.content.res.Configuration;
import android.view.View;

import app.talk.TalkCardDialog;
import app.talk.WordLookupHandler;
import app.ui.HostActivity;

import java.util.ArrayList;

public final class KeywordPanelHost extends WordLookupHandler {

    private TalkCardDialog panel;
    private TalkCardView.TalkCardListener listener;

    public KeywordPanelHost(HostActivity act) {
        super(act);
        Intrinsics.checkNotNullParameter(act, "act");
    }

    private final TalkCardDialog getPanel() {
        if (panel == null) {
            panel = new TalkCardDialog(getHost(), getHost().getContainerView(), listener);
        }
        TalkCardDialog c = panel;
        Intrinsics.checkNotNull(c);
        return c;
    }

    public final void setListener(TalkCardView.TalkCardListener l) {
        listener = l;
    }

    @Override
    public boolean isDialogShowing() {
        if (super.isDialogShowing()) return true;
        TalkCardView c = panel;
        if (c != null) {
            Intrinsics.checkNotNull(c);
            if (c.isSheetShowing()) return true;
        }
        return false;
    }

    @Override
    public void onConfigChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigChanged(newConfig);
        TalkCardView c = panel;
        // Lets an existing card redraw for the new configuration; no card is created here.
        if (c != null) c.refresh();
    }

    @Override
    public void onRelease() {
        TalkCardView c = panel;
        if (c != null) c.onDestroy();
        panel = null;
        super.onRelease();
    }

    public final void showLookup(View sender, ArrayList arr, int startIndex,
                                 ArrayList hiddenWords, String lang, boolean reveal) {
        Intrinsics.checkNotNullParameter(sender, "sender");
        Intrinsics.checkNotNullParameter(arr, "arr");
        Intrinsics.checkNotNullParameter(lang, "lang");
        // hiddenWords is the only list that is not checked for null. onLookupStarted runs from the
        // callback that bindItem is given.
        getPanel().bindItem(sender, arr, startIndex, hiddenWords, lang, reveal, () -> {
            onLookupStarted(sender);
            return Unit.INSTANCE;
        });
    }
}
