/*
 * Title screen that provides only its layout: create runs initActivity and destroy runs
 * finishActivity, while the behaviour lives in VLViewTitleActivity.
 */
package com.renralia.activity.implement;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.VLViewTitleActivity;
import com.renralia.g.tokso.R;

/**
 * タイトル画面。
 */
public class ViewTitle extends VLViewTitleActivity {

	static {
		UnityPlayerProxyActivitya.a();
	}

	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}

	@Override
	public void destroy() {
		finishActivity();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_snded_title_screen;
	}
}
