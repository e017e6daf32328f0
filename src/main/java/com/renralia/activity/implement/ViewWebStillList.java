/*
 * Shows the still list for one season and character in a WebView and turns link clicks inside the
 * page into screen changes. create runs initActivity, where initSetting must read the intent
 * extras before activateWebview builds the list URL from them. The WebViewClient from
 * createWebViewClient sorts each URL. It can open an image save dialog, start another screen
 * through moveNextActivity and createIntent, or load the page into the WebView itself. The season,
 * story, character and genre fields are filled once from the intent and later copied into outgoing
 * intents, and destroy clears the activity registration made at start-up.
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

public class ViewWebStillList extends VLViewWebActivity{
	/**
	 * Each of these four fields starts at 1 and keeps that value only when the intent carries no
	 * extras bundle; with a bundle, Bundle.getInt gives 0 for any key that is missing.
	 */
	private int nowSeasonId = 1;			//選択中のシーズンID
	private int nowStoryId = 1;				//次の画面で使用するstory_id
	private int nowSeasonCharaId = 1;		//選択中のシーズンキャラID
	private int returnGenreId = 1;			//ジャンルID(ルート選択画面へ遷移する際に使用する)
	// /----------------------------------------------------------------------------
	// /  private定数
	// /----------------------------------------------------------------------------
	private static final String VIEW_NAME = "スチル一覧画面";
	
	/* viewの遷移制御 */
	private static final int GO_TO_ALBUM_CHARA_SELECT = 6;	//スチル一覧(本編編)画面
	/**
	 * These codes go to moveNextActivity and are matched again in createIntent, so a new code
	 * needs a case there; codes the switch does not know are handled by the superclass.
	 */
	private static final int GO_TO_ROADMAP = 15;			//ルート選択画面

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
		return R.layout.view_dl_album_list;
	}
	@Override
	protected void initScreenDrawable() {
		//何もしない
	}
	/**
	 * initSetting has to run first because activateWebview reads the season and character ids it
	 * stores.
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
		// Without extras every field keeps its default of 1.
		if(bundle != null){
			setNowStoryId(bundle.getInt("put_extra_story_id"));
			setNowSeasonId(bundle.getInt("put_extra_season_id"));
			// This is a single decrement of the value already stored, so season 5 is shown as
			// season 4; the adjusted value is also written to the error log.
			if(4 < getNowSeasonId()){
				// 表示できる最大シーズンを超えていたらシーズンを戻す
				nowSeasonId--;
				setNowSeasonId(nowSeasonId);
				ApiTraceLog.LogE(String.valueOf(nowSeasonId));
			}
			setNowSeasonCharaId(bundle.getInt("put_extra_season_chara_id"));
			setReturnGenreId(bundle.getInt("put_extra_genre_id"));
		}
	}
	
	/**
	 * The URL gets the saved user id, the season and a character number that counts across seasons
	 * in blocks of 15, so season 3 with character 2 gives 2 + (3 - 1) * 15 = 32.
	 */
	@Override
	protected void activateWebview(){
		// webViewを作成(webViewに読みこませたいURLを第2引数に入力)
		createWebView(R.id.albumWebView, String.format(define.url_album_list,
				ApiPreferences.loadAplUid(getApplicationContext()),
				getNowSeasonId(),
				getNowSeasonCharaId() + (getNowSeasonId() - 1) * 15));
	}
	@Override
	protected WebViewClient createWebViewClient() {
		// The callbacks share webDisplayFlag and webLoadFailedFlag with the superclass, which ties
		// page display to whether a load has failed.
		return new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：START");

				// No loading indicator is shown for image-download URLs or for view_id 6, which
				// shouldOverrideUrlLoading turns into a dialog or a screen change.
				if (!Pattern
						.matches(
								URL_DOWNLOAD_IMAGES,
								url)
						&& !"6"
						.equals(ApiUtility.getParameterValue(url,
								"view_id"))) {
					setCustomIndicator();
				}

				// Once a load has failed, later page starts leave display switched off, so
				// onPageFinished keeps the view hidden.
				if (!webLoadFailedFlag) {
					webDisplayFlag = true;
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：END");
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：START");

				
				if (webDisplayFlag) { // 表示フラグを切り替える
					if (webView != null) {
						webView.setVisibility(View.VISIBLE);
					}
					// The indicator is removed under the same URL test that decided whether
					// onPageStarted showed it.
					if (!Pattern
							.matches(
									URL_DOWNLOAD_IMAGES,
									url)
							&& !"6"
									.equals(ApiUtility.getParameterValue(url,
											"view_id"))) {
						removeCustomIndicator();
					}
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：END");
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：START");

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

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：END");
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：START");

				// Image-download links open the save dialog and are never loaded into the page.
				if (Pattern.matches(URL_DOWNLOAD_IMAGES, url)) {
					ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
					callDialog(DIALOG_STILL_SAVE, url);

				} else {

					// view_id picks the target screen: 6 opens the character still list, 15 opens
					// route selection and 1 uses the superclass home code; any other link is
					// loaded into this WebView directly.
					if ("6".equals(ApiUtility
							.getParameterValue(url, "view_id"))) {
						// スチル一覧(本編編)画面へ遷移
						moveNextActivity(GO_TO_ALBUM_CHARA_SELECT);
						
					} else if ("15".equals(ApiUtility
							.getParameterValue(url, "view_id"))) {
						//ルート選択画面へ遷移
						moveNextActivity(GO_TO_ROADMAP);
						
					} else if ("1".equals(ApiUtility
							.getParameterValue(url, "view_id"))) {
						//アルバムTOP画面へ遷移
						moveNextActivity(GO_TO_HOME);
						
					}else {
						webView.loadUrl(url);
					}
					ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
				}
				// Returning true for every URL stops the WebView from loading anything on its own,
				// so each load goes through the branches above.
				return true;
			}
		};
	}
	@Override
	protected Intent createIntent(int viewId) {
		// Each case builds its intent from ViewEnum and copies the stored selection into the
		// extras; other codes fall through to the superclass.
		Intent intent = null;
		switch (viewId) {
		case GO_TO_ALBUM_CHARA_SELECT:
			//---------------------------
			//  スチル一覧(本編編)画面へ遷移する。
			//---------------------------
			intent = ViewEnum.ALBUM_CHARA_SELECT.getIntent(getApplicationContext());

			// アルバムの選択内容をスチル一覧(本編編)画面にセットする
			intent.putExtra("put_extra_story_id", getNowStoryId());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			intent.putExtra("put_extra_season_chara_id", nowSeasonCharaId);
			break;
		case GO_TO_ROADMAP:
			//---------------------------
			//  ルート選択画面へ遷移する
			//---------------------------
			intent = ViewEnum.ROADMAP.getIntent(getApplicationContext());
			// 次の画面に渡す内容をセットする
			intent.putExtra("put_extra_from_activity", ViewEnum.ALBUM_LIST);//スチル一覧画面からの遷移
			intent.putExtra("put_extra_story_id", getNowStoryId());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			intent.putExtra("put_extra_season_chara_id", getNowSeasonCharaId());
			// Only this path passes the genre id, together with the from-album marker on the next
			// line.
			intent.putExtra("put_extra_genre_id", getReturnGenreId());
			intent.putExtra("put_extra_from_album", true);//アルバムからの遷移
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
	
	protected int getNowStoryId() {
		return nowStoryId;
	}

	protected void setNowStoryId(int nowStoryId) {
		this.nowStoryId = nowStoryId;
	}

	protected int getNowSeasonId() {
		return nowSeasonId;
	}

	protected void setNowSeasonId(int nowSeasonId) {
		this.nowSeasonId = nowSeasonId;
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
}
