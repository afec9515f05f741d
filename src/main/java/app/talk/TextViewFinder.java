/*
 * Finds the TextView with id ViewIds.textView inside the held item view; ItemViewHolder wraps it
 * in LazyKt.lazy so this lookup runs once per holder.
 */
package app.talk;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class TextViewFinder extends Lambda implements Function0 {
    final View view;

    TextViewFinder(final View view) {
        super(0);
        this.view = view;
    }

    public final TextView invoke() {
        final View itemView = this.view;
        return (TextView) itemView.findViewById(ViewIds.textView);
    }
}
