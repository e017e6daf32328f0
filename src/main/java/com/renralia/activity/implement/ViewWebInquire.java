/*
 * Shows an inquiry web page in a WebView whose URL is define.url_inquire with the app user id from
 * ApiPreferences filled in. create calls initActivity, which runs initSetting (empty here) and
 * then activateWebview. After that, the client from createWebViewClient controls what the user
 * sees. It keeps the view hidden on load errors, shows an indicator while in-screen pages load,
 * and sends link taps to another screen or reloads them in place. webDisplayFlag,
 * webLoadFailedFlag and webReadRetryCount belong to the base class and are shared by these
 * callbacks.
 */
package com.renralia.activity.implement;

import android.graphics.Bitmap;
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

public class ViewWebInquire extends VLViewWebActivity {

	/**
	 * Prefixed to every trace log line and returned by getViewName.
	 */
	private static final String VIEW_NAME = "インクワイア画面";
	
	static {
		UnityPlayerProxyActivitya.a();
	}
	
	@Override
	protected void initScreenDrawable() {

	}

	@Override
	protected void initActivity() {
		
		initSetting();
		
		activateWebview();
	}
	
	@Override
	protected void initSetting() {
		
	}
	
	@Override
	protected void activateWebview() {
		
		// This reuses the FAQ layout's WebView id. The user id from preferences fills the format
		// placeholder, so each user gets their own URL.
		createWebView(R.id.otherFaqWebView, String.format(define.url_inquire, ApiPreferences.loadAplUid(getApplicationContext())));
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_menu_other_faq;
	}
	
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}
	
	@Override
	protected WebViewClient createWebViewClient() {
		
		return new WebViewClient() {
			
			static {
				UnityPlayerProxyActivitya.a();
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：START");
				// エラー時
				webView.setVisibility(View.INVISIBLE);
				// 各フラグをリセット
				webLoadFailedFlag = true;
				// Clearing this keeps onPageFinished from making the hidden view visible again
				// after the failed load.
				webDisplayFlag = false;
				// 読込失敗時ダイアログ生成
				if (webReadRetryCount < 5) {
					// Below 5 recorded retries the retry dialog is offered. For example, a count
					// of 4 gives the retry dialog and a count of 5 gives the error dialog.
					callDialog(DIALOG_CONNECT_RETRY, failingUrl);
				} else {
					callDialog(DIALOG_CONNECT_ERROR, failingUrl);
				}
				
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：END");
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：START");
				
				int viewId = getNextViewId(url);
				
				// An id of 0 means the URL stays on this screen, so only then is the loading
				// indicator shown.
				if (viewId == 0) {
					setCustomIndicator();
				}
				
				// errorとindicator表示中は表示しないフラグ
				if (!webLoadFailedFlag) {
					webDisplayFlag = true;
				}
				
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：END");
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：START");
				
				int viewId = getNextViewId(url);
				
				// 他画面へ遷移
				if (viewId != 0) {
					moveNextActivity(viewId);
				} else {
					// 自画面遷移再読込
					webView.loadUrl(url);
				}
				
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
				
				// Returning true stops the WebView's own navigation, because this method has
				// already opened another screen or called loadUrl itself.
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：START");
					
				if (webDisplayFlag) {
					
					if (webView != null) {
						webView.setVisibility(View.VISIBLE);
					}
					
					// インジケータ非表示
					if (getNextViewId(url) == 0) {
						// Only in-screen URLs remove the indicator, matching the condition that
						// set it in onPageStarted.
						removeCustomIndicator();
					}
				}
				
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：END");
			}
		};
	}
	
	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}

	@Override
	public void destroy() {
		finishActivity();
	}

}
