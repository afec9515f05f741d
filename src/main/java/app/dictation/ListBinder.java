package app.dictation;

import java.util.ArrayList;

import app.talk.MovieItem;

import kotlin.jvm.internal.Intrinsics;

public final class ListBinder extends TalkItemSource {
   public ListBinder(MovieItem talkItem) {
      Intrinsics.checkNotNullParameter(talkItem, "talkItem");
      super(talkItem);
   }

   public ListBinder(ArrayList items) {
      Intrinsics.checkNotNullParameter(items, "a");
      super(items);
   }
}
