/*
 * Stand-in for SwipeMenuListView's SwipeMenuCreator (com.baoyz.swipemenulistview, an Android library
 * no Maven registry serves any more): fills the swipe menu of each row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
