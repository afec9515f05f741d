/*
 * Manages audio focus for music playback. requestFocus stores a loss callback, asks the
 * AudioManager for focus and registers the same callback with the app's noisy-audio handler;
 * release undoes all three. Focus changes arrive on one listener, which runs the stored callback
 * on loss and mutes the music stream while ducked. The paused flag, set through setPaused or
 * setSpeechActive, blocks only the focus-loss path.
 */
package app.ui

import android.content.Context
import android.media.AudioManager
import app.talk.AppContext

class AudioFocusHelper {

    private var onLossCallback: (() -> Unit)? = null
    /**
     * The saved volume lives inside this listener: only ducking sets it, and only a full GAIN with
     * a saved value clears it.
     */
    private val focusListener = object : AudioManager.OnAudioFocusChangeListener {
        private var savedVolume = 0
        override fun onAudioFocusChange(focusChange: Int) {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_LOSS,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->
                    notifyLoss()
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    // remember the volume, then mute while ducked
                    savedVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
                    audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC,
                        0, AudioManager.FLAG_PLAY_SOUND)
                }
                AudioManager.AUDIOFOCUS_GAIN -> {
                    val am = audioManager ?: return
                    // Restores the volume saved when ducking began, if one was saved.
                    if (savedVolume > 0) {
                        am.setStreamVolume(AudioManager.STREAM_MUSIC,
                            savedVolume,
                            AudioManager.FLAG_PLAY_SOUND)
                        savedVolume = 0
                    }
                }
                // Sets the music volume to the saved value without clearing it; if no duck came
                // first, that value is 0.
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> {
                    audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC,
                        savedVolume, AudioManager.FLAG_PLAY_SOUND)
                }
            }
        }
    }
    /**
     * Kotlin's lazy caches whatever the provider returns on first access, null included, so if no
     * HostActivity is current at that moment, every later audioManager call here does nothing.
     */
    private val audioManagerLazy = lazy(AudioManagerProvider)

    private fun notifyLoss() {
        invokeAndClearLoss()
    }

    /**
     * The callback is dropped even while paused, so one loss consumes it and later losses do
     * nothing until requestFocus stores a new one.
     */
    private fun invokeAndClearLoss() {
        if (!paused) {
            onLossCallback?.invoke()
        }
        onLossCallback = null
    }

    private var paused = false

    private val audioManager: AudioManager? get() = audioManagerLazy.value

    fun release() {
        AppContext.instance.getNoisyAudioHandler().unregister()
        audioManager?.abandonAudioFocus(focusListener)
        onLossCallback = null
    }

    fun requestFocus(onLoss: () -> Unit) {
        onLossCallback = onLoss
        audioManager?.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN)
        // The wrapper calls onLoss directly, so a noisy-audio event skips the paused check and
        // does not clear onLossCallback.
        AppContext.instance.getNoisyAudioHandler().register(LossCallbackWrapper(onLoss))
    }

    fun setPaused(paused: Boolean) { this.paused = paused }

    // The player's names: abandon and request the focus. While speech input runs, the focus it
    // takes is no loss for the player, so loss callbacks are held back.
    fun abandon() = release()

    fun request(onLoss: () -> Unit) = requestFocus(onLoss)

    fun setSpeechActive(active: Boolean) = setPaused(active)

    private object AudioManagerProvider : () -> AudioManager? {
        override fun invoke(): AudioManager? {
            val current = AppContext.instance.activities().current()
            return if (current is HostActivity) {
                current.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            } else null
        }
    }

    private class LossCallbackWrapper(val onLoss: () -> Unit) : () -> Unit {
        override fun invoke() = onLoss()
    }
}
