/*
 * Shows the personal-information page and links it to mail registration. initSetting reads from
 * the launching Intent's extras which screen to return to and, for the mail_preread case, a story
 * type id and a scenario id. activateWebview then loads the fixed define.url_personal_info. When a
 * tapped URL's next-view id equals UnityPlayerProxyActivitya.k, shouldOverrideUrlLoading chooses
 * one of two negative ids based on that return name. The overridden createIntent turns those ids
 * into mail registration Intents that carry the two stored ints. The error, start and finish
 * callbacks manage visibility with the base-class flags in the same way as the other web screens.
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
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;

public class ViewWebPersonalInfo extends VLViewWebActivity {

	private static final String VIEW_NAME = "個人情報画面";

	// メール登録画面への遷移ID
	protected static final int GO_TO_MAIL_SETTING = -1;
	// メール登録(プレリード)画面への遷移ID
	protected static final int GO_TO_MAIL_PREREAD = -2;
	
	/**
	 * The return target read from the extras; "mail_preread" is the only value that changes
	 * behaviour here.
	 */
	private String returnViewName = "";
	/**
	 * Stays 0 unless the screen was opened from mail_preread, and is passed on as is either way.
	 */
	private int gStoryTypeId = 0;
	private int scenarioId = 0;
	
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
		
		// getExtras is used without a null check, so a launching Intent must carry these extras.
		Bundle bundle = getIntent().getExtras();
		returnViewName = bundle.getString("put_extra_personal_info_back");
		// The constant is compared first, so a null return name counts as "not mail_preread"
		// without an exception.
		if ("mail_preread".equals(returnViewName)) {
			gStoryTypeId = bundle.getInt("put_extra_gstory_type_id");
			scenarioId = bundle.getInt("put_extra_scenario_id");
		}
	}
	
	@Override
	protected void activateWebview() {
		
		createWebView(R.id.personalInfoWebView, define.url_personal_info);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_personal_info;
	}
	
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}
	
	@Override
	protected Intent createIntent(int viewId) {
		
		ViewEnum nextEnum = null;
		// Only -1 and -2 are mapped here. Every other id leaves nextEnum null and falls through to
		// the base class.
		switch (viewId) {
		case GO_TO_MAIL_SETTING:
			nextEnum = ViewEnum.MAIL_RESIST;
			break;
		case GO_TO_MAIL_PREREAD:
			nextEnum = ViewEnum.MAIL_RESIST_PREREAD;
			break;
		}
		
		Intent intent = null;
		if (nextEnum == null) {
			intent = super.createIntent(viewId);
		} else {
			// Both mail screens receive the story type id and scenario id. For example, if the
			// screen was opened from a plain mail setting path, the ids are 0 and 0.
			intent = nextEnum.getIntent(getApplicationContext());
			intent.putExtra("put_extra_gstory_type_id", gStoryTypeId);
			intent.putExtra("put_extra_scenario_id", scenarioId);
		}
		return intent;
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
				// Clearing this keeps onPageFinished from revealing the view after the error.
				webDisplayFlag = false;
				// 読込失敗時ダイアログ生成
				if (webReadRetryCount < 5) {
					// The retry dialog appears below 5 recorded retries, and the error dialog at 5
					// or more.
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
				
				// A next-view id of 0 means the page stays on this screen, so only then is the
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
				
				// 戻り先に応じてメール登録画面へ遷移
				if (viewId == UnityPlayerProxyActivitya.k) {
					// With mail_preread the id -2 is used, otherwise -1; createIntent turns each
					// into its mail registration screen.
					if ("mail_preread".equals(returnViewName)) {
						moveNextActivity(GO_TO_MAIL_PREREAD);
					} else {
						moveNextActivity(GO_TO_MAIL_SETTING);
					}
				// 他画面へ遷移
				} else if (viewId != 0) {
					// Any other non-zero id is opened by the base class's own createIntent.
					moveNextActivity(viewId);
				} else {
					// 自画面遷移再読込
					webView.loadUrl(url);
				}
				
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
				
				// true means this method has already handled every tap, either by switching
				// screens or by calling loadUrl.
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
						// This uses the same 0 condition as onPageStarted, so only an indicator
						// that was shown gets removed.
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
