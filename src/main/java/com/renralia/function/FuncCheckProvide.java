/*
 * Resets the provide flags of the optional feature classes and the review display limit to fixed
 * defaults. exexute runs init, which writes each DEF_ value through that class's setProvide.
 * FuncClearData calls exexute after wiping preferences. getWebData holds a retry loop for fetching
 * feature settings over HTTP, with a static retry counter shared across calls.
 */
package com.renralia.function;

import android.content.Context;

import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateWiget;
import com.renralia.g.define.define;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 全てのオプション機能がされているかチェックする
 */
public class FuncCheckProvide {

	/**
	 * Counts consecutive failed fetches and is reset to 0 after a successful fetch.
	 */
	private static int connectRetryCount = 0;

	/**
	 * @brief DEF_APPLI_UPDATE アップデート機能に対応する
	 * @brief DEF_ADD_EXTENSION フィルネーム拡張対応
	 * @brief DEF_CAMPAIGN キャンペーン情報機能に対応する
	 * @brief DEF_REVIEW アプリレビュー誘導機能に対応する
	 * @brief DEF_REVIEW_COUNT アプリレビュー誘導表示間隔
	 * @brief DEF_REMARKETING リマーケティングタグ機能に対応する
	 * @brief DEF_MULTI_BANNER マルチバナー機能に対応する
	 * @brief DEF_SECURE_UDID UDIDの情報を暗号化する機能に対応する
	 * @brief DEF_SEND_ERROR 異常終了を送信する機能に対応する
	 * @brief DEF_POPUP_WINDOW ストアのガイドを表示しないオプション機能に対応
	 */
	private static final boolean DEF_APPLI_UPDATE = true;
	private static final boolean DEF_ADD_EXTENSION = true;
	private static final boolean DEF_CAMPAIGN = true;
	private static final boolean DEF_REVIEW = true;
	/**
	 * Passed to saveShowLimitCount as the review popup's display limit.
	 */
	private static final int DEF_REVIEW_COUNT = 5;
	private static final boolean DEF_REMARKETING = true;
	private static final boolean DEF_MULTI_BANNER = true;
	private static final boolean DEF_SECURE_UDID = true;
	private static final boolean DEF_SEND_ERROR = true;
	private static final boolean DEF_POPUP_WINDOW = true;

	/**
	 * @brief 全オプション機能の提供設定を行う
	 * @param context コンテキスト
	 */
	public static void exexute(Context context) {
		// アプリアップデート等
		init(context);
	}

	/**
	 * @brief Webより情報を取得
	 * @return Json情報 無ければnull
	 */
	private static JSONObject getWebData() {
		JSONObject json = null;
		byte[] data = null;

		String url = define.URL_DOMAIN + "/cgi-bin/appli/appli_function.cgi";

		// Each null result or exception adds one to connectRetryCount and retries. Once the count
		// reaches 4, the fetch is skipped, data stays null and null is returned. The counter is
		// static and not reset on that path, so a later call starting at 4 returns null without
		// any request.
		while(true) {
			// 既に接続リトライを4回してる場合はデータを取得しない
			if (connectRetryCount < 4) {
				try {
					// データ取得
					data = ApiConnectMgr.httpGetData(url, true, 3001);

					// データが存在しない場合はリトライ
					if (data == null) {
						connectRetryCount++;
						continue;
					}

					// 接続リトライカウントをリセット
					connectRetryCount = 0;
				} catch (Exception e) {
					// リトライ回数確認
					if (connectRetryCount >= 4) {
						connectRetryCount = 0;
						return json;
					}

					connectRetryCount++;
					continue;
				}
			}

			try {
				if (data != null) {
					// A parse failure is ignored and leaves json null.
					json = ApiCreateWiget.returnEncodingCode(data);
				}
			} catch (UnsupportedEncodingException | JSONException e) {}

			return json;
		}
	}

	/**
	 * @brief 各機能の提供設定を初期値にする
	 * @param context コンテキスト
	 */
	private static void init(Context context) {
		// Every flag below is true, so each feature is enabled; the review limit is the only
		// numeric setting.
		FuncAppliUpdate.setProvide(context, DEF_APPLI_UPDATE);
		FuncCampaign.setProvide(context, DEF_CAMPAIGN);
		FuncReviewPopup.setProvide(context, DEF_REVIEW);
		FuncPreferences.saveShowLimitCount(context, DEF_REVIEW_COUNT);
		FuncSendError.setProvide(context, DEF_SEND_ERROR);
		FuncMultiBanner.setProvide(context, DEF_MULTI_BANNER);
		FuncSecureUdid.setProvide(context,DEF_SECURE_UDID);
		FuncPopUpWindow.setProvide(context,DEF_POPUP_WINDOW);
		FuncTrackRemarketing.setProvide(context,DEF_REMARKETING);
		FuncFilenameExtension.setProvide(context,DEF_ADD_EXTENSION);
	}
}
