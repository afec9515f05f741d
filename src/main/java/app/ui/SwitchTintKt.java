/*
 * Colours a Switch's thumb and track with the player state's on or off colours, depending on
 * whether it is checked.
 */
package app.ui;

import android.graphics.PorterDuff;
import android.widget.Switch;

import app.talk.AppContext;
import kotlin.jvm.internal.Intrinsics;

public abstract class SwitchTintKt {
    public static final void tintSwitch(Switch $this$tintSwitch) {
        Intrinsics.checkNotNullParameter($this$tintSwitch, "<this>");
        // DST_IN keeps the thumb's own pixels and takes only the colour's alpha, while DST_OVER
        // paints the colour behind the track. Each call replaces the earlier filter, so calling
        // this after every toggle keeps the tint in step.
        if ($this$tintSwitch.isChecked()) {
            $this$tintSwitch.getThumbDrawable().setColorFilter(AppContext.INSTANCE.getPlayerState().getThumbOnColor(), PorterDuff.Mode.DST_IN);
            $this$tintSwitch.getTrackDrawable().setColorFilter(AppContext.INSTANCE.getPlayerState().getTrackOnColor(), PorterDuff.Mode.DST_OVER);
            return;
        }
        $this$tintSwitch.getThumbDrawable().setColorFilter(AppContext.INSTANCE.getPlayerState().getThumbOffColor(), PorterDuff.Mode.DST_IN);
        $this$tintSwitch.getTrackDrawable().setColorFilter(AppContext.INSTANCE.getPlayerState().getTrackOffColor(), PorterDuff.Mode.DST_OVER);
    }
}
