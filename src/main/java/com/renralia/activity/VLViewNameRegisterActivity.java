/*
 * Abstract screen base that leaves the layout and screen name to subclasses and returns bgm01.mp3
 * from getBgmName.
 */
package com.renralia.activity;

import com.unity3d.player.UnityPlayerProxyActivitya;

public abstract class VLViewNameRegisterActivity extends AppKoiGame {

	static {
		UnityPlayerProxyActivitya.a();
	}

	// レイアウト
	protected abstract int getLayoutId();

	@Override
	protected abstract String getViewName();
	
	@Override
	protected String getBgmName() {
		return "bgm01.mp3";
	}
}
