/*
 * Exposes one int constant, integerResId, as a compile-time value.
 */
package app.talk;

public abstract class IntegerResources {
   public static final int integerResId = 2131558400;
}
