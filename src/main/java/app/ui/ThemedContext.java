/*
 * Abstract AppCompat activity base that adds itself to the shared activity tracker in onCreate and
 * removes itself in onDestroy. Each instance owns one Handler, bound to the looper of the thread
 * that constructed it, which code elsewhere can use to post work onto it.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.talk.AppContext;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ThemedContext extends AppCompatActivity {
    public Map extras = new LinkedHashMap();
    private final Handler handler = new Handler();

    public ThemedContext() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.shared.getActivityTracker().add(this);
    }

    @Override
    protected void onDestroy() {
        AppContext.shared.getActivityTracker().remove(this);
        super.onDestroy();
    }

    public final Handler getHandler() {
        return this.handler;
    }

    public abstract PurchaseFlow getScreen();
}
