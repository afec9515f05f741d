/*
 * Shows one button per tag from a ChoiceProvider and highlights the button whose text matches the
 * selected tag. Each rebuild, on activity creation and on every resume, copies the provider's tags
 * into the view model, empties the button container and inflates fresh buttons. A click stores the
 * tag as selected, forwards it to the provider and restyles every button. View lookups go through
 * a per-id cache that is emptied when the view is destroyed. The provider must be set before a
 * rebuild for any buttons to appear.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import app.talk.LayoutIds
import app.talk.ViewIds

import com.dalvizo.MyButton

class ChoiceFragment() : BasePageFragment() {

    /**
     * Holds the tag list last read from the provider; it is obtained through ViewModelProviders,
     * so it is scoped to this fragment.
     */
    class ChoiceViewModel(
    ) : ViewModel() {

        val items = ArrayList<String>()
    }

    interface ChoiceProvider {
        fun getTags(): ArrayList<String>?
        fun onTagClick(tag: String, view: View)
    }

    private lateinit var viewModel: ChoiceViewModel

    fun getViewModel(): ChoiceViewModel { return viewModel }

    private var provider: ChoiceProvider? = null

    public fun getProvider(): ChoiceProvider? { return provider }

    /**
     * An empty string means nothing is selected; no button matches it unless a tag is itself
     * empty.
     */
    private var selected = ""

    fun getSelected(): String { return selected }

    fun setSelected(q: String) { selected = q }

    fun isSelectionEnabled(): Boolean  { return false }

    /**
     * Call this only while the view exists, because updateButtonTypes casts the container lookup
     * to a non-null LinearLayout.
     */
    fun clearSelection() {
        selected = ""
        updateButtonTypes()
    }

    fun setProvider(p: ChoiceProvider?) { provider = p }

    fun setViewModel(r: ChoiceViewModel) { viewModel = r }

    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)

        // --- View model and data
        viewModel = ViewModelProviders.of(this).get(ChoiceViewModel::class.java)
        setViewModel(viewModel)

        // --- Fragment argument
        val args = arguments

    }

    override fun onResume() {
        super.onResume()



        // Rebuilding on every resume shows tags that the provider changed while the fragment was
        // paused.
        rebuildButtons()

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(LayoutIds.fragmentChoice, container, false)
        activity

        return v


    }

    /**
     * A missing provider or null tags leave the container empty. Buttons are inflated only under a
     * HostActivity. Example: tags ["a","b"] with "b" selected give two buttons, and the second is
     * styled Info.
     */
    private fun rebuildButtons() {


        viewModel.items.clear()
        viewModel.items.addAll(provider?.getTags() ?: ArrayList<String>())

        (findView(ViewIds.buttonContainer) as LinearLayout).removeAllViews()

        val main = activity as? HostActivity

        if (main != null) {
            for (tag in viewModel.items) {
                // The button is inflated with a null root, so its XML layout params are dropped;
                // they are set explicitly below.
                val btn = main.layoutInflater.inflate(
                    LayoutIds.choiceButton, null
                ) as MyButton
                (findView(ViewIds.buttonContainer) as LinearLayout).addView(btn)

                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // A 4dp margin on each side puts 8dp between neighbouring buttons.
                layoutParams.setMargins(4.dpToPx(), 0, 4.dpToPx(), 0)
                btn.layoutParams = layoutParams
                btn.text = tag
                btn.setCircleCorner(false)

                btn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The selection is stored before the provider is called, so the provider
                        // can read getSelected(); restyling comes last so it shows the new choice.
                        setSelected(tag)
                        provider?.onTagClick(tag, v)
                        updateButtonTypes()
                    }

                })




            }
        }
        updateButtonTypes()
    }

    private fun updateButtonTypes() {
        val noOfButtons = (findView(ViewIds.buttonContainer) as LinearLayout).childCount

        // Every MyButton whose text equals the selected tag gets Info and the rest get Default, so
        // duplicate tags are highlighted together.
        for (i in 0..noOfButtons-1) {
            val btn = (findView(ViewIds.buttonContainer) as LinearLayout).getChildAt(i)
            if (btn is MyButton) {
                btn.setType(if (btn.getText() == selected) MyButton.Type.Info else MyButton.Type.Default)
            }
        }
    }

    private val viewCache = mutableMapOf<Int, View>()
    override fun clearCachedViews() {
        viewCache.clear()
    }
    /**
     * Returns the cached view, or else looks the id up in the current view and caches only a found
     * result; returns null when no view exists.
     */
    fun findView(id: Int): View? {
        viewCache[id]?.let { return it }
        val view = this.getView()?.findViewById<View>(id) ?: return null
        viewCache[id] = view
        return view
    }

    /**
     * The first build waits until the activity exists, since buttons are inflated only through a
     * HostActivity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) = super.onActivityCreated(savedInstanceState).also {
        // Button UI
        rebuildButtons()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache stops a recreated view from being served views from the destroyed
        // hierarchy.
        clearCachedViews()
    }
}
