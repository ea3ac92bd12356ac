/*
 * Single-method callback whose create method receives a SwipeMenu instance.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.swipelistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
