/*
 * Drives a step-by-step tutorial with two views over a parent: a MessageOverlay that points at a
 * view with a message, and a HintView whose click target advances the steps. Step data comes from
 * a TutorialStepSource map that holds a "holder" view and an "arr" list of steps, each with a
 * "sender" view and "text". stepIndex 0 shows the intro hint, 1 up to the list size show that step
 * with a progress label, and the next value shows the finished hint.
 */
package app.ui

import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import app.talk.AppContext

class TutorialController(act: HostActivity, parent: ViewGroup) {

    private val overlayView: MessageOverlay = MessageOverlay(act, parent)
    fun getOverlayView(): MessageOverlay = overlayView
    private val hintView: HintView = HintView(act, parent)
    fun getHintView(): HintView = hintView

    fun isShown(): Boolean {
        return overlayView.isShowing() && hintView.isShowing()
    }

    /**
     * When either view is hidden, both are hidden through resetViews and true is returned; when
     * both are showing, nothing changes and false is returned.
     */
    fun ensureVisible(): Boolean {
        if (!isShown()) {
            resetViews()
            return true
        }
        return false
    }

    fun hide() {
        overlayView.hide()
        hintView.hide()
    }

    fun show() {
        overlayView.show()
        hintView.show()
    }

    interface TutorialStepSource {
        fun data(): ArrayMap<String, Any?>
    }

    private var stepSource: TutorialStepSource? = null
    private var stepIndex = 0

    fun setStepSource(source: TutorialStepSource) {
        stepSource = source
    }

    fun getStepIndex(): Int = stepIndex

    fun restart() {
        stepIndex = 0
        showStep()
    }

    fun resetViews() {
        overlayView.hideThen(NoOpAction())
        hintView.hideThen(NoOpAction2())
    }

    private class NoOpAction2 : () -> Unit {
    override fun invoke() { /* no-op */ }
}

    fun showStep() {
        val source = stepSource ?: return
        val data = source.data()
        val hasData = data.size > 0
        if (!hasData) return
        val holder = data["holder"] as View
        val arr = data["arr"] as ArrayList<ArrayMap<String, Any>>
        // Steps count from 1, so stepIndex 0 is the intro. With three steps, stepIndex 2 gives
        // index 1, the second entry, and stepIndex 4 gives index 3, past the end.
        val index = stepIndex - 1
        if (index < 0) {
            hintView.showHint("TUTORIAL", 0f, holder)
        } else if (index < arr.size) {
            // The step's message appears only after the overlay has hidden, and the progress label
            // only after the hint has hidden.
            overlayView.hideThen(StepAction(arr, index, this))

            class ProgressTextAction : () -> Unit {
                override fun invoke() {
                    updateProgressText()
                }

                fun updateProgressText() {
                    // Reads stepIndex when the action runs, so with three steps at stepIndex 2 the
                    // label is "2 / 3".
                    val progress = "" + stepIndex + " / " + arr.size
                    hintView.showHint(progress, 0.0f, holder)
                }
            }
            hintView.hideThen(ProgressTextAction())
        } else {
        overlayView.hideThen(NoOpAction3())
            hintView.showHint("DONE!", 0f, holder)
        }
    }

    private class NoOpAction3 : () -> Unit {
        override fun invoke() { /* no-op */
        }
    }

    private class NoOpAction : () -> Unit {
    override fun invoke() { /* no-op */ }
}

    private class StepAction(
        val list: ArrayList<ArrayMap<String, Any>>,
        val index: Int,
        val controller: TutorialController
    ) : () -> Unit {
        override fun invoke() = performStep()
        fun performStep() {
            val tuple = list[index]
            val view = tuple["sender"] as View
            val message = tuple["text"] as String
            controller.getOverlayView().showMessage(view, message, 0F)
        }
    }

    private fun onHolderClick(view: View) {
        val source = stepSource
        if (source != null) {
            val map = source.data()
            val hasData = map.size > 0
            if (hasData) {
                val arr = map["arr"] as ArrayList<ArrayMap<String, Any>>
                // With three steps, clicks take stepIndex to 1 through 3 for the steps and to 4
                // for DONE!. The click to 5 makes 3 + 1 < 5 true, so both views are hidden
                // instead. Only restart sets the index back to 0.
                stepIndex++
                val tooFar = arr.size + 1 < stepIndex
                if (tooFar) {
                    resetViews()
                } else {
                    showStep()
                }
            }
        }
    }

    init {
        val app = AppContext.instance
        overlayView.setBackgroundColor(app.colors().accent())
        overlayView.setPlacement(OverlayBase.Placement.TOP)
        overlayView.setTextColor(app.colors().accent())
        hintView.setColor(app.colors().accent())
        hintView.clickTarget.setOnClickListener { view -> onHolderClick(view) }
    }
}
