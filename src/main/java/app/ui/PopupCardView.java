/*
 * Popup card that hosts a StatusFragment inside a FragmentContainerView and acts as the fragment's
 * listener. The constructor sets translucent tinted backgrounds and a starting size. loadInfo has
 * the fragment fetch status info in the background, and when the result is positive it schedules
 * resize two seconds later. resize measures the fragment's message text to choose a height,
 * refreshes the fragment and shows the popup at its anchor, while dismiss animates it out.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

import app.talk.AppContext;
import app.talk.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PopupCardView extends PopupView implements StatusFragment.Listener {
    public PopupCardView(HostActivity hostActivity, ViewGroup viewGroup, StatusFragment statusFragment) {
        // The fragment is wrapped before super runs, so getContainer returns that wrapper and
        // getFragment casts back out of it.
        super(hostActivity, viewGroup, new FragmentContainerView(hostActivity, statusFragment));
        Intrinsics.checkNotNullParameter(hostActivity, "act");
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        Intrinsics.checkNotNullParameter(statusFragment, "fragment");
        // Registers this popup for the fragment's confirm, dismiss and halt events. Only dismiss
        // has an effect here.
        getFragment().setListener(this);
        FragmentContainerView fragmentContainerView = (FragmentContainerView) getContainer();
        View root = getRoot();
        AppContext appContext = AppContext.instance;
        Drawable tint = appContext.getAppConfig().getBackgroundDrawable();
        // Tints the root with half-transparent black, alpha 128 of 255.
        DrawableTint.tint(tint, Color.argb(128, 0, 0, 0));
        root.setBackground(tint);
        // Width is the smaller of 300 dp and the screen width less 20 dp, each converted with
        // dpToPx. Height starts at 440 dp until resize measures the text.
        setSize(MathUtilsKt.minInt(MathUtilsKt.dpToPx(300), MathUtilsKt.dpToPx(appContext.getDeviceInfo().getScreenWidth()) - MathUtilsKt.dpToPx(20)), MathUtilsKt.dpToPx(440));
        Drawable tint2 = appContext.getAppConfig().getAltBackgroundDrawable();
        // Half-transparent white over the content area.
        DrawableTint.tint(tint2, Color.argb(128, 255, 255, 255));
        fragmentContainerView.setBackground(tint2);
        // Empty listeners keep clicks from reaching the views underneath
        getRoot().setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                PopupCardView.onRootClick(view);
            }
        });
        getContainer().setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                PopupCardView.onContainerClick(view);
            }
        });
    }

    public PopupCardView(HostActivity hostActivity, ViewGroup viewGroup, StatusFragment statusFragment, int mask, DefaultConstructorMarker marker) {
        // Default-argument form: bit 4 of mask marks the fragment as not given, so a fresh
        // StatusFragment is used.
        this(hostActivity, viewGroup, (mask & 4) != 0 ? new StatusFragment() : statusFragment);
    }

    private static final void onContainerClick(View view) {
    }

    private static final void onRootClick(View view) {
    }

    public final StatusFragment getFragment() {
        return (StatusFragment) ((FragmentContainerView) getContainer()).getFragment();
    }

    @Override // app.ui.StatusFragment.Listener
    public void onDismiss() {
        // The fragment's Later button reaches this on a non-halt reply and animates the popup out.
        dismiss();
    }

    @Override // app.ui.StatusFragment.Listener
    public void onConfirm() {
    }

    public final void loadInfo(Function2<? super Boolean, ? super JSONObject, Unit> function2) {
        Intrinsics.checkNotNullParameter(function2, "onComplete");
        // The callback is wrapped so that a positive result also schedules a resize.
        getFragment().loadInfoAsync(new CompleteCallback(function2));
    }

    private static void resizeAfterDelay(PopupCardView popupCardView) {
        Intrinsics.checkNotNullParameter(popupCardView, "this$0");
        popupCardView.resize();
    }

    final class CompleteCallback extends Lambda<Unit> implements Function2<Boolean, JSONObject, Unit> {
        final Function2<? super Boolean, ? super JSONObject, Unit> onComplete;

        CompleteCallback(Function2<? super Boolean, ? super JSONObject, Unit> function2) {
            super(2);
            this.onComplete = function2;
        }

        public final void onResult(boolean z, JSONObject jSONObject) {
            Intrinsics.checkNotNullParameter(jSONObject, "dict");
            if (z) {
                Handler handler = PopupCardView.this.getHostActivity().getHandler();
                PopupCardView popupCardView = PopupCardView.this;
                // The resize runs 2000 ms later on the host activity's handler, after onComplete
                // below has already returned.
                handler.postDelayed(() -> resizeAfterDelay(popupCardView), 2000L);
            }
            // Called for both outcomes, with the reply dictionary unchanged.
            this.onComplete.invoke(Boolean.valueOf(z), jSONObject);
        }

        @Override // kotlin.jvm.functions.Function2
        public Unit invoke(Boolean bool, JSONObject jSONObject) {
            onResult(bool.booleanValue(), jSONObject);
            return Unit.INSTANCE;
        }
    }

    @Override // app.ui.StatusFragment.Listener
    public void onHalt() {
    }

    @Override
    public void dismiss() {
        // No frame hook and no completion callback are passed.
        super.animateOut(null, null);
    }

    @Override
    public void resize() {
        // The same width rule as in the constructor.
        int minInt = MathUtilsKt.minInt(MathUtilsKt.dpToPx(300), MathUtilsKt.dpToPx(AppContext.instance.getDeviceInfo().getScreenWidth()) - MathUtilsKt.dpToPx(20));
        AppContext appContext = AppContext.instance;
        // The fragment's view must exist, because findCachedView returns null without it.
        String obj = ((TextView) getFragment().findCachedView(ViewIds.txtMessage)).getText().toString();
        PopupSize measureWrappedText = StringUtilsKt.measureWrappedText(obj, appContext.getFonts().getTypeface(), appContext.getMetrics().getTextStyle().getSize(), minInt);
        // Height is 260 dp plus the wrapped message height, capped at 440 dp. A message measuring
        // 100 px gives dpToPx(260) + 100 unless that is more than dpToPx(440).
        setSize(minInt, MathUtilsKt.minInt(MathUtilsKt.dpToPx(440), MathUtilsKt.dpToPx(260) + measureWrappedText.getHeight()));
        // Updates the fragment's button label from the loaded info before the popup appears.
        getFragment().onShown();
        // NoOpAction supplies a non-null callback that does nothing.
        super.showAt(getAnchor(), null, NoOpAction.instance);
    }
}
