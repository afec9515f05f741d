/*
 * Shows up to three star icons for a rating taken from a RatingProvider: the parent fragment if it
 * implements the interface, otherwise the hosting activity. The star views are looked up in
 * onCreateView. updateStars runs on resume and from applySettings; it hides the star row when the
 * rating is not positive and sizes the stars by screen size. The view model obtained in onCreate
 * holds no state.
 */
package app.dictation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import app.talk.AppContext;
import app.talk.LayoutIds;
import app.talk.ViewIds;

import java.util.LinkedHashMap;
import java.util.Map;

import app.ui.AppFragment;
import app.ui.HostActivity;
import app.ui.MathUtilsKt;

/**
* A simple [Fragment] subclass.
*/
public final class RatingFragment extends AppFragment {
    /**
     * These views stay null until onCreateView runs; updateStars dereferences them, so it needs
     * the view to exist.
     */
    private LinearLayout starLayout;
    private ImageView firstStar;
    private ImageView secondStar;
    private ImageView thirdStar;
    public RatingViewModel viewModel;
    public Map viewCache;

    @Override
    public void clearCache() {
        viewCache.clear();
    }

    @Override
    public boolean isTracking() {
        return false;
    }

    @Override
    public void applySettings() { updateStars(); }

    public final void setViewModel(RatingViewModel entry) {
        viewModel = entry;
    }

    /**
     * Reads the rating, sets each star's on/off icon and row visibility, then reapplies the star
     * sizes.
     */
    public final void updateStars() {
        // Without a HostActivity the stars are left exactly as they were.
        if (!(getActivity() instanceof HostActivity)) {
            return;
        }

        // The parent fragment takes priority over the activity. If neither implements
        // RatingProvider, the method returns and nothing is changed.
        Object provider;
        Object candidate = this.getParentFragment();
        if (candidate instanceof RatingProvider) {
            provider = candidate;
        } else {
            candidate = this.getActivity();
            if (candidate instanceof RatingProvider) {
                provider = candidate;
            } else {
                provider = null;
            }
        }

        var fragment = (RatingProvider)provider;
        if (fragment == null) {
            return;
        }

        var rating = fragment.getRating();
        // Stars fill from the third view backwards. Rating 1 lights only thirdStar, 2 lights
        // secondStar and thirdStar, and 3 or more lights all three, so ratings above 3 look like
        // 3. The row is drawn at 0.8 alpha.
        if (rating > 0) {
            starLayout.setAlpha((float) 0.8);
            firstStar.setImageDrawable((rating >= 3) ? AppContext.shared.getIcons().getStarOn() : AppContext.shared.getIcons().getStarOff());
            secondStar.setImageDrawable((rating >= 2) ? AppContext.shared.getIcons().getStarOn() : AppContext.shared.getIcons().getStarOff());
            thirdStar.setImageDrawable((rating >= 1) ? AppContext.shared.getIcons().getStarOn() : AppContext.shared.getIcons().getStarOff());
            starLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the row keeps its space in the layout. The resizing
            // below still runs.
            starLayout.setVisibility(View.INVISIBLE);
        }

        // Sizes are reapplied on every call: 25dp squares on large screens and 15dp otherwise,
        // each converted to pixels by dp2px. New params are built from the existing ones and then
        // given the new width and height.
        if (AppContext.shared.getScreen().isLarge()) {
            var starParams = new LinearLayout.LayoutParams(firstStar.getLayoutParams());
            starParams.width = (int) MathUtilsKt.dp2px(25);
            starParams.height = (int) MathUtilsKt.dp2px(25);
            firstStar.setLayoutParams(starParams);

            starParams = new LinearLayout.LayoutParams(secondStar.getLayoutParams());
            starParams.width = (int) MathUtilsKt.dp2px(25);
            starParams.height = (int) MathUtilsKt.dp2px(25);
            secondStar.setLayoutParams(starParams);

            starParams = new LinearLayout.LayoutParams(thirdStar.getLayoutParams());
            starParams.width = (int) MathUtilsKt.dp2px(25);
            starParams.height = (int) MathUtilsKt.dp2px(25);
            thirdStar.setLayoutParams(starParams);
        } else {
            var starParams = new LinearLayout.LayoutParams(firstStar.getLayoutParams());
            starParams.width = (int) MathUtilsKt.dp2px(15);
            starParams.height = (int) MathUtilsKt.dp2px(15);
            firstStar.setLayoutParams(starParams);

            starParams = new LinearLayout.LayoutParams(secondStar.getLayoutParams());
            starParams.width = (int) MathUtilsKt.dp2px(15);
            starParams.height = (int) MathUtilsKt.dp2px(15);
            secondStar.setLayoutParams(starParams);

            starParams = new LinearLayout.LayoutParams(thirdStar.getLayoutParams());
            starParams.width = (int) MathUtilsKt.dp2px(15);
            starParams.height = (int) MathUtilsKt.dp2px(15);
            thirdStar.setLayoutParams(starParams);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to this fragment, so it survives configuration changes while
        // the fragment lives.
        var viewModel = ViewModelProviders.of(this).get(RatingViewModel.class);

        this.setViewModel((RatingViewModel)viewModel);
        Bundle args;
        args = this.getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        var v = inflater.inflate(LayoutIds.fragment_rating, container, false);

        // The casts throw if these ids refer to views of other types in the inflated layout.
        var found = v.findViewById(ViewIds.star);
        this.starLayout = (LinearLayout)found;
        found = v.findViewById(ViewIds.star1);
        this.firstStar = (ImageView)found;
        found = v.findViewById(ViewIds.star2);
        this.secondStar = (ImageView)found;
        found = v.findViewById(ViewIds.star3);
        this.thirdStar = (ImageView)found;

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up rating changes made while the fragment was off
        // screen.
        this.updateStars();
    }

    public RatingFragment() {
        super();
        // Created in the constructor so clearCache never meets a null map.
        this.viewCache = (Map)(new LinkedHashMap());
    }

    /**
     * A rating of 1 to 3 maps to lit stars; 0 or less hides the star row.
     */
    public interface RatingProvider {
        int getRating();
    }

    public static final class RatingViewModel extends ViewModel {
    }
}
