package app.talk;

import android.widget.TextView;

import app.dictation.TextStyler;

import kotlin.collections.CollectionsKt;

public abstract class TextViewExtensionsKt {
   public static final void setHighlightedInfo(TextView $this$setHighlightedInfo, String info) {
      TextStyler.applySearchHighlight($this$setHighlightedInfo, info, CollectionsKt.arrayListOf(new String[]{"STREAMING", "YouTube"}));
   }

   public static final void setHighlightedInfoWithTitle(TextView $this$setHighlightedInfoWithTitle, int trailingSpacing, String title, String info) {
      TextStyler.setTitleWithInfo($this$setHighlightedInfoWithTitle, trailingSpacing, title, info, CollectionsKt.arrayListOf(new String[]{"STREAMING", "YouTube"}));
   }
}
