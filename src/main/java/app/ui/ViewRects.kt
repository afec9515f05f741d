/*
 * Thin aliases over ViewUtils: isRemoved is true for INVISIBLE or GONE, and setBounds replaces v's
 * layout params.
 */
package app.ui

import android.graphics.Rect
import android.view.View

// The word test's names for the frame helpers of ViewUtils; rects are in window coordinates.

fun isRemoved(v: View): Boolean = ViewUtils.isHidden(v)

fun visibleRect(v: View): Rect = ViewUtils.visibleBounds(v)

/** The frame of v relative to bounds. */
fun localRect(v: View, bounds: Rect): Rect = ViewUtils.boundsIn(v, bounds)

fun setBounds(v: View, r: Rect) = ViewUtils.setFrame(v, r)
