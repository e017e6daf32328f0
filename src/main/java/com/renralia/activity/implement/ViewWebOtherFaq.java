/*
 * Loads the other-questions FAQ page by filling define.url_other_faq with the app user id stored
 * in preferences, and shows it in the FAQ layout's WebView. create leads to initActivity, which
 * runs the empty initSetting before activateWebview. The anonymous WebViewClient then works with
 * base-class state: an error sets webLoadFailedFlag, clears webDisplayFlag and picks a dialog by
 * webReadRetryCount. A page start arms display unless a failure happened. A finish reveals the
 * view and drops the indicator. Link taps are routed by getNextViewId.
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

public class ViewWebOtherFaq extends VLViewWebActivity {

	private static final String VIEW_NAME = "その他の質問画面";
	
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

		// The user id from ApiPreferences goes into the format string's placeholder, so the page
		// address differs per user.
		createWebView(R.id.otherFaqWebView, String.format(define.url_other_faq,ApiPreferences.loadAplUid(getApplicationContext())));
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
				// Without clearing this, onPageFinished would make the hidden view visible again
				// after an error.
				webDisplayFlag = false;
				// 読込失敗時ダイアログ生成
				if (webReadRetryCount < 5) {
					// The dialog depends on the count: for example, 3 gives the retry dialog and 5
					// or more gives the error dialog.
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
				
				// 0 marks a URL handled inside this screen, which is the only case where the
				// indicator is shown.
				if (viewId == 0) {
					setCustomIndicator();
				}
				
				// errorとindicator表示中は表示しないフラグ
				if (!webLoadFailedFlag) {
					// This is skipped once webLoadFailedFlag is set, so a failed screen stays
					// hidden.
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
					// Any non-zero id opens the matching screen through the base class instead of
					// loading the URL.
					moveNextActivity(viewId);
				} else {
					// 自画面遷移再読込
					webView.loadUrl(url);
				}
				
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
				
				// Always true, since both branches handle the URL themselves and the WebView must
				// not load it again.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：START");
				
				if (webDisplayFlag) {
					
					// The null check guards the reveal when webView has not been set.
					if (webView != null) {
						webView.setVisibility(View.VISIBLE);
					}
					
					// インジケータ非表示
					if (getNextViewId(url) == 0) {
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
