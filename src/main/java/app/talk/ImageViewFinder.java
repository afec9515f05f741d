/*
 * Finds the ImageView with id ViewIds.imageView inside the held item view; ItemViewHolder wraps it
 * in LazyKt.lazy so this lookup runs once per holder.
 */
package app.talk;

import android.view.View;
import android.widget.ImageView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ImageViewFinder extends Lambda implements Function0 {
    final View view;

    ImageViewFinder(final View view) {
        super(0);
        this.view = view;
    }

    public final ImageView invoke() {
        final View itemView = this.view;
        return (ImageView) itemView.findViewById(ViewIds.imageView);
    }
}
