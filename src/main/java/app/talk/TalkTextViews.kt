/*
 * Lets Kotlin code call the Java helper either as an extension or as a plain function; both pass
 * every argument on unchanged.
 */
package app.talk

import android.widget.TextView

/** The Kotlin list screens' forms of TextViewExtensionsKt.setHighlightedInfoWithTitle. */
fun TextView.setHighlightedInfoWithTitle(trailingSpacing: Int, title: String, info: String) =
    TextViewExtensionsKt.setHighlightedInfoWithTitle(this, trailingSpacing, title, info)

/**
 * Given its own JVM name because on the JVM the extension above has the same parameter types.
 */
@JvmName("setHighlightedInfoWithTitleOf")
fun setHighlightedInfoWithTitle(textView: TextView, trailingSpacing: Int, title: String, info: String) =
    TextViewExtensionsKt.setHighlightedInfoWithTitle(textView, trailingSpacing, title, info)
