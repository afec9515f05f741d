/*
 * Records whether content exists. From a talk item, content means a non-empty subtitle language;
 * from a list of maps, it means any "test" JSONObject holding "content2".
 */
package app.dictation

import androidx.collection.ArrayMap
import app.talk.MovieItem
import org.json.JSONObject

class TalkItemState : TalkItemSource {
    constructor(talkItem: MovieItem) : super(talkItem) {
        this.contentFlag = talkItem.getSubtitleLanguage().isNotEmpty()
    }

    constructor(all: ArrayList<ArrayMap<String, Any>>) : super(all) {
        var hasContent = false
        for (m in all) {
            val t = m["test"] as JSONObject
            if (t.has("content2")) {
                hasContent = true
                break
            }
        }
        this.contentFlag = hasContent
    }

    /**
     * This false initializer runs before either constructor body, so the value the body assigns is
     * kept.
     */
    private var contentFlag: Boolean = false

    fun hasContent(): Boolean {
        return this.contentFlag
    }

}
