// Stands in for the baoyz SwipeMenuListView library, which isn't served here: a small working replacement.
package com.baoyz.swipemenulistview;

import android.widget.BaseAdapter;

/**
 * Adapter for a SwipeMenuListView that can turn swiping off for some rows.
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {

    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}
