/*
 * Relays full-screen interstitial events back to a ScreenPolicy and to the app. Each click is
 * timestamped into the policy's click list, which throttles later loads. A shown ad saves its time
 * as the last shown time, tells every registered DeckItem and raises the app's
 * interstitial-showing flag. Dismissal lowers that flag again, so the next ad that loads may show
 * itself.
 */
package app.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import app.talk.AppContext;

import java.util.ArrayList;
import java.util.Date;

import app.ui.DeckItem;

public final class InterstitialCallback extends FullScreenContentCallback {

    final ScreenPolicy screen;

    InterstitialCallback(ScreenPolicy screen) {
        this.screen = screen;
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        ScreenPolicy.access$getClickDates$p(screen).add(new Date());
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        AppContext.instance.setInterstitialShowing(false);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        ScreenPolicy.access$saveLastShown(screen, new Date());

        // Only items between their onStart and onStop are in this list, so stopped screens are not
        // told.
        for (DeckItem fragment : (ArrayList<DeckItem>) AppContext.instance.getFragments().getItems()) {
            fragment.onAdShown();
        }

        AppContext.instance.setInterstitialShowing(true);
    }
}
