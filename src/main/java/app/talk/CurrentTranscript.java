package app.talk;

import app.ui.PrefsStore;

public final class CurrentTranscript extends VersionedTranscript {
   public CurrentTranscript(String name) {
      super(name, new PrefsStore(AppFiles.currentPath(name)));
   }
}
