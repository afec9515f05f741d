/*
 * Renders a drawable into a bitmap of the requested pixel size and shows that bitmap on the image
 * button.
 */
package app.ui

import android.graphics.drawable.Drawable
import android.widget.ImageButton
import androidx.core.graphics.drawable.toBitmap

fun ImageButton.setButtonIcon(drawable: Drawable, width: Int, height: Int) {
    setImageBitmap(drawable.toBitmap(width, height))
}
