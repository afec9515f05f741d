package app.dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.billing.LauncherActivity;
import app.talk.AppContext;
import com.dalvizo.talkdict.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    @After
    public void freshApp() {
        AppContext.INSTANCE.reset();
    }

    @Test
    public void searchMarksTodayAndTheDayOpensItsDetail() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            // Search "bees" and open the talk; Words leads to the Vocabulary tab, whose tab bar opens History.
            LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
            activity.findViewById(R.id.words).performClick();
            settle(20);
            BottomNavigationView tabs = activity.findViewById(R.id.tabbar);
            ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
            settle(40);
            // Today's cell carries the talks dot (the search and the opened talk), not the dictation or vocabulary dots.
            RecyclerView grid = activity.findViewById(R.id.recycler);
            String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            View cell = null;
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView day = grid.getChildAt(i).findViewById(R.id.textView);
                if (day != null && day.getText().toString().equals(today)) cell = grid.getChildAt(i);
            }
            assertNotNull("no cell for today", cell);
            assertEquals(View.VISIBLE, cell.findViewById(R.id.dot2).getVisibility());
            assertEquals(View.GONE, cell.findViewById(R.id.dot1).getVisibility());
            assertEquals(View.GONE, cell.findViewById(R.id.dot3).getVisibility());
            // Tapping the day opens its detail, titled with the date; no dictation was taken yet.
            tap(grid, cell);
            settle(40);
            TextView title = activity.findViewById(R.id.titleView);
            assertEquals(app.ui.DateUtilsKt.formatShortDate(new java.util.Date()), title.getText().toString());
            TextView message = activity.findViewById(R.id.messageLabel);
            assertEquals("No dictation history yet.", message.getText().toString());
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    public static void settle(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    public static void tap(RecyclerView list, View item) {
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
