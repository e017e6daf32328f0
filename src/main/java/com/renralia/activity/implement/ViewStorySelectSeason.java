/*
 * Shows one season's character choices for one genre. A background task downloads the season's
 * selection data, and the screen then draws up to four genre buttons and six character buttons per
 * page. doInBackground retries the download, reports failures as dialogs through publishProgress,
 * and parses the JSON into the LinkedHashMap fields. Those maps are keyed by story key, by
 * character key, or by a "storyKey-charaKey" pair. onPostExecute restores the page from the intent
 * and calls initScreenDrawable. The genre, season and story index are read and written through
 * getNowGenreId, getNowSeasonId and getNowStoryId, while the page lives in nowSelectPage.
 * setGenreButton resets that page to 1 through setPager, so callers that need another page save it
 * first and restore it afterwards. Taps reach clickAction and touchAction, and moveNextActivity
 * builds the next screen's intent from the maps and then finishes this one.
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
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.VLViewStorySelectActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlGetListScenario;
import com.renralia.api.ApiMediaMgr;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*------------------------------------*//**
 * <p>
 * キャラクター選択画面クラス(Season/チャプター左アイコン)
 * ※VLViewStorySelectActivityから継承。
 * </p>
 *//*-------------------------------------*/
public class  ViewStorySelectSeason extends VLViewStorySelectActivity
{
	// ***** 定数
	/** ビュー名 **/
	private static final String VIEW_NAME = "キャラクター選択(Season/Icon)画面";
	/** ダイアログクラス(リトライ)定義 **/
	private static final int DIALOG_CONNECT_RETRY = 1;
	/** ダイアログクラス(エラー:通信エラー)定義 **/
	private static final int DIALOG_CONNECT_ERROR = 2;
	/** ダイアログクラス(エラー:アプリ) **/
	private static final int DIALOG_APPLI_ERROR = 3;
	/** ダイアログクラス(エラー:データ) **/
	private static final int DIALOG_DATA_ERROR = 4;

	/** SeasonNoにより変わるドラマバー(再読み込み用) **/
	private static final String BAR_NAME = "bar_select_s%d";
	/** ストーリー選択ボタン(未選択用) **/
	private static final String STORY_TYPE_BUTTON_NAME = "button_select_genre_%d";
	/** ストーリー選択ボタン(選択用) **/
	private static final String STORY_TYPE_BUTTON_NAME_ON = "button_select_genre_%d_on";
	/** オプションアイコンファイル名 **/
	private static final String OPTION_ICON_FILE_NAME = "icon_item_type_%s.png";
	/** ジャンル枠画像名 **/
	private static final String GENRE_IMAGE_NAME = "object_frame_%d.png";

	/**
	 * Keyed by the sorted keys of the response's "chara" object; the value is the image file that
	 * loadFileData reads for that character's button.
	 */
	private LinkedHashMap<String, String> characterImageFileName;	// キャラクター画像ファイル名
	/**
	 * Same keys as characterImageFileName; setCharactorButton uses only its size, as the total
	 * character count, to tell a real slot from a placeholder slot.
	 */
	private LinkedHashMap<String, String> characterSeasonId;		// キャラクターシーズンID
	/**
	 * Maps a story key such as "genre00" to the story's m_genre_id string; setGenreButton looks up
	 * "genre00" to "genre03" here to fill the four genre buttons.
	 */
	private LinkedHashMap<String, String> storyGenreId;				// ストリーIDキー : マスタ用ID
	/**
	 * Reverse of storyGenreId; when two stories share an m_genre_id, the later story key in sorted
	 * order wins. Its value forms the first half of every "storyKey-charaKey" lookup.
	 */
	private LinkedHashMap<String, String> storyMappingGenre;		// マスタ用ID : ストリーIDキー
	/**
	 * Keyed by "storyKey-charaKey"; the value "1" makes a character button enabled, and any other
	 * value or a missing entry draws it disabled.
	 */
	private LinkedHashMap<String, String> storyDisplayFlag;			// 表示フラグ
	/**
	 * Maps "storyKey-charaKey" to gstory_type_id as a string, parsed to int when passed to the
	 * next screen or matched in onPostExecute.
	 */
	private LinkedHashMap<String, String> storyGstoryTypeId;		// ジャンルストーリータイプID
	/**
	 * Keyed by "storyKey-charaKey" like the other per-character story maps; only finishActivity
	 * touches it in the code here.
	 */
	private LinkedHashMap<String, String> storySeasonCharaId;		// シーズンキャラID
	/**
	 * Maps "storyKey-charaKey" to payment_flag; extractPaymentFlag parses it, and the value 1
	 * selects both the chapter screen and the paid icon.
	 */
	private LinkedHashMap<String, String> storyPaymentFlag;			// 有料フラグ
	/**
	 * Maps "storyKey-charaKey" to the purchase button image name that is passed to the roadmap
	 * screen.
	 */
	private LinkedHashMap<String, String> storyBuyImageFileName;	// 購入ボタン画像ファイル名
	/**
	 * Maps "storyKey-charaKey" to true when the response's buy_flag is non-zero.
	 */
	protected LinkedHashMap<String, Boolean> storyBuyFlag;					// 購入済フラグ
	/**
	 * Maps "storyKey-charaKey" to free_display_flag, parsed to int by extractFreeDisplayFlag.
	 */
	private LinkedHashMap<String, String> storyFreeFlag;			// 無料表示フラグ
	/**
	 * Maps "storyKey-charaKey" to product_number, passed to the roadmap screen unchanged.
	 */
	private LinkedHashMap<String, String> storyBuyProductNumber;	// 商品No
	/**
	 * Maps "storyKey-charaKey" to item_id, passed to the roadmap screen unchanged.
	 */
	private LinkedHashMap<String, String> storyBuyItemId;			// アイテムID
	/**
	 * Maps a genre id as an int to the character keys that the genre's story has entries for, in
	 * sorted key order. List positions are the absolute indexes used for paging and for the
	 * character button tags.
	 */
	private LinkedHashMap<Integer, List<String>> genreSeasonCharaId;// ストーリー区分ごとのキャラクター
	private View.OnTouchListener buttonOnTouchListener = getButtonOnTouchListener();	// タッチリスナ
	/**
	 * Built while the fields are initialized; the returned listener only captures this instance,
	 * so creating it before the layout exists is harmless.
	 */
	private View.OnClickListener buttonOnClickListener = getButtonOnClickListener();	// クリックリスナ
	private ImageView charaSelectBar = null;		// ドラマバー
	private ImageButton buttonReturn = null;	// 戻るボタン
	private ImageButton buttonChara1 = null;	// 選択肢ボタン1
	private ImageButton buttonChara2 = null;	// 選択肢ボタン2
	private ImageButton buttonChara3 = null;	// 選択肢ボタン3
	private ImageButton buttonChara4 = null;	// 選択肢ボタン4
	private ImageButton buttonChara5 = null;	// 選択肢ボタン5
	private ImageButton buttonChara6 = null;	// 選択肢ボタン6
	/**
	 * The buttonChara fields are still null when this runs, so the array starts with six nulls.
	 * setCharactorButton fills each slot with the view it finds, and touchAction compares taps
	 * against these entries. The length of 6 is the page size used in every page calculation.
	 */
	private final ImageButton[] dlImageChara = new ImageButton[] { buttonChara1, buttonChara2, buttonChara3, buttonChara4, buttonChara5, buttonChara6 };	// キャラクター選択ボタンの配列
	private final int[] dlCharaViewId = new int[] {
		R.id.selectChara1, R.id.selectChara2, R.id.selectChara3, R.id.selectChara4, R.id.selectChara5, R.id.selectChara6
	};										// キャラクター選択ボタンビューIDの配列
	private ImageView genreImage1 = null;	// ジャンルイメージ1
	private ImageView genreImage2 = null;	// ジャンルイメージ2
	private ImageView genreImage3 = null;	// ジャンルイメージ3
	private ImageView genreImage4 = null;	// ジャンルイメージ4
	private ImageView genreImage5 = null;	// ジャンルイメージ5
	private ImageView genreImage6 = null;	// ジャンルイメージ6
	/**
	 * Also starts as six nulls; setCharactorButton fills each slot with the frame view beside a
	 * drawn character.
	 */
	private final ImageView[] imageGenre = new ImageView[] { genreImage1, genreImage2, genreImage3, genreImage4, genreImage5, genreImage6 };
											// ジャンルイメージの配列
	private final int[] genreViewId = new int[] {
		R.id.genreImage1, R.id.genreImage2, R.id.genreImage3, R.id.genreImage4, R.id.genreImage5, R.id.genreImage6
	};										// ジャンルビューIDの配列

	private ImageView optionImage1 = null;	// オプションイメージ1
	private ImageView optionImage2 = null;	// オプションイメージ2
	private ImageView optionImage3 = null;	// オプションイメージ3
	private ImageView optionImage4 = null;	// オプションイメージ4
	private ImageView optionImage5 = null;	// オプションイメージ5
	private ImageView optionImage6 = null;	// オプションイメージ6
	/**
	 * Starts as six nulls; setCharactorButton fills each slot with the icon view that shows the
	 * paid or disabled marker.
	 */
	private final ImageView[] imageOption = new ImageView[] { optionImage1, optionImage2, optionImage3, optionImage4, optionImage5, optionImage6 };
											// オプションイメージの配列
	private final int[] optionViewId = new int[] {
		R.id.optionImage1, R.id.optionImage2, R.id.optionImage3, R.id.optionImage4, R.id.optionImage5, R.id.optionImage6
	};										// オプションビューIDの配列
	private ImageButton selectTypeImage1 = null;	// ジャンルボタン1
	private ImageButton selectTypeImage2 = null;	// ジャンルボタン2
	private ImageButton selectTypeImage3 = null;	// ジャンルボタン3
	private ImageButton selectTypeImage4 = null;	// ジャンルボタン4
	/**
	 * Starts as four nulls; setGenreButton fills one slot per genre button, and the length of 4
	 * caps the story keys that get a button at "genre00" to "genre03".
	 */
	private final ImageButton[] imageSelectType = new ImageButton[] { selectTypeImage1, selectTypeImage2, selectTypeImage3, selectTypeImage4 };
											// ジャンルボタンの配列
	private final int[] selectTypeId = new int[] {
		R.id.selectStoryType1, R.id.selectStoryType2, R.id.selectStoryType3, R.id.selectStoryType4
	};										// ジャンルボタンビューIDの配列

	/**
	 * Frame image of the selected genre, loaded in setGenreButton and shared by every drawn
	 * character slot. It keeps its old value when the selected genre has no button on screen.
	 */
	private Bitmap genreImageBmp = null;	// ジャンル枠画像

	private ImageButton pagerLeft = null;	// ページ送りボタン左
	private ImageButton pagerRight = null;	// ページ送りボタン右
	/**
	 * One-based. Page p shows list indexes (p - 1) * 6 through p * 6 - 1 of the current genre; for
	 * example, page 2 shows indexes 6 to 11.
	 */
	private int nowSelectPage = 1;			// 現在のページ

	/**
	 * Parsed objects kept after readCallBackData returns; apart from being filled there, only
	 * finishActivity touches them, to clear them.
	 */
	private JSONObject[] appliListChara = null;						// レスポンス取得
	private JSONObject selectDataChara = null;						// キャラクター選択肢データ
	private JSONObject[] appliListStory = null;						// レスポンス取得
	private JSONObject selectDataStory = null;						// ストーリー選択肢データ
	/**
	 * Reallocated for each story entry, so after parsing it holds the sub-objects of the last
	 * story only.
	 */
	private JSONObject[] appliSubListStory = null;					// レスポンス取得

	/**
	 * Owner passed to the dialogs in callDialog; it is set by initActivity and set back to null by
	 * finishActivity.
	 */
	private Activity mainActivity = null;	// このActivityのインスタンス
	/**
	 * Counts the retries the user accepted; once it reaches 4, the next failed download shows the
	 * final connection error instead of another retry prompt.
	 */
	private int connectRetryCount = 0;	// 接続リトライ回数

	static
	{
		UnityPlayerProxyActivitya.a();
	}

	// ***** メソッド
	/**--------------------------------------------------------------*//**
	 * <p>
	 * 　イニシャライズ処理
	 * </p>
	 * @param　Bundle　savedInstanceState - Bundle
	 * @return void　なし　　　 - none
	 *//*---------------------------------------------------------------*/
	@Override
	public void create(Bundle savedInstanceState)
	{
		initActivity();
	}

	/**--------------------------------------------------------------*//**
	 * <p>
	 *     開放処理
	 * </p>
	 * @param　none　無し　　　 - none
	 * @return void　無し　　　 - none
	 *//*---------------------------------------------------------------*/
	@Override
	public void destroy()
	{
		finishActivity();
	}

	/**--------------------------------------------------------------*//**
	 * <p>
	 * スレッドクラス(ストーリー選択データ取得)
	 * </p>
	 *//*---------------------------------------------------------------*/
	private class AsyncConnectStorySelect extends AsyncTask<Void, Integer, Void>
	{
		static
		{
			UnityPlayerProxyActivitya.a();
		}

		/**--------------------------------------------------------------*//**
		 * <p>
		 * 通信スレッド：前処理
		 * </p>
		 * @param　なし
		 * @return Void
		 *//*---------------------------------------------------------------*/
		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before doInBackground, so the indicator is already showing
			// during the download; onPostExecute removes it after drawing.
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");
			// カスタムインジケーター表示
			setCustomIndicator();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");
		}
		/**--------------------------------------------------------------*//**
		 * <p>
		 * 通信スレッド：後処理
		 * </p>
		 * @param　なし
		 * @return Void
		 *//*---------------------------------------------------------------*/
		@Override
		protected void onPostExecute(Void result)
		{
			// 終了フラグの確認
			if(appliEndFlag == true) return;
			// Reached only while appliEndFlag is false, so nothing is drawn after an error dialog
			// has ended the screen.
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");
			// The extras choose the starting page. A non-zero gstory type id together with a
			// non-zero genre selects the page that holds the matching character; otherwise the
			// page is 1. With no extras at all, the page is left as it is, which is 1 on a new
			// screen.
			Bundle extra = getIntent().getExtras();
			if(extra != null)
			{
				final int gstoryTypeId = extra.getInt("put_extra_gstory_type_id");
				if(gstoryTypeId != 0 && getNowGenreId() != 0)
				{
					setNowGStoryTypeId(extra.getInt("put_extra_gstory_type_id"));
					// Tries the story keys "genre00" to "genre03" against every character of the
					// current genre. break leaves only the inner loop, so a match under a later
					// story key overwrites an earlier one.
					for(int i = 0, ci = imageSelectType.length ; i < ci ; i++)
					{
						for(int j = 0, cj = getCharCount() ; j < cj ; j++)
						{
							if(getNowGStoryTypeId() == extractTargetGStoryTypeId(i, j))
							{
								// Converts an absolute list index to a one-based page of six; for
								// example, index 7 gives 7 / 6 + 1 = 2.
								setNowPage((j / dlImageChara.length) + 1);
								break;
							}
						}
					}
				}
				else
				{
					setNowPage(1);
				}
			}
			// Drawing waits until this point because every drawing step reads the maps filled by
			// the background task.
			initScreenDrawable();
			// カスタムインジケーター削除
			removeCustomIndicator();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");
		}
		/**--------------------------------------------------------------*//**
		 * <p>
		 * 通信スレッド：非同期処理
		 * </p>
		 * @param　Void...arg0　なし
		 * @return Void
		 *//*---------------------------------------------------------------*/
		@Override
		protected Void doInBackground(Void... arg0)
		{
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");
			// Runs on the background thread and returns only after the data has been parsed or a
			// dialog has ended the attempt.
			getStorySelectConnectData();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
			return null;
		}
		/**--------------------------------------------------------------*//**
		 * <p>
		 * 通信スレッド：途中経過の画面反映
		 * </p>
		 * @param　Integer...values　ダイアログ種別
		 * @return Void　無し　　　 - none
		 *//*---------------------------------------------------------------*/
		@Override
		protected void onProgressUpdate(Integer... values) {
			// publishProgress hands the dialog type to this UI-thread callback, because Android
			// views and dialogs must not be shown from doInBackground.
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：START");
			// ダイアログの表示
			callDialog(values[0]);
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：END");
		}
		/**--------------------------------------------------------------*//**
		 * <p>
		 * 共通処理：ストーリー選択画面取得データの読み取り
		 * </p>
		 * @param　なし　無し　　　 - none
		 * @return Void　無し　　　 - none
		 *//*---------------------------------------------------------------*/
		protected void getStorySelectConnectData()
		{
			// Each pass downloads once. A failure shows a dialog through publishProgress, and
			// waitDialog then decides whether to go round again. The loop therefore ends only on
			// parsed data or when waitDialog returns false.
			ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：START");
			boolean resolved = false;
			byte[] connectByteData = null;
			while(true)
			{
				try
				{
					// OSS接続
					connectByteData = ApiDlGetListScenario.getCharacterSelectData(getApplicationContext(), String.valueOf(getNowSeasonId()), define.url_charactor_select);
					// A null result counts as a connection failure; a non-null result is handed to
					// the parser.
					if(connectByteData != null)
					{
						ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：GET DATA");
						// resolved is true when the data was read, which ends the loop.
						resolved = readCallBackData(connectByteData);
						if(resolved == true)
						{
							ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：RESOLVE DATA");
							break;
						}
						else
						{
							// A response that did not decode shows the application error dialog,
							// which offers no retry button.
							ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：NOT RESOLVE DATA");
							// エラーの表示
							this.publishProgress(Integer.valueOf(DIALOG_APPLI_ERROR));
						}
					}
					else
					{
						// Trace: connectRetryCount starts at 0 and is increased only by
						// appliRetryAction when the positive button is pressed. With every retry
						// accepted, failures one to four each offer a retry, and the fifth failure
						// shows the one-button connection error.
						if(connectRetryCount == 4)
						{
							// エラーの表示
							this.publishProgress(Integer.valueOf(DIALOG_CONNECT_ERROR));
						}
						else
						{
							// エラーの表示
							this.publishProgress(Integer.valueOf(DIALOG_CONNECT_RETRY));
						}
					}
				}
				catch(JSONException e)
				{
					// エラーの表示
					this.publishProgress(Integer.valueOf(DIALOG_DATA_ERROR));
					// Exceptions thrown by the download or the parse end up here and show the data
					// error dialog. This includes a NumberFormatException from a non-numeric
					// m_genre_id.
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				catch(Exception e)
				{
					// エラーの表示
					this.publishProgress(Integer.valueOf(DIALOG_DATA_ERROR));
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				// Called after every pass that did not break, after its dialog has been requested.
				// A false return ends the task without data; AsyncTask still calls onPostExecute
				// afterwards, which then draws only if appliEndFlag is unset.
				if(waitDialog() == false) return;
			}
			ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：END");
		}
		/**--------------------------------------------------------------*//**
		 * <p>
		 * ダイアログ生成設定処理
		 * </p>
		 * @param Integer type タイプ
		 * @return なし
		 *//*---------------------------------------------------------------*/
		protected void callDialog(Integer type)
		{
			// Maps the published dialog type to a dialog. Only DIALOG_CONNECT_RETRY gets Yes and
			// No buttons; the other three types share the error listener with a single OK button,
			// and an unknown type shows nothing.
			switch(type)
			{
			case DIALOG_CONNECT_RETRY:
				ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY,
					define.COMMON_YES, define.COMMON_NO, new AppliRetryDialogOnClickListener());
				break;
			case DIALOG_CONNECT_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR,
					define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_APPLI_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR,
					define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_DATA_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR,
					define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			}
		}
		/**--------------------------------------------------------------*//**
		 * <p>
		 * レスポンスデータの整形(ストーリー選択データ取得)
		 * </p>
		 * @param	byte[] callBackByteData コールバックしたバイトデータ
		 * @return	boolean 読み取りの成否
		 *//*---------------------------------------------------------------*/
		protected boolean readCallBackData(byte[] callBackByteData)
		{
			// Converts the downloaded bytes to JSON and rebuilds every map from scratch, so a
			// second call replaces all earlier data. The keys of both objects are sorted before
			// use so that list positions, which become page slots, do not depend on the order
			// keys() returns them.
			JSONObject response = null;
			boolean resolved = false;
			synchronized(this)
			{
				try
				{
					response = ApiCreateWiget.returnEncodingCode(callBackByteData);
					// A null decoded response reads nothing, leaves every map as it was and
					// returns false.
					if(response != null)
					{
						// キャラクター選択の取得
						selectDataChara = response.optJSONObject("chara");
						// 初期化を行う
						characterImageFileName = new LinkedHashMap<String, String>();
						// The character maps are replaced even when the response has no "chara"
						// object, in which case they end up empty.
						characterSeasonId = new LinkedHashMap<String, String>();
						List<String> charList = null;
						if(selectDataChara != null)
						{
							int lenChara = selectDataChara.length();
							// キャラクター選択の取得
							appliListChara = new JSONObject[lenChara];
							Iterator<?> charaKey = selectDataChara.keys();
							// charList stays null when there is no "chara" object; the story loop
							// below then treats it as an empty list.
							charList = new ArrayList<String>(lenChara);
							while(charaKey.hasNext())
							{
								charList.add((String) charaKey.next());
							}
							// String sorting fixes the character order on every page; for example,
							// keys "c2", "c10" and "c1" sort to "c1", "c10", "c2".
							Collections.sort(charList);
							JSONObject appliJsonC = null;
							for(int i = 0 ; i < lenChara ; i++)
							{
								final String dataKey = charList.get(i);
								appliJsonC = selectDataChara.optJSONObject(dataKey);
								appliListChara[i] = appliJsonC;
								if(appliJsonC != null)
								{
									// getString throws JSONException for a missing field. The
									// catch below then returns false, leaving the maps only partly
									// rebuilt.
									characterImageFileName.put(dataKey,appliJsonC.getString("chara_image_file_name"));
									characterSeasonId.put(dataKey,appliJsonC.getString("season_chara_id"));
								}
							}
							appliJsonC = null;
						}

						// ストーリー選択肢の取得
						selectDataStory = response.optJSONObject("story");
						// 初期化を行う
						storyGenreId = new LinkedHashMap<String, String>();
						storyMappingGenre = new LinkedHashMap<String, String>();
						storyDisplayFlag = new LinkedHashMap<String, String>();
						storyGstoryTypeId = new LinkedHashMap<String, String>();
						storySeasonCharaId = new LinkedHashMap<String, String>();
						storyPaymentFlag = new LinkedHashMap<String, String>();
						storyBuyImageFileName = new LinkedHashMap<String, String>();
						storyBuyFlag = new LinkedHashMap<String, Boolean>();
						storyFreeFlag = new LinkedHashMap<String, String>();
						storyBuyProductNumber = new LinkedHashMap<String, String>();
						storyBuyItemId = new LinkedHashMap<String, String>();
						genreSeasonCharaId = new LinkedHashMap<Integer, List<String>>();
						if(selectDataStory != null)
						{
							int lenStory = selectDataStory.length();
							// ストーリー選択の取得
							appliListStory = new JSONObject[lenStory];
							Iterator<?> storyKey = selectDataStory.keys();
							List<String> storyList = new ArrayList<String>(lenStory);
							while(storyKey.hasNext())
							{
								storyList.add((String) storyKey.next());
							}
							// setGenreButton finds stories by the fixed names "genre00" to
							// "genre03", so those names are the story keys that get buttons.
							Collections.sort(storyList);
							JSONObject appliJson = null;
							for(int i = 0 ; i < lenStory ; i++)
							{
								appliJson = selectDataStory.optJSONObject(storyList.get(i));
								appliListStory[i] = appliJson;
								if(appliJson != null)
								{
									storyGenreId.put(storyList.get(i),appliJson.getString("m_genre_id"));
									storyMappingGenre.put(appliJson.getString("m_genre_id"),storyList.get(i));
									// With no "chara" object the list is empty, so each story gets
									// an empty character list in genreSeasonCharaId.
									if(charList == null) charList = new ArrayList<String>();
									final int lenChara = charList.size();
									appliSubListStory = new JSONObject[lenChara];
									List<String> seasonCharsList = new ArrayList<String>();
									JSONObject appliSubJson = null;
									// Walks the characters in sorted order and keeps only those
									// the story has a sub-object for, so a genre's list can be
									// shorter than the full character list.
									for(int j = 0, cj = lenChara ; j < cj ; j++)
									{
										final String lastKey = charList.get(j); 
										appliSubJson = appliJson.optJSONObject(lastKey);
										appliSubListStory[j] = appliSubJson;
										if(appliSubJson != null)
										{
											StringBuffer builder = new StringBuffer();
											builder.append(storyList.get(i));
											builder.append("-");
											builder.append(lastKey);
											// For example, story key "genre01" and character key
											// "c3" give "genre01-c3", the key that every
											// per-character story map uses.
											final String storyCharaKey = builder.toString();
											seasonCharsList.add(lastKey);
											storyDisplayFlag.put(storyCharaKey,appliSubJson.getString("display_flg"));
											storyGstoryTypeId.put(storyCharaKey,appliSubJson.getString("gstory_type_id"));
											storySeasonCharaId.put(storyCharaKey,appliSubJson.getString("m_season_chara_id"));
											storyPaymentFlag.put(storyCharaKey,appliSubJson.getString("payment_flag"));
											storyBuyImageFileName.put(storyCharaKey,appliSubJson.getString("story_buy_image_file_name"));
											// Stored as a Boolean: any non-zero buy_flag becomes
											// true.
											storyBuyFlag.put(storyCharaKey,appliSubJson.getInt("buy_flag") != 0);
											storyFreeFlag.put(storyCharaKey,appliSubJson.getString("free_display_flag"));
											storyBuyProductNumber.put(storyCharaKey,appliSubJson.getString("product_number"));
											storyBuyItemId.put(storyCharaKey,appliSubJson.getString("item_id"));
										}
									}
									// parseInt is not guarded here. A non-numeric m_genre_id
									// throws NumberFormatException, which leaves this method and
									// is caught in getStorySelectConnectData. Two stories with the
									// same genre id keep the later story's list.
									final int genre = Integer.parseInt(appliJson.getString("m_genre_id"));
									genreSeasonCharaId.put(genre, seasonCharsList);
								}
							}
							appliJson = null;
						}
						response = null;
						resolved = true;
					}
				}
				catch (UnsupportedEncodingException e)
				{
					FuncSendError.writeLog(getApplicationContext(), e);
					resolved = false;
				}
				catch (JSONException e)
				{
					FuncSendError.writeLog(getApplicationContext(), e);
					resolved = false;
				}
			}
			return resolved;
		}
	}

	/**--------------------------------------------------------------*//**
	 * <p>
	 * ビューの初期化処理
	 * </p>
	 *//*---------------------------------------------------------------*/
	@Override
	protected void initActivity()
	{
		// インスタンスの取得
		setActivity(this);

		// ビューの初期化を行う
		initSetting();

		// 通信処理
		new AsyncConnectStorySelect().execute();
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * 画面描画処理(通信完了後)
	 * </p>
	 *//*---------------------------------------------------------------*/
	protected void initScreenDrawable()
	{
		// 戻るボタン
		buttonReturn = (ImageButton)findViewById(R.id.buttonReturnCharaSelect);
		buttonReturn.setOnClickListener(buttonOnClickListener);
		buttonReturn.setOnTouchListener(buttonOnTouchListener);
		// ジャンルボタン(setPagerでページが1に戻るため退避する)
		final int page = getNowPage();
		setGenreButton(imageSelectType.length);
		setNowPage(page);
		// キャラクター選択ボタン
		setCharactorButton(getCharCount());
		// ページャー(1ページ目はsetPagerで描画済み)
		if(getNowPage() != 1)
		{
			// For a restored page other than 1, both pagers are redrawn here. Example: 14
			// characters on page 2 give 14 > 12, so the right pager shows; on page 3, 14 > 18
			// fails and it is hidden.
			if(getCharCount() > (dlImageChara.length * getNowPage()))
			{
				drawPagerRight();
			}
			else
			{
				invisiblePagerRight();
			}
			drawPagerLeft();
		}
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * ビューの初期化処理
	 * </p>
	 *//*---------------------------------------------------------------*/
	protected void initSetting()
	{
		// バンドルの取得
		Bundle extra = getIntent().getExtras();
		// Without extras, the season and genre keep their earlier values and the bar image is not
		// loaded. Bundle.getInt returns 0 for a missing key, so a missing genre id becomes 0,
		// which setGenreButton later replaces with the genre of "genre00".
		if(extra != null)
		{
			// グローバル情報の初期化を行う
			setNowSeasonId(extra.getInt("put_extra_season_id"));
			if(extra.getInt("put_extra_genre_id") != 0)
			{
				setNowGenreId(extra.getInt("put_extra_genre_id"));
			}
			else
			{
				setNowGenreId(0);
			}
			// ドラマバー
			charaSelectBar = (ImageView)findViewById(R.id.charaSelectBar);
			// SeasonNoにより変わるドラマバー(再読み込み用)
			try
			{
				// For example, season 2 gives the name "bar_select_s2". The three checked
				// exceptions are only logged, which leaves the bar as the layout drew it.
				charaSelectBar.setImageBitmap(ApiBitmapByte.getBitmapFromActivity(getApplicationContext(), String.format(BAR_NAME, getNowSeasonId())));
			}
			catch (ClassNotFoundException e)
			{
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			catch (IllegalAccessException e)
			{
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			catch (NoSuchFieldException e)
			{
				FuncSendError.writeLog(getApplicationContext(), e);
			}
		}
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * アクティビティ終了処理
	 * </p>
	 *//*---------------------------------------------------------------*/
	@Override
	protected void finishActivity()
	{
		// 戻るボタン
		ApiUtility.cleanupView(buttonReturn);
		buttonReturn = null;
		// ドラマバー
		ApiUtility.cleanupView(charaSelectBar);
		charaSelectBar = null;
		// キャラクター選択ボタン
		ApiUtility.cleanupView(dlImageChara);
		ApiUtility.cleanupView(imageGenre);
 		ApiUtility.cleanupView(imageOption);
		// ストーリー選択ボタン
		ApiUtility.cleanupView(imageSelectType);
		// ページャーボタン - 左
		ApiUtility.cleanupView(pagerLeft);
		pagerLeft = null;
		// ページャーボタン - 右
		ApiUtility.cleanupView(pagerRight);
		pagerRight = null;
		// ジャンルイメージ
		ApiUtility.cleanupBitmap(genreImageBmp);
		genreImageBmp = null;
		// The parsed arrays and maps are null-checked because readCallBackData may never have
		// filled them. That happens, for example, when the download failed and the screen was
		// closed from a dialog.
		if(appliListChara != null)
		{
			for(int i = 0, cs = appliListChara.length ; i < cs ; i++)
			{
				appliListChara[i] = null;
			}
			appliListChara = null;
		}
		selectDataChara = null;
		if(appliListStory != null)
		{
			for(int i = 0, cs = appliListStory.length ; i < cs ; i++)
			{
				appliListStory[i] = null;
			}
			appliListStory = null;
		}
		selectDataStory = null;
		if(appliSubListStory != null)
		{
			for(int i = 0, cs = appliSubListStory.length ; i < cs ; i++)
			{
				appliSubListStory[i] = null;
			}
			appliSubListStory = null;
		}
		if(characterImageFileName != null)
		{
			characterImageFileName.clear();
			characterImageFileName = null;
		}
		if(characterSeasonId != null)
		{
			characterSeasonId.clear();
			characterSeasonId = null;
		}
		if(storyGenreId != null)
		{
			storyGenreId.clear();
			storyGenreId = null;
		}
		if(storyMappingGenre != null)
		{
			storyMappingGenre.clear();
			storyMappingGenre = null;
		}
		if(storyDisplayFlag != null)
		{
			storyDisplayFlag.clear();
			storyDisplayFlag = null;
		}
		if(storyGstoryTypeId != null)
		{
			storyGstoryTypeId.clear();
			storyGstoryTypeId = null;
		}
		if(storySeasonCharaId != null)
		{
			storySeasonCharaId.clear();
			storySeasonCharaId = null;
		}
		if(storyPaymentFlag != null)
		{
			storyPaymentFlag.clear();
			storyPaymentFlag = null;
		}
		if(storyBuyImageFileName != null)
		{
			storyBuyImageFileName.clear();
			storyBuyImageFileName = null;
		}
		if(storyBuyFlag != null)
		{
			storyBuyFlag.clear();
			storyBuyFlag = null;
		}
		if(storyFreeFlag != null)
		{
			storyFreeFlag.clear();
			storyFreeFlag = null;
		}
		if(storyBuyProductNumber != null)
		{
			storyBuyProductNumber.clear();
			storyBuyProductNumber = null;
		}
		if(storyBuyItemId != null)
		{
			storyBuyItemId.clear();
			storyBuyItemId = null;
		}
		if(genreSeasonCharaId != null)
		{
			for(Iterator<Map.Entry<Integer, List<String>>> gKey = genreSeasonCharaId.entrySet().iterator() ; gKey.hasNext(); )
			{
				Map.Entry<Integer, List<String>> entry = gKey.next();
				entry.setValue(null);
			}
			genreSeasonCharaId.clear();
			genreSeasonCharaId = null;
		}
		// From here on, getActivity returns null.
		setActivity(null);
		System.gc();
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * クリックアクション
	 * </p>
	 * @param View v ビューデータ
	 * @return なし
	 *//*---------------------------------------------------------------*/
	@Override
	public void clickAction(View view)
	{
		// ボタンの種類で処理を分ける
		switch(view.getId())
		{
		// ジャンル選択ボタン
		case R.id.selectStoryType1:
		// Genre buttons carry the genre id as a string tag set in setGenreButton; a button without
		// a tag only plays the sound.
		case R.id.selectStoryType2:
		case R.id.selectStoryType3:
		case R.id.selectStoryType4:
			try
			{
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01.ogg");
			}
			catch (IOException e)
			{
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			String genreId = (String) view.getTag();
			if(genreId != null)
			{
				changeGenre(Integer.parseInt(genreId));
			}
			// The click listener makes every non-pager button unclickable right after clickAction
			// returns, so this setting does not outlast the click.
			view.setClickable(true);
			break;
		// 選択肢ボタン
		case R.id.selectChara1:
		case R.id.selectChara2:
		case R.id.selectChara3:
		case R.id.selectChara4:
		case R.id.selectChara5:
		case R.id.selectChara6:
			try
			{
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01.ogg");
			}
			catch (IOException e)
			{
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			// Character button tags hold the absolute list index set by setCharactorButton, which
			// is stored as the current story id; getCharaNo then reads the character key at that
			// index. For example, the second slot on page 2 has the tag "7".
			String charaId = (String) view.getTag();
			if(charaId != null)
			{
				setNowStoryId(Integer.parseInt(charaId));
			}
			moveNextActivity(view);
			break;
		// 右ページャー
		case R.id.pagerRight:
			// Increments the field directly. The right pager stays visible only while characters
			// remain beyond the new page.
			nowSelectPage++;
			drawPagerLeft();
			if(getCharCount() > (getNowPage() * dlImageChara.length))
			{
				drawPagerRight();
			}
			else
			{
				invisiblePagerRight();
			}
			setCharactorButton(getCharCount());
			break;
		// 左ページャー
		case R.id.pagerLeft:
			// The left pager hides on reaching page 1. The right pager always shows after stepping
			// back, because the page just left exists.
			nowSelectPage--;
			drawPagerRight();
			if(getNowPage() == 1)
			{
				invisiblePagerLeft();
			}
			else
			{
				drawPagerLeft();
			}
			setCharactorButton(getCharCount());
			break;
		// 戻るボタン
		case R.id.buttonReturnCharaSelect:
			try
			{
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02.ogg");
			}
			catch (IOException e)
			{
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			// The return button also goes through moveNextActivity, which opens the genre screen.
			moveNextActivity(view);
			break;
		}
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * ボタンのタッチ処理(押下・解除時の画像切り替え)
	 * </p>
	 *//*---------------------------------------------------------------*/
	@Override
	public void touchAction(View view, MotionEvent event)
	{
		// ACTION_DOWN swaps in the pressed image built by getOnButton, and ACTION_UP or
		// ACTION_CANCEL reloads the normal image; a button with no drawable is skipped entirely.
		ImageButton button = (ImageButton)view;
		if(button.getDrawable() == null)
		{
			// 画像が無い場合は、処理をしない
			return;
		}
		// タッチを検出
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if(view == buttonReturn)
			{
				Bitmap buttonBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_back);
				buttonBitmap = ApiCreateWiget.getOnButton(buttonBitmap);
				button.setImageBitmap(buttonBitmap);
			}
			else if(view == pagerRight)
			{
				Bitmap buttonBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_right);
				buttonBitmap = ApiCreateWiget.getOnButton(buttonBitmap);
				button.setImageBitmap(buttonBitmap);
			}
			else if(view == pagerLeft)
			{
				Bitmap buttonBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_left);
				buttonBitmap = ApiCreateWiget.getOnButton(buttonBitmap);
				button.setImageBitmap(buttonBitmap);
			}
			else
			{
				// Only indexes below six can match a slot, so in effect the loop checks
				// min(character count, 6) slots.
				for(int i = 0, cs = getCharCount() ; i < cs ; i++)
				{
					if(i < dlImageChara.length)
					{
						if(view == dlImageChara[i])
						{
							// 押下前の画像は差し替え後に解放する
							Bitmap selectBitmap = ((BitmapDrawable)button.getDrawable()).getBitmap();
							// The pressed image is built from the current bitmap before that
							// bitmap is recycled. The two calls must stay in this order, because a
							// recycled Bitmap can no longer be read.
							button.setImageBitmap(ApiCreateWiget.getOnButton(selectBitmap));
							if(selectBitmap != null)
							{
								selectBitmap.recycle();
							}
						}
					}
				}
			}
		}
		// タッチを解除
		else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			if(view == buttonReturn)
			{
				Bitmap buttonBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_back);
				button.setImageBitmap(buttonBitmap);
			}
			else if(view == pagerRight)
			{
				Bitmap buttonBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_right);
				button.setImageBitmap(buttonBitmap);
			}
			else if(view == pagerLeft)
			{
				Bitmap buttonBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_left);
				button.setImageBitmap(buttonBitmap);
			}
			else
			{
				for(int i = 0, cs = getCharCount() ; i < cs ; i++)
				{
					if(i < dlImageChara.length)
					{
						if(view == dlImageChara[i])
						{
							byte[] loadData = null;
							// Maps the slot back to the character key for the current page. For
							// example, slot 1 on page 2 reads index (2 - 1) * 6 + 1 = 7, and that
							// character's image file is loaded again.
							final String key = genreSeasonCharaId.get(getNowGenreId()).get(((getNowPage() - 1) * dlImageChara.length)+i);
							final String fileName = characterImageFileName.get(key);
							try
							{
								loadData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
							}
							catch(IOException e)
							{
								FuncSendError.writeLog(getApplicationContext(), e);
							}
							// A failed load leaves the pressed image in place.
							if(loadData != null)
							{
								dlImageChara[i].setImageBitmap(ApiBitmapByte.getBitmapFromByte(loadData));
							}
						}
					}
				}
			}
		}
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * Activityの終了(共通)
	 * </p>
	 *//*---------------------------------------------------------------*/
	protected void moveNextActivity(View view)
	{
		// Only the character buttons and the return button set the intent; in both cases
		// startActivity and then finish follow.
		Intent intentNextActivity = null;
		// ボタンの種類で処理を分ける
		switch(view.getId())
		{
		// 選択肢ボタン
		case R.id.selectChara1:
		case R.id.selectChara2:
		case R.id.selectChara3:
		case R.id.selectChara4:
		case R.id.selectChara5:
		case R.id.selectChara6:
			// The key pairs the current genre's story key with the selected character, for example
			// "genre01-c3", and every extract call below looks it up.
			final String charaNo = getCharaNo();
			StringBuffer builder = new StringBuffer();
			builder.append(extractMappngKey(getNowGenreId()));
			builder.append("-");
			builder.append(charaNo);
			String key = builder.toString();
			// A payment flag of 1 opens the chapter screen with only the season, story type and
			// page. Any other value opens the roadmap screen with the genre and the purchase
			// fields as well.
			if(extractPaymentFlag(charaNo) == 1)
			{
				intentNextActivity = ViewEnum.CHAPTER.getIntent(getApplicationContext());
				intentNextActivity.putExtra("put_extra_season_id", getNowSeasonId());
				intentNextActivity.putExtra("put_extra_gstory_type_id", extractGStoryTypeId(key));
				intentNextActivity.putExtra("put_extra_story_pager_id", getNowPage());
			}
			else
			{
				intentNextActivity = ViewEnum.ROADMAP.getIntent(getApplicationContext());
				intentNextActivity.putExtra("put_extra_season_id", getNowSeasonId());
				intentNextActivity.putExtra("put_extra_genre_id", getNowGenreId());
				intentNextActivity.putExtra("put_extra_gstory_type_id", extractGStoryTypeId(key));
				intentNextActivity.putExtra("put_extra_buy_button", extractBuyImageFileName(key));
				intentNextActivity.putExtra("put_extra_buy_flag", extractBuyFlag(key));
				intentNextActivity.putExtra("put_extra_product_number", extractBuyProductNumber(key));
				intentNextActivity.putExtra("put_extra_item_id", extractBuyItemId(key));
				intentNextActivity.putExtra("put_extra_free_display_flag", extractFreeDisplayFlag(key));				
				intentNextActivity.putExtra("put_extra_story_pager_id", getNowPage());
			}
			break;
		// 戻るボタン
		case R.id.buttonReturnCharaSelect:
			intentNextActivity = ViewEnum.GENRE.getIntent(getApplicationContext());
			intentNextActivity.putExtra("put_extra_season_id", getNowSeasonId());
			break;
		}
		// finish follows, so this screen does not stay behind the next one.
		startActivity(intentNextActivity);
		finish();
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * SEASON画面における抽出処理(購入済みフラグ)
	 * </p>
	 * @param final String key ストーリーキー
	 * @return boolean 購入済みフラグ
	 *//*---------------------------------------------------------------*/
	protected boolean extractBuyFlag(final String key)
	{
		// Unboxes the stored Boolean, so a key with no entry throws NullPointerException; the key
		// must be a pair stored by readCallBackData.
		return storyBuyFlag.get(key);
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * SEASON画面における抽出処理(無料表示フラグ)
	 * </p>
	 * @param final String key ストーリーキー
	 * @return int 無料表示フラグ
	 *//*---------------------------------------------------------------*/
	protected int extractFreeDisplayFlag(final String key)
	{
		// Parses the stored string; a key with no entry throws NumberFormatException, because
		// parseInt rejects null.
		return Integer.parseInt(storyFreeFlag.get(key));
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * SEASON画面における抽出処理(購入ボタン画像のファイル名)
	 * </p>
	 * @param final String key ストーリーキー
	 * @return String 購入ボタン画像のファイル名
	 *//*---------------------------------------------------------------*/
	protected String extractBuyImageFileName(final String key)
	{
		return storyBuyImageFileName.get(key);
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * SEASON画面における抽出処理(アイテムID)
	 * </p>
	 * @param final String key ストーリーキー
	 * @return String アイテムID
	 *//*---------------------------------------------------------------*/
	protected String extractBuyItemId(final String key)
	{
		return storyBuyItemId.get(key);
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * SEASON画面における抽出処理(商品ID)
	 * </p>
	 * @param final String key ストーリーキー
	 * @return String 商品No
	 *//*---------------------------------------------------------------*/
	protected String extractBuyProductNumber(final String key)
	{
		return storyBuyProductNumber.get(key);
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * SEASON画面における抽出処理(選択中のキャラクター番号)
	 * </p>
	 * @param なし
	 * @return String キャラクター番号
	 *//*---------------------------------------------------------------*/
	protected String getCharaNo()
	{
		// Uses the current story id, set from a character button's tag, as an index into the
		// current genre's list.
		return genreSeasonCharaId.get(getNowGenreId()).get(getNowStoryId());
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * ジャンルごとのキャラクター数取得処理
	 * </p>
	 * @return int キャラクター数
	 *//*---------------------------------------------------------------*/
	protected int getCharCount()
	{
		// The current genre must have an entry in genreSeasonCharaId; the count covers all pages,
		// not just one.
		return genreSeasonCharaId.get(getNowGenreId()).size();
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * ジャンル別画面生成処理(ジャンルボタン)
	 * </p>
	 * @param int drawSize 描画するボタン数
	 * @return なし
	 *//*---------------------------------------------------------------*/
	@SuppressLint("DefaultLocale")
	protected void setGenreButton(int drawSize)
	{
		// デフォルトをセットする
		if(getNowGenreId() == 0)
		{
			// With no genre chosen, the genre of story key "genre00" becomes the default; without
			// that key, parseInt receives null and throws.
			setNowGenreId(Integer.parseInt(storyGenreId.get(String.format("genre%02d", 0))));
		}
 		for(int i = 0, cs = drawSize ; i < cs ; i++)
 		{
			imageSelectType[i] = (ImageButton)findViewById(selectTypeId[i]);
			// Slot i shows story key "genre0i"; for example, slot 2 shows "genre02".
			String key = String.format("genre%02d", i);
			String genreNo = storyGenreId.get(key);
			if(genreNo != null)
			{
				imageSelectType[i].setTag(genreNo);
				imageSelectType[i].setImageDrawable(null);
				// ジャンルIDのチェックをする
				if(getNowGenreId() == Integer.parseInt(genreNo))
				{
					// Example: with genre id 5 selected, the button image is
					// "button_select_genre_5_on" and the frame is "object_frame_5.png"; the other
					// genres get the plain name.
					key = String.format(STORY_TYPE_BUTTON_NAME_ON, Integer.parseInt(genreNo));
					final String genreImageName = String.format(GENRE_IMAGE_NAME, getNowGenreId());
					try {
						byte[] frameData = ApiBitmapByte.loadFileData(getApplicationContext(), genreImageName);
						// An empty load gives a null frame, which setCharactorButton then skips.
						genreImageBmp = (frameData == null ? null : ApiBitmapByte.getBitmapFromByte(frameData));
					}
					catch (IOException e)
					{
						FuncSendError.writeLog(getApplicationContext(), e);
					}
				} else {
					key = String.format(STORY_TYPE_BUTTON_NAME, Integer.parseInt(genreNo));
				}
				try {
					imageSelectType[i].setImageBitmap(ApiBitmapByte.getBitmapFromActivity(getApplicationContext(), key));
				}
				catch (ClassNotFoundException e)
				{
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				catch (IllegalAccessException e)
				{
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				catch (NoSuchFieldException e)
				{
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				imageSelectType[i].setOnClickListener(buttonOnClickListener);
				imageSelectType[i].setOnTouchListener(buttonOnTouchListener);
			}
			else
			{
				ApiUtility.cleanupView(imageSelectType[i]);
				imageSelectType[i].setVisibility(View.VISIBLE);
			}
 		}
 		// ページャーの生成
 		setPager();
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * ジャンル別画面生成処理(ジャンル選択時の動作)
	 * </p>
	 * @param int genreId　選択したジャンルID
	 * @return なし
	 *//*---------------------------------------------------------------*/
	protected void changeGenre(final int genreId)
	{
		// 選択されたジャンルIDを取得する
		setNowGenreId(genreId);
		// Rebuilding the genre buttons resets the page to 1 through setPager, so a newly chosen
		// genre always starts on its first page.
		setGenreButton(imageSelectType.length);
		// Draws with the new genre's full count; genreId must be a key of genreSeasonCharaId.
		setCharactorButton(genreSeasonCharaId.get(genreId).size());
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * ジャンルごとのストーリーID抽出処理
	 * </p>
	 * @param final String key ストーリーキー
	 * @return int ジャンルストーリータイプID
	 *//*---------------------------------------------------------------*/
	protected int extractGStoryTypeId(final String key)
	{
		// The key must have an entry; parseInt rejects a missing one.
		return Integer.parseInt(storyGstoryTypeId.get(key));
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * ジャンルごとのストーリーID抽出処理
	 * </p>
	 * @param final int storyKeyNo ジャンルキーの番号
	 * @param final int charaIndex キャラクターのインデックス
	 * @return int ジャンルストーリータイプID(取得できない場合は0)
	 *//*---------------------------------------------------------------*/
	protected int extractTargetGStoryTypeId(final int storyKeyNo, final int charaIndex)
	{
		StringBuffer builder = new StringBuffer();
		// storyKeyNo is the story key number, so 0 reads "genre00". Returns 0 when no story
		// type is stored for that pair.
		builder.append(String.format("genre%02d", storyKeyNo));
		builder.append("-");
		// charaIndex is an absolute index into the current genre's list, not a slot on the page.
		builder.append(genreSeasonCharaId.get(getNowGenreId()).get(charaIndex));
		final String gstoryTypeId = storyGstoryTypeId.get(builder.toString());
		return (gstoryTypeId == null ? 0 : Integer.parseInt(gstoryTypeId)); 
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * キャラクター選択ボタンの生成処理(現在のページ分)
	 * </p>
	 * @param final int drawSize 描画するキャラクター数
	 * @return なし
	 *//*---------------------------------------------------------------*/
	@SuppressLint("DefaultLocale")
	protected void setCharactorButton(final int drawSize)
	{
		// All three slot arrays are cleaned before the loop, and the slots the loop skips get no
		// new image.
		ApiUtility.cleanupView(dlImageChara);
		ApiUtility.cleanupView(imageGenre);
		ApiUtility.cleanupView(imageOption);
		// キャラクター選択ボタン
 		for(int i = 0 ; i < drawSize ; i++)
 		{
 			// drawSize is the full character count, but only the first six values of i map to
 			// slots.
 			if(i < dlImageChara.length)
 			{
 				// Example: page 2 with 8 characters gives a start of 6. Slots 0 and 1 draw indexes
 				// 6 and 7, and slots 2 to 5 are skipped because index 8 and above lies past the
 				// list.
 				final int start = (getNowPage() - 1) * dlCharaViewId.length;
 				final int index = start + i;
 				if(genreSeasonCharaId.get(getNowGenreId()).size() <= index) continue;
 				final String charaNo = genreSeasonCharaId.get(getNowGenreId()).get(index);
 				// ジャンル別のイメージ読み込み
				ImageButton charImage = (ImageButton) findViewById(dlCharaViewId[i]);
				dlImageChara[i] = charImage;
				// The tag is the absolute index that clickAction reads back.
				charImage.setTag(String.valueOf(index));
 				ImageView genreIcon = (ImageView) findViewById(genreViewId[i]);
 				imageGenre[i] = genreIcon;
 				ImageView optionIcon = (ImageView) findViewById(optionViewId[i]);
 				imageOption[i] = optionIcon;
				// データ取得対策
 				if(index < characterSeasonId.size())
 				{
	 				// This branch runs when the index is below the total number of characters in
	 				// the response, not the length of the genre's list; any other index gets the
	 				// placeholder image in the else branch.
	 				byte[] loadData = null;
					final String fileName = characterImageFileName.get(charaNo);
					try {
						loadData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
					} catch (IOException e) {
						FuncSendError.writeLog(getApplicationContext(), e);
					}
					StringBuffer builder = new StringBuffer();
					builder.append(extractMappngKey(getNowGenreId()));
					builder.append("-");
					builder.append(charaNo);
					final String displayKey = builder.toString();
					String value = storyDisplayFlag.get(displayKey);
					// 表示フラグが取れない場合
					value = (value == null ? "0" : value);
					genreIcon.setImageDrawable(null);
					if(genreImageBmp != null)
						genreIcon.setImageBitmap(genreImageBmp);
					// 表示フラグのチェックをする、非表示(すまないさん)
					if(value.equals("1"))
					{
						// With flag "1", the slot gets the normal image and listeners, plus the
						// paid icon when the payment flag is 1. If the image file failed to load,
						// the slot gets nothing beyond the frame.
						if(loadData != null)
						{
							charImage.setImageBitmap(ApiBitmapByte.getBitmapFromByte(loadData));
							charImage.setOnTouchListener(buttonOnTouchListener);
							charImage.setOnClickListener(buttonOnClickListener);
							charImage.setVisibility(View.VISIBLE);
							charImage.setEnabled(true);
							// 有料フラグを確認する
							int paymentFlag = extractPaymentFlag(charaNo);
							optionIcon.setImageDrawable(null);
							if(paymentFlag == 1) // 購入済みアイコンの設定(有料)
							{
								optionIcon.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_paid));
							}
						}
					}
					else
					{
						// Any other flag draws the pressed-look image, removes the listeners,
						// disables the button and adds the marker icon.
						if(loadData != null)
						{
							charImage.setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmapFromByte(loadData)));
							charImage.setOnTouchListener(null);
							charImage.setOnClickListener(null);
							charImage.setVisibility(View.VISIBLE);
							charImage.setEnabled(false);
							optionIcon.setImageDrawable(null);
							optionIcon.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_chara_cs));
						}
					}
 				}
				else
				{
					// Placeholder slot: fixed image, no listeners, disabled, and no frame or icon.
					charImage.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_chara_no));
					charImage.setOnTouchListener(null);
					charImage.setOnClickListener(null);
					charImage.setEnabled(false);
					charImage.setVisibility(View.VISIBLE);
					optionIcon.setImageDrawable(null);
					genreIcon.setImageDrawable(null);
				}
 			}
		}
 	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * ページを更新する(ページャー)
	 * </p>
	 * @param なし
	 * @return なし
	 *//*---------------------------------------------------------------*/
	protected void setPager()
	{
		// The page is reset to 1 on every call, and the right pager shows only when the genre has
		// more than six characters; for example, 7 characters give 7 > 6, so it shows.
		setNowPage(1);
		if(getCharCount() > (dlImageChara.length * getNowPage()))
		{
			drawPagerRight();
		}
		else
		{
			// pagerRight is assigned only in drawPagerRight, so it stays null until the right
			// pager has been shown once; this check keeps invisiblePagerRight from running on
			// null.
			if(pagerRight != null)
			{
				invisiblePagerRight();
			}
		}
		// ページ数を取得する
		if(getNowPage() != 1)
		{
			drawPagerLeft();
		}
		else
		{
			if(pagerLeft != null)
			{
				invisiblePagerLeft();
			}
		}
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * 右ページを表示する(ページャー)
	 * </p>
	 * @param なし
	 * @return なし
	 *//*---------------------------------------------------------------*/
	protected void drawPagerRight()
	{
		pagerRight = (ImageButton)findViewById(R.id.pagerRight);
		// Oscillates the button horizontally by a small pixel offset. 34900 cycles over 10,000,000
		// ms gives about 286 ms per cycle, running for about 2.8 hours.
		TranslateAnimation animation = new TranslateAnimation(2.0f, 0.0f, 0.0f, 0.0f);
		animation.setDuration(10000000);
		animation.setInterpolator(new CycleInterpolator(34900));
		pagerRight.startAnimation(animation);
		pagerRight.setVisibility(View.VISIBLE);
		pagerRight.setOnClickListener(buttonOnClickListener);
		pagerRight.setOnTouchListener(buttonOnTouchListener);
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * 左ページを表示する(ページャー)
	 * </p>
	 * @param なし
	 * @return なし
	 *//*---------------------------------------------------------------*/
	protected void drawPagerLeft()
	{
		// Same animation as the right pager; the view is looked up again by id on each call.
		pagerLeft = (ImageButton)findViewById(R.id.pagerLeft);
		TranslateAnimation animation = new TranslateAnimation(2.0f, 0.0f, 0.0f, 0.0f);
		animation.setDuration(10000000);
		animation.setInterpolator(new CycleInterpolator(34900));
		pagerLeft.startAnimation(animation);
		pagerLeft.setVisibility(View.VISIBLE);
		pagerLeft.setOnClickListener(buttonOnClickListener);
		pagerLeft.setOnTouchListener(buttonOnTouchListener);
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * 右ページを消去する(ページャー)
	 * </p>
	 * @param なし
	 * @return なし
	 *//*---------------------------------------------------------------*/
	protected void invisiblePagerRight()
	{
		// Clearing the animation stops the long oscillation started by drawPagerRight. pagerRight
		// must already have been found there, because this method does not look it up.
		pagerRight.clearAnimation();
		pagerRight.setVisibility(View.INVISIBLE);
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * 左ページを消去する(ページャー)
	 * </p>
	 * @param なし
	 * @return なし
	 *//*---------------------------------------------------------------*/
	protected void invisiblePagerLeft()
	{
		// Same rule as invisiblePagerRight: pagerLeft must already have been set by drawPagerLeft.
		pagerLeft.clearAnimation();
		pagerLeft.setVisibility(View.INVISIBLE);
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * 現在のページを取得する(ページャー)
	 * </p>
	 * @param なし
	 * @return int 現在のページ
	 *//*---------------------------------------------------------------*/
	protected int getNowPage()
	{
		return this.nowSelectPage;
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * 現在のページを設定する(ページャー)
	 * </p>
	 * @param int page ページ番号
	 * @return なし
	 *//*---------------------------------------------------------------*/
	protected void setNowPage(final int page)
	{
		// Stores the page as given, with no range check.
		this.nowSelectPage = page;
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * 結果の抽出
	 * </p>
	 * @param final int genreId ジャンルID
	 * @return String ジャンルキー
	 *//*---------------------------------------------------------------*/
	protected String extractMappngKey(final int genreId)
	{
		// Example: if story "genre01" has m_genre_id "5", then 5 gives "genre01". An unknown id
		// gives null, which StringBuffer appends as the text "null" in the keys built from it.
		return storyMappingGenre.get(String.valueOf(genreId));
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * 結果の抽出(有料フラグ)
	 * </p>
	 * @param final String key キャラクター番号
	 * @return int 有料フラグ
	 *//*---------------------------------------------------------------*/
	protected int extractPaymentFlag(final String key)
	{
		StringBuffer builder = new StringBuffer();
		builder.append(extractMappngKey(getNowGenreId()));
		builder.append("-");
		builder.append(key);
		// Uses the current genre, so the same character key can give different flags under
		// different genres; a missing pair throws NumberFormatException.
		return Integer.parseInt(storyPaymentFlag.get(builder.toString()));
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * ダイアログリトライ時の処理
	 * </p>
	 *//*---------------------------------------------------------------*/
	@Override
	public void appliRetryAction(DialogInterface dialog, int which)
	{
		// The positive button counts a retry and clears dialogWaitFlag. The negative button sets
		// appliEndFlag, so onPostExecute draws nothing, and ends the screen through finishByError.
		// The dialog is dismissed whichever button was pressed.
		if(DialogInterface.BUTTON_POSITIVE == which)
		{
			connectRetryCount++;
			dialogWaitFlag = false;
		}
		else if(DialogInterface.BUTTON_NEGATIVE == which)
		{
			appliEndFlag = true;
			finishByError();
		}
		dialog.dismiss();
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * ダイアログエラー時の処理
	 * </p>
	 *//*---------------------------------------------------------------*/
	@Override
	public void appliEndAction(DialogInterface dialog, int which)
	{
		// appliEndFlag is set before finishing, so a pending onPostExecute returns without
		// drawing.
		appliEndFlag = true;
		finish();
		dialog.dismiss();
	}	
	/**--------------------------------------------------------------*//**
	 * <p>
	 * Activityインスタンスを取得
	 * </p>
	 * @param なし
	 * @return Activity インスタンス
	 *//*---------------------------------------------------------------*/
	protected Activity getActivity()
	{
		return mainActivity;
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * Activityインスタンスを設定
	 * </p>
	 * @param Activity parent インスタンス
	 * @return なし
	 *//*---------------------------------------------------------------*/
	protected void setActivity(Activity parent)
	{
		this.mainActivity = parent;
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * ボタン共通のリスナーを取得 クリックイベント
	 * </p>
	 *//*---------------------------------------------------------------*/
	@Override
	protected View.OnClickListener getButtonOnClickListener()
	{
		// The listener runs clickAction first and then sets clickability. Each pager stays
		// clickable only while a next or previous page exists, and every other button becomes
		// unclickable, so a second tap cannot start another screen change.
		return new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// 各ボタンのアクション
				clickAction(view);
				switch(view.getId())
				{
				// 右ページャー
				case R.id.pagerRight:
					// The same test as in clickAction, read after the page has already changed.
					if(getCharCount() > (getNowPage() * dlImageChara.length))
					{
						view.setClickable(true);
					}
					else
					{
						view.setClickable(false);
					}
					break;
				// 左ページャー
				case R.id.pagerLeft:
					if(getNowPage() == 1)
					{
						view.setClickable(false);
					}
					else
					{
						view.setClickable(true);
					}
					break;
				default:
					view.setClickable(false);
					break;
				}
			}
		};
	}

	/**--------------------------------------------------------------*//**
	 * <p>
	 * ビューの取得
	 * </p>
	 * @param なし
	 * @return int レイアウトID
	 *//*---------------------------------------------------------------*/
	@Override
	protected int getLayoutId()
	{
		return R.layout.view_dl_menu_charachoice_icon;
	}
	/**--------------------------------------------------------------*//**
	 * <p>
	 * 各ビュー画面の名称
	 * </p>
	 * @param なし
	 * @return String　ビュー画面の名称
	 *//*---------------------------------------------------------------*/
	@Override
	protected String getViewName()
	{
		return VIEW_NAME;
	}
}
