/*
 * Extends RecyclerView so that one RecyclerEventListener receives row taps, drag start and end,
 * and the position where a scroll settles. The constructor routes every touch through a gesture
 * detector and watches scroll-state changes. Both read the listener field only when an event
 * arrives, so setListener may come after construction. ScrollPosition holds the first visible row
 * and a pixel offset: getScrollPosition captures it, toJson and fromJson store it, and
 * restoreScrollPosition applies it after layout.
 */
package com.dalvizo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView of the older list fragments: reports taps on rows, the start and end of a drag and
 * the position scrolled to, to the listener the fragment sets.
 */
public class MyRecyclerView extends RecyclerView {

    // A page overrides the events it uses; the rest do nothing.
    public interface RecyclerEventListener {
        default void onScrolledTo(int position, int offset) { }
        default void onItemPressed(int position, View v) { }
        default void onItemReleased(int position, View v) { }
        default void onItemSwiped(int position, View v) { }
        default boolean isSwipeable(int position) { return false; }
        default boolean isDeletable(int position) { return false; }
        default void onEditingChanged() { }
        default void onDragStarted() { }
        default void onDragEnded() { }
    }

    /** A list position: the first visible row and how far its top is from the list's top. */
    public static final class ScrollPosition {
        private int position;
        private int offset;

        public ScrollPosition(int position, int offset) {
            this.position = position;
            this.offset = offset;
        }

        public final int getPosition() {
            return position;
        }

        public final int getOffset() {
            return offset;
        }

        /** Takes the position saved by toJson; missing keys give the top. */
        public final void fromJson(org.json.JSONObject json) {
            // optInt also falls back to 0 when a value is present but is not a number.
            position = json.optInt("position", 0);
            offset = json.optInt("offset", 0);
        }

        public final org.json.JSONObject toJson() {
            org.json.JSONObject json = new org.json.JSONObject();
            try {
                json.put("position", position);
                json.put("offset", offset);
            } catch (org.json.JSONException e) {
                // The keys are fixed and the values are ints, so put has nothing to reject; the
                // checked exception is therefore wrapped as an unchecked one rather than declared.
                throw new IllegalStateException(e);
            }
            return json;
        }
    }

    /**
     * Null silences every event. The callbacks check it each time, so it can be set or cleared at
     * any point.
     */
    private RecyclerEventListener listener;

    public MyRecyclerView(Context context) {
        this(context, null);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final GestureDetector taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    int position = getChildAdapterPosition(child);
                    if (position != NO_POSITION) {
                        // A tap is reported as a press immediately followed by a release of the
                        // same row, so a listener that overrides either one sees it.
                        listener.onItemPressed(position, child);
                        listener.onItemReleased(position, child);
                    }
                }
                return false;
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // The detector sees every touch headed for the rows, but returning false never
                // takes the touch over, so scrolling and child clicks keep working.
                taps.onTouchEvent(e);
                return false;
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (listener == null) return;
                // onDragEnded fires on every return to idle, including after a smooth scroll,
                // which passes through SETTLING and never reports a drag start.
                if (newState == SCROLL_STATE_DRAGGING) {
                    listener.onDragStarted();
                } else if (newState == SCROLL_STATE_IDLE) {
                    listener.onDragEnded();
                    LayoutManager lm = getLayoutManager();
                    if (lm instanceof LinearLayoutManager) {
                        int first = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                        View top = lm.findViewByPosition(first);
                        // The offset here is the raw child top, without the padding subtraction
                        // getScrollPosition makes. When no row is visible, first is NO_POSITION
                        // and the offset falls back to 0.
                        listener.onScrolledTo(first, top != null ? top.getTop() : 0);
                    }
                }
            }
        });
    }

    public final void setListener(RecyclerEventListener listener) {
        this.listener = listener;
    }

    public final RecyclerEventListener getListener() {
        return listener;
    }

    /** Rebinds every row from the adapter's current data. */
    public final void refreshAdapter() {
        Adapter adapter = getAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /** Rebinds every row; the observer is told of the change (then dropped again). */
    public final void refreshAdapter(AdapterDataObserver observer) {
        Adapter adapter = getAdapter();
        if (adapter == null) return;
        // notifyDataSetChanged calls each registered observer's onChanged before it returns. The
        // observer therefore fires once here and is removed at once, and repeated refreshes do not
        // pile observers up.
        adapter.registerAdapterDataObserver(observer);
        adapter.notifyDataSetChanged();
        adapter.unregisterAdapterDataObserver(observer);
    }

    public final void replaceAdapter(Adapter adapter) {
        setAdapter(adapter);
    }

    /** The current scroll position; the top when the list has no linear layout or no rows. */
    public final ScrollPosition getScrollPosition() {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager && getChildCount() > 0) {
            int first = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
            View top = lm.findViewByPosition(first);
            // NO_POSITION is raised to row 0. The offset is measured from the padded top: a row
            // top at 10 px under 16 px of padding gives -6.
            return new ScrollPosition(Math.max(first, 0), top == null ? 0 : top.getTop() - getPaddingTop());
        }
        return new ScrollPosition(0, 0);
    }

    /** Scrolls to the position the supplier gives, if any, once the rows are laid out. */
    public final void restoreScrollPosition(kotlin.jvm.functions.Function0<ScrollPosition> supplier) {
        ScrollPosition sp = supplier.invoke();
        if (sp == null) return;
        // The supplier has already run, but the layout manager is read only when the posted block
        // runs, so one set in between is still used.
        post(() -> {
            LayoutManager lm = getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                ((LinearLayoutManager) lm).scrollToPositionWithOffset(sp.getPosition(), sp.getOffset());
            }
        });
    }

    public final void reloadData() {
        refreshAdapter();
    }
}
