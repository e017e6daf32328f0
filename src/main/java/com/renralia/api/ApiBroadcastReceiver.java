/*
 * Stops the menu BGM on ACTION_CLOSE_SYSTEM_DIALOGS, which the system sends when the home key is
 * pressed; any other action is ignored.
 */
package com.renralia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * ホームボタン検知レシーバー<br><br>
 * ホームボタン（システムダイアログを閉じる通知）でBGMを止める
 */
public class ApiBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			ApiMediaMgr.stopMenuModeBGM();
		}
	}
}
