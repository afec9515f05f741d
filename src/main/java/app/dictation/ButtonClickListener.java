/*
 * Click handler that opens the purchase flow through the host activity's purchase host, passing
 * along the talk-item fragment that owns the button.
 */
package app.dictation;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.ui.HostActivity;
import app.ui.PurchaseFlow;

public final class ButtonClickListener implements View.OnClickListener {
    final FragmentActivity activity;
    final TalkItemFragment fragment;

    ButtonClickListener(FragmentActivity activity, TalkItemFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The cast throws ClassCastException unless the activity is a HostActivity;
        // TalkItemFragment only installs this listener after checking that.
        PurchaseFlow.Companion.goToBuyWithDefaults$default(((HostActivity)activity).getPurchaseHost(), true, "", this.fragment, null, 8, null);
    }
}
