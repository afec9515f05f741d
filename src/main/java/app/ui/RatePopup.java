package app.ui;

import android.view.ViewGroup;

import app.talk.AppContext;

/**
 * The rate prompt of the drawer's rate item: a centred popup hosting a RateFragment, which records
 * the answer; any answer closes the popup.
 */
public final class RatePopup extends PopupView implements RateFragment.RateListener {
    public RatePopup(HostActivity act, ViewGroup parent) {
        super(act, parent, new FragmentContainerView(act, new RateFragment()));
        getFragment().setListener(this);
        // Same width rule as the status popup: 300dp, or the screen width less 20dp when narrower.
        setSize(MathUtilsKt.minInt(MathUtilsKt.dpToPx(300), MathUtilsKt.dpToPx(AppContext.instance.getDeviceInfo().getScreenWidth()) - MathUtilsKt.dpToPx(20)), MathUtilsKt.dpToPx(300));
    }

    public final RateFragment getFragment() {
        return (RateFragment) ((FragmentContainerView) getContainer()).getFragment();
    }

    public final void show() {
        getFragment().onShown();
        super.showAt(getAnchor(), null, NoOpAction.instance);
    }

    @Override
    public void dismiss() {
        super.animateOut(null, null);
    }

    @Override
    public void onDismiss() {
        dismiss();
    }

    @Override
    public void onRate() {
        dismiss();
    }

    @Override
    public void onRemind() {
        dismiss();
    }
}
