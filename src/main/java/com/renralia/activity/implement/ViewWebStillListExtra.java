/*
 * Shows the side-story still list for one story type in a WebView and turns link clicks inside the
 * page into screen changes. create runs initActivity, where initSetting must read the intent
 * extras before activateWebview builds the list URL. The WebViewClient from createWebViewClient
 * sends image-download links to a save dialog and view_id 10 and 9 links to other screens through
 * moveNextActivity and createIntent. Every other link goes back into the WebView. Season, story
 * type and genre are copied from the intent into outgoing intents, and destroy clears the activity
 * registration made at start-up.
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

import java.util.regex.Pattern;

public class ViewWebStillListExtra extends VLViewWebActivity{
	/**
	 * Each field starts at 1 and keeps that value only when the intent has no extras bundle; with
	 * a bundle, Bundle.getInt gives 0 for any key that is missing.
	 */
	private int nowSeasonId = 1;						//選択中のシーズンID
	private int nowGstoryTypeId = 1;					//選択中のgstory_type_id
	private int nowSelectStoryId = 1;					//選択中のstory_id(ABC選択時に使用)
	private int nowGenreId = 1;							//選択中のgenre_id
	// /----------------------------------------------------------------------------
	// /  private定数
	// /----------------------------------------------------------------------------
	private static final String VIEW_NAME = "スチル一覧(番外編)画面";
	
	/* viewの遷移制御 */
	private static final int GO_TO_ALBUM_STORY_SELECT = 10;		//スチル一覧(番外編)キャラ選択画面
	/**
	 * These codes are passed to moveNextActivity and matched in createIntent; codes the switch
	 * does not match go to the superclass.
	 */
	private static final int GO_TO_STORY_INTRO = 2;				//ストーリーイントロ画面

	static {
		UnityPlayerProxyActivitya.a();
	}
	
	// /------------------------------------------
	// / Activityライフサイクルメソッド
	// /------------------------------------------
	@Override
	public void create(Bundle savedInstanceState){
		initActivity();	// Activity初期化
	}
	@Override
	public void destroy(){
		finishActivity(); // Activity終了
	}

	// /------------------------------------------
	// / クラスオーバーライドメソッド
	// /------------------------------------------
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_album_list_extra;
	}
	@Override
	protected void initScreenDrawable() {
		//何もしない
	}
	/**
	 * initSetting must run first because activateWebview reads the story type id that it stores.
	 */
	@Override
	protected void initActivity() {
		// 初期設定を行う
		initSetting();

		// wevViewを作成する
		activateWebview();
	}
	@Override
	protected void initSetting() {
		// The registration made here is cleared again in finishActivity.
		setActivity(this);	// Activityを設定

		// Intentから受け取った情報を取得
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			setNowSeasonId(bundle.getInt("put_extra_season_id"));
			setNowGStoryTypeId(bundle.getInt("put_extra_gstory_type_id"));
			setNowStoryId(bundle.getInt("put_extra_story_id"));
			setNowGenreId(bundle.getInt("put_extra_genre_id"));
		}
	}
	/**
	 * Only the user id and the story type id go into the URL; the season and genre ids are used
	 * only as extras in createIntent.
	 */
	@Override
	protected void activateWebview() {
	
		// webViewを作成(webViewに読みこませたいURLを第2引数に入力)
		createWebView(R.id.albumExtraWebView, String
				.format(define.url_album_list_extra,
						ApiPreferences.loadAplUid(getApplicationContext()), getNowGStoryTypeId()));
	}
	@Override
	protected WebViewClient createWebViewClient() {
		// The callbacks share webDisplayFlag and webLoadFailedFlag with the superclass, so a
		// failed load keeps later pages from being shown.
		return new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：onPageStarted：START");

				String viewID = ApiUtility
						.getParameterValue(url, "view_id");

				// The indicator is skipped for image-download URLs and for view_id 10 and 9, which
				// shouldOverrideUrlLoading turns into a dialog or a screen change.
				if (!Pattern
						.matches(
								URL_DOWNLOAD_IMAGES,
								url)
						&& !"10".equals(viewID)
						&& !"9".equals(viewID)) {
					setCustomIndicator();
				}

				// Once a load has failed, later page starts leave display switched off.
				if (!webLoadFailedFlag) {
					webDisplayFlag = true;
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：onPageStarted：END");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：onPageFinished：START");

				
				if (webDisplayFlag) {
					// 表示フラグを切り替える
					if (webView != null) {
						webView.setVisibility(View.VISIBLE);
					}

					String viewID = ApiUtility
							.getParameterValue(url, "view_id");

					// This is the same test as in onPageStarted, so the indicator is removed only
					// where it may have been shown.
					if (!Pattern
							.matches(
									URL_DOWNLOAD_IMAGES,
									url)
							&& !"10".equals(viewID)
							&& !"9".equals(viewID)) {
						removeCustomIndicator();
					}
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：onPageFinished：END");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：onReceivedError：START");

				// Hides the page and marks the load as failed so that later onPageStarted calls do
				// not turn display back on.
				webView.setVisibility(View.INVISIBLE);
				webLoadFailedFlag = true;
				webDisplayFlag = false;

				// With a retry count below five the retry dialog gets the failing URL; from five
				// on, the error dialog is shown instead.
				if (webReadRetryCount < 5) {
					callDialog(DIALOG_CONNECT_RETRY, failingUrl);
				} else {
					callDialog(DIALOG_CONNECT_ERROR, failingUrl);
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：onReceivedError：END");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：shouldOverrideUrlLoading：START");

				// URLからViewIDを取得
				String viewID = ApiUtility.getParameterValue(url,
						"view_id");

				// Image-download links open the save dialog and are never loaded; view_id 10 opens
				// the character selection, 9 opens the story intro, and any other link is loaded
				// into this WebView directly.
				if (Pattern.matches(URL_DOWNLOAD_IMAGES, url)) {
					callDialog(DIALOG_STILL_SAVE, url);

					ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
							+ " ：shouldOverrideUrlLoading：END");
				} else {
					// 別viewへ遷移
					if ("10".equals(viewID)) {
						// スチル一覧（番外編）キャラ選択画面へ遷移
						moveNextActivity(GO_TO_ALBUM_STORY_SELECT);
						
					} else if ("9".equals(viewID)) {
						// ストーリーイントロへ遷移
						moveNextActivity(GO_TO_STORY_INTRO);
						
					} else {
						// 該当ページがない場合は直接読み込み
						webView.loadUrl(url);
					}

					ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
							+ " ：shouldOverrideUrlLoading：END");
				}

				// Returning true for every URL stops the WebView from loading anything itself, so
				// each load goes through the branches above.
				return true;
			}
		};
	}

	@Override
	protected Intent createIntent(int viewId) {
		// Each case builds its intent from ViewEnum and copies the stored selection into the
		// extras; unmatched codes go to the superclass.
		Intent intent = null;
		switch (viewId) {
		case GO_TO_ALBUM_STORY_SELECT:
			//---------------------------
			//  スチル一覧(番外編)キャラ選択画面へ遷移する。
			//---------------------------
			intent = ViewEnum.ALBUM_STORY_SELECT.getIntent(getApplicationContext());
			// 次の画面に渡す内容をセットする
			intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
			// Both targets receive the same three ids: story type, season and genre.
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			intent.putExtra("put_extra_genre_id", getNowGenreId());
			break;
		case GO_TO_STORY_INTRO:
			//---------------------------
			//  ストーリーイントロ画面へ遷移する。
			//---------------------------
			intent = ViewEnum.EXTRA_STORY_INTRO.getIntent(getApplicationContext());
			// 次の画面に渡す内容をセットする
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			intent.putExtra("put_extra_gstory_type_id",getNowGStoryTypeId());
			intent.putExtra("put_extra_genre_id", getNowGenreId());
			break;
		default:
			intent = super.createIntent(viewId);
		}
		return intent;
	}
	// /------------------------------------------
	// / 独自定義メソッド
	// /------------------------------------------
	@Override
	protected void finishActivity() {
		// The superclass teardown runs first, and then the registration set in initSetting is
		// cleared.
		super.finishActivity();
		setActivity(null);
	}
	protected int getNowSeasonId() {
		return nowSeasonId;
	}
	protected void setNowSeasonId(int nowSeasonId) {
		this.nowSeasonId = nowSeasonId;
	}
	protected int getNowGStoryTypeId() {
		return nowGstoryTypeId;
	}
	protected void setNowGStoryTypeId(int nowGstoryTypeId) {
		this.nowGstoryTypeId = nowGstoryTypeId;
	}
	protected int getNowStoryId() {
		return nowSelectStoryId;
	}
	protected void setNowStoryId(int nowStoryId) {
		this.nowSelectStoryId = nowStoryId;
	}
	protected int getNowGenreId() {
		return nowGenreId;
	}
	protected void setNowGenreId(int nowGenreId) {
		this.nowGenreId = nowGenreId;
	}
}
