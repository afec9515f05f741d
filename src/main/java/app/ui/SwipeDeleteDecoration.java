/*
 * Paints a strip in the parsed background color with a centred "DELETE" label along the right edge
 * of RecyclerView rows. The Listener decides what gets drawn. onDraw paints beneath the children,
 * for the one adapter position that getItemPosition reports. onDrawOver paints over every row that
 * has a laid-out holder, but only while canSwipe is true. Both paths share drawDeleteAction and
 * its single reusable ColorDrawable.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;

import androidx.recyclerview.widget.RecyclerView;

import app.talk.AppContext;

public final class SwipeDeleteDecoration extends RecyclerView.ItemDecoration {
    public static final Companion Companion = new Companion();
    /**
     * Strip width in dp; drawDeleteAction converts it to pixels on every draw.
     */
    private static final int deleteWidth = 100;
    private final int backgroundColor;
    private final ColorDrawable background = new ColorDrawable();
    private final Listener listener;

    public static final class Companion {
        private Companion() {
        }

        public final int getDeleteWidth() {
            return SwipeDeleteDecoration.deleteWidth;
        }
    }

    public interface Listener {
        int getItemPosition(SwipeDeleteDecoration t);

        boolean canSwipe(SwipeDeleteDecoration t);
    }

    public SwipeDeleteDecoration(Listener listener) {
        this.listener = listener;
        this.backgroundColor = Color.parseColor("#f44336");
    }

    /**
     * The strip is deleteWidth pixels wide and ends at the row's right edge. With itemRight 1080,
     * a 300 px strip and a 100 px label, x is 780 + 100 = 880. drawText takes y as the baseline,
     * so adding half the measured height to the row's vertical centre keeps the label roughly
     * centred.
     */
    private final void drawDeleteAction(Canvas c, RecyclerView.ViewHolder viewHolder) {
        int deleteWidth = MathUtilsKt.dpToPx(SwipeDeleteDecoration.deleteWidth);
        int itemLeft = viewHolder.itemView.getLeft();
        int itemRight = viewHolder.itemView.getRight();
        int itemTop = viewHolder.itemView.getTop();
        int itemBottom = viewHolder.itemView.getBottom();
        this.background.setColor(this.backgroundColor);
        this.background.setBounds(-deleteWidth + itemRight, itemTop, itemRight, itemBottom);
        this.background.draw(c);
        Paint paint = new Paint();
        paint.setColor(-1);
        AppContext services = AppContext.services;
        paint.setTypeface(services.getTypefaces().getDefault());
        paint.setTextSize(services.getTextSizes().getDefault().getValue());
        PopupSize textSize = StringUtilsKt.measureText("DELETE", paint, -1);
        int textWidth = textSize.getWidth();
        int textHeight = textSize.getHeight();
        c.drawText("DELETE", (itemRight - deleteWidth) + ((deleteWidth - textWidth) / 2), itemTop + ((itemBottom - itemTop) / 2) + (textHeight / 2), paint);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A position without a laid-out holder, such as one scrolled off screen, yields null, and
        // then nothing is drawn.
        RecyclerView.ViewHolder viewHolder = parent.findViewHolderForAdapterPosition(this.listener.getItemPosition(this));
        if (viewHolder != null) {
            drawDeleteAction(c, viewHolder);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (this.listener.canSwipe(this)) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            // A null adapter counts as zero items, so the loop is skipped.
            int itemCount = adapter != null ? adapter.getItemCount() : 0;
            for (int i = 0; i < itemCount; i++) {
                RecyclerView.ViewHolder viewHolder = parent.findViewHolderForAdapterPosition(i);
                if (viewHolder != null) {
                    drawDeleteAction(c, viewHolder);
                }
            }
        }
    }
}
