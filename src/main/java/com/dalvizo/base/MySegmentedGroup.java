/*
 * Builds a segmented control in code on top of the library's SegmentedGroup. Callers add segments
 * with addButton or addSegment, then call refresh or finishSegments so the library redraws the
 * segment backgrounds for the new set, and select or check(id) to choose one. setColors passes the
 * colours straight to the library's tint setter.
 */
package com.dalvizo.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import info.hoang8f.android.segmented.SegmentedGroup;

/**
 * The segmented control of the nav bars and the dictionary panel: the library's SegmentedGroup with
 * segments added from code. Each segment is a RadioButton in the library's RadioButton style; the
 * outline and checked colours follow setColors.
 */
public class MySegmentedGroup extends SegmentedGroup {

    public MySegmentedGroup(Context context) {
        super(context);
    }

    public MySegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** tint: outline and checked background; checkedText: the checked segment's text colour. */
    public void setColors(int tint, int checkedText) {
        setTintColor(tint, checkedText);
    }

    /**
     * Appends a segment with an id of its own (so check(id) can select it). With fill set, segments
     * share the width equally; else each wraps its text.
     */
    public RadioButton addButton(String title, boolean fill) {
        // The library's style is given as default style resource with attribute 0, so it applies
        // without a theme attribute.
        RadioButton button = new RadioButton(getContext(), null, 0, info.hoang8f.android.segmented.R.style.RadioButton);
        // A generated id is unique among views; RadioGroup tracks the checked button by id, so
        // without one check could not find it.
        button.setId(View.generateViewId());
        button.setText(title);
        // Width 0 with weight 1 makes the segments split the free width equally; e.g. three
        // segments in 300 pixels get about 100 each.
        RadioGroup.LayoutParams lp = fill
                ? new RadioGroup.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(button, lp);
        return button;
    }

    /** addButton with the text size in sp. */
    public RadioButton addSegment(String title, boolean fill, float textSize) {
        RadioButton button = addButton(title, fill);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        return button;
    }

    /** Checks the segment at index; an index out of range changes nothing. */
    public void select(int index) {
        // getChildAt gives null for an index out of range, which is why nothing changes then.
        View child = getChildAt(index);
        if (child != null) {
            check(child.getId());
        }
    }

    /** Redraws the segment backgrounds after segments were added or removed. */
    public void refresh() {
        // addButton does not redraw backgrounds itself, so call this after the last segment is
        // added.
        updateBackground();
    }

    public void finishSegments() {
        updateBackground();
    }
}
