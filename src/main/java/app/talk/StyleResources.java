/*
 * Exposes one int constant, styleResId, as a compile-time value.
 */
package app.talk;

public abstract class StyleResources {
   public static final int styleResId = 2131623936;
}
