/*
 * RecyclerView holder for a loading row. It colors the loading label and tints the progress bar
 * with the app's current text color, so both match the theme. The color is read once, when the
 * holder is built.
 */
package app.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.talk.AppContext;
import app.talk.ViewIds;

import kotlin.jvm.internal.Intrinsics;

public final class ProgressViewHolder extends RecyclerView.ViewHolder {
    public ProgressViewHolder(View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "v");
        ((TextView) view.findViewById(ViewIds.txtLoading)).setTextColor(AppContext.instance.getColors().getTextColor());
        ProgressBar progressBar = (ProgressBar) view.findViewById(ViewIds.progLoading);
        Intrinsics.checkNotNullExpressionValue(progressBar, "progLoading");
        ProgressTinter.tint(progressBar, AppContext.instance.getColors().getTextColor());
    }
}
