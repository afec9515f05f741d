/*
 * A callback that passes false to the dialog's playback-state handler.
 */
package app.dictation

class ResetFlagAction(private val str: ModalDialog) : Function0<Unit> {
    override fun invoke() {
        this.str.onPlaybackStateChanged(false)
    }
}
