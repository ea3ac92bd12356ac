/*
 * Adapter base that lets subclasses turn swiping off per row; every row defaults to enabled.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.data;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {
    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}
