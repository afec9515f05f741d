/*
 * Base activity for the dictation app. On create it sets up storage, builds the navigation
 * drawer's menu and starts the app session, which onDestroy stops. Drawer clicks are matched by
 * item title, so each branch compares against the same resource strings or literals used when the
 * items were added. An intent that carries a name, either as a "name" extra or derived from a VIEW
 * intent's data URI, restarts navigation on the modal destination with a Done modal type. The
 * start destination depends on whether the dictionary holds any items; subclasses supply findView
 * and can hide the support and more-apps items.
 */
package app.talk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.FragmentKt;

import app.ui.ErrorLogger;
import app.ui.HostActivity;
import app.ui.MainActivity;
import app.ui.ModalType;

import com.dalvizo.TalkDetailFragment;
import com.google.android.material.navigation.NavigationView;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public abstract class DictationActivity extends MainActivity implements TalkDetailFragment.Listener {
   public Map pendingExtras = new LinkedHashMap<>();

   @Override
   protected void onDestroy() {
      // Pairs with the session start at the end of onCreate.
      AppContext.instance.getSession().stop();
      super.onDestroy();
   }

   @Override
   public abstract View findView(int id);

   @Override
   protected boolean handleIntent(Intent intent) {
      String name = intent.getStringExtra("name");
      Fragment navigationHost = this.getSupportFragmentManager().findFragmentById(ViewIds.navigation_host);
      NavDestination currentDestination = FragmentKt.findNavController(navigationHost).getCurrentDestination();
      if (currentDestination != null) {
         currentDestination.getId();
      }

      // An explicit "name" extra takes precedence. Only a VIEW intent without one falls back to
      // the data URI, reduced to its bare file name, e.g. "a/talks/42.mp4?x=1" gives "42".
      if (name == null && Intrinsics.areEqual(intent.getAction(), "android.intent.action.VIEW")) {
         Uri data = intent.getData();
         if (data != null) {
            String uri = data.toString();
            name = AppFiles.stripToFileName(uri);
         }
      }

      // An empty name counts as no name, so the intent is reported as unhandled (false).
      if (name != null && name.length() > 0) {
         int destination = ViewIds.modal_destination;
         Bundle args = new Bundle();
         args.putString("modalType", ModalType.Done.toString());
         args.putString("name", name);
         this.restartWithNavigation(destination, this, args);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public int startDestinationId() {
      int destination;
      // An empty dictionary opens the empty-state destination instead of the list.
      if (!AppContext.instance.getDictionary().getItems().isEmpty()) {
         destination = ViewIds.list_destination;
      } else {
         destination = ViewIds.empty_destination;
      }

      return destination;
   }

   public boolean hidesMoreApps() {
      return false;
   }

   public boolean hidesSupportItems() {
      return false;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      AppContext app = AppContext.instance;
      app.setupStorage(this);
      int leftMenuId = ViewIds.left_menu;
      Menu menu = ((NavigationView)this.findView(leftMenuId)).getMenu();
      // Removes any items the view already holds, so only the items built here appear.
      menu.clear();
      // Unnamed submenus act as sections. When support items are hidden, rate and share go into
      // this first section; otherwise a second section starts after the homepage item.
      Menu section = menu.addSubMenu("");
      if (!this.hidesSupportItems()) {
         section.add(this.getResources().getString(StringRes.homepage)).setIcon(app.getTabIcons().getHomepageIcon());
         section = menu.addSubMenu("");
      }

      if (!this.hidesSupportItems()) {
         // This title is built as "<contact>/<report>" and must exactly match the string rebuilt
         // in the click listener below.
         section.add(this.getResources().getString(StringRes.contact) + "/" + this.getResources().getString(StringRes.report)).setIcon(app.getTabIcons().getContactIcon());
         section.add("developer.example").setIcon(app.getTabIcons().getWebsiteIcon());
      }

      section.add(this.getResources().getString(StringRes.rate_app)).setIcon(app.getTabIcons().getRateIcon());
      section.add("Store URL").setIcon(app.getTabIcons().getShareIcon());
      if (!this.hidesMoreApps()) {
         menu.addSubMenu("More Apps").add("MediaDict").setIcon(app.getTabIcons().getMoreAppsIcon());
      }

      ((NavigationView)this.findView(leftMenuId)).setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
         @Override
         public boolean onNavigationItemSelected(MenuItem item) {
            CharSequence title = item.getTitle();
            // Resources are read again on each click and titles are compared by content; when two
            // items share a title, the first matching branch wins.
            if (Intrinsics.areEqual(title, DictationActivity.this.getResources().getString(StringRes.homepage))) {
               DictationActivity.this.openUrl("https://developer.example/tedict/", null);
            } else if (Intrinsics.areEqual(title, DictationActivity.this.getResources().getString(StringRes.contact) + "/" + DictationActivity.this.getResources().getString(StringRes.report))) {
               Context context = DictationActivity.this;
               Intent sendIntent = new Intent("android.intent.action.SEND");
               sendIntent.putExtra("android.intent.extra.EMAIL", new String[]{"support@developer.example"});
               PackageManager packageManager = DictationActivity.this.getApplicationContext().getPackageManager();
               ApplicationInfo applicationInfo = null;
               try {
                  applicationInfo = packageManager.getApplicationInfo(DictationActivity.this.getPackageName(), 0);
               } catch (PackageManager.NameNotFoundException e) {
                  // the app name from AppContext is used instead
               }

               String appName = (String)(applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : AppContext.instance.getAppName());
               PackageInfo packageInfo = null;
               try {
                  packageInfo = packageManager.getPackageInfo(DictationActivity.this.getPackageName(), 0);
               } catch (PackageManager.NameNotFoundException e) {
                  ErrorLogger.log(e);
               }

               // When the package info cannot be read, the report uses "x.x" and 0 for the
               // version.
               String versionName;
               int versionCode;
               if (packageInfo != null) {
                  versionName = packageInfo.versionName;
                  versionCode = packageInfo.versionCode;
               } else {
                  versionName = "x.x";
                  versionCode = 0;
               }

               // The subject has the form "[<app name> <version>]", e.g. "[App 1.2]".
               String subject = String.format("[%s %s]", Arrays.copyOf(new Object[]{appName, versionName}, 2));
               sendIntent.putExtra("android.intent.extra.SUBJECT", subject);
               String osVersion = System.getProperty("os.version");
               String packageName = AppFiles.stripPackagePrefix(context.getPackageName());
               // The body starts with eight blank lines for the user's message, followed by a
               // footer of the form "[<model> (<os version>, <sdk>), <app> <version> (<code>) -
               // <package>]".
               String body = String.format("\n\n\n\n\n\n\n\n[%s (%s, %s), %s %s (%d) - %s]", Arrays.copyOf(new Object[]{Build.MODEL, osVersion, Build.VERSION.SDK, appName, versionName, versionCode, packageName}, 7));
               sendIntent.putExtra("android.intent.extra.TEXT", body);
               sendIntent.setType("text/plain");
               // A chooser lets the user pick which mail app sends the report.
               context.startActivity(Intent.createChooser(sendIntent, "Choose an Email client :"));
            } else if (Intrinsics.areEqual(title, "developer.example")) {
               DictationActivity.this.openUrl("https://developer.example/", null);
            } else if (Intrinsics.areEqual(title, "Store URL")) {
               AppContext app = AppContext.instance;
               String subject = app.getAppName() + " Store URL";
               String text = app.getAppName() + " Store URL\n" + app.getServerUrl();
               DictationActivity.this.shareText(text, "", subject);
            } else if (Intrinsics.areEqual(title, DictationActivity.this.getResources().getString(StringRes.rate_app))) {
               DictationActivity.this.getRatingPrompt().show();
            } else if (Intrinsics.areEqual(title, "MediaDict")) {
               DictationActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=com.example.mediadict")));
            }

            ((DrawerLayout)DictationActivity.this.findView(ViewIds.drawer_layout)).closeDrawer(8388611);
            return true;
         }
      });
      // The session starts last, after the drawer is built.
      app.getSession().start();
   }

   @Override
   public void closeTalkDetail() {
      HostActivity.closeModal$default(this, null, 1, null);
   }
}
