/*
 * Collects script lines that contain any of a set of keywords, across every name in the shared
 * library. When entries were set by the keyword constructor, build() runs that scan; otherwise it
 * defers to the parent's build. The result pairs the list of entries made from matching lines with
 * a boolean flag.
 */
package app.dictation;

import kotlin.Pair;

import androidx.collection.ArrayMap;

import app.talk.AppContext;
import app.talk.MovieItem;

import app.talk2.WordUtils;

import app.ui.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class KeywordTalkItems extends TalkItemSource {

    @Override
    public Pair build() {
        if (getEntries() != null) {
            return buildResult(getEntries());
        } else {
            return super.build();
        }
    }

    /**
     * Walks each library name, fetches its item, and tests each line's "content1" text against the
     * keywords. Every match becomes an entry from createEntry. The flag turns true when any name
     * has no item, any item has no lines, any line fails to match, or createEntry returns null. So
     * it stays false only if every line of every item matched and produced an entry. Example: one
     * item with a matching line and a non-matching line gives one entry and true.
     */
    private Pair buildResult(ArrayList<String> entries) {
        var fetcher = new ItemFetcher();
        var result = new ArrayList<ArrayMap<String, Object>>();
        var hasContinuity = false;
        for (var name : (ArrayList<String>) AppContext.shared.getLibrary().getNames()) {
            var item = fetcher.findItem(name);
            if (item != null) {
                var lines = item.getScript().getLines();
                if (lines != null) {
                    for (var ix = 0; ix < lines.size(); ix++) {
                        var line = lines.get(ix);
                        var text = JsonUtils.getString((JSONObject) line, "content1");
                        if (WordUtils.containsAny(text, entries)) {
                            var entry = createEntry(fetcher, item, ix);
                            if (entry != null) {
                                result.add(entry);
                            } else {
                                hasContinuity = true;
                            }
                        } else {
                            hasContinuity = true;
                        }
                    }
                } else {
                    hasContinuity = true;
                }
            } else {
                hasContinuity = true;
            }
        }
        return new Pair(result, hasContinuity);
    }

    public KeywordTalkItems(ArrayList<String> entries) {
        super();
        setEntries(entries);
    }

    /**
     * This constructor sets no entries itself, so build() takes the parent path unless entries are
     * set.
     */
    public KeywordTalkItems(MovieItem talkItem) {
        super(talkItem);
    }
}
