/*
 * Routes touches on rows to an EditListener, and keeps an editing mode plus at most one row marked
 * for deletion. A listener set through attachAdapter or setListener receives the events; each path
 * checks it for null and drops the event when none is set. Touches go first to the listener's
 * onItemTouch, and only events it does not claim reach the gesture detector that turns them into
 * item clicks and long presses. lastDeletingPosition is -1 when no row is marked, and
 * refreshDeletingItem, as well as setEditing on a mode change, redraws the marked row and resets
 * the mark.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public abstract class EditableRecyclerView extends RecyclerView {
    private EditListener listener;
    private boolean editable;
    private boolean editing;
    /**
     * -1 means no row is marked; any other value is an adapter position that gets redrawn and
     * reset.
     */
    private int lastDeletingPosition = -1;

    public Map values = new LinkedHashMap();

    public final int getLastDeletingPosition() {
        return this.lastDeletingPosition;
    }

    public final void setLastDeletingPosition(int i) {
        this.lastDeletingPosition = i;
    }

    /** Clears the row marked for deletion (it is redrawn unmarked). */
    public final void resetDeleting() {
        refreshDeletingItem();
    }

    public final void refreshDeletingItem() {
        // Notifying the marked row makes the adapter rebind it; the position is reset even when no
        // adapter is attached.
        if (this.lastDeletingPosition != -1) {
            RecyclerView.Adapter adapter = getAdapter();
            if (adapter != null) {
                adapter.notifyItemChanged(this.lastDeletingPosition);
            }
            this.lastDeletingPosition = -1;
        }
    }

    public interface EditListener {
        boolean canDeleteAt(int index);

        boolean isSwipeable(int index);

        default void onDeleteStarted() {
        }

        void onEditingChanged();

        void onItemClick(int index, View view);

        default void onItemDeleteClick(int index, View view) {
        }

        void onItemLongClick(int index, View view);

        void onItemMoved(int index, int index2);

        boolean onItemTouch(RecyclerView recyclerView, MotionEvent motionEvent, int index);

        /** A drag came to rest; the search list names the same event onLoadMore. */
        default void onSelectionCleared() {
            onLoadMore();
        }

        default void onLoadMore() {
        }
    }

    public EditableRecyclerView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        Intrinsics.checkNotNullParameter(ctx, "context");
        // A tap on a row goes to the listener's onItemClick, a long press to onItemLongClick.
        final android.view.GestureDetector taps = new android.view.GestureDetector(ctx, new android.view.GestureDetector.SimpleOnGestureListener() {
            // A touch outside any row, or on a row without an adapter position, reports nothing.
            @Override public boolean onSingleTapUp(MotionEvent e) { View child = findChildViewUnder(e.getX(), e.getY()); int position = child == null ? NO_POSITION : getChildAdapterPosition(child); if (listener != null && position != NO_POSITION) listener.onItemClick(position, child); return false; }
            @Override public void onLongPress(MotionEvent e) { View child = findChildViewUnder(e.getX(), e.getY()); int position = child == null ? NO_POSITION : getChildAdapterPosition(child); if (listener != null && position != NO_POSITION) listener.onItemLongClick(position, child); }
        });
        addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            // Returning true hands the whole gesture to the listener and keeps these events from
            // the tap detector; returning false leaves normal scrolling in place.
            @Override public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) { View child = findChildViewUnder(e.getX(), e.getY()); if (listener != null && child != null && listener.onItemTouch(rv, e, getChildAdapterPosition(child))) return true; taps.onTouchEvent(e); return false; }
        });
        // When a drag (or its fling) comes to rest, the listener hears onSelectionCleared (the remote and search lists load their next page).
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView rv, int state) { if (state == SCROLL_STATE_IDLE && listener != null) listener.onSelectionCleared(); }
        });
    }

    public final void attachAdapter(RecyclerView.Adapter adapter, EditListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // Sets the adapter and the listener together; setListener can later replace the listener
        // on its own.
        super.setAdapter(adapter);
        this.listener = listener;
    }

    public final void setEditable(boolean z) {
        this.editable = z;
    }

    public final void setEditing(boolean z) {
        MathUtilsKt.noOp(this, this.editable);
        // Setting the current value again does nothing, so the listener hears onEditingChanged
        // only on an actual change.
        if (this.editing != z) {
            this.editing = z;
            EditListener editListener = this.listener;
            if (editListener != null) {
                editListener.onEditingChanged();
            }
            // A change of mode drops any deletion mark, so no row stays drawn as deleting after
            // the mode flips.
            if (this.lastDeletingPosition != -1) {
                RecyclerView.Adapter adapter = getAdapter();
                if (adapter != null) {
                    adapter.notifyItemChanged(this.lastDeletingPosition);
                }
                this.lastDeletingPosition = -1;
            }
            RecyclerView.Adapter adapter2 = getAdapter();
            if (adapter2 != null) {
                RecyclerView.Adapter adapter3 = getAdapter();
                // Redraws every row so each one can show or hide its edit state; with an adapter
                // of 0 items the range is empty.
                adapter2.notifyItemRangeChanged(0, adapter3 != null ? adapter3.getItemCount() : 0);
            }
        }
    }

    public final void setListener(EditListener editListener) {
        this.listener = editListener;
    }

    public final boolean getEditing() {
        return this.editing;
    }

    public final boolean getEditable() {
        return this.editable;
    }

    public final EditListener getListener() {
        return this.listener;
    }
}
