/*
 * Fills LinearLayout bars with image and text buttons built from maps of keyed values, and fills a
 * segmented group with selectable options. Each set call clears the target container, and for the
 * bars the matching tracking list, before rebuilding, so a second call replaces the buttons rather
 * than appending. Within a bar, an item whose "image" is a Drawable yields an image button and one
 * whose "title" is a String yields a text button, so an item with both produces two views sharing
 * one action. Enabled buttons use the item's "color" or the theme's button color, disabled ones
 * the theme's disabled color. A click hands the item map and the clicked view to the item's
 * action.
 */
package app.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.talk.AppContext
import com.dalvizo.MyIconButton
import com.dalvizo.MyImageButton
import com.dalvizo.base.MySegmentedGroup
import com.dalvizo.base.NavButtonAction

/**
 * Builds the primary/secondary button bars used inside activities.
 * Keeps track of created buttons; the secondary ones are exposed to callers.
 */
class ButtonBarBuilder(private val context: Context) {

    /**
     * Views added by setPrimaryButtons in insertion order; emptied at the start of each call.
     */
    private val primaryButtons = ArrayList<View>()
    /**
     * Readable by callers; holds only the views from the latest setSecondaryButtons call, with an
     * item's image button before its text button.
     */
    val secondaryButtons = ArrayList<View>()

    /**
     * A null bar returns before anything is cleared; a null button list still clears the list and
     * the bar, leaving it empty.
     */
    fun setPrimaryButtons(libar: LinearLayout?, buttons: ArrayList<Map<String, Any>>?) {
        if (libar == null) return
        primaryButtons.clear()
        libar.removeAllViews()
        buttons?.forEach { item ->
            val title = item["title"]
            val image = item["image"]
            // The two checks are independent and the image check runs first, so an item with both
            // keys places its image to the left of its text.
            if (image is Drawable) {
                addPrimaryImageButton(item, image, libar)
            }
            if (title is String) {
                addPrimaryTextButton(item, title, libar)
            }
        }
        libar.requestLayout()
    }

    private fun addPrimaryImageButton(item: Map<String, Any>, image: Drawable, libar: LinearLayout) {
        val action = item["action"] as? NavButtonAction
        // A missing or non-Boolean "enabled" counts as enabled, and a "color" that is not an Int
        // falls back to the theme color.
        val enabled = item["enabled"] as? Boolean ?: true
        val color = if (enabled) {
            item["color"] as? Int ?: AppContext.instance.theme().buttonColor()
        } else {
            AppContext.instance.theme().disabledColor()
        }
        val imageView = MyImageButton(context)
        imageView.setImageDrawable(image)
        imageView.setColorFilter(color)
        libar.addView(imageView)
        primaryButtons.add(imageView)
        // A fixed 30 by 30 dp box with 10 dp on each side, so each image button takes 50 dp of the
        // bar's width.
        val lp = LinearLayout.LayoutParams(dpToPx(30), dpToPx(30)).apply {
            setMargins(dpToPx(10), 0, dpToPx(10), 0)
            gravity = Gravity.CENTER_VERTICAL
        }
        imageView.layoutParams = lp
        imageView.isEnabled = enabled
        // With no NavButtonAction under "action", the click does nothing.
        imageView.setOnClickListener { v -> action?.invoke(item, v) }
    }

    private fun addPrimaryTextButton(item: Map<String, Any>, title: String, libar: LinearLayout) {
        val bold = item["bold"] as? Boolean ?: false
        val action = item["action"] as? NavButtonAction
        val enabled = item["enabled"] as? Boolean ?: true
        val color = if (enabled) {
            item["color"] as? Int ?: AppContext.instance.theme().buttonColor()
        } else {
            AppContext.instance.theme().disabledColor()
        }
        val textView = MyIconButton(context)
        textView.textSize = AppContext.instance.settings().textSizes().button()
        textView.text = title
        textView.isBoldText = bold
        textView.setTextColor(color)

        libar.addView(textView)
        primaryButtons.add(textView)
        // Primary text buttons size to their content, with only a 3 dp gap on the right.
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(0, 0, dpToPx(3), 0)
            gravity = Gravity.CENTER_VERTICAL
        }
        textView.layoutParams = lp
        textView.isEnabled = enabled
        textView.setOnClickListener { v -> action?.invoke(item, v) }
    }

    fun setSecondaryButtons(libar: LinearLayout?, buttons: ArrayList<Map<String, Any>>?) {
        if (libar == null) return
        secondaryButtons.clear()
        libar.removeAllViews()
        buttons?.forEach { item ->
            val title = item["title"]
            val image = item["image"]
            if (image is Drawable) {
                addSecondaryImageButton(item, image, libar)
            }
            if (title is String) {
                addSecondaryTextButton(item, title, libar)
            }
        }
        libar.requestLayout()
    }

    private fun addSecondaryImageButton(item: Map<String, Any>, image: Drawable, libar: LinearLayout) {
        val action = item["action"] as? NavButtonAction
        val enabled = item["enabled"] as? Boolean ?: true
        val color = if (enabled) {
            item["color"] as? Int ?: AppContext.instance.theme().buttonColor()
        } else {
            AppContext.instance.theme().disabledColor()
        }
        val imageView = MyImageButton(context)
        imageView.setImageDrawable(image)
        imageView.setColorFilter(color)
        libar.addView(imageView)
        secondaryButtons.add(imageView)
        val lp = LinearLayout.LayoutParams(dpToPx(30), dpToPx(30)).apply {
            setMargins(dpToPx(10), 0, dpToPx(10), 0)
            gravity = Gravity.CENTER_VERTICAL
        }
        imageView.layoutParams = lp
        imageView.isEnabled = enabled
        imageView.setOnClickListener { v -> action?.invoke(item, v) }
    }

    private fun addSecondaryTextButton(item: Map<String, Any>, title: String, libar: LinearLayout) {
        val bold = item["bold"] as? Boolean ?: false
        val action = item["action"] as? NavButtonAction
        val enabled = item["enabled"] as? Boolean ?: true
        val color = if (enabled) {
            item["color"] as? Int ?: AppContext.instance.theme().buttonColor()
        } else {
            AppContext.instance.theme().disabledColor()
        }
        val textView = MyIconButton(context)
        textView.textSize = AppContext.instance.settings().textSizes().button()
        textView.text = title
        textView.isBoldText = bold
        textView.setTextColor(color)
        libar.addView(textView)
        secondaryButtons.add(textView)
        // Width is fitted to the measured title, with extra room for bold text
        val cw = measureWrappedText(title, textView.typeface, textView.textSize, Int.MAX_VALUE).width()
        // The width is the measured title width plus 1 dp, plus 2 more dp when bold. A 40 dp title
        // gets 41 dp, or 43 dp if bold.
        val lp = LinearLayout.LayoutParams(
            cw + dpToPx(1) + if (bold) dpToPx(2) else 0,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(dpToPx(3), 0, dpToPx(7), 0)
            gravity = Gravity.CENTER_VERTICAL
        }
        textView.layoutParams = lp
        textView.isEnabled = enabled
        textView.setOnClickListener { v -> action?.invoke(item, v) }
    }

    /**
     * Colors are applied on every call, even when the group ends up hidden. Null options hide the
     * group, but an empty list shows it with no buttons. Each option must hold a String "title"
     * and a NavButtonAction "action", since those casts are not safe casts and throw otherwise.
     * refresh runs in both branches.
     */
    fun setSegmentedOptions(segments: MySegmentedGroup?, options: ArrayList<Map<String, Any>>?) {
        if (segments == null) return
        segments.removeAllViews()
        val appColors = AppContext.INSTANCE
        segments.setColors(appColors.theme().primaryColor(), appColors.theme().secondaryColor())
        if (options != null) {
            segments.visibility = View.VISIBLE
            options.forEach { option ->
                val title = option["title"] as String
                val action = option["action"] as NavButtonAction
                // "selected" may be absent; only an explicit true checks the button.
                val checked = option["selected"] as Boolean?
                val button = segments.addButton(title, false)
                // An option for which addButton returns null gets no listener and cannot be
                // checked.
                if (button != null) {
                    button.setOnClickListener(ActionClickListener(action, option))
                    if (checked != null && checked) {
                        segments.check(button.id)
                    }
                }
            }
        } else {
            segments.visibility = View.GONE
        }
        segments.refresh()
    }

    /**
     * A null label returns with no change.
     */
    fun setLabelText(label: TextView?, text: String) {
        if (label == null) return
        // Non-empty text also sets the primary color, while empty text becomes a single space and
        // leaves the label's current color.
        val finalText = if (text.isNotEmpty()) {
            label.setTextColor(AppContext.instance.theme().primaryColor())
            text
        } else {
            " "
        }
        label.text = finalText
    }

    /**
     * Passes the option map and the clicked view to the action, the same way the bar buttons'
     * click lambdas do.
     */
    private class ActionClickListener(
        private val action: NavButtonAction,
        private val data: Map<String, Any>
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            action.invoke(data, v)
        }
    }
}
