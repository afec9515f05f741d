/*
 * Drives drag-to-reorder and swipe-to-mark-for-delete on an EditableRecyclerView through an
 * ItemTouchHelper callback. The view's editable and editing flags switch swiping and long-press
 * dragging on. Its EditListener decides per row what may move and receives the moves. Its
 * last-deleting position records which row a left swipe has marked. In practice a swipe never
 * completes: the thresholds below leave the row offset instead, and onSwiped does nothing.
 */
package app.ui;

import android.graphics.Canvas;

import app.talk.AppContext;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public final class SwipeDeleteHelper extends ItemTouchHelper {
    private final EditableRecyclerView status;

    public SwipeDeleteHelper(final EditableRecyclerView status) {
        super(new ItemTouchHelper.Callback() {
            @Override
            public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
                return 0.1f;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Without a listener every row gets both drag and swipe flags; with one, a row it
                // cannot delete loses dragging, and only rows it calls swipeable gain swiping.
                int swipeFlags = 0;
                int dragFlags = 3;
                int makeMovementFlags;
                EditableRecyclerView.EditListener listener = status.getListener();
                if (listener != null) {
                    if (!listener.canDeleteAt(viewHolder.getAdapterPosition())) {
                        dragFlags = 0;
                    }
                    if (listener.isSwipeable(viewHolder.getAdapterPosition())) {
                        swipeFlags = 48;
                    }
                    makeMovementFlags = ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
                } else {
                    makeMovementFlags = ItemTouchHelper.Callback.makeMovementFlags(3, 48);
                }
                return makeMovementFlags;
            }

            @Override
            public float getSwipeEscapeVelocity(float defaultValue) {
                // The escape velocity rises a hundredfold while the velocity cap below drops a
                // hundredfold, so a fling cannot reach it and is not taken as a swipe.
                return defaultValue * 100.0f;
            }

            @Override
            public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
                // The threshold is a fraction of the row's width, so 100 widths is never reached
                // by distance either.
                return 100.0f;
            }

            @Override
            public float getSwipeVelocityThreshold(float defaultValue) {
                return defaultValue / 100.0f;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return status.getEditable();
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return status.getEditing();
            }

            @Override
            public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (actionState != 0) {
                    if (actionState == 1) {
                        // Starting to swipe a different row first clears the mark on the previous
                        // one.
                        if (status.getLastDeletingPosition() >= 0
                                && status.getLastDeletingPosition() != viewHolder.getAdapterPosition()) {
                            status.resetDeleting();
                        }
                        // Swiping far enough left marks the row for deletion, swiping back right clears it.
                        int width = MathUtilsKt.dp(AppContext.instance.getScreen().getWidthDp());
                        // width is the screen width in pixels; with 1080, a drag right past 216
                        // clears the mark and a drag left past -360 marks this row.
                        if (dX > width / 5) {
                            status.setLastDeletingPosition(-1);
                        } else if (dX < -width / 3) {
                            status.setLastDeletingPosition(viewHolder.getAdapterPosition());
                        }
                        int lastDeletingPosition = status.getLastDeletingPosition();
                        float minX = -(float) width;
                        // A marked row may slide anywhere down to one screen width left; an
                        // unmarked row is held between -width and 0, so it cannot move right.
                        super.onChildDraw(canvas, recyclerView, viewHolder,
                                lastDeletingPosition != -1 ? MathUtilsKt.coerceAtLeast(dX, minX) : MathUtilsKt.coerceIn(dX, minX, 0.0f),
                                dY, actionState, isCurrentlyActive);
                        return;
                    }
                    // Idle and drag states fall through to the default drawing; any other state
                    // goes to ensure with false and returns without drawing.
                    if (actionState != 2) {
                        MathUtilsKt.ensure(this, false);
                        return;
                    }
                }
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder2) {
                EditableRecyclerView.EditListener listener = status.getListener();
                // Always reports the move as done; the listener must reorder the data, using the
                // dragged row's and the target row's current adapter positions.
                if (listener != null) {
                    listener.onItemMoved(viewHolder.getAdapterPosition(), viewHolder2.getAdapterPosition());
                }
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        this.status = status;
    }
}
