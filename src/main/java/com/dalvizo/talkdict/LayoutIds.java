/*
 * Copies each layout id of R.layout into a constant of the same name, so code can refer to these
 * layouts through this one class; it has only static fields and, being abstract, is never
 * instantiated.
 */
package com.dalvizo.talkdict;

/**
 * Layout resource ids of the older screens.
 */
public abstract class LayoutIds {
    /**
     * Each value is read from R when this class is initialised; renaming a layout file means
     * renaming its field here too.
     */
    public static final int fragment_language = R.layout.fragment_language;
    public static final int fragment_settings_dict = R.layout.fragment_settings_dict;
    public static final int fragment_text = R.layout.fragment_text;
    public static final int fragment_ver = R.layout.fragment_ver;
    public static final int fragment_voca_sentences = R.layout.fragment_voca_sentences;
    public static final int fragment_web = R.layout.fragment_web;
    public static final int item_inapp_purchase = R.layout.item_inapp_purchase;
    public static final int item_section = R.layout.item_section;
    public static final int item_sync_timing = R.layout.item_sync_timing;
    public static final int item_text1 = R.layout.item_text1;
    public static final int item_text1_check = R.layout.item_text1_check;
    public static final int item_text1_info = R.layout.item_text1_info;
    public static final int item_text1_righttext = R.layout.item_text1_righttext;
    public static final int item_text1_seekbar = R.layout.item_text1_seekbar;
    public static final int item_text1_spinner = R.layout.item_text1_spinner;
    public static final int item_text1_switch = R.layout.item_text1_switch;
    public static final int item_voca_sentences = R.layout.item_voca_sentences;
    public static final int spinner_item_text1 = R.layout.spinner_item_text1;
}
