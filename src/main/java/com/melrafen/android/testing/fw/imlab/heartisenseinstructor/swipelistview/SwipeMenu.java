package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.swipelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a SwipeMenuListView row shows when it is swiped open, in order; a SwipeMenuCreator
 * fills one for each new row, knowing the row's view type.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> menuItems = new ArrayList<>();
    private final int viewType;

    /**
     * Only SwipeMenuListView creates menus, one per new row, with that row's view type.
     */
    SwipeMenu(int viewType) {
        this.viewType = viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    /**
     * This is the live list. MenuRow reads it once when the row is built, so items added later
     * never show on that row.
     */
    List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }

    /**
     * The adapter's getItemViewType for the row this menu belongs to.
     */
    public int getViewType() {
        return viewType;
    }
}
