/*
 * Abstract activity base that adds a public, insertion-ordered map to DictationActivity.
 */
package app.billing;

import app.talk.DictationActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapHolderBase extends DictationActivity {

    public Map linkedMap = new LinkedHashMap<>();
}
