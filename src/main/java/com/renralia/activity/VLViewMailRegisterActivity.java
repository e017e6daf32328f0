/*
 * Abstract screen base that leaves the layout to subclasses and returns bgm01.mp3 from getBgmName.
 */
package com.renralia.activity;

import com.unity3d.player.UnityPlayerProxyActivitya;

public abstract class VLViewMailRegisterActivity extends AppKoiGame {

	static {
		UnityPlayerProxyActivitya.a();
	}

	// レイアウト
	@Override
	protected abstract int getLayoutId();

	@Override
	protected String getBgmName() {
		return "bgm01.mp3";
	}
}
