package app.ui;

import java.util.ArrayList;

public interface Playable {
    /**
     * A raw list; this interface does not fix the element type.
     */
    ArrayList getItems();

    String getDescription();

    String getPath();

    String getName();

    String getTag();

    void release();

    void reload();
}
