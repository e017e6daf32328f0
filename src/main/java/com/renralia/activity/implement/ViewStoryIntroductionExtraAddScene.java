/*
 * Shows the introduction page for one extra story in a WebView and sets up the back, buy-or-read,
 * album and home buttons from data fetched from the server. initActivity reads the season and
 * story-type IDs from the intent, then starts AsyncConnectStorySelect, which fetches the data in
 * the background and stores the chosen story's fields through the inherited setters. When the
 * fetch ends, the WebView loads the introduction URL, and each finished page load builds the
 * buttons from those fields. Retry and error dialogs on both the fetch and the page load share
 * retry counters and display flags kept in this activity's fields.
 */
package com.renralia.activity.implement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.renralia.activity.VLViewStoryIntroductionActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiDlGetListScenario;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ストーリー紹介画面(番外編)<br>
 * Web表示。
 * 
 */
public class ViewStoryIntroductionExtraAddScene extends VLViewStoryIntroductionActivity {

	/** 画面名 */
	private static final String VIEW_NAME = "ストーリー紹介画面(番外編)";

	/** ダイアログ種別  リトライ */
	private static final int DIALOG_CONNECT_RETRY = 1;

	/** ダイアログ種別  ネットワーク接続エラー */
	private static final int DIALOG_CONNECT_ERROR = 2;

	/** ダイアログ種別  アプリエラー */
	private static final int DIALOG_APPLI_ERROR = 3;

	/** ダイアログ種別  データエラー */
	private static final int DIALOG_DATA_ERROR = 4;

	/** タッチリスナ */
	private View.OnTouchListener buttonOnTouchListener = null;

	/** クリックリスナ */
	private View.OnClickListener buttonOnClickListener = null;

	/** ボタン  もどる */
	private ImageButton buttonReturnStoryIntro = null;

	/** ボタン  購入 or 未購入 */
	private ImageButton buttonBuyStory = null;

	/** ボタン  アルバム */
	private ImageButton buttonScene = null;

	/** ボタン  ホーム */
	private ImageButton buttonHome = null;

	/** IMG表示させるためのwebView */
	private WebView storyIntroExtraWebView = null;

	/** JSONデータ */
	private JSONObject[] appliListStory = null;

	/** JSONデータ */
	private JSONObject selectDataStory = null;

	/** JSONデータ */
	private JSONObject selectSubDataStory = null;

	/** JSONデータ */
	private JSONObject[] appliGenreStoryList = null;

	/** アクティビティ */
	private Activity mainActivity = null;

	/** 接続リトライ回数 */
	private int connectRetryCount = 0;

	/** Web表示リトライ回数 */
	private int webReadRetryCount = 0;

	/** Web表示フラグ */
	private boolean webDisplayFlag =  true;

	/** Web接続でエラーが発生したかのフラグ */
	private boolean webLoadFailedFlag = true;

	/**
	 * アクティビティ生成処理<br>
	 * 
	 * @param savedInstanceState 状態
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		// Setup is left entirely to initActivity, which must run before any other method here
		// reads the season or story-type IDs.
		initActivity();
	}

	/**
	 * アクティビティの終了時処理<br>
	 * このアクティビティの終了時に行う処理を記述してください。
	 */
	@Override
	public void destroy() {
		// All cleanup is in finishActivity, which releases views, JSON references and listeners
		// and clears the stored activity.
		finishActivity();
	}

	/**
	 * レイアウトIDの取得<br>
	 * 
	 * @return レイアウトID
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_story_intro_extra_add_scene;
	}

	/**
	 * 画面名の取得<br>
	 * 
	 * @return 画面名
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * アクティビティイベント処理。<br>
	 * アクティビティごとのEvent情報を取得してください。<br>
	 * 
	 * @param v イベントを取得するView
	 * @param event イベント
	 */
	@Override
	public void touchAction(View v, MotionEvent event) {

		// 対象のボタンを取得する
		ImageButton button = null;
		// Only ImageButtons get press feedback, and each branch below also needs a drawable. A
		// button with no image yet, such as the buy button before its file has loaded, therefore
		// ignores touches.
		if(v instanceof ImageButton) {
			button = (ImageButton) v;
		}

		// ボタン
		if (v == buttonReturnStoryIntro && button != null && button.getDrawable() != null) {
			// もどる
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// ボタン選択時
				button.setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_back)));

				/* ボタンにエフェクトをかける */
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_large));
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				// ボタン選択終了時
				button.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_back));

				/* ボタンにエフェクトをかける */
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_large));
			}
		} else if(v == buttonBuyStory && button != null && button.getDrawable() != null) {
			// 購入 or 未購入
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// ボタン選択時
				// タッチしたときのButton(購入 or 未購入)の暗いImageを取得
				Bitmap buttonImg = ((BitmapDrawable) button.getDrawable()).getBitmap();
				// The pressed image comes from the bitmap already on the button, so the buy,
				// not-buyable and read images each get their own darkened copy without reloading.
				button.setImageBitmap(ApiCreateWiget.getOnButton(buttonImg));

				// 解放 でなければRecycle
				if (buttonImg != null) {

					buttonImg.recycle();

				}

				/* ボタンにエフェクトをかける */
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_small));
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				// ボタン選択終了時
				Bitmap buttonImg = null ;
				byte[] buttonImgData = null;
				// On release the image is rebuilt from the payment flag rather than from a cached
				// copy: 0 reloads the buy-image file named by the server, and any other value uses
				// the read-story drawable. If the file yields no bytes, the pressed image stays on
				// the button.
				if(getPaymentFlag() == 0) {
				// 未購入の場合、もとに戻す

					// 未購入=ボタン画像の名称を取得
					String fileName = getBuyButtonImageName();

					// フォルダ内に画像を取得
					try {
						buttonImgData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
					} catch (IOException e) {
						FuncSendError.writeLog(getApplicationContext(),e);
					}

					// 画像があれば表示
					if (buttonImgData != null) {
						buttonImg = ApiBitmapByte.getBitmapFromByte(buttonImgData);
						button.setImageBitmap(buttonImg);
					}

				}else{
				// 購入の場合、もとに戻す

					buttonImg = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_storyselect_storyread);
					button.setImageBitmap(buttonImg);

				}

				/* ボタンにエフェクトをかける */
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_small));
			}
		} else if(v == buttonScene && button != null && button.getDrawable() != null) {
			// アルバム
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// ボタン選択時
				button.setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_album)));

				/* ボタンにエフェクトをかける */
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_small));
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				// ボタン選択終了時
				button.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_album));

				/* ボタンにエフェクトをかける */
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_small));
			}
		} else if(v == buttonHome && button != null && button.getDrawable() != null) {
			// ホーム
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// ボタン選択時
				button.setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_home)));

				/* ボタンにエフェクトをかける */
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_large));
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				// ボタン選択終了時
				button.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_home));

				/* ボタンにエフェクトをかける */
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_large));
			}
		}
	}

	/**
	 * アクティビティ イベント処理
	 * アクティビティごとのEvent情報を取得してください。
	 * オーバーライド
	 * 
	 * @param view 	イベントを取得するView
	 */
	@Override
	public void clickAction(View view) {

		// Both taps and dialog-confirmed moves are routed through moveNextActivity, which picks
		// the target screen from the view's ID.
		moveNextActivity(view);

	}

	/** 購入ボタン  二者択一 */
	private class TwoButtonDialogOnClickListener extends ApiDialogClickListener {

		/**
		 * コンストラクタ<br>
		 * 
		 * @param view オーバーライドするView
		 */
		public TwoButtonDialogOnClickListener(View view) {
			// The tapped view goes to the base listener and is not used again inside this class.
			super(view);
		}

			/**
			 * The yes button opens the billing screen. It passes along everything that screen
			 * needs to return here and to redraw the buy button.
			 */
			@Override
			protected void clickPositive(DialogInterface dialog, int which) {

				//同意
				Intent intent = ViewEnum.BILLING.getIntent(getApplicationContext());
				// These nine extras come from the fields that readCallBackData set and from the
				// IDs that initSetting read from the incoming intent.
				intent.putExtra("put_extra_gstory_type_id",getNowGStoryTypeId());
				intent.putExtra("put_extra_product_number",getBuyStoryProductNumber());
				intent.putExtra("put_extra_item_id", getBuyStoryItemId());
				intent.putExtra("put_extra_season_id", getNowSeasonId());
				intent.putExtra("put_extra_genre_id", getNowGenreId());
				intent.putExtra("put_extra_buy_button", getBuyButtonImageName());
				intent.putExtra("put_extra_buy_flag", isBuyFlag());
				intent.putExtra("put_extra_free_display_flag", getFreeDisplayFlag());
				intent.putExtra("put_extra_story_intro_back", getNowIntentFrom());

				// BGMの停止
				ApiMediaMgr.stopMenuModeBGM();

				// Activity遷移
				startActivity(intent);
				// This screen closes once billing starts, so it is rebuilt from fresh server data
				// when the user comes back.
				finish();

		}
		/**
		 * Choosing no does nothing, and the user stays on the introduction screen.
		 */
		@Override
		protected void clickNegative(DialogInterface dialog, int which) {
			//キャンセル
		}
	}

	/** ダイアログのOnClickListener  リトライ */
	private class AppliRetryDialogOnClickListener extends ApiDialogClickListener {

		/**
		 * One retry dialog handles this screen's fetch failures, and here its buttons are told
		 * apart by which.
		 */
		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			// リトライ

			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			case DialogInterface.BUTTON_POSITIVE:
				// Only the positive button restarts the fetch: the waiting task tries again,
				// counting the retry. Any other value of which does nothing.
				connectRetryCount++;
				dialogWaitFlag = false;

				break;
			default:
				break;
			}
		}

		@Override
		protected void clickNegative(DialogInterface dialog, int which) {
			// キャンセル

			//起動エラー無限ループ回避処理
			appliEndFlag = true;
			// Declining a retry sets appliEndFlag and then closes the screen through the error
			// path instead of trying again.
			finishByError();
		}
	}

	/** ダイアログのOnClickListener  エラー */
	private class AppliErrorDialogOnClickListener extends ApiDialogClickListener {

		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			// OK
			//起動エラー無限ループ回避処理
			appliEndFlag = true;
			finishByError();

		}
		@Override
		protected void clickNegative(DialogInterface dialog, int which) {

		}

	}

	/** Web接続時のダイアログのOnClickListener  リトライ */
	private class WebRetryDialogOnClickListener extends ApiDialogClickListener {

		/** Web表示用url */
		private String retryUrl;

		/**
		 * Web接続時のダイアログ リトライ用のコンストラクタ<br>
		 * 
		 * @param url Web表示url
		 */
		public WebRetryDialogOnClickListener(String url) {
			// The failing URL is kept so a retry reloads the page that failed, which may be a link
			// the user followed rather than the starting page.
			retryUrl = url;
		}

		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			// リトライ

			// リトライの為、カウント
			webReadRetryCount++;

			// Web接続のエラー状態を解除
			webLoadFailedFlag = false ;

			// 再読み込み
			storyIntroExtraWebView.loadUrl(retryUrl);
		}

		/**
		 * Cancelling removes the loading indicator set in onPreExecute before closing, since no
		 * page will finish to remove it.
		 */
		@Override
		protected void clickNegative(DialogInterface dialog, int which) {
			// キャンセル

			// インジゲータの解除
			removeCustomIndicator();

			// アプリ起動エラー
			//起動エラー無限ループ回避処理
			finishByError();
		}
	}

	/** Web接続時のダイアログのOnClickListener  エラー */
	private class WebErrorDialogOnClickListener extends ApiDialogClickListener {

		/**
		 * The final web error leaves nothing else to try, so OK removes the indicator and closes
		 * the screen.
		 */
		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			// OK
			// インジゲータの解除
			removeCustomIndicator();

			//起動エラー無限ループ回避処理
			finishByError();
		}

		@Override
		protected void clickNegative(DialogInterface dialog, int which) {

		}

	}

	/**
	 * AsyncConnectStorySelect<br>
	 * ストーリーセレクトのデータを通信で取得・表示処理
	 */
	private class AsyncConnectStorySelect extends AsyncTask<Void, Integer, Void> {


		/**
		 * バックグラウンド処理<br>
		 * 
		 * @param params	パラメータ(未使用)
		 * @return			処理終了時引数
		 */
		@Override
		protected Void doInBackground(Void... params) {

			// This runs on a worker thread. Its results go into the activity's fields and the
			// inherited setters, not into the return value.
			ApiTraceLog.LogD(getApplicationContext()
					, VIEW_NAME + " ：doInBackground：START");

			// ストーリーセレクトの情報を取得する
			getStorySelectConnectData();

			ApiTraceLog.LogD(getApplicationContext()
					, VIEW_NAME + " ：doInBackground：END");

			return null;

		}

		/**
		 * 処理前実行処理<br>
		 */
		@Override
		protected void onPreExecute() {

			// The indicator shown here stays up through both the fetch and the page load. It is
			// removed only in onPageFinished while display is allowed, or by the web error
			// dialogs.
			ApiTraceLog.LogD(getApplicationContext()
					, VIEW_NAME + " ：onPreExecute：START");

			// インジゲータを設置
			setCustomIndicator();

			ApiTraceLog.LogD(getApplicationContext()
					, VIEW_NAME + " ：onPreExecute：END");

		}

		/**
		 * 処理終了実行処理
		 * 
		 * @param voids 
		 */
		@Override
		protected void onPostExecute(Void voids) {
			// Unless the task is cancelled, this runs however the fetch loop ended, so the WebView
			// is set up even after a fetch failure.
			ApiTraceLog.LogD(getApplicationContext()
					, VIEW_NAME + " ：onPostExecute：START");

			// webの処理
			activateWebView();

			ApiTraceLog.LogD(getApplicationContext()
					, VIEW_NAME + " ：onPostExecute：END");
		}

		/**
		 * ダイアログ表示処理<br>
		 * 
		 * @   callValue   ダイアログ種別
		 */
		@Override
		protected void onProgressUpdate(Integer... callValue) {
			// publishProgress hands the dialog type to this UI-thread callback, which is why
			// dialogs are shown here and not inside doInBackground.
			ApiTraceLog.LogD(getApplicationContext()
					, VIEW_NAME + " ：onProgressUpdate：START");

			// ダイアログ表示関連
			callDialog(callValue[0]);

			ApiTraceLog.LogD(getApplicationContext()
					, VIEW_NAME + " ：onProgressUpdate：END");

		}

		/**
		 * ストーリーセレクトのデータを通信で取得<br>
		 * 
		 */
		protected void getStorySelectConnectData() {
			// Repeats fetch and parse until parsing succeeds or waitDialog returns false, showing
			// one dialog for each failed pass.
			ApiTraceLog.LogD(getApplicationContext()
					, "getStorySelectConnectData：START"
			);

			// データの取得・Json評価が失敗の時のループ
			while(true) {

				try {

					// ストーリー紹介データを取得
					byte[] storyIntroDataList = ApiDlGetListScenario.getStoryIntroData(getApplicationContext(), String.valueOf(getNowSeasonId()), String.valueOf(getNowGStoryTypeId()), define.url_story_select_extra);
					// A null response counts as a network failure, and a non-null response that
					// cannot be read counts as an application error.
					if (storyIntroDataList != null) {
						ApiTraceLog.LogD(getApplicationContext()
								, "getStorySelectConnectData：GET DATA"
						);

						// Leaving through break is the only way past the loop, so the END log
						// below appears only on success.
						if(readCallBackData(storyIntroDataList)) {
							ApiTraceLog.LogD(getApplicationContext()
									,"getStorySelectConnectData：RESOLVE DATA"
							);

							// 成功でループを抜ける
							break;
						} else {
							ApiTraceLog.LogD(getApplicationContext()
									,"getStorySelectConnectData：NOT RESOLVE DATA"
							);
							// 失敗かつアプリエラー
							publishProgress(DIALOG_APPLI_ERROR);
						}
					} else {
						// 失敗かつ通信エラー
						if (connectRetryCount == 4) {
							// The retry counter grows only when the user accepts a retry. Starting
							// from 0, failures at counts 0 through 3 offer a retry, and a failure
							// at count 4, after four accepted retries, shows the final network
							// error.
							publishProgress(DIALOG_CONNECT_ERROR);
						} else {
							publishProgress(DIALOG_CONNECT_RETRY);
						}
					}
				} catch (JSONException jsonExcp) {
					// 失敗かつデータエラー
					publishProgress(DIALOG_DATA_ERROR);
					// The dialog is queued before the log is written, so the user sees the error
					// even if logging is slow.
					FuncSendError.writeLog(getApplicationContext(),jsonExcp);
				} catch (Exception e) {
					// This catches what readCallBackData lets through, such as a
					// NumberFormatException from parseInt or the failure from a genre with no
					// "story_list" object, and reports it as a data error.
					publishProgress(DIALOG_DATA_ERROR);
					FuncSendError.writeLog(getApplicationContext(),e);
				}

				// ダイアログクリック後に処理を中断する
				if(waitDialog()) {
					// waitDialog decides what follows the dialog: true starts another attempt and
					// false ends the fetch without data.
					continue ;
				} else {
					return ;
				}
			}

			ApiTraceLog.LogD(getApplicationContext()
					, "getStorySelectConnectData：END"
			);
		}

		/**
		 * エラー時ダイアログの表示<br>
		 * 
		 * @param callIndex ダイアログ種別
		 */
		protected void callDialog(Integer callIndex) {
			// Only the retry type gets a listener that can restart the loop. The other three types
			// all use AppliErrorDialogOnClickListener, whose OK closes the screen.
			switch(callIndex) {
			case DIALOG_CONNECT_RETRY:
				// リトライ
				ApiCreateDialog.showTwoButtonDialog(getActivity(),
						define.CONNECT_RETRY,
						define.COMMON_YES,
						define.COMMON_NO,
						new AppliRetryDialogOnClickListener());
				break;
			case DIALOG_CONNECT_ERROR:
				// ネットワークエラー
				ApiCreateDialog.showOneButtonDialog(getActivity(), 
						define.CONNECT_ERROR, 
						define.COMMON_OK, 
						new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_APPLI_ERROR:
				// アプリ起動エラー
				ApiCreateDialog.showOneButtonDialog(getActivity(), 
						define.APPLI_ERROR, 
						define.COMMON_OK, 
						new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_DATA_ERROR:
				// アプリデータエラー
				ApiCreateDialog.showOneButtonDialog(getActivity(), 
						define.DATA_ERROR, 
						define.COMMON_OK, 
						new AppliErrorDialogOnClickListener());

				break;
			default:
				break;
			}
		}

		/**
		 * ストーリーセレクトのデータを変数に取り込む<br>
		 * 
		 * @param storyIntroDataList Byte配列
		 * @return result	処理結果
		 */
		protected boolean readCallBackData(byte[] storyIntroDataList) {

			// The result stays true when the response has no "story" object. In that case the
			// caller stops looping even though no field was set. A null response is false.
			boolean result = true;

			try {
				// returnEncodingCode turns the raw bytes into JSON. A null result marks the whole
				// response as unreadable.
				JSONObject json = ApiCreateWiget.returnEncodingCode(storyIntroDataList);
				// 初めに取得する階層
				if(json != null) {
					// If "story" is missing or is not an object, no field is set and result stays
					// true.
					selectDataStory = json.optJSONObject("story");
					if(selectDataStory != null) {

						int genreCount = 0;
						// 階層変数
						genreCount = selectDataStory.length();
						// Both arrays have one slot for each genre key, and the same index i
						// refers to the same genre in each.
						appliListStory = new JSONObject[genreCount];

						// ジャンルごとのストーリーリスト
						appliGenreStoryList = new JSONObject[genreCount];

						Iterator<String> it = selectDataStory.keys();
						List<String> genreKeyList = new ArrayList<String>(genreCount);

						while (it.hasNext()) {
							genreKeyList.add(it.next());
						}
						// Keys are sorted as strings, so keys "1", "2" and "10" are visited in the
						// order "1", "10", "2".
						Collections.sort(genreKeyList);

						for (int i = 0;i < genreCount; i++) {
							// A genre whose value is not a JSON object is skipped, and the next
							// sorted key is tried.
							appliListStory[i] = selectDataStory.optJSONObject(genreKeyList.get(i));
							if(appliListStory[i] != null) {
								// ストーリーリストの階層
								appliGenreStoryList[i] = appliListStory[i].optJSONObject("story_list");

								// When the genre has no "story_list" object, the slot is null and
								// this keys() call throws. The exception is not caught here and
								// goes back to the caller.
								Iterator<String> itStoryList = appliGenreStoryList[i].keys();
								List<String> storyKeyList = new ArrayList<String>(genreCount);

								while (itStoryList.hasNext()) {
									storyKeyList.add(itStoryList.next());
								}
								Collections.sort(storyKeyList);

								int storyListSize = storyKeyList.size();
								// Every story in the list writes the same setters in sorted key
								// order, so the values of the last key remain. With keys "a" and
								// "b", only story "b" is used.
								for (int j = 0; j < storyListSize; j++) {
									selectSubDataStory = appliGenreStoryList[i].optJSONObject(storyKeyList.get(j));
									if(selectSubDataStory != null) {

										// サーバから取得したデータをgetterにセットする
										// gstory_type_id
										setNowGStoryTypeId(Integer.parseInt(selectSubDataStory.getString("gstory_type_id")));

										// genre_id
										setNowGenreId(Integer.parseInt(appliListStory[i].getString("m_genre_id")));

										// payment_flag
										setPaymentFlag(Integer.parseInt(selectSubDataStory.getString("payment_flag")));

										// story_buy_image_file_name
										setBuyButtonImageName(selectSubDataStory.getString("story_buy_image_file_name"));

										// buy_flag
										if (selectSubDataStory.getInt("buy_flag") != 0){
											// Any nonzero buy_flag makes the story buyable. Only 0
											// gives the greyed, untappable buy button.
											setBuyFlag(true);
										} else {
											setBuyFlag(false);
										}

										// 購入ボタン押下時のエリアパラメータ
										// scenario_id
										setBuyStoryScenarioId(selectSubDataStory.getString("scenario_id"));
										// product_number
										setBuyStoryProductNumber(selectSubDataStory.getString("product_number"));
										// item_id
										setBuyStoryItemId(selectSubDataStory.getString("item_id"));
										// free_display_flag
										setFreeDisplayFlag(Integer.parseInt(selectSubDataStory.getString("free_display_flag")));

									}
								}

								// 最初に取得できたジャンルの取り込みで終了
								return true;
							}
						}
					}
				} else {
					// 解凍できない応答は失敗
					result = false;
				}
			} catch (UnsupportedEncodingException excp) {
				result = false;
				FuncSendError.writeLog(getApplicationContext(),excp);
			} catch (JSONException ex){
				result = false;
				FuncSendError.writeLog(getApplicationContext(),ex);
			}
			// Reaching this point means the response had no usable "story" object, which gives
			// true, or a decode or JSON error, which gives false.
			return result;
		}
	}

	/**
	 * 購入完了をサーバへ通知し、ゲーム画面へ遷移する<br>
	 */
	private class AsyncConnectWrittingDbDebug extends AsyncTask<Void, Void, Void> {


		/**
		 * 購入完了URLへの接続<br>
		 * 
		 * @param params パラメータ(未使用)
		 * @return result 処理結果
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// Reports a finished purchase to the server using the stored product number. connectDB
			// starts this task.
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");

			// プロダクトナンバーを含めたurlを構築する
			StringBuffer buyStoryCompleteUrl = new StringBuffer();

			// The query parameters are appended directly after define.url_ahead_ticket_complete,
			// with no separator added here.
			buyStoryCompleteUrl.append(define.url_ahead_ticket_complete)
					.append("dlap_uid=")
					.append(ApiPreferences.loadAplUid(getApplicationContext()))
					.append("&product_number=")
					.append(getBuyStoryProductNumber());

			try {

				// The response is ignored and an IOException is only logged, so the move to the
				// game screen happens whether or not the report reached the server.
				ApiConnectMgr.httpGetData(buyStoryCompleteUrl.toString(), false, 0);

			} catch (IOException excp) {

				FuncSendError.writeLog(getApplicationContext(),excp);

			}

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");

			return null;
		}

		/**
		 * ゲーム画面に遷移させる<br>
		 * 
		 * @param voids メソッドの引数
		 */
		@Override
		protected void onPostExecute(Void voids) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");

			// The game screen gets the story type and scenario ID that readCallBackData stored.
			// The scenario ID is turned from a string into an int here.
			Intent intent = ViewEnum.UNITY.getIntent(getApplicationContext());
			intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
			intent.putExtra("put_extra_scenario_id", Integer.parseInt(getBuyStoryScenarioId()));

			// BGMの停止
			ApiMediaMgr.stopMenuModeBGM();

			// Activity遷移
			startActivity(intent);
			finish();

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");

		}

		/**
		 * 処理前実行処理<br>
		 */
		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");

		}

		/**
		 * 進捗更新処理<br>
		 * 
		 * @param   callValue   呼び出しの時の値(未使用)
		 */
		@Override
		protected void onProgressUpdate(Void... callValue) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：START");

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：END");

		}
	}

	/**
	 * use onDestroy.<br>
	 * アクティビティを破棄します<br>
	 */
	@Override
	protected void finishActivity(){

		//ボタン等のStop、Dispose等 (View の OnTouch、bitmap、audio の stop等)
		//ボタン等の画像、Contorl とレイアウト解除
		ApiUtility.cleanupView(buttonReturnStoryIntro);
		// Each button is cleaned up and then nulled. Any later touch or page callback then sees
		// null instead of a released view.
		buttonReturnStoryIntro = null;
		ApiUtility.cleanupView(buttonBuyStory);
		buttonBuyStory = null;
		ApiUtility.cleanupView(buttonScene);
		buttonScene = null;
		ApiUtility.cleanupView(buttonHome);
		buttonHome = null;

		//JSON( Clear() していいなら全部JSON　Objectなのでループ )
		if(appliListStory != null){
			// Each element is cleared before the array reference itself is dropped.
			for(int i = 0,j = appliListStory.length; i < j; i++){
				appliListStory[i] = null;
			}
			appliListStory = null;
		}
		selectDataStory = null;

		//ジャンルごとのストーリーリスト
		if(appliGenreStoryList != null){
			int size = appliGenreStoryList.length;
			for(int i = 0; i < size; i++){
				appliGenreStoryList[i] = null;
			}
			appliGenreStoryList = null;
		}

		//JSONデータ
		selectSubDataStory = null;

		//touch listener 等、イベントの解除処理
		buttonOnTouchListener = null;
		buttonOnClickListener = null;

		//WebView
		if(storyIntroExtraWebView != null) {
			// The WebView is taken off the context menu before cleanup, and the null check covers
			// an activity closed before activateWebView ever ran.
			unregisterForContextMenu(storyIntroExtraWebView);
			ApiUtility.cleanupView(storyIntroExtraWebView);
			storyIntroExtraWebView = null ;
		}

		//Activity 関連の解除
		setActivity(null);

		// VM
		System.gc();

	}

	/**
	 * use onCreate.<br>
	 * アクティビティ生成前の前処理メソッド<br>
	 *  initSetting():	Layoutの初期値の設定<br>
	 *  new AsyncConnectStorySelect().execute() : ServerDataの取得と設定<br>
	 */
	@Override
	protected void initActivity(){
		// The activity is stored first because the fetch task's dialogs are attached to
		// getActivity(), and a null there would give them no host.
		setActivity(this);

		// The intent extras must be read before the task starts, since the request is built from
		// the season and story-type IDs set here.
		initSetting();
		new AsyncConnectStorySelect().execute();
	}

	/**
	 * use onCreate.<br>
	 * アクティビティ生成前の前処理メソッド<br>
	 *  ・Layoutの初期値の設定<br>
	 */
	protected void initSetting(){
		//タッチリスナ
		buttonOnTouchListener = getButtonOnTouchListener();

		//クリックリスナ
		buttonOnClickListener = getButtonOnClickListener();

		//取得したintentをbundle形式でextraに格納
		Bundle extra = this.getIntent().getExtras();

		//extraから選択した getExtra() 
		if(extra != null){

			// season_id
			setNowSeasonId(extra.getInt("put_extra_season_id"));

			// gstory_id
			setNowGStoryTypeId(extra.getInt("put_extra_gstory_type_id"));

			// 遷移元
			setNowIntentFrom(extra.getInt("put_extra_story_intro_back"));


		}

	}

	/**
	 * Layoutの表示<br>
	 */
	protected void initScreenDrawable() {


		// もどる
		buttonReturnStoryIntro = (ImageButton) findViewById(R.id.buttonReturnStoryIntro);
		// The back button works in every payment state, so it always gets both listeners.
		buttonReturnStoryIntro.setOnClickListener(buttonOnClickListener);
		buttonReturnStoryIntro.setOnTouchListener(buttonOnTouchListener);
		buttonReturnStoryIntro.setVisibility(View.VISIBLE);

		// 購入フラグベースでボタン表示変更
		buttonBuyStory = (ImageButton) findViewById(R.id.buyOrPaidButton);

		// Serverより受け取った値を判断（0-未購入：ボタンをbuy_button画像に、それ以外：ボタンを"ストーリーを読む"に変更）
		if(getPaymentFlag() == 0) {

			// 未購入=ボタン画像の名称を取得
			String fileName = getBuyButtonImageName();

			// フォルダ内に画像を取得
			byte[] buttonImgData = null;
			try {
				// The buy image is read from a locally stored file named by the server field
				// story_buy_image_file_name. A failed read leaves the button without an image.
				buttonImgData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(),e);
			}

			// 画像があれば表示
			if (buttonImgData != null) {
				// A buyable story shows the file's image as it is, and one that cannot be bought
				// shows the version produced by getNotBuyButton.
				if (isBuyFlag()) {
					// 購入可能
					buttonBuyStory.setImageBitmap(ApiBitmapByte.getBitmapFromByte(buttonImgData));
				}
				else {
					// 購入不可
					buttonBuyStory.setImageBitmap(ApiCreateWiget.getNotBuyButton(ApiBitmapByte.getBitmapFromByte(buttonImgData)));
				}
			}

			// ボタンが押下不可の時はボタンの受付をしないようにする
			if (isBuyFlag()) {
				// With no listeners attached, taps and press effects on a non-buyable button do
				// nothing.
				buttonBuyStory.setOnClickListener(buttonOnClickListener);
				buttonBuyStory.setOnTouchListener(buttonOnTouchListener);
			}

		} else {
			// 購入済みの場合
			buttonBuyStory.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_storyselect_storyread));
			// Any nonzero payment flag counts as paid here and shows the read-story button.
			buttonBuyStory.setOnClickListener(buttonOnClickListener);
			buttonBuyStory.setOnTouchListener(buttonOnTouchListener);
		}

		// ストーリーを読むボタンは表示状態に変更
		buttonBuyStory.setVisibility(View.VISIBLE);

		// アルバム
		setAlbumButtonState();

		// ホーム
		buttonHome = (ImageButton) findViewById(R.id.buttonHome);
		// Home, like back, is active in every state.
		buttonHome.setVisibility(View.VISIBLE);
		buttonHome.setOnClickListener(buttonOnClickListener);
		buttonHome.setOnTouchListener(buttonOnTouchListener);

	}


	/**
	 * アルバムボタンの表示状態を設定<br>
	 */
	private void setAlbumButtonState(){
		// アルバムボタン
		buttonScene = (ImageButton) findViewById(R.id.sceneButton);

		// PaymentFlagが1(解放済)の時、アルバムボタンを有効にする
		if (1 == getPaymentFlag()) {
			// The album needs a payment flag of exactly 1, while the buy button treats any nonzero
			// value as paid. With a flag of 2, the read button shows but the album stays off.
			buttonScene.setImageResource(R.drawable.button_album);
			buttonScene.setOnClickListener(buttonOnClickListener);
			buttonScene.setOnTouchListener(buttonOnTouchListener);

		}else {
			//未解放の場合、画像を非アクティブに表示及びタッチリスナをnullに置き換える
			buttonScene.setImageResource(R.drawable.button_album_off);
			// Removing the listeners, not just changing the image, is what keeps the locked album
			// from reacting to touches.
			buttonScene.setOnClickListener(null);
			buttonScene.setOnTouchListener(null);
		}
		// 表示状態に変更
		buttonScene.setVisibility(View.VISIBLE);
	}

	/**
	 * setActivity:Activityの設定<br>
	 * 
	 */
	protected void setActivity(Activity activity){

		// The activity stored here is what getActivity returns, and finishActivity sets it back to
		// null.
		mainActivity = activity;

	}

	/**
	 * getActivity:Activityの取得<br>
	 *　アクティビティの取得
	 * 
	 */
	protected Activity getActivity(){

		// The fetch task's dialogs are attached to the activity returned here.
		return mainActivity;

	}

	/** 移動 */
	protected void moveNextActivity(View target){

		// Views that are not clickable are ignored, so no sound, move or finish happens for them.
		if(target.isClickable()) {

			Intent intent = null ;

			// Each case plays its sound effect first. A sound error is only logged and does not
			// stop the move.
			switch (target.getId()) {
			case R.id.buttonReturnStoryIntro: // もどる
				try {
					//BGM、SEの再生処理
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02.ogg");
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(),e);
				}
				// ストーリー選択に戻す
				intent = ViewEnum.STORY_SELECT.getIntent(getApplicationContext());
				// Back to story selection passes the current season and story type back.
				intent.putExtra("put_extra_season_id", getNowSeasonId());
				intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
				break;
			case R.id.buyOrPaidButton: // 購入 or 未購入

				try {
					//BGM、SEの再生処理
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01.ogg");
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(),e);
				}

				// 購入状態を確認する
				if(getPaymentFlag() == 0) {

					// 未購入の場合は後続処理をさせない(ダイアログ表示)

						// はい・いいえダイアログ
					// When the story is unpaid, the tap only opens the purchase prompt, and the
					// return below skips the transition. The screen moves on only if the user
					// agrees in the prompt.
					ApiCreateDialog.showTwoButtonDialog(this,
							define.PURCHASE_MSG,
							define.COMMON_YES,
							define.COMMON_NO,
							new TwoButtonDialogOnClickListener(target));
						return;

					} else if (ApiPreferences.loadMailAddress(getApplicationContext()) != null 
						&& ApiPreferences.loadMailAddress(getApplicationContext()).length() > 0) {

					// 登録済ユーザ
					intent = ViewEnum.UNITY.getIntent(getApplicationContext());
					// A registered user has a non-empty stored mail address and goes straight to
					// the game, with the menu BGM stopped first.
					ApiMediaMgr.stopMenuModeBGM();

				} else {
					// 未登録ユーザ
					intent = ViewEnum.MAIL_RESIST_PREREAD.getIntent(getApplicationContext());

				}
				// Both the game screen and the mail registration screen get the same story type
				// and scenario extras.
				intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
				intent.putExtra("put_extra_scenario_id", Integer.parseInt(getBuyStoryScenarioId()));
				break;
			case R.id.sceneButton:

				try {

					// BGM、SEの再生処理
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01.ogg");

				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(),e);
				}

				// The album list also needs the genre ID, taken from the m_genre_id that
				// readCallBackData stored.
				intent = ViewEnum.ALBUM_LIST_EXTRA.getIntent(getApplicationContext());
				intent.putExtra("put_extra_season_id", getNowSeasonId());
				intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
				intent.putExtra("put_extra_genre_id", getNowGenreId());
				break;
			case R.id.buttonHome: // ホーム
				try {
					//BGM、SEの再生処理
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02.ogg");
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(),e);
				}
				// Home needs no extras.
				intent = ViewEnum.HOME.getIntent(getApplicationContext());
				break;
			default:
				break;
			}

			// Activity遷移
			startActivity(intent);
			// This screen closes after every move it starts, so leaving it always rebuilds the
			// target from its own intent.
			finish();

		}

	}


	/** 購入完了通知の実行 */
	protected void connectDB(){
		// Starts the purchase-complete report, which ends by opening the game screen.
		new AsyncConnectWrittingDbDebug().execute();
	}

	/**
	 * WebViewが使用可能な状態にするのに<br>
	 * Androidでは初期設定が必要
	 * 
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void activateWebView() {

		// The WebView is created only after the fetch finishes, so the button setup triggered by
		// page loads can read the stored story fields.
		storyIntroExtraWebView  = createDefaultSettingWebView(R.id.storyIntroExtraWebView) ;

		/** onPageFinishedイベントを有効にする */
		storyIntroExtraWebView.setWebViewClient(createWebViewClient());

		// 取得するURLの構築
		String url = String.format(define.url_story_intro,getNowGStoryTypeId(),getNowSeasonId());
		
		// The URL is filled in with the story-type ID first and the season ID second, matching the
		// order of the placeholders in define.url_story_intro.
		storyIntroExtraWebView.loadUrl(url);

	}

	/**
	 * WebViewClientの生成<br>
	 * 
	 */
	private WebViewClient createWebViewClient(){

		// The client's callbacks share webDisplayFlag and webLoadFailedFlag with the retry
		// listener to decide when a finished load may be shown.
		return new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：START");

				// WebViewの表示とボタンの表示を設定
				if(webDisplayFlag) {
					// The null check covers a page that finishes after finishActivity has released
					// the view.
					if(storyIntroExtraWebView != null){
						storyIntroExtraWebView.setVisibility(View.VISIBLE);
						// The buttons are rebuilt on every finished load that display allows,
						// including loads of followed links and retries.
						initScreenDrawable();
					}

					// インジゲータ解除
					removeCustomIndicator();
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：END");
			}

			//ページ読み込み開始時にイベント発生
			@Override
			public void onPageStarted(WebView view, final String url, Bitmap favicon) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：START");

				//リトライ時は表示を許可する
				if(!webLoadFailedFlag) {
					// After an error, a new load turns display back on only once a retry has
					// cleared webLoadFailedFlag. The first load keeps the initial true value.
					webDisplayFlag = true;
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：END");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：START");

				// Every link opens inside this same WebView, so its finished load runs
				// onPageFinished and rebuilds the buttons again.
				storyIntroExtraWebView.loadUrl(url);

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
				return true; // WebView内でURLを読み込む（loadUrl済み）
			}

			//エラーを受け取る
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME+ " ：onReceivedError：START");

				// WebViewを非表示にする
				storyIntroExtraWebView.setVisibility(View.INVISIBLE);

				// Web接続でエラー発生
				webLoadFailedFlag = true ;

				// Web表示のフラグ初期化
				webDisplayFlag = false ;

				// リトライ回数で分岐
				if(webReadRetryCount < 5) {

					//リトライフラグ
					callDialog(DIALOG_CONNECT_RETRY, failingUrl);

				}else{

					//ネットワーク接続エラー
					callDialog(DIALOG_CONNECT_ERROR, failingUrl);

				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME+ " ：onReceivedError：END");
			}

		};
	}

	/**
	 * エラー時ダイアログの表示<br>
	 * Web接続時のエラーが起こった時に呼び出される
	 * 
	 * @param callIndex ダイアログ種別
	 * @param url リトライ時に読み込むURL
	 */
	protected void callDialog(Integer callIndex, String url) {
		// This overload handles only page-load failures and passes the failing URL on to the retry
		// listener. Types other than retry and connect error show nothing.
		switch (callIndex) {
		case DIALOG_CONNECT_RETRY:
			// Web表示でのリトライ処理にする

			// リトライ
			ApiCreateDialog.showTwoButtonDialog(this,
					define.CONNECT_RETRY,
					define.COMMON_YES,
					define.COMMON_NO,
					new WebRetryDialogOnClickListener(url));
			break;

		case DIALOG_CONNECT_ERROR:

			// Web表示でのエラーダイアログ処理にする

			// ネットワークエラー
			ApiCreateDialog.showOneButtonDialog(this, 
					define.CONNECT_ERROR,
					define.COMMON_OK,
					new WebErrorDialogOnClickListener());
			break;
		default:
			break;
		}
	}

}
