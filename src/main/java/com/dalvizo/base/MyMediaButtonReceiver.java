/*
 * Turns a media button key event into a broadcast named com.dalvizo.MEDIA_ACTION followed by an
 * action word. Only ACTION_UP events are acted on, so each press yields one broadcast rather than
 * one for key down and one for key up.
 */
package com.dalvizo.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives media button presses addressed to the app's media session and hands them to the
 * session controller as its media-action broadcasts (play, pause, next, previous, stop).
 */
public class MyMediaButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action return without effect.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
            return;
        }
        String action;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                action = "PLAY";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                // Toggle keys choose by the current session state: a headset tap while playing
                // sends com.dalvizo.MEDIA_ACTION.PAUSE, and while not playing it sends
                // com.dalvizo.MEDIA_ACTION.PLAY.
                action = app.ui.MediaSessionController.SessionState.isPlaying() ? "PAUSE" : "PLAY";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = "NEXT";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = "PREV";
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                action = "STOP";
                break;
            // Any other key, such as a volume key, returns without sending a broadcast.
            default:
                return;
        }
        // setPackage limits delivery to receivers inside this app's own package.
        context.sendBroadcast(new Intent("com.dalvizo.MEDIA_ACTION." + action).setPackage(context.getPackageName()));
    }
}
