/*
 * Binds either a single MovieItem or a prepared list to TalkItemSource, rejecting null arguments
 * through Kotlin's checks.
 */
package app.dictation;

import java.util.ArrayList;

import app.talk.MovieItem;

import kotlin.jvm.internal.Intrinsics;

public final class ListBinder extends TalkItemSource {
   public ListBinder(MovieItem talkItem) {
      super(talkItem);
      Intrinsics.checkNotNullParameter(talkItem, "talkItem");
   }

   public ListBinder(ArrayList items) {
      super(items);
      Intrinsics.checkNotNullParameter(items, "a");
   }
}
