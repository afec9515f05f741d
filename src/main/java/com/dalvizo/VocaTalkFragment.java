/*
 * Keeps all of TalkListFragment's list behaviour and overrides only the empty-list text, which is
 * the same doNewDictationFirst string the dictation overlay uses.
 */
package com.dalvizo;

import app.talk.StringRes;
import app.talk2.TalkListFragment;

/**
 * Sentences of the saved talks holding the keywords passed in the arguments, as cards (listModal).
 */
public final class VocaTalkFragment extends TalkListFragment {
    @Override
    public String getEmptyText() {
        return getString(StringRes.doNewDictationFirst);
    }
}
