/*
 * Settings screen that provides only its layout: create runs initActivity and destroy runs
 * finishActivity, while the behaviour lives in VLViewSettingActivity.
 */
package com.renralia.activity.implement;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.VLViewSettingActivity;
import com.renralia.g.tokso.R;

/**
 * 設定画面。
 */
public class ViewSetting extends VLViewSettingActivity {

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
		return R.layout.view_dl_menu_setting;
	}
}
