/*
 * Shows the FAQ screen, handing creation and teardown to the base class's initActivity and
 * finishActivity and supplying its own layout id.
 */
package com.renralia.activity.implement;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.VLViewFaqActivity;
import com.renralia.g.tokso.R;

/**
 * FAQ画面。
 */
public class ViewMenuFaq extends VLViewFaqActivity {

	// クラスロード時の初期化処理
	static {
		UnityPlayerProxyActivitya.a();
	}

	/**
	 * activity生成時処理。
	 * 
	 * @param savedInstanceState
	 */
	public void create(Bundle savedInstanceState) {
		
		// savedInstanceState is ignored; all setup is left to initActivity.
		this.initActivity();
		
	}
	
	/**
	 * 終了時処理。
	 */
	public void destroy() {
		
		this.finishActivity();
	}
	
	protected int getLayoutId() {
		
		return R.layout.view_dl_menu_faq;
	}
}
