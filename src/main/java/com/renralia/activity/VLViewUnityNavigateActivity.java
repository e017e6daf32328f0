/*
 * Turns a JSON string from the launching Intent into a move to another screen, after an optional
 * review prompt. initActivity calls initSetting, which parses the extra and hands the object to
 * reviewCheck. reviewCheck either calls navigateCheck at once or waits until a review-dialog
 * button calls it. navigateCheck copies the values each destination needs into fields and calls
 * navigateActivity. navigateActivity starts the target Activity directly, or for two destinations
 * runs an AsyncTask that fetches story data, fills more fields and then starts the Home or Roadmap
 * screen. The fields are the shared state between these steps, so each setter must run before
 * navigateActivity or onPostExecute reads it.
 */
package com.renralia.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiDlGetListScenario;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.function.FuncReviewPopup;
import com.renralia.function.FuncSendError;
import com.renralia.function.FuncTrackRemarketing;
import com.renralia.g.define.define;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unityから受け取ったデータをもとに遷移先の画面へ移動する
 */
public class VLViewUnityNavigateActivity extends AppKoiGame implements Serializable {

	/** 固有識別子 */
	private static final long serialVersionUID = -1268132098026317960L;

	/** トレースログに表示するViewの名前 */
	private static final String VIEW_NAME = "UnityNavigate";

	/** Unityから渡される遷移先ID */
	private static final int GO_TO_HOME = 1;
	/**
	 * Values compared with return_view_id; ids between 6 and 14 have no constant, so they fall
	 * into the default branches of both switches.
	 */
	private static final int GO_TO_SEASON_SELECT = 2;
	private static final int GO_TO_CHARA_SELECT = 3;
	private static final int GO_TO_CHARA_INTRO = 4;
	private static final int GO_TO_CHAPTER = 5;
	private static final int GO_TO_ROADMAP = 15;
	private static final int GO_TO_HOME_FIRST = 16;

	/** ダイアログ出力時にこの数値をpublishProgressに渡す */
	private static final int DIALOG_CONNECT_RETRY = 1;
	/**
	 * Each code goes through publishProgress to onProgressUpdate, and callDialog maps it to one
	 * dialog.
	 */
	private static final int DIALOG_CONNECT_ERROR = 2;
	private static final int DIALOG_APPLI_ERROR = 3;
	private static final int DIALOG_DATA_ERROR = 4;

	/** 該当するエンディングに到達しているか判別するフラグ 到達していたら1 していなかったら0 */
	private int clearFlag;

	/** 遷移先のActivityを判別するためのID */
	private int returnViewId;
	/** 次のクエリで使用するシーズンID */
	private int nextSeasonId;
	/** 次のクエリで使用するジャンルID */
	private int nextGenreId;
	/** 次のクエリ実行する時に必要となるストーリータイプ */
	private int nextGstoryTypeId;
	/** 次のクエリ実行する時に必要となる試し読み判別フラグ */
	private int nextFreePlayFlag;
	/** 次のクエリ実行する時に必要となるエラーコード */
	private int errorCode;
	/** 次のクエリで使用されるFlag */
	private int freePlayEndFlag;

	/** 次のクエリ実行する時に必要となるLDAP Uid */
	private int dlapUid;

	/** ストーリーが読めるかどうかのフラグ いつからフリーになるかを格納する */
	private int storyFreeDisplayFlag;

	/** シーズンキャラクターID */
	private int nextSeasonCharaId;
	/** 次のクエリで使用するシナリオID */
	private int nextScenarioId;
	/** ストーリー画面の購入ボタンに表示する画像のファイル名 */
	private String storyBuyImageFileName;
	/** 次のクエリ実行する時に必要となる購入フラグ */
	private boolean buyFlag;
	/** 次のクエリ実行する時に必要となる商品ナンバー */
	private String productNo;
	/** 次のクエリ実行する時に必要となるアイテムID */
	private String itemId;

	/**
	 * Set to this just before the AsyncTask starts; callDialog uses it as the owner of every error
	 * dialog, so it is null until then.
	 */
	private Activity mainActivity = null;

	/**
	 * Never reset, so it counts accepted retries over the whole task. With 0 at start, four Yes
	 * answers raise it to 4, and the next empty response shows the one-button connection error
	 * instead of the retry dialog.
	 */
	private int connectRetryCount = 0;

	static {
		UnityPlayerProxyActivitya.a();
	}

	/**
	 * Setting appliEndFlag first makes onPostExecute skip navigation once the background work
	 * ends.
	 */
	@Override
	public void appliEndAction(DialogInterface dialog, int which) {
		appliEndFlag = true;
		finishByError();
		dialog.dismiss();
	}

	/**
	 * Yes counts one more retry and clears dialogWaitFlag; No ends the screen as appliEndAction
	 * does. Any other button only closes the dialog.
	 */
	@Override
	public void appliRetryAction(DialogInterface dialog, int which) {
		if (DialogInterface.BUTTON_POSITIVE == which) {
			connectRetryCount++;
			dialogWaitFlag = false;
		} else if (DialogInterface.BUTTON_NEGATIVE == which) {
			appliEndFlag = true;
			finishByError();
		}
		dialog.dismiss();
	}

	@Override
	public void clickAction(View view) {
	}

	@Override
	public void destroy() {
		finishActivity();
	}

	@Override
	protected void finishActivity() {
	}

	@Override
	protected String getBgmName() {
		return "bgm01.mp3";
	}

	@Override
	public void resume() {
		// Parsing and navigation start again on every resume call, because initActivity re-reads
		// the Intent each time.
		initActivity();
	}

	@Override
	public void touchAction(View view, MotionEvent event) {
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected void initActivity() {
		initSetting();
		
	}

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * 初期設定を行う
	 */
	protected void initSetting() {
		Intent intent = getIntent();

		// If parsing fails, the error is logged and objectFromUnity stays null; reviewCheck and
		// navigateCheck then treat it as a move to Home with season id 0.
		String unityData = intent.getStringExtra("put_extra_unity_data");

		// Unityから引数で渡されるJSONObject
		JSONObject objectFromUnity = null;

		try {
			objectFromUnity = new JSONObject(unityData);
		} catch (JSONException e) {
			FuncSendError.writeLog(getApplicationContext(), e);
		}

		reviewCheck(objectFromUnity);
	}

	/**
	 * 「スマホゲーム」でのレビューが求められるか確認を行う
	 * 
	 * @param objectFromUnity
	 *            Unityから渡されたJSONObject
	 */
	protected void reviewCheck(JSONObject objectFromUnity) {
		// If the JSON could not be parsed or has no clear_flag, no popup is shown and
		// navigateCheck runs at once.
		if (objectFromUnity != null && objectFromUnity.has("clear_flag")) {
			// 到達しているENDが最新のENDかどうかをチェック
			setClearFlag(Integer.parseInt(objectFromUnity.optString("clear_flag")));

			// The popup appears only when clear_flag is exactly 1 and FuncReviewPopup allows it.
			// The count is saved before the dialog shows, and navigation then waits for
			// ReviewDialogOnClickListener.
			if (getClearFlag() == 1 && FuncReviewPopup.isShowPopup(getApplicationContext())) {
				// レビューを促すポップアップ表示するパターンを保存
				FuncReviewPopup.saveReviewPopupCount(getApplicationContext());

				// 最新ENDの場合、レビューを促すポップアップを表示
				ApiCreateDialog.showTwoButtonDialog(this, define.REVIEW_POPUP_MSG, define.COMMON_YES, define.COMMON_NO,
						new ReviewDialogOnClickListener(objectFromUnity));
			} else {
				// レビューを促すポップアップの表示が不要な場合
				navigateCheck(objectFromUnity);
			}
		} else {
			navigateCheck(objectFromUnity);
		}
	}

	/**
	 * 渡されたオブジェクトから遷移に関するデータを取得する
	 * 
	 * @param objectFromUnity
	 *            Unityから渡されたJSONObject
	 */
	protected void navigateCheck(JSONObject objectFromUnity) {
		// Without the object or its return_view_id key, the destination becomes GO_TO_HOME and no
		// other field is read.
		if (objectFromUnity != null && objectFromUnity.has("return_view_id")) {
			// それぞれ変換を行う
			setReturnViewId(Integer.parseInt(objectFromUnity.optString("return_view_id")));
			// Each case reads only the keys its destination passes on; other int fields keep their
			// default 0, so GO_TO_HOME later sends season id 0.
			switch (getReturnViewId()) {
				case GO_TO_HOME:
					break;
				case GO_TO_SEASON_SELECT:
					setNextSeasonId(Integer.parseInt(objectFromUnity.optString("next_season_id")));
					break;
				case GO_TO_CHARA_SELECT:
					setNextSeasonId(Integer.parseInt(objectFromUnity.optString("next_season_id")));
					setNextGenreId(Integer.parseInt(objectFromUnity.optString("next_genre_id")));
					break;
				case GO_TO_CHAPTER:
					setNextSeasonId(Integer.parseInt(objectFromUnity.optString("next_season_id")));
					setNextGStoryTypeId(Integer.parseInt(objectFromUnity.optString("next_gstory_type_id")));
					setNextFreePlayFlag(Integer.parseInt(objectFromUnity.optString("next_free_play_flag")));
					break;
				case GO_TO_CHARA_INTRO:
					setNextSeasonId(Integer.parseInt(objectFromUnity.optString("next_season_id")));
					setNextGenreId(Integer.parseInt(objectFromUnity.optString("next_genre_id")));
					setNextGStoryTypeId(Integer.parseInt(objectFromUnity.optString("next_gstory_type_id")));
					setFreePlayEndFlag(Integer.parseInt(objectFromUnity.optString("free_play_end_flag")));
					break;
				case GO_TO_ROADMAP:
					// If the roadmap tutorial is done, the four values are read and the id stays
					// GO_TO_ROADMAP. Otherwise a tracking event is sent when clearFlag is 0, and
					// the destination id is replaced by UnityPlayerProxyActivitya.b, which
					// navigateActivity then branches on.
					if (ApiPreferences.loadTutorialRoadmapFlg(getApplicationContext())) {
						// チュートリアルチェック終了済み
						setNextSeasonId(Integer.parseInt(objectFromUnity.optString("next_season_id")));
						setNextGenreId(Integer.parseInt(objectFromUnity.optString("next_genre_id")));
						setNextGStoryTypeId(Integer.parseInt(objectFromUnity.optString("next_gstory_type_id")));
						setFreePlayEndFlag(Integer.parseInt(objectFromUnity.optString("free_play_end_flag")));
					} else {
						// チュートリアル未チェックの場合
						if (this.getClearFlag() == 0) {
							FuncTrackRemarketing.tracking(getApplicationContext(), "tokso_prologue");
						}

						setReturnViewId(UnityPlayerProxyActivitya.b);
					}
					break;
				case GO_TO_HOME_FIRST:
					break;
				default:
					break;
			}
		} else {
			setReturnViewId(GO_TO_HOME);
		}

		// Reached on every path through navigateCheck, so navigation always follows the parsing
		// step.
		navigateActivity();
	}

	/**
	 * 設定された遷移先情報をもとにActivityへ移動する
	 */
	protected void navigateActivity() {
		Intent intent = null;

		// 渡されたReturnViewIdの値により処理を分岐
		switch (getReturnViewId()) {
			// The tutorial flag is read again here. Home gets the season id only when the tutorial
			// is done; otherwise the first-time Home screen opens with no extras.
			case GO_TO_HOME: // Home画面へ遷移

				// チュートリアル終了チェック
				if (ApiPreferences.loadTutorialRoadmapFlg(getApplicationContext())) {
					// チュートリアルチェック終了済み

					intent = ViewEnum.HOME.getIntent(getApplicationContext());

					// 次にプレイするストーリーの情報をIntentに格納
					intent.putExtra("put_extra_season_id", getNextSeasonId());
				} else {
					// チュートリアルチェック未チェックの場合
					intent = ViewEnum.HOME_FIRST.getIntent(getApplicationContext());
				}

				break;

			case GO_TO_SEASON_SELECT: // Season Select画面へ遷移
				intent = ViewEnum.GENRE.getIntent(getApplicationContext());

				// 次にプレイするストーリーの情報をIntentに格納
				intent.putExtra("put_extra_season_id", getNextSeasonId());
				break;

			case GO_TO_CHARA_SELECT: // Character Select画面へ遷移
				intent = ViewEnum.CHARACTER_SELECT.getIntent(getApplicationContext());

				// 次にプレイするストーリーの情報をIntentに格納
				intent.putExtra("put_extra_season_id", getNextSeasonId());
				intent.putExtra("put_extra_genre_id", getNextGenreId());
				break;

			case GO_TO_CHAPTER: // では次の話View(CHAPTER)へ遷移
				intent = ViewEnum.CHAPTER.getIntent(getApplicationContext());

				// 次にプレイするストーリーの情報をIntentに格納
				intent.putExtra("put_extra_season_id", getNextSeasonId());
				intent.putExtra("put_extra_gstory_type_id", getNextGStoryTypeId());
				intent.putExtra("put_extra_next_free_flag", getNextFreePlayFlag());
				break;

			case GO_TO_CHARA_INTRO: // では次のキャラクターストーリーの到達データを取得
				// The owner Activity must be stored before the task runs so its dialogs have a
				// window. The return skips startActivity and finish here, because onPostExecute
				// does both after the fetch.
				setActivity(this);
				new AsyncConnectStorySelectFromUnity().execute();
				return;

			case GO_TO_ROADMAP:

				// The event is tracked only when no ending is reached (0) and free_play_end_flag
				// is 1.
				if (this.getClearFlag() == 0 && this.getFreePlayEndFlag() == 1) {
					FuncTrackRemarketing.tracking(getApplicationContext(), "tokso_finishedreading-free");
				}

				setActivity(this);
				new AsyncConnectStorySelectFromUnity().execute();
				return;

			case GO_TO_HOME_FIRST:
				intent = ViewEnum.HOME_FIRST.getIntent(getApplicationContext());

				break;

			default:
				break;
		}

		// finish runs after startActivity, so this screen does not stay on the back stack under
		// the new one.
		startActivity(intent);
		finish();
	}

	/**
	 * 遷移先のストーリーデータをサーバーから取得するAsyncTask
	 */
	private class AsyncConnectStorySelectFromUnity extends AsyncTask<Void, Integer, Void> {

		static {
			UnityPlayerProxyActivitya.a();
		}

		/**
		 * Runs on the UI thread before the fetch, so the loading indicator is visible while
		 * doInBackground works.
		 */
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");

			setCustomIndicator();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");
		};

		/**
		 * Off the UI thread; the loop inside blocks in waitDialog between attempts, while the
		 * dialogs it requests show on the UI thread through publishProgress.
		 */
		protected Void doInBackground(Void... params) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");

			// ゲームに到達しているキャラクターのデータを取得
			getStorySelectConnectData();

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");

			return null;
		}

		protected void onProgressUpdate(Integer... step) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：START");

			// Only the first value is used; each publishProgress call in this task passes a single
			// code.
			callDialog(step[0]);

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：END");
		}

		protected void onPostExecute(Void unused) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");

			// 読込み中表示を終了する処理
			removeCustomIndicator();

			// appliEndFlag is set by the end or No buttons, and then no screen is started after
			// the fetch stops.
			if (!appliEndFlag) {
				Intent intent = null;

				// シーズンキャラクターIDが0のときは、Home画面へ遷移 それ以外は通常通り Roadmap画面へ遷移
				if (getNextSeasonCharaId() == 0) {
					intent = ViewEnum.HOME.getIntent(getApplicationContext());
				} else {
					intent = ViewEnum.ROADMAP.getIntent(getApplicationContext());
				}

				// 取得したストーリーの情報をIntentに格納
				intent.putExtra("put_extra_season_id", getNextSeasonId());
				intent.putExtra("put_extra_genre_id", getNextGenreId());
				intent.putExtra("put_extra_free_display_flag", getFreeDisplayFlag());
				intent.putExtra("put_extra_gstory_type_id", getNextGStoryTypeId());
				intent.putExtra("put_extra_buy_button", getStoryBuyImageFileName());
				intent.putExtra("put_extra_buy_flag", isBuyFlag());
				intent.putExtra("put_extra_product_number", getProductNo());
				intent.putExtra("put_extra_item_id", getItemId());
				// The free-play-end flag from Unity is passed on as the promotion image flag.
				intent.putExtra("put_extra_buy_promotion_image_flag", getFreePlayEndFlag());

				// Tells the next screen, together with put_extra_from_Unity, that it was opened
				// from this path.
				intent.putExtra("put_extra_from_activity", ViewEnum.UNITY);

				intent.putExtra("put_extra_season_chara_id", getNextSeasonCharaId());
				intent.putExtra("put_extra_from_Unity", true);

				startActivity(intent);
				finish();

			}
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");
		}

		/**
		 * データエラーや通信エラーの時にエラーダイアログに出力するエラー表示
		 * 
		 * @param errorFlag
		 *            出力するダイアログの種類
		 */
		protected void callDialog(Integer errorFlag) {
			// Retry gets a Yes/No dialog and the three error codes get a one-button dialog; a code
			// not listed shows nothing.
			switch (errorFlag) {
				case DIALOG_CONNECT_RETRY:
					ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY, define.COMMON_YES,
							define.COMMON_NO, new AppliRetryDialogOnClickListener());
					break;

				case DIALOG_DATA_ERROR:
					ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR, define.COMMON_OK,
							new AppliErrorDialogOnClickListener());
					break;

				case DIALOG_APPLI_ERROR:
					ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR, define.COMMON_OK,
							new AppliErrorDialogOnClickListener());
					break;
				case DIALOG_CONNECT_ERROR:
					ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR, define.COMMON_OK,
							new AppliErrorDialogOnClickListener());
					break;
			}
		}

		/**
		 * データを取得する
		 */
		protected void getStorySelectConnectData() {

			ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData" + "：START");

			// サーバーにクエリを送信しデータを取得
			while (true) {

				// 共通のAPIに対して、対応するクエリを渡す

				try {
					// Each pass fetches once. A decoded response ends the loop; any failure shows
					// one dialog and then waits for the user's choice before the next pass.
					byte[] byteData = null;

					// The story type id is sent as a decimal string, e.g. 3 becomes "3".
					byteData = ApiDlGetListScenario.getCharacterIntroData(getApplicationContext(),
							String.valueOf(getNextGStoryTypeId()), define.url_story_select_from_unity);

					// null means no data arrived, and the retry count picks between the retry
					// dialog and the final connection error.
					if (byteData != null) {
						ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData" + "：GET DATA");

						if (readCallBackData(byteData)) {
							ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData" + "：RESOLVE DATA");
							break;
						} else {
							ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData" + "：NOT RESOLVE DATA");
							publishProgress(DIALOG_APPLI_ERROR);
						}

					} else {
						// 通信エラーチェックを行う
						if (connectRetryCount == 4) {
							publishProgress(DIALOG_CONNECT_ERROR);

						} else {
							publishProgress(DIALOG_CONNECT_RETRY);
						}
					}

				} catch (JSONException e) {
					// Both exception paths log the error and show the same data error dialog.
					FuncSendError.writeLog(getApplicationContext(), e);
					publishProgress(DIALOG_DATA_ERROR);
				} catch (Exception e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					publishProgress(DIALOG_DATA_ERROR);
				}

				// ダイアログが選択されるまで待機し、リトライしない場合は処理を終える
				if (!waitDialog()) {
					// This return skips the END log; onPostExecute still runs and checks
					// appliEndFlag.
					return;
				}
			}

			ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData" + "：END");

		}

		/**
		 * 取得したデータを読み込む
		 * 
		 * @param encodedData
		 *            取得したデータ
		 * 
		 * @return true 成功、false 失敗
		 */
		protected boolean readCallBackData(byte[] encodedData) {
			// Stays false when decoding yields null or a JSON or encoding exception is caught,
			// which leads to the application error dialog.
			boolean result = false;

			try {

				JSONObject data = null;
				JSONObject[] dataChara = null;
				JSONObject dataStory[] = null;

				data = ApiCreateWiget.returnEncodingCode(encodedData);

				if (data != null) {

					// キャラクターのキー一覧 ストーリーデータの参照にも使う
					List<String> charaKeys = null;

					JSONObject jsonBlock;
					String storyKey;

					// キャラクターデータの読み込み
					if ((data.optJSONObject("chara")) != null) {

						// Keys are gathered first so they can be sorted before the array is
						// filled.
						jsonBlock = data.optJSONObject("chara");
						int entryCount = jsonBlock.length();
						dataChara = new JSONObject[entryCount];
						Iterator<String> keyIterator = jsonBlock.keys();

						List<String> keyList = new ArrayList<String>(jsonBlock.length());

						while (keyIterator.hasNext()) {
							String charaKey = keyIterator.next();
							keyList.add(charaKey);
						}

						// JSONObject gives no fixed key order, so keys are sorted. That way
						// dataChara[i] and charaKeys.get(j) later refer to the same character. The
						// sort is by string, so keys "10" and "2" end up in the order "10", "2".
						Collections.sort(keyList);
						charaKeys = keyList;

						for (int i = 0; i < keyList.size(); i++) {

							String charaKey = keyList.get(i);

							dataChara[i] = jsonBlock.optJSONObject(charaKey);

							if (dataChara[i] != null) {
								// Each character overwrites the field, so the last key in sorted
								// order wins; with keys "1" and "2" the id comes from "2". A
								// missing season_chara_id throws JSONException and the method
								// returns false.
								setNextSeasonCharaId(Integer.parseInt(dataChara[i].getString("season_chara_id")));
							}
						}

					}

					// ストーリーデータの読み込み
					if ((data.optJSONObject("story")) != null) {

						jsonBlock = data.optJSONObject("story");
						int entryCount = jsonBlock.length();
						dataStory = new JSONObject[entryCount];
						Iterator<String> keyIterator = jsonBlock.keys();

						List<String> keyList = new ArrayList<String>(jsonBlock.length());

						while (keyIterator.hasNext()) {
							storyKey = keyIterator.next();
							keyList.add(storyKey);
						}

						Collections.sort(keyList);

						// For every story entry and every character key in sorted order, a
						// matching block overwrites the purchase fields. With two stories s1, s2
						// and characters c1, c2 the order is s1/c1, s1/c2, s2/c1, s2/c2, and the
						// last match found sets the values.
						for (int i = 0; i < keyList.size(); i++) {
							storyKey = keyList.get(i);

							dataStory[i] = jsonBlock.optJSONObject(storyKey);

							int charaCount = 0;

							// With no "chara" object, charaCount stays 0 and no story data is read.
							if (dataChara != null) {
								charaCount = dataChara.length;
							}

							// キャラクターごとのストーリー情報を読み込む
							for (int j = 0; j < charaCount; j++) {

								JSONObject charaStory = null;
								// charaKeys holds the sorted character keys. Each story entry is
								// looked up by those keys, one block per character.
								charaStory = dataStory[i].optJSONObject(charaKeys.get(j));

								if (charaStory != null) {
									JSONObject[] storeStoryList = new JSONObject[charaCount];
									storeStoryList[j] = charaStory;

									setStoryBuyImageFileName(charaStory.getString("story_buy_image_file_name"));

									// Any buy_flag other than 0 counts as bought.
									setBuyFlag((charaStory.getInt("buy_flag") == 0 ? false : true));

									setFreeDisplayFlag(Integer.parseInt(charaStory.getString("free_display_flag")));

									setProductNo(charaStory.getString("product_number"));

									setItemId(charaStory.getString("item_id"));
								}

							}
						}
					}

					// Set even when neither block exists, so an empty decoded object counts as
					// success and leaves the fields unchanged.
					result = true;
				}

			} catch (UnsupportedEncodingException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			} catch (JSONException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}

			return result;
		}

	}

	/**
	 * 「スマホゲーム」を使って頂いた方に対して、レビューを求める際のポップアップ処理
	 */
	private class ReviewDialogOnClickListener extends ApiDialogClickListener {
		/**
		 * Holds the parsed object from reviewCheck until a button is pressed; it is cleared after
		 * navigation has started.
		 */
		private JSONObject reviewObject = null;

		private ReviewDialogOnClickListener(JSONObject objectFromUnity) {
			reviewObject = objectFromUnity;
		}

		@Override
		protected void clickNegative(DialogInterface dialog, int which) {
			// Declining only continues the navigation that the popup held back.
			navigateCheck(this.reviewObject);
			this.reviewObject = null;
		}

		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			// ストアのアプリページを開く
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.renralia.g.tokso"));
			// The store page opens as a new task, and navigateCheck then runs, so this screen
			// still moves on to its destination.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			multiStartActivity(intent);
			// 遷移処理を続行する
			navigateCheck(this.reviewObject);
			this.reviewObject = null;
		}

	}

	/**
	 * null until navigateActivity stores this, before the AsyncTask starts.
	 */
	protected Activity getActivity() {
		return mainActivity;
	}

	protected void setActivity(Activity activity) {
		mainActivity = activity;
	}

	protected int getDlapUid() {
		return dlapUid;
	}

	protected int getFreePlayEndFlag() {
		return freePlayEndFlag;
	}

	/**
	 * マーケティングの為の「到達エンディング区分」の取得
	 * 
	 * @return 到達しているENDに該当するフラグ
	 */
	protected int getClearFlag() {
		return clearFlag;
	}

	protected int getNextFreePlayFlag() {
		return nextFreePlayFlag;
	}

	protected int getNextGStoryTypeId() {
		return nextGstoryTypeId;
	}

	protected int getNextScenarioId() {
		return nextScenarioId;
	}

	protected int getNextSeasonId() {
		return nextSeasonId;
	}

	/**
	 * Filled from free_display_flag in readCallBackData and passed on as
	 * put_extra_free_display_flag.
	 */
	protected int getFreeDisplayFlag() {
		return storyFreeDisplayFlag;
	}

	/**
	 * Read in onPostExecute to choose Home (0) or Roadmap (any other value).
	 */
	protected int getNextSeasonCharaId() {
		return nextSeasonCharaId;
	}

	protected int getNextGenreId() {
		return nextGenreId;
	}

	protected void setDlapUid(int pdlapUid) {
		dlapUid = pdlapUid;
	}

	protected void setFreePlayEndFlag(int flag) {
		freePlayEndFlag = flag;
	}

	/**
	 * マーケティングの為の「到達エンディング区分」の設定
	 * 
	 * @param flag
	 *            到達しているENDに該当するフラグ(1が最新のEND)
	 */
	protected void setClearFlag(int flag) {
		// Only the values 1 and 0 are compared: 1 allows the review popup, 0 enables the two
		// tracking events.
		clearFlag = flag;
	}

	protected void setNextFreePlayFlag(int flag) {
		nextFreePlayFlag = flag;
	}

	protected void setNextGStoryTypeId(int id) {
		nextGstoryTypeId = id;
	}

	protected void setNextScenarioId(int id) {
		nextScenarioId = id;
	}

	protected void setNextSeasonId(int id) {
		nextSeasonId = id;
	}

	protected void setFreeDisplayFlag(int flag) {
		storyFreeDisplayFlag = flag;
	}

	protected void setNextSeasonCharaId(int nextSeasonCharaId) {
		this.nextSeasonCharaId = nextSeasonCharaId;
	}

	protected void setNextGenreId(int nextGenreId) {
		this.nextGenreId = nextGenreId;

	}

	protected String getStoryBuyImageFileName() {
		return storyBuyImageFileName;
	}

	protected void setStoryBuyImageFileName(String storyBuyImageFileName) {
		this.storyBuyImageFileName = storyBuyImageFileName;
	}

	protected boolean isBuyFlag() {
		return buyFlag;
	}

	protected void setBuyFlag(boolean buyFlag) {
		this.buyFlag = buyFlag;
	}

	protected String getProductNo() {
		return productNo;
	}

	protected void setProductNo(String storyProductNo) {
		this.productNo = storyProductNo;
	}

	protected String getItemId() {
		return itemId;
	}

	protected void setItemId(String storyItemId) {
		this.itemId = storyItemId;
	}

	/**
	 * 遷移先のActivityを決定するためのReturnViewIdを取得する
	 * 
	 * @return 遷移先ID
	 */
	protected int getReturnViewId() {
		// Set by navigateCheck; the roadmap branch may replace it before navigateActivity reads
		// it.
		return returnViewId;
	}

	protected void setReturnViewId(int returnViewId) {
		this.returnViewId = returnViewId;
	}

	protected int getErrorCode() {
		return errorCode;
	}

	protected void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
