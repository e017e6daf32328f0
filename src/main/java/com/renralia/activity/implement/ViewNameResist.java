package com.renralia.activity.implement;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.VLViewNameRegisterActivity;
import com.renralia.g.tokso.R;

/**
 * 名前登録画面。
 */
public class ViewNameResist extends VLViewNameRegisterActivity {

	private static final String VIEW_NAME = "名前登録画面";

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
		return R.layout.view_dl_sign_up_name;
	}

	@Override
	protected String getViewName() {
		return VIEW_NAME;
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
	protected void touchAction(View v, MotionEvent motion) {
	}
}
