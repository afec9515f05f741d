/*
 * A base screen that starts with an empty, insertion-ordered extras3 map and makes each subclass
 * build its own Intent.
 */
package app.talk;

import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

import app.ui.BaseScreen;

public abstract class BaseIntentActivity extends BaseScreen {
    public Map extras3;

    public BaseIntentActivity() {
        super();
        extras3 = new LinkedHashMap();
    }

    public abstract Intent createIntent();
}
