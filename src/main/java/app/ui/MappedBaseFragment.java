/*
 * A base activity holding an insertion-ordered map, created empty per instance.
 */
package app.ui;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MappedBaseFragment extends BaseActivity {
    public Map cache;

    public MappedBaseFragment() {
        this.cache = new LinkedHashMap();
    }
}
