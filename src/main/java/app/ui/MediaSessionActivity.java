package app.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates the media session helper only when usesMediaSession is true; otherwise every forwarding
 * call below does nothing.
 */
public abstract class MediaSessionActivity extends HostActivity implements MediaSessionHelper.Host, MediaSessionController.PlaybackListener {
   public Map cache = (Map)(new LinkedHashMap());
   private MediaSessionHelper sessionHelper;
   private boolean inBackground;

   public MediaSessionActivity() {
   }

   public final void refreshMetadata() {
      MediaSessionHelper helper = this.sessionHelper;
      if (helper != null) {
         helper.refreshMetadata();
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Checked once, at creation; changing the answer later has no effect.
      if (this.usesMediaSession()) {
         (this.sessionHelper = new MediaSessionHelper(this, this, this)).start();
      }

   }

   @Override
   protected void onDestroy() {
      // The session is released before the activity's own teardown.
      MediaSessionHelper helper = this.sessionHelper;
      if (helper != null) {
         helper.onDestroy();
      }

      super.onDestroy();
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      MediaSessionHelper helper = this.sessionHelper;
      if (helper != null) {
         MediaSessionController session = helper.getMediaSession();
         // The media session gets key-up events first; anything it does not take goes to the
         // default handling.
         if (session != null && session.handleKeyEvent(keyCode, event)) {
            return true;
         }
      }

      return super.onKeyUp(keyCode, event);
   }

   /**
    * Called when the activity leaves the screen (onStop): the session's notification shows while
    * the host allows it (isActive).
    */
   public void onEnterBackground() {
      this.startMediaSession();
   }

   /**
    * Creates the session on first use, then shows its notification when the host allows it.
    */
   public final void startMediaSession() {
      if (this.sessionHelper == null) {
         (this.sessionHelper = new MediaSessionHelper(this, this, this)).start();
      }
      MediaSessionHelper helper = this.sessionHelper;
      if (helper != null) {
         helper.onResume();
      }

   }

   /**
    * Called when the activity is back on screen (onStart after onStop): the notification goes.
    */
   public void onEnterForeground() {
      MediaSessionHelper helper = this.sessionHelper;
      if (helper != null) {
         helper.onPause();
      }

   }

   /**
    * Decides at onCreate whether a session exists for this activity; without one, the session
    * starts with startMediaSession.
    */
   public boolean usesMediaSession() {
      return false;
   }

   @Override
   protected void onStart() {
      super.onStart();
      if (this.inBackground) {
         this.inBackground = false;
         this.onEnterForeground();
      }
   }

   @Override
   protected void onStop() {
      super.onStop();
      if (!this.isFinishing()) {
         this.inBackground = true;
         this.onEnterBackground();
      }
   }
}
