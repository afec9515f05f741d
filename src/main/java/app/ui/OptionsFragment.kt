/*
 * Adapts SettingsFragment to the ItemSource naming. The source is stored as the fragment's
 * SettingsListener, and getItemSource hands it back only when it implements ItemSource. The
 * interface's default methods chain each base callback through a series of names, so whichever
 * name an implementer overrides is reached by the base fragment's calls.
 */
package app.ui

import com.dalvizo.SettingsFragment

/**
 * The settings list of the option popups (ActionDialog's content) under the name the newer code
 * gives it: the same list, with its rows and changes going to an ItemSource.
 */
class OptionsFragment : SettingsFragment() {

    /**
     * Supplies the rows and gets the changes. The implementers name the calls differently; each
     * default hands on to the next name, so the one overridden is reached. Rows without a value
     * for a key simply lack that key.
     */
    interface ItemSource : SettingsFragment.SettingsListener {
        /**
         * Entries with null values are dropped because the base type's maps hold non-null Any. For
         * example, the row {title=A, value=null} becomes {title=A}.
         */
        override fun buildSettings(): ArrayList<out MutableMap<String, Any>> =
            ArrayList(getSettingsItems().map { row ->
                val copy = HashMap<String, Any>()
                for ((k, v) in row) if (v != null) copy[k] = v
                copy
            })
        fun getSettingsItems(): List<@JvmWildcard Map<String, @JvmWildcard Any?>> = buildOptions()
        fun buildOptions(): List<Map<String, Any?>> = ArrayList()

        /**
         * The base callback carries only one value, so the new value is passed as both value and
         * orig.
         */
        override fun onSettingChanged(key: String, value: Any) { onValueChanged(key, value, value) }
        fun onValueChanged(key: String, value: Any, orig: Any) { onOptionChanged(key, value, orig) }
        fun onOptionChanged(key: String, value: Any, orig: Any) {}

        override fun showPopupContent() { refreshSheet() }
        fun refreshSheet() { refreshPopup() }
        fun refreshPopup() {}

        fun hideKeyboard() {}
    }

    /**
     * A listener set through setListener that is not an ItemSource gives null here instead of a
     * cast error.
     */
    fun getItemSource(): ItemSource? = getListener() as? ItemSource

    fun setItemSource(source: ItemSource?) = setListener(source)

    /** Called as the popup opens: the rows are read again from the source. */
    fun onShown() = reload()

    fun reloadItems() = reload()

    fun consumeBack(): Boolean = onBackPressed()
}
