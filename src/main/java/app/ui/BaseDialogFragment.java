/*
 * Gives fragments a per-instance view map that is emptied after each view teardown; subclasses can
 * override clearCachedViews to empty their own map instead.
 */
package app.ui;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseDialogFragment extends NavPageFragment {
    public Map viewCache7 = (Map)(new LinkedHashMap());

    public void clearCachedViews() {
        this.viewCache7.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCachedViews();
    }

    public BaseDialogFragment() {
    }



}
