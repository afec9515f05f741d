/*
 * Builds the spanned labels for two kinds of rows: search results, which show a numbered scene
 * excerpt and a thumbnail, and dictionary entries, which show a word with a small status line. It
 * also forwards taps on those rows to a lookup handler. Every method reads its inputs from an
 * ArrayMap under fixed keys ("item", "test", "index", "k"), so callers must fill those keys with
 * values of the cast types. Both binders share one span pattern: an optional bookmark icon in the
 * accent color and icon typeface, then the main text in normal style and the text color.
 */
package app.talk2

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.ArrayMap
import app.talk.AppContext
import app.talk.MovieItem
import app.talk.WordLookupHandler
import app.ui.ThumbnailAdapter
import app.ui.TypefaceSpan
import app.ui.clampInt
import app.ui.dpToPx
import app.ui.ellipsize
import app.ui.containsKeyword
import app.ui.isPrintable
import app.ui.noOp
import app.dictation.TextUtilsKt.findSingleMatch
import app.dictation.TextUtilsKt.getWordCount
import org.json.JSONObject

abstract class TextSpanUtils {
    companion object {
        @JvmStatic
        fun dispatchItemTap(
            extra: ArrayMap<String, Any?>,
            sender: View,
            imageUrls: ArrayList<*>,
            index: Int,
            keywords: ArrayList<String>,
            frag: KeywordPanelHost
        ) {
            // "item" must hold a MovieItem; the lookup gets that item's defaultLanguage as its
            // language and false as its last flag.
            val item = extra.get("item") as MovieItem
            frag.showLookup(sender, imageUrls, index, keywords, item.defaultLanguage, false)
        }

        @JvmStatic
        fun dispatchKeywordTap(
            extra: ArrayMap<String, Any>,
            sender: View,
            item: MovieItem?,
            frag: WordLookupHandler
        ) {
            noOp(extra, extra.get("k") is String)
            // "k" must hold a String, otherwise this cast throws.
            val key: String = extra.get("k") as String
            val mainKey = WordUtils.baseForm(key)

            // The language comes from the item when there is one with a non-empty defaultLanguage;
            // otherwise it comes from findSingleMatch on the base form, and it is left empty when
            // that returns null.
            var guessLang = item?.defaultLanguage ?: ""
            if (guessLang.isEmpty()) {
                guessLang = findSingleMatch(mainKey) ?: ""
            }
            frag.lookUpWord(sender, key, guessLang, true)
        }

        @JvmStatic
        fun bindSearchResult(
            extra: ArrayMap<String, Any?>,
            bindingAdapter: ThumbnailAdapter,
            labelView: TextView,
            imageView: ImageView,
            keywords: ArrayList<String>
        ) {
            val item: MovieItem = extra.get("item") as MovieItem
            val test = extra.get("test") as JSONObject
            // "index" is the zero-based scene index; it picks the scene and, plus one, forms the
            // "#n." prefix.
            val index: Int = extra.get("index") as Int

            val extractedText = test.getString("content1")
            val scene = item.scenes().sceneAt(index)
            // Only this ellipsized copy, two lines at 150dp, is used to decide whether a keyword
            // is already visible; the text actually shown is built from the full extractedText.
            val displayedText = ellipsize(extractedText, labelView, dpToPx(150), maxLines = 2)

            var textToShow: String
            // Starts at Int.MAX_VALUE so the first keyword always wins, then keeps the keyword
            // with the smallest position; ties keep the earlier keyword in the list.
            var index2 = Int.MAX_VALUE
            var keyword0 = ""
            for (keyword in keywords) {
                val ind2 = WordUtils.indexOfKeyword(extractedText, keyword)
                if (index2 > ind2) {
                    index2 = ind2
                    keyword0 = keyword
                }
            }
            if (!containsKeyword(displayedText, keyword0)) {
                // Start about 30 characters before the nearest keyword, moved to a close word boundary
                val originalIndex = index2 - 30
                var startIndex = clampInt(originalIndex, 0, extractedText.length - 1)
                val lastIndex = extractedText.length - 1
                // Forward scan: skip non-printable characters, then step one past the first
                // printable one unless it is a space. If it reaches the last index, it falls back
                // to startIndex. Example: startIndex 40, non-printables at 40 to 42 and 'a' at 43
                // give forwardIndex 44.
                var forwardIndex = startIndex
                while (true) {
                    if (forwardIndex >= lastIndex) {
                        forwardIndex = startIndex
                        break
                    }
                    val ch = extractedText.get(forwardIndex)
                    if (!isPrintable(ch)) {
                        forwardIndex++
                        continue
                    }
                    if (ch != ' ') {
                        forwardIndex++
                    }
                    break
                }
                // A forward move of more than 10 characters is too far, so a backward scan is
                // tried instead, and it is kept only if it lands within 10 characters before
                // startIndex. Example: startIndex 40 with 'x' printable at 39 gives backwardIndex
                // 40, and 40 is at least 30, so the start stays at 40.
                if (forwardIndex > startIndex + 10) {
                    var backwardIndex = startIndex - 1
                    while (true) {
                        if (backwardIndex <= -1) {
                            backwardIndex = startIndex
                            break
                        }
                        val ch = extractedText.get(backwardIndex)
                        if (!isPrintable(ch)) {
                            backwardIndex--
                            continue
                        }
                        if (ch != ' ') {
                            backwardIndex++
                        }
                        break
                    }
                    if (backwardIndex >= startIndex - 10) {
                        startIndex = backwardIndex
                    }
                } else {
                    startIndex = forwardIndex
                }

                val displayText = extractedText.substring(startIndex)
                // A cut excerpt is marked with "...", so index 2 starting at offset 40 shows "#3.
                // ..." followed by the text from offset 40.
                textToShow = "#" + (index + 1) + ". " + "..." + displayText
            } else {
                textToShow = "#" + (index + 1) + ". " + extractedText
            }

            val sb = SpannableStringBuilder()
            if (scene.isBookmarked()) {
                val start = sb.length
                sb.append("${AppContext.instance.icons().bookmark()} ")
                sb.setSpan(ForegroundColorSpan(AppContext.instance.colors().accentColor()), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb.setSpan(TypefaceSpan(AppContext.instance.fonts().iconTypeface()), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            val start = sb.length
            sb.append(textToShow)
            sb.setSpan(StyleSpan(Typeface.NORMAL), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.setSpan(ForegroundColorSpan(AppContext.instance.colors().textColor()), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Keyword highlighting runs over the whole builder after the base spans are set, so it
            // sees the "#n." prefix and the icon as well.
            SpanUtils.highlightKeywords(sb, keywords)
            labelView.text = sb
            val url = item.getThumbUrl()
            // A non-empty thumbnail URL is loaded remotely, with the image name also passed along;
            // otherwise the image is loaded by name only.
            if (url.isNotEmpty()) {
                bindingAdapter.displayImageUrl(url, false, item.imageName(), imageView)
            } else {
                bindingAdapter.loadImageByName(item.imageName(), imageView)
            }
        }

        @JvmStatic
        fun bindDictionaryEntry(extra: ArrayMap<String, Any>, bindingAdapter: ThumbnailAdapter, labelView: TextView) {
            noOp(extra, extra.get("k") is String)
            val key: String = extra.get("k") as String
            // The bookmark check and the dictation count use the base form, but the label shows
            // the key exactly as given.
            val mainKey = WordUtils.baseForm(key)

            val bookmarked = AppContext.instance.wordStore().bookmarks().isBookmarked(mainKey)
            val sb = SpannableStringBuilder()
            if (bookmarked) {
                val start = sb.length
                sb.append("${AppContext.instance.icons().bookmark()} ")
                sb.setSpan(ForegroundColorSpan(AppContext.instance.colors().accentColor()), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb.setSpan(TypefaceSpan(AppContext.instance.fonts().iconTypeface()), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            val start = sb.length
            sb.append(key)
            sb.setSpan(StyleSpan(Typeface.NORMAL), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.setSpan(ForegroundColorSpan(AppContext.instance.colors().textColor()), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // The status line joins "bookmarked" and the count with ", ", for example "bookmarked,
            // 1 Dictation" or "3 Dictations". It is omitted entirely when the word is not
            // bookmarked and its count is zero.
            val sb2 = StringBuilder()
            if (bookmarked) {
                sb2.append("bookmarked")
            }
            val cnt = getWordCount(mainKey)
            if (cnt > 0) {
                if (sb2.isNotEmpty()) {
                    sb2.append(", ")
                }
                sb2.append(String.format("%d %s", cnt, if (cnt == 1) "Dictation" else "Dictations"))
            }
            if (sb2.isNotEmpty()) {
                sb.append("\n")
                sb.append(sb2)
                // The start is measured back from the end after appending, so the three spans
                // cover only the status text and not the newline.
                val start2 = sb.length - sb2.length
                sb.setSpan(RelativeSizeSpan(.6f), start2, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb.setSpan(StyleSpan(Typeface.ITALIC), start2, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb.setSpan(ForegroundColorSpan(AppContext.instance.colors().subTextColor()), start2, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            labelView.text = sb
        }
    }
}
