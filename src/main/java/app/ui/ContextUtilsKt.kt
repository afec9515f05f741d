/*
 * Context helpers for the UI: checking whether a service class is running, opening this app's
 * system settings page and showing a styled toast. showToast and both showMessage forms end in
 * makeToast, which places the toast near the top or bottom edge and restyles its icon and message
 * text.
 */
@file:JvmName("ContextUtilsKt")
package app.ui

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.talk.AppContext
import app.talk.DrawableIds

fun Context.isServiceRunning(serviceClass: Class<*>): Boolean {
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Integer.MAX_VALUE asks for every running service the system reports, and a match is made on
    // the fully qualified class name.
    for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
        if (serviceClass.name == service.service.className) {
            return true
        }
    }
    return false
}

fun Context.openAppSettings() {
    startActivity(Intent().apply {
        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        data = Uri.fromParts("package", packageName, null)
    })
}

@JvmOverloads fun Context.showToast(text: String, atBottom: Boolean = false, duration: Int = Toast.LENGTH_LONG) {
    makeToast(text, atBottom, duration)
}

// The default-arguments form the speech engine check calls: bit 1 of mask leaves atBottom at
// false, bit 2 the duration at LENGTH_LONG.
fun showMessage(context: Context, text: String, atBottom: Boolean, duration: Int, mask: Int, marker: Any?) =
    context.showToast(text, if (mask and 2 != 0) false else atBottom, if (mask and 4 != 0) Toast.LENGTH_LONG else duration)

// The same under the name the dictation panel calls it by.
@JvmName("showMessage\$default")
fun showMessageDefault(context: Context, text: String, atBottom: Boolean, duration: Int, mask: Int, marker: Any?) =
    showMessage(context, text, atBottom, duration, mask, marker)

fun Context.makeToast(text: String, atBottom: Boolean, duration: Int) {
    Toast.makeText(this, text, duration).apply {
        // The 60 dp y offset is measured inward from whichever edge the gravity picks.
        setGravity(
            if (atBottom) Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            else Gravity.TOP or Gravity.CENTER_HORIZONTAL,
            0, dpToPx(60))
        // When the toast has no view, the icon and text styling are skipped and the toast is shown
        // plain.
        view?.run {
            findViewById<ImageView>(android.R.id.icon)?.run {
                setImageResource(DrawableIds.toastIcon)
            }
            val messageTextView: TextView? = findViewById(android.R.id.message)
            messageTextView?.run {
                typeface = AppContext.instance.typefaces().regular()
                textSize = AppContext.instance.textStyles().caption().size()
            }
        }
        show()
    }
}
