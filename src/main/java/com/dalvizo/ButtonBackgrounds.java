/*
 * Builds each background as a GradientDrawable on first request and caches it under a key made of
 * color, corner flag and border flag, so each getter returns the same instance for the same
 * combination. Round variants differ only by a 6 dp corner radius, and the word types of forType,
 * except Inverse, add a thin gray border.
 */
package com.dalvizo;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Shared background drawables of MyButton, one square and one round-cornered per button type.
 * MyButton copies them through their constant state before use, so these stay unchanged.
 */
public final class ButtonBackgrounds {
    private static final int DEFAULT = 0xFFEEEEEE, PRIMARY = 0xFFE62B1E, INFO = 0xFF1E88E5, SUCCESS = 0xFF43A047,
            WARNING = 0xFFFF6F00, DANGER = 0xFFD32F2F, WORD = 0xFFFFFFFF, KEYWORD = 0xFFFFF176, INVERSE = 0xFF424242;
    private final java.util.HashMap<String, Drawable> cache = new java.util.HashMap<>();

    private Drawable get(int color, boolean round, boolean bordered) {
        // For example, WORD with round and bordered gives "-1/true/true", since the opaque white
        // int is -1.
        String key = color + "/" + round + "/" + bordered;
        Drawable d = cache.get(key);
        if (d == null) {
            // Uses the system display metrics, so at density 2 the round radius is 12 px and the
            // stroke 2 px.
            float density = Resources.getSystem().getDisplayMetrics().density;
            GradientDrawable g = new GradientDrawable();
            g.setColor(color);
            g.setCornerRadius(round ? 6 * density : 0);
            // Density is truncated to an int, so 0.75 would give 0; max keeps the border at least
            // 1 px wide.
            if (bordered) g.setStroke(Math.max(1, (int) density), 0xFFBDBDBD);
            d = g;
            cache.put(key, d);
        }
        return d;
    }

    public Drawable getDefault() { return get(DEFAULT, false, false); }
    public Drawable getDefaultRound() { return get(DEFAULT, true, false); }
    public Drawable getPrimary() { return get(PRIMARY, false, false); }
    public Drawable getPrimaryRound() { return get(PRIMARY, true, false); }
    public Drawable getInfo() { return get(INFO, false, false); }
    public Drawable getInfoRound() { return get(INFO, true, false); }
    public Drawable getSuccess() { return get(SUCCESS, false, false); }
    public Drawable getSuccessRound() { return get(SUCCESS, true, false); }
    public Drawable getWarning() { return get(WARNING, false, false); }
    public Drawable getWarningRound() { return get(WARNING, true, false); }
    public Drawable getDanger() { return get(DANGER, false, false); }
    public Drawable getDangerRound() { return get(DANGER, true, false); }

    /** The word-button types: Word (white with a border), KeyWord (highlighted) and Inverse (dark). */
    public Drawable forType(String type, boolean round) {
        // Switching on a null type throws NullPointerException.
        switch (type) {
            case "KeyWord": return get(KEYWORD, round, true);
            case "Inverse": return get(INVERSE, round, false);
            // "Word" and any unknown type get the white bordered drawable.
            default: return get(WORD, round, true);
        }
    }
}
