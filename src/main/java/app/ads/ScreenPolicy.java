/*
 * Decides when banner and interstitial ads appear on a HostActivity and drives their loading.
 * setupAds must run first, because it finds the banner host layout, builds the AdView and wires
 * the ad button, and the other methods use those fields. The host then calls onActivityResumed,
 * onFragmentChanged and onConfigChanged, which show or hide the banner and ask for an interstitial
 * according to the subclass's per-screen and per-activity switches and the purchase state.
 * Interstitials are throttled by the last shown time kept in settings and by the clicks
 * InterstitialCallback records, and an unpurchased user who is offline gets a network alert.
 */
package app.ads;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function0;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalvizo.MyImageButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.talk.AppContext;
import app.talk.ViewIds;

import java.util.ArrayList;
import java.util.Date;

import app.ui.DeckItem;
import app.ui.DateUtilsKt;
import app.ui.HostActivity;
import app.ui.PurchaseFlow;
import app.ui.Screen;
import app.ui.ViewUtils;

public abstract class ScreenPolicy {

    private final HostActivity activity;
    public abstract boolean isBannerEnabledFor(Screen f);
    public abstract boolean isInterstitialEnabledFor(Screen f);
    public abstract String getBannerUnitId();
    public abstract String getInterstitialUnitId();
    public abstract boolean isBannerEnabled(HostActivity act);
    public abstract boolean isInterstitialEnabled(HostActivity act);
    protected final boolean isBannerDisabled() {
        return false;
    }

    /**
     * Interstitials run only in the FREE edition while it is not purchased; the LITE (trial)
     * edition gets banners only. Without a host activity (AppContext builds the policy before one
     * resumes) there is no purchase flow to ask and no interstitial can show.
     */
    protected final boolean isRestrictionActive() {
        PurchaseFlow flow = activity != null ? activity.getPurchaseFlow() : null;
        return flow != null && !flow.isPurchased() && flow.isFree();
    }

    /** A screen is allowed its own setup unless interstitials are due on it. */
    public final boolean isAllowed(Screen f) {
        return !isInterstitialEnabledFor(f);
    }
    
    public static final Companion Companion = new Companion();
    public static final class Companion {
        private Companion() {}
    }

    private static final String[] testDeviceIds = new String[]{"DB0A8F00A383D6E843E84812AF452963", "64BDA4944AE3E687D23CDE52938AD1A1",
            "8249A12AFF1F333E61EE5D861F752A88"};
    /**
     * Set by setupAds and null until then, so hideBanner and loadBanner need setupAds to have run.
     */
    private LinearLayout bannerLayout;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Records whether the current screen or activity wants a banner; the banner's load listener
     * and onConfigChanged read it.
     */
    private boolean bannerShown;
    /**
     * Holds the times of interstitial clicks, added by InterstitialCallback. shouldLoadAd
     * lengthens the pause as the count grows and empties the list an hour after the last click.
     */
    private final ArrayList<Date> clickDates = new ArrayList<>();

    public ScreenPolicy(HostActivity act) {
        this.activity = act;
    }

    /**
     * Hides the banner first; the AdListener shows it again only once the new ad has loaded.
     */
    private void loadBanner() {
        hideBanner();
        AdRequest.Builder builder = new AdRequest.Builder();
        bannerAd.loadAd(builder.build());
    }

    /**
     * Stores the time in milliseconds under "last" and commits at once, so getLastShown can read
     * it back later.
     */
    private void saveLastShown(Date date) {
        activity.getSettings().putLong("last", date.getTime());
        activity.getSettings().commit();
    }

    /**
     * The alert appears only to unpurchased users while the device is offline, and it names the
     * edition as FREE or LITE.
     */
    private void showNetworkNotice() {
        if (!activity.getPurchaseFlow().isPurchased()) {
            boolean allowDialog = AppContext.instance.getDevice().isOffline();
            if (allowDialog) {
                String edition = activity.getPurchaseFlow().isFree() ? "FREE" : "LITE";
                // Both retry and dismiss call this method again, so the alert keeps returning
                // until the device is online or the user has purchased.
                activity.showAlert("In " + edition + " version, Network connection is Required", new RetryAction(), new DismissAction());
            }
        }
    }

    /**
     * Static accessors through which InterstitialCallback and the anonymous and inner classes
     * reach private state.
     */
    public static final HostActivity access$getActivity$p(ScreenPolicy screen) {
        return screen.activity;
    }

    public static final boolean access$getBannerShown$p(ScreenPolicy screen) {
        return screen.bannerShown;
    }

    public static final ArrayList access$getClickDates$p(ScreenPolicy screen) {
        return screen.clickDates;
    }

    public static final LinearLayout access$getBannerLayout$p(ScreenPolicy screen) {
        return screen.bannerLayout;
    }

    public static final InterstitialAd access$getInterstitialAd$p(ScreenPolicy screen) {
        return screen.interstitialAd;
    }

    public static final void access$saveLastShown(ScreenPolicy screen, Date date) {
        screen.saveLastShown(date);
    }

    public static final void access$setInterstitialAd$p(ScreenPolicy screen, InterstitialAd ad) {
        screen.interstitialAd = ad;
    }

    public static final void access$showNetworkNotice(ScreenPolicy screen) {
        screen.showNetworkNotice();
    }

    /**
     * The ad button starts the purchase flow, with this policy passed along.
     */
    private static void onSettingsClick(ScreenPolicy screen, View view) {
        PurchaseFlow.PurchaseFlowDefaults.goToBuyWithDefaults(screen.activity.getPurchaseFlow(), true, "", screen, null, 8, null);
    }

    /**
     * Returns false while an interstitial was shown within the last 300 seconds, or while the last
     * click is newer than the click pause.
     */
    private boolean shouldLoadAd() {
        if (DateUtilsKt.isNewerThan(getLastShown(), 300)) {
            return false;
        }
        if (!clickDates.isEmpty()) {
            // the more clicks were recorded, the longer the pause (capped at 30 minutes)
            int n = clickDates.size();
            // The pause in seconds is sqrt(n)*240: one click gives 240 (4 minutes), four clicks
            // give 480, and from 57 clicks on the 1800 cap holds.
            float minutes = Math.min((float) Math.sqrt((float) n) * 4.0f * 60, 1800);
            if (DateUtilsKt.isNewerThan(CollectionsKt.last(clickDates), (int) minutes)) {
                return false;
            }
            // Once the last click is over an hour old the count restarts, so a single new click
            // afterwards waits only 240 seconds again.
            if (!DateUtilsKt.isNewerThan(CollectionsKt.last(clickDates), 3600)) {
                clickDates.clear();
            }
        }

        return true;
    }

    /**
     * With no stored long under "last", the current time is saved and returned, so the first check
     * after install finds an ad shown just now and waits 300 seconds.
     */
    private Date getLastShown() {
        Number num = activity.getSettings().getNumber("last");
        if (num instanceof Long) {
            Date date = new Date();
            date.setTime((Long) num);
            return date;
        }
        Date date = new Date();
        saveLastShown(date);
        return date;
    }

    private void hideBanner() {
        bannerLayout.setVisibility(View.GONE);
    }

    /**
     * Only a hidden banner is reloaded, so moving between screens that all want a banner keeps the
     * one already shown.
     */
    private void showBannerIfNeeded() {
        if (ViewUtils.isHidden(bannerLayout)) {
            loadBanner();
        }
    }

    /**
     * The loaded ad is shown at once rather than kept for later, unless another interstitial is
     * already on screen.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(activity, getInterstitialUnitId(), adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        access$setInterstitialAd$p(ScreenPolicy.this, interstitialAd);
                        InterstitialAd ad = access$getInterstitialAd$p(ScreenPolicy.this);
                        if (ad != null) {
                            // This callback feeds clicks and show times back into this policy.
                            ad.setFullScreenContentCallback(new InterstitialCallback(ScreenPolicy.this));
                        }
                        if (!AppContext.instance.isInterstitialShowing()) {
                            InterstitialAd ad2 = access$getInterstitialAd$p(ScreenPolicy.this);
                            if (ad2 != null) {
                                ad2.show(access$getActivity$p(ScreenPolicy.this));
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load leaves no ad, and the next request loads afresh.
                        access$setInterstitialAd$p(ScreenPolicy.this, (InterstitialAd) null);
                    }
                });
    }

    private static void onInitComplete(InitializationStatus it) {
    }

    /**
     * The network notice runs whenever the screen wants either ad type; showNetworkNotice itself
     * skips purchased or online users.
     */
    public void onFragmentChanged(DeckItem deckItem) {
        if (deckItem instanceof Screen) {
            if (!activity.getPurchaseFlow().isPurchased() && !isBannerDisabled() &&
                    isBannerEnabledFor((Screen) deckItem)) {
                bannerShown = true;
                showBannerIfNeeded();
            } else {
                bannerShown = false;
                hideBanner();
            }
            // showInterstitialIfReady repeats the purchase check and then applies the time and
            // click throttling.
            if (!activity.getPurchaseFlow().isPurchased() && isInterstitialEnabledFor((Screen) deckItem)) {
                showInterstitialIfReady();
            }
            if (isBannerEnabledFor((Screen) deckItem) || isInterstitialEnabledFor((Screen) deckItem)) {
                showNetworkNotice();
            }
        }
    }

    /**
     * Makes the same decisions as onFragmentChanged, but uses the activity-level switches.
     */
    public void onActivityResumed() {
        if (!activity.getPurchaseFlow().isPurchased() && !isBannerDisabled() && isBannerEnabled(activity)) {
            bannerShown = true;
            showBannerIfNeeded();
        } else {
            bannerShown = false;
            hideBanner();
        }
        if (!activity.getPurchaseFlow().isPurchased() && isInterstitialEnabled(activity)) {
            showInterstitialIfReady();
        }
        if (isBannerEnabled(activity) || isInterstitialEnabled(activity)) {
            showNetworkNotice();
        }
    }

    public void showInterstitialIfReady() {
        if (!activity.getPurchaseFlow().isPurchased() && shouldLoadAd()) {
            loadInterstitial();
        }
    }

    /**
     * The banner is reloaded only if it is wanted, so a fresh ad is requested for the new
     * configuration.
     */
    public void onConfigChanged(Configuration newConfig) {
        if (bannerShown) {
            if (isBannerDisabled()) {
                hideBanner();
            } else {
                loadBanner();
            }
        }
    }

    public void setupAds() {
        // The initialization result is ignored, since onInitComplete does nothing.
        MobileAds.initialize(activity, status -> onInitComplete(status));
        View viewById = activity.findViewById(ViewIds.AD_HOST);
        bannerLayout = (LinearLayout) viewById;
        hideBanner();
        AppContext app = AppContext.instance;
        AdView bA = new AdView(activity);
        bA.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Checks bannerShown at load time, because the screen may have switched to one
                // without a banner while the ad was loading.
                if (access$getBannerShown$p(ScreenPolicy.this) && !isBannerDisabled()) {
                    access$getBannerLayout$p(ScreenPolicy.this).setVisibility(View.VISIBLE);
                }
            }
        });
        this.bannerAd = bA;
        // -2 is WRAP_CONTENT for both width and height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        bannerAd.setLayoutParams((ViewGroup.LayoutParams) layoutParams);
        // Tablets get the wider full banner size.
        bannerAd.setAdSize(app.getDevice().isTablet() ? AdSize.FULL_BANNER : AdSize.BANNER);
        bannerAd.setAdUnitId(getBannerUnitId());
        bannerLayout.addView((View) bannerAd);
        MyImageButton button = (MyImageButton) activity.findViewById(ViewIds.AD_BUTTON);
        button.setImageDrawable(app.getImages().getAdIcon());
        button.setColorFilter(app.getColors().getIconColor());
        ScreenPolicy screen = this;
        button.setOnClickListener(view -> onSettingsClick(screen, view));
        // The ad button is shown only on screens at least 350dp wide.
        button.setVisibility(app.getDevice().getScreenWidthDp() >= 350 ? View.VISIBLE : View.GONE);
    }

    /**
     * A Function0 adapter used as an alert action; invoking it shows the notice again and returns
     * Unit.
     */
    private class DismissAction implements Function0 {
        public void perform() {
            access$showNetworkNotice(ScreenPolicy.this);
        }
        @Override
        public Object invoke() {
            perform();
            return Unit.INSTANCE;
        }
    }

    private class RetryAction implements Function0 {
        public void perform() {
            access$showNetworkNotice(ScreenPolicy.this);
        }
        @Override
        public Object invoke() {
            perform();
            return Unit.INSTANCE;
        }
    }
}
