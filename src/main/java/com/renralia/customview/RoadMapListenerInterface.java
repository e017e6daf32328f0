/*
 * Callbacks that report a newly selected index; this view calls onGenreBarMenuChanged.
 */
package com.renralia.customview;

import java.util.EventListener;

public interface RoadMapListenerInterface extends EventListener {
	public void onRingMenuChanged(int index);
	public void onGenreBarMenuChanged(int index);
}
