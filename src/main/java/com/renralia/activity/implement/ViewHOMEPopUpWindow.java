package com.renralia.activity.implement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlGetStatus;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncMultiBanner;
import com.renralia.function.FuncPopUpWindow;
import com.renralia.function.FuncPreferences;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TOP画面(ポップアップウインドウ追加)クラス.<br>
 * 
 */
public class ViewHOMEPopUpWindow extends ViewHOMEMultiBanner{
	/** ビュー名. */
	private static final String VIEW_NAME = "TOP画面(ポップアップウインドウ追加)";
	
	/** ポップアップウィンドウを閉じる ボタン. */
	private ImageButton buttonClosePopupWindow = null;
	/** ポップアップウィンドウで使用するWebview. */
	private WebView popupWindowWebView = null;
	/** ポップアップウィンドウURL. */
	private String popupWindowUrl = null;
	/** ポップアップウィンドウをInflaterした時にバインドする FrameLayout オブジェクト. */
	private FrameLayout frameLayoutPopupWindow = null;

	static {
		UnityPlayerProxyActivitya.a();
	}
 
	/***********************
	 * ボタンのOnClick処理  *
	 ***********************/
	@Override
	public void clickAction(View v) {
		// The base class handles its own buttons first; ids not matched here fall through to
		// default and do nothing more.
		super.clickAction(v);
		
		/** ViewのIDを取得 */
		switch( v.getId() ) {
			
		//閉じるボタン
		case R.id.buttonClose:
			// ポップアップウィンドウを既に表示済みか？
			if ((FuncPopUpWindow.popupWindowCheck(getApplicationContext()))
					|| popupWindowUrl == null) {
				//対象のポップアップウィンドウを表示しない（TOP画面を表示）
				initScreenDrawable();
			} else {
				//対象のポップアップウィンドウを表示する（ポップアップウィンドウを表示）
				FuncPopUpWindow.checkAndSavePopupWindowId(getApplicationContext());
				// Reached only when popupWindowCheck is false and a URL was received; the id is
				// checked and saved before the popup is drawn.
				popupWindowDrawable();
			}
			break;
				
		//ポップアップウィンドウを閉じる
		case R.id.buttonClosePopupWindow:
			// A failed sound effect is only logged, so closing the popup still goes ahead.
			try{
				//選択時の効果音再生
				ApiMediaMgr.startSoundEffect(getApplicationContext(),"se_02.ogg");
			}catch(IOException e){
			    //ログ書き込み
		        FuncSendError.writeLog(getApplicationContext(),e);
			}
			// Hides the dimmed background that popupWindowDrawable made visible.
			blackPermeationBg.setVisibility(View.INVISIBLE);
			
			//ポップアップウィンドウを非表示にする
			closePopupWindowPage();
			
			//TOP画面を表示
			initScreenDrawable();
			
			v.setClickable(true);
			
			break;
		default:	
			break;
		}
				
	}
	
	
	
	/****************************
	 * ポップアップウィンドウ削除  *
	 ****************************/
	protected void closePopupWindowPage(){
		
		//ポップアップウィンドウWebViewを削除
		if (popupWindowWebView != null) {
			unregisterForContextMenu(popupWindowWebView);
			ApiUtility.cleanupView(popupWindowWebView);
			// Nulled so a second call to closePopupWindowPage skips this block.
			popupWindowWebView=null;
		}
		
		// ポップアップウィンドウを閉じる ボタンを削除
		ApiUtility.cleanupView(buttonClosePopupWindow);
		// Cleared so touchAction no longer matches the removed button.
		buttonClosePopupWindow=null;

		//ポップアップウィンドウを削除
		if( null != frameLayoutPopupWindow ) removeInflaterPopupWindow();
		
		//ガーベジコレクション実行
		System.gc();
	}
	
	
	

	/****************************
	 * ポップアップウィンドウWebViewクライアント  *
	 ****************************/
	protected WebViewClient createPopupWindowWebViewClient() {
		return new WebViewClient() {
			// Belongs to this client only and is never set back to true, so after one connection
			// error later pages stay hidden.
			boolean webConnectFlag = true;

			static {
				UnityPlayerProxyActivitya.a();
			}
			
			//ページ読込終了時
			@Override
            public void onPageFinished(WebView view, String url) {
				// ポップアップウィンドウWebViewの表示/非表示を制御する。
				ApiTraceLog.LogD(
						getApplicationContext(),
						VIEW_NAME + " ：onPageFinished：START");
				
				// onPageFinished also fires after onReceivedError, so the flag keeps a failed page
				// hidden.
				if (webConnectFlag) {
					//接続エラーが起きなければWebViewを表示
					popupWindowWebView.setVisibility(View.VISIBLE);
				}
				ApiTraceLog.LogD(
						getApplicationContext(),
						VIEW_NAME + " ：onPageFinished：END");
                     
            }
			//接続エラー時
			@Override
             public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				 ApiTraceLog.LogD(
						 getApplicationContext(),
						 VIEW_NAME + " ：onReceivedError：START");
				
            	 //WebViewを非表示
                 popupWindowWebView.setVisibility(View.INVISIBLE);
                 //接続フラグをfalseにする
                 webConnectFlag =false;
                 ApiTraceLog.LogD(
            			 getApplicationContext(),
            			 VIEW_NAME+" ："+"onReceivedError：END");
              }	
				
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// WebView遷移処理
				ApiTraceLog.LogD(
						getApplicationContext(),
						VIEW_NAME + " ："+"shouldOverrideUrlLoading："
						);
				// A nonzero id means an in-app screen; this check comes before the full-view and
				// outside-link checks, so it wins when several match.
				int nextId = getNextViewId(url);
				
				if (nextId != 0) {
					// 遷移先がアプリ内部のページの時
					Intent intent = getIntentNavigation(url);
					startActivity(intent);
					// The current screen is finished after the next one starts, so Back does not
					// return to this popup.
					finish();
					
				} else if (checkFullViewLink(url)) {
					// 全画面リンクの時
					Intent intentFullView = ViewEnum.FULL_VIEW.getIntent(getApplicationContext());
					intentFullView.putExtra("put_extra_full_view_url",
							url);
					startActivity(intentFullView);
					finish();
					
				} else if (checkOutsideLink(url)) {
					// 外部ウェブサイトのリンクの時
					setOpenBrowserUrl(url);
					// The browser opens only after the user answers this dialog; the URL was
					// stored just above for its listener.
					ApiCreateDialog.showTwoButtonDialog(
							getActivity(),
							define.EXPRESSION_WEBSITE_MSG,
							define.COMMON_YES,
							define.COMMON_NO,
							new WebSiteOnClickListener(
									ACTION_OPEN_BROWSER));
					
				} else {
					// それ以外のリンクの時はポップアップウィンドウ内で読み込む
					popupWindowWebView.loadUrl(url);
					// Hidden while loading; onPageFinished shows it again unless an error set
					// webConnectFlag to false.
					popupWindowWebView.setVisibility(View.INVISIBLE);
				}
				
				// Always true, so the WebView never navigates by itself and every link goes
				// through the branches above.
				return true;
			}
		};
	}

	@Override
	protected void doConnectTop(){
		//TOPのオリジナル通信
		// The popup fetch runs first; its onPostExecute then starts the normal TOP connection.
		new AsyncDlPopupWindow().execute();
    }
	
	/**
	 * The Integer progress value is a dialog type from 1 to 4, shown by callDialog on the UI
	 * thread.
	 */
	private class AsyncDlPopupWindow extends AsyncTask<Void, Integer , Void> {
		static {
			UnityPlayerProxyActivitya.a();
		}

		/*****************************
		 * DLするベーステキストの取得  *
		 *****************************/
		
		@Override
		protected Void doInBackground(Void... params) {
			// When getPopupWindowData returns, the flag is saved, whether parsing succeeded or
			// waitDialog returned false. After that, later runs skip the request.
			ApiTraceLog.LogD(
					getApplicationContext(),
					"doInBackground"+"：START");
			
			// ポップアップウィンドウ画面のゲームステータスを取得済みか確認(プリファレンスのポップアップウィンドウ通信フラグが立っているか確認)
			if(FuncPreferences.loadPopupWindowConnectFlg(getApplicationContext())) {
				// ポップアップウィンドウ画面のゲームステータス取得済み(ポップアップウィンドウ通信フラグが立っている時)は、通信をしない
				ApiTraceLog.LogD(getApplicationContext(), "ポップアップウィンドウフラグ立っている為通信しない");
				
			} else {
				// ポップアップウィンドウ画面のゲームステータスを取得する(ポップアップウィンドウ通信フラグが立っていない時)
				//ゲームステータスを取得する
				getPopupWindowData();
				
				// ポップアップウィンドウ画面のゲームステータスを取得したので、プリファレンス側にポップアップウィンドウ通信フラグを立てる
				FuncPreferences.savePopupWindowConnectFlg(getApplicationContext(), true);
				ApiTraceLog.LogD(getApplicationContext(), "ポップアップウィンドウフラグ立てた");
				
				ApiTraceLog.LogD(
						getApplicationContext(),
						"doInBackground"+"：END");
				
			}
			return null;
		}
			
		/**********************
		 * ダイアログの実行処理 *
		 **********************/
		
		protected void callDialog(Integer nDialogType){
			// Cases match the values posted in getPopupWindowData; any other value shows no
			// dialog.
			switch(nDialogType){
			case DIALOG_CONNECT_RETRY: //接続に失敗しました。再接続しますか？
				ApiCreateDialog.showTwoButtonDialog(
						getActivity(),
						define.CONNECT_RETRY,
						define.COMMON_YES,
						define.COMMON_NO,
						new AppliRetryDialogOnClickListener());
				break;
				
			case DIALOG_CONNECT_ERROR: //接続に失敗し、再接続回数が上限を超えた場合
                ApiCreateDialog.showOneButtonDialog(
                		getActivity(),
                		define.CONNECT_ERROR,
                		define.COMMON_OK,
                		new AppliErrorDialogOnClickListener());
			    break;
				
			case DIALOG_APPLI_ERROR:
                ApiCreateDialog.showOneButtonDialog(
                		getActivity(), 
                		define.APPLI_ERROR,
                		define.COMMON_OK, 
                		new AppliErrorDialogOnClickListener());
			    break;
			    
			case DIALOG_DATA_ERROR: //不正なゲームのステータス
                ApiCreateDialog.showOneButtonDialog(
                		getActivity(),
                		define.DATA_ERROR,
                		define.COMMON_OK,
                		new AppliErrorDialogOnClickListener());
			    break;
			
			}
			
		}
		
		/**
		 * No TOP connection is started when appliEndFlag is set.
		 */
		@Override
		protected void onPostExecute(Void params) {
			//appliEndFlagがtrueの場合は何もしない
			if (!appliEndFlag) {ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");

			// Which TOP connection runs depends on whether multi-banners are provided.
			if(FuncMultiBanner.isProvide(getApplicationContext())){
				new AsyncConnectTopMultiBanner().execute();
			}else{
				new AsyncConnectTop().execute();
			}	
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			ApiTraceLog.LogD(getApplicationContext(), "onProgressUpdate：START");
            //ダイアログ実行
			callDialog(values[0]);	
			ApiTraceLog.LogD(getApplicationContext(), "onProgressUpdate：END");
		}
		
		/** ポップアップウィンドウ情報を取得する */
		protected void getPopupWindowData(){
			ApiTraceLog.LogD(getApplicationContext(), "getPopupWindowData：START");
			// Repeats until the data parses or waitDialog returns false; each failure posts one
			// dialog and then blocks on waitDialog.
			while (true) {
				try {
					
					// A null result is treated as a failed connection.
					byte[] callBackData = ApiDlGetStatus.getPopupWindowData(getApplicationContext());
					
					if (callBackData != null) {
						ApiTraceLog.LogD(getApplicationContext(),
								"getPopupWindowData：GET DATA");
						
						//apiの応答を解析する
						if (readCallBackPopupWindowData(callBackData)) {
							ApiTraceLog.LogD(getApplicationContext(),
									"getPopupWindowData：RESOLVE DATA");
							break;
						} else {
							ApiTraceLog.LogD(getApplicationContext(),
									"getPopupWindowData：NOT RESOLVE DATA");
							//エラー表示
							publishProgress(DIALOG_APPLI_ERROR);
						}

					} else {
						// When connectRetryCount equals 4, the error dialog is shown instead of
						// the retry prompt.
						if (connectRetryCount == 4) {
				            //接続に失敗しました。
							publishProgress(DIALOG_CONNECT_ERROR);

						} else {
							// 接続に失敗しました。再接続しますか？
	                        publishProgress(DIALOG_CONNECT_RETRY);
						}
					}
				} catch (JSONException e) {
				    //ログ書き込み
			        FuncSendError.writeLog(getApplicationContext(),e);
		            // 不正なポップアップウィンドウ情報
		            publishProgress(DIALOG_DATA_ERROR);
				} catch (Exception e) {
				    //ログ書き込み
			        FuncSendError.writeLog(getApplicationContext(),e);
					// 不正なポップアップウィンドウ情報
					publishProgress(DIALOG_DATA_ERROR);
				}
				//ダイアログ待機
		        if(!waitDialog()) return;
			}
			ApiTraceLog.LogD(getApplicationContext(), "getPrologData：END");
		}
		
		/**ポップアップウィンドウのDL情報の取得 
		 * 
		* @throws JSONException 
		 * @throws UnsupportedEncodingException */
		protected boolean readCallBackPopupWindowData(byte[] popupWindowBinaryData) throws UnsupportedEncodingException, JSONException {
			JSONObject popupWindowData = null;
			boolean result = false;
			try {
				// A null JSON object makes this return false, which leads to dialog 3.
				popupWindowData = ApiCreateWiget.returnEncodingCode(popupWindowBinaryData);
				
				if(popupWindowData != null){
					// A missing key leaves popupWindowUrl null, so clickAction shows the home
					// screen instead of the popup.
					popupWindowUrl = popupWindowData.optString("link_url", null);
					// Stored in a static field of FuncPopUpWindow, where the saved-id check reads
					// it.
					FuncPopUpWindow.PopupWindowId = popupWindowData.optString("popup_window_id");
					
					ApiTraceLog.LogV(getApplicationContext(), "************getStatus************");
					ApiTraceLog.LogV(getApplicationContext(), "popupWindowUrl:" + popupWindowUrl);
					ApiTraceLog.LogV(getApplicationContext(), "popupWindowIdList:" +  FuncPopUpWindow.PopupWindowId);
					ApiTraceLog.LogV(getApplicationContext(), "*********************************");
					
					result = true;
				}else{
					result = false;
				}
			} catch (Throwable e) {
				throw e;
			}
			return result;
		}
	}

	/*
	 * ファイナライズ処理
	 */
	@Override
	protected void finishActivity() {
		// Also cleans up the popup views when the activity finishes without the popup being
		// closed.
		super.finishActivity();
		
		// ポップアップウィンドウを閉じる ボタンを削除
		ApiUtility.cleanupView(buttonClosePopupWindow);
		buttonClosePopupWindow = null;
		
		//ポップアップウィンドウFrameLayoutを削除
		ApiUtility.cleanupView(frameLayoutPopupWindow);
	}
	
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}




	/**********************************
	 * ポップアップウィンドウ画面の表示  *
	 **********************************/
	@SuppressLint("SetJavaScriptEnabled")
	protected void popupWindowDrawable(){
		ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：popupWindowDrawable：START");
		//setInflaterを追加する
		setInflaterPopupWindow();
		
		//ポップアップウィンドウを閉じる ボタンの画面表示
		buttonClosePopupWindow = (ImageButton) findViewById(R.id.buttonClosePopupWindow);
		//Buttonクリックリスナーを設定
	    buttonClosePopupWindow.setOnClickListener(getButtonOnClickListener());
	    // The touch listener routes to touchAction, which swaps the pressed and normal close
	    // image.
	    buttonClosePopupWindow.setOnTouchListener(getButtonOnTouchListener());
				
		//ポップアップウィンドウを読み込むWebViewを作成
		popupWindowWebView = createDefaultSettingWebView(R.id.PopupWindowWebView);		    
		popupWindowWebView.setVerticalScrollBarEnabled(true);
		popupWindowWebView.requestFocus(View.FOCUS_DOWN);
		popupWindowWebView.setWebViewClient(createPopupWindowWebViewClient());

		//ポップアップウィンドウWebViewにURLを渡す		
		ApiTraceLog.LogE("ポップアップウィンドウ画面表示");
		// link_url is relative: it is appended to define.URL_DOMAIN.
		popupWindowWebView.loadUrl(define.URL_DOMAIN+popupWindowUrl);
        // Shown together with the popup and hidden again when the close button is pressed.
        blackPermeationBg.setVisibility(View.VISIBLE);
		
        ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：popupWindowDrawable：end");
	}
	
	/**
	 * ポップアップウィンドウFrameLayoutを削除する
	 */
	protected void removeInflaterPopupWindow(){
		frameLayoutPopupWindow.setVisibility(UnityPlayerProxyActivitya.a);
		// Detached from frameLayoutTop and nulled; the null check in closePopupWindowPage relies
		// on this.
		frameLayoutTop.removeView(frameLayoutPopupWindow);
		frameLayoutPopupWindow = null;
	}

	/**
	 * ポップアップウィンドウ画面をInflaterすることで追加する
	 */
	protected void setInflaterPopupWindow(){
		
		//ポップアップウィンドウ用FrameLayoutの生成
		frameLayoutPopupWindow = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.view_dl_popup_window, null);
		frameLayoutTop.addView(frameLayoutPopupWindow);
		frameLayoutPopupWindow.setVisibility(View.VISIBLE);
		
	}
	
	/**ボタン押下時に呼び出されるメソッド.<br>
	 */
	@Override
	public void touchAction(View view, MotionEvent event) {	
		super.touchAction(view, event);

		// Views without a drawable are ignored before any bitmap swap.
		if (((ImageButton) view).getDrawable() == null) {
			return;
		}

		Bitmap buttonClose = null;
		
		if (view == buttonClosePopupWindow) {
			// ACTION_DOWN shows the pressed image and ACTION_UP restores the normal one; other
			// actions leave the image unchanged.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				buttonClose = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(),R.drawable.button_close));
				((ImageButton) view).setImageBitmap(buttonClose);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				buttonClose = ApiBitmapByte.getBitmap(getApplicationContext(),R.drawable.button_close);
				((ImageButton) view).setImageBitmap(buttonClose);
			}
		}
	}
}
