/*
 * Builds a fresh ColorStateList on every call; most hold two entries, one color for a matching
 * state and another for every other state.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;

public final class TintColors {
    public final ColorStateList getBlackTint() {
        return new ColorStateList(new int[][]{new int[]{16842910}}, new int[]{-16777216});
    }

    public final ColorStateList getCheckedTint() {
        int parseColor = Color.parseColor("#7cbfb6");
        // ColorStateList uses the first state set that matches; {0} matches any state, so the
        // second color is the fallback.
        return new ColorStateList(new int[][]{new int[]{16842912}, new int[]{0}}, new int[]{parseColor, -3355444});
    }

    public final ColorStateList getDefaultTint() {
        return new ColorStateList(new int[][]{new int[]{16842910}}, new int[]{-1});
    }

    // A switch's thumb and track on a dark or light panel: the checked state in the accent
    // (#7cbfb6, the track half transparent), the unchecked one in grays.
    public final ColorStateList getDarkThumb() {
        return switchTint("#7cbfb6", "#bdbdbd");
    }

    public final ColorStateList getDarkTrack() {
        return switchTint("#807cbfb6", "#80ffffff");
    }

    public final ColorStateList getLightThumb() {
        return switchTint("#7cbfb6", "#f1f1f1");
    }

    public final ColorStateList getLightTrack() {
        return switchTint("#807cbfb6", "#42000000");
    }

    /**
     * Shared builder for the four switch getters: the first color for the state in the first set,
     * the second color otherwise.
     */
    private static ColorStateList switchTint(String checked, String unchecked) {
        return new ColorStateList(new int[][]{new int[]{16842912}, new int[]{0}}, new int[]{Color.parseColor(checked), Color.parseColor(unchecked)});
    }

    /**
     * Builds the same list as getCheckedTint.
     */
    public final ColorStateList getSwitchTint() {
        int parseColor = Color.parseColor("#7cbfb6");
        return new ColorStateList(new int[][]{new int[]{16842912}, new int[]{0}}, new int[]{parseColor, -3355444});
    }
}
