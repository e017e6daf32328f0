package com.renralia.g.tokso;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.VLViewStartActivity;

public class ViewStart extends VLViewStartActivity {
	// Runs the Unity player's static setup when the class is loaded
	static {
		UnityPlayerProxyActivitya.a();
	}
	
	@Override
	public void create(Bundle savedInstanceState) {
		// savedInstanceState is ignored; every creation runs the same setup.
		initActivity();
	}
	
	@Override
	public void destroy() {
		finishActivity();
	}

	@Override
	protected int getLayoutId() {
		// 0 is never a valid Android resource ID.
		return 0;
	}

}
