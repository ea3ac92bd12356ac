package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Container of the live session's slot frames. It sizes only the children that are not GONE, in
 * child order: up to three share one row (one fills the whole area), four to six fill a grid of
 * three columns and two rows. For example slots A and D visible give two halves side by side.
 */
public class SlotGridLayout extends ViewGroup {

    private static final int MAX_COLUMNS = 3;

    public SlotGridLayout(Context context) {
        super(context);
    }

    public SlotGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlotGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int getVisibleChildCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != View.GONE) {
                count++;
            }
        }
        return count;
    }

    private int getColumnCount(int visibleCount) {
        // No visible child still gives 1 column, so the cell sizes never divide by zero.
        return Math.max(1, Math.min(visibleCount, MAX_COLUMNS));
    }

    private int getRowCount(int visibleCount) {
        int columns = getColumnCount(visibleCount);
        // Rounds up. For example, 5 visible gives 3 columns and 2 rows; 7 would give 3 rows.
        return Math.max(1, (visibleCount + columns - 1) / columns);
    }

    /**
     * Takes the whole size it is given; each visible child gets exactly one cell.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The spec mode is ignored, so under wrap_content the layout still fills the size it is
        // offered.
        setMeasuredDimension(width, height);

        int visibleCount = getVisibleChildCount();
        // For example, 1200 px wide with 5 visible and no padding gives 400 px cells. Leftover
        // pixels stay empty.
        int cellWidth = Math.max(0, (width - getPaddingLeft() - getPaddingRight()) / getColumnCount(visibleCount));
        int cellHeight = Math.max(0, (height - getPaddingTop() - getPaddingBottom()) / getRowCount(visibleCount));

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Counted again, so GONE children take no cell.
        int columns = getColumnCount(getVisibleChildCount());
        int cell = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // Placed by measured size, so every visible child must have been measured to the
                // cell. For example, with 5 visible, cell 3 is column 0 of row 1.
                int left = getPaddingLeft() + (cell % columns) * child.getMeasuredWidth();
                int top = getPaddingTop() + (cell / columns) * child.getMeasuredHeight();
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                cell++;
            }
        }
    }
}
