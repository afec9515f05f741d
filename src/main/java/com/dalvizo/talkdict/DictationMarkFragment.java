/*
 * Shows a row of up to three star icons that reflect a count supplied by whichever enclosing
 * parent fragment or activity implements StarCountProvider. The views are bound in onCreateView,
 * and updateStars reads them afterwards on every resume and on each refresh call, so it relies on
 * that order. A positive count lights the stars, a count of zero or less hides the row, and each
 * star is then sized to 25 dp on large screens or 15 dp otherwise. The fragment keeps no count of
 * its own and asks the provider again on every update.
 */
package com.dalvizo.talkdict;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvizo.BaseFragment2;
import com.dalvizo.HostActivity;
import com.dalvizo.Utils;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

/**
 * Display-only fragment: all state lives in the provider and in the four bound views.
 */
public final class DictationMarkFragment extends BaseFragment2 {
    /**
     * Only ever cleared here, when the view is destroyed.
     */
    private HashMap viewCache;

    /**
     * Called from onDestroyView so the fragment holds no views from a destroyed layout.
     */
    @Override
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Assigned in onCreate from ViewModelProviders, so it is scoped to this fragment and carries
     * no fields.
     */
    public MyViewModel viewModel;

    /**
     * Bound in onCreateView; updateStars throws an uninitialized-property exception if it runs
     * before these are set.
     */
    private LinearLayout starGroup;
    private ImageView firstStar;  // star1
    private ImageView secondStar;  // star2
    private ImageView thirdStar;  // star3

    @Override
    public boolean handlesBackPressed() {
        return false;
    }

    @Override
    public void refresh() {
        updateStars();
    }

    /**
     * Reads the star count, sets each star's on or off drawable and the row's visibility, then
     * fixes every star's size for the screen class.
     */
    public final void updateStars() {
        // Only runs inside the host activity.
        if (!(getActivity() instanceof HostActivity)) {
            return;
        }

        // The parent fragment is tried first; the activity is used only when the parent is missing
        // or does not implement the interface.
        Object parentFragment = getParentFragment();
        if (!(parentFragment instanceof StarCountProvider)) {
            parentFragment = getActivity();
            if (!(parentFragment instanceof StarCountProvider)) {
                parentFragment = null;
            }
        }
        StarCountProvider provider = (StarCountProvider) parentFragment;
        // Null when neither candidate implements StarCountProvider, and then no view is touched.
        if (!(provider instanceof StarCountProvider)) {
            return;
        }

        int starCount = provider.getStarCount();
        // Example: a count of 2 turns the first star off and the second and third on; a count of 0
        // takes the else branch and hides the row.
        if (starCount > 0) {
            LinearLayout it = this.starGroup;
            if (it == null) {
                Intrinsics.throwUninitializedPropertyAccessException("star");
                throw null;
            }
            it.setAlpha(0.8f);
            ImageView star = this.firstStar;
            if (star == null) {
                Intrinsics.throwUninitializedPropertyAccessException("star1");
                throw null;
            }
            // Thresholds are reversed against the field order: the first star needs 3, the second
            // 2 and the third 1, so stars fill from the third view toward the first.
            star.setImageDrawable(starCount >= 3 ? App.instance.drawables().starOn() : App.instance.drawables().starOff());
            star = this.secondStar;
            if (star == null) {
                Intrinsics.throwUninitializedPropertyAccessException("star2");
                throw null;
            }
            star.setImageDrawable(starCount >= 2 ? App.instance.drawables().starOn() : App.instance.drawables().starOff());
            star = this.thirdStar;
            if (star == null) {
                Intrinsics.throwUninitializedPropertyAccessException("star3");
                throw null;
            }
            star.setImageDrawable(starCount >= 1 ? App.instance.drawables().starOn() : App.instance.drawables().starOff());
            LinearLayout linearLayout = this.starGroup;
            if (linearLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("star");
                throw null;
            }
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            LinearLayout linearLayout = this.starGroup;
            if (linearLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("star");
                throw null;
            }
            // INVISIBLE rather than GONE, so the row keeps its space in the layout when there are
            // no stars.
            linearLayout.setVisibility(View.INVISIBLE);
        }

        ViewGroup.LayoutParams layoutParams;
        // Sizing runs whether the row is shown or hidden, so the stars already have the right size
        // when a later count reveals them.
        if (App.instance.screen().isLarge()) {
            ImageView star = this.firstStar;
            if (star == null) {
                Intrinsics.throwUninitializedPropertyAccessException("star1");
                throw null;
            }
            layoutParams = star.getLayoutParams();
            // Copies the current params into LinearLayout.LayoutParams, so only the width and
            // height change.
            LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(layoutParams);
            starParams.width = Utils.dpToPx(25);
            starParams.height = Utils.dpToPx(25);
            star = this.firstStar;
            if (star == null) {
                Intrinsics.throwUninitializedPropertyAccessException("star1");
                throw null;
            }
            star.setLayoutParams(starParams);

            star = this.secondStar;
            if (star == null) {
                Intrinsics.throwUninitializedPropertyAccessException("star2");
                throw null;
            }
            layoutParams = star.getLayoutParams();
            starParams = new LinearLayout.LayoutParams(layoutParams);
            starParams.width = Utils.dpToPx(25);
            starParams.height = Utils.dpToPx(25);
            star = this.secondStar;
            if (star == null) {
                Intrinsics.throwUninitializedPropertyAccessException("star2");
                throw null;
            }
            star.setLayoutParams(starParams);

            star = this.thirdStar;
            if (star == null) {
                Intrinsics.throwUninitializedPropertyAccessException("star3");
                throw null;
            }
            layoutParams = star.getLayoutParams();
            starParams = new LinearLayout.LayoutParams(layoutParams);
            starParams.width = Utils.dpToPx(25);
            starParams.height = Utils.dpToPx(25);
            star = this.thirdStar;
            if (star == null) {
                Intrinsics.throwUninitializedPropertyAccessException("star3");
                throw null;
            }
            star.setLayoutParams(starParams);
       } else {
            ImageView star = this.firstStar;
            if (star == null) {
                Intrinsics.throwUninitializedPropertyAccessException("star1");
                throw null;
            }
            layoutParams = star.getLayoutParams();
            LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(layoutParams);
            starParams.width = Utils.dpToPx(15);
            starParams.height = Utils.dpToPx(15);
            star = this.firstStar;
            if (star == null) {
                Intrinsics.throwUninitializedPropertyAccessException("star1");
                throw null;
            }
            star.setLayoutParams(starParams);

            star = this.secondStar;
            if (star == null) {
                Intrinsics.throwUninitializedPropertyAccessException("star2");
                throw null;
            }
            layoutParams = star.getLayoutParams();
            starParams = new LinearLayout.LayoutParams(layoutParams);
            starParams.width = Utils.dpToPx(15);
            starParams.height = Utils.dpToPx(15);
            star = this.secondStar;
            if (star == null) {
                Intrinsics.throwUninitializedPropertyAccessException("star2");
                throw null;
            }
            star.setLayoutParams(starParams);

            star = this.thirdStar;
            if (star == null) {
                Intrinsics.throwUninitializedPropertyAccessException("star3");
                throw null;
            }
            layoutParams = star.getLayoutParams();
            starParams = new LinearLayout.LayoutParams(layoutParams);
            starParams.width = Utils.dpToPx(15);
            starParams.height = Utils.dpToPx(15);
            star = this.thirdStar;
            if (star == null) {
                Intrinsics.throwUninitializedPropertyAccessException("star3");
                throw null;
            }
            star.setLayoutParams(starParams);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the same instance is returned across configuration changes.
        ViewModel viewModel = ViewModelProviders.of(this).get(MyViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(th…(MyViewModel::class.java)");
        this.viewModel = (MyViewModel) viewModel;
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View v = inflater.inflate(R.layout.fragment_dictation_mark, container, false);

        View findViewById = v.findViewById(R.id.star);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "v.findViewById(R.id.star)");
        this.starGroup = (LinearLayout) findViewById;
        findViewById = v.findViewById(R.id.star1);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "v.findViewById(R.id.star1)");
        this.firstStar = (ImageView) findViewById;
        findViewById = v.findViewById(R.id.star2);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "v.findViewById(R.id.star2)");
        this.secondStar = (ImageView) findViewById;
        findViewById = v.findViewById(R.id.star3);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "v.findViewById(R.id.star3)");
        this.thirdStar = (ImageView) findViewById;
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputed on each resume, because the provider's count may have changed while the
        // fragment was paused.
        updateStars();
    }

    public static final class MyViewModel extends ViewModel {
    }

    /**
     * Implemented by the enclosing parent fragment or activity; any count of 1 or more shows the
     * row.
     */
    public interface StarCountProvider {
        int getStarCount();
    }
}
