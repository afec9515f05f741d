/*
 * Lists sentences through TalkListFragment and changes only the text shown when the list is empty,
 * taken from StringRes.doNewDictationFirst.
 */
package com.dalvizo;

import app.talk.StringRes;
import app.talk2.TalkListFragment;

/**
 * The keyword's sentences shown inside the keyword overlay of the dictionary panel.
 */
public final class VocaDictationFragment extends TalkListFragment {
    @Override
    public String getEmptyText() {
        return getString(StringRes.doNewDictationFirst);
    }
}
