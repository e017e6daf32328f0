/*
 * Shows the introduction page of a side story and one button that either buys or reads it. On
 * start, intent extras set the season, story type and origin screen, and a background task fetches
 * the story list from the server, retrying through dialogs until it reads, and fills the purchase
 * fields (payment flag, button image, scenario, product and item ids) through the superclass
 * setters. When that task ends it loads the introduction URL into a WebView, whose client shows
 * the page and sets up the buttons only after a load that has not failed. The back button returns
 * to the origin screen. The main button asks for purchase confirmation when the story is paid, and
 * otherwise starts the story or the mail registration screen.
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

import com.unity3d.player.UnityPlayerProxyActivitya;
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
 * スクリーンタイプ：ストーリー説明番外編<br>
 * 番外編のストーリー説明画面
 * 
 */
public class ViewStoryIntroductionExtra extends VLViewStoryIntroductionActivity {

	/***** 来た画面ID *****/
	private static final int FROM_STORY_SELECT = 1;//ストーリー選択画面から来た場合のID

	/**
	 * These are values of the put_extra_story_intro_back extra. For 1 the back button returns to
	 * the story select screen, and for 2 it returns to the album story select screen, passing
	 * season and story type ids both times.
	 */
	private static final int FROM_SEANE_SELECT = 2;//シーン選択画面から来た場合のID

	/***** ダイアログID *****/
	private static final int DIALOG_CONNECT_RETRY = 1;//接続確認ダイアログID

	private static final int DIALOG_CONNECT_ERROR = 2;//接続失敗ダイアログID

	private static final int DIALOG_APPLI_ERROR = 3;//業務エラーダイアログID

	private static final int DIALOG_DATA_ERROR = 4;//データエラーダイアログID

	private static final String VIEW_NAME = "ストーリー紹介画面(番外編)";//画面名

	private View.OnTouchListener buttonOnTouchListener = null;//タッチリスナ

	private View.OnClickListener buttonOnClickListener = null;//クリックリスナ
	
	private ImageButton buttonReturnStoryIntro = null;//戻るボタン

	private ImageButton buttonBuyStory = null;//番外編購入ボタン

	private WebView storyIntroExtraWebView = null;//番外編説明

	/**
	 * Filled by readCallBackData with one slot per key of the response's story object, in sorted
	 * key order, and released in finishActivity.
	 */
	private JSONObject[] appliListStory = null;//番外編のJSONDATA

	private JSONObject selectDataStory = null;//選択したJSONDATA

	/**
	 * Holds the last sub-entry read from a story_list. The purchase fields are taken from it.
	 */
	private JSONObject selectSubDataStory = null;

	/**
	 * Parallel to appliListStory: slot i holds the story_list object of entry i.
	 */
	private JSONObject appliGenreStoryList[] = null;//シーンジャンルリスト

	/**
	 * Set in initActivity before the fetch task starts, because the task's dialogs are shown on
	 * it. Cleared in finishActivity.
	 */
	private Activity mainActivity = null;//ActivityのGets Sets

	/**
	 * Counts Yes presses on the fetch retry dialog. Once it reaches 4, the next failed fetch shows
	 * the final connect error dialog instead of offering a retry.
	 */
	private int connectRetryCount = 0;//再接続回数

	/**
	 * Counts Yes presses on the WebView retry dialog. A load error offers a retry only while this
	 * is below 5.
	 */
	private int webReadRetryCount = 0;//リロード回数

	/**
	 * Cleared on a load error, so onPageFinished, which also fires for a failed page, leaves the
	 * page hidden and the buttons unset. It is set again in onPageStarted only after the user
	 * retries.
	 */
	private boolean webDisplayFlag = true;//WebView表示フラグ

	/**
	 * Set on a load error and cleared when the user retries. While it is set, onPageStarted does
	 * not re-enable display.
	 */
	private boolean webLoadFailedFlag = true;//Web読み込み失敗フラグ

	static {
		UnityPlayerProxyActivitya.a();
	}

	@Override
	protected String getViewName(){
		return VIEW_NAME;
	}

	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}

	@Override
	public void destroy() {
		finishActivity();
	}

	@Override
	protected int getLayoutId(){
		return R.layout.view_dl_story_intro_extra;
	}

	@Override
	protected void initActivity(){
		// Must run before the task below, because the task's dialogs are shown on getActivity().
		setActivity(this);
		// Reads the ids from the intent first, since the fetch sends the season and story type ids
		// to the server.
		initSetting();//初期設定
		new AsyncConnectStorySelect().execute();//接続Thread
	}

	/**
	 * 初期設定<br>
	 * 初期化を行う。(リスナの初期化、リソースパラメータの初期化)
	 */
	protected void initSetting(){
		buttonOnTouchListener = getButtonOnTouchListener();//タッチイベントの取得
		buttonOnClickListener = getButtonOnClickListener();//クリックイベントの取得

		Bundle extras = getIntent().getExtras();
		// Without extras, the season, story type and origin values keep whatever the superclass
		// already holds.
		if(extras != null){
			setNowSeasonId(extras.getInt("put_extra_season_id"));//season_id
			setNowGStoryTypeId(extras.getInt("put_extra_gstory_type_id"));//gstory_type_id
			setNowIntentFrom(extras.getInt("put_extra_story_intro_back"));//behind_screen_scene_id
		}
	}

	/**
	 * 各ボタンのINIT<br>
	 * 各ボタンの初期化用、初期資源の設定<br>
	 */
	protected void initScreenDrawable(){
		//Return
		buttonReturnStoryIntro = (ImageButton) findViewById(R.id.buttonReturnStoryIntro);
		// Runs from onPageFinished, so images and listeners are set only once a page has loaded,
		// and they are set again after a successful reload.
		buttonReturnStoryIntro.setOnClickListener(buttonOnClickListener);
		buttonReturnStoryIntro.setOnTouchListener(buttonOnTouchListener);
		buttonReturnStoryIntro.setVisibility(android.view.View.VISIBLE);

		//Extra Buy Button
		buttonBuyStory = (ImageButton) findViewById(R.id.buyOrPaidButton);

		//有料
		if(getPaymentFlag() == 0){
			// A payment flag of 0 marks a paid story, and its button image is read from a stored
			// file named by the server. On a read error only the log is written and the button
			// keeps its layout image.
			byte[] buyButton = null;
			String buyButtonName = getBuyButtonImageName();
			//購入ボタン
			try{
				buyButton = ApiBitmapByte.loadFileData(getApplicationContext(), buyButtonName);
			}catch(IOException e){
				FuncSendError.writeLog(getApplicationContext(),e);
			}
			if(buyButton != null){

				// Without buy_flag the image is drawn in its disabled form, and below no click or
				// touch listener is attached to the button.
				if(isBuyFlag()){//buy_flag != 0 の場合
					//通常のボタンを設定
					buttonBuyStory.setImageBitmap(ApiBitmapByte.getBitmapFromByte(buyButton));
				}else{//buyFlag = 0 の場合
					//無効版のボタンを設定
					buttonBuyStory.setImageBitmap( ApiCreateWiget.getNotBuyButton(ApiBitmapByte.getBitmapFromByte(buyButton)) );
				}
			}
			if(isBuyFlag()){//buy_flag != 0 の場合
				//タッチリスナの設定
				buttonBuyStory.setOnClickListener(buttonOnClickListener);
				buttonBuyStory.setOnTouchListener(buttonOnTouchListener);
			}
		}else{
			//ストーリー開始ボタンを設定
			buttonBuyStory.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(),R.drawable.button_storyselect_storyread));
			//タッチリスナの設定
			buttonBuyStory.setOnClickListener(buttonOnClickListener);
			buttonBuyStory.setOnTouchListener(buttonOnTouchListener);
		}
		buttonBuyStory.setVisibility(android.view.View.VISIBLE);
	}

	@Override
	public void touchAction(View view, MotionEvent event) {
		ImageButton button = null;
		// Only ImageButtons with a drawable get the pressed effect; any other view passes through
		// unchanged.
		if(view instanceof ImageButton){
			button = (ImageButton) view;
		}

		if(view == buttonReturnStoryIntro
				&& button != null
				&& button.getDrawable() != null){//ImageButton
			//Return
			if(event.getAction() == MotionEvent.ACTION_DOWN){//押下
				//戻るボタンを押下時の画像へ変更
				button.setImageBitmap(ApiCreateWiget.getOnButton(
						ApiBitmapByte.getBitmap(
								getApplicationContext(), R.drawable.button_back)));
				view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_large));
			}else if(event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL){//解放
				//戻るボタンを通常の画像へ戻す
				button.setImageBitmap(
					ApiBitmapByte.getBitmap(getApplicationContext(),R.drawable.button_back));
				view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_large));
			}
		}else if(view == buttonBuyStory
				&& button != null
				&& button.getDrawable() != null){//Buy Button
			if(event.getAction() == MotionEvent.ACTION_DOWN){//押下
				//現在の画像からBitmapを取得
				BitmapDrawable drawable = (BitmapDrawable)button.getDrawable();
				// The pressed image is derived from whatever the button shows now, which covers
				// both the stored file image and the read-story resource. The old bitmap is
				// recycled right after it is replaced, so the release branch rebuilds the normal
				// image from its source instead of reusing it.
				Bitmap beforeImage = drawable.getBitmap();
				//新たに登録するボタンを作成
				Bitmap afterImage = ApiCreateWiget.getOnButton(beforeImage);
				//ボタンイメージを登録
				button.setImageBitmap(afterImage);
				//不要になったBitmapをリサイクル
				if(beforeImage != null){
					beforeImage.recycle();
				}
				view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_small));
			}else if(event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL){//解放
				// Release rebuilds the normal image from the same source initScreenDrawable uses:
				// the stored file for a paid story, or the read-story resource otherwise. Here the
				// normal form is always set, never the disabled one.
				byte[] buyButton = null;
				//有料
				if(getPaymentFlag() == 0){
					String buyButtonName = getBuyButtonImageName();
					//購入ボタン
					try{
						buyButton = ApiBitmapByte.loadFileData(getApplicationContext(), buyButtonName);
					}catch(IOException e){
						FuncSendError.writeLog(getApplicationContext(),e);
					}
					if(buyButton != null){
						//通常の購入ボタンを設定
						buttonBuyStory.setImageBitmap(ApiBitmapByte.getBitmapFromByte(buyButton));
					}
				}else{
					//ストーリー開始ボタンを設定
					buttonBuyStory.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(),R.drawable.button_storyselect_storyread));
				}
				view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_small));
			}
		}
	}

	@Override
	public void clickAction(View view) {
		moveNextActivity(view);
	}

	/**
	 * 各ボタンのリリースイベント<br>
	 * 各ボタンをリリースした際に呼び出される処理<br>
	 *
	 * @param view ボタン
	 */
	protected void moveNextActivity(View view){
		// A view that is not clickable is ignored, so no sound plays and no screen change happens.
		if(view.isClickable()){
			Intent moveIntent = null;

			switch(view.getId()){
			//Return
			case R.id.buttonReturnStoryIntro://戻るボタン

				try{
					ApiMediaMgr.startSoundEffect(getApplicationContext(),"se_02.ogg");//se
				}catch(IOException e){
					FuncSendError.writeLog(getApplicationContext(),e);
				}
				// Season and story type ids are passed back so the select screen can reopen the
				// same list.
				if(getNowIntentFrom() == FROM_STORY_SELECT){
					moveIntent = ViewEnum.STORY_SELECT.getIntent(getApplicationContext());
					moveIntent.putExtra("put_extra_season_id", getNowSeasonId());
					moveIntent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
				}else if(getNowIntentFrom() == FROM_SEANE_SELECT){
					moveIntent = ViewEnum.ALBUM_STORY_SELECT.getIntent(getApplicationContext());
					moveIntent.putExtra("put_extra_season_id", getNowSeasonId());
					moveIntent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
				}
				break;

			//Extra Buy Button
			case R.id.buyOrPaidButton://ストーリー開始ボタン

				try{
					ApiMediaMgr.startSoundEffect(getApplicationContext(),"se_01.ogg");//se
				}catch(IOException e){
					FuncSendError.writeLog(getApplicationContext(),e);
				}
				//有料
				if(getPaymentFlag() == 0){
					//購入確認ダイアログ
					ApiCreateDialog.showTwoButtonDialog(
							this, define.PURCHASE_MSG, define.COMMON_YES, define.COMMON_NO, new TwoButtonDialogOnClickListener(view));
					// Returns before startActivity and finish, so this screen stays open behind
					// the purchase dialog. The dialog's Yes opens the billing screen.
					return;
				}

				//メールアドレス周辺の処理のため、分岐処理を入れる
				if (ApiPreferences.loadMailAddress(getApplicationContext()) != null && ApiPreferences.loadMailAddress(getApplicationContext()).length() > 0) {
					//メールアドレスがある場合
					moveIntent = ViewEnum.UNITY.getIntent(getApplicationContext());
					// Menu music stops only when going into the story itself, not when going to
					// mail registration.
					ApiMediaMgr.stopMenuModeBGM();
				} else {
					//ない場合はメール登録画面へ遷移
					moveIntent = ViewEnum.MAIL_RESIST_PREREAD.getIntent(getApplicationContext());
				}

				// The scenario id is kept as a string and parsed here. A non-numeric value throws
				// NumberFormatException.
				moveIntent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
				moveIntent.putExtra("put_extra_scenario_id", Integer.parseInt(getBuyStoryScenarioId()));
				break;
			}
			// Both the back path and the start path end here, replacing this screen with the
			// chosen one.
			startActivity(moveIntent);
			finish();
		}
	}

	/**
	 * ダイアログイベント<br>
	 * ViewIDに応じたダイアログの切り替え<br>
	 *
	 * @param id 表示させたいダイアログのID
	 * @param desc リトライクリック時に再読み込みさせたい、URLを指定
	 */
	protected void callDialog(Integer id, String desc){
		// desc is the failed URL, handed to the retry listener so that Yes reloads exactly that
		// page. Any id other than the two below shows nothing.
		switch(id){
		case DIALOG_CONNECT_RETRY://接続確認ダイアログ

			ApiCreateDialog.showTwoButtonDialog(
					this,
					define.CONNECT_RETRY,
					define.COMMON_YES, define.COMMON_NO,
					new WebRetryDialogOnClickListener(desc));
			break;

		case DIALOG_CONNECT_ERROR://Web読み込み失敗ダイアログ

			ApiCreateDialog.showOneButtonDialog(
					this,
					define.CONNECT_ERROR,
					define.COMMON_OK,
					new WebErrorDialogOnClickListener());
			break;
		}
	}

	/**
	 * Web設定<br>
	 * 番外編説明の設定を行う。<br>
	 * また状況に応じたクライアントを対応させる。<br>
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void activateWebView(){
		storyIntroExtraWebView = createDefaultSettingWebView(R.id.storyIntroExtraWebView);

		// The client is set before loadUrl so that the first load's callbacks reach it.
		storyIntroExtraWebView.setWebViewClient(createWebViewClient());

		//URLロード
		String url = String.format(define.url_story_intro, getNowGStoryTypeId(),getNowSeasonId());
		// The URL template takes the story type id first and the season id second. The story type
		// id may by now have been replaced by the value read from the server.
		storyIntroExtraWebView.loadUrl(url);
	}

	/**
	 * WEBVIEWActivity設定<br>
	 * WebViewActivityの設定を行う。<br>
	 *
	 * @return 読み込み終了、読み込み開始、読み込み失敗等の状態に応じて処理を切り替えるクライアント<br>
	 */
	private WebViewClient createWebViewClient(){
		return new WebViewClient(){
			static {
				UnityPlayerProxyActivitya.a();
			}

			@Override
			public void onPageFinished(WebView view, String url){
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：START");
				//読み込み完了後の処理
				if(webDisplayFlag){
					if(storyIntroExtraWebView != null){
						storyIntroExtraWebView.setVisibility(android.view.View.VISIBLE);//番外編
						initScreenDrawable();//ボタン資源設定
					}
					removeCustomIndicator();//Indicator消去
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：END");
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：START");
				// On the first load both flags start true, so nothing changes. After an error,
				// display stays off until a retry clears webLoadFailedFlag before reloading, which
				// lets the retried page show.
				if(!webLoadFailedFlag){
					webDisplayFlag = true;
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：END");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：START");
				//読み込み失敗のための処理
				storyIntroExtraWebView.setVisibility(android.view.View.INVISIBLE);
				webLoadFailedFlag = true;
				webDisplayFlag = false;
				//リロードの回数が5回未満ならリトライ確認、それ以外はエラー
				if(webReadRetryCount < 5){
					callDialog(DIALOG_CONNECT_RETRY,failingUrl);
				}else{
					callDialog(DIALOG_CONNECT_ERROR,failingUrl);
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：END");
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：START");
				//他URLへロード
				storyIntroExtraWebView.loadUrl(url);
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
				return true;
			}
		};
	}

	/**
	 * ストーリー情報取得用スレッド
	 * 番外編のデータ読み込みを行う
	 *
	 */
	private class AsyncConnectStorySelect extends AsyncTask<Void, Integer, Void>{
		static {
			UnityPlayerProxyActivitya.a();
		}

		/**
		 * 通信の前準備(Dialog表示等)
		 */
		@Override
		protected void onPreExecute(){
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");
			// In this class the indicator is removed in onPageFinished after a good load, or by
			// the web dialog handlers that end the screen.
			setCustomIndicator();//番外編読み込み時Indicator
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");
		}

		/**
		 * バックグラウンドで処理を実行<br>
		 * ストーリー情報の取得処理を呼び出す。<br>
		 *
		 * @see #getStorySelectConnectData()
		 * @return 返り値なし
		 */
		@Override
		protected Void doInBackground(Void... params) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");
			// Blocks this worker thread until the data is read or the retry loop returns.
			getStorySelectConnectData();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
			return null;
		}

		/**
		 * 接続完了後の処理<br>
		 * 接続完了後の処理を行う。<br>
		 * 1.webViewの読み込み開始<br>
		 *
		 * @param result doInBackgroundでの処理結果
		 * @see #activateWebView()
		 */
		@Override
		protected void onPostExecute(Void result){
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");
			//番外編を接続して読み込み
			activateWebView();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");
		}

		/**
		 * 接続進行中の処理<br>
		 * 接続進行中に受信された数値をもとにDialogを切り替える。<br>
		 *
		 * @param progress doInBackgroundでの処理結果
		 */
		@Override
		protected void onProgressUpdate(Integer... progress){
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：START");
			// Progress values are dialog ids, so each dialog is shown on the UI thread while the
			// worker waits.
			callDialog(progress[0]);
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：END");
		}

		/**
		 * ダイアログイベント<br>
		 * 通信結果に応じたダイアログの切り替え<br>
		 *
		 * @param id 表示させたいダイアログのID
		 */
		protected void callDialog(Integer id){
			// Only the connect retry dialog offers another attempt. The three error dialogs each
			// have a single OK button.
			switch(id){
			case DIALOG_CONNECT_RETRY://接続確認ダイアログ
				ApiCreateDialog.showTwoButtonDialog(
						getActivity(),
						define.CONNECT_RETRY,
						define.COMMON_YES, define.COMMON_NO,
						new AppliRetryDialogOnClickListener());
				break;

			case DIALOG_CONNECT_ERROR://接続失敗ダイアログ
				ApiCreateDialog.showOneButtonDialog(
						getActivity(),
						define.CONNECT_ERROR,
						define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;

			case DIALOG_APPLI_ERROR://業務エラーダイアログ
				ApiCreateDialog.showOneButtonDialog(
						getActivity(),
						define.APPLI_ERROR,
						define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;

			case DIALOG_DATA_ERROR://データエラーダイアログ
				ApiCreateDialog.showOneButtonDialog(
						getActivity(),
						define.DATA_ERROR,
						define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			}
		}

		/**
		 * ストーリー選択接続<br>
		 * WebServerとのデータ取得実施
		 *
		 */
		protected void getStorySelectConnectData(){
			ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：START");

			// Each pass makes one request. A good read breaks out; otherwise a dialog is published
			// and waitDialog decides whether to try again or return.
			while(true){
				try{
					byte[] response = null;

					response = ApiDlGetListScenario.getStoryIntroData(
							getApplicationContext(),
							String.valueOf(getNowSeasonId()),
							String.valueOf(getNowGStoryTypeId()),
							define.url_story_select_extra
					);

					if(response != null){
						ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：GET DATA");
						// A response that arrives but cannot be read counts as an application
						// error, not a connection error, and does not use up connectRetryCount.
						if(readCallBackData(response)){
							ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：RESOLVE DATA");
							break;
						}
						ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：NOT RESOLVE DATA");
						publishProgress(DIALOG_APPLI_ERROR);
					}else{
						// Worked example: appliRetryAction adds one per Yes, so failures at counts
						// 0 to 3 offer a retry and the failure at count 4 shows the final connect
						// error.
						if(connectRetryCount == 4){
							publishProgress(DIALOG_CONNECT_ERROR);
						}else{
							publishProgress(DIALOG_CONNECT_RETRY);
						}
					}
				}catch(JSONException e){
					publishProgress(DIALOG_DATA_ERROR);
					FuncSendError.writeLog(getApplicationContext(),e);
				}catch(Exception e){
					// Any other exception, such as a NumberFormatException from parseInt in
					// readCallBackData, is also shown as a data error.
					publishProgress(DIALOG_DATA_ERROR);
					FuncSendError.writeLog(getApplicationContext(),e);
				}
				if(!waitDialog()){
					return;
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：END");
		}


		/**
		 * JSONデータ処理<br>
		 * JSONデータによる内部的処理を行う。<br>
		 * 1.JSONObjectの取得<br>
		 * 2.ストーリー情報オブジェクトの取得。<br>
		 * 3.ストーリー情報リスト数分の配列の作成<br>
		 * 4.キーをソートし、最初に取得できたストーリーのstory_listを処理する。<br>
		 * 5.JSONDATAのParamterを設定<br>
		 *
		 * @param data データを取得
		 * @return 読み込みに成功した場合true
		 */
		protected boolean readCallBackData(byte[] data){
			// Starts as true, so a body with no "story" object counts as read successfully with
			// no fields set. A body that decodes to null and the two caught exceptions make it
			// false.
			boolean readSuccessFlag = true;

			try{
				// Decodes the raw bytes into JSON. A null result makes the read fail.
				JSONObject param = ApiCreateWiget.returnEncodingCode(data);
				if(param != null){
					selectDataStory = param.optJSONObject("story");
					if(selectDataStory != null){
						// Both arrays are sized by the number of keys under story.
						int length = selectDataStory.length();
						appliListStory = new JSONObject[length];
						appliGenreStoryList = new JSONObject[length];

						Iterator<String> iterator = selectDataStory.keys();
						List<String> storyList = new ArrayList<String>(length);
						while(iterator.hasNext()){
							storyList.add(iterator.next());
						}

						// Keys sort as strings, so "10" comes before "9", and entries are read in
						// that order.
						Collections.sort(storyList);
						int storySubListSize = 0;
						//選択データ処理
						for(int i = 0; i < length; i++){
							// Entries that are not objects are skipped. The first entry that is an
							// object is the only one read, because the method returns true after
							// it.
							appliListStory[i] = selectDataStory.optJSONObject(storyList.get(i));
							if(appliListStory[i] != null){
								appliGenreStoryList[i] = appliListStory[i].optJSONObject("story_list");
								Iterator<String> iteratorSub = appliGenreStoryList[i].keys();
								List<String> storySubList = new ArrayList<String>(length);
								while(iteratorSub.hasNext()){
									storySubList.add(iteratorSub.next());
								}
								Collections.sort(storySubList);
								storySubListSize = storySubList.size();
								// Every object sub-entry overwrites the same setters, so the last
								// one in sorted key order decides the values. For sub keys "a" and
								// "b", the fields come from "b".
								for(int j = 0; j < storySubListSize; j++){
									selectSubDataStory = appliGenreStoryList[i].optJSONObject(storySubList.get(j));
									if(selectSubDataStory != null){
										//ジャンルIDを設定
										setNowGStoryTypeId(Integer.parseInt(selectSubDataStory.getString("gstory_type_id")));
										setNowGenreId(Integer.parseInt(appliListStory[i].getString("m_genre_id")));
										setPaymentFlag(Integer.parseInt(selectSubDataStory.getString("payment_flag")));
										setBuyButtonImageName(selectSubDataStory.getString("story_buy_image_file_name"));
										// buy_flag is read as an int: 0 gives false, and any other
										// value gives true.
										setBuyFlag(selectSubDataStory.getInt("buy_flag") == 0 ? false : true);
										setBuyStoryScenarioId(selectSubDataStory.getString("scenario_id"));
										setBuyStoryProductNumber(selectSubDataStory.getString("product_number"));
										setBuyStoryItemId(selectSubDataStory.getString("item_id"));
										setFreeDisplayFlag(Integer.parseInt(
												selectSubDataStory.getString(
														"free_display_flag")));
									}
								}
								// Returning here leaves any later story entries unread.
								return true;
							}
						}
					}
				}else{
					// 解凍できない応答は失敗
					readSuccessFlag = false;
				}
			}catch(UnsupportedEncodingException e){
				readSuccessFlag = false;
				FuncSendError.writeLog(getApplicationContext(),e);
			}catch(JSONException e){
				readSuccessFlag = false;
				FuncSendError.writeLog(getApplicationContext(),e);
			}
			return readSuccessFlag;
		}
	}

	/**
	 * 番外編シナリオ購入完了通知<br>
	 * 購入完了をサーバーへ通知し、ストーリー画面へ遷移する<br>
	 *
	 */
	private class AsyncConnectWrittingDbDebug extends AsyncTask<Void, Void, Void>{
		static {
			UnityPlayerProxyActivitya.a();
		}

		/**
		 * 前処理<br>
		 */
		@Override
		protected void onPreExecute(){
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");
		}
		/**
		 * 処理中
		 */
		@Override
		protected Void doInBackground(Void... params){
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");
			// The uid and product number are appended as query pairs directly after
			// define.url_ahead_ticket_complete.
			StringBuffer apiPath = new StringBuffer();
			apiPath.append(define.url_ahead_ticket_complete);
			apiPath.append("dlap_uid=");
			apiPath.append(ApiPreferences.loadAplUid(getApplicationContext()));
			apiPath.append("&product_number=");
			apiPath.append(getBuyStoryProductNumber());

			try{
				// The response is not read. An IOException is only logged, and onPostExecute
				// starts the story either way.
				ApiConnectMgr.httpGetData(apiPath.toString(), false, 0);
			}catch(IOException e){
				FuncSendError.writeLog(getApplicationContext(),e);
			}
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
			return null;
		}

		/**
		 * 処理中
		 */
		@Override
		protected void onProgressUpdate(Void... params){
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：START");
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：END");
		}

		@Override
		protected void onPostExecute(Void result){
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");
			// Same hand-off as the free-story path in moveNextActivity, passing the story type and
			// scenario ids and stopping the menu music.
			Intent intent = ViewEnum.UNITY.getIntent(getApplicationContext());
			intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
			intent.putExtra("put_extra_scenario_id", Integer.parseInt(getBuyStoryScenarioId()));
			ApiMediaMgr.stopMenuModeBGM();
			startActivity(intent);
			finish();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");
		}
	}

	/**
	 * 購入ボタンのクリックイベント<br>
	 * 購入ボタンのクリックイベントが発生した際に、<br>
	 * ダイアログを表示し、その結果によって、<br>
	 * 次の処理に移動する<br>
	 *
	 */
	private class TwoButtonDialogOnClickListener extends ApiDialogClickListener{

		//コンストラクタ
		public TwoButtonDialogOnClickListener(View view){
			super(view);
		}

		/**
		 * はいボタン押下時<br>
		 * 購入画面へ遷移する。<br>
		 *
		 * @param dialog ダイアログ情報
		 * @param which 選択したボタンの番号
		 * @see ApiDialogClickListener
		 */
		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			/**
			 * 購入画面へ
			 */
			Intent purchaseIntent = ViewEnum.BILLING.getIntent(getApplicationContext());
			// Passes every purchase field set by readCallBackData, plus the season and origin ids,
			// so the billing screen receives the same state this screen holds.
			purchaseIntent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
			purchaseIntent.putExtra("put_extra_product_number", getBuyStoryProductNumber());//番外編
			purchaseIntent.putExtra("put_extra_item_id", getBuyStoryItemId());
			purchaseIntent.putExtra("put_extra_season_id", getNowSeasonId());
			purchaseIntent.putExtra("put_extra_genre_id", getNowGenreId());
			purchaseIntent.putExtra("put_extra_buy_button", getBuyButtonImageName());
			purchaseIntent.putExtra("put_extra_buy_flag",isBuyFlag());
			purchaseIntent.putExtra("put_extra_free_display_flag", getFreeDisplayFlag());
			purchaseIntent.putExtra("put_extra_story_intro_back", getNowIntentFrom());
			ApiMediaMgr.stopMenuModeBGM();
			startActivity(purchaseIntent);
			finish();
		}
		@Override
		protected void clickNegative(DialogInterface dialog, int which) {
			/**
			 * キャンセルボタン
			 * 何もしない。
			 */
		}
	}

	/**
	 * WebErrorDialogのクリック時処理設定<br>
	 * Web読み込み失敗時のダイアログ処理を行う<br>
	 *
	 */
	private class WebErrorDialogOnClickListener extends ApiDialogClickListener{

		/**
		 * キャンセルボタン押下時<br>
		 * キャンセルボタン押下時、自動的にDialogは閉じられる。<br>
		 * 押下後の処理を記述する。<br>
		 *
		 * @param dialog ダイアログ情報
		 * @param which 選択したボタンの番号
		 * @see ApiDialogClickListener#clickNegative(DialogInterface dialog, int which)
		 */
		@Override
		protected void clickNegative(DialogInterface dialog, int which){
		}

		/**
		 * OKボタン押下時<br>
		 * OKボタン押下時、自動的にDialogは閉じられる。<br>
		 * 押下後の処理を記述する。<br>
		 *
		 * @param dialog ダイアログ情報
		 * @param which 選択したボタンの番号
		 * @see ApiDialogClickListener#clickPositive(DialogInterface dialog, int which)
		 */
		@Override
		protected void clickPositive(DialogInterface dialog, int which){

			// Removes the indicator left up after the failed load, then ends the screen.
			removeCustomIndicator();

			finishByError();
		}
	}

	/**
	 * WebRetryDialogのクリック時処理設定<br>
	 * Web読み込みのリトライ確認ダイアログ処理を行う<br>
	 *
	 * @see #callDialog(Integer, String)
	 */
	private class WebRetryDialogOnClickListener extends ApiDialogClickListener{

		//url取得
		private String retryUrl;

		//コンストラクタ
		public WebRetryDialogOnClickListener(String url){
			// Keeps the failing URL from onReceivedError for the reload.
			this.retryUrl = url;
		}

		/**
		 * キャンセルボタン押下時<br>
		 * キャンセルボタン押下時、自動的にDialogは閉じられる。<br>
		 * 押下後の処理を記述する。<br>
		 *
		 * @param dialog ダイアログ情報
		 * @param which 選択したボタンの番号
		 * @see ApiDialogClickListener#clickNegative(DialogInterface dialog, int which)
		 */
		@Override
		protected void clickNegative(DialogInterface dialog, int which){
			/**
			 * キャンセル時の処理
			 */
			removeCustomIndicator();

			// Declining a retry ends the screen the same way the final error dialog does.
			finishByError();
		}
		/**
		 * OKボタン押下時<br>
		 * OKボタン押下時、自動的にDialogは閉じられる。<br>
		 * 押下後の処理を記述する。<br>
		 *
		 * @param dialog ダイアログ情報
		 * @param which 選択したボタンの番号
		 * @see ApiDialogClickListener#clickPositive(DialogInterface dialog, int which)
		 */
		@Override
		protected void clickPositive(DialogInterface dialog, int which){
			/**
			 * WebView再取得
			 */
			webReadRetryCount++;
			// Clearing this lets the next onPageStarted re-enable display, so the reloaded page
			// can show.
			webLoadFailedFlag = false;
			storyIntroExtraWebView.loadUrl(retryUrl);
		}
	}

	/**
	 * リトライダイアログ：はいは回数を数えて再接続、いいえは終了
	 */
	@Override
	protected void appliRetryAction(DialogInterface dialog, int which){
		// Button values other than positive and negative do nothing.
		if(DialogInterface.BUTTON_POSITIVE == which){
			connectRetryCount++;
			// Yes counts the attempt, which the fetch loop compares against 4, and clears
			// dialogWaitFlag.
			dialogWaitFlag = false;
		}else if(DialogInterface.BUTTON_NEGATIVE == which){
			// No sets appliEndFlag before finishing.
			appliEndFlag = true;
			finishByError();
		}
	}

	/**
	 * エラーダイアログ：終了
	 */
	@Override
	protected void appliEndAction(DialogInterface dialog, int which){
		appliEndFlag = true;
		finishByError();
	}

	protected Activity getActivity(){
		return mainActivity;
	}

	protected void setActivity(Activity activity){
		mainActivity = activity;
	}

	/**終了処理　各インスタンスの開放処理*/
	@Override
	protected void finishActivity(){
		//Return
		ApiUtility.cleanupView(buttonReturnStoryIntro);
		buttonReturnStoryIntro = null;

		//Buy Button
		ApiUtility.cleanupView(buttonBuyStory);
		buttonBuyStory = null;

		//各JSON、リスナ、Web Objectの解放処理
		if(appliListStory != null){
			// Each slot is nulled before the array itself is dropped.
			int length = appliListStory.length;
			for(int i = 0; i < length; i++){
				appliListStory[i] = null;
			}
			appliListStory = null;
		}
		selectDataStory = null;

		if(appliGenreStoryList != null){
			int length = appliGenreStoryList.length;
			for(int i = 0; i < length; i++){
				appliGenreStoryList[i] = null;
			}
			appliGenreStoryList = null;
		}
		selectSubDataStory = null;
		buttonOnTouchListener = null;
		buttonOnClickListener = null;

		if(storyIntroExtraWebView != null){
			// The WebView is unregistered from the context menu before it is cleaned up.
			unregisterForContextMenu(storyIntroExtraWebView);
			ApiUtility.cleanupView(storyIntroExtraWebView);
			storyIntroExtraWebView = null;
		}

		setActivity(null);
		System.gc();
	}

	protected void connectDB(){
		// Each call starts a new completion task, which starts the story and ends this screen when
		// it finishes.
		new AsyncConnectWrittingDbDebug().execute();//接続Thread
	}
}
