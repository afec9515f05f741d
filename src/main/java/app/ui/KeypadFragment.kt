/*
 * Builds a 36-key keypad (a to z, then 0 to 9) when hosted by a HostActivity, and records each
 * key's view and character in a ViewModel map keyed by view id. Touching a key shows a sticky tip
 * above it on press, then hides it and reports the key on release; a cancelled touch only hides
 * the tip. showKeyTip and notifyKeyTapped reach the same keys by character by scanning that map.
 * The tip controller is built on first use, relaid out on configuration change, and released in
 * onDestroyView. onCreate must obtain the ViewModel before onCreateView fills its map.
 */
package app.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import androidx.collection.arrayMapOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import app.talk.AppContext
import app.talk.LayoutIds
import app.talk.ViewIds
import com.dalvizo.MyButton

class KeypadFragment : BasePageFragment() {
    /**
     * Backing field for controller: null until the getter first builds it, and set back to null in
     * onDestroyView so the next view gets a fresh one.
     */
    private var overlayController: ConstraintTip? = null
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit  var viewModel: KeypadViewModel
    /**
     * Looked up on the parent fragment first, then on the activity; if neither implements it, taps
     * are not reported.
     */
    interface KeypadListener {
        fun onKeyChosen(key: Char, view: View)
    }

    /**
     * updateHostState runs here, in onResume and after each configuration change.
     */
    override fun onShown() {
        updateHostState()
    }

    /**
     * Always false for this page.
     */
    override fun canGoBack(): Boolean {
        return false
    }

    /**
     * Held by ViewModelProviders for this fragment, so the same instance and map are returned to
     * later onCreate calls of the same fragment owner.
     */
    class KeypadViewModel : ViewModel() {
        /**
         * Each value is a small map with "view" holding the key's View and "value" holding its
         * Char; the outer key is that view's id.
         */
        val keyMap = ArrayMap<Int, ArrayMap<String, Any>>()
    }

    fun updateHostState() {
        val isPhone = activity is HostActivity
    }

    // Created lazily once the fragment is attached to a HostActivity
    val controller: ConstraintTip
        get() {
            // Only a HostActivity can supply the overlay host; callers must use controller only
            // while attached to one, otherwise the field stays null and the !! below throws
            // NullPointerException.
            if (overlayController == null) {
                val act = activity
                if (act is HostActivity) {
                    val host = act.overlayHost()
                    overlayController = ConstraintTip(act, host)
                }
            }
            return overlayController!!
        }

    fun showKeyTip(keyChar: Char) {
        // Scans every entry rather than looking up by id, because the lookup is by character; with
        // the map built in onCreateView each character occurs once, so showKeyTip('q') shows "q"
        // above the keyQ view, and an unknown character shows nothing.
        for (pair in viewModel.keyMap.entries) {
            val map = pair.value
            // Every entry stores a Char under "value", so this cast holds for entries added in
            // onCreateView.
            val value = map["value"] as Char
            if (value == keyChar) {
                val view = map["view"] as View
                controller.showTimed(view, value.toString(), OverlayBase.Placement.TOP)
            }
        }
    }

    /**
     * Reports a key by character as if it had been tapped, without any tip; nothing happens if no
     * entry matches or no listener is found.
     */
    fun notifyKeyTapped(keyChar: Char) {
        for (pair in viewModel.keyMap.entries) {
            val map = pair.value
            val value = map["value"] as Char
            if (value == keyChar) {
                val view = map["view"] as View
                val listener = (parentFragment as? KeypadListener)
                    ?: (activity as? KeypadListener)
                listener?.onKeyChosen(value, view)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Uses ?. so a configuration change never creates a controller; only an existing one is
        // relaid out.
        overlayController?.relayout()
        updateHostState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(KeypadViewModel::class.java)
        arguments
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(LayoutIds.keypadFragment, container, false)
        val act = activity

        // Outside a HostActivity the inflated layout is returned with no entries added and no
        // touch listeners set.
        if (act is HostActivity) {
            // Each onCreateView writes the same 36 ids, so the entries are replaced on recreation
            // rather than added again; the !! makes inflation fail if the layout lacks any key id.
            viewModel.keyMap[ViewIds.keyA] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyA)!!, "value" to 'a')
            viewModel.keyMap[ViewIds.keyB] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyB)!!, "value" to 'b')
            viewModel.keyMap[ViewIds.keyC] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyC)!!, "value" to 'c')
            viewModel.keyMap[ViewIds.keyD] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyD)!!, "value" to 'd')
            viewModel.keyMap[ViewIds.keyE] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyE)!!, "value" to 'e')
            viewModel.keyMap[ViewIds.keyF] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyF)!!, "value" to 'f')
            viewModel.keyMap[ViewIds.keyG] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyG)!!, "value" to 'g')
            viewModel.keyMap[ViewIds.keyH] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyH)!!, "value" to 'h')
            viewModel.keyMap[ViewIds.keyI] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyI)!!, "value" to 'i')
            viewModel.keyMap[ViewIds.keyJ] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyJ)!!, "value" to 'j')
            viewModel.keyMap[ViewIds.keyK] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyK)!!, "value" to 'k')
            viewModel.keyMap[ViewIds.keyL] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyL)!!, "value" to 'l')
            viewModel.keyMap[ViewIds.keyM] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyM)!!, "value" to 'm')
            viewModel.keyMap[ViewIds.keyN] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyN)!!, "value" to 'n')
            viewModel.keyMap[ViewIds.keyO] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyO)!!, "value" to 'o')
            viewModel.keyMap[ViewIds.keyP] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyP)!!, "value" to 'p')
            viewModel.keyMap[ViewIds.keyQ] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyQ)!!, "value" to 'q')
            viewModel.keyMap[ViewIds.keyR] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyR)!!, "value" to 'r')
            viewModel.keyMap[ViewIds.keyS] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyS)!!, "value" to 's')
            viewModel.keyMap[ViewIds.keyT] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyT)!!, "value" to 't')
            viewModel.keyMap[ViewIds.keyU] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyU)!!, "value" to 'u')
            viewModel.keyMap[ViewIds.keyV] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyV)!!, "value" to 'v')
            viewModel.keyMap[ViewIds.keyW] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyW)!!, "value" to 'w')
            viewModel.keyMap[ViewIds.keyX] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyX)!!, "value" to 'x')
            viewModel.keyMap[ViewIds.keyY] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyY)!!, "value" to 'y')
            viewModel.keyMap[ViewIds.keyZ] = arrayMapOf("view" to root.findViewById<View>(ViewIds.keyZ)!!, "value" to 'z')
            viewModel.keyMap[ViewIds.key0] = arrayMapOf("view" to root.findViewById<View>(ViewIds.key0)!!, "value" to '0')
            viewModel.keyMap[ViewIds.key1] = arrayMapOf("view" to root.findViewById<View>(ViewIds.key1)!!, "value" to '1')
            viewModel.keyMap[ViewIds.key2] = arrayMapOf("view" to root.findViewById<View>(ViewIds.key2)!!, "value" to '2')
            viewModel.keyMap[ViewIds.key3] = arrayMapOf("view" to root.findViewById<View>(ViewIds.key3)!!, "value" to '3')
            viewModel.keyMap[ViewIds.key4] = arrayMapOf("view" to root.findViewById<View>(ViewIds.key4)!!, "value" to '4')
            viewModel.keyMap[ViewIds.key5] = arrayMapOf("view" to root.findViewById<View>(ViewIds.key5)!!, "value" to '5')
            viewModel.keyMap[ViewIds.key6] = arrayMapOf("view" to root.findViewById<View>(ViewIds.key6)!!, "value" to '6')
            viewModel.keyMap[ViewIds.key7] = arrayMapOf("view" to root.findViewById<View>(ViewIds.key7)!!, "value" to '7')
            viewModel.keyMap[ViewIds.key8] = arrayMapOf("view" to root.findViewById<View>(ViewIds.key8)!!, "value" to '8')
            viewModel.keyMap[ViewIds.key9] = arrayMapOf("view" to root.findViewById<View>(ViewIds.key9)!!, "value" to '9')

            val appContext = AppContext.instance

            // One listener object is shared by all key buttons; it tells keys apart by v.id
            // through keyMap.
            val touchListener = object : View.OnTouchListener {
                private fun onPress(v: View) {
                    // A view whose id is not in keyMap is ignored, so no tip is shown.
                    val map = viewModel.keyMap[v.id]
                    if (map != null) {
                        val value = map["value"] as Char
                        val controller = this@KeypadFragment.controller
                        controller.showSticky(v, value.toString(), OverlayBase.Placement.TOP)
                    }
                }

                // Hides the tip before notifying, so the listener runs with no tip showing.
                private fun onRelease(v: View) {
                    val map = viewModel.keyMap[v.id]
                    if (map != null) {
                        val value = map["value"] as Char

                        controller.hide()
                        // Same listener lookup as notifyKeyTapped: parent fragment first, then
                        // activity.
                        val listener = (parentFragment as? KeypadListener)
                            ?: (activity as? KeypadListener)
                        listener?.onKeyChosen(value, v)
                    }
                }

                // A cancelled gesture hides the tip but reports no key.
                private fun onCancel(v: View) {
                    controller.hide()
                }

                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    // Only down, up and cancel are handled; move and other actions leave the tip
                    // as it is.
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> onPress(v)
                        MotionEvent.ACTION_UP -> onRelease(v)
                        MotionEvent.ACTION_CANCEL -> onCancel(v)
                    }
                    // Returning false leaves the event unconsumed, so the view's own touch
                    // handling still receives it.
                    return false
                }
            }

            for (viewId in viewModel.keyMap.keys) {
                viewModel.keyMap[viewId]?.let { m ->
                    (m["view"]).let { v ->
                        if (v is MyButton) {
                            v.setType(MyButton.Type.Default)
                            v.setTypeface(appContext.fonts().typeface())
                            v.setTextSize(appContext.sizes().button().textSize())
                            v.setOnTouchListener(touchListener)
                        }
                    }
                }
            }
        }

        return root
    }

    override fun onDestroyView() {
        // Clears the anchor before dropping the reference; the next controller access builds a new
        // one for the new view.
        overlayController?.clearAnchor()
        overlayController = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        updateHostState()
    }

}
