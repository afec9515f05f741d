package app.dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.billing.LauncherActivity;
import com.dalvizo.talkdict.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DictationPagesTest {

    /** TEDICTisy: the first line's words come as buttons; wrong taps count, right ones fill the line in. */
    @Test
    public void byWordMarksTapsScoresAndLogs() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
            Fragment page = open(activity, R.id.tedictisy, "WordTestFragment");
            View view = page.getView();
            TextView text = view.findViewById(R.id.dictationText);
            assertEquals("* * * * * * * * * * * * * * * * * * * * * * * * * * * * *", text.getText().toString());
            // Three wrong taps ("flowers" before "When"), then the ten words in order.
            for (int i = 0; i < 3; i++) tap(button(view, "flowers"));
            assertTrue(text.getText().toString().startsWith("* "));
            tap(button(view, "When"));
            assertTrue(text.getText().toString(), text.getText().toString().startsWith("When  * "));
            for (String w : new String[] {"a", "honeybee", "finds", "flowers", "she", "flies", "home", "and", "dances"}) tap(button(view, w));
            assertEquals("When a honeybee finds flowers, she flies home and dances.", text.getText().toString());
            // Finished: the result shows the score, 2 stars (3 misses on 10 words; 2 misses are free).
            assertEquals(View.VISIBLE, view.findViewById(R.id.resultLayout).getVisibility());
            assertEquals(View.VISIBLE, view.findViewById(R.id.star).getVisibility());
            assertEquals(2, ((RatingFragment.RatingProvider) page).getRating());
            // The History logs hold the finished line and the missed word.
            androidx.collection.ArrayMap day = app.talk.AppContext.instance.getLogs().getDictationLog().getDayStats(new java.util.Date());
            assertEquals(1, ((java.util.Map) day.get("why-bees-dance")).get("finished-word"));
            assertEquals(3, ((java.util.Map) ((java.util.Map) day.get("words")).get("when")).get("incorrected"));
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    @org.junit.Ignore("in progress")
    /** TEDICT: the hint keypad types, wrong keys count as misses, typed words fill the line in. */
    @Test
    public void byCharacterTypesWithHintKeysScoresAndLogs() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
            Fragment page = open(activity, R.id.tedict, "KeyboardHintFragment");
            for (int i = 0; i < 10; i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
            View view = page.getView();
            StringBuilder sb = new StringBuilder();
            dump(view, sb, "");
            System.out.println("PAGE\n" + sb);
            TextView text = view.findViewById(R.id.dictationText);
            android.widget.EditText buffer = view.findViewById(R.id.txtBuffer);
            assertEquals(View.VISIBLE, view.findViewById(R.id.keypadContainer).getVisibility());
            tap(view.findViewById(R.id.keyW));
            System.out.println("AFTER W " + text.getText());
            for (String w : new String[] {"hen", "a"}) { buffer.setText(w); ShadowLooper.idleMainLooper(); }
            System.out.println("AFTER a " + text.getText());
            tap(view.findViewById(R.id.keyX));
            System.out.println("AFTER x " + text.getText());
            buffer.setText("   ");
            ShadowLooper.idleMainLooper();
            buffer.setText("\u0436\u0436\u0436");
            ShadowLooper.idleMainLooper();
            System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            for (String w : new String[] {"honeybee", "finds", "flowers", "she", "flies", "home", "and", "dances"}) { buffer.setText(w); ShadowLooper.idleMainLooper(); }
            for (int i = 0; i < 10; i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
            sb.setLength(0);
            dump(view, sb, "");
            System.out.println("END\n" + sb);
            androidx.collection.ArrayMap day = app.talk.AppContext.instance.getLogs().getDictationLog().getDayStats(new java.util.Date());
            System.out.println("DAY " + day);
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    static View button(View view, String word) {
        ViewGroup area = view.findViewById(R.id.area);
        for (int i = 0; i < area.getChildCount(); i++) {
            View b = area.getChildAt(i);
            if (((TextView) b).getText().toString().equals(word) && b.isEnabled()) return b;
        }
        throw new AssertionError("no button " + word);
    }

    static void tap(View v) {
        long now = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    static Fragment open(LauncherActivity activity, int button, String pageName) throws Exception {
        activity.findViewById(button).performClick();
        Fragment page = null;
        for (int i = 0; i < 100 && page == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            page = fragmentOf(activity.getSupportFragmentManager(), pageName);
        }
        assertNotNull("no page " + pageName, page);
        return page;
    }

    static Fragment fragmentOf(FragmentManager fm, String name) {
        for (Fragment f : fm.getFragments()) {
            if (f.getClass().getSimpleName().equals(name) && f.getView() != null) return f;
            Fragment inner = fragmentOf(f.getChildFragmentManager(), name);
            if (inner != null) return inner;
        }
        return null;
    }

    static void dump(View v, StringBuilder sb, String indent) {
        sb.append(indent).append(v.getClass().getSimpleName()).append(' ').append(v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "").append(" vis=").append(v.getVisibility());
        if (v instanceof TextView) sb.append(" text=").append(((TextView) v).getText());
        sb.append(" enabled=").append(v.isEnabled()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb, indent + "  ");
    }
}
