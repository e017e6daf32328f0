package com.renralia.api;

import android.content.Context;

import com.renralia.g.define.define;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ダウンロード関連リスト取得Api
 * @see ApiConnectMgr
 */
public class ApiDlGetListScenario {

	/**
	 * prolog一覧情報取得処理 
	 * @param context コンテキスト
	 * @return 取得したJsonデータ(byte)
	 * @throws JSONException 
	 */
	public static byte[] getPrologData(Context context) throws JSONException{
		// Stays null when the request throws IOException, so callers must check for null.
		// JSONException still propagates.
		byte[] bReturn = null;
		try {
			bReturn =	ApiConnectMgr.httpGetData(define.url_prologue_list_data, true, 2001);

		} catch (IOException e) {
		} finally {
		}
		return bReturn;
	}
	
	/**
	 * シーズン毎の一覧情報取得処理 
	 * @param context コンテキスト
	 * @return 取得したJsonデータ(byte)
	 * @throws JSONException 
	 */
	public static byte[] getDlSeasonSelectData(Context context) throws JSONException{
		byte[] bReturn = null;
		JSONObject seasonSelectJson = new JSONObject();

		try {
			// Every POST sends the app UID stored in preferences as "dlap_uid", so a UID saved by
			// the transfer screen applies to later requests.
			seasonSelectJson.put("dlap_uid", ApiPreferences.loadAplUid(context));
			
			// The numeric third argument differs per request and is passed to ApiConnectMgr
			// unchanged.
			bReturn = ApiConnectMgr.httpPostData(define.url_season_list_data, true, 3005, seasonSelectJson);
		} catch (IOException e) {
		} finally {
		}
		return bReturn;
	}
	
	/**
	 * シーズン毎にキャラリスト一覧情報取得処理 
	 * @param context コンテキスト
	 * @param nowSeasonId 現在のシーズンID
	 * @param url URL
	 * @return 取得したJsonデータ(byte)
	 * @throws JSONException 
	 */
	public static byte[] getCharacterSelectData(Context context, String nowSeasonId, String url) throws JSONException{
		byte[] bReturn = null;
		JSONObject characterSelectJson = new JSONObject();
		try {
			characterSelectJson.put("dlap_uid", ApiPreferences.loadAplUid(context));
			// The season ID is sent as the string the caller passed in, not as a JSON number.
			characterSelectJson.put("season_id", nowSeasonId);
			
			bReturn = ApiConnectMgr.httpPostData(url, true, 3002, characterSelectJson);
		} catch (IOException e) {
		} finally {
		}
		return bReturn;
	}
	
	/**
	 * キャラシナリオ一覧情報取得処理 
	 * @param context コンテキスト
	 * @param characterId キャラID
	 * @param url URL
	 * @return 取得したJsonデータ(byte)
	 * @throws JSONException 
	 */
	public static byte[] getCharacterIntroData(Context context, String characterId, String url) throws JSONException{
		byte[] bReturn = null;
		JSONObject characterIntroDataJson = new JSONObject();
		try {
			characterIntroDataJson.put("dlap_uid", ApiPreferences.loadAplUid(context));
			// "gstory_id" carries the character ID here, but the genre ID in getStoryIntroData.
			characterIntroDataJson.put("gstory_id", characterId);
			
			bReturn = ApiConnectMgr.httpPostData(url, true, 3002, characterIntroDataJson);
		} catch (IOException e) {
		} finally {
		}
		return bReturn;
	}

	/**
	 * メインシナリオのジャンル一覧取得処理
	 * @param context コンテキスト
	 * @param nowSeasonId 現在のシーズンID
	 * @param url URL
	 * @return 取得したJsonデータ(byte)
	 * @throws JSONException 
	 */
	public static byte[] getStorySelectData(Context context, String nowSeasonId, String url) throws JSONException{
		byte[] bReturn = null;
		JSONObject storySelectJson = new JSONObject();
		try {
			storySelectJson.put("dlap_uid", ApiPreferences.loadAplUid(context));
			storySelectJson.put("season_id", nowSeasonId);
			// These list requests post to the URL the caller supplies, not to a fixed define URL.
			bReturn = ApiConnectMgr.httpPostData(url, true, 3002, storySelectJson);
		} catch (IOException e) {
		} finally {
		}
		return bReturn;
	}

	/**
	 * メインシナリオ一覧情報取得処理 
	 * @param context コンテキスト
	 * @param nowSeasonId 現在のシーズンID
	 * @param gStoryTypeId ジャンルID
	 * @param url URL
	 * @return 取得したJsonデータ(byte)
	 * @throws JSONException 
	 */
	public static byte[] getStoryIntroData(Context context, String nowSeasonId, String gStoryTypeId, String url) throws JSONException{
		byte[] bReturn = null;
		JSONObject storyIntroDataJson = new JSONObject();
		try {
			storyIntroDataJson.put("dlap_uid", ApiPreferences.loadAplUid(context));
			storyIntroDataJson.put("season_id", nowSeasonId);
			storyIntroDataJson.put("gstory_id", gStoryTypeId);
			bReturn = ApiConnectMgr.httpPostData(url, true, 3002, storyIntroDataJson);
		} catch (IOException e) {
		} finally {
		}
		return bReturn;
	}
}
