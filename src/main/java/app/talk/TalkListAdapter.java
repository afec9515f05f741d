package app.talk;

import app.dictation.ItemStoreBase;

public final class TalkListAdapter extends ItemStoreBase {
}
