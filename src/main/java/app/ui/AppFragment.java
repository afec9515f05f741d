/*
 * Abstract page base: every subclass must empty its own view cache in clearCache, while isTracking
 * answers false and applySettings does nothing unless overridden.
 */
package app.ui;

/**
 * Base of the dictation pages and their parts: each keeps a view cache it clears itself, and may
 * re-apply the user's settings to its views.
 */
public abstract class AppFragment extends Screen {
    public abstract void clearCache();

    /** Whether the page counts as a tracked (timed) dictation page; none does by default. */
    public boolean isTracking() {
        return false;
    }

    /** Re-applies the user's settings (sizes, ratings shown) to the page's views. */
    public void applySettings() {
    }
}
