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

    public interface RecyclerEventListener {
        void onScrolledTo(int position, int offset);
        void onItemPressed(int position, View v);
        void onItemReleased(int position, View v);
        void onItemSwiped(int position, View v);
        boolean isSwipeable(int position);
        boolean isDeletable(int position);
        void onEditingChanged();
        void onDragStarted();
        void onDragEnded();
    }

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
                taps.onTouchEvent(e);
                return false;
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (listener == null) return;
                if (newState == SCROLL_STATE_DRAGGING) {
                    listener.onDragStarted();
                } else if (newState == SCROLL_STATE_IDLE) {
                    listener.onDragEnded();
                    LayoutManager lm = getLayoutManager();
                    if (lm instanceof LinearLayoutManager) {
                        int first = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                        View top = lm.findViewByPosition(first);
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

    public final void reloadData() {
        refreshAdapter();
    }
}
