/*
 * Callback interface whose create method receives a SwipeMenu.
 */
package com.rendaria.lovelearn.widget.swipe;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
	
}
