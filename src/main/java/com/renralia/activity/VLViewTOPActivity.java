/*
 * Abstract base for the top screen that fixes its background music to bgm01.mp3, leaving the
 * layout and screen name to subclasses.
 */
package com.renralia.activity;

import com.unity3d.player.UnityPlayerProxyActivitya;

public abstract class VLViewTOPActivity extends AppKoiGame {

    static {
        UnityPlayerProxyActivitya.a();
    }

    /**
     * ユーザー画面設定
     */
    @Override
    protected abstract int getLayoutId();
    
    @Override
    protected String getBgmName() {
    	return "bgm01.mp3";
    }

    @Override
    protected abstract String getViewName();
}
