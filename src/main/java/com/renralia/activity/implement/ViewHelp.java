package com.renralia.activity.implement;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.VLViewHelpActivity;
import com.renralia.g.tokso.R;

/**
 * ヘルプページ表示クラス.<br>
 */
public class ViewHelp extends VLViewHelpActivity{

	static {
		UnityPlayerProxyActivitya.a();
	}
	
	/**
	 * Only the base setup runs; this help screen differs only by layout.
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}
	
	@Override
	public void destroy(){
		// Teardown is left to the base class.
		finishActivity();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_menu_help;
	}
}
