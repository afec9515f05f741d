package app.talk;

import app.dictation.WordIndex;

public final class TalkPage extends WordIndex {
   public TalkPage(String name) {
      super(name);
   }
}
