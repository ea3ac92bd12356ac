package travel.ithaka.android.horizontalpickerlib;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the PickerLayoutManager of the horizontal picker library
 * (travel.ithaka.android.horizontalpickerlib), which is not served here; own code, written from
 * its caller (colorid/ColorIdSelectingFragment).
 *
 * A horizontal LinearLayoutManager for a number picker: children shrink (and fade, if asked) with
 * their distance from the RecyclerView's horizontal centre, and when a scroll stops the child
 * nearest that centre is reported to the scroll-stop listener. Children are also laid out into the
 * horizontal padding, which the picker uses to let the first and last items reach the centre.
 */
public class PickerLayoutManager extends LinearLayoutManager {

    /**
     * Told which child is nearest the centre each time scrolling stops.
     */
    public interface onScrollStopListener {
        void selectedView(View view);
    }

    // Whether a child's alpha follows its scale
    private boolean changeAlpha = false;
    // Fraction of its size a child loses at the scale-down distance from the centre (0: none)
    private float scaleDownBy = 0f;
    // Distance from the centre, as a fraction of the RecyclerView's width, at which a child is
    // scaled down fully
    private float scaleDownDistance = 1f;
    private onScrollStopListener onScrollStopListener;

    public PickerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setChangeAlpha(boolean changeAlpha) {
        this.changeAlpha = changeAlpha;
    }

    public void setScaleDownBy(float scaleDownBy) {
        this.scaleDownBy = scaleDownBy;
    }

    public void setScaleDownDistance(float scaleDownDistance) {
        this.scaleDownDistance = scaleDownDistance;
    }

    public void setOnScrollStopListener(onScrollStopListener onScrollStopListener) {
        this.onScrollStopListener = onScrollStopListener;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return scrolled;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && onScrollStopListener != null) {
            View selected = findCenterChild();
            if (selected != null) {
                onScrollStopListener.selectedView(selected);
            }
        }
    }

    /**
     * Scrolls the item at the given position to the centre rather than just into view.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
        if (getOrientation() == HORIZONTAL) {
            extraLayoutSpace[0] = getPaddingLeft();
            extraLayoutSpace[1] = getPaddingRight();
        } else {
            super.calculateExtraLayoutSpace(state, extraLayoutSpace);
        }
    }

    private float centreX() {
        return getWidth() / 2.0f;
    }

    private float childCentreX(View child) {
        return (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0f;
    }

    private View findCenterChild() {
        View nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs(childCentreX(child) - centreX());
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = child;
            }
        }
        return nearest;
    }

    private void scaleChildren() {
        if (getOrientation() != HORIZONTAL) {
            return;
        }
        float fullDistance = scaleDownDistance * getWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs(childCentreX(child) - centreX());
            float fraction = fullDistance > 0 ? Math.min(distance, fullDistance) / fullDistance : 0;
            float scale = Math.max(0f, 1f - scaleDownBy * fraction);
            child.setScaleX(scale);
            child.setScaleY(scale);
            if (changeAlpha) {
                child.setAlpha(scale);
            }
        }
    }
}
