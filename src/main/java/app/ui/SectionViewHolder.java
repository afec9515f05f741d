/*
 * Looks up the title TextView once in the constructor and caches it, so binding code reuses the
 * view instead of searching the row every time.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.talk.ViewIds;

/**
 * Row holding a section title (the cell_section and section_row layouts).
 */
public class SectionViewHolder extends RecyclerView.ViewHolder {
    private final TextView textView;

    public SectionViewHolder(View itemView) {
        super(itemView);
        this.textView = (TextView) itemView.findViewById(ViewIds.textView);
    }

    public final TextView getTextView() {
        return this.textView;
    }
}
