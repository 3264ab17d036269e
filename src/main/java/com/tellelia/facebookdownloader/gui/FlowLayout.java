/*
 * Lays out child views left to right in rows, wrapping to a new row when the next child plus its
 * margins would exceed the content width. onMeasure measures each visible child and sums row
 * widths and heights to report the layout's size. onLayout repeats the same row split from the
 * measured sizes and records each row's views, height, left edge and width in four parallel lists.
 * It then places children row by row. Container gravity picks where each row starts and shifts all
 * rows vertically, while a child's own layout gravity aligns it vertically within its row.
 */
package com.tellelia.facebookdownloader.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.tellelia.facebookdownloader.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FlowLayout extends ViewGroup {

    /**
     * The default is top plus start, or left before API 14. setGravity fills in the same defaults
     * for whichever axis a new value leaves empty.
     */
    private int gravity = Gravity.TOP | (FlowLayout.supportsRelativeGravity() ? Gravity.START : Gravity.LEFT);
    /**
     * These four are parallel lists rebuilt by onLayout, and index i of each describes the same
     * row.
     */
    private final List<List<View>> rows = new ArrayList<List<View>>();
    private final List<Integer> rowHeights = new ArrayList<Integer>();
    private final List<Integer> rowLefts = new ArrayList<Integer>();
    private final List<Integer> rowWidths = new ArrayList<Integer>();

    public FlowLayout(final Context context) {
        this(context, null);
    }

    public FlowLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Styled attributes must be recycled once read, hence the finally block.
        final TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyle, 0);
        try {
            // -1 means absent. Only positive values are applied, so 0 is ignored as well.
            final int gravity = styles.getInt(R.styleable.FlowLayout_android_gravity, -1);
            if (gravity > 0) {
                setGravity(gravity);
            }
        } finally {
            styles.recycle();
        }
    }

    @SuppressWarnings({"deprecation", "MethodMayBeStatic"})
    private static boolean supportsRelativeGravity() {
        // Relative gravity (START/END) is used from API Level 14 (ICE_CREAM_SANDWICH) on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Both dimensions default to MATCH_PARENT. onLayout stretches such a child to its row's height
     * and to the row's total width.
     */
    protected LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public LayoutParams createLayoutParams(final AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Margins are kept only when the source already carries them; otherwise only width and height
     * are copied.
     */
    protected LayoutParams convertLayoutParams(final ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
        // Rejecting params that are not this class's LayoutParams makes the framework convert them
        // through generateLayoutParams. That keeps the casts in onMeasure and onLayout valid.
        return super.checkLayoutParams(p) && (p instanceof LayoutParams);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return convertLayoutParams(params);
    }

    public int getGravity() {
        return gravity;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // The lists are rebuilt from scratch on every pass so that they describe only this layout.
        rows.clear();
        rowHeights.clear();
        rowLefts.clear();
        rowWidths.clear();

        // Rows wrap against the width inside horizontal padding. The full view height is compared
        // with usedHeight, which includes vertical padding, to get the vertical gravity offset.
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight();

        int usedHeight = getPaddingTop() + getPaddingBottom();
        int rowWidth = 0;
        int rowIndex = 0;

        List<View> row = new ArrayList<View>();

        final float gravityFactor;
        final int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        // After masking, START reduces to LEFT and END to RIGHT. With center gravity, a 300 px row
        // in 500 px of content width starts at (500 - 300) * 0.5 = 100 plus left padding.
        switch (horizontalGravity) {
            case Gravity.CENTER_HORIZONTAL:
                gravityFactor = 0.5f;
                break;
            case Gravity.RIGHT:
                gravityFactor = 1f;
                break;
            default:
                gravityFactor = 0f;
                break;
        }

        int rowHeight = 0;

        // This first pass only splits visible children into rows; no child is positioned until the
        // second loop below.
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() != GONE) {

                final LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

                final int childWidth = child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
                final int childHeight = child.getMeasuredHeight() + layoutParams.bottomMargin + layoutParams.topMargin;

                // If the very first child is wider than the content width, an empty row with
                // height 0 and width 0 is committed here, and the child starts the next row. For
                // example, with width 300 and a first child of 400, row 0 is empty and row 1 holds
                // that child.
                if (rowWidth + childWidth > width) {
                    // New row
                    rowHeights.add(rowHeight);
                    rows.add(row);
                    // A row wider than the content width gets a negative offset under center or
                    // right gravity. For example, a 400 px row in 300 px with right gravity starts
                    // at -100 plus the left padding.
                    rowLefts.add((int) ((width - rowWidth) * gravityFactor) + getPaddingLeft());
                    rowWidths.add(rowWidth);

                    usedHeight += rowHeight;

                    row = new ArrayList<View>();
                    rowWidth = 0;
                    rowHeight = 0;
                }

                rowWidth += childWidth;
                rowHeight = Math.max(rowHeight, childHeight);
                row.add(child);
            }
        }

        // The final row is committed after the loop, so there is always at least one row, even an
        // empty one when every child is GONE.
        rowHeights.add(rowHeight);
        rows.add(row);
        rowLefts.add((int) ((width - rowWidth) * gravityFactor) + getPaddingLeft());
        rowWidths.add(rowWidth);
        usedHeight += rowHeight;

        // Top gravity keeps 0. For example, a view 600 high with 400 used gets 100 for center and
        // 200 for bottom; content taller than the view makes the offset negative.
        int verticalOffset = 0;
        final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        switch (verticalGravity) {
            case Gravity.CENTER_VERTICAL:
                verticalOffset = (height - usedHeight) / 2;
                break;
            case Gravity.BOTTOM:
                verticalOffset = height - usedHeight;
                break;
        }

        rowIndex = 0;
        final int rowsCount = rows.size();
        int top = getPaddingTop();
        while (rowIndex < rowsCount) {
            rowHeight = rowHeights.get(rowIndex);
            row = rows.get(rowIndex);
            int left = rowLefts.get(rowIndex);
            rowWidth = rowWidths.get(rowIndex);

            final int viewsCount = row.size();
            for (int k = 0; k < viewsCount; k++) {
                final View child = row.get(k);

                if (child.getVisibility() != GONE) {
                    final LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                    // stretch view if needed
                    if (layoutParams.height == LayoutParams.MATCH_PARENT) {
                        // A stretched child is re-measured to the row height minus its vertical
                        // margins. For width, MATCH_PARENT takes the row's whole width, a fixed
                        // width is kept exactly, and WRAP_CONTENT gets at most the row width.
                        final int widthSpec;
                        if (layoutParams.width == LayoutParams.MATCH_PARENT) {
                            widthSpec = MeasureSpec.makeMeasureSpec(rowWidth, MeasureSpec.EXACTLY);

                        } else if (layoutParams.width >= 0) {
                            widthSpec = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);

                        } else {
                            widthSpec = MeasureSpec.makeMeasureSpec(rowWidth, MeasureSpec.AT_MOST);
                        }

                        final int heightSpec = MeasureSpec.makeMeasureSpec(rowHeight - layoutParams.topMargin - layoutParams.bottomMargin, MeasureSpec.EXACTLY);
                        child.measure(widthSpec, heightSpec);
                    }

                    final int cWidth = child.getMeasuredWidth();
                    final int cHeight = child.getMeasuredHeight();

                    final int dy;
                    // The switch matches whole values, so a gravity combining a vertical flag with
                    // horizontal bits, such as BOTTOM|LEFT, gives dy 0, as does the unset value
                    // -1. With rowHeight 100, a 60 px child and no margins, center gives dy 20 and
                    // bottom gives 40.
                    if (Gravity.isVertical(layoutParams.gravity)) {
                        switch (layoutParams.gravity) {
                            case Gravity.CENTER_VERTICAL:
                            case Gravity.CENTER:
                                dy = (rowHeight - cHeight - layoutParams.topMargin - layoutParams.bottomMargin) / 2;
                                break;
                            case Gravity.BOTTOM:
                                dy = rowHeight - cHeight - layoutParams.topMargin - layoutParams.bottomMargin;
                                break;
                            default:
                                dy = 0;
                                break;
                        }

                    } else {
                        dy = 0;
                    }

                    child.layout(left + layoutParams.leftMargin,
                            top + layoutParams.topMargin + dy + verticalOffset,
                            left + cWidth + layoutParams.leftMargin,
                            top + cHeight + layoutParams.topMargin + dy + verticalOffset);

                    // The cursor advances by the width read after any re-measure, so a stretched
                    // child pushes the following children right by its new width.
                    left += cWidth + layoutParams.leftMargin + layoutParams.rightMargin;
                }
            }
            // Each row starts directly below the previous one at its recorded height.
            // verticalOffset is added per child rather than to top.
            top += rowHeight;
            rowIndex++;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The superclass call sets a provisional size; setMeasuredDimension at the end replaces
        // it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // This is the content width used for wrapping. height keeps the full spec size, padding
        // included, as the AT_MOST limit for children.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        final int measuredWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int measuredHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        int rowWidth = 0;
        int rowHeight = 0;
        int measuredWidth = 0;
        int measuredHeight = getPaddingTop() + getPaddingBottom();

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            // The last row is only added to the totals when the final child is reached. That still
            // happens when the final child is GONE, through the branch below.
            final boolean lastChild = i == childCount - 1;

            if (child.getVisibility() == GONE) {
                if (lastChild) {
                    measuredWidth = Math.max(measuredWidth, rowWidth);
                    measuredHeight += rowHeight;
                }
                continue;
            }

            measureChildWithMargins(child, widthMeasureSpec, rowWidth, heightMeasureSpec, measuredHeight);

            final int childWidthMode;
            final int childWidthSize;
            final int childHeightMode;
            final int childHeightSize;
            final LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

            // MATCH_PARENT fills the content width minus the child's margins. For example, with
            // width 300 and margins 10 and 10, the child is measured at exactly 280.
            if (layoutParams.width == LayoutParams.MATCH_PARENT) {
                childWidthSize = width - (layoutParams.leftMargin + layoutParams.rightMargin);
                childWidthMode = MeasureSpec.EXACTLY;

            } else if (layoutParams.width >= 0) {
                childWidthSize = layoutParams.width;
                childWidthMode = MeasureSpec.EXACTLY;

            } else {
                childWidthSize = width;
                childWidthMode = MeasureSpec.AT_MOST;
            }

            // A fixed height is exact. MATCH_PARENT and WRAP_CONTENT are unspecified when this
            // layout's height is unspecified, and otherwise are bounded by this layout's height.
            if (layoutParams.height >= 0) {
                childHeightSize = layoutParams.height;
                childHeightMode = MeasureSpec.EXACTLY;

            } else {
                if (measuredHeightMode == MeasureSpec.UNSPECIFIED) {
                    childHeightSize = 0;
                    childHeightMode = MeasureSpec.UNSPECIFIED;

                } else {
                    childHeightSize = height;
                    childHeightMode = MeasureSpec.AT_MOST;
                }
            }

            final int widthSpec = MeasureSpec.makeMeasureSpec(childWidthSize, childWidthMode);
            final int heightSpec = MeasureSpec.makeMeasureSpec(childHeightSize, childHeightMode);

            child.measure(widthSpec, heightSpec);

            final int childWidth = child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            // A wrapping child starts the new row with its own width and height instead of adding
            // to the old row.
            if (rowWidth + childWidth > width) {
                // Wrap to a new row
                measuredWidth = Math.max(measuredWidth, rowWidth);
                measuredHeight += rowHeight;

                rowWidth = childWidth;
                rowHeight = child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;

            } else {
                rowWidth += childWidth;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin);
            }

            if (lastChild) {
                measuredWidth = Math.max(measuredWidth, rowWidth);
                measuredHeight += rowHeight;
            }
        }

        // Padding is added back to the widest row. An EXACTLY dimension reports the spec size; any
        // other mode reports the summed content size as computed.
        measuredWidth += getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(
                (measuredWidthMode == MeasureSpec.EXACTLY) ? MeasureSpec.getSize(widthMeasureSpec) : measuredWidth,
                (measuredHeightMode == MeasureSpec.EXACTLY) ? height : measuredHeight
        );
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setGravity(final int gravity) {
        // Nothing happens when the raw value equals the stored one. Otherwise missing horizontal
        // and vertical parts get default start or left and top, and a new layout pass is
        // requested.
        int g = gravity;
        if (this.gravity != g) {
            if ((g & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                g |= FlowLayout.supportsRelativeGravity() ? Gravity.START : Gravity.LEFT;
            }

            if ((g & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                g |= Gravity.TOP;
            }

            this.gravity = g;
            requestLayout();
        }
    }

    /**
     * Adds a per-child gravity that stays -1 when unset. onLayout uses it only for vertical
     * placement within the child's row.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public int gravity = -1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(final Context context, final AttributeSet attrs) {
            super(context, attrs);

            final TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);
            try {
                // The value is -1 when the XML gives no layout_gravity.
                gravity = styles.getInt(R.styleable.FlowLayout_Layout_android_layout_gravity, -1);
            } finally {
                styles.recycle();
            }
        }

        public LayoutParams(final ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(final ViewGroup.MarginLayoutParams source) {
            super(source);
        }
    }

}
