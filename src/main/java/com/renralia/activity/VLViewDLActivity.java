/*
 * Runs the first-launch download screen as a chain of three background tasks that share this
 * activity's fields. ViewCheckAppliStatus reads the app status flags, then opens the maintenance
 * screen, shows the forced-update dialog, or moves on to the download, either at once or after a
 * confirmation dialog. ViewDlGetDownloadList fetches the file list, downloads each file whose
 * server version is newer than the saved one and reports progress. When it completes,
 * AsyncDlSeasonTop saves the season data and moveNextActivity picks the next screen. Each network
 * loop reports failures as dialog ids through publishProgress, then blocks in waitDialog until a
 * dialog button answers; connectRetryCount and appliEndFlag carry the user's answers between the
 * dialogs and the loops.
 */
package com.renralia.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiDlGetListScenario;
import com.renralia.api.ApiDlGetStatus;
import com.renralia.api.ApiGetBinaryFromServer;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.function.FuncFilenameExtension;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初回ダウンロード画面Activityクラス
 */
public abstract class VLViewDLActivity extends AppKoiGame {

	/** ビュー名を保持 */
	private static final String VIEW_NAME = "初回ダウンロード画面";

	/** ダイアログ定数を定義（リトライダイアログ） */
	protected final static int DIALOG_CONNECT_RETRY = 1;

	/** ダイアログ定数を定義（連続通信エラーダイアログ） */
	protected final static int DIALOG_CONNECT_ERROR = 2;

	/** ダイアログ定数を定義（アプリエラーダイアログ） */
	protected final static int DIALOG_APPLI_ERROR = 3;

	/** ダイアログ定数を定義（データエラーダイアログ） */
	protected final static int DIALOG_DATA_ERROR = 4;

	/** 初回DL操作・通信時用：ダイアログ定数 */
	/** ダイアログ定数を定義（リトライダイアログ） */
	private static final int FIRST_DL_DIALOG_CONNECT_RETRY = 201;

	/** ダイアログ定数を定義（連続通信エラーダイアログ） */
	private static final int FIRST_DL_DIALOG_CONNECT_ERROR = 202;

	/** ダイアログ定数を定義（アプリエラーダイアログ） */
	private static final int FIRST_DL_DIALOG_APPLI_ERROR = 203;

	/** ダイアログ定数を定義（データエラーダイアログ） */
	private static final int FIRST_DL_DIALOG_DATA_ERROR = 204;

	/** 初回DL機能用：リトライダイアログ */
	private static final int FU_DIALOG_CONNECT_RETRY = 201;

	/** 初回DL機能用：連続通信エラーダイアログ */
	private static final int FU_DIALOG_CONNECT_ERROR = 202;

	/** 初回DL機能用：アプリエラーダイアログ */
	private static final int FU_DIALOG_APPLI_ERROR = 203;

	/** 初回DL機能用：データエラーダイアログ */
	private static final int FU_DIALOG_DATA_ERROR = 204;

	/**	強制更新を定義 */
	private static final int FU_DIALOG_FORCE_UPDATE = 300;

	/**	初回DLを定義 */
	private static final int FU_DIALOG_FIRST_DL = 400;

	/** 「%」 */
	private static final String NOW_PERCENT = "%";

	/** 最大値「100」 */
	private static final int MAX_PERCENT_VALUE = 100;

	/** 最大値より一つ小さい値「99」 */
	private static final int PRE_MAX_PERCENT_VALUE = 99;

	/** 画面表示用、最大値「100％」*/
	private static final String MAX_PERCENT = "100%";

	/** 画面表示用、最大値より一つ小さい値「99％」 */
	private static final String PRE_MAX_PERCENT = "99%";

	/** ＵＩ：プログレスバー */
	private ProgressBar dlProgressBar;

	/** ＵＩ：ダウンロード％ */
	private TextView percent = null;

	/** データダウンロード完了フラグ */
	private boolean dldata_compleate_flg = false;

	/** 季節ID：ID格納 */
	private LinkedHashMap<String, String> seasonId;

	/** 季節ID：表示フラグ */
	private LinkedHashMap<String, String> seasonDisplayFlag;

	/** 季節ID：画像名 */
	private LinkedHashMap<String, String> seasonBackGroundFileName;

	/** 季節ID：新着フラグ */
	private LinkedHashMap<String, String> seasonDisplayNewFlag;

	/** 季節ID：新着ストーリータイプID */
	private LinkedHashMap<String, String> seasonDisplayGstoryId;

	/** ＵＩ:ゲームデータ更新説明テキスト */
	private TextView dlListText;

	/** ＵＩ:NEW DATA UPDATE！ */
	private TextView updateText;

	/** ＵＩ:テキスト変更フラグ */
	private boolean updateTextChangeFlag = false;

	/** 季節数 */
	private int genreLength;

	/** ダイアログ表示用のメインActivity */
	private Activity mainActivity = null;

	/** 通信リトライ回数 */
	private int connectRetryCount = 0;

	/** 強制アップデートフラグ保持 */
	private int forceUpdateFlag = 0;

	/** メンテナンスフラグ保持 */
	private int maintenanceFlag = 0;

	/*****************************************************
	* 初回アプリ情報取得実処理
	*****************************************************/
	private class ViewCheckAppliStatus extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Runs on the UI thread before the background work, so the views are bound before any
		 * later progress update touches them.
		 */
		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), "onPreExecute：START");
			initScreenDrawable();
			ApiTraceLog.LogD(getApplicationContext(), "onPreExecute：END");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			ApiTraceLog.LogD(getApplicationContext(), "doInBackground：START");
			// Blocks until the status decodes or waitDialog ends the loop; the returned false is
			// not read by onPostExecute, which works from the flag fields instead.
			forceUpdateVersionCheck();
			ApiTraceLog.LogD(getApplicationContext(), "doInBackground：END");
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ApiTraceLog.LogD(getApplicationContext(), "onPostExecute：START");
			// appliEndFlag is set by appliRetryAction's negative branch and by appliEndAction, so
			// an aborted run opens no screen or dialog here. Otherwise maintenance wins over the
			// forced update when both flags are 1, and the download starts directly only when the
			// saved first-download flag is 1; any other value asks for confirmation first.
			if (!appliEndFlag) {
				// メンテナンス・更新フラグのチェック
				if (maintenanceFlag == 1) {
					removeCustomIndicator();
					// The indicator is removed before leaving, and finishIncludeUnity closes this
					// activity so the user cannot return to the check.
					Intent intent = ViewEnum.MAINTENANCE.getIntent(getApplicationContext());
					startActivity(intent);

					// アクティビティの終了
					finishIncludeUnity();
				} else if (forceUpdateFlag == 1) {
					removeCustomIndicator();
					// 強制アップデート
					callDialog(FU_DIALOG_FORCE_UPDATE);
				} else {
					// 初回ダウンロード有効化フラグが有効の場合は実行
					if (ApiPreferences.loadFirstDownloadFlag(getApplicationContext()) == 1) {
						// 初回ダウンロード処理
						new ViewDlGetDownloadList().execute();
					} else {
						// 初回ダウンロード確認ダイアログ
						callDialog(FU_DIALOG_FIRST_DL);
					}
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "onPostExecute：END");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			ApiTraceLog.LogD(getApplicationContext(), "onProgressUpdate：START");
			// Values above 1 are treated as dialog ids; this task only publishes 201 to 204, so
			// each one reaches callDialog.
			if (values[0] > DIALOG_CONNECT_RETRY) {
				callDialog(values[0]);
			}
			ApiTraceLog.LogD(getApplicationContext(), "onProgressUpdate：END");
		}

		/**
		 * ダイアログ表示
		 */
		protected void callDialog(Integer dialogId) {
			// The FU_ ids share their values 201 to 204 with the FIRST_DL_ ids used by the
			// download task; 300 and 400 are reached only from onPostExecute, never through
			// publishProgress.
			switch (dialogId) {
			case FU_DIALOG_CONNECT_RETRY:
				// The only two-button error dialog in this task; the other error ids get a single
				// OK button whose listener ends the run.
				ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY, define.COMMON_YES,
						define.COMMON_NO, new AppliRetryDialogOnClickListener());
				break;
			case FU_DIALOG_CONNECT_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case FU_DIALOG_APPLI_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case FU_DIALOG_DATA_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case FU_DIALOG_FORCE_UPDATE:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.FORCEUPDATE_MSG, define.COMMON_OK,
						new ForceUpdateDialogOnClickListener());
				break;
			case FU_DIALOG_FIRST_DL:
				ApiCreateDialog.showTwoButtonDialog(getActivity(), define.FIRST_GAMEDATA_DOWNLOAD,
						define.COMMON_YES, define.COMMON_NO, new FirstDlOnClickListener());
				break;
			default:
				break;
			}
		}

		/**
		 * 強制アップデートバージョンチェック処理
		 */
		protected void forceUpdateVersionCheck() {
			ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：START");
			byte[] callBackMaster = null;
			// Each pass asks for the status once; a missing response, undecodable data or any
			// exception publishes a dialog id and then waits. Once appliRetryAction has counted
			// four positive answers, connectRetryCount is 4 and the next failure shows the
			// connection-error dialog instead of another retry prompt.
			while (true) {
				try {
					callBackMaster = ApiDlGetStatus.getAppliStatus(getApplicationContext());
					// A null body means no response was received, so the retry count decides which
					// dialog is shown.
					if (callBackMaster == null) {
						ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：CONNECT ERROR");
						// 通信エラー
						if (connectRetryCount == 4) {
							// 連続通信エラー
							publishProgress(FU_DIALOG_CONNECT_ERROR);
						} else {
							// リトライダイアログ
							publishProgress(FU_DIALOG_CONNECT_RETRY);
						}
					} else {
						// readCallBackVersionData returns false when the body does not decode,
						// which is reported as a data error.
						ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：GET DATA");
						// 通信成功
						if (readCallBackVersionData(callBackMaster)) {
							ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：RESOLVE DATA");
							break;
						} else {
							ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：NOT RESOLVE DATA");
							// データがない
							publishProgress(FU_DIALOG_DATA_ERROR);
						}
					}

				} catch (Exception e) {
					// Any exception, including parse errors rethrown by readCallBackVersionData,
					// is logged and reported as an application error.
					FuncSendError.writeLog(getApplicationContext(), e);
					// Web API通信エラー
					publishProgress(FU_DIALOG_APPLI_ERROR);
				}

				// waitDialog is defined outside this class; a false result leaves the loop with
				// the flags holding whatever values they already had.
				if (!waitDialog()) {
					return;
				}
			}

			ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：END");
			return;
		}

		/**
		 * コールバック：マスターデータバージョンチェック
		 * @throws JSONException
		 * @throws UnsupportedEncodingException
		 */
		protected boolean readCallBackVersionData(byte[] callBackMaster) throws UnsupportedEncodingException,
				JSONException {

			boolean rtnFlag = false;
			try {

				// エンコーディングコード
				JSONObject jsonMaster = ApiCreateWiget.returnEncodingCode(callBackMaster);
				// optInt yields 0 for a missing key, so an absent flag means no forced update and
				// no maintenance.
				if (jsonMaster != null) {
					// 強制更新
					forceUpdateFlag = jsonMaster.optInt(define.UPDATEFLAG_PARAM);
					// Maintenance is read only in non-debuggable builds; in debuggable builds
					// maintenanceFlag keeps its previous value, 0 unless set before.
					ApiTraceLog.LogV(getApplicationContext(), "************getStatus************");
					ApiTraceLog.LogV(getApplicationContext(), "forceUpdateFlag:" + forceUpdateFlag);
					ApiTraceLog.LogV(getApplicationContext(), "*********************************");
					// リリースの時のみメンテナンスチェック
					if (!ApiTraceLog.isDebuggable(getApplicationContext())) {
						// メンテナンス
						maintenanceFlag = jsonMaster.optInt(define.MAINTENANCE_PARAM);
					}
					ApiTraceLog.LogV(getApplicationContext(), "************getStatus************");
					ApiTraceLog.LogV(getApplicationContext(), "maintenanceFlag:" + maintenanceFlag);
					ApiTraceLog.LogV(getApplicationContext(), "*********************************");

					rtnFlag = true;
				}
			} catch (Throwable t) {
				// Exceptions are passed on unchanged to forceUpdateVersionCheck, which logs them
				// and shows the application error dialog.
				throw(t);
			}
			return rtnFlag;
		}

		/*****************************************************
		* ダイアログクリックリスナ
		*****************************************************/
		private class ForceUpdateDialogOnClickListener extends ApiDialogClickListener {

			/**
			 * Clearing dialogWaitFlag releases the background wait before the store page opens in
			 * a new task and this activity finishes.
			 */
			@Override
			protected void clickPositive(DialogInterface dialog, int which) {

				// ダイアログ表示制御フラグOFF
				dialogWaitFlag = false;

				// ストアページを開く
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.renralia.g.tokso"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				multiStartActivity(intent);

				finish();
			}

			@Override
			protected void clickNegative(DialogInterface dialog, int which) {
				// 何もしない
			}
		}

		/*****************************************************
		* 初回ダウンロード確認ダイアログクリックリスナ
		*****************************************************/
		private class FirstDlOnClickListener extends ApiDialogClickListener {

			/**
			 * Starts the download task, whose onPreExecute resets the retry count left over from
			 * the status check.
			 */
			@Override
			protected void clickPositive(DialogInterface dialog, int which) {
				new ViewDlGetDownloadList().execute();
			}

			@Override
			protected void clickNegative(DialogInterface dialog, int which) {
				// Declining the first download ends the screen through finishByError.
				finishByError();
			}
		}

	}

	/*****************************************************
	* DL：画像リスト取得
	*****************************************************/
	private class ViewDlGetDownloadList extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), "ViewDlGetDownloadList-onPreExecute：START");
			// Resets the shared counter so failures counted during the status check do not use up
			// the four retries allowed here.
			connectRetryCount = 0;
			ApiTraceLog.LogD(getApplicationContext(), "ViewDlGetDownloadList-onPreExecute：END");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			ApiTraceLog.LogD(getApplicationContext(), "ViewDlGetDownloadList-doInBackground：START");

			// Blocks until the list is processed or a dialog ends the loop; onPostExecute reads
			// dldata_compleate_flg rather than this result.
			getFirstDownloadData();

			ApiTraceLog.LogD(getApplicationContext(), "ViewDlGetDownloadList-doInBackground：END");
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			ApiTraceLog.LogD(getApplicationContext(), "ViewDlGetDownloadList-onProgressUpdate：START");

			// 進捗表示を更新
			if (values[0] == MAX_PERCENT_VALUE) {
				// finishActivity nulls the views, so an update arriving after the screen closes
				// throws here; returning then skips the rest of the update, including any dialog.
				try {
					dlProgressBar.setProgress(MAX_PERCENT_VALUE);
					percent.setText(MAX_PERCENT);
				} catch (NullPointerException e) {
					return;
				}
			} else if (values[0] > PRE_MAX_PERCENT_VALUE
					&& values[0] < DIALOG_CONNECT_RETRY) {
				try {
					dlProgressBar.setProgress(PRE_MAX_PERCENT_VALUE);
					percent.setText(PRE_MAX_PERCENT);
				} catch (NullPointerException e) {
					return;
				}
			} else {
				if (values[0] < PRE_MAX_PERCENT_VALUE) {
					try {
						dlProgressBar.setProgress(values[0]);
						percent.setText(values[0] + NOW_PERCENT);
					} catch (NullPointerException e) {
						return;
					}
				}
			}

			// The flag reflects whether the most recently checked file needed a download, choosing
			// between the downloading and loading texts.
			if (getUpdateTextChangeFlag()) {
				try {
					// ＵＩテキスト変更
					dlListText.setText(define.DOWNLOADING);
					updateText.setVisibility(TextView.VISIBLE);
				} catch (NullPointerException e) {
					return;
				}
			} else {
				try {
					// ＵＩテキスト変更
					dlListText.setText(define.NOW_LOADING);
					updateText.setVisibility(TextView.INVISIBLE);
				} catch (NullPointerException e) {
					return;
				}
			}

			// Percentages never exceed 100, so only the dialog ids 201 to 204 pass this check.
			if (values[0] > DIALOG_CONNECT_RETRY) {
				callDialog(values[0]);
			}

			ApiTraceLog.LogD(getApplicationContext(), "ViewDlGetDownloadList-onProgressUpdate：END");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ApiTraceLog.LogD(getApplicationContext(), "ViewDlGetDownloadList-onPostExecute：START");

			super.onPostExecute(result);

			if (!appliEndFlag) {
				// Set only after readCallBackFirstDlData has walked the whole list; the saved
				// first-download flag lets a later launch skip the confirmation dialog.
				if (dldata_compleate_flg) {
					// 初回ダウンロードフラグ変更
					ApiPreferences.saveFirstDownloadFlag(getApplicationContext());
					// The season list fetch starts only for a completed download; the next screen
					// opens once it has saved the seasons.
					new AsyncDlSeasonTop().execute();
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "ViewDlGetDownloadList-onPostExecute：END");
		}

		/**
		 * ダイアログ表示
		 */
		protected void callDialog(Integer dialogId) {
			// The ids match those published by getFirstDownloadData and getDownloadListData
			// because the FU_ and FIRST_DL_ constants hold the same values.
			switch (dialogId) {
			case FIRST_DL_DIALOG_CONNECT_RETRY:
				ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY, define.COMMON_OK,
						define.COMMON_NO, new AppliRetryDialogOnClickListener());
				break;
			case FIRST_DL_DIALOG_CONNECT_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case FIRST_DL_DIALOG_APPLI_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case FIRST_DL_DIALOG_DATA_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			default:
				break;
			}
		}

		/** 
		 * 初回ダウンロードデータ取得
		 */
		protected void getFirstDownloadData() {
			ApiTraceLog.LogD(getApplicationContext(), "getFirstDownloadData：START");
			byte[] callBackMaster = null;
			while (true) {
				try {
					// Same retry pattern as forceUpdateVersionCheck: null response, undecodable
					// data or an exception each publish a dialog id, then the loop waits for the
					// answer.
					callBackMaster = ApiDlGetStatus.getFirstDlData(getApplicationContext());
					if (callBackMaster == null) {
						// 通信エラー
						if (connectRetryCount == 4) {
							// 連続通信エラー
							publishProgress(FU_DIALOG_CONNECT_ERROR);
						} else {
							// リトライダイアログ
							publishProgress(FU_DIALOG_CONNECT_RETRY);
						}
					} else {
						ApiTraceLog.LogD(getApplicationContext(), "getFirstDownloadData：GET DATA");
						// 通信成功
						if (readCallBackFirstDlData(callBackMaster)) {
							ApiTraceLog.LogD(getApplicationContext(), "getFirstDownloadData：RESOLVE DATA");
							break;
						} else {
							ApiTraceLog.LogD(getApplicationContext(), "getFirstDownloadData：NOT RESOLVE DATA");
							// データがない
							publishProgress(FU_DIALOG_DATA_ERROR);
						}
					}
				} catch (Exception e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					// Web API通信エラー
					publishProgress(FU_DIALOG_APPLI_ERROR);
				}

				// After a retry the whole list is fetched again; files saved on an earlier pass
				// now have a matching stored version and are skipped.
				if (!waitDialog()) {
					return;
				}
			}

			ApiTraceLog.LogD(getApplicationContext(), "getFirstDownloadData：END");
			return;
		}

		/**
		 * コールバック：初回ダウンロードデータ
		 * @throws JSONException
		 * @throws UnsupportedEncodingException
		 */
		protected boolean readCallBackFirstDlData(byte[] callBackMaster) throws UnsupportedEncodingException,
				JSONException {

			// エンコーディングコード
			JSONObject jsonMaster = ApiCreateWiget.returnEncodingCode(callBackMaster);
			// The decoded object goes through FuncFilenameExtension before its entries are read;
			// each top-level key holds one file entry.
			if (jsonMaster != null) {
				FuncFilenameExtension.addFilenameExtension(getApplicationContext(), jsonMaster);
				// The top-level key count is both the array size and the denominator of the
				// progress formula.
				int firstDlData = jsonMaster.length();
				ApiTraceLog.LogD(getApplicationContext(), "firstDlData=" + firstDlData);
				JSONObject[] datas = null;
				LinkedHashMap<String, String> fileName = new LinkedHashMap<String, String>();// ファイル名
				LinkedHashMap<String, String> fileVer = new LinkedHashMap<String, String>();// バージョン
				datas = new JSONObject[firstDlData];

				Iterator<String> iterator = jsonMaster.keys();
				List<String> key = new ArrayList<String>(firstDlData);

				while (iterator.hasNext()) {
					key.add(iterator.next());
				}
				// Keys are sorted as strings, so processing order is lexicographic: a key "10"
				// comes before "2".
				Collections.sort(key);

				// Entries that are not JSON objects are skipped and publish no progress. Progress
				// for entry i is i/n*100 plus a sixteenth of one entry's share, truncated; with n
				// = 4, entry 0 gives 25/16 = 1.56 and shows 1, and entry 3 gives 76.56 and shows
				// 76.
				for (int i = 0; i < firstDlData; i++) {
					datas[i] = jsonMaster.optJSONObject(key.get(i));
					if (datas[i] != null) {

						// getString throws JSONException when file_name or ver is missing, and
						// parseInt throws on a non-numeric ver; both reach the application error
						// dialog in getFirstDownloadData.
						fileName.put(key.get(i), datas[i].getString("file_name"));
						fileVer.put(key.get(i), datas[i].getString("ver"));

						ApiTraceLog.LogV(getApplicationContext(), "****************getDL*****************");
						ApiTraceLog.LogV(getApplicationContext(),
								new StringBuffer().append("img_thum_story[").append(i).append("] :")
										.append(datas[i].getString("file_name")).toString());
						ApiTraceLog.LogV(getApplicationContext(),
								new StringBuffer().append("version[").append(i).append("] :")
										.append(datas[i].getString("ver")).toString());
						ApiTraceLog.LogV(getApplicationContext(), "**************************************");

						// 保存済みバージョンより新しい場合のみダウンロード
						if (ApiPreferences.loaddlDataVer(getApplicationContext(), datas[i].getString("file_name")) < Integer.parseInt(datas[i]
								.getString("ver"))) {
							// Set per entry, so after the loop the flag reflects only the last
							// object entry.
							setUpdateTextChangeFlag(true);
							ApiTraceLog.LogV(getApplicationContext(), "更新します");
							// Blocks in its own retry loop until this one file is saved or a
							// dialog ends that loop.
							getDownloadListData(datas[i]);
						} else {
							setUpdateTextChangeFlag(false);
							ApiTraceLog.LogV(getApplicationContext(), "更新しませんでした");
						}
						// 進捗率：完了件数の割合に1件分の1/16を加算
						publishProgress((int) ((float) i / firstDlData * 100.0F + 1.0F / firstDlData * 100.0F / 16));
					}
				}

				// Reached once every key has been visited, whether or not any file needed a
				// download.
				dldata_compleate_flg = true;
				ApiTraceLog.LogV(getApplicationContext(), "データダウンロード完了");

				// 100 is the only value that fills the bar and shows the full percentage text.
				publishProgress(MAX_PERCENT_VALUE);

			} else {
				// A body that does not decode returns false: the caller shows the data error.
				return false;
			}
			return true;
		}

		/** 
		* 画像をダウンロードし、バージョンとファイルを保存
		*/
		protected void getDownloadListData(JSONObject imgData) {
			ApiTraceLog.LogD(getApplicationContext(), "getDownloadListData：START");
			byte[] imgBacmapByte = null;

			while (true) {
				try {
					// The file is requested by its file_name; a null result is treated as a
					// connection failure under the same count of four retries.
					imgBacmapByte = ApiGetBinaryFromServer.getBinaryFromImgName(imgData
							.getString("file_name"));
					if (imgBacmapByte == null) {
						// 通信エラー
						if (connectRetryCount == 4) {
							// 連続通信エラー
							publishProgress(FU_DIALOG_CONNECT_ERROR);
						} else {
							// リトライダイアログ
							publishProgress(FU_DIALOG_CONNECT_RETRY);
						}
					} else {
						ApiTraceLog.LogD(getApplicationContext(), "getDownloadListData：GET DATA");
						// 画像データを保存
						ApiPreferences.savedlDataVer(getApplicationContext(), imgData.getString("file_name"),
								Integer.parseInt(imgData.getString("ver")));
						ApiBitmapByte.saveFileData(getApplicationContext(), imgData.getString("file_name"),
								imgBacmapByte);

						break;
					}
				} catch (Exception e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					// Web API通信エラー
					publishProgress(FU_DIALOG_APPLI_ERROR);
				}

				// A false result leaves this file unsaved and returns to the list loop.
				if (!waitDialog()) {
					return;
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "getDownloadListData：END");
			return;
		}

	}

	/*****************************************************
	* 季節選択リスト取得
	*****************************************************/
	protected class AsyncDlSeasonTop extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");
		}

		@Override
		protected Void doInBackground(Void... params) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");

			// Blocks until the season data is saved or a dialog ends the loop; the result is null
			// in both cases.
			getSeasonSelectConnectData();

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// 季節データ保存後に次画面へ
			if (!appliEndFlag) {
				// Runs after the season data is saved, or after a dialog has ended the loop,
				// unless appliEndFlag stops it.
				moveNextActivity();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// This task publishes only dialog ids 1 to 4, so every update is passed to callDialog.
			callDialog(values[0]);
		}

		/**
		 * ダイアログ表示
		 */
		protected void callDialog(Integer dialogId) {
			// These ids are the protected 1 to 4 constants, separate from the 201 to 204 ids of
			// the other two tasks.
			switch (dialogId) {
			case DIALOG_CONNECT_RETRY:
				ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY, define.COMMON_YES,
						define.COMMON_NO, new AppliRetryDialogOnClickListener());
				break;
			case DIALOG_CONNECT_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_APPLI_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_DATA_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			default:
				break;
			}
		}

		/** 
		* 季節選択画面で必要な情報DL処理
		*/
		protected void getSeasonSelectConnectData() {
			ApiTraceLog.LogD(getApplicationContext(), "getSeasonSelectConnectData：START");
			byte[] callBackMaster = null;
			while (true) {
				try {
					// 季節選択画面DL
					callBackMaster = ApiDlGetListScenario.getDlSeasonSelectData(getApplicationContext());
					// connectRetryCount is not reset for this task, so retries counted during the
					// download count toward its limit of four.
					if (callBackMaster == null) {
						// 通信エラー
						if (connectRetryCount == 4) {
							// 連続通信エラー
							publishProgress(DIALOG_CONNECT_ERROR);
						} else {
							// リトライダイアログ
							publishProgress(DIALOG_CONNECT_RETRY);
						}
					} else {
						ApiTraceLog.LogD(getApplicationContext(), "getSeasonSelectConnectData：GET DATA");

						// エンコーディングコード
						if (readCallBackData(callBackMaster)) {
							ApiTraceLog.LogD(getApplicationContext(), "getSeasonSelectConnectData：RESOLVE DATA");
							break;
						} else {
							// Unlike the other loops, a failed parse here shows the application
							// error dialog, while thrown exceptions show the data error dialog.
							ApiTraceLog.LogD(getApplicationContext(), "getSeasonSelectConnectData：NOT RESOLVE DATA");
							// データ解析失敗
							publishProgress(DIALOG_APPLI_ERROR);
						}
					}
				} catch (JSONException e) {
					// readCallBackData catches its own JSON and encoding errors, so this path sees
					// exceptions thrown elsewhere in the try block.
					FuncSendError.writeLog(getApplicationContext(), e);
					// Web API通信エラー
					publishProgress(DIALOG_DATA_ERROR);
				} catch (Exception e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					// Web API通信エラー
					publishProgress(DIALOG_DATA_ERROR);
				}
				// Same wait as the other loops; a false result ends the task without saving
				// seasons.
				if (!waitDialog()) {
					return;
				}
			}

			ApiTraceLog.LogD(getApplicationContext(), "getSeasonSelectConnectData：END");
			return;
		}

		/**
		 * 季節データを解析して保存する
		 * @param callBackData
		 */
		protected boolean readCallBackData(byte[] callBackData) {
			try {
				// エンコーディングコード
				JSONObject jsonData = ApiCreateWiget.returnEncodingCode(callBackData);
				// A null decode returns false. The season maps are rebuilt on each call so a retry
				// does not mix in entries from an earlier attempt.
				if (jsonData != null) {
					// optJSONObject gives null for a missing "season" key; the maps then stay
					// empty, nothing is saved and the call still returns true.
					JSONObject jsonSeason = jsonData.optJSONObject("season");

					seasonBackGroundFileName = new LinkedHashMap<String, String>();
					LinkedHashMap<String, String> sortNum = new LinkedHashMap<String, String>();

					seasonId = new LinkedHashMap<String, String>();
					seasonDisplayFlag = new LinkedHashMap<String, String>();

					seasonDisplayNewFlag = new LinkedHashMap<String, String>();
					seasonDisplayGstoryId = new LinkedHashMap<String, String>();

					// After the loop the raw season JSON and the top-level key count are saved;
					// the count includes entries that were not objects.
					if (jsonSeason != null) {
						genreLength = jsonSeason.length();
						JSONObject[] datas = new JSONObject[genreLength];

						Iterator<String> iterator = jsonSeason.keys();
						List<String> key = new ArrayList<String>(genreLength);
						while (iterator.hasNext()) {
							key.add(iterator.next());
						}
						// Sorted string keys keep the LinkedHashMap insertion order lexicographic,
						// matching the download list's ordering.
						Collections.sort(key);

						for (int i = 0; i < genreLength; i++) {
							datas[i] = jsonSeason.optJSONObject(key.get(i));
							if (datas[i] != null) {
								// A missing field throws JSONException, caught below, so one
								// incomplete season makes the whole call return false.
								seasonBackGroundFileName.put(key.get(i), datas[i].getString("file_name"));
								sortNum.put(key.get(i), datas[i].getString("sort_number"));
								seasonId.put(key.get(i), datas[i].getString("m_season_id"));

								// フラグ取得
								seasonDisplayFlag.put(key.get(i), datas[i].getString("display_flag"));
								seasonDisplayNewFlag.put(key.get(i), datas[i].getString("new_flag"));
								seasonDisplayGstoryId.put(key.get(i), datas[i].getString("new_gstory_type_id"));
							}
						}

						// 季節データをJSONで保存
						ApiPreferences.saveSeasonData(getApplicationContext(), jsonSeason.toString());
						// 季節数を保存
						ApiPreferences.saveSeasonCount(getApplicationContext(), genreLength);
					}
				} else {
					// A body that does not decode returns false: the caller shows the error.
					return false;
				}
			} catch (UnsupportedEncodingException e) {
				// Decode and parse failures are logged and turned into false, which
				// getSeasonSelectConnectData reports as an application error.
				FuncSendError.writeLog(getApplicationContext(), e);
				return false;
			} catch (JSONException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
				return false;
			}
			return true;
		}

	}

	@Override
	protected void initActivity() {
		// Screen setup is delegated to initSetting, which starts the task chain.
		initSetting();
	}

	@Override
	public void clickAction(View targetView) {
	}

	@Override
	public void touchAction(View targetView, MotionEvent event) {
	}

	@Override
	protected void finishActivity() {

		// Nulling the views makes any later progress update hit the NullPointerException handlers
		// in onProgressUpdate.
		dlProgressBar = null;
		percent = null;

		dlListText = null;
		updateText = null;

		// Clears the activity that the dialog calls use; a dialog shown after this gets a null
		// activity.
		setActivity(null);

		// ガベージコレクション
		System.gc();

	}

	/*****************************************************
	* <factory method>レイアウトIDを返す
	*****************************************************/
	@Override
	protected abstract int getLayoutId();

	/*****************************************************
	* <factory method>BGM名を返す
	*****************************************************/
	@Override
	protected String getBgmName() {
		// No background music is set for this screen.
		return null;
	}

	/*****************************************************
	* <factory method>画面名を取得する
	*****************************************************/
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * 初回設定を行う
	 */
	protected void initSetting() {

		// The activity must be stored before the first task starts, because every dialog is shown
		// on getActivity().
		setActivity(this);

		// Starts the chain: status check, then download list, then season list.
		new ViewCheckAppliStatus().execute();

	}

	/**
	 * 画面のUI要素を取得し、初期表示を設定する
	 */
	protected void initScreenDrawable() {

		// ＵＩ要素取得
		dlProgressBar = (ProgressBar) findViewById(R.id.progressBarNormal);
		// Called from ViewCheckAppliStatus.onPreExecute on the UI thread; the update text is set
		// here but its visibility is switched later by onProgressUpdate.
		percent = (TextView) findViewById(R.id.percent);
		dlListText = (TextView) findViewById(R.id.dlListText);
		dlListText.setText(define.NOW_LOADING);

		updateText = (TextView) findViewById(R.id.update);
		updateText.setText(define.NEW_DATA_UPDATE);

	}

	/**
	 * 次画面に処理を移すメソッド
	 */
	protected void moveNextActivity() {
		// Home is chosen only when the first-download flag is 1 and both saved names are
		// non-empty; HOME_FIRST is used until both tutorial flags are true. Otherwise the name
		// registration screen opens with the extra set to 1.
		Intent intent;
		ViewEnum viewEnum;
		if (ApiPreferences.loadFirstDownloadFlag(getApplicationContext()) == 1 && !"".equals(ApiPreferences.loadPlayFirstName(getApplicationContext())) && !"".equals(ApiPreferences.loadPlayLastName(getApplicationContext()))) {
			// ホーム画面へ
			if (!ApiPreferences.loadTutorialPrologueFlg(getApplicationContext()) || !ApiPreferences.loadTutorialRoadmapFlg(getApplicationContext())) {
				viewEnum = ViewEnum.HOME_FIRST;
			} else {
				viewEnum = ViewEnum.HOME;
			}

			intent = viewEnum.getIntent(getApplicationContext());
		} else {
			viewEnum = ViewEnum.NAME_RESIST;
			intent = viewEnum.getIntent(getApplicationContext());
			intent.putExtra("put_extra_change_name_bar", 1);
		}
		startActivity(intent);
		// Finishing removes this screen so back navigation does not return to the download.
		finish();
	}

	/**
	 *初回DL画面でのメインACTIVITY保持用
	 */
	protected void setActivity(Activity activity) {
		mainActivity = activity;
	}

	/**
	 *初回DL画面でのメインACTIVITY取り出し用
	 */
	protected Activity getActivity() {
		return mainActivity;
	}

	/**
	 * 抽象メソッド：ダイアログクリックリスナ
	 */
	@Override
	public void appliRetryAction(DialogInterface dialog, int which) {

		// Positive counts a retry and releases the background wait; negative sets appliEndFlag so
		// pending onPostExecute steps do nothing, then closes the screen. Any other button only
		// dismisses the dialog.
		if (DialogInterface.BUTTON_POSITIVE == which) {
			// リトライ回数をカウント
			connectRetryCount++;
			// ダイアログ表示制御フラグOFF
			dialogWaitFlag = false;
		} else if (DialogInterface.BUTTON_NEGATIVE == which) {
			// 処理を中断
			appliEndFlag = true;
			finishByError();
		}
		dialog.dismiss();

	}

	/**
	 * 抽象メソッド：ダイアログクリックリスナ
	 */
	@Override
	public void appliEndAction(DialogInterface dialog, int which) {
		// Setting appliEndFlag before finishing keeps the pending onPostExecute handlers from
		// starting another screen or task.
		appliEndFlag = true;
		finishByError();
		dialog.dismiss();
	}

	/**
	 * ＵＩ用：変更フラグ
	 * @return
	 */
	protected boolean getUpdateTextChangeFlag() {
		return updateTextChangeFlag;
	}

	/**
	 * ＵＩ用：変更フラグ
	 * @param falg
	 */
	protected void setUpdateTextChangeFlag(boolean falg) {
		// Written from the download's background thread and read on the UI thread in
		// onProgressUpdate.
		updateTextChangeFlag = falg;
	}

}
