/*
 * Launch screen that first makes sure the device holds a server-issued dlap_uid, using a
 * background AsyncTask. It then runs one-time setup on the UI thread and picks the next screen.
 * registerUserID loops on the web call until a uid is parsed and saved or the loop is abandoned.
 * It posts dialog kinds through publishProgress because only the UI thread may show dialogs.
 * onPostExecute then runs initSetting, which covers the update check, preference resets, GCM, the
 * mail-link check and the first-launch check. Unless a mail link or first launch took over, it
 * checks free space and opens the MOVIE screen.
 */
package com.renralia.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiDlGetStatus;
import com.renralia.api.ApiMemoryCheck;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncAppliUpdate;
import com.renralia.function.FuncCheckProvide;
import com.renralia.function.FuncPreferences;
import com.renralia.function.FuncSecureUdid;
import com.renralia.function.FuncSendError;
import com.renralia.function.FuncTrackRemarketing;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VLViewStartActivity extends AppKoiGame {

	/**
	 * 画面名
	 */
	private static final String VIEW_NAME = "アプリ開始";

	/**
	 * Activity
	 */
	private Activity mainActivity = null;

	/**
	 * 接続リトライ回数
	 */
	private int connectRetryCount = 0;

	/**
	 * メールアドレス付きのURLからアプリが起動されたかのフラグ(TRUE:MailAddressによるActivate)
	 * 
	 * @see com.renralia.activity.VLViewStartActivity#checkActivateFromWeb()
	 */
	private boolean activateFromMailFlag = false;

	/**
	 * 最初にアプリを起動したかのフラグ(TRUE:最初にアプリを起動した)
	 */
	private boolean activateFirstTimeFlag = false;

	/**
	 * ダイアログ種別
	 */
	private static final int DIALOG_CONNECT_RETRY = 1;
	private static final int DIALOG_CONNECT_ERROR = 2;
	private static final int DIALOG_APPLI_ERROR = 3;
	private static final int DIALOG_DATA_ERROR = 4;

	static {
		UnityPlayerProxyActivitya.a();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <br>
	 *            処理内容：<br>
	 *            Crashlyticsによるバグレポート<br>
	 *            認証・初期化処理(AsyncTask)<br>
	 *            <br>
	 * @see AsyncTask
	 */
	@Override
	protected void initActivity() {

		// getActivity() returns this reference for every dialog shown later, including those
		// posted from the background task, and finishActivity clears it.
		this.setActivity(this);

		// バグレポート開始
		Crashlytics.start(this);

		// 認証・初期化処理(Web連携)
		final AsyncConnectJob asyncLogin = new AsyncConnectJob();
		// Execution continues in AsyncConnectJob; initSetting and the choice of next screen wait
		// for onPostExecute, after the uid registration loop ends.
		asyncLogin.execute();
	}

	/**
	 * 処理内容：<br>
	 *            利用規約同意かどうかの検証(一応)<br>
	 *            Appli Update判別処理<br>
	 *            プッシュ通知のフラグ初期化<br>
	 *            AndroidGCM登録処理<br>
	 *            メールからの起動かの判別<br>
	 *            初回起動かどうかの判別<br>
	 * 
	 *            <br>
	 * @see com.renralia.activity.VLViewStartActivity#checkActivateFromWeb()
	 * @see com.renralia.activity.VLViewStartActivity#checkFirstActivate()
	 */
	protected void initSetting() {

		// 利用規約同意かどうかの検証(一応)
		FuncCheckProvide.exexute(getApplicationContext());

		// Appli Update判別処理
		this.appliUpdate();

		// プッシュ通知のフラグ初期化
		ApiPreferences.saveAppliNewsFlag(this.getApplicationContext(), 0);

		// Unity起動フラグ
		ApiPreferences
				.saveUnityActivateFlg(this.getApplicationContext(), false);

		// AndroidGCM登録処理
		this.setAndroidGCM();

		// メールからの起動かの判別
		this.checkActivateFromWeb();

		// 初回起動かどうかの判別
		this.checkFirstActivate();
	}

	/**
	 * Appli Update判別処理(SharedPreferencesの初期化)
	 */
	private void appliUpdate() {

		// Appli Update判別処理
		if (FuncAppliUpdate.checkUpdate(this.getApplicationContext())) {

			// SharedPreferencesの書き換え
			FuncAppliUpdate.rewritePref(this.getApplicationContext());
		} else {

			// アップデートなし
			ApiTraceLog.LogD(this.getApplicationContext(), "更新なし");
		}

	}

	/**
	 * タッチイベントの処理
	 * 
	 * @param view
	 *            タッチイベントが発生したView
	 * @param motionEvent
	 *            タッチイベント
	 * @see MotionEvent
	 */
	@Override
	public void touchAction(final View view, final MotionEvent motionEvent) {

	}

	/**
	 * クリックイベント
	 */
	@Override
	public void clickAction(final View view) {

	}

	/**
	 * 初回起動時の処理
	 * 
	 * @see com.renralia.api.ApiPreferences#saveFirstActivateFlg(Context,
	 *      boolean)
	 */
	protected void checkFirstActivate() {

		// A stored false first-launch flag means first launch. The branch opens an external URL,
		// records the flag and finishes this activity. There is no return, so the popup reset and
		// tracking below still run.
		ApiTraceLog.LogD(
						this.getApplicationContext(),
						"checkFirstActivate\uff1aSTART");

		// 初回起動フラグの読み込み
		final boolean firstActivateFlg = ApiPreferences
				.loadFirstActivateFlg(this.getApplicationContext());

		// 初回起動の場合
		if (firstActivateFlg == false) {

			// JSON準備
			final JSONObject sendJson = new JSONObject();
			// JSONで送信するデータを作成する
			String bp = "";
			
			//JSONObjectに追加
			try {
				// This runs from onPostExecute after the registration loop, so the uid that
				// readCallBackData saved is available when that loop succeeded.
				sendJson.put("appver",ApiUtility.getApplicationVersion(this.getApplicationContext()));
				sendJson.put("dlap_uid",ApiPreferences.loadAplUid(this.getApplicationContext()));
				
				bp = ApiConnectMgr.pass(sendJson.toString());
			} catch (JSONException e) {
				FuncSendError.writeLog(
						this.getApplicationContext(), e);
			}

			// The URL is URL_AD followed by "?ada=" and bp; when the JSON step failed, bp is empty
			// and the page is still opened.
			final Intent intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(new StringBuffer().append(define.URL_AD).append("?ada=").append(bp).toString()));
			
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			// Saving true makes later launches skip this branch, and activateFirstTimeFlag stops
			// onPostExecute from also opening the MOVIE screen.
			ApiPreferences.saveFirstActivateFlg(
					this.getApplicationContext(), true);
			this.activateFirstTimeFlag = true;
			this.finish();

		}

		// ポップアップウィンドウフラグの初期化
		FuncPreferences.savePopupWindowConnectFlg(
				this.getApplicationContext(), false);
		ApiTraceLog.LogD(
				this.getApplicationContext(),
				"ポップアップウィンドウフラグの初期化");

		// リマーケティングのトラッキング
		FuncTrackRemarketing.tracking(this.getApplicationContext(), "tokso_starting");

		ApiTraceLog.LogD(
				this.getApplicationContext(),
				"checkFirstActivate\uff1aEND");

	}

	/**
	 * メールアドレス付きのURLによって起動された場合の処理
	 */
	protected void checkActivateFromWeb() {

		ApiTraceLog.LogD(
						this.getApplicationContext(),
						"checkActivateFromWeb\uff1aSTART");

		final Intent thisIntent = this.getIntent();
		final String action = thisIntent.getAction();

		// A null action skips everything, including the END trace; a non-null action other than
		// ACTION_VIEW only logs END.
		if (action != null) {

			ApiTraceLog.LogD(
					this.getApplicationContext(),
					"checkActivateFromWeb\uff1aaction != null");

			if (Intent.ACTION_VIEW.equals(action)) {

				ApiTraceLog.LogD(
						this.getApplicationContext(),
						"checkActivateFromWeb\uff1aIntent.ACTION_VIEW.equals( action )");

				// URL先から飛んできたUri読み取り
				final String uri = thisIntent.getData().toString();

				ApiTraceLog.LogD(
								this.getApplicationContext(),
								"checkActivateFromWeb\uff1auri.startsWith( getString( R.string.contents_package ) )");

				// メアドのStringを読み取る("//"の後ろ)
				String mailAddress = uri.substring(uri
						.indexOf("//") + 2);

				ApiTraceLog.LogD(
						this.getApplicationContext(),
						"uri = " + uri);
				
				ApiTraceLog.LogD(
						this.getApplicationContext(),
						"Mail Address = " + mailAddress);

				//URLデコード
				if (mailAddress.equals("") == false) {
					// Decoding turns "a%40b" into "a@b". A malformed escape throws
					// IllegalArgumentException and empties the string, which then fails the @ test
					// and saves nothing.
					try {
						mailAddress = URLDecoder.decode(mailAddress);
					} catch (IllegalArgumentException e) {
						// 不正なエスケープはメールアドレスとして扱わない
						mailAddress = "";
					}
				}

				//メールアドレスの形式かチェック
				if (mailAddress.indexOf("@") != -1) {
					
					// メールアドレス保存
					ApiPreferences
							.saveMailAddress(this.getApplicationContext(),
									mailAddress);
					
					// 情報を表示
					ApiCreateDialog.showOneButtonWithTitleDialog(getActivity(),
							define.MAIL_REGISTRATION_COMPLETE,mailAddress,
							define.COMMON_OK,
							new ShowSavedMailDialogOnClickListener());

					// With this flag set, onPostExecute does not move on by itself; the completion
					// dialog's OK button calls moveNextActivity instead.
					this.activateFromMailFlag = true;
				}
			}

			ApiTraceLog.LogD(
					this.getApplicationContext(), "checkActivateFromWeb\uff1aEND");
		}

	}

	/**
	 * Activityの終了時処理
	 */
	@Override
	protected void finishActivity() {

		// Drops the self reference held in mainActivity before requesting a collection.
		this.setActivity(null);
		System.gc();
	}

	/**
	 * 領域からView(Activity)を取得する
	 * 
	 * @return 画面(Activity)
	 */
	protected Activity getActivity() {
		return this.mainActivity;
	}

	/**
	 * 領域にView(Activity)を設定
	 * 
	 * @param activity
	 *            . 画面(Activity)
	 */
	protected void setActivity(final Activity activity) {
		this.mainActivity = activity;

	}

	/**
	 * 画面名を返す
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * レイアウトのIDを返す
	 */
	@Override
	protected abstract int getLayoutId();

	@Override
	protected String getBgmName() {
		return null;
	}

	/**
	 * 接続リトライダイアログのボタン押下時処理
	 */
	@Override
	public void appliRetryAction(final DialogInterface dialog,
			final int whichButton) {

		// A positive answer counts one accepted retry for the loop in registerUserID. A negative
		// answer sets appliEndFlag, which makes onPostExecute skip all setup, and then calls
		// finishByError.
		if (DialogInterface.BUTTON_POSITIVE == whichButton) {

			// リトライ
			this.connectRetryCount++;
			dialogWaitFlag = false;
		} else if (DialogInterface.BUTTON_NEGATIVE == whichButton) {
			this.appliEndFlag = true;
			this.finishByError();
		}

		dialog.dismiss();

	}

	@Override
	public void appliEndAction(final DialogInterface dialog,
			final int whichButton) {

		// Any answer ends the start sequence: appliEndFlag makes onPostExecute skip setup and
		// navigation.
		this.appliEndFlag = true;
		this.finishByError();
		dialog.dismiss();
	}

	/**
	 * メールアドレス保存完了ダイアログのリスナー
	 */
	protected class ShowSavedMailDialogOnClickListener extends
			ApiDialogClickListener {
		/*
		 * clickNegative NegativeClickイベント(何もせず)
		 */
		@Override
		protected void clickNegative(final DialogInterface dialog, final int id) {

		}

		/*
		 * clickPositive PositiveClickイベント(次画面へ遷移)
		 */
		@Override
		protected void clickPositive(final DialogInterface dialog, final int id) {

			// 次のActivity呼び出し
			moveNextActivity();

		}

	}

	/**
	 * 空き容量のチェック(不足時はダイアログを表示する)
	 * 
	 * @return 空き容量不足のダイアログを表示した場合TRUE
	 * @see com.renralia.api.ApiMemoryCheck#remainingMemoryCheck()
	 */
	protected boolean checkRemainMemory() {

		// A true result from ApiMemoryCheck.remainingMemoryCheck is treated as too little space.
		// The warning's OK still calls moveNextActivity, so low space delays the move rather than
		// blocking it, and a true return tells the caller not to move on itself.
		ApiTraceLog.LogD(
						this.getApplicationContext(),
						"checkRemainMemory\uff1aSTART");

		// ダイアログ呼び出しフラグ(TRUE:ダイアログ呼び出し)
		boolean popupDialogFlag = false;

		// ポップアップ判別メモリセクション
		if (ApiMemoryCheck.remainingMemoryCheck()) {

			// フラグON
			popupDialogFlag = true;

			// 空き容量不足のダイアログを開く
			ApiCreateDialog.showOneButtonDialog(getActivity(),
					define.CONNECT_MEMORY_CHECK,
					define.COMMON_OK,
					new ShowMemoryCheckOnClickListener());

		} else {

			ApiTraceLog
					.LogD(this.getApplicationContext(),
							"checkRemainMemory\uff1aEND");

		}
		return popupDialogFlag;
	}

	/**
	 * 空き容量不足ダイアログのリスナー
	 */
	private class ShowMemoryCheckOnClickListener extends
			ApiDialogClickListener {
		/*
		 * clickNegative NegativeClickイベント(何もせず)
		 */
		@Override
		protected void clickNegative(final DialogInterface dialog, final int id) {

			// 何もしない

		}

		/*
		 * clickPositive PositiveClickイベント(次画面へ遷移)
		 */
		@Override
		protected void clickPositive(final DialogInterface dialog, final int id) {

			// 次のActivity呼び出し
			moveNextActivity();

		}
	}

	protected void moveNextActivity() {

		// The normal start path, the saved-mail dialog and the memory dialog all end here. The
		// MOVIE screen replaces this one, and finish() takes the launch screen off the back stack.
		final Intent realIntent = ViewEnum.MOVIE.getIntent(this
				.getApplicationContext());
		this.startActivity(realIntent);
		this.finish();

	}

	/**
	 * Android GCMの対応確認と登録
	 * 
	 * @see GCMRegistrar#checkDevice(Context)
	 * @see GCMRegistrar#checkManifest(Context)
	 * @see GCMRegistrar#register(Context, String...)
	 */
	protected void setAndroidGCM() {

		ApiTraceLog.LogD(this.getApplicationContext(),"setAndroidGCM:START");

		// 通知バーからの起動の場合は通知を消す
		boolean fromNotificationBar = this.getIntent().getBooleanExtra(
				"notification", false);
		// A launch from a notification carries the boolean extra "notification". The notification
		// is cancelled by the id R.string.app_name, which must equal the id it was posted with.
		if (fromNotificationBar) {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
			mNotificationManager.cancel(R.string.app_name);
			ApiTraceLog.LogD(this.getApplicationContext(),
					"notification cleared");
		}

		// プッシュ対応チェック(Client)
		GCMRegistrar.checkDevice(this);

		// マニフェストチェック
		GCMRegistrar.checkManifest(this);

		// RegistrationID呼び出し
		final String regId = GCMRegistrar.getRegistrationId(this);

		ApiTraceLog.LogD(this.getApplicationContext(),"regId:" + regId);

		// GCMRegistrar gives an empty id when the device is not yet registered. register() then
		// completes asynchronously, so that path saves no token here; an existing id is stored as
		// the push token right away.
		if (regId.equals("")) {

			// プッシュ通知登録(Server)
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			ApiTraceLog.LogD(this.getApplicationContext(),"registered now");

		} else {

			ApiPreferences.savePushToken(this.getApplicationContext(), regId);
			ApiTraceLog.LogD(this.getApplicationContext(),"Already registered");

		}

		// プッシュ通知にかかるデストロイ
		GCMRegistrar.onDestroy(this);

		ApiTraceLog.LogD(this.getApplicationContext(), "setAndroidGCM:END " + regId);
	}

	/**
	 * A class to handle AsyncTask for Login process.
	 */
	protected class AsyncConnectJob extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(final Void... params) {

			ApiTraceLog.LogD(
					getApplicationContext(),
					"doInBackground\uff1aSTART");

			// This runs on a worker thread, so registerUserID may block on the network and on
			// dialog answers without freezing the UI.
			this.registerUserID();

			ApiTraceLog.LogD(
					getApplicationContext(),
					"doInBackground\uff1aEND");

			return null;
		}

		@Override
		protected void onProgressUpdate(final Integer... value) {

			// This runs on the UI thread; value[0] is the single dialog kind passed to
			// publishProgress.
			callDialog(value[0]);
		}

		@Override
		protected void onPostExecute(final Void result) {

			ApiTraceLog.LogD(
					getApplicationContext(),
					"onPostExecute\uff1aSTART");

			// appliEndFlag is set by a negative answer in appliRetryAction and by appliEndAction;
			// when set, initSetting, UDID registration and navigation are all skipped.
			if (appliEndFlag == false) {

				// 画面ごとに必要な初期設定
				initSetting();

				// UDID登録
				FuncSecureUdid.registerUDID(getApplicationContext());

				// With either flag set nothing happens here: after a mail link the saved-mail
				// dialog moves on, and after first launch the activity has already finished.
				if (activateFromMailFlag || activateFirstTimeFlag) {
				} else {
					if (checkRemainMemory() == false) {
						moveNextActivity();
					}
				}
			}
				
			ApiTraceLog.LogD(
					getApplicationContext(),
					"onPostExecute\uff1aEND");

		}

		protected void callDialog(final Integer resultNumber) {

			// The kinds are the DIALOG_ constants 1 to 4; any other value shows nothing.
			switch (resultNumber) {

			// リトライダイアログ呼び出し
			case DIALOG_CONNECT_RETRY:
				ApiCreateDialog
						.showTwoButtonDialog(
								getActivity(),
								define.CONNECT_RETRY,
								define.COMMON_YES,
								define.COMMON_NO,
								new AppliRetryDialogOnClickListener());
				break;

			// エラーダイアログ呼び出し
			case DIALOG_CONNECT_ERROR:
				ApiCreateDialog.showOneButtonDialog(
						getActivity(),
						define.CONNECT_ERROR,
						define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;

			// エラーダイアログ呼び出し
			case DIALOG_APPLI_ERROR:
				ApiCreateDialog.showOneButtonDialog(
						getActivity(),
						define.APPLI_ERROR,
						define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;

			// データエラーダイアログ呼び出し
			case DIALOG_DATA_ERROR:
				ApiCreateDialog.showOneButtonDialog(
						getActivity(),
						define.DATA_ERROR,
						define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;

			default:
				break;
			}
		}

		/**
		 * サーバ接続
		 */
		protected void registerUserID() {

			ApiTraceLog.LogD(getApplicationContext(),
					"registerUserID\uff1aSTART");

			// 発行済みのユーザID(dlap_uid)を取得済みか否か判別
			String uid = ApiPreferences
					.loadAplUid(getApplicationContext());

			// A non-empty stored uid means registration is already done, so no network call is
			// made.
			if (null != uid && uid.length() > 0) {

				// ユーザIDがあるなら、完了

			} else {

				// Each pass makes one call, and success breaks out. Every failure posts a dialog
				// and then consults waitDialog, whose false result returns at once without logging
				// END.
				while (true) {

					try {
						// WebAPI連携
						final byte[] callBackData = ApiDlGetStatus
								.getUserId();

						// call back受け取り成功
						if (null != callBackData) {

						
							ApiTraceLog.LogD(
									getApplicationContext(),
									"registerUserID\uff1aGET DATA");
							
							//CallBackData解析
							boolean resolveData = readCallBackData(callBackData);
							
							//解析OK
							if (resolveData == true) {
								
								ApiTraceLog.LogD(
										getApplicationContext(),
										"registerUserID\uff1aRESOLVE DATA");
								
								// ループを脱出
								break;
								
							//解析NG
							} else {
								
								ApiTraceLog.LogD(
										getApplicationContext(),
										"registerUserID\uff1aNOT RESOLVE DATA");
								
								publishProgress(DIALOG_APPLI_ERROR);
							}

						} else {

							// リトライ回数
							final int retryCount = 4;

							// connectRetryCount rises only through appliRetryAction, so this
							// compares accepted retries. With 0 to 3, the retry dialog appears; at
							// exactly 4 the connection error dialog appears, so the fifth failed
							// attempt gets the error.
							if (connectRetryCount == retryCount) {

								// 注意ダイアログ表示
								publishProgress(DIALOG_CONNECT_ERROR);

							} else {
								// リトライ確認ダイアログ
								publishProgress(DIALOG_CONNECT_RETRY);

							}

						}

					} catch (Exception e) {

						// Any exception from the call, including runtime ones, is logged and
						// reported with the data-error dialog.
						FuncSendError.writeLog(getApplicationContext(),
								e);
						// エラーダイアログ
						publishProgress(DIALOG_DATA_ERROR);

					}

					// ダイアログの応答を待ち、リトライしない場合は終了
					if (!waitDialog()) {
						return;
					}
				}

			}

			ApiTraceLog.LogD(getApplicationContext(),
					"registerUserID\uff1aEND");

		}

		protected boolean readCallBackData(final byte[] callBackData) {
			
			// DLAP_UID 読み取り成功フラグ
			boolean readUserIDSuccess = false;

			try {

				//文字コードの変換
				final JSONObject json = ApiCreateWiget
						.returnEncodingCode(callBackData);
				
				// returnEncodingCode turns the response bytes into a JSONObject; a null result
				// leaves the flag false.
				if (null != json) {

					// The uid must sit at data00.dlap_uid, as in {"data00":{"dlap_uid":"…"}}. A
					// missing key throws JSONException, which is logged, and false is returned so
					// the caller shows DIALOG_APPLI_ERROR.
					JSONObject jsonData = json.getJSONObject("data00");
					final String dlap_uid = jsonData.getString("dlap_uid");

					ApiPreferences.saveAplUid(getApplicationContext(),dlap_uid);
					
					// DLAP_UID 読み取り成功
					readUserIDSuccess = true;
				}

			} catch (UnsupportedEncodingException ex) {

				FuncSendError.writeLog(getApplicationContext(),
						ex);

			} catch (JSONException ex) {

				FuncSendError.writeLog(getApplicationContext(),
						ex);

			}
			
			return readUserIDSuccess;

		}
	}

}
