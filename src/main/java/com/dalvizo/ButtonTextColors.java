/*
 * Both getters return constants; no state or theme is read.
 */
package com.dalvizo;

/** Text colors of MyButton: dark on the light types, white on the colored ones. */
public final class ButtonTextColors {
    public int getForDefault() { return 0xFF000000; }
    public int getForColored() { return 0xFFFFFFFF; }
}
