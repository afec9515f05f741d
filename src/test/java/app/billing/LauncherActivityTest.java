package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import com.dalvizo.talkdict.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    @Test
    public void startsOnMyListWithTabsAndDrawer() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        NavController nav = Navigation.findNavController(activity, R.id.navigation_host);
        // A fresh install has no talks in its list, so it starts on the empty My List.
        assertEquals(R.id.empty_destination, nav.getCurrentDestination().getId());

        BottomNavigationView tabs = activity.findViewById(R.id.tabbar);
        Menu menu = tabs.getMenu();
        assertEquals(5, menu.size());
        assertEquals("All Talks", menu.getItem(2).getTitle().toString());

        NavigationView drawer = activity.findViewById(R.id.navView);
        assertTrue(drawer.getMenu().size() > 0);
    }
}
