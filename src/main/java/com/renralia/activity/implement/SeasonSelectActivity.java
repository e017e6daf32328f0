/*
 * Gives the base activity the view_season_select layout and nothing else: the init, finish, click
 * and touch hooks are empty, and the view name and background-music name are null.
 */
package com.renralia.activity.implement;

import android.view.MotionEvent;
import android.view.View;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.VLSeasonSelectActivity;
import com.renralia.g.tokso.R;

public class SeasonSelectActivity extends VLSeasonSelectActivity {

	static {
		UnityPlayerProxyActivitya.a();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_season_select;
	}

	@Override
	protected void initActivity() {

	}

	@Override
	protected void finishActivity() {

	}

	@Override
	protected void clickAction(View v) {

	}

	@Override
	protected String getViewName() {
		return null;
	}

	@Override
	protected void touchAction(View v, MotionEvent event) {

	}

	@Override
	protected String getBgmName() {
		return null;
	}

}
