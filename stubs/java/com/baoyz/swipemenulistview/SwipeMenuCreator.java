// Stands in for the baoyz SwipeMenuListView library, which isn't served here: a small working replacement.
package com.baoyz.swipemenulistview;

/**
 * Fills the swipe menu of each new row.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
