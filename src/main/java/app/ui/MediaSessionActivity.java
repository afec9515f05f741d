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

   @Override
   public void onActivated() {
      super.onActivated();
      MediaSessionHelper helper = this.sessionHelper;
      if (helper != null) {
         helper.onResume();
      }

   }

   @Override
   public void onDeactivated() {
      super.onDeactivated();
      MediaSessionHelper helper = this.sessionHelper;
      if (helper != null) {
         helper.onPause();
      }

   }

   /**
    * Decides at onCreate whether a session exists for this activity.
    */
   public abstract boolean usesMediaSession();
}
