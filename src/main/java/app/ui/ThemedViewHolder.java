/*
 * RecyclerView row holder that colors its row once, at construction. The bg layout gets a
 * near-black or light gray background depending on the dark mode setting, and the text view takes
 * the player state's text color. Both views are looked up lazily by id, but the constructor reads
 * both at once, so the lookups happen when the holder is made. Nothing reapplies the colors later,
 * so a holder keeps the theme that was active when it was created.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.talk.AppContext;
import app.talk.ViewIds;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ThemedViewHolder extends RecyclerView.ViewHolder {
    private final Lazy background;
    private final Lazy textView;

    /**
     * Throws instead of returning null when the row has no view with id bg; getTextView does the
     * same for textView.
     */
    public final LinearLayout getBackground() {
        Object value = this.background.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-bg>(...)");
        return (LinearLayout) value;
    }

    public final TextView getTextView() {
        Object value = this.textView.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-textView>(...)");
        return (TextView) value;
    }

    public ThemedViewHolder(View v) {
        super(v);
        Intrinsics.checkNotNullParameter(v, "v");
        Function0 initializer = (Function0) (new BackgroundLookup(v));
        this.background = LazyKt.lazy(initializer);
        initializer = (Function0) (new TextViewLookup(v));
        this.textView = LazyKt.lazy(initializer);
        this.getBackground().setBackground(new ColorDrawable(Color.parseColor(AppContext.shared.getSettings().isDarkMode() ? "#ff121212" : "#ffefefef")));
        this.getTextView().setTextColor(AppContext.shared.getPlayerState().getTextColor());
    }

    static final class BackgroundLookup extends Lambda implements Function0 {
        private final View view;

        BackgroundLookup(View v) {
            super(0);
            this.view = v;
        }

        @Override
        public final LinearLayout invoke() {
            return (LinearLayout) this.view.findViewById(ViewIds.bg);
        }
    }

    static final class TextViewLookup extends Lambda implements Function0 {
        private final View view;

        TextViewLookup(View v) {
            super(0);
            this.view = v;
        }

        @Override
        public final TextView invoke() {
            return (TextView) this.view.findViewById(ViewIds.textView);
        }
    }
}
