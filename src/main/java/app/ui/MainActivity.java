package app.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.ActivityKt;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavInflater;
import androidx.navigation.fragment.FragmentKt;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.ui.NavigationUI;

import com.dalvizo.MyIconButton;
import com.dalvizo.base.MySegmentedGroup;
import com.google.android.material.navigation.NavigationView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.talk.AppContext;
import app.talk.LayoutIds;
import app.talk.StyleResources;
import app.talk.ViewIds;

/**
 * Root activity that hosts the navigation graph, the drawer and two lazily created overlay helpers
 * on the pop host.
 */
public abstract class MainActivity extends NavActivity {
  private InfoSheet overlayHelper;
  private PopupCardView sheetHelper;
  private long lastBackPressTime;
  private app.billing.ScreenAccessPolicy adPolicy;
  public Map viewCache = new LinkedHashMap<>();
  public abstract View findView(int id);

  public abstract int startDestinationId();

  protected abstract boolean handleIntent(Intent intent);

  /**
   * Runs on resume and after each configuration change, so the toolbar and drawer header follow
   * the current player colors and dark-mode setting.
   */
  private void applyThemeColors() {
    AppContext x = AppContext.instance;

    Toolbar toolbar = (Toolbar) this.findView(ViewIds.toolbar);
    toolbar.setBackground(new ColorDrawable(x.getPlayerState().getBackgroundColor()));

    NavigationView navView = (NavigationView) this.findView(ViewIds.navView);
    View headerView = navView.getHeaderView(0);

    boolean dark = x.getSettings().isDarkMode();
    headerView.setBackground(new ColorDrawable(Color.parseColor(dark ? "#ff141414" : "#ffefeff4")));
    TextView signedInAs = (TextView) headerView.findViewById(ViewIds.headerLabel);
    signedInAs.setTextColor(x.getPlayerState().getTextColor());
    MyIconButton signOut = (MyIconButton) headerView.findViewById(ViewIds.headerButton);
    signOut.setTextColor(x.getPlayerState().getTextColor());
  }

  @Override
  public Toolbar getToolbar() {
    return (Toolbar) this.findView(ViewIds.toolbar);
  }

  @Override
  public LinearLayout getSectionOneContainer() {
    return (LinearLayout) this.findView(ViewIds.sectionOneContainer);
  }

  @Override
  public LinearLayout getSectionTwoContainer() {
    return (LinearLayout) this.findView(ViewIds.sectionTwoContainer);
  }

  @Override
  public MySegmentedGroup getSegmentedGroup() {
    return (MySegmentedGroup) this.findView(ViewIds.segmentedGroup);
  }

  @Override
  public TextView getTitleView() {
    return (TextView) this.findView(ViewIds.titleView);
  }

  @Override
  public Fragment getCurrentFragment() {
    Fragment navigationHost = this.getSupportFragmentManager().findFragmentById(ViewIds.navigation_host);
    return navigationHost;
  }

  /**
   * Built on first use and cleared in onDestroy. It needs the pop host view, so it must not be
   * called before setContentView.
   */
  public InfoSheet getOverlayHelper() {
    if (this.overlayHelper == null)
      this.overlayHelper = new InfoSheet(this, this.getContainerView(), null, 4, null);
    return Objects.requireNonNull(this.overlayHelper);
  }

  public PopupCardView getSheetHelper() {
    if (this.sheetHelper == null)
      this.sheetHelper = new PopupCardView(this, this.getContainerView(), null, 4, null);
    return Objects.requireNonNull(this.sheetHelper);
  }

  /** The rate prompt of the drawer's rate item: the same sheet the launch count shows. */
  public InfoSheet getRatingPrompt() {
    return this.getOverlayHelper();
  }

  @Override
  public ViewGroup getContainerView() {
    FrameLayout host = (FrameLayout) this.findView(ViewIds.POP_HOST);
    return host;
  }

  /**
   * Order matters: an open drawer (it lies over the overlays and the screen) comes first, then
   * subclass, overlay and screen handlers, then navigating up. Only at the graph root can a second
   * press within two seconds leave.
   */
  @Override
  public void onBackPressed() {
    DrawerLayout drawer = (DrawerLayout) this.findView(ViewIds.drawerLayout);
    if (drawer.isDrawerOpen(GravityCompat.START)) {
      drawer.closeDrawer(GravityCompat.START);
    } else if (!this.handleBackPressed()) {
      Fragment navigationHost = this.getSupportFragmentManager().findFragmentById(ViewIds.navigation_host);
      NavController navController = FragmentKt.findNavController(navigationHost);
      if (!navController.navigateUp()) {
        // For example, root presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms
        // show the prompt twice. The stamp updates on every root press. A host started for one
        // page (presentModal from the player) is left at once, back to its opener.
        long curr = System.currentTimeMillis();
        if (curr - lastBackPressTime < 2 * 1000 || this.getIntent().hasExtra("startDestination")) {
          super.onBackPressed();
        } else {
          ContextUtilsKt.showToast(this, "Press Back again to Exit", true);
        }
        lastBackPressTime = curr;
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Restarts any pending auto-hide, so an overlay left visible across a rotation stays up for
    // another full delay.
    if (this.overlayHelper != null) this.overlayHelper.rescheduleHide();
    if (this.sheetHelper != null) this.sheetHelper.rescheduleHide();
    this.applyThemeColors();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(LayoutIds.mainLayout);
    Toolbar toolbar = (Toolbar) this.findView(ViewIds.toolbar);
    this.setSupportActionBar(toolbar);
    // The ad places (banner host, ad button) are set up by the screen policy of this host, which
    // is kept: AppContext builds a new policy whenever another host becomes current.
    this.adPolicy = AppContext.instance.getAccessPolicy();
    this.adPolicy.setupAds();

    // Without a NavHostFragment, the graph, drawer and sign-out wiring are all skipped.
    Fragment navigationHost = this.getSupportFragmentManager()
        .findFragmentById(ViewIds.navigation_host);
    if (!(navigationHost instanceof NavHostFragment))
      return;
    NavHostFragment navHost = (NavHostFragment) navigationHost;
    NavController navController = navHost.getNavController();
    NavInflater navInflater = navController.getNavInflater();
    NavGraph graph = navInflater.inflate(StyleResources.styleResId);

    // Set before setGraph, because setGraph navigates to the start destination that is current at
    // that moment.
    // A host started for one page (HostActivity.presentModal, restartWithNavigation) starts at it.
    int startDestination = this.getIntent().getIntExtra("startDestination", 0);
    graph.setStartDestination(startDestination != 0 ? startDestination : this.startDestinationId());
    navController.setGraph(graph, this.getIntent().getBundleExtra("startDestinationArgs"));

    NavigationUI.setupActionBarWithNavController(this, navHost.getNavController(),
        (DrawerLayout) this.findView(ViewIds.drawerLayout));
    // A page without a label (a talk's page, a modal, a day's detail) keeps the bar's title of the
    // screen below, which a recreate does not show again: the title is kept over the recreate.
    if (savedInstanceState != null)
      this.getSupportActionBar().setTitle(savedInstanceState.getCharSequence("toolbarTitle"));
    // Shown again on Back, such a page takes the title of the labelled screen below it again.
    navHost.getNavController().addOnDestinationChangedListener((controller, destination, arguments) -> {
      NavBackStackEntry below = controller.getPreviousBackStackEntry();
      if (destination.getLabel() == null && below != null && below.getDestination().getLabel() != null)
        this.getSupportActionBar().setTitle(below.getDestination().getLabel());
    });

    NavigationView navView = (NavigationView) this.findView(ViewIds.navView);
    View headerView = navView.getHeaderView(0);
    MyIconButton signOut = (MyIconButton) headerView.findViewById(ViewIds.headerButton);

    signOut.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Fragment navigationHost = MainActivity.this.getSupportFragmentManager()
            .findFragmentById(ViewIds.navigation_host);
        FragmentKt.findNavController(navigationHost).navigate(ViewIds.headerDestination, null, null);
        DrawerLayout drawer = (DrawerLayout) MainActivity.this.findView(ViewIds.drawerLayout);
        drawer.closeDrawer(GravityCompat.START);
      }
    });
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putCharSequence("toolbarTitle", this.getSupportActionBar().getTitle());
  }

  @Override
  protected void onDestroy() {
    // Detaching removes each helper's view from the pop host, and nulling the field lets a later
    // getter build a fresh helper.
    if (this.overlayHelper != null) {
      this.overlayHelper.detach();
      this.overlayHelper = null;
    }
    if (this.sheetHelper != null) {
      this.sheetHelper.detach();
      this.sheetHelper = null;
    }
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (intent != null)
      this.handleIntent(intent);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    Intent intent = this.getIntent();
    // A false result means the launch intent was not consumed. Info is then loaded, and if none is
    // present while resumed, the overlay is told to dismiss.
    if (intent != null && !this.handleIntent(intent)) {
      PopupCardView sFragment = this.getSheetHelper();
      sFragment.loadInfo(new Function2<Boolean, JSONObject, Unit>() {
        @Override
        public Unit invoke(Boolean present, JSONObject dict) {
          if (MainActivity.this.isHostResumed() && !present) {
            MainActivity.this.getOverlayHelper().scheduleDismiss();
          }
          return Unit.INSTANCE;
        }
      });
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    this.applyThemeColors();
    this.adPolicy.onActivityResumed();
  }

  /** A screen became the current one: the ad policy applies its rules to it (banner, interstitial, offline notice). */
  @Override
  public void onDeckItem(DeckItem f) {
    this.adPolicy.onFragmentChanged(f);
  }

  @Override
  public boolean onSupportNavigateUp() {
    NavController navController = ActivityKt.findNavController(this, ViewIds.navigation_host);
    DrawerLayout drawerLayout = (DrawerLayout) this.findView(ViewIds.drawerLayout);
    return NavigationUI.navigateUp(navController, drawerLayout);
  }

  /**
   * A true result ends onBackPressed. The overlay helper is consulted only if it already exists,
   * so a back press never creates one.
   */
  @Override
  public boolean handleBackPressed() {
    if (this.overlayHelper != null && Objects.requireNonNull(this.overlayHelper).handleBack())
      return true;
    if (super.handleBackPressed())
      return true;
    return false;
  }
}
