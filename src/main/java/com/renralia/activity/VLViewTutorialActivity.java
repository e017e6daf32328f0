/*
 * Abstract base for tutorial screens that plays bgm01.mp3 and gives subclasses touch and click
 * listener fields.
 */
package com.renralia.activity;

import android.view.View;

import com.unity3d.player.UnityPlayerProxyActivitya;

public abstract class VLViewTutorialActivity extends AppKoiGame {

    /**
     * Both start null and are not assigned here; subclasses must set them before use.
     */
    protected View.OnTouchListener buttonOnTouchListener = null;
    protected View.OnClickListener buttonOnClickListener = null;

    static {
        UnityPlayerProxyActivitya.a();
    }
	
    @Override
    protected abstract int getLayoutId();
    
    @Override
    protected String getBgmName() {
    	return "bgm01.mp3";
    }

    @Override
    protected abstract String getViewName();

}
