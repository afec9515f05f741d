package app.talk;

import android.view.ViewGroup;

import app.talk2.DictionaryPanel;
import app.ui.HostActivity;

/**
 * Adds nothing to DictionaryPanel; it only gives this package its own holder type.
 */
public final class ItemHolder extends DictionaryPanel {
    public ItemHolder(HostActivity act, ViewGroup parent) {
        super(act, parent);
    }
}
