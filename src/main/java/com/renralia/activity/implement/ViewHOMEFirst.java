/*
 * This is the first home screen. It shows one guide banner and one button, leading to either the
 * prologue or story selection. On create, initActivity stores this activity, takes the click and
 * touch listeners from the base class, and starts AsyncConnectTop. The task fetches the status
 * bytes on a worker thread and parses them into the prologue type, scenario id and last-update
 * values. Each failure is sent through publishProgress as a dialog code, and the loop waits in
 * waitDialog before trying again. When the task finishes, onPostExecute draws the banner. Tapping
 * the button plays a sound effect, opens the next screen and finishes this one.
 */
package com.renralia.activity.implement;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.VLViewTutorialActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlGetStatus;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncCampaign;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初回ホーム画面ビューActivity継承クラス
 * WebAPIと連動し、画面描画を行う
 */
public class ViewHOMEFirst extends VLViewTutorialActivity {

	/** ログ用ビュー名  */
	private static final String VIEW_NAME = "HOME(初回)画面";
	/** ダイアログ用定数：通信リトライ  */
	private static final int DIALOG_CONNECT_RETRY = 1;
	/** ダイアログ用定数：接続エラー  */
	private static final int DIALOG_CONNECT_ERROR = 2;
	/** ダイアログ用定数：アプリエラー  */
	private static final int DIALOG_APPLI_ERROR = 3;
	/** ダイアログ用定数：データエラー  */
	private static final int DIALOG_DATA_ERROR = 4;

	/** prologueのタイプ  */
	private int topPrologueTypeId;

	/** prologueのシナリオID  */
	private int topPrologueScenarioId;

	/** DLの最終更新日  */
	private int topDlLastUpdateDate;

	/** ガイド用のバナー　画像描画用  */
	private ImageView guideView = null;

	/** ガイド用のバナー　ボタン  */
	private ImageButton guideButton = null;

	/** 自身のActivityを保持  */
	private Activity mainActivity = null;

	/** 接続カウント  */
	private int connectRetryCount = 0;

	static {
		UnityPlayerProxyActivitya.a();
	}

	/**
	 * Returns the activity that initActivity stored. callDialog uses it as the owner of the
	 * dialogs, and it is null after finishActivity.
	 */
	protected Activity getActivity() {
		return this.mainActivity;
	}

	protected void setActivity(Activity activity) {
		this.mainActivity = activity;
	}

	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_snded_title_first;
	}

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	@Override
	public void clickAction(View v) {
		// If the tap sound cannot be played, the error is only logged and navigation below still
		// happens.
		try {
			ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01.ogg");
		} catch (IOException e) {
			FuncSendError.writeLog(getApplicationContext(), e);
		}

		switch (v.getId()) {
		case R.id.buttonTutoPrologue:
			// The flag is saved before leaving, so on later visits initScreenDrawable shows the
			// story-select banner instead of the prologue banner.
			ApiPreferences.saveTutorialPrologueFlg(this.getApplicationContext(), true);
			this.moveNextActivity(v);
			break;
		case R.id.buttonTutoStorySelect:
			this.moveNextActivity(v);
			break;
		}
	}

	@Override
	public void appliEndAction(DialogInterface dialog, int which) {
		// Setting appliEndFlag makes onPostExecute skip drawing the banner once the background
		// loop ends.
		appliEndFlag = true;
		finishByError();
		dialog.dismiss();
	}

	@Override
	public void appliRetryAction(DialogInterface dialog, int which) {
		// Each positive answer increases connectRetryCount. After four retries, a null status
		// brings up the one-button connection error dialog instead of another retry prompt.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// リトライ
			connectRetryCount++;
			dialogWaitFlag = false;
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			// キャンセル
			appliEndFlag = true;
			finishByError();
		}
		dialog.dismiss();
	}

	@Override
	protected void initActivity() {
		// This must happen before the task starts, because dialogs raised from the background need
		// getActivity as their owner.
		this.setActivity(this);

		// 初期設定
		initSetting();

		// ASyncTaskにてDL情報を取得しImageView、ImageButtonを構成
		new AsyncConnectTop().execute();

	}

	@Override
	protected void finishActivity() {
		// Releases the listeners, both guide views and the stored self-reference, so getActivity
		// returns null from this point on.
		buttonOnTouchListener = null;
		buttonOnClickListener = null;
		ApiUtility.cleanupView(guideButton);
		guideButton = null;
		ApiUtility.cleanupView(guideView);
		guideView = null;
		this.setActivity(null);
		System.gc();
	}

	@Override
	public void touchAction(View v, MotionEvent event) {

	}

	protected void initSetting() {

		// [ボタンクリック・タッチリスナの設定]
		buttonOnTouchListener = super.getButtonOnTouchListener();
		buttonOnClickListener = super.getButtonOnClickListener();
	}

	/**
	 * Topアクティビティの画像描画処理
	 */
	protected void initScreenDrawable() {

		guideView = (ImageView) findViewById(R.id.home_guide);

		// Until the prologue button has been tapped, the prologue image and button are used; after
		// that, the story-select pair is used.
		if (!ApiPreferences.loadTutorialPrologueFlg(this.getApplicationContext())) {
			guideView.setImageBitmap(ApiBitmapByte.getBitmap(this.getApplicationContext(), R.drawable.guide_prolog));
			guideButton = (ImageButton) findViewById(R.id.buttonTutoPrologue);
		} else {
			guideView.setImageBitmap(ApiBitmapByte.getBitmap(this.getApplicationContext(), R.drawable.guide_storyselect));
			guideButton = (ImageButton) findViewById(R.id.buttonTutoStorySelect);
		}

		guideView.setVisibility(View.VISIBLE);
		guideButton.setVisibility(View.VISIBLE);

		// Listeners are attached only to the chosen button, so clickAction receives only that
		// button's id.
		guideButton.setOnClickListener(buttonOnClickListener);
		guideButton.setOnTouchListener(buttonOnTouchListener);
	}


	/**
	 * For the prologue, this opens the UNITY screen with the type and scenario ids read by
	 * readCallBackData, and stops the menu BGM before leaving. For story select, it opens
	 * ROADMAP_FIRST. In both cases this activity then finishes.
	 */
	protected void moveNextActivity(View v) {
		Intent intent = null;

		switch(v.getId()) {
		case R.id.buttonTutoPrologue:
			intent = ViewEnum.UNITY.getIntent(getApplicationContext());
			intent.putExtra("put_extra_gstory_type_id", topPrologueTypeId);
			intent.putExtra("put_extra_scenario_id", topPrologueScenarioId);

			ApiMediaMgr.stopMenuModeBGM();
			break;
		case R.id.buttonTutoStorySelect:
			intent = ViewEnum.ROADMAP_FIRST.getIntent(getApplicationContext());
			break;
		default:
			break;
		}

		this.startActivity(intent);
		// Passing zero for both animations turns off the transition animation.
		overridePendingTransition(0, 0);
		this.finish();
	}

	/**
	 * 非同期処理にて画像を形成
	 */
	private class AsyncConnectTop extends AsyncTask<Void, Integer, Void> {

		/**
		 * 初期処理
		 * <ul>
		 * <li>カスタムインジケータを設置
		 * </ul>
		 */
		@Override
		protected void onPreExecute() {
			// [カスタムインジケータ:START]
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME+" ：onPreExecute：START");

			// Runs on the UI thread before any network work, so the indicator is already visible
			// while the fetch runs.
			setCustomIndicator();

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME+" ：onPreExecute：END");
		}

		/**
		 * バックグラウンド処理
		 * <ul>
		 * <li>DL情報を取得
		 * </ul>
		 */
		@Override
		protected Void doInBackground(Void... params) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME +" ：doInBackground：START");
			// Blocks the worker thread until the data is parsed or the loop gives up.
			getTopConnectData();

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME +" ：doInBackground：END");
			return null;
		}

		/**
		 * 後処理
		 * <ul>
		 * <li>カスタムインジケータを削除
		 * <li>データ取得出来ているかの判定
		 * </ul>
		 */
		@Override
		protected void onPostExecute(Void result) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME +" ：onPostExecute：START");

			// Skipped when the user chose to end the app from an error dialog; the indicator is
			// removed in either case.
			if(appliEndFlag == false) {
				// The stored update date is written only while it reads -1; any other stored value
				// is kept and the new last_update is ignored.
				if (ApiPreferences.loadUpdateDate(getApplicationContext()) == -1) {
					ApiPreferences.saveUpdateDate(getApplicationContext(), topDlLastUpdateDate);
				}
				initScreenDrawable();
			}
			// [カスタムインジケータ：END]
			removeCustomIndicator();

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME +" ：onPostExecute：END");
		}

		/**
		 * プログレス処理
		 * <ul>
		 * <li>プログレスダイアログを表示
		 * </ul>
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread, which lets the codes published from getTopConnectData open
			// dialogs here.
			callDialog(values[0]);
		}


		/**
		 * ダイアログの種類に応じてダイアログを表示
		 * @param flg ダイアログの種類判別用フラグ
		 */
		protected void callDialog(Integer flg) {

			// A code not listed here shows nothing. Retry is the only two-button dialog; the other
			// three use AppliErrorDialogOnClickListener.
			switch (flg) {

			// [通信リトライ]
			case DIALOG_CONNECT_RETRY:
				ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY, define.COMMON_YES,
						define.COMMON_NO, new AppliRetryDialogOnClickListener());
				break;
			// [通信エラー]
			case DIALOG_CONNECT_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			// [アプリエラー]
			case DIALOG_APPLI_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			// [データエラー]
			case DIALOG_DATA_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			}
		}

		/**
		 * top情報を通信を行い取得する
		 */
		protected void getTopConnectData() {
			ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：START");
			// Each pass ends in exactly one of two ways: a parsed response breaks out of the loop,
			// or one dialog code is published and waitDialog is called, and a false result from it
			// returns without parsing.
			while(true) {
				try {
					byte[] status = ApiDlGetStatus.getStatus(getApplicationContext());

					// 形成結果があれば
					if (status != null) {
						ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：GET DATA");
						if (readCallBackData(status)) {
							ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：RESOLVE DATA");
							break;
						} else {
							ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：NOT RESOLVE DATA");
							publishProgress(DIALOG_APPLI_ERROR);
						}
					} else {
						// For example, a null status while connectRetryCount is 0 to 3 asks
						// whether to retry; at exactly 4 the connection error is shown instead.
						if (connectRetryCount == 4) {
							publishProgress(DIALOG_CONNECT_ERROR);
						} else {
							// アプリ続行可能かのダイアログを出す
							publishProgress(DIALOG_CONNECT_RETRY);
						}
					}
				} catch(JSONException e) {
					// JSON errors and any other exception both lead to the data error dialog,
					// after the error has been logged.
					FuncSendError.writeLog(getApplicationContext(), e);
					publishProgress(DIALOG_DATA_ERROR);

				} catch(Exception e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					publishProgress(DIALOG_DATA_ERROR);
				}
				if (!waitDialog()) {
					return;
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：END");
		}

		/**
		 * top情報をJsonで解凍
		 * @param data 取得したbyte配列
		 * @return Jsonでの解凍可否
		 */
		protected boolean readCallBackData(byte[] data) {

			// Stays true unless the decoded object is null. An encoding or JSON exception returns
			// false directly, and either kind of false makes getTopConnectData show the app error
			// dialog.
			boolean checkFlag = true;

			try {
				JSONObject jsonObject = ApiCreateWiget.returnEncodingCode(data);

				if (jsonObject != null) {

					// prologue情報を取得
					topPrologueTypeId = jsonObject.optInt("type");
					// The ids are copied into the shared define fields as well as this instance.
					// optInt gives 0 for missing keys, so a response without type or id stores 0.
					define.prologueTypeId = jsonObject.optInt("type");
					topPrologueScenarioId = jsonObject.optInt("id");
					define.prologueScenarioId = jsonObject.optInt("id");

					// Read here, but saved only by onPostExecute, and only while the stored date
					// is unset.
					topDlLastUpdateDate = jsonObject.optInt("last_update");

					// Passes true only when invite_display_flag is exactly 1; a value of 0,
					// another number, or a missing key passes false.
					FuncCampaign.setProvide(getApplicationContext(),
							jsonObject.optInt("invite_display_flag") == 1);
				} else {
					// 解凍できない場合はアプリエラー
					checkFlag = false;
				}
			} catch (UnsupportedEncodingException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
				return false;
			} catch (JSONException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
				return false;
			}

			return checkFlag;
		}

	}

}
