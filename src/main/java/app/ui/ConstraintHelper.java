/*
 * Places a view inside a ConstraintLayout by building a fresh ConstraintSet for that one view. The
 * set gives the view a size and side margins, connects chosen sides to the parent and is then
 * applied. Six core methods differ in which sides they connect and how they read signed offsets.
 * The rest forward to them under other names, so a change to a core method moves every view placed
 * through its aliases. The view needs an id, since the set keys its constraints by it.
 */
package app.ui;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import kotlin.jvm.internal.Intrinsics;

// Side constants: 1 left, 2 right, 3 top, 4 bottom; 0 as target id is the parent.
public abstract class ConstraintHelper {
    /**
     * Connects left, right and top but not bottom, so with a fixed width the view sits between
     * both parent edges and the one margin pushes it off centre. A negative x becomes a right
     * margin: x = -16 gives a right margin of 16 and no left margin.
     */
    public static final void pinLeftRightTopSigned(View v, ConstraintLayout parent, int x, int y, int w, int h) {
        Intrinsics.checkNotNullParameter(v, "<this>");
        Intrinsics.checkNotNullParameter(parent, "parent");
        ConstraintSet set = new ConstraintSet();
        set.setMargin(v.getId(), 3, y);
        set.constrainWidth(v.getId(), w);
        set.constrainHeight(v.getId(), h);
        if (x < 0) {
            set.setMargin(v.getId(), 2, -x);
        } else {
            set.setMargin(v.getId(), 1, x);
        }
        set.connect(v.getId(), 1, 0, 1);
        set.connect(v.getId(), 3, 0, 3);
        set.connect(v.getId(), 2, 0, 2);
        set.applyTo(parent);
    }

    /**
     * All four sides are connected, so a fixed w and h center the view, and the signs of the
     * offsets pick which margins shift it. With x = -10 and y = 20 the view gets a right margin of
     * 10 and a top margin of 20.
     */
    public static final void pinAllSides(View v, ConstraintLayout parent, int x, int y, int w, int h) {
        Intrinsics.checkNotNullParameter(v, "<this>");
        Intrinsics.checkNotNullParameter(parent, "parent");
        ConstraintSet set = new ConstraintSet();
        set.constrainWidth(v.getId(), w);
        set.constrainHeight(v.getId(), h);
        if (x < 0) {
            set.setMargin(v.getId(), 2, -x);
        } else {
            set.setMargin(v.getId(), 1, x);
        }
        if (y < 0) {
            set.setMargin(v.getId(), 4, -y);
        } else {
            set.setMargin(v.getId(), 3, y);
        }
        set.connect(v.getId(), 1, 0, 1);
        set.connect(v.getId(), 3, 0, 3);
        set.connect(v.getId(), 2, 0, 2);
        set.connect(v.getId(), 4, 0, 4);
        set.applyTo(parent);
    }

    /**
     * Width and height 0 mean match-constraint in ConstraintSet, so the view stretches to fill the
     * parent less the four margins.
     */
    public static final void pinAllSidesWithMargins(View v, ConstraintLayout parent, int left, int top, int right, int bottom) {
        Intrinsics.checkNotNullParameter(v, "<this>");
        Intrinsics.checkNotNullParameter(parent, "parent");
        ConstraintSet set = new ConstraintSet();
        set.constrainWidth(v.getId(), 0);
        set.constrainHeight(v.getId(), 0);
        set.setMargin(v.getId(), 1, left);
        set.setMargin(v.getId(), 3, top);
        set.setMargin(v.getId(), 2, right);
        set.setMargin(v.getId(), 4, bottom);
        set.connect(v.getId(), 1, 0, 1);
        set.connect(v.getId(), 3, 0, 3);
        set.connect(v.getId(), 2, 0, 2);
        set.connect(v.getId(), 4, 0, 4);
        set.applyTo(parent);
    }

    /**
     * The left margin is x whatever its sign, and the right side stays free, so the view hugs the
     * left edge. The sign of y picks a top or bottom margin, and because both are connected a
     * fixed h is centered vertically before that margin shifts it.
     */
    public static final void pinLeftTopBottom(View v, ConstraintLayout parent, int x, int y, int w, int h) {
        Intrinsics.checkNotNullParameter(v, "<this>");
        Intrinsics.checkNotNullParameter(parent, "parent");
        ConstraintSet set = new ConstraintSet();
        set.setMargin(v.getId(), 1, x);
        set.constrainWidth(v.getId(), w);
        set.constrainHeight(v.getId(), h);
        if (y < 0) {
            set.setMargin(v.getId(), 4, -y);
        } else {
            set.setMargin(v.getId(), 3, y);
        }
        set.connect(v.getId(), 1, 0, 1);
        set.connect(v.getId(), 3, 0, 3);
        set.connect(v.getId(), 4, 0, 4);
        set.applyTo(parent);
    }

    /**
     * The mirror of pinLeftTopBottom: x is a right margin and the left side stays free, so the
     * view hugs the right edge.
     */
    public static final void pinRightTopBottom(View v, ConstraintLayout parent, int x, int y, int w, int h) {
        Intrinsics.checkNotNullParameter(v, "<this>");
        Intrinsics.checkNotNullParameter(parent, "parent");
        ConstraintSet set = new ConstraintSet();
        set.setMargin(v.getId(), 2, x);
        set.constrainWidth(v.getId(), w);
        set.constrainHeight(v.getId(), h);
        if (y < 0) {
            set.setMargin(v.getId(), 4, -y);
        } else {
            set.setMargin(v.getId(), 3, y);
        }
        set.connect(v.getId(), 3, 0, 3);
        set.connect(v.getId(), 2, 0, 2);
        set.connect(v.getId(), 4, 0, 4);
        set.applyTo(parent);
    }

    /**
     * Width 0 stretches the view between the left and right margins; it hugs the parent bottom at
     * height h, with its top left unconnected.
     */
    public static final void pinLeftRightBottom(View v, ConstraintLayout parent, int left, int right, int bottom, int h) {
        Intrinsics.checkNotNullParameter(v, "<this>");
        Intrinsics.checkNotNullParameter(parent, "parent");
        ConstraintSet set = new ConstraintSet();
        set.constrainWidth(v.getId(), 0);
        set.constrainHeight(v.getId(), h);
        set.setMargin(v.getId(), 1, left);
        set.setMargin(v.getId(), 2, right);
        set.setMargin(v.getId(), 4, bottom);
        set.connect(v.getId(), 4, 0, 4);
        set.connect(v.getId(), 1, 0, 1);
        set.connect(v.getId(), 2, 0, 2);
        set.constrainHeight(v.getId(), h);
        set.applyTo(parent);
    }

    /**
     * Like pinLeftRightBottom but anchored to the top: stretched between the left and right
     * margins, h tall, with the bottom left unconnected.
     */
    public static final void pinLeftRightTopMargins(View v, ConstraintLayout parent, int left, int right, int top, int h) {
        Intrinsics.checkNotNullParameter(v, "<this>");
        Intrinsics.checkNotNullParameter(parent, "parent");
        ConstraintSet set = new ConstraintSet();
        set.constrainWidth(v.getId(), 0);
        set.constrainHeight(v.getId(), h);
        set.setMargin(v.getId(), 1, left);
        set.setMargin(v.getId(), 2, right);
        set.setMargin(v.getId(), 3, top);
        set.connect(v.getId(), 3, 0, 3);
        set.connect(v.getId(), 1, 0, 1);
        set.connect(v.getId(), 2, 0, 2);
        set.applyTo(parent);
    }

    // The same placements under the names the word panels use.
    public static final void fill(View v, ConstraintLayout parent, int left, int top, int right, int bottom) {
        pinAllSidesWithMargins(v, parent, left, top, right, bottom);
    }

    public static final void fillParent(View v, ConstraintLayout parent, int left, int top, int right, int bottom) {
        pinAllSidesWithMargins(v, parent, left, top, right, bottom);
    }

    /**
     * These aliases take (left, right, top or bottom, height), while the fill aliases take (left,
     * top, right, bottom), so argument order differs between the groups.
     */
    public static final void alignTop(View v, ConstraintLayout parent, int left, int right, int top, int h) {
        pinLeftRightTopMargins(v, parent, left, right, top, h);
    }

    public static final void alignBottom(View v, ConstraintLayout parent, int left, int right, int bottom, int h) {
        pinLeftRightBottom(v, parent, left, right, bottom, h);
    }

    public static final void alignLeft(View v, ConstraintLayout parent, int x, int y, int w, int h) {
        pinLeftTopBottom(v, parent, x, y, w, h);
    }

    public static final void alignRight(View v, ConstraintLayout parent, int x, int y, int w, int h) {
        pinRightTopBottom(v, parent, x, y, w, h);
    }

    public static final void center(View v, ConstraintLayout parent, int x, int y, int w, int h) {
        pinAllSides(v, parent, x, y, w, h);
    }

    // And under the names the player's panels use.
    public static final void pinTop(View v, ConstraintLayout parent, int left, int right, int top, int h) {
        pinLeftRightTopMargins(v, parent, left, right, top, h);
    }

    public static final void pinCenter(View v, ConstraintLayout parent, int x, int y, int w, int h) {
        pinAllSides(v, parent, x, y, w, h);
    }

    public static final void pinFill(View v, ConstraintLayout parent, int left, int top, int right, int bottom) {
        pinAllSidesWithMargins(v, parent, left, top, right, bottom);
    }

    /**
     * The constrain aliases accept any View as parent and cast it, so a parent that is not a
     * ConstraintLayout throws ClassCastException.
     */
    public static final void constrainFill(View v, View parent, int left, int top, int right, int bottom) {
        pinAllSidesWithMargins(v, (ConstraintLayout) parent, left, top, right, bottom);
    }

    public static final void constrainTop(View v, View parent, int left, int right, int top, int h) {
        pinLeftRightTopMargins(v, (ConstraintLayout) parent, left, right, top, h);
    }

    public static final void constrainBottom(View v, View parent, int left, int right, int bottom, int h) {
        pinLeftRightBottom(v, (ConstraintLayout) parent, left, right, bottom, h);
    }

    public static final void constrainStart(View v, View parent, int x, int y, int w, int h) {
        pinLeftTopBottom(v, (ConstraintLayout) parent, x, y, w, h);
    }

    public static final void constrainEnd(View v, View parent, int x, int y, int w, int h) {
        pinRightTopBottom(v, (ConstraintLayout) parent, x, y, w, h);
    }
}
