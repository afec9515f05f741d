/*
 * Copies three string resource ids of R.string into constants of the same names.
 */
package com.dalvizo.talkdict;

/**
 * String resource ids of the older screens' empty states.
 */
public abstract class StringIds {
    public static final int empty_list_default = R.string.empty_list_default;
    public static final int empty_search_1 = R.string.empty_search_1;
    public static final int empty_unable_to_load = R.string.empty_unable_to_load;
}
