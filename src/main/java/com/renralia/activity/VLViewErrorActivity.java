/*
 * Error screen that shows the view_dl_error layout and ignores every touch and click. Its init and
 * finish hooks are empty, so create and destroy do nothing of their own. Finishing together with
 * Unity ends the whole process.
 */
package com.renralia.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.renralia.g.tokso.R;

/**
 * エラー画面
 *
 */
public class VLViewErrorActivity extends AppKoiGame
{
	// 画面名
	private static final String VIEW_NAME = "エラー画面";

	/**
	 * 初期化処理
	 */
	@Override
	protected void initActivity() {}
	/**
	 * 画面を終了する
	 */
	@Override
	protected void finishActivity() {}
	/**
	 * 画面名称を取得
	 * @return VIEW_NAME 画面名
	 */
	@Override
	protected String getViewName() { return VIEW_NAME; }
	/**
	 * AppKoiGameの終了並びにUnityアクティビティの終了を始める
	 */
	@Override
	protected void finishIncludeUnity() {
		// The base method runs first so its teardown happens before System.exit(0) ends the
		// process; nothing after this call runs.
		super.finishIncludeUnity();
		// エラーの場合はこのタイミングでプロセスを終了する
		System.exit(0);
	}
	// BGMの指定
	@Override
	protected String getBgmName() { return "bgm01.mp3"; }
	/**
	 * レイアウトIDを取得
	 * @return R.layout.view_dl_error
	 */
	@Override
	protected int getLayoutId(){ return R.layout.view_dl_error; }
	/**
	 * タッチアクションに基づいて処理をする
	 * <BR>
	 * 何もしない
	 */
	@Override
	public void touchAction(View v, MotionEvent event) {}
	/**
	 * クリックに処理に基づいて処理をする
	 * <BR>
	 * 何もしない
	 */
	@Override
	public void clickAction(View v) {}
	/**
	 * 生成
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		// Calls only the empty initActivity, so no views or listeners are set up.
		initActivity();
	}
	/**
	 * 破棄
	 */
	@Override
	public void destroy() {
		finishActivity();
	}	
}
