package com.renralia.activity.implement;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.VLViewRoadMapActivity;
import com.renralia.g.tokso.R;

/**
 * ロードマップ画面。
 */
public class ViewRoadMap extends VLViewRoadMapActivity {

	private static final String VIEW_NAME = "ロードマップ画面";

	static {
		UnityPlayerProxyActivitya.a();
	}

	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
		initSetting();
	}

	@Override
	public void destroy() {
		finishActivity();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_roadmap;
	}

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	@Override
	protected void clickAction(View v) {
	}

	@Override
	protected void touchAction(View v, MotionEvent motion) {
	}
}
