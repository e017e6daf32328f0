/*
 * Builds and shows modal alert dialogs whose body is the shared dialog layout, with the message
 * placed in its text view. The three variants differ only in an optional title and in having one
 * or two buttons. Each returns without showing anything when the activity is null or finishing.
 * All of them are made non-cancelable, so pressing a button is the only way to close them.
 */
package com.renralia.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renralia.g.tokso.R;

/**
 * ダイアログ作成関数
 *
 */
public class ApiCreateDialog {

	
	/** ダイアログを表示する(ダイアログ１ボタン) */
	public static void showOneButtonDialog(Activity activity, String strMsg, String strButtonName,DialogInterface.OnClickListener buttonListener) {
		// With this guard callers may invoke the method during teardown; nothing is shown and the
		// listener never fires.
		if (activity == null || activity.isFinishing()) {
			return;
		}

		// ダイアログレイアウト設定
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);

		LayoutInflater mInflater = LayoutInflater.from(activity);
		View dialogView = mInflater.inflate(
				R.layout.dialog,
				(ViewGroup) activity.findViewById(R.id.layoutDialog));
		// The message is set on the inflated layout's layoutText view, which the layout must
		// contain.
		TextView text = (TextView) dialogView.findViewById(R.id.layoutText);
		text.setText(strMsg);
		adb.setView(dialogView);
		
		// positiveボタン
		adb.setPositiveButton(strButtonName, buttonListener);
		
		// バックボタンでのキャンセル不可
		adb.setCancelable(false);
		adb.show();

	}
	
	/** 
	 * ダイアログを表示する(ダイアログ１ボタン)
	 * @param activity アクティビティ
	 * @param strTitle ダイアログのタイトル
	 * @param strMsg メッセージ
	 * @param strPositiveButton ポジティブボタン
	 * @param buttonListener イベントリスナー
	 */
	public static void showOneButtonWithTitleDialog(Activity activity,String strTitle, String strMsg, String strPositiveButton, DialogInterface.OnClickListener buttonListener) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		
		// ダイアログレイアウト設定
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		adb.setTitle(strTitle);
		LayoutInflater mInflater = LayoutInflater.from(activity);
		// The body is the same as in the untitled variant; the title is set separately on the
		// builder above.
		View dialogView = mInflater.inflate(R.layout.dialog,(ViewGroup) activity.findViewById(R.id.layoutDialog));
		TextView text = (TextView) dialogView.findViewById(R.id.layoutText);
		text.setText(strMsg);
		adb.setView(dialogView);
		
		// positiveボタン
		adb.setPositiveButton(strPositiveButton, buttonListener);
		
		// バックボタンでのキャンセル不可
		adb.setCancelable(false);
		adb.show();
		
	}
	
	/** 
	 * ダイアログを表示する(ダイアログ２ボタン)
	 * @param activity アクティビティ
	 * @param strMsg メッセージ
	 * @param positive ポジティブボタン
	 * @param strSpareButton ネガティブボタン
	 * @param buttonListener イベントリスナー
	 */
	public static void showTwoButtonDialog(Activity activity,String strMsg,String positive,String strSpareButton,DialogInterface.OnClickListener buttonListener) {
		if (activity == null || activity.isFinishing()) {
			return;
		}

		// ダイアログレイアウト設定
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);

		LayoutInflater mInflater = LayoutInflater.from(activity);
		View dialogView = mInflater.inflate(
				R.layout.dialog,
				(ViewGroup) activity.findViewById(R.id.layoutDialog));
		TextView text = (TextView) dialogView.findViewById(R.id.layoutText);
		text.setText(strMsg);
		adb.setView(dialogView);
		
		// positiveボタン
		adb.setPositiveButton(positive, buttonListener);
		
		// negativeボタン
		adb.setNegativeButton(strSpareButton, buttonListener);
		
		// バックボタンでのキャンセル不可
		adb.setCancelable(false);
		adb.show();

	}
}
