/*
 * Ties a set of lookup panels to one host activity and, if attach is called, to a fragment's
 * lifecycle. attach registers an observer that calls detach on ON_DESTROY. detach removes the
 * observer and calls the subclass's onRelease. Subclasses supply isDialogShowing, onConfigChanged
 * and onRelease. The final methods isPanelOpen, dismiss, onConfigurationChanged and destroy just
 * call those.
 */
package app.talk2;

import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.ui.HostActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the lookup panels of one screen for a host activity. A screen that attaches itself has the
 * panels released when it is destroyed; otherwise the owner calls destroy().
 */
public abstract class PanelBase {
   private final HostActivity host;
   private Fragment fragment;
   /**
    * One observer instance is reused, so it can be removed from the same fragment it was added to.
    */
   private final LifecycleEventObserver observer = new LifecycleEventObserver() {
      @Override
      public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
         if (event == Lifecycle.Event.ON_DESTROY) {
            detach();
         }
      }
   };

   public PanelBase(HostActivity act) {
      Intrinsics.checkNotNullParameter(act, "act");
      this.host = act;
   }

   public final HostActivity getHost() {
      return this.host;
   }

   /** True when a panel was open; the subclasses close what is open while they look. */
   public abstract boolean isDialogShowing();

   public abstract void onConfigChanged(Configuration newConfig);

   public abstract void onRelease();

   /** Ties the panels to the fragment: they are released when it is destroyed. */
   public final void attach(Fragment fragment) {
      Intrinsics.checkNotNullParameter(fragment, "fragment");
      // Attaching to a second fragment first unhooks the first, so only the latest fragment's
      // destruction releases the panels.
      if (this.fragment != null) {
         this.fragment.getLifecycle().removeObserver(this.observer);
      }
      this.fragment = fragment;
      fragment.getLifecycle().addObserver(this.observer);
   }

   /** Unties the panels from their fragment and releases them. */
   public final void detach() {
      if (this.fragment != null) {
         this.fragment.getLifecycle().removeObserver(this.observer);
         this.fragment = null;
      }
      // Runs even when no fragment was attached, so destroy() releases the panels of an owner that
      // never attached. Calling it twice calls onRelease twice.
      onRelease();
   }

   public final boolean isPanelOpen() {
      return isDialogShowing();
   }

   /** Back handling: closes an open panel and reports whether there was one. */
   public final boolean dismiss() {
      return isDialogShowing();
   }

   public final void onConfigurationChanged(Configuration newConfig) {
      onConfigChanged(newConfig);
   }

   public final void destroy() {
      detach();
   }
}
