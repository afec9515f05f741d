/*
 * Lists layout ids as constants equal to their R.layout entries. The names mix camel case, snake
 * case and upper case. Some layouts have two names: wordButton and word_button hold the same id,
 * so either may be used, and both must follow if that layout is renamed.
 */
package app.talk;

/**
 * Layout resource ids of the app's screens, rows and buttons.
 */
public abstract class LayoutIds {
    public static final int WEB_FRAGMENT = R.layout.web_fragment;
    public static final int activityNav = R.layout.activity_nav;
    public static final int activity_player = R.layout.activity_player;
    public static final int archivesDetail = R.layout.archives_detail;
    public static final int cellBlank = R.layout.cell_blank;
    public static final int cellDate = R.layout.cell_date;
    public static final int cellMonth = R.layout.cell_month;
    public static final int cellSection = R.layout.cell_section;
    public static final int cellTalk = R.layout.cell_talk;
    public static final int choiceButton = R.layout.choice_button;
    public static final int downloadItem = R.layout.download_item;
    public static final int editWebsite = R.layout.edit_website;
    public static final int fragmentAction = R.layout.fragment_action;
    public static final int fragmentButtonList = R.layout.fragment_button_list;
    public static final int fragmentChoice = R.layout.fragment_choice;
    public static final int fragmentHistoryCalendar = R.layout.fragment_history_calendar;
    public static final int fragmentStatus = R.layout.fragment_status;
    public static final int fragmentTalkList = R.layout.fragment_talk_list;
    public static final int fragmentTalkSearch = R.layout.fragment_talk_search;
    public static final int fragment_hint = R.layout.fragment_hint;
    public static final int fragment_nav_host = R.layout.fragment_nav_host;
    public static final int fragment_progress = R.layout.fragment_progress;
    public static final int fragment_rate = R.layout.fragment_rate;
    public static final int fragment_rating = R.layout.fragment_rating;
    public static final int fragment_talk_item = R.layout.fragment_talk_item;
    public static final int itemLoading = R.layout.item_loading;
    public static final int itemTalkSearch = R.layout.item_talk_search;
    public static final int keypadFragment = R.layout.keypad_fragment;
    public static final int loadingRow = R.layout.loading_row;
    public static final int mainLayout = R.layout.main_layout;
    public static final int menuButton = R.layout.menu_button;
    public static final int movieRow = R.layout.movie_row;
    public static final int optionsSheet = R.layout.options_sheet;
    public static final int progressItem = R.layout.progress_item;
    public static final int searchFragment = R.layout.search_fragment;
    public static final int sectionRow = R.layout.section_row;
    public static final int talkItem = R.layout.talk_item;
    /**
     * VocabularyFragment inflates this as its whole screen. It then looks up the recycler, the
     * swipe refresh, the search box and the progress and empty containers inside it, so those
     * views must stay in this layout with the same ids and types.
     */
    public static final int talkListFragment = R.layout.talk_list_fragment;
    public static final int talkRemoteFragment = R.layout.talk_remote_fragment;
    public static final int talkRow = R.layout.talk_row;
    public static final int wordButton = R.layout.word_button;
    /**
     * One row of the vocabulary list. VocabularyFragment writes the keyword into textView and the
     * talk count into textView2, so both ids must exist in it.
     */
    public static final int wordRow = R.layout.word_row;
    public static final int wordTestFragment = R.layout.word_test_fragment;
    /**
     * Same id as wordButton above.
     */
    public static final int word_button = R.layout.word_button;
}
