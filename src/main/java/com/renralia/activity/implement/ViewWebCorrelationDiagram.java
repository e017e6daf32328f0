/*
 * Shows a correlation diagram web page in a full-screen WebView and sends one kind of link back to
 * a native screen. At start, initSetting reads season, season-character and genre ids from the
 * launching intent, then activateWebview builds the page URL from the stored app uid and loads it.
 * The WebViewClient shows a custom indicator while a page loads and reveals the page when it
 * finishes; on a load error it hides the page and offers a retry or error dialog. A link whose
 * view_id parameter is 15 goes to the roadmap screen through createIntent, which forwards the ids
 * read at start.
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
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;

public class ViewWebCorrelationDiagram extends VLViewWebActivity {

	static {
		UnityPlayerProxyActivitya.a();
	}

	/** 前画面から设定 */
	private int  nowSeasonId       = 1;
	/** 暂时不使用 */
	private int  nowStoryId        = 1;
	/** 前画面から设定 */
	private int  nowSeasonCharaId  = 1;
	/** 前画面から设定 */
	private int returnGenreId      = 1;

	// 画面ＩＤ
	private static final String VIEW_NAME = "相関図画面";

	// transision so ID
	private static final int     GO_TO_ROADMAP          = 15;

	// set & get

	protected int getNowSeasonId() {
		return nowSeasonId;
	}

	protected void setNowSeasonId(int nowSeasonId) {
		this.nowSeasonId = nowSeasonId;
	}

	protected int getNowStoryId() {
		return nowStoryId;
	}

	protected void setNowStoryId(int nowStoryId) {
		this.nowStoryId = nowStoryId;
	}

	protected int getNowSeasonCharaId() {
		return nowSeasonCharaId;
	}

	protected void setNowSeasonCharaId(int nowSeasonCharaId) {
		this.nowSeasonCharaId = nowSeasonCharaId;
	}

	protected int getReturnGenreId() {
		return returnGenreId;
	}

	protected void setReturnGenreId(int returnGenreId) {
		this.returnGenreId = returnGenreId;
	}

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
		// 初期設定
		initSetting();

		// WEBを新規作成
		activateWebview();
	}

	@Override
	protected void initSetting() {
		setActivity(this);

		// A missing key yields 0 from Bundle.getInt, so when extras exist but one key is absent
		// that field becomes 0 instead of keeping its default of 1; with no extras at all, all
		// three fields stay 1.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			setNowSeasonId(extras.getInt("put_extra_season_id"));
			setNowSeasonCharaId(extras.getInt("put_extra_season_chara_id"));
			setReturnGenreId(extras.getInt("put_extra_genre_id"));
		}
	}

	@Override
	protected void initScreenDrawable() {

	}

	@Override
	protected void finishActivity() {
		super.finishActivity();
		setActivity(null);
	}

	@Override
	protected void activateWebview() {

		String aplUid = ApiPreferences.loadAplUid(getApplicationContext());
		// The template gets the uid and a literal 1 as its second argument; nowStoryId is not
		// passed.
		String uri = String.format(define.url_correlation_diagram,aplUid, 1);
		ApiTraceLog.LogD(getApplicationContext(), uri);
		this.createWebView(R.id.fullWebView, uri);
	}

	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {

			static {
				UnityPlayerProxyActivitya.a();
			}

			public void onPageFinished(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPageFinished：START");

				// webDisplayFlag is set only in onPageStarted and is cleared on error, so a page
				// that failed stays hidden and keeps its indicator.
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

				// Once an error has set webLoadFailedFlag, later page starts no longer mark the
				// page displayable; nothing in this class clears that flag.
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
					// Counts 0 to 4 offer the retry dialog; at a count of 5 or more the error
					// dialog is shown instead.
					callDialog(DIALOG_CONNECT_RETRY, failingUrl);
				} else {
					callDialog(DIALOG_CONNECT_ERROR, failingUrl);
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onReceivedError：END");

			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "shouldOverrideUrlLoading：START");
				String viewId = ApiUtility.getParameterValue(url, "view_id");
				// Only the exact string "15" matches GO_TO_ROADMAP; a missing view_id or any other
				// value reloads the URL in this WebView.
				if ("15".equals(viewId)) {
					moveNextActivity(GO_TO_ROADMAP);
				} else {
					webView.loadUrl(url);
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "shouldOverrideUrlLoading：END");
				// Returning true stops the WebView from loading the URL itself, so every
				// navigation goes through the branch above.
				return true;
			}
		};
	}

	/**
	 * 飛び先インテント作成
	 */
	protected Intent createIntent(int viewId) {

		Intent intent = null;

		switch (viewId) {
		case GO_TO_ROADMAP:
			// The ids read in initSetting are forwarded under the same keys, together with extras
			// that name this screen as the source.
			intent = ViewEnum.ROADMAP.getIntent(getApplicationContext());
			intent.putExtra("put_extra_from_activity", ViewEnum.CORRELATION);
			intent.putExtra("put_extra_season_id", this.getNowSeasonId());
			intent.putExtra("put_extra_season_chara_id", this.getNowSeasonCharaId());
			intent.putExtra("put_extra_genre_id", this.getReturnGenreId());
			intent.putExtra("put_extra_from_Correlation", true);
			break;
		default:
			// Other ids fall back to the base class mapping.
			intent = super.createIntent(viewId);
			break;
		}

		return intent;
	}
}
