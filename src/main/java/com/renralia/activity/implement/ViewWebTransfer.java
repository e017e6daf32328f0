/*
 * Shows a data-transfer page in a WebView and decides where each link the page opens should go.
 * Creation runs initActivity, which calls the empty initSetting and then activateWebview; that
 * builds the start URL from define.url_data_transfer and the stored app uid. The custom
 * WebViewClient shares inherited state with the base screen: urlBackUp is the last requested URL,
 * reused by the error dialogs, and webDisplayFlag and webLoadFailedFlag decide whether a finished
 * page is made visible. A link either jumps to another screen, opens a mail app, stores a new uid
 * taken from the transfer URL, or loads in the same WebView.
 */
package com.renralia.activity.implement;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.VLViewWebActivity;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;

/**
 * データ引き継ぎ画面
 */
public class ViewWebTransfer extends VLViewWebActivity {

	/** このアクティビティの画面名称 */
	private static final String VIEW_NAME = "データ引き継ぎ画面";
	/** 現在のシーズンID */
	private int nowSeasonId = 1;
	/** 現在選択中のキャラID */
	private int nowSelectGStoryTypeId = 1;
	/** 戻り先シナリオID格納バッファ */
	private String callBackScenarioId = null;
	/** 戻り先ジャンルID格納バッファ */
	private String callBackGenreId = null;

	static {
		UnityPlayerProxyActivitya.a();
	}
	
	@Override
	protected int getLayoutId(){
		return R.layout.view_dl_transfer;
	}
	
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}
	
	/**
	 * 生成処理
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}
	
	@Override
	protected void initActivity(){
        initSetting();
        activateWebview();
	}
	
	/** 表示内容初期化処理 */
	@Override
	protected void initSetting() {
		
	}
	
	/**
	 * 各画像の設定処理
	 */
	@Override
	protected void initScreenDrawable() {
		
	}
	
	@Override
	protected void activateWebview(){
		// The format placeholder is filled with the uid saved in preferences, and the result is
		// kept in urlBackUp so that an error on this first load can offer a retry of the same URL.
		urlBackUp = String.format(define.url_data_transfer, ApiPreferences.loadAplUid(getApplicationContext()));
		createWebView(R.id.transferWebView, urlBackUp);
	}
	
	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			static {
				UnityPlayerProxyActivitya.a();
			}

			@Override
			public void onPageStarted(WebView wv, String url , Bitmap favicon) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：START");
				
				// A next-view id of 0 means the URL stays on this screen, so the loading indicator
				// is shown only then; onPageFinished removes it under the same test, which keeps
				// the show and remove calls paired.
				if( getNextViewId( url ) == 0 ) {
		          	setCustomIndicator();
		        }
		        // While webLoadFailedFlag is true the display flag is not set again, so a page
		        // started after an error stays hidden in onPageFinished.
		        if( webLoadFailedFlag != true ) {
		        	webDisplayFlag = true;
		        }
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：END");
			}
			
			@Override
			public void onPageFinished(WebView wv, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：START");
				if( webDisplayFlag == true ) {
					if( webView != null ) {
						webView.setVisibility(View.VISIBLE);
					}
					if( getNextViewId( url ) == 0 ) {
						removeCustomIndicator();
			        }
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：END");
			}
			
			// リンク先を同じwebviewから読み込むためにOverride
			@Override
			public boolean shouldOverrideUrlLoading(WebView wv, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：START");
				// Saved before branching so that if this load fails, onReceivedError hands this
				// URL to the retry dialog.
				urlBackUp = url;
				final int nextViewId = getNextViewId( url );
		        if( nextViewId != 0 ) {
		        	moveNextActivity(nextViewId);
		        } else {
		        	if (url.startsWith("mailto:")) {
		        		Uri uri = Uri.parse(url);
		        		Intent i = new Intent(Intent.ACTION_SENDTO, uri);
		        		try {
		        			multiStartActivity(i);
		        		} catch (ActivityNotFoundException e) {
		        			// メールアプリが無い場合はこの画面に留まる
		        			return true;
		        		}
		        		
		        		// Reached only when starting the mail activity did not throw; the screen
		        		// then closes.
		        		finishIncludeUnity();
		        	} else {
		        		if( url.indexOf(define.URL_DOMAIN + "/cgi-bin/appli/view_user_transfer.cgi?transfer_uid=") != -1 ) {
		        			// The URL must contain old_uid=, since element 1 of the split is read;
		        			// for a query ending transfer_uid=X&old_uid=ABC&k=1, this split gives
		        			// ABC&k=1, the split on & gives ABC, and ABC is saved as the app uid.
		        			String[] urlParts = url.split("old_uid=");
		        			String[] oldUidParts = urlParts[1].split("&");
		        			ApiPreferences.saveAplUid(getApplicationContext(), oldUidParts[0]);
		        			// 引き継ぎ先のURLはWebView側に読み込ませる
		        			return false;
		        		} else {
		        			// 呼び出ししている場合には、WebViewで読み込む
		        			webView.loadUrl(url);
		        		}
		        	}
		        }
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：START");
				// Hiding the view and setting webDisplayFlag false with webLoadFailedFlag true
				// keeps the failed content hidden through later page callbacks.
				webView.setVisibility(View.INVISIBLE);
		        webLoadFailedFlag = true;
		        webDisplayFlag = false;
		        // Below 5 retries the retry dialog is shown for urlBackUp; at 5 or more only the
		        // connection-error dialog appears.
		        if( webReadRetryCount < 5 ) {
		        	callDialog(DIALOG_CONNECT_RETRY, urlBackUp );
		        } else {
		        	callDialog(DIALOG_CONNECT_ERROR, urlBackUp );
		        }
	        	
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：END");
		    }
		};
	}
	
	// ======================================================================================================
	// setter / getter わざわざ用意
	// ======================================================================================================
	protected int getNowGStoryTypeId() {
		return nowSelectGStoryTypeId;
	}

	protected void setNowGStoryTypeId(int nowSelectGStoryTypeId) {
		this.nowSelectGStoryTypeId = nowSelectGStoryTypeId;
	}

	protected int getNowSeasonId() {
		return nowSeasonId;
	}

	protected void setNowSeasonId(int nowSeasonId) {
		this.nowSeasonId = nowSeasonId;
	}
	protected String getCallBackScenarioId() {
		return callBackScenarioId;
	}
	
	protected void setCallBackScenarioId(String callBackScenarioId) {
		this.callBackScenarioId = callBackScenarioId;
	}
	
	protected String getCallBackGenreId() {
		return callBackGenreId;
	}
	
	protected void setCallBackGenreId(String callBackGenreId) {
		this.callBackGenreId = callBackGenreId;
	}
	
	@Override
	public void destroy(){
		finishActivity();
	}
}
