/*
 * Holds two fixed integer resource ids as public static constants.
 */
package app.talk;

public abstract class AppConstants {
    public static final int firstResId = 2131755009;
    public static final int secondResId = 2131755010;

    public AppConstants() {
    }
}
