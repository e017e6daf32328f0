/*
 * Uses the view_dl_progressbar layout and hands the base class's create and destroy callbacks to
 * initActivity and finishActivity, which are defined in the parent class.
 */
package com.renralia.activity.implement;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.VLViewDLActivity;
import com.renralia.g.tokso.R;

public class ViewDL extends VLViewDLActivity {

	static {
		UnityPlayerProxyActivitya.a();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_progressbar;
	}

	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}

	@Override
	public void destroy() {
		finishActivity();
	}

}
