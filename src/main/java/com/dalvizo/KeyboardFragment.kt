/*
 * Maps each key view in the inflated keyboard layout to one character (a to z, then 0 to 9) in a
 * map held by the ViewModel. It also styles the MyButton keys and gives them one shared touch
 * listener. showPopupFor and notifyKeyListener both scan that map for entries whose character
 * matches: the first shows a tooltip above the key's view, the second forwards the character and
 * view to a KeyListener. The popup is built lazily. onDestroyView releases the popup and empties
 * the map, so both are rebuilt after the next onCreateView; vm must be assigned in onCreate before
 * any of this runs.
 */
package com.dalvizo

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalvizo.talkdict.App
import com.dalvizo.talkdict.LayoutIds
import com.dalvizo.talkdict.ViewIds

class KeyboardFragment : BaseFragment2() {

    /**
     * Emptied through clearViews, which onDestroyView calls after super.onDestroyView.
     */
    private var views: HashMap<Any, Any>? = null

    override fun clearViews() {
        views?.clear()
    }

    override fun onHidden() {
    }

    override val isHandled: Boolean
        get() = false

    private var popup: TooltipPopup? = null

    /**
     * Builds the popup on the first call, anchored in the POP_HOST view of a HostActivity, and
     * returns that same instance until onDestroyView nulls it. If the host is not a HostActivity
     * and no popup exists yet, the !! throws NullPointerException, so callers need a HostActivity
     * host.
     */
    fun getPopup(): TooltipPopup {
        if (popup == null && activity is HostActivity) {
            popup = TooltipPopup(activity as HostActivity, (activity as HostActivity).findViewById<View>(ViewIds.POP_HOST) as ViewGroup)
        }
        return popup!!
    }

    /**
     * Implemented by the parent fragment or the activity to receive key presses forwarded by
     * notifyKeyListener.
     */
    interface KeyListener {
        fun onKeyPressed(k: Char, view: View?)
    }

    /**
     * Obtained through ViewModelProviders, so it can outlive the fragment's view; entries still
     * last only from onCreateView to onDestroyView, which clears them.
     */
    class MyViewModel : ViewModel() {

        // view id -> map holding the key's "view" and its character "value"
        val keys = HashMap<Int, HashMap<String, Any>>()

    }

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var vm: MyViewModel

    /**
     * Returns early when the host is not a HostActivity; called from onResume.
     */
    fun checkHost() {
        if (!(activity is HostActivity)) {
            return
        }
    }

    /**
     * bring up tooltip for key
     */
    fun showPopupFor(c: Char) {
        // Checks every entry rather than stopping at a hit, so each key whose character equals c
        // gets the tooltip. For example, showPopupFor('q') finds the entry stored under ViewIds.kq
        // and shows "q" above that view; a character with no key does nothing.
        vm.keys.forEach { (id, map) ->
            val k = map["value"] as Char
            if (k == c) {
                val view = map["view"] as View
                getPopup().show(view, k.toString(), Tooltips.TooltipPosition.TOP)
            }
        }
    }

    /**
     * passes the key and its view to the parent fragment or activity that listens for keys
     */
    fun notifyKeyListener(c: Char) {
        vm.keys.forEach { (id, map) ->
            val k = map["value"] as Char
            if (k == c) {
                val view = map["view"] as View
                // Prefers the parent fragment: a nested keyboard reports to its parent even when
                // the activity also implements KeyListener.
                var listener: Any? = parentFragment
                if (listener == null || listener !is KeyListener) {
                    listener = activity
                    // Neither the parent fragment nor the activity implements KeyListener, so the
                    // press is dropped.
                    if (listener == null || listener !is KeyListener) {
                        listener = null
                    }
                }
                if (listener != null && listener is KeyListener) {
                    (listener as KeyListener).onKeyPressed(k, view)
                }
            }
        }
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Only an existing popup is told about the change; none is created here.
        popup?.handleConfigurationChange()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same MyViewModel comes back while the fragment's owner
        // keeps it.
        vm = ViewModelProviders.of(this).get(MyViewModel::class.java)

        arguments?.apply {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(LayoutIds.fragment_keyboard, container, false)

        // Keys are registered only under a HostActivity; otherwise the map stays empty, and
        // showPopupFor and notifyKeyListener match nothing.
        if (activity is HostActivity) {
            // Each key id must exist in the layout, or the !! throws. The entry stores the view
            // under "view" and its character under "value", the two keys read back by showPopupFor
            // and notifyKeyListener.
            view.findViewById<View>(ViewIds.ka)!!.apply {
                vm.keys[ViewIds.ka] = hashMapOf("view" to this, "value" to 'a')
            }
            view.findViewById<View>(ViewIds.kb)!!.apply {
                vm.keys[ViewIds.kb] = hashMapOf("view" to this, "value" to 'b')
            }
            view.findViewById<View>(ViewIds.kc)!!.apply {
                vm.keys[ViewIds.kc] = hashMapOf("view" to this, "value" to 'c')
            }
            view.findViewById<View>(ViewIds.kd)!!.apply {
                vm.keys[ViewIds.kd] = hashMapOf("view" to this, "value" to 'd')
            }
            view.findViewById<View>(ViewIds.ke)!!.apply {
                vm.keys[ViewIds.ke] = hashMapOf("view" to this, "value" to 'e')
            }
            view.findViewById<View>(ViewIds.kf)!!.apply {
                vm.keys[ViewIds.kf] = hashMapOf("view" to this, "value" to 'f')
            }
            view.findViewById<View>(ViewIds.kg)!!.apply {
                vm.keys[ViewIds.kg] = hashMapOf("view" to this, "value" to 'g')
            }
            view.findViewById<View>(ViewIds.kh)!!.apply {
                vm.keys[ViewIds.kh] = hashMapOf("view" to this, "value" to 'h')
            }
            view.findViewById<View>(ViewIds.ki)!!.apply {
                vm.keys[ViewIds.ki] = hashMapOf("view" to this, "value" to 'i')
            }
            view.findViewById<View>(ViewIds.kj)!!.apply {
                vm.keys[ViewIds.kj] = hashMapOf("view" to this, "value" to 'j')
            }
            view.findViewById<View>(ViewIds.kk)!!.apply {
                vm.keys[ViewIds.kk] = hashMapOf("view" to this, "value" to 'k')
            }
            view.findViewById<View>(ViewIds.kl)!!.apply {
                vm.keys[ViewIds.kl] = hashMapOf("view" to this, "value" to 'l')
            }
            view.findViewById<View>(ViewIds.km)!!.apply {
                vm.keys[ViewIds.km] = hashMapOf("view" to this, "value" to 'm')
            }
            view.findViewById<View>(ViewIds.kn)!!.apply {
                vm.keys[ViewIds.kn] = hashMapOf("view" to this, "value" to 'n')
            }
            view.findViewById<View>(ViewIds.ko)!!.apply {
                vm.keys[ViewIds.ko] = hashMapOf("view" to this, "value" to 'o')
            }
            view.findViewById<View>(ViewIds.kp)!!.apply {
                vm.keys[ViewIds.kp] = hashMapOf("view" to this, "value" to 'p')
            }
            view.findViewById<View>(ViewIds.kq)!!.apply {
                vm.keys[ViewIds.kq] = hashMapOf("view" to this, "value" to 'q')
            }
            view.findViewById<View>(ViewIds.kr)!!.apply {
                vm.keys[ViewIds.kr] = hashMapOf("view" to this, "value" to 'r')
            }
            view.findViewById<View>(ViewIds.ks)!!.apply {
                vm.keys[ViewIds.ks] = hashMapOf("view" to this, "value" to 's')
            }
            view.findViewById<View>(ViewIds.kt)!!.apply {
                vm.keys[ViewIds.kt] = hashMapOf("view" to this, "value" to 't')
            }
            view.findViewById<View>(ViewIds.ku)!!.apply {
                vm.keys[ViewIds.ku] = hashMapOf("view" to this, "value" to 'u')
            }
            view.findViewById<View>(ViewIds.kv)!!.apply {
                vm.keys[ViewIds.kv] = hashMapOf("view" to this, "value" to 'v')
            }
            view.findViewById<View>(ViewIds.kw)!!.apply {
                vm.keys[ViewIds.kw] = hashMapOf("view" to this, "value" to 'w')
            }
            view.findViewById<View>(ViewIds.kx)!!.apply {
                vm.keys[ViewIds.kx] = hashMapOf("view" to this, "value" to 'x')
            }
            view.findViewById<View>(ViewIds.ky)!!.apply {
                vm.keys[ViewIds.ky] = hashMapOf("view" to this, "value" to 'y')
            }
            view.findViewById<View>(ViewIds.kz)!!.apply {
                vm.keys[ViewIds.kz] = hashMapOf("view" to this, "value" to 'z')
            }
            view.findViewById<View>(ViewIds.k0)!!.apply {
                vm.keys[ViewIds.k0] = hashMapOf("view" to this, "value" to '0')
            }
            view.findViewById<View>(ViewIds.k1)!!.apply {
                vm.keys[ViewIds.k1] = hashMapOf("view" to this, "value" to '1')
            }
            view.findViewById<View>(ViewIds.k2)!!.apply {
                vm.keys[ViewIds.k2] = hashMapOf("view" to this, "value" to '2')
            }
            view.findViewById<View>(ViewIds.k3)!!.apply {
                vm.keys[ViewIds.k3] = hashMapOf("view" to this, "value" to '3')
            }
            view.findViewById<View>(ViewIds.k4)!!.apply {
                vm.keys[ViewIds.k4] = hashMapOf("view" to this, "value" to '4')
            }
            view.findViewById<View>(ViewIds.k5)!!.apply {
                vm.keys[ViewIds.k5] = hashMapOf("view" to this, "value" to '5')
            }
            view.findViewById<View>(ViewIds.k6)!!.apply {
                vm.keys[ViewIds.k6] = hashMapOf("view" to this, "value" to '6')
            }
            view.findViewById<View>(ViewIds.k7)!!.apply {
                vm.keys[ViewIds.k7] = hashMapOf("view" to this, "value" to '7')
            }
            view.findViewById<View>(ViewIds.k8)!!.apply {
                vm.keys[ViewIds.k8] = hashMapOf("view" to this, "value" to '8')
            }
            view.findViewById<View>(ViewIds.k9)!!.apply {
                vm.keys[ViewIds.k9] = hashMapOf("view" to this, "value" to '9')
            }

            // One touch listener, given this fragment, is shared by every key.
            val listener = KeyTouchListener(this)
            vm.keys.keys.forEach {
                (vm.keys[it]?.get("view") as? MyButton)?.apply {
                    type = MyButton.ButtonType.Default
                    typeface = App.fonts().typeface()
                    // The size comes from the app settings at view-creation time, so a later
                    // settings change shows only after the view is recreated.
                    textSize = (App.settings().textSize().value()).toFloat()
                    setOnTouchListener(listener)
                }
            }
        }

        return view
    }

    override fun onDestroyView() {
        // Releasing and nulling the popup makes getPopup build a fresh one against the next view
        // hierarchy.
        popup?.release()
        popup = null
        super.onDestroyView()
        clearViews()
        // Dropping the entries keeps the ViewModel from holding views of the destroyed hierarchy;
        // onCreateView fills the map again.
        vm.keys.clear()
    }

    override fun onResume() {
        super.onResume()
        // Runs after super.onResume on every resume.
        checkHost()
    }

    companion object {

    }
}
