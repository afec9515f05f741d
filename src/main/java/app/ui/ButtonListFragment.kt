/*
 * Shows a titled vertical list of buttons built from a ButtonListSource that must first be set
 * with setSource. updateButtons reads the title, title height and items from the source, rebuilds
 * the buttons from scratch and wires each one to hand its item back through onItemClicked. It runs
 * from onActivityCreated, onShown and onResume, so the list follows what the source returns at
 * each of those points. Views are looked up through a per-id cache that is emptied when the view
 * hierarchy is destroyed.
 */
package app.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import app.talk.AppContext
import app.talk.LayoutIds
import app.talk.ViewIds
import com.dalvizo.MyButton

class ButtonListFragment : BasePageFragment() {

    class ButtonListViewModel : ViewModel()

    lateinit var viewModel: ButtonListViewModel
    private var source: ButtonListSource? = null
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * Converted from 50 dp once, when the fragment object is constructed.
     */
    private val buttonHeight = dpToPx(50)

    interface ButtonListSource {
        fun title(): String
        fun titleHeight(): Int
        fun items(): ArrayList<Pair<*, *>>
        fun onItemClicked(item: Pair<*, *>)
    }

    fun isDismissible(): Boolean = false

    private class ButtonClickListener(
        private val source: ButtonListSource,
        private val item: Pair<*, *>
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            source.onItemClicked(item)
        }
    }

    fun setSource(source: ButtonListSource) { this.source = source }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ButtonListViewModel::class.java)
        arguments
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(LayoutIds.fragmentButtonList, container, false)
        activity
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        renderButtons()
    }

    override fun onShown() {
        renderButtons()
    }

    private fun renderButtons() {
        updateButtons()
    }

    private fun updateButtons() {
        // Does nothing while detached from a HostActivity or before setSource, so an early
        // lifecycle call leaves the list empty.
        val act = activity as? HostActivity ?: return
        val src = source ?: return

        val titleView = findViewCached(ViewIds.titleText) as TextView
        titleView.text = src.title()

        val titleHeight = src.titleHeight()
        titleView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, titleHeight)

        // Because the container is emptied before any buttons are added, the repeated calls from
        // onShown and onResume replace the buttons instead of appending to them.
        val items = src.items()
        (findViewCached(ViewIds.buttonContainer) as LinearLayout).removeAllViews()
        for (item in items) {
            // Inflated with no parent, so the layout params are set below, after the button has
            // been added.
            val button = act.layoutInflater.inflate(
                LayoutIds.menuButton, null) as MyButton
            // item.first must be a String; parseActionPrefix splits it into an action and the
            // label text, and a Delete action gets the warning style while any other action gets
            // the default one.
            val parsed = parseActionPrefix(item.first as String)
            val buttonType = when(parsed.first) {
                ItemAction.Delete -> MyButton.ButtonType.Warning
                else -> MyButton.ButtonType.Default
            }
            button.setType(buttonType)
            button.text = parsed.second
            button.setTextColor(Color.BLACK)
            button.setTextSize(AppContext.instance.textStyles().body().size())
            button.typeface = AppContext.instance.typefaces().bold()
            button.setOnClickListener(ButtonClickListener(src, item))

            val container = findViewCached(ViewIds.buttonContainer) as LinearLayout
            container.addView(button)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                buttonHeight
            )
            params.setMargins(dpToPx(20), dpToPx(3),
                dpToPx(20), dpToPx(3))
            button.layoutParams = params
        }
    }

    override fun onResume() {
        super.onResume()
        updateButtons()
    }

    override fun clearCachedViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache here keeps it from handing back views of the old hierarchy after
        // onCreateView builds a new one.
        clearCachedViews()
    }

    /**
     * Only non-null results are cached, so an id missing from the current view is looked up again
     * on every call.
     */
    fun findViewCached(id: Int): View? {
        var v = viewCache[id]
        if (v == null) {
            v = this.view?.findViewById<View>(id)
            if (v != null) {
                viewCache[id] = v
            }
        }
        return v
    }

    fun getButtonHeight(): Int = buttonHeight
}
