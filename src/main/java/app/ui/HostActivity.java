/*
 * Hosts the UI shell's navigation and shared overlays. The navigation methods put pending args
 * into AppContext and then navigate the current fragment's NavController; with no current
 * fragment, presentModal starts a fresh host at the destination instead. Every overlay getter
 * builds its popup on first use against getContainerView, and onDestroy releases those popups and
 * nulls their fields. Back presses try the built overlays in a fixed order and then the nav host's
 * current deck, and key events go to the KeyListener decks of the fragment stack. Permission
 * requests keep one callback, which onRequestPermissionsResult feeds on the main thread, and
 * scheduleRefresh folds data-store flushes onto a one-second timer.
 */
package app.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.FragmentKt;
import androidx.navigation.fragment.NavHostFragment;

import app.billing.BillingHelper;
import app.billing.PurchaseController;
import app.talk.AppContext;
import app.talk.BaseIntentActivity;
import app.talk.ThemeAttrs;
import app.talk.ViewIds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Base host activity for the UI shell. Subclasses supply the current fragment, the restart intent
 * and the overlay container. This class owns the lazily built overlays, routes back and key events
 * to them and to the tracked decks, and relays permission results.
 */
public abstract class HostActivity extends BaseIntentActivity implements NavArgs, WebViewFragment.PageListener, WebPopup.DismissListener {

   /**
    * Decides how onDismiss reads a closing web popup: General is ignored, and GoogleTranslate
    * calls onTranslationReady.
    */
   public enum PageMode {
        General,
        GoogleTranslate;
    }
    /**
     * Starts false, so the activity reads as not resumed until its first onResume.
     */
    private boolean resumed;
    /**
     * Only onDismiss reads this. openUrl sets General and translateText sets GoogleTranslate, and
     * the value stays until the next of those calls.
     */
    private PageMode mode = PageMode.General;
    public Map cache = new LinkedHashMap();
    /**
     * Holds one callback at a time. A second request made before the first result arrives replaces
     * it, so only the newer caller is told.
     */
    private Function1 permissionCallback;
    /**
     * Non-null only while a refresh is pending; cancelTimer clears it.
     */
    private Timer timer;
    /**
     * Every overlay field here starts null and is filled by its getter on first use. onDestroy
     * releases and nulls them, and handleBackPressed and onConfigurationChanged touch only those
     * already built.
     */
    private ProgressPopup sheetHelper;
    private LoadingOverlay toastHelper;
    private OptionsPopup menuHelper;
    private MessageOverlay pickerHelper;
    private LinearTip messageHelper;
    private ConfirmPopup confirmHelper;
    private TextPopup alertHelper;
    private InputDialog inputHelper;
    private DictionaryPopupView webHelper;
    private WebPopup translateHelper;
    /**
     * Built by getBilling on its first call; onDestroy leaves it in place.
     */
    private PurchaseController billing;

    /**
     * Interface for handling keyboard events.
     */
    public interface KeyListener {
        /**
         * Returning true from either key method ends the walk over later decks and skips the
         * activity's default key handling.
         */
        boolean handleKeyDown(int keyCode, KeyEvent event);

        boolean handleKeyUp(int keyCode, KeyEvent event);

        /**
         * dispatchKeyEvent passes every key event here, down and up and for any key, so an
         * implementation that handles only back has to check the key code and action itself and
         * return false otherwise.
         */
        boolean handleBack(KeyEvent event);
    }

    /**
     * Resets every tracked deck item.
     */
    public void resetDecks() {
      // This iterates the live stack list, so onReset must not add or remove decks, or the
      // fail-fast ArrayList iterator throws ConcurrentModificationException.
      ArrayList<DeckItem> decks = (ArrayList<DeckItem>) AppContext.instance.getFragmentStack().getFragments();
      // The cast is unchecked: every entry of the stack has to be a DeckItem or this loop throws
      // ClassCastException. onKeyDown, onKeyUp and dispatchKeyEvent rely on the same.
      for (DeckItem deck : decks) {
         deck.onReset();
      }
   }

    /**
     * Opens a URL in general mode, in the web popup when a trigger view is
     * supplied and by navigation otherwise.
     */
    public final void openUrl(String addr, View view) {
      Intrinsics.checkNotNullParameter(addr, "addr");
        // Set before navigating so that a later dismiss of the web popup is not taken as a
        // finished translation.
        this.mode = PageMode.General;
        navigateToUrl(addr, view);
    }

    /**
     * Shows {@code addr} in the web popup anchored to the trigger view, or
     * navigates to the web page destination when no view is given.
     */
    public final void navigateToUrl(String addr, View view) {
      Intrinsics.checkNotNullParameter(addr, "addr");
        // A trigger view selects the popup, which also has this activity wired as its page and
        // dismiss listener. Without a view the page opens as a navigation destination.
        if (view != null) {
            // The popup is built on first use with this activity as its page and dismiss listener,
            // so onDismiss later hears about this address.
            getTranslateHelper().showAddress(view, addr);
        } else {
            Fragment top = getCurrentFragment();
            // With no current fragment there is no nav controller to use, so the call does
            // nothing.
            if (top != null) {
                NavController controller = FragmentKt.findNavController(top);
                Bundle bundle = new Bundle();
                // The web page destination reads its address from the "url" argument.
                bundle.putString("url", addr);
                // Navigates with no NavOptions, so unlike navigateWithAnimations there are no
                // enter or exit animations, and the pending args in AppContext are left as they
                // were.
                controller.navigate(ViewIds.webPage, bundle, null);
            }
        }
    }

    /**
     * Returns the current top-level fragment to use as the host.
     */
    public abstract Fragment getCurrentFragment();

    /**
     * Returns the app-specific host intent used when restarting the UI shell.
     */
    public abstract Intent createHostIntent();

    /**
     * Returns the root container used for overlays such as loading sheets.
     */
    public abstract ViewGroup getContainerView();

    /** Navigation under the screens' names; they pass no sender. */
    public final void navigate(int destination, CharSequence sender, Bundle bundle) {
        // sender is passed on only when the CharSequence also implements NavArgs. Otherwise null
        // goes through, and navigateWithAnimations stores that null as the pending args.
        navigateWithAnimations(destination, sender instanceof NavArgs ? (NavArgs) sender : null, bundle);
    }

    public final void openScreen(int destination, NavArgs sender, Bundle bundle) {
        // openScreen and showScreen are both navigateWithAnimations under other names.
        navigateWithAnimations(destination, sender, bundle);
    }

    /** The root container, whose visible part the word test lays its buttons out in. */
    public final ViewGroup screenArea() {
        // screenArea, getHostDictation, getContentRoot, contentRoot and overlayHost all return the
        // one container the overlays are built on, so views added through any of them share it.
        return getContainerView();
    }

    /** The parent of the dictation text popups: the root container. */
    public final ViewGroup getHostDictation() {
        return getContainerView();
    }

    /** The root container, under the screens' name. */
    public final ViewGroup getContentRoot() {
        return getContainerView();
    }

    /** The root container under the name the word panels use. */
    public final ViewGroup contentRoot() {
        return getContainerView();
    }

    public final android.os.Handler uiHandler() {
        // getMainHandler is the handler this class posts delayed and cross-thread work to: the
        // refresh flush, closeModal's onDone and the permission results.
        return getMainHandler();
    }

    /** The root container, where the keypad's key tips show. */
    public final ViewGroup overlayHost() {
        return getContainerView();
    }

    public abstract boolean shouldHandleFragment(Screen screen);

    /**
     * Checks if all provided permissions are granted.
     *
     * @param a List of permissions to check.
     * @return {@code true} if all permissions are granted, {@code false} otherwise.
     */
    public final boolean hasPermissions(String[] a) {
      Intrinsics.checkNotNullParameter(a, "a");
        // Permissions are checked in order and the first one not granted returns false at once, so
        // later ones are not checked.
        for (String str : a) {
            // Zero is PackageManager.PERMISSION_GRANTED. An empty array passes and returns true.
            if (ContextCompat.checkSelfPermission(this, str) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests permissions and deliver the result to the provided callback.
     *
     * @param a        List of permissions to request.
     * @param onAction Callback providing a map of results.
     */
    public final void askPermissions(String[] a, Function1 onAction) {
        // The map handed to onAction pairs each requested permission name with its grant code; it
        // is built in onRequestPermissionsResult and delivered on the main thread.
        requestPermissionsWithCallback(a, onAction);
    }

    public final void requestPermissionsWithCallback(String[] a, Function1 onAction) {
      Intrinsics.checkNotNullParameter(a, "a");
      Intrinsics.checkNotNullParameter(onAction, "onAction");
        // The callback is stored before the request, because the result can only arrive after this
        // call.
        this.permissionCallback = onAction;
        // Request code 200 is the code onRequestPermissionsResult matches before handing the
        // results to the stored callback.
        ActivityCompat.requestPermissions(this, a, 200);
    }

    /**
     * Navigates back to the previous fragment if possible.
     */
    public final void navigateBack() {
        Fragment top = getCurrentFragment();
        if (top != null) {
            // popBackStack returns false when nothing can be popped, and that result is dropped,
            // so at the start destination this call does nothing.
            FragmentKt.findNavController(top).popBackStack();
        }
    }

    /**
     * Starts the host activity with a new start destination.
     *
     * @param destination Navigation resource ID.
     * @param args        Arguments for the new destination.
     * @param bundle      Optional raw bundle arguments.
     */
    public final void restartWithNavigation(int destination, NavArgs args, Bundle bundle) {
        // Decks are reset and pending args are set before the new host starts, so it finds the
        // args already in AppContext.
        resetDecks();
        AppContext.instance.setPendingArgs(args);
        // createHostIntent supplies the class and any flags. The extras added here are what the
        // new host reads as its first destination, and closeModal later checks startDestination to
        // finish such a host instead of popping it.
        Intent intent = createHostIntent();
        intent.putExtra("startDestination", destination);
        // bundle may be null; the extra is then present but null.
        intent.putExtra("startDestinationArgs", bundle);
        // This method does not finish the current activity.
        startActivity(intent);
    }

    /**
     * Shows a menu-style sheet anchored to the sender view.
     */
    public static/* synthetic */ void showOptionsMenu$default(HostActivity mainActivity, View view, String str, ArrayList arrayList, Function0 function0, int i, Object obj) {
        // Kotlin default-argument bridge: a non-null obj marks a super call, which is refused, and
        // each set bit of i marks an omitted argument. Bit 8 is the fourth argument, so i = 8
        // passes onDismissLast as null.
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: actionSheet");
        }
        if ((i & 8) != 0) {
            function0 = null;
        }
        mainActivity.showMenu(view, str, arrayList, function0);
    }

    public final void showMenu(View sender, String s, ArrayList arr, Function0 onDismissLast) {
      Intrinsics.checkNotNullParameter(sender, "sender");
      Intrinsics.checkNotNullParameter(s, "s");
      Intrinsics.checkNotNullParameter(arr, "arr");
        OptionsPopup menu = getMenuHelper();
        // This activity's one OptionsPopup serves every menu, so each new menu reuses it.
        menu.show(sender, s, arr, onDismissLast);
    }

    /**
     * Shows an input dialog with the provided text and callbacks.
     *
     * @param title     The header text shown in the dialog.
     * @param desc      Additional text shown under the header.
     * @param initial   The pre-filled value for the input.
     * @param onConfirm Callback when the input is confirmed.
     * @param onCancel  Callback when the input is cancelled.
     */
    public final void showInputDialog(String title, String desc, String initial, Function1 onConfirm, Function0 onCancel) {
      Intrinsics.checkNotNullParameter(title, "title");
      Intrinsics.checkNotNullParameter(desc, "desc");
      Intrinsics.checkNotNullParameter(initial, "initial");
      Intrinsics.checkNotNullParameter(onConfirm, "onConfirm");
      Intrinsics.checkNotNullParameter(onCancel, "onCancel");
        InputDialog dialog = getInputHelper();
        // Uses the shared InputDialog, which is built against the container on first use.
        dialog.show(title, desc, initial, onConfirm, onCancel);
    }

    /**
     * Navigates to the specified destination with custom enter and exit
     * animations.
     */
    /** The platform name the status requests send for this host. */
    public String getPlatformName() {
        // Overridable; the default reads the platform from AppContext on every call.
        return AppContext.instance.getPlatform();
    }

    public final void showScreen(int destination, NavArgs args, Bundle bundle) {
        navigateWithAnimations(destination, args, bundle);
    }

    public final void navigateWithAnimations(int destination, NavArgs args, Bundle bundle) {
        // The enter and exit animations apply on navigate; the pop variants apply when this
        // destination is later popped.
        NavOptions options = new NavOptions.Builder().setEnterAnim(ThemeAttrs.attrSecondary).setExitAnim(ThemeAttrs.attrTertiary).setPopEnterAnim(ThemeAttrs.attrPrimary).setPopExitAnim(ThemeAttrs.attrQuaternary).build();
      Intrinsics.checkNotNullExpressionValue(options, "Builder()\n            .s\u2026ght)\n            .build()");
        Fragment top = getCurrentFragment();
        // Pending args are stored only when there is a host to navigate from. With no current
        // fragment, neither step happens.
        if (top != null) {
            // Stored right before navigate so that the args are in place whenever the destination
            // starts. args reach the destination only through this slot, while bundle arrives as
            // its navigation arguments.
            AppContext.instance.setPendingArgs(args);
            FragmentKt.findNavController(top).navigate(destination, bundle, options);
        }
    }

    public static/* synthetic */ void showAlert$default(HostActivity mainActivity, String str, Function0 function0, Function0 function02, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: alert");
        }
        // Bit 4 of i marks the third argument as omitted, so onDone defaults to null.
        if ((i & 4) != 0) {
            function02 = null;
        }
        mainActivity.showAlert(str, function0, function02);
    }

    /**
     * Shows a message dialog with the provided string and callbacks.
     *
     * @param s      The message text to show.
     * @param onOK   Callback when OK is clicked.
     * @param onDone Optional second callback.
     */
    public final void showAlert(String s, Function0 onOK) {
        // The two-argument form passes onDone as null.
        showAlert(s, onOK, null);
    }

    public final void showAlert(String s, Function0 onOK, Function0 onDone) {
      Intrinsics.checkNotNullParameter(s, "s");
      Intrinsics.checkNotNullParameter(onOK, "onOK");
        // The shared TextPopup shows every alert; onOK is required and onDone is optional.
        getAlertHelper().showText(s, onOK, onDone);
    }

    /**
     * These hooks do nothing here; subclasses override the ones they need.
     */
    public void onAppReady() {
    }

    /**
     * The Application's notices that some activity of the app paused or resumed.
     */
    public void onAppPaused() {
    }

    public void onAppResumed() {
    }

    public void onPageFinished() {
    }

    /**
     * Called when the web popup is dismissed in translate mode.
     */
    public void onTranslationReady() {
    }

    /** Told when a vocabulary card marks a line; the hosts that keep marked lines listed override it. */
    public void onItemMarked() {
    }

    /** Runs an action the way the gated actions run: through the ad / purchase gate of BaseScreen. */
    public final void runAction(String msg, Function0 action) {
        showAdOrRun(msg, action);
    }

    /** Shares a text; the sender view is where the request came from. */
    public final void share(View sender, String text) {
        // Passes an empty header and a null subject, so the subject becomes the app name plus "
        // Share" and the body is the text alone.
        shareText(text, "", null);
    }

    public final void shareText(View sender, String text) {
        share(sender, text);
    }

    /** Hides the soft keyboard from the window's current focus. */
    public final void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // When nothing has focus, the decor view's window token is used, so the request still
            // names this window.
            imm.hideSoftInputFromWindow((focus != null ? focus : getWindow().getDecorView()).getWindowToken(), 0);
        }
    }

    public void onDeckItem(DeckItem f) {
      // An empty hook; subclasses override it to hear about a deck item.
      Intrinsics.checkNotNullParameter(f, "f");
    }

    /**
     * Called by each Screen once its activity is created; a hook for subclasses.
     */
    public void onFragmentAttached(Screen screen) {
      Intrinsics.checkNotNullParameter(screen, "screen");
        // A page opened by presentModal gets its opener as listener once it is created.
        if (pendingListener != null && screen instanceof com.dalvizo.BaseFragment3) {
            ((com.dalvizo.BaseFragment3) screen).setListener(pendingListener);
            // Cleared after one hand-over, so only the first BaseFragment3 screen created after
            // presentModal gets the listener; screens of other types leave it pending.
            pendingListener = null;
        }
    }

    // Static, so a page opened in a new host (below) gets its opener too.
    private static Object pendingListener;

    /**
     * Opens a page (a navigation destination) over the current one with bundle as its arguments;
     * the page hands its result to listener (its opener). A host without pages of its own (the
     * player) opens it in a new main host started at the page; closeModal finishes that host.
     */
    public final void presentModal(int destination, Object listener, Bundle bundle) {
        // Set before either branch, so the page created in this host or in a new one picks it up
        // in onFragmentAttached. A second presentModal before that page attaches replaces it.
        pendingListener = listener;
        // With no current fragment there is no NavController here, so a new host is started at
        // destination with bundle as its arguments, like restartWithNavigation but without
        // resetting decks or setting pending args.
        if (getCurrentFragment() == null) {
            Intent intent = createHostIntent();
            intent.putExtra("startDestination", destination);
            intent.putExtra("startDestinationArgs", bundle);
            startActivity(intent);
            return;
        }
        // Passing null args sets AppContext's pending args to null; the page takes its input from
        // bundle.
        navigateWithAnimations(destination, null, bundle);
    }

    public final void showModal(int destination, Object listener, Bundle bundle) {
        // showModal, showPopup and showFragment are presentModal under other names.
        presentModal(destination, listener, bundle);
    }

    public final void showPopup(int destination, Object listener, Bundle bundle) {
        presentModal(destination, listener, bundle);
    }

    public final void showFragment(int destination, Object listener, Bundle bundle) {
        presentModal(destination, listener, bundle);
    }

    /** Closes the page presentModal opened. */
    public final void dismissModal() {
        // Pops the current fragment's back stack; unlike closeModal, it never finishes a host that
        // was started for one page.
        navigateBack();
    }

    public final void hidePopup() {
        dismissModal();
    }

    /** Whether the screen is shown in this host (attached to this activity). */
    public final boolean hasScreen(Screen screen) {
        // Compares activity identity: a screen of another HostActivity, even one of the same
        // class, gives false, and so do null and a detached screen.
        return screen != null && screen.getActivity() == this;
    }

    /** Closes the top screen. */
    public final void popScreen() {
        navigateBack();
    }

    public final PurchaseFlow getPurchaseHost() {
        // The same object as getBilling.
        return getBilling();
    }

    /**
     * The purchase state of this host, built on first use.
     */
    @Override
    public PurchaseFlow getBilling() {
        if (this.billing == null) {
            BillingHelper helper = new BillingHelper(this);
            // BillingHelper needs its view model before any other call.
            helper.createViewModel();
            this.billing = new PurchaseController(this, helper);
        }
        return this.billing;
    }

    /**
     * The full-screen spinner that the purchase check shows while it waits.
     */
    public final LoadingOverlay getBusyIndicator() {
        // The same LoadingOverlay as getToastHelper, so handleBackPressed, onDestroy and
        // onConfigurationChanged treat it as that overlay.
        return getToastHelper();
    }

    /**
     * The name the purchase prompt uses for showConfirm.
     */
    public final void showConfirmDialog(String s, int theme, Function0 onYes, Function0 onNo) {
        // showConfirm under the prompt's name; the same required-callback checks apply.
        showConfirm(s, theme, onYes, onNo);
    }

    /** A word's favourite mark changed: the stores are flushed like after any other change. */
    public void onFavoritesChanged() {
        scheduleRefresh();
    }

    /**
     * Schedules a data store flush on the main thread after one second,
     * replacing any pending one.
     */
    public final void scheduleRefresh() {
        cancelTimer();
        // Each call makes a fresh Timer and cancelTimer drops the previous one, so rapid calls
        // yield a single flush one second after the last call.
        Timer refresh = new Timer();
        timer = refresh;
        // Example: calls at 0, 400 and 900 ms leave only the last timer, which flushes once at
        // 1900 ms.
        refresh.schedule(new TimerTask() {
            @Override // java.util.TimerTask
            public void run() {
                Runnable task = () -> flushDataStore();
                // A TimerTask runs on the Timer's own thread; posting moves the flush onto the
                // main thread.
                getMainHandler().post(task);
            }

            private static final void flushDataStore() {
                // Reached only through the posted task, so the flush runs on the main thread.
                AppContext.instance.getDataStore().flush();
            }
        }, 1000L);
    }

    /**
     * Timer.cancel also ends the timer's thread. A cancelled Timer cannot be reused, so the field
     * is set to null.
     */
    private final void cancelTimer() {
        Timer it = timer;
        if (it != null) {
            it.cancel();
            timer = null;
        }
    }

    public static/* synthetic */ void showMessage$default(HostActivity mainActivity, String str, String str2, String str3, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: share");
        }
        // Bit 4 of i marks sub as omitted, which makes shareText fall back to the default subject.
        if ((i & 4) != 0) {
            str3 = null;
        }
        // Forwards to shareText, where text and header are required and the subject is optional.
        mainActivity.shareText(str, str2, str3);
    }

    /**
     * Shows a share dialog for the given text.
     *
     * @param text   The body text to share.
     * @param header The header text to prepend to the body.
     * @param sub    Optional subject line.
     */
    public final void shareText(String text, String header, String sub) {
      Intrinsics.checkNotNullParameter(text, "text");
      Intrinsics.checkNotNullParameter(header, "header");
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        // A null subject becomes the app name plus " Share".
        intent.putExtra("android.intent.extra.SUBJECT", sub == null ? AppContext.instance.getAppName() + " Share" : sub);
        // header is joined directly to text with no separator.
        intent.putExtra("android.intent.extra.TEXT", header + text);
        // The chooser is titled with the app name and asks the user to pick the receiving app each
        // time.
        startActivity(Intent.createChooser(intent, AppContext.instance.getAppName()));
    }

    /**
     * Shows a confirmation text and callbacks.
     *
     * @param s      The text to show with Yes/No actions.
     * @param theme  Value passed on to the confirm popup.
     * @param onYes  Callback when Yes is clicked.
     * @param onNo   Callback when No is clicked.
     */
    public final void showConfirm(String s, int theme, Function0 onYes, Function0 onNo) {
      Intrinsics.checkNotNullParameter(s, "s");
      Intrinsics.checkNotNullParameter(onYes, "onYes");
      Intrinsics.checkNotNullParameter(onNo, "onNo");
        // The mask 48 is 16 + 32 and goes with the two trailing null arguments, which take their
        // defaults.
        ConfirmPopup.show(getConfirmHelper(), s, theme, onYes, onNo, null, null, 48, null);
    }

    /**
     * Closes current topActivity.
     */
    public static/* synthetic */ void closeModal$default(HostActivity mainActivity, Function0 function0, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: dismiss");
        }
        // Bit 1 of i marks onDone as omitted.
        if ((i & 1) != 0) {
            function0 = null;
        }
        mainActivity.closeModal(function0);
    }

    public final void closeModal(final Function0 onDone) {
      // peek returns the activity that the top tracker holds last, which BaseActivity pushes on
      // create and on every resume. The close therefore acts on that activity, which may not be
      // this one.
      BaseActivity top = AppContext.instance.getTopFragmentTracker().peek();
        // peek may return an activity of another type; only a MainActivity is closed.
        if (!(top instanceof MainActivity)) {
            top = null;
        }
        MainActivity ma = (MainActivity) top;
        if (ma != null) {
            // A host started for one page (presentModal from the player) is finished; in a main
            // host the page that was opened over the others is popped.
            if (ma.getIntent().hasExtra("startDestination")) {
                ma.finish();
            } else {
                // navigateBack pops the back stack of that host's current fragment.
                ma.navigateBack();
            }
            // onDone runs on the main thread 500 ms after that, and only when a main host was
            // found. With none, it is never called.
            if (onDone != null) {
                Runnable stateChecker = () -> runAction(onDone);
                // Posted on this activity's main handler, not on the handler of the host being
                // closed.
                getMainHandler().postDelayed(stateChecker, 500L);
            }
        }
    }

    private static final void runAction(Function0 function0) {
      // Invoker for the delayed onDone that accepts null.
      if (function0 != null) {
         function0.invoke();
      }
   }

    /**
     * Shows a message; the duration defaults to 3 and the anchor to none.
     */
    public static/* synthetic */ void showToast$default(HostActivity mainActivity, String str, float f, View view, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showMessage");
        }
        // Bit 2 sets the duration to 3.0f and bit 4 clears the anchor.
        if ((i & 2) != 0) {
            f = 3.0f;
        }
        if ((i & 4) != 0) {
            view = null;
        }
        mainActivity.displayMessage(str, f, view);
    }

    public void displayMessage(String s, float delay, View anchor) {
      // Overridable; the default passes s, delay and anchor unchanged to the shared LinearTip.
      Intrinsics.checkNotNullParameter(s, "s");
        // The trailing 8 is the mask for the null fourth argument.
        LinearTip.showMessage$default(getMessageHelper(), s, delay, anchor, null, 8, null);
    }

    /**
     * Returns whether the host activity is currently resumed.
     */
    public final boolean isHostResumed() {
        // True between onResume and onPause.
        return this.resumed;
    }

    /**
     * All overlay getters follow this pattern. Each overlay is built on first use against
     * getContainerView(), so the container must exist by then. onDestroy nulls the field, and a
     * later call builds a new overlay.
     */
    public final ProgressPopup getProgressSheet() {
        if (this.sheetHelper == null) {
            this.sheetHelper = new ProgressPopup(this, getContainerView());
        }
        ProgressPopup progressPopup = this.sheetHelper;
      // Cannot fail when called on the main thread, because the field was either just filled or
      // already set.
      Intrinsics.checkNotNull(progressPopup);
        return progressPopup;
    }

    public final LoadingOverlay getToastHelper() {
        if (this.toastHelper == null) {
            this.toastHelper = new LoadingOverlay(this, getContainerView());
        }
        LoadingOverlay loadingOverlay = this.toastHelper;
      Intrinsics.checkNotNull(loadingOverlay);
        return loadingOverlay;
    }

    public final OptionsPopup getMenuHelper() {
        if (this.menuHelper == null) {
            // The arguments null, 4, null form a Kotlin default-argument call: mask 4 leaves the
            // third constructor argument at its default. The alert, confirm, web, input and
            // translate popups are built the same way.
            this.menuHelper = new OptionsPopup(this, getContainerView(), null, 4, null);
        }
        OptionsPopup optionsPopup = this.menuHelper;
      Intrinsics.checkNotNull(optionsPopup);
        return optionsPopup;
    }

    public final TextPopup getAlertHelper() {
        if (this.alertHelper == null) {
            this.alertHelper = new TextPopup(this, getContainerView(), null, 4, null);
        }
        TextPopup textPopup = this.alertHelper;
      Intrinsics.checkNotNull(textPopup);
        return textPopup;
    }

    public final ConfirmPopup getConfirmHelper() {
        if (this.confirmHelper == null) {
            this.confirmHelper = new ConfirmPopup(this, getContainerView(), null, 4, null);
        }
        ConfirmPopup confirmPopup = this.confirmHelper;
      Intrinsics.checkNotNull(confirmPopup);
        return confirmPopup;
    }

    public final DictionaryPopupView getWebHelper() {
        if (this.webHelper == null) {
            this.webHelper = new DictionaryPopupView(this, getContainerView(), null, 4, null);
        }
        DictionaryPopupView dictionaryPopupView = this.webHelper;
      Intrinsics.checkNotNull(dictionaryPopupView);
        return dictionaryPopupView;
    }

    public final LinearTip getMessageHelper() {
        if (this.messageHelper == null) {
            this.messageHelper = new LinearTip(this, getContainerView());
        }
        LinearTip linearTip = this.messageHelper;
      Intrinsics.checkNotNull(linearTip);
        return linearTip;
    }

    public final InputDialog getInputHelper() {
        if (this.inputHelper == null) {
            this.inputHelper = new InputDialog(this, getContainerView(), null, 4, null);
        }
        InputDialog inputDialog = this.inputHelper;
      Intrinsics.checkNotNull(inputDialog);
        return inputDialog;
    }

    public final WebPopup getTranslateHelper() {
        if (this.translateHelper == null) {
            // Listeners are attached once, at construction, so page events and dismissals reach
            // this activity for the popup's whole life.
            WebPopup webPopup = new WebPopup(this, getContainerView(), null, 4, null);
            webPopup.getWebViewFragment().setPageListener(this);
            webPopup.setDismissListener(this);
            this.translateHelper = webPopup;
        }
        WebPopup webPopup2 = this.translateHelper;
      Intrinsics.checkNotNull(webPopup2);
        return webPopup2;
    }

    @Override
    public void onDismiss(WebPopup a) {
      Intrinsics.checkNotNullParameter(a, "a");
        // A dismissal counts as a finished translation only when the popup was last opened through
        // translateText.
        if (this.mode == PageMode.GoogleTranslate) {
            onTranslationReady();
        }
    }

    public final void translateText(View sender, String text) {
      Intrinsics.checkNotNullParameter(sender, "sender");
      Intrinsics.checkNotNullParameter(text, "text");
        // The text is turned into a translate address before the mode is set; the popup then loads
        // that address anchored to sender.
        String enc = StringUtilsKt.toTranslateUrlDefault(text, null, 1, null);
        this.mode = PageMode.GoogleTranslate;
        navigateToUrl(enc, sender);
    }

    @Override // WebViewFragment.PageListener
    public void onPageLoaded(String url) {
      // Both PageListener methods are empty here, so page events from the web popup stop here
      // unless a subclass overrides them.
      Intrinsics.checkNotNullParameter(url, "url");
    }

    @Override // WebViewFragment.PageListener
    public void onUrlRequested(String url) {
      Intrinsics.checkNotNullParameter(url, "url");
    }

    /**
     * Handles global back behavior for dialogs, overlays, and fragment stacks.
     *
     * @return {@code true} if the back press was consumed, {@code false} otherwise.
     */
    public boolean handleBackPressed() {
        // Order matters: the first overlay that consumes back wins, and overlays that were never
        // built are skipped.
        OptionsPopup it = this.menuHelper;
        if (it != null) {
         Intrinsics.checkNotNull(it);
            // OptionsPopup, TextPopup, InputDialog and the web popups decide through their back
            // handlers, while the message, picker and confirm overlays consume the press whenever
            // isDismissible or canDismiss is true.
            if (it.handleBack()) {
                return true;
            }
        }
        LinearTip it2 = this.messageHelper;
        if (it2 != null) {
         Intrinsics.checkNotNull(it2);
            if (it2.isDismissible()) {
                return true;
            }
        }
        MessageOverlay it3 = this.pickerHelper;
        if (it3 != null) {
         Intrinsics.checkNotNull(it3);
            if (it3.canDismiss()) {
                return true;
            }
        }
        ConfirmPopup it4 = this.confirmHelper;
        if (it4 != null) {
         Intrinsics.checkNotNull(it4);
            if (it4.canDismiss()) {
                return true;
            }
        }
        TextPopup it5 = this.alertHelper;
        if (it5 != null) {
         Intrinsics.checkNotNull(it5);
            if (it5.handleBack()) {
                return true;
            }
        }
        InputDialog it6 = this.inputHelper;
        if (it6 != null) {
         Intrinsics.checkNotNull(it6);
            if (it6.handleBackPressed()) {
                return true;
            }
        }
        DictionaryPopupView it7 = this.webHelper;
        if (it7 != null) {
         Intrinsics.checkNotNull(it7);
            if (it7.handleBack()) {
                return true;
            }
        }
        WebPopup it8 = this.translateHelper;
        if (it8 != null) {
         Intrinsics.checkNotNull(it8);
            if (it8.handleBack()) {
                return true;
            }
        }
        // The current screen of a NavHostFragment takes its own back step (handleBackPress); a
        // dark-themed Screen at top level consumes the press.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NavHostFragment) {
                // The primary navigation fragment is the destination the nav host shows, and only
                // a DeckItem there is asked. A nav host whose child does not consume the press
                // lets the loop go on to later top-level fragments.
                Fragment child = ((NavHostFragment) fragment).getChildFragmentManager().getPrimaryNavigationFragment();
                if (child instanceof DeckItem && ((DeckItem) child).handleBackPress()) {
                    return true;
                }
                continue;
            }
            if (fragment instanceof Screen && ((Screen) fragment).isDarkTheme()) {
                return true;
            }
        }
      // This is reached only when nothing above consumed the press. The loading overlays are
      // hidden here when isShown is false, and the press still falls through.
      BaseOverlay toast = this.toastHelper;
      if (toast != null) {
         Intrinsics.checkNotNull(toast);
         if (!toast.isShown()) {
            LoadingOverlay loadingOverlay = this.toastHelper;
            Intrinsics.checkNotNull(loadingOverlay);
            loadingOverlay.hide();
         }
      }

      BaseOverlay sheet = this.sheetHelper;
      if (sheet != null) {
         Intrinsics.checkNotNull(sheet);
         if (!sheet.isShown()) {
            ProgressPopup progressPopup = this.sheetHelper;
            Intrinsics.checkNotNull(progressPopup);
            progressPopup.hide();
         }
      }

      // Returning false lets the caller run the default back behaviour.
      return false;
    }

    /**
     * Base implementation of the key-down handler for all decks and listeners.
     */
    @Override // android.app.Activity
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      Intrinsics.checkNotNullParameter(event, "event");
        // Listeners are copied first so that a handler changing the stack does not disturb this
        // loop. Decks are asked bottom to top, and the first to return true stops the rest.
        ArrayList listeners = new ArrayList();
        // Only decks that implement KeyListener are collected; the rest are passed over.
        for (DeckItem deck : (ArrayList<DeckItem>) AppContext.instance.getFragmentStack().getFragments()) {
            if (deck instanceof KeyListener) {
                listeners.add(deck);
            }
        }
        for (KeyListener listener : (ArrayList<KeyListener>) listeners) {
            if (listener.handleKeyDown(keyCode, event)) {
                return true;
            }
        }
        // When no deck consumes the key, the platform's own key-down handling runs.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Base implementation of the key-up handler for all decks and listeners.
     */
    @Override // android.app.Activity
    public boolean onKeyUp(int keyCode, KeyEvent event) {
      Intrinsics.checkNotNullParameter(event, "event");
        // Unlike onKeyDown, this walks the live list, so handleKeyUp must not change the stack.
        for (DeckItem deck : (ArrayList<DeckItem>) AppContext.instance.getFragmentStack().getFragments()) {
            if (deck instanceof KeyListener) {
                if (((KeyListener) deck).handleKeyUp(keyCode, event)) {
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override // android.app.Activity
    public boolean dispatchKeyEvent(KeyEvent event) {
      Intrinsics.checkNotNullParameter(event, "event");
        // Every key event, down or up and for any key code, is offered to handleBack before normal
        // dispatch. Returning true here also keeps onKeyDown and onKeyUp from running.
        ArrayList listeners = new ArrayList();
        for (DeckItem deck : (ArrayList<DeckItem>) AppContext.instance.getFragmentStack().getFragments()) {
            if (deck instanceof KeyListener) {
                listeners.add(deck);
            }
        }
        for (KeyListener listener : (ArrayList<KeyListener>) listeners) {
            if (listener.handleBack(event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Marks the activity as not resumed.
     */
    @Override // android.app.Activity
    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }

    /**
     * Marks the activity as resumed.
     */
    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        this.resumed = true;
    }

    @Override // android.app.Activity
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Releases the overlays before the activity is destroyed.
     */
    @Override // android.app.Activity
    protected void onDestroy() {
        // Queued tasks are dropped first so that none run against the overlays being torn down
        // below.
        AppContext.instance.getTaskQueue().clear();
        BaseOverlay toast = this.toastHelper;
        if (toast != null) {
            // Only the loading and progress overlays are detached; the other overlays just drop
            // their anchors before their fields are nulled.
            toast.detach();
        }
        // Fields are nulled so that a later getter call builds a fresh overlay instead of reusing
        // a detached one.
        this.toastHelper = null;
        BaseOverlay sheet = this.sheetHelper;
        if (sheet != null) {
            sheet.detach();
        }
        this.sheetHelper = null;
        LinearTip linearTip = this.messageHelper;
        if (linearTip != null) {
            linearTip.clearAnchor();
        }
        this.messageHelper = null;
        MessageOverlay messageOverlay = this.pickerHelper;
        if (messageOverlay != null) {
            messageOverlay.clearAnchor();
        }
        this.pickerHelper = null;
        OptionsPopup optionsPopup = this.menuHelper;
        if (optionsPopup != null) {
            optionsPopup.clearAnchor();
        }
        this.menuHelper = null;
        ConfirmPopup confirmPopup = this.confirmHelper;
        if (confirmPopup != null) {
            confirmPopup.clearAnchor();
        }
        this.confirmHelper = null;
        TextPopup textPopup = this.alertHelper;
        if (textPopup != null) {
            textPopup.clearAnchor();
        }
        this.alertHelper = null;
        InputDialog inputDialog = this.inputHelper;
        if (inputDialog != null) {
            inputDialog.clearAnchor();
        }
        this.inputHelper = null;
        DictionaryPopupView dictionaryPopupView = this.webHelper;
        if (dictionaryPopupView != null) {
            dictionaryPopupView.clearAnchor();
        }
        this.webHelper = null;
        WebPopup webPopup = this.translateHelper;
        if (webPopup != null) {
            webPopup.clearAnchor();
        }
        this.translateHelper = null;
        // super.onDestroy comes last, after all overlays are released.
        super.onDestroy();
    }

    @Override // android.app.Activity
    public void onConfigurationChanged(Configuration newConfig) {
      Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigurationChanged(newConfig);
        // Player state is reset on every configuration change, before the overlays reschedule
        // their hiding.
        AppContext.instance.resetPlayerState();
        // Every overlay type here is a BaseOverlay; only those already built are rescheduled.
        BaseOverlay it = this.toastHelper;
        if (it != null) {
            it.rescheduleHide();
        }

        it = this.sheetHelper;
        if (it != null) {
            it.rescheduleHide();
        }

        it = this.menuHelper;
        if (it != null) {
            it.rescheduleHide();
        }

        it = this.messageHelper;
        if (it != null) {
            it.rescheduleHide();
        }

        it = this.pickerHelper;
        if (it != null) {
            it.rescheduleHide();
        }

        it = this.confirmHelper;
        if (it != null) {
            it.rescheduleHide();
        }

        it = this.alertHelper;
        if (it != null) {
            it.rescheduleHide();
        }

        it = this.inputHelper;
        if (it != null) {
            it.rescheduleHide();
        }

        it = this.webHelper;
        if (it != null) {
            it.rescheduleHide();
        }

        it = this.translateHelper;
        if (it != null) {
            it.rescheduleHide();
        }
    }

    @Override // android.app.Activity
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      Intrinsics.checkNotNullParameter(permissions, "permissions");
      Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        // Other request codes go to the default handling.
        if (requestCode != 200) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // An ArrayMap keyed by permission name, so a name requested twice keeps its last
            // result. Example: [CAMERA, RECORD_AUDIO] with [0, -1] gives {CAMERA=0,
            // RECORD_AUDIO=-1}.
            ArrayMap map = new ArrayMap();
            int length = permissions.length;
            for (int i = 0; i < length; i++) {
                // This relies on permissions and grantResults being parallel arrays. A cancelled
                // request can deliver both arrays empty, and the callback then gets an empty map.
                map.put(permissions[i], grantResults[i]);
            }
            HostActivity activity = this;
            Runnable task = () -> deliverPermissionResults(activity, map);
            // Posting makes the callback run on the main thread after this method returns.
            getMainHandler().post(task);
        }
    }

    /** Opens the review page; the rating prompt launches it. */
    public interface ReviewLauncher {
        void launch();
    }

    /** Reviews go to the app's store page, the same page the purchase flow opens. */
    public final ReviewLauncher getReviewLauncher() {
        return () -> getPurchaseFlow().cancel();
    }

    private PreferenceStore settings;

    /** The activity's stored values (the ad policy keeps its last interstitial time here). */
    public final PreferenceStore getSettings() {
        if (this.settings == null) {
            // Built on the first call with a fixed store name and then kept, so every call returns
            // the same PreferenceStore.
            this.settings = new PreferenceStore("h.1");
        }
        return this.settings;
    }

    private static final void deliverPermissionResults(HostActivity mainActivity, ArrayMap m) {
      Intrinsics.checkNotNullParameter(mainActivity, "this$0");
      Intrinsics.checkNotNullParameter(m, "$m");
        // The callback is read when the posted task runs, not when the results arrived. It is not
        // cleared after use, so it stays stored until the next request replaces it.
        Function1 cb = mainActivity.permissionCallback;
        if (cb != null) {
            // With no stored callback, the results are dropped.
            cb.invoke(m);
        }
    }
}
