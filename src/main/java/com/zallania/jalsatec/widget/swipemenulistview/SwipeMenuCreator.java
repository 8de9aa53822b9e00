package com.zallania.jalsatec.widget.swipemenulistview;

/** Fills the menu of a row of a SwipeMenuListView. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
