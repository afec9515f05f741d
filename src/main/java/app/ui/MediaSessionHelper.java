/*
 * Wraps a MediaSessionController for one host. start creates and starts the controller. onResume
 * pushes metadata and binds the media service only while the host reports isActive. onPause stops
 * the service and onDestroy releases the controller. The other calls dereference the controller,
 * so start must come first.
 */
package app.ui;

import android.support.v4.media.MediaMetadataCompat;

public final class MediaSessionHelper {
   public MediaSessionController mediaSession;
   private final HostActivity activity;
   private final MediaSessionHelper.Host listener;
   private final MediaSessionController.PlaybackListener sessionListener;
   private boolean active;

   public MediaSessionHelper(HostActivity activity, MediaSessionHelper.Host listener, MediaSessionController.PlaybackListener sessionListener) {
      this.activity = activity;
      this.listener = listener;
      this.sessionListener = sessionListener;
   }

   public final MediaSessionController getMediaSession() {
      return this.mediaSession;
   }

   public final void onResume() {
      // The flag is set even when isActive is false and nothing is bound.
      this.active = true;
      if (this.listener.isActive()) {
         this.refreshMetadata();
         this.getMediaSession().bindMediaService();
      }

   }

   public final void start() {
      this.setMediaSession(new MediaSessionController(this.activity, this.sessionListener));
      this.getMediaSession().start();
   }

   public final void onDestroy() {
      this.getMediaSession().release();
   }

   public final void onPause() {
      this.active = false;
      this.getMediaSession().stopMediaService();
   }

   public final void setMediaSession(MediaSessionController mediaSession) {
      this.mediaSession = mediaSession;
   }

   public final void refreshMetadata() {
      // Nothing is pushed when the listener returns no metadata.
      MediaMetadataCompat metadata = this.sessionListener.getMetadata(this.getMediaSession());
      if (metadata != null) {
         // Only the playing state and the display title and subtitle are copied into the session.
         this.getMediaSession().setPlaybackInfo(this.sessionListener.isPlaying(this.getMediaSession()), metadata.getString("android.media.metadata.DISPLAY_TITLE"), metadata.getString("android.media.metadata.DISPLAY_SUBTITLE"));
         this.getMediaSession().refreshMetadata();
      }

   }

   public interface Host {
      boolean isActive();
   }
}
