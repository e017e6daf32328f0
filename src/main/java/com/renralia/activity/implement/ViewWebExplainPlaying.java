/*
 * Shows the how-to-play page in a WebView and lets links in it open native screens.
 * activateWebview formats the page URL with the stored app uid and loads it into the
 * explain-playing view; initSetting has nothing to read. Each link is checked with getNextViewId:
 * a nonzero id leaves the page through moveNextActivity, and zero loads the link in place. The
 * same check gates the loading indicator, so the indicator is set and removed only for URLs that
 * stay in the WebView. Load errors hide the page and offer a retry or error dialog.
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

public class ViewWebExplainPlaying extends VLViewWebActivity {
	static {
		UnityPlayerProxyActivitya.a();
	}

	// 画面ＩＤ
	private static final String VIEW_NAME = "遊び方画面";


	// method

	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}

	@Override
	public void destroy() {
		finishActivity();
	}

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_explain_playing;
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
	protected void initScreenDrawable() {

	}

	@Override
	protected void activateWebview() {

		String aplUid = ApiPreferences.loadAplUid(getApplicationContext());
		String explainPlayingUrl = String.format(define.url_explain_playing, aplUid);

		this.createWebView(R.id.explainPlayingWebView, explainPlayingUrl);
	}

	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			static {
				UnityPlayerProxyActivitya.a();
			}

			public void onPageFinished(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPageFinished：START");

				if (webDisplayFlag) {
					if (webView != null) {
						webView.setVisibility(View.VISIBLE);
					}
					// カスタムインジケータの除去
					int nextViewId = getNextViewId(url);
					// A URL that getNextViewId maps to a nonzero id never set the indicator in
					// onPageStarted, so it is not removed here either.
					if (nextViewId == 0) {
						removeCustomIndicator();
					}
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPageFinished：END");
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPageStarted：START");
				// カスタムインジケータの設定
				int nextViewId = getNextViewId(url);
				if (nextViewId == 0) {
					setCustomIndicator();
				}

				// After a recorded load error the display flag stays false, which keeps
				// onPageFinished from showing the page.
				if (!webLoadFailedFlag) {
					webDisplayFlag = true;
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPageStarted：END");
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onReceivedError：START");

				webView.setVisibility(View.INVISIBLE);
				webLoadFailedFlag = true;
				webDisplayFlag = false;

				// 再読込回数に応じてリトライ／再起動ダイアログを表示
				if (webReadRetryCount < 5) {
					// Counts 0 to 4 give the retry dialog; from 5 on, the error dialog is shown.
					callDialog(DIALOG_CONNECT_RETRY, failingUrl);
				} else {
					callDialog(DIALOG_CONNECT_ERROR, failingUrl);
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onReceivedError：END");

			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "shouldOverrideUrlLoading：START");
				int nextViewId = getNextViewId(url);
				// A nonzero id goes straight to moveNextActivity; this class has no createIntent
				// of its own, so the inherited mapping decides the target.
				if (nextViewId != 0) {
					moveNextActivity(nextViewId);
				} else {
					webView.loadUrl(url);
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "shouldOverrideUrlLoading：END");
				// Returning true stops the WebView's own loading, which leaves the loadUrl call
				// above as the only path that loads a link.
				return true;
			}
		};
	}
}
