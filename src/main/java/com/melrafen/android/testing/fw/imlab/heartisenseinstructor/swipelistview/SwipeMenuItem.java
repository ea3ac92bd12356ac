/*
 * Carries the settings for one swipe-menu button from a SwipeMenuCreator to SwipeMenuListView. The
 * creator calls the public setters, and each MenuRow reads the package-private getters once, when
 * it builds the button's TextView and adds this item's width to the row's menu width.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.swipelistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu: its background, width in pixels and title text.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    /**
     * Stays 0 unless set. A menu whose widths add up to 0 never lets its row swipe, because
     * canSwipe requires a positive menu width.
     */
    private int width;
    private String title;
    private int titleSize = 15;
    private int titleColor = Color.WHITE;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * Width in pixels.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(int resId) {
        // The string is looked up now, from this context's resources as they stand at the call.
        title = context.getString(resId);
    }

    /**
     * Text size in sp.
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    Drawable getBackground() {
        return background;
    }

    int getWidth() {
        return width;
    }

    String getTitle() {
        return title;
    }

    int getTitleSize() {
        return titleSize;
    }

    int getTitleColor() {
        return titleColor;
    }
}
