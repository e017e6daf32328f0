/*
 * Shows the maintenance page from the fixed define.url_maintenance address in the maintenance
 * layout's WebView. Startup runs create, then initActivity, then initSetting (which does nothing),
 * and then activateWebview. From there, the WebViewClient callbacks and the base-class fields
 * webDisplayFlag, webLoadFailedFlag and webReadRetryCount decide visibility. An error hides the
 * page and opens a retry or error dialog. A page start arms display and may show the indicator. A
 * finished page is revealed only if display is still armed.
 */
package com.renralia.activity.implement;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.VLViewWebActivity;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;

public class ViewWebMaintenance extends VLViewWebActivity {

	private static final String VIEW_NAME = "メンテナンス画面";
	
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
		
		// Unlike the inquiry and FAQ screens, this URL takes no user id and is passed as is.
		createWebView(R.id.maintenanceWebView, define.url_maintenance);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_maintenance;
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
				// Display is disarmed so a later onPageFinished for this load leaves the view
				// invisible.
				webDisplayFlag = false;
				// 読込失敗時ダイアログ生成
				if (webReadRetryCount < 5) {
					// Retry is offered while webReadRetryCount is under 5. From 5 on, only the
					// connection error dialog appears.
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
				
				// getNextViewId returns 0 for URLs that stay on this screen, and only those show
				// the indicator.
				if (viewId == 0) {
					setCustomIndicator();
				}
				
				// errorとindicator表示中は表示しないフラグ
				if (!webLoadFailedFlag) {
					// After a failure the flag stays false, so later pages are not revealed by
					// onPageFinished.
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
					// A non-zero id means the link leads to another screen, which is opened
					// instead of loading the URL here.
					moveNextActivity(viewId);
				} else {
					// 自画面遷移再読込
					webView.loadUrl(url);
				}
				
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
				
				// true tells the WebView this method has fully handled the navigation.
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
						// Same 0 check as onPageStarted, so the indicator is removed only where it
						// was set.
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
