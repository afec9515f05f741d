/*
 * Adds scroll-state helpers and a layout callback to the editable list. currentScrollState reads
 * the first visible row and its top offset from a LinearLayoutManager; the several save and get
 * methods all return that value, and ScrollPosition.toJson and load carry it through JSON between
 * visits. scrollTo puts the list back at a saved state after clamping the row into the adapter's
 * range. runAfterLayout defers work until the next layout pass, and reset, reload and updateLayout
 * all go through reloadData.
 */
package com.dalvizo.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.EditableRecyclerView;

import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

/**
 * List of the newer screens: the editable list of app.ui plus saving and restoring the scroll
 * position (first visible row and its top offset) and running work after the next layout.
 */
public class MyRecyclerView extends EditableRecyclerView {

    /** First visible row and the offset of its top edge, as saved between visits. */
    public static class ScrollPosition {
        public int position;
        public int offset;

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

        /**
         * Missing keys fall back to 0, so an empty object restores to the top of the list.
         */
        public final void load(JSONObject json) {
            position = json.optInt("position", 0);
            offset = json.optInt("offset", 0);
        }

        /**
         * JSONException is checked; wrapping it lets callers use toJson without a try block.
         */
        public final JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("position", position);
                json.put("offset", offset);
            } catch (org.json.JSONException e) {
                throw new RuntimeException(e);
            }
            return json;
        }
    }

    /** The name the list screens give the same saved position. */
    public static class ScrollState extends ScrollPosition {
        public ScrollState(int position, int offset) {
            super(position, offset);
        }
    }

    public MyRecyclerView(Context context) {
        this(context, null);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setup(RecyclerView.Adapter adapter, EditListener listener) {
        attachAdapter(adapter, listener);
    }

    /**
     * With a layout manager other than LinearLayoutManager the result is always (0, 0).
     */
    public final ScrollState currentScrollState() {
        int position = 0;
        int offset = 0;
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            // findFirstVisibleItemPosition gives -1 when no row is shown; max turns that into row
            // 0.
            position = Math.max(((LinearLayoutManager) lm).findFirstVisibleItemPosition(), 0);
            View top = lm.findViewByPosition(position);
            // Measured from inside the top padding; a row partly scrolled off gives a negative
            // value, e.g. top at 20 with padding 32 gives -12.
            if (top != null) offset = top.getTop() - getPaddingTop();
        }
        return new ScrollState(position, offset);
    }

    public final ScrollState saveScrollState() {
        return currentScrollState();
    }

    public final ScrollPosition getScrollPosition() {
        return currentScrollState();
    }

    public final ScrollPosition scrollPosition() {
        return currentScrollState();
    }

    /** Puts the saved row at the top again, offset as it was; smooth scrolls only to the row. */
    public final void scrollTo(ScrollPosition sp, boolean animated) {
        LayoutManager lm = getLayoutManager();
        Adapter adapter = getAdapter();
        // Nothing to scroll to without a layout manager, an adapter or rows; the call then returns
        // without moving.
        if (lm == null || adapter == null || adapter.getItemCount() == 0) return;
        // Clamped into 0..count-1: a saved row 12 in a list of 5 rows becomes row 4, and -3
        // becomes 0.
        int position = Math.min(Math.max(sp.position, 0), adapter.getItemCount() - 1);
        if (animated) {
            smoothScrollToPosition(position);
        } else if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, sp.offset);
        } else {
            // Other layout managers have no offset form, so only the row is restored.
            scrollToPosition(position);
        }
    }

    public final void restoreScrollState(ScrollState state, boolean animated) {
        scrollTo(state, animated);
    }

    public final void restoreScrollPosition(ScrollPosition sp, boolean animated) {
        scrollTo(sp, animated);
    }

    public final void scrollToTop(boolean animated) {
        if (animated) {
            smoothScrollToPosition(0);
        } else {
            scrollToPosition(0);
        }
    }

    /** Runs the block once, after the next layout pass of this list. */
    public final void runAfterLayout(final Function0 block) {
        // The listener removes itself before running the block, so the block runs once even if it
        // causes another layout.
        getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                block.invoke();
            }
        });
        // Forces a layout pass so the listener fires even when nothing else would lay the list
        // out.
        requestLayout();
    }

    public final void afterLayout(Function0 block) {
        runAfterLayout(block);
    }

    /** Rebinds every row from the adapter's current data. */
    public final void reloadData() {
        // Called before notifyDataSetChanged so the rebind sees the updated delete state.
        refreshDeletingItem();
        Adapter adapter = getAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Default-arguments form; mask and the extra arguments are ignored and the plain reload runs.
     */
    public static void reloadData$default(MyRecyclerView view, Object unused, int mask, Object unused2) {
        view.reloadData();
    }

    public final void reload() {
        reloadData();
    }

    /** Brings the rows up to the adapter's data after the list's state changed. */
    public final void updateLayout() {
        reloadData();
    }

    /** Leaves editing, rebinds the (emptied) data and goes back to the first row. */
    public final void reset() {
        // Stopping a running fling first keeps it from moving the list after the jump to row 0;
        // editing is switched off before the rebind so rows are bound outside edit mode.
        stopScroll();
        setEditing(false);
        reloadData();
        scrollToPosition(0);
    }
}
