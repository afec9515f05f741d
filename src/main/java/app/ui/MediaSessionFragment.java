/*
 * Base screen that owns an optional media session helper while it is attached to a HostActivity.
 * Subclasses opt in through usesMediaSession. onActivityCreated destroys any earlier helper and
 * starts a new one. Host resume and pause bind and stop the session's media service, key-up events
 * go to the session first, and onDestroy releases it.
 */
package app.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MediaSessionFragment extends Screen implements MediaSessionHelper.Host, MediaSessionController.PlaybackListener, HostActivity.KeyListener {
   public Map cache2 = (Map)(new LinkedHashMap());
   private MediaSessionHelper helper;

   public MediaSessionFragment() {
   }

   @Override
   public boolean handleKeyDown(int keyCode, KeyEvent event) {
      // Key-down events are never consumed here.
      return false;
   }

   @Override
   public boolean handleKeyUp(int keyCode, KeyEvent event) {
      MediaSessionHelper helper = this.helper;
      // True only when a session exists and consumes the key.
      boolean handled = false;
      if (helper != null) {
         MediaSessionController session = helper.getMediaSession();
         if (session != null && session.handleKeyEvent(keyCode, event)) {
            handled = true;
         }
      }

      return handled;
   }

   @Override
   public boolean handleBack(KeyEvent event) {
      return false;
   }

   public boolean usesMediaSession() {
      return false;
   }

   public final void refreshMetadata() {
      MediaSessionHelper helper = this.helper;
      if (helper != null) {
         helper.refreshMetadata();
      }

   }

   @Override
   public void clearViewCache() {
      this.cache2.clear();
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // A repeated onActivityCreated first releases the earlier session, so two sessions never run
      // for one fragment.
      MediaSessionHelper previous = this.helper;
      if (previous != null) {
         previous.onDestroy();
         this.helper = null;
      }
      if (this.usesMediaSession()) {
         FragmentActivity activity = this.getActivity();
         // Outside a HostActivity no helper is made, and every later helper call is skipped.
         if (activity instanceof HostActivity) {
            (this.helper = new MediaSessionHelper((HostActivity)activity, this, this)).start();
         }
      }

   }

   /**
    * Resumes the session when the host resumes; onHostPaused is the matching pause.
    */
   @Override
   public void onHostResumed() {
      super.onHostResumed();
      MediaSessionHelper helper = this.helper;
      if (helper != null) {
         helper.onResume();
      }

   }

   @Override
   public void onDestroy() {
      // The helper is released but not set to null.
      MediaSessionHelper helper = this.helper;
      if (helper != null) {
         helper.onDestroy();
      }

      super.onDestroy();
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }

   @Override
   public void onHostPaused() {
      super.onHostPaused();
      MediaSessionHelper helper = this.helper;
      if (helper != null) {
         helper.onPause();
      }

   }
}
