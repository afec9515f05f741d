package app.talk;

import app.ui.PrefsStore;

public final class LegacyTranscript extends VersionedStore {
   public LegacyTranscript(String name) {
      super(name, new PrefsStore(AppFiles.legacyPath(name)));
   }
}
