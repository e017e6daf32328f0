/*
 * Shows a fixed web page in a full-screen WebView and lets the page send the user home.
 * activateWebview loads the address from define.generic_web_view. The WebViewClient shows a custom
 * indicator while a page loads, and on failure hides the page and offers a retry or error dialog.
 * A link whose view_id parameter is 1 goes to the home screen through createIntent; any other link
 * loads in the same WebView.
 */
package com.renralia.activity.implement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.VLViewWebActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;

public class ViewWebGeneric extends VLViewWebActivity {

	static {
		UnityPlayerProxyActivitya.a();
	}

	// 画面ＩＤ
	private static final String VIEW_NAME = "汎用的のWEBVIEW画面";

	// transision so ID
	private static final int GO_TO_HOME = 1;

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
		return R.layout.view_dl_full_view;
	}

	@Override
	protected void initActivity() {
		initSetting();
		activateWebview();
	}

	@Override
	protected void finishActivity() {
		super.finishActivity();
		setActivity(null);
	}

	@Override
	protected void initSetting() {
		// The instance set here is reset to null in finishActivity after the base cleanup.
		setActivity(this);
	}

	@Override
	protected void initScreenDrawable() {

	}

	@Override
	protected void activateWebview() {
		
		// String.format is called with no arguments, so the template must contain no specifier
		// that needs one; a literal %% comes out as a single %.
		this.createWebView(R.id.fullWebView, String.format(define.generic_web_view));
		
	}

	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			static {
				UnityPlayerProxyActivitya.a();
			}

			public void onPageFinished(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPageFinished：START");

				// The page becomes visible only if onPageStarted set the flag and no error has
				// cleared it since.
				if (webDisplayFlag) {
					if (webView != null) {
						webView.setVisibility(View.VISIBLE);
					}
					// カスタムインジケータの除去
					removeCustomIndicator();
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPageFinished：END");
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPageStarted：START");
				// カスタムインジケータの設定
					setCustomIndicator();

				// A load error sets webLoadFailedFlag, and this class never clears it, so later
				// pages stay hidden after the first failure.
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
					// Counts below 5 offer a retry; once the count reaches 5, the error dialog is
					// shown.
					callDialog(DIALOG_CONNECT_RETRY, failingUrl);
				} else {
					callDialog(DIALOG_CONNECT_ERROR, failingUrl);
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onReceivedError：END");

			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "shouldOverrideUrlLoading：START");

				String viewId = ApiUtility.getParameterValue(url, "view_id");
				// Only the exact string "1" matches GO_TO_HOME; a missing parameter gives no
				// match, and the link loads in place.
				if ("1".equals(viewId)) {
					moveNextActivity(GO_TO_HOME);
				} else {
					webView.loadUrl(url);
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "shouldOverrideUrlLoading：END");
				// Returning true keeps the WebView from loading the link itself.
				return true;
			}
		};
	}

	/**
	 * 飛び先インテント作成
	 */
	@Override
	protected Intent createIntent(int viewId) {

		Intent intent = null;

		switch (viewId) {
		case GO_TO_HOME:
			// The home intent is tagged with GENERICWEB as its source; ids that match no case use
			// the base mapping.
			intent = ViewEnum.HOME.getIntent(getApplicationContext());
			intent.putExtra("put_extra_from_activity", ViewEnum.GENERICWEB);
			break;
		default:
			intent = super.createIntent(viewId);
			break;
		}

		return intent;
	}
}
