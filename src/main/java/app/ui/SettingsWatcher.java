/*
 * Reports any change under Android's system settings to a ChangeListener, with onChange delivered
 * through the activity's handler. register and unregister use the same observer instance, so a
 * register call should be matched by an unregister.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

public final class SettingsWatcher
{
  public final class SettingsObserver extends ContentObserver
  {
    public SettingsObserver(Handler handler)
    {
      super(handler);
      Intrinsics.checkNotNullParameter(handler, "handler");
    }

    @Override
    public void onChange(boolean selfChange)
    {
      super.onChange(selfChange);
      // The listener gets only the watcher, not which setting changed.
      getListener().onSettingsChanged(SettingsWatcher.this);
    }
  }

  public static abstract interface ChangeListener
  {
    public abstract void onSettingsChanged(SettingsWatcher watcher);
  }

  public SettingsWatcher(HostActivity act, ChangeListener listener)
  {
    Intrinsics.checkNotNullParameter(act, "act");
    Intrinsics.checkNotNullParameter(listener, "listener");
    this.activity = act;
    this.listener = listener;
    this.observer = new SettingsObserver(act.getHandler());
  }

  public final ChangeListener getListener()
  {
    return this.listener;
  }

  public final void register()
  {
    ContentResolver resolver = this.activity.getContentResolver();
    // true means notifyForDescendants, so a change to any single system setting under this URI
    // fires the observer.
    resolver.registerContentObserver(Settings.System.CONTENT_URI, true, this.observer);
  }

  public final void unregister()
  {
    ContentResolver resolver = this.activity.getContentResolver();
    resolver.unregisterContentObserver(this.observer);
  }

  private final HostActivity activity;
  private final ChangeListener listener;
  private final SettingsObserver observer;
}
