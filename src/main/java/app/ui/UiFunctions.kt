/*
 * Gives Kotlin callers short top-level and extension names for static helpers held in other app.ui
 * classes, each body a one-line hand-off. Most helpers come in two forms, a plain function and an
 * extension on its first argument, and both reach the same static method. The file compiles to the
 * class UiFunctions, so Java code can call these names as well. A few results are cast from the
 * Java helpers' raw types to Kotlin generic types.
 */
@file:JvmName("UiFunctions")

package app.ui

import android.graphics.Paint
import android.graphics.Typeface
import android.widget.TextView
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

// The app.ui helpers are Java classes (StringUtilsKt, MathUtilsKt, DateUtilsKt, CharClassesKt ...),
// whose static methods Kotlin can't import by name. These top-level functions give the Kotlin callers
// the names they import, in the call form they use, and hand on to the Java methods.

fun dpToPx(dp: Int): Int = MathUtilsKt.dpToPx(dp)

@JvmName("dpToPxOf")
fun Int.dpToPx(): Int = MathUtilsKt.dpToPx(this)

fun noOp(receiver: Any, flag: Boolean) = MathUtilsKt.noOp(receiver, flag)

fun debugAssert(receiver: Any, flag: Boolean) = MathUtilsKt.debugAssert(receiver, flag)

@JvmName("debugAssertOn")
fun Any.debugAssert(flag: Boolean) = MathUtilsKt.debugAssert(this, flag)

fun maxInt(a: Int, b: Int): Int = MathUtilsKt.maxInt(a, b)

@JvmName("maxIntOf")
fun Int.maxInt(b: Int): Int = MathUtilsKt.maxInt(this, b)

fun minInt(a: Int, b: Int): Int = MathUtilsKt.minInt(a, b)

@JvmName("minIntOf")
fun Int.minInt(b: Int): Int = MathUtilsKt.minInt(this, b)

fun minDouble(a: Double, b: Double): Double = MathUtilsKt.minDouble(a, b)

fun clampInt(i: Int, minValue: Int, maxValue: Int): Int = MathUtilsKt.clampInt(i, minValue, maxValue)

fun Int.clamp(minValue: Int, maxValue: Int): Int = MathUtilsKt.clamp(this, minValue, maxValue)

/**
 * The receiver is raised to the bound and never lowered: 3.atLeast(5) gives 5 and 8.atLeast(5)
 * gives 8; likewise 8.atMost(5) gives 5.
 */
fun Int.atLeast(minValue: Int): Int = MathUtilsKt.maxInt(this, minValue)

fun Int.atMost(maxValue: Int): Int = MathUtilsKt.minInt(this, maxValue)

fun clampDoubleOrDefault(v: Double, minValue: Double, maxValue: Double): Double =
    MathUtilsKt.clampDoubleOrDefault(v, minValue, maxValue)

// The receiver is the lower end of the range: 0.lerpInt(max, t) goes from 0 to max.
fun Int.lerpInt(b: Int, t: Float): Int = MathUtilsKt.lerpInt(this, b, t)

/**
 * value is cut to an Int toward zero before the hand-off, so 2.9 and -2.9 are passed as 2 and -2.
 */
fun Int.inverseLerp(max: Int, value: Double): Float = MathUtilsKt.inverseLerp(this, max, value.toInt())

fun isDigit(c: Char): Boolean = CharClassesKt.isDigit(c)

/** A list with no rows (no adapter counts as none). */
fun androidx.recyclerview.widget.RecyclerView.isEmpty(): Boolean = (adapter?.itemCount ?: 0) == 0

fun isPrintable(c: Char): Boolean = CharClassesKt.isPrintable(c)

fun isIdentifierChar(c: Char): Boolean = CharClassesKt.isIdentifierChar(c)

fun beforeDash(text: String): String = StringUtilsKt.beforeDash(text)

@JvmName("beforeDashOf")
fun String.beforeDash(): String = StringUtilsKt.beforeDash(this)

fun String.extractNumber(): String = StringUtilsKt.extractNumber(this)

fun parseLeadingInt(text: String): Int = StringUtilsKt.parseLeadingInt(text)

@JvmName("parseLeadingIntOf")
fun String.parseLeadingInt(): Int = StringUtilsKt.parseLeadingInt(this)

fun parseLeadingLong(text: String): Long = StringUtilsKt.parseLeadingLong(text)

/**
 * Same result as parseLeadingInt, under another name.
 */
fun String.toIntValue(): Int = StringUtilsKt.parseLeadingInt(this)

fun String.prefixOf(length: Int): String = StringUtilsKt.substringTo(this, length)

fun String.dropChars(count: Int): String = StringUtilsKt.substringFrom(this, count)

fun containsHanOrKana(text: String): Boolean = StringUtilsKt.containsHanOrKana(text)

fun isHanOrKanaOnly(text: String): Boolean = StringUtilsKt.isHanOrKanaOnly(text)

fun containsKeyword(text: String, keyword: String): Boolean = StringUtilsKt.containsKeyword(text, keyword)

/**
 * The cast to ArrayList is checked at run time but the String element type is not, so a wrong
 * element type only shows up when an element is read as a String.
 */
@Suppress("UNCHECKED_CAST")
fun splitWords(text: String): ArrayList<String> = StringUtilsKt.splitWords(text) as ArrayList<String>

/**
 * splitWords(this) resolves to the one-argument top-level function above, not to this extension,
 * so there is no recursion.
 */
@JvmName("splitWordsOf")
fun String.splitWords(): ArrayList<String> = splitWords(this)

/**
 * Only the Map type is checked; keys and values are taken as strings without a check.
 */
@Suppress("UNCHECKED_CAST")
fun parseUrlQuery(text: String): Map<String, String> = StringUtilsKt.parseUrlQuery(text) as Map<String, String>

fun resolveUrl(base: String, s: String): String = StringUtilsKt.resolveUrl(base, s)

fun stripHtmlComments(text: String): String = StringUtilsKt.stripHtmlComments(text)

fun unescapeHtml2(text: String): String = StringUtilsKt.unescapeHtml2(text)

fun toJsonObject(map: Map<*, *>): JSONObject = JsonPathKt.toJsonObject(map)

fun optArray(json: JSONObject, key: String): JSONArray = JsonUtils.optArray(json, key)

fun fetchUrl(url: String): String = StringUtilsKt.loadText(url, null, 1, null)

fun readFileContent(path: String): String = StringUtilsKt.readFileText(path)

fun writeText(text: String, path: String) = StringUtilsKt.writeText(text, path)

fun valueToString(value: Any): String? = ValueUtilsKt.asString(value)

/**
 * Whole numbers within Long range become Long, so 3.0 gives 3 and 3.5 stays 3.5. NaN fails the
 * floor test and infinity fails the range test, so both stay Double.
 */
fun jsonNumber(value: Double): Number = if (value == Math.floor(value) && Math.abs(value) < Long.MAX_VALUE) value.toLong() else value

fun fileExists(path: String): Boolean = StringUtilsKt.fileExists(path)

@JvmName("fileExistsAt")
fun String.fileExists(): Boolean = StringUtilsKt.fileExists(this)

fun deleteFile(path: String): Boolean = StringUtilsKt.deleteFile(path)

@JvmName("deleteFileAt")
fun String.deleteFile(): Boolean = StringUtilsKt.deleteFile(this)

fun String.parentDirectory(): String = StringUtilsKt.parentDirectory(this)

fun String.ensureDirectory(): Boolean = StringUtilsKt.ensureDirectory(this)

fun String.moveFile(destination: String): Boolean = StringUtilsKt.moveFile(this, destination)

fun ellipsize(text: String, v: TextView, ellipsisWidth: Int, maxLines: Int): String =
    StringUtilsKt.ellipsize(text, v, ellipsisWidth, maxLines)

@JvmName("ellipsizeIn")
fun String.ellipsize(v: TextView, ellipsisWidth: Int, lineCount: Int): String =
    StringUtilsKt.ellipsize(this, v, ellipsisWidth, lineCount)

fun measureText(text: String, p: Paint, maxWidth: Int): PopupSize = StringUtilsKt.measureText(text, p, maxWidth)

fun measureWrappedText(text: String, tf: Typeface?, textSize: Float, maxWidth: Int): PopupSize =
    StringUtilsKt.measureWrappedText(text, tf, textSize, maxWidth)

/**
 * Only Pair is checked; the ItemAction and String types of its parts are not.
 */
@Suppress("UNCHECKED_CAST")
fun parseActionPrefix(text: String): Pair<ItemAction, String> = StringUtilsKt.parseActionPrefix(text) as Pair<ItemAction, String>

fun addDays(date: Date, i: Int): Date = DateUtilsKt.addDays(date, i)

@JvmName("addDaysTo")
fun Date.addDays(i: Int): Date = DateUtilsKt.addDays(this, i)

fun Date.daysBetween(d: Date): Int = DateUtilsKt.daysBetween(this, d)

fun dateFromJson(json: JSONObject): Date = DateUtilsKt.dateFromJson(json)

@JvmName("dateFromJsonOf")
fun JSONObject.dateFromJson(): Date = DateUtilsKt.dateFromJson(this)

fun dateToJson(date: Date): JSONObject = DateUtilsKt.dateToJson(date)

@JvmName("dateToJsonOf")
fun Date.dateToJson(): JSONObject = DateUtilsKt.dateToJson(this)

fun formatIsoDate(date: Date): String = DateUtilsKt.formatIsoDate(date)

fun Date.formatLongDate(): String = DateUtilsKt.formatLongDate(this)

fun Date.formatShortDate(): String = DateUtilsKt.formatShortDate(this)

fun String.parseIsoDate(): Date = DateUtilsKt.parseIsoDate(this)

fun isNewerThan(date: Date, seconds: Int): Boolean = DateUtilsKt.isNewerThan(date, seconds)

@JvmName("isNewerThanBy")
fun Date.isNewerThan(seconds: Int): Boolean = DateUtilsKt.isNewerThan(this, seconds)

fun Date.isWithinSeconds(seconds: Int): Boolean = DateUtilsKt.isWithinSeconds(this, seconds)

fun androidx.appcompat.widget.SearchView.hideKeyboard() = SearchViewUtils.hideKeyboard(this)

fun androidx.appcompat.widget.SearchView.setSearchTextColor(color: Int) = SearchViewUtils.setTextColor(this, color)

fun android.widget.ProgressBar.applyProgressTint(color: Int) = ProgressTinter.tintProgress(this, color)

/**
 * context.showToast resolves to a showToast with a Context receiver, not to this two-argument
 * function.
 */
fun showToast(context: android.content.Context, text: String) = context.showToast(text)
