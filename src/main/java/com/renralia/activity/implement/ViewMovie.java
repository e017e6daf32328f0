/*
 * Shows the video screen: create and destroy call the base class's initActivity and
 * finishActivity, and getLayoutId supplies its layout.
 */
package com.renralia.activity.implement;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.VLViewMovieActivity;
import com.renralia.g.tokso.R;

/**
 * 動画画面。
 */
public class ViewMovie extends VLViewMovieActivity {	
	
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

	/**
	 * レイアウトIDを返します。
	 * 
	 * @return レイアウトID
	 */
	protected int getLayoutId() {
		
		return R.layout.view_dl_viewvideo;
	}
}
