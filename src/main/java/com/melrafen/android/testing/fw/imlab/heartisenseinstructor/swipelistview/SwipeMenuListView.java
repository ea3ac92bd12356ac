package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.data.BaseSwipListAdapter;

import java.util.List;

/**
 * ListView whose rows open a menu of buttons when swiped left. Each row view of the caller's
 * adapter is wrapped with the menu the SwipeMenuCreator builds for it, laid out just off the row's
 * right edge; a swipe scrolls the row to show it. Tapping a button reports the row's adapter
 * position and the button's index; a tap on a closed row stays a normal item click. One row is open
 * at a time, and rows a BaseSwipListAdapter disables by position do not open.
 */
public class SwipeMenuListView extends ListView {

    /**
     * TOUCH_UNDECIDED lasts until a move decides the gesture. TOUCH_LIST leaves it to the list.
     * TOUCH_SWIPE drags touchedRow. TOUCH_CLOSE means the gesture closed the open row, and the
     * rest of it is swallowed.
     */
    private static final int TOUCH_UNDECIDED = 0;
    private static final int TOUCH_LIST = 1;
    private static final int TOUCH_SWIPE = 2;
    private static final int TOUCH_CLOSE = 3;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private ListAdapter userAdapter;
    /**
     * Distance in pixels a finger must move before a drag counts.
     */
    private final int touchSlop;

    private int touchState;
    private float downX;
    private float downY;
    /**
     * The touched row's scroll at the down, so a drag on an open row continues from its open
     * offset.
     */
    private int downScrollX;
    private MenuRow touchedRow;
    /**
     * At most one row is open at a time.
     */
    private MenuRow openRow;

    public interface OnMenuItemClickListener {
        /**
         * position is the row's adapter position and index the button's place in its menu.
         * Returning false closes the menu.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        userAdapter = adapter;
        // A new adapter's rows are all new MenuRows, so none of them is open.
        openRow = null;
        // A null adapter is passed through unwrapped.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchState = TOUCH_UNDECIDED;
                // pointToPosition gives an adapter position; the child index is that minus the
                // first visible position. A touch off any row gives INVALID_POSITION and no
                // touchedRow.
                int position = pointToPosition((int) downX, (int) downY);
                View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                touchedRow = child instanceof MenuRow ? (MenuRow) child : null;
                // A touch anywhere but on the open menu's buttons only closes that menu.
                if (openRow != null && (openRow != touchedRow || downX < openRow.getRight() - openRow.getScrollX())) {
                    openRow.setOffset(0);
                    openRow = null;
                    touchState = TOUCH_CLOSE;
                    // Taking the gesture here means the list neither clicks nor scrolls.
                    // onTouchEvent then consumes everything up to the up or cancel.
                    return true;
                }
                downScrollX = touchedRow == null ? 0 : touchedRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once this returns true, the child that took the down gets a cancel and later
                // moves go to onTouchEvent.
                if (startSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // This applies when no child took the down, so the list sees the moves itself. startSwipe
        // is true at most once per gesture, because it needs TOUCH_UNDECIDED.
        if (action == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            // The list's own press, tap and long-press handling ends where the swipe begins.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        // Until decided, and for vertical drags, the list behaves as a plain ListView.
        if (touchState == TOUCH_UNDECIDED || touchState == TOUCH_LIST) {
            return super.onTouchEvent(ev);
        }
        if (touchState == TOUCH_SWIPE) {
            // Dragging left makes dx negative and opens the row. For example, from scroll 0 a drag
            // of -60 gives offset 60, clamped to menuWidth.
            touchedRow.setOffset(downScrollX - (int) (ev.getX() - downX));
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (touchState == TOUCH_SWIPE) {
                // The row settles open when dragged past half its menu, else closed.
                boolean open = touchedRow.getScrollX() > touchedRow.menuWidth / 2;
                touchedRow.setOffset(open ? touchedRow.menuWidth : 0);
                openRow = open ? touchedRow : null;
            }
            // A closing gesture also ends here, ready for the next down.
            touchState = TOUCH_UNDECIDED;
        }
        // Swipe and close gestures are consumed whole.
        return true;
    }

    /**
     * Decides, on a move of the undecided gesture, whether it swipes the touched row: a mostly
     * horizontal drag past the touch slop, leftwards or on an open row, on a row that may swipe. A
     * vertical drag past the slop leaves the gesture to the list.
     */
    private boolean startSwipe(MotionEvent ev) {
        if (touchState != TOUCH_UNDECIDED) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // When dx and dy are equal, the gesture goes to the list.
        if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
            touchState = TOUCH_LIST;
            return false;
        }
        if (touchedRow == null || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)
                || (dx > 0 && downScrollX == 0) || !canSwipe(touchedRow)) {
            return false;
        }
        touchState = TOUCH_SWIPE;
        if (getParent() != null) {
            // Stops a scrolling parent from taking over a gesture that is already swiping a row.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private boolean canSwipe(MenuRow row) {
        // A menu of width 0 never swipes. Adapters other than BaseSwipListAdapter let every row
        // swipe. position is the adapter position the row was last bound to.
        return row.menuWidth > 0 && (!(userAdapter instanceof BaseSwipListAdapter)
                || ((BaseSwipListAdapter) userAdapter).getSwipEnableByPosition(row.position));
    }

    private void onMenuItemClick(MenuRow row, int index) {
        // With no listener, or when the listener returns false, the row closes. When it returns
        // true, the row stays open.
        if (onMenuItemClickListener == null
                || !onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index)) {
            row.setOffset(0);
            if (openRow == row) {
                openRow = null;
            }
        }
    }

    /**
     * One list row: the caller's row view, and the menu's buttons laid out right of it, shown by
     * scrolling the row left.
     */
    private class MenuRow extends ViewGroup {

        private View contentView;
        private final LinearLayout menuView;
        private final SwipeMenu menu;
        private final int menuWidth;
        private int position;

        MenuRow(View contentView, SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            this.menu = menu;
            menuView = new LinearLayout(getContext());
            int width = 0;
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setBackground(item.getBackground());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(MenuRow.this, index);
                    }
                });
                // Not focusable, so the list still performs item clicks on this row.
                button.setFocusable(false);
                // Buttons sit left to right in item order, each at its item's width and the row's
                // full height.
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                width += item.getWidth();
            }
            // Fixed when the row is built: the sum of the item widths. For example, one item of 85
            // px gives 85.
            menuWidth = width;
            // The content is always child 0 and the menu is child 1, because setContentView
            // inserts at index 0.
            setContentView(contentView);
            addView(menuView);
        }

        void setContentView(View view) {
            if (contentView != null) {
                removeView(contentView);
            }
            contentView = view;
            addView(view, 0);
        }

        /**
         * Shows offset pixels of the menu, 0 (closed) to menuWidth (open).
         */
        void setOffset(int offset) {
            // For example, with menuWidth 85, an offset of 120 gives 85 and -10 gives 0.
            scrollTo(Math.max(0, Math.min(offset, menuWidth)), 0);
        }

        @Override
        protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
            // Used for content views added without params. onMeasure reads the content's params
            // height, so they must not be null.
            return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The content is exactly the row's width unless the width is unspecified. Its height
            // follows its own params.
            contentView.measure(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
                            : MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, contentView.getLayoutParams().height));
            int height = contentView.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // The row's width leaves out the menu. The menu lies past the right edge and shows
            // only when the row is scrolled.
            setMeasuredDimension(Math.max(width, contentView.getMeasuredWidth()), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            contentView.layout(0, 0, width, b - t);
            // Because the menu starts at the row's right edge, a scroll of menuWidth shows all of
            // it.
            menuView.layout(width, 0, width + menuWidth, b - t);
        }
    }

    /**
     * Wraps the caller's adapter: the same data, ids, view types and observers, with each row view
     * put in a MenuRow.
     */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            // ListView hands back only rows of the same view type, so the menu built for that type
            // still fits. The caller's adapter gets the old content as its convertView.
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                View content = adapter.getView(position, row.contentView, parent);
                // If the caller's adapter returned a different view, it replaces the old content.
                if (content != row.contentView) {
                    row.setContentView(content);
                }
                // A row reused for another position comes back closed.
                if (row.position != position) {
                    row.setOffset(0);
                    if (openRow == row) {
                        openRow = null;
                    }
                }
            } else {
                View content = adapter.getView(position, null, parent);
                // The creator runs once per new row. Without a creator the menu is empty and the
                // row never swipes.
                SwipeMenu menu = new SwipeMenu(adapter.getItemViewType(position));
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(content, menu);
            }
            // Kept current on every bind, for canSwipe and for menu item clicks.
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
