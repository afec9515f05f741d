/*
 * Manages the pro unlock. An in-memory flag is mirrored to a lazily created preference store under
 * key "v" and refreshed through BillingHelper purchase queries. A purchase is launched when the
 * user asks to buy and the query reports no ownership. goToBuy can ask for confirmation before
 * running the purchase check, restoreProState reloads and rechecks the cached flag, and store
 * links from getProducts are opened one by one until an activity accepts one.
 */
package app.billing;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.talk.AppContext;

import java.util.ArrayList;

import app.ui.DeckItem;
import app.ui.HostActivity;
import app.ui.PreferenceStore;
import app.ui.PurchaseFlow;

public final class PurchaseController implements PurchaseFlow {
    public static final Companion companion = new Companion(null);
    private static final String packageName;
    private static final String fallbackPackageName;
    private final HostActivity activity;
    private final BillingHelper inAppBilling;
    private PreferenceStore prefs;
    /**
     * Current unlock state read by isPremium and getTitle; each billing result written here is
     * also saved under "v" in the preference store.
     */
    private boolean proUnlocked;

    public static final class Companion {
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    static {
        packageName = "com.example.".concat("app");
        fallbackPackageName = "com.example.".concat("app");
    }

    public PurchaseController(HostActivity act, BillingHelper inapp) {
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(inapp, "inapp");
        this.activity = act;
        this.inAppBilling = inapp;
    }

    /**
     * Shows the busy indicator, which only the first queryPurchase callback hides. If the query
     * reports ownership, the flag is stored and every deck item is refreshed. Otherwise the
     * purchase flow is launched and its result is stored whether true or false, with items
     * refreshed only after a successful buy.
     */
    private void runPurchaseCheck() {
        this.activity.getBusyIndicator().show();
        // if the purchase is not owned yet, the purchase flow is launched
        this.inAppBilling.queryPurchase(started -> {
            this.activity.getBusyIndicator().hide();
            return Unit.INSTANCE;
        }, result -> {
            boolean owned = (Boolean) result;
            if (owned) {
                this.proUnlocked = owned;
                this.getPrefs().putBoolean("v", owned);
                this.getPrefs().save();
                for (DeckItem item : (ArrayList<DeckItem>) AppContext.instance.getDeckRegistry().getItems()) {
                    item.refresh();
                }
            } else {
                this.inAppBilling.launchPurchase(started -> Unit.INSTANCE, purchased -> {
                    boolean bought = (Boolean) purchased;
                    this.proUnlocked = bought;
                    this.getPrefs().putBoolean("v", bought);
                    this.getPrefs().save();
                    if (bought) {
                        for (DeckItem item : (ArrayList<DeckItem>) AppContext.instance.getDeckRegistry().getItems()) {
                            item.refresh();
                        }
                    }
                    return Unit.INSTANCE;
                });
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Opens the getProducts links in order, web link first and then the market link. An
     * ActivityNotFoundException leaves isOK true so the next link is tried, and the first
     * successful startActivity ends the loop; if no link opens, nothing is shown.
     */
    private void openStorePage(boolean skipFirst) {
        ArrayList a = this.getProducts(skipFirst);
        int x = 0;
        boolean isOK = true;
        // tries each store link until one can be opened
        while (isOK && x < a.size()) {
            Object local = a.get(x);
            Intrinsics.checkNotNullExpressionValue(local, "a[x]");
            String url = (String) local;
            isOK = true;
            try {
                Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
                this.activity.startActivity(i);
                isOK = false;
            } catch (ActivityNotFoundException ignore) {
            }
            x++;
        }
    }

    @Override
    public void setProgressListener(kotlin.jvm.functions.Function1 onFinished) {
        Intrinsics.checkNotNullParameter(onFinished, "onFinished");
        this.inAppBilling.queryPurchase(started -> {
            if (!(Boolean) started) {
                onFinished.invoke(Boolean.FALSE);
            }
            return Unit.INSTANCE;
        }, result -> {
            boolean owned = (Boolean) result;
            this.proUnlocked = owned;
            this.getPrefs().putBoolean("v", owned);
            this.getPrefs().save();
            onFinished.invoke(owned);
            return Unit.INSTANCE;
        });
    }

    @Override
    public String getTitle() {
        if (this.isPremium()) {
            // Example: with app name "Notes", a premium user sees "Notes.pro".
            return AppContext.instance.getAppName() + ".pro";
        }
        return AppContext.instance.getAppName();
    }

    @Override
    public void cancel() {
        // Passes false, so getProducts builds its links from fallbackPackageName.
        this.openStorePage(false);
    }

    @Override
    public void goToBuy(boolean showMsg, String msg, Object from, kotlin.jvm.functions.Function0 onCanceled) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        Intrinsics.checkNotNullParameter(from, "from");
        if (showMsg) {
            // Example: msg "Limit reached" gives "\nLimit reached\n\n" followed by the buy prompt;
            // an empty msg gives the buy prompt alone.
            String prepend = (msg.length() > 0 ? "\n" + msg + "\n\n" : "") + AppContext.instance.getTexts().getBuyPrompt();
            // Confirming runs the purchase check, and cancelling calls onCanceled only when it is
            // non-null. The early return below keeps the purchase check from also starting without
            // the dialog.
            this.activity.showConfirmDialog(prepend, -1, () -> {
                this.runPurchaseCheck();
                return Unit.INSTANCE;
            }, () -> {
                if (onCanceled != null) {
                    onCanceled.invoke();
                }
                return Unit.INSTANCE;
            });
            return;
        }
        // Without a message, the purchase check starts immediately.
        this.runPurchaseCheck();
    }

    @Override
    public boolean isPremium() {
        return this.proUnlocked;
    }

    @Override
    public boolean isTrial() {
        return true;
    }

    @Override
    public ArrayList getProducts(boolean easier) {
        String pn;
        if (easier) {
            pn = packageName;
        } else {
            pn = fallbackPackageName;
        }
        // Returns a new two-entry list with the web link first, so openStorePage tries it before
        // the market scheme.
        return CollectionsKt.arrayListOf(new String[]{"http://play.google.com/store/apps/details?id=" + pn, "market://details?id=" + pn});
    }

    protected final PreferenceStore getPrefs() {
        // Created on first use and then reused, so every putBoolean and save acts on the same
        // store named "g.1".
        if (this.prefs == null) {
            this.prefs = new PreferenceStore("g.1");
        }
        PreferenceStore preferenceStore = this.prefs;
        Intrinsics.checkNotNull(preferenceStore);
        return preferenceStore;
    }

    public final void restoreProState() {
        // A null result means nothing was cached, which leaves the flag unchanged.
        Boolean v = this.getPrefs().getBoolean("v");
        if (v != null) {
            this.proUnlocked = v;
        }
        // Only a cached true is rechecked against billing, and the query result replaces both the
        // flag and the cached value. A cached false is not rechecked here.
        if (this.proUnlocked) {
            this.inAppBilling.queryPurchase(started -> Unit.INSTANCE, result -> {
                boolean owned = (Boolean) result;
                this.proUnlocked = owned;
                this.getPrefs().putBoolean("v", owned);
                this.getPrefs().save();
                return Unit.INSTANCE;
            });
        }
    }
}
