package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import app.AppContext;
import app.talk.ColorRes;

final class HighlightColorLoader extends Z1.m_2 implements Y1.a_2 {
    public static final HighlightColorLoader INSTANCE = new HighlightColorLoader();

    HighlightColorLoader() {
        super(0);
    }

    @Override
    public final Integer invoke() {
        AppCompatActivity activity = AppContext.instance.getListeners().getActivity();
        // Runs only when invoked and needs the AppContext activity; resolves against that
        // activity's resources and configuration.
        return Integer.valueOf(activity.getResources().getColor(ColorRes.highlight));
    }
}
