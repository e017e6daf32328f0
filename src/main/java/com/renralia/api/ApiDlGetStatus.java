/*
 * Static request builders for the startup data the app fetches from the server. Most methods
 * gather identifiers and settings through ApiPreferences, ApiUtility or FuncPreferences. They hand
 * these to ApiConnectMgr as a JSON body for a POST, or as part of the URL for a GET, and return
 * the raw response bytes without decoding them. The methods share no state and can be called in
 * any order. An IOException from the transfer becomes a null return, while a JSONException raised
 * while building a body is passed to the caller.
 */
package com.renralia.api;

import android.content.Context;
import android.os.Build;

import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncPreferences;
import com.renralia.g.define.define;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初回起動データエンジン.<br>
 * サーバーから初回起動時に必要なステータス情報などを取得する.<br>
 */
public class ApiDlGetStatus {




    /**
     * アプリケーションステータスを取得<br>
     * 通信種別：POST<br>
     * 
     * @param context コンテキスト
     * @return byte[] 取得データ
     * @throws JSONException
     */
    public static byte[] getAppliStatus(Context context)  throws JSONException{
        JSONObject json = new JSONObject();
        byte[] getData = null;
        try {
            json.put("apl_ver", ApiUtility.getApplicationVersion(context));
            json.put("dlap_uid", ApiPreferences.loadAplUid(context));

           // The response bytes are returned as they are; if httpPostData throws IOException, the
           // catch below makes the method return null instead.
           getData = ApiConnectMgr.httpPostData(define.url_appli_check_status, true, 3003, json);

        }catch(IOException e){
            return null;
        }finally{
            json = null;
        }
        return getData;
    }

    /**
     * ステータスを取得<br>
     * 通信種別：POST<br>
     * 
     * @param context コンテキスト
     * @return byte[] 取得データ
     * @throws JSONException
     */
    public static byte[] getStatus(Context context) throws JSONException{
        JSONObject json = new JSONObject();
        byte[] getData = null;

        try {
            json.put("dlap_uid", ApiPreferences.loadAplUid(context));
            json.put("push_token", ApiPreferences.loadPushToken(context));
            // Both names are URL-encoded as UTF-8 before going into the JSON, so a space becomes
            // "+" and non-ASCII letters become %XX sequences. UnsupportedEncodingException is a
            // subclass of IOException, so it would also lead to a null return. A null name makes
            // URLEncoder.encode throw NullPointerException.
            json.put("user_lname", URLEncoder.encode(ApiPreferences.loadPlayLastName(context), "utf-8"));
            json.put("user_fname" , URLEncoder.encode(ApiPreferences.loadPlayFirstName(context), "utf-8"));
            json.put("mail_address" , ApiPreferences.loadMailAddress(context));
            json.put("apl_ver" , ApiUtility.getApplicationVersion(context));
            // The OS release and device model are read from android.os.Build, so they describe the
            // running device rather than any stored value.
            json.put("os_version" ,  Build.VERSION.RELEASE);
            json.put("device_name" ,  Build.MODEL);
            json.put("mag_flag", ApiPreferences.loadMailMagagineFlagInt(context));
            json.put("chara_mail_flag", ApiPreferences.loadCharaMailFlagInt(context));

            // getStatusMultiBanner posts to this same URL with these same base fields, plus its
            // banner and time entries.
            getData = ApiConnectMgr.httpPostData(define.url_get_status, true, 3005, json);

        }catch(IOException e){
            return null;
        }finally{
            json = null;
        }
        return getData;

    }


    /**
     * ユーザーIDを取得<br>
     * 通信種別：GET<br>
     * 
     * @return byte[] 応答データ
     */
    public static byte[] getUserId() {
        byte[] getData = null;

        try {
            // On IOException the empty catch leaves getData null, so callers see null for a failed
            // transfer, as with the POST methods.
            getData = ApiConnectMgr.httpGetData(define.url_get_userId, true, 2001);
        } catch (IOException e) {

        }

        return getData;

    }
    
    /**
     * ポップアップウィンドウデータ取得.<br>
     * 通信種別：POST<br>
     * 
     * @param context コンテキスト
     * @return byte[] 取得データ(通信エラー時はnullを返す)
     * @throws JSONException
     *             json パースエラー時Exception
     * @category  ポップアップウィンドウ表示判定
     */
    public static byte[] getPopupWindowData(Context context) throws JSONException{
        byte[] byteData = null;
        JSONObject json = new JSONObject();
        
        try{
            // Only the stored app UID is sent, and the call uses the same 3005 value that
            // getStatus passes.
            json.put("dlap_uid", ApiPreferences.loadAplUid(context));
            //ポップアップウィンドウ情報の取得
            byteData = ApiConnectMgr.httpPostData(define.url_popup_window, true, 3005, json);
        }catch(IOException e){
            return null;
        }finally{
            json = null;
        }    
        return byteData;
    }

    /**
     * 初回に取得するDL情報.<br>
     * 通信種別：GET<br>
     * 
     * @param context コンテキスト
     * @return byte[] 応答データ
     */
    public static byte[] getFirstDlData(Context context) {
        StringBuffer sb = new StringBuffer();
        byte[] getData = null;
        
        // The UID becomes a query parameter; for example, a UID of abc123 gives url_download_list
        // followed by ?dlap_uid=abc123.
        sb.append(define.url_download_list);
        sb.append("?dlap_uid=");
        sb.append(ApiPreferences.loadAplUid(context));

        try {
            getData = ApiConnectMgr.httpGetData(sb.toString(), true, 3006);
        } catch (IOException e) {

        }finally{
            sb = null;
        }
        return getData;

    }
/**
 * マルチバナーステータスを取得<br>
 * 通信種別：POST<br>
 * 
 * @param context コンテキスト
 * @return byte[] 取得データ
 * @throws JSONException
 */
public static byte[] getStatusMultiBanner(Context context) throws JSONException{
	JSONObject json = new JSONObject();
	byte[] getData = null;
	// Every ID in define.BANNER_TYPE_ID is copied in order into this array, which is sent as the
	// single banner_pattern_type entry; an empty ID array gives an empty JSON array.
	JSONArray bannerTypeNoList = new JSONArray();
	/*広告バナーリクエストに付与する定義配列bannerTypeNoList*/
	int[] bannerTypeNo = define.BANNER_TYPE_ID;
	for(int i:bannerTypeNo){
		bannerTypeNoList.put(i);
	}
	try {
		json.put("dlap_uid", ApiPreferences.loadAplUid(context));
		json.put("push_token", ApiPreferences.loadPushToken(context));
		json.put("user_lname", URLEncoder.encode(ApiPreferences.loadPlayLastName(context), "utf-8"));
		json.put("user_fname" , URLEncoder.encode(ApiPreferences.loadPlayFirstName(context), "utf-8"));
		json.put("mail_address" , ApiPreferences.loadMailAddress(context));
		json.put("apl_ver" , ApiUtility.getApplicationVersion(context));
		json.put("os_version" ,  Build.VERSION.RELEASE);
		json.put("device_name" ,  Build.MODEL);
		json.put("mag_flag", ApiPreferences.loadMailMagagineFlagInt(context));
		json.put("chara_mail_flag", ApiPreferences.loadCharaMailFlagInt(context));
		json.put("banner_pattern_type", bannerTypeNoList);
		// current_time is the device clock in milliseconds since the epoch, and last_time is the
		// stored popup-banner display date.
		json.put("current_time", System.currentTimeMillis());
		json.put("last_time", FuncPreferences.loadPopupbannerDispDate(context));
		ApiTraceLog.LogD(context, json.toString());
		getData = ApiConnectMgr.httpPostData(define.url_get_status, true, 3005, json);
	}catch(IOException e){
		return null;
	}finally{
		json = null;
	}
	return getData;
}
}
