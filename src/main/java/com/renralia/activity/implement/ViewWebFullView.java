/*
 * Loads a URL supplied by the caller into a full-screen WebView and routes the links that page
 * opens. initSetting takes the URL from the launching intent's extras, and activateWebview copies
 * it into urlBackUp before loading it. shouldOverrideUrlLoading updates urlBackUp for each link.
 * It then sends image-download links to a save dialog, links with a nonzero view id to another
 * screen, market: links to the store app, and all other links back into the WebView. On a load
 * error, the retry or error dialog is given urlBackUp, the last URL handled, rather than the
 * failing URL.
 */
package com.renralia.activity.implement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.VLViewWebActivity;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.tokso.R;

import java.util.regex.Pattern;

public class ViewWebFullView extends VLViewWebActivity {

	static {
		UnityPlayerProxyActivitya.a();
	}

	// 画面ＩＤ
	private static final String VIEW_NAME = "全画面WebView";

	// 呼び出しもとからの呼び出された場合セットされる
	private String viewUrl = null;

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
		// Clearing viewUrl after the base cleanup keeps a finished instance from holding on to the
		// last caller's URL.
		viewUrl = null;
		setActivity(null);
	}

	@Override
	protected void initSetting() {
		// Without extras, or without the key, viewUrl stays null, and that null is what
		// activateWebview passes to createWebView.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// 呼び出しもとからの引数を受け取る
			this.viewUrl = extras.getString("put_extra_full_view_url");
		}

		setActivity(this);
	}

	@Override
	protected void initScreenDrawable() {

	}

	@Override
	protected void activateWebview() {
		// urlBackUp is set here first so that an error on the opening page can offer that page for
		// retry.
		this.urlBackUp = this.viewUrl;
		this.createWebView(R.id.fullWebView, this.viewUrl);
	}

	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			static {
				UnityPlayerProxyActivitya.a();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPageFinished：START");

				if (webDisplayFlag) {
					if (webView != null) {
						webView.setVisibility(View.VISIBLE);
					}
					// カスタムインジケータの除去
					int nextViewId = getNextViewId(url);
					if (nextViewId == 0) {
						removeCustomIndicator();
					}
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPageFinished：END");
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPageStarted：START");
				// カスタムインジケータの設定
				int nextViewId = getNextViewId(url);
				if (nextViewId == 0) {
					setCustomIndicator();
				}

				if (!webLoadFailedFlag) {
					webDisplayFlag = true;
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPageStarted：END");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onReceivedError：START");

				webView.setVisibility(View.INVISIBLE);
				webLoadFailedFlag = true;
				webDisplayFlag = false;

				// 再読込回数に応じてリトライ／再起動ダイアログを表示
				if (webReadRetryCount < 5) {
					// The dialog gets the last URL set in activateWebview or
					// shouldOverrideUrlLoading, not failingUrl; counts 0 to 4 get the retry
					// dialog, and 5 or more get the error dialog.
					callDialog(DIALOG_CONNECT_RETRY, urlBackUp);
				} else {
					callDialog(DIALOG_CONNECT_ERROR, urlBackUp);
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onReceivedError：END");

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "shouldOverrideUrlLoading：START");
				// The URL is recorded before any branch runs, so even a link that goes to a dialog
				// or another screen becomes the retry target.
				urlBackUp = url;

				// The pattern is compiled on each call, and matches() needs the whole URL to fit
				// it, not just part of it.
				Pattern patt = Pattern.compile(URL_DOWNLOAD_IMAGES);
				if (patt.matcher(url).matches()) {
					callDialog(DIALOG_STILL_SAVE, url);
					ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "shouldOverrideUrlLoading：END");

				} else {
					int nextViewId = getNextViewId(url);
					if (nextViewId != 0) {
						moveNextActivity(nextViewId);
					} else {
						// Any market: link opens the same fixed store page for this app, whatever
						// package the link names; the flags start it in a new task.
						if (url.startsWith("market:"))
						{
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id=com.renralia.g.tokso"));
							intent.setFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP | Intent. FLAG_ACTIVITY_NEW_TASK );
							multiStartActivity(intent);
						}
						else
						{
							ApiTraceLog.LogD(getApplicationContext(), "URL:"+url);
							webView.loadUrl(url);
						}
					}
					ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "shouldOverrideUrlLoading：END");
				}
				// Every branch returns true, so the WebView never loads a link on its own.
				return true;
			}
		};
	}

}
