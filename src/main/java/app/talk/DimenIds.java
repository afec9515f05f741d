/*
 * Maps letter-named constants onto dimension ids. Most point to the R.dimen entry of the same
 * letter, but several letters are aliases for named sizes instead.
 */
package app.talk;

/**
 * Dimension resource ids read by the DimenFactory loaders.
 */
public abstract class DimenIds {
    public static final int DIMEN_B = R.dimen.dimen_b;
    public static final int DIMEN_C = R.dimen.dimen_c;
    public static final int DIMEN_D = R.dimen.dimen_d;
    /**
     * Like DIMEN_H, DIMEN_I, DIMEN_L and DIMEN_N, DIMEN_E points to a named size rather than a
     * dimen_ entry with its own letter.
     */
    public static final int DIMEN_E = R.dimen.text_size_small;
    public static final int DIMEN_F = R.dimen.dimen_f;
    public static final int DIMEN_G = R.dimen.dimen_g;
    public static final int DIMEN_H = R.dimen.icon_size;
    public static final int DIMEN_I = R.dimen.icon_size_compact;
    public static final int DIMEN_J = R.dimen.dimen_j;
    public static final int DIMEN_K = R.dimen.dimen_k;
    public static final int DIMEN_L = R.dimen.text_size_primary;
    public static final int DIMEN_M = R.dimen.dimen_m;
    public static final int DIMEN_N = R.dimen.text_size_quaternary;
    public static final int DIMEN_O = R.dimen.dimen_o;
    public static final int DIMEN_P = R.dimen.dimen_p;
}
