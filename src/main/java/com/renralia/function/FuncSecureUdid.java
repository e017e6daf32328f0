/*
 * Builds a device key from telephony identifiers, the build serial and the Android ID. When the
 * SECURE_UDID feature flag is on, it posts that key with the stored app UID to the server on a
 * background thread. registerUDID stores the Context in a static field first, and getTerminalKey
 * reads that field, so it relies on registerUDID having run.
 */
package com.renralia.function;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.define.define;

import org.json.JSONObject;

public class FuncSecureUdid{
    /** 機能名 **/
    private static final String NAME = "SECURE_UDID";

    /**
     * Set by registerUDID and read by getTerminalKey and the background thread; it is null until
     * registerUDID runs.
     */
    private static Context context = null;




    /**
     * 端末キー取得
     * @return 端末キー
     */
    public static String getTerminalKey(){
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String subscriberId = null;
        String deviceId = null;
        try {
            subscriberId = telephonyManager.getSubscriberId();
            deviceId = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            // 端末IDを読めない端末では残りの値でキーを作る
        }
        String buildId = Build.SERIAL;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Each missing identifier becomes empty so that the joins below never insert the text
        // null.
        if(subscriberId == null){
            subscriberId = "";
        }
        if(deviceId == null){
            deviceId = "";
        }
        if(buildId == null){
            buildId = "";
        }
        if(androidId == null){
            androidId = "";
        }
        // Joins the parts with underscores and always puts the Android ID last. With subscriber S,
        // device D, serial B and Android ID A the key is S_D_B_A; with no telephony values it is
        // B_A; with neither telephony values nor a serial it is A alone.
        if(!subscriberId.equals("")){
            deviceId = subscriberId  + "_" + deviceId;
        }
        if(!deviceId.equals("")){
            buildId =  deviceId + "_" + buildId;
        }
        if(buildId.equals("")){
            buildId = androidId;
        }else{
            buildId = buildId + "_" + androidId;
        }
        return buildId;
    }


    /**
     * 設定
     * @param context コンテキスト
     * @param flag フラグ
     */
    public static void setProvide(Context context, boolean flag) {
        FuncPreferences.saveFunctionProvide(context, NAME, flag);
    }




    /**
     * 端末識別キーをサーバーに送信
     * @param context コンテキスト
     */
    public static void getUdid(Context context){


        JSONObject jsonParams   = new JSONObject();
        try {

            // The stored app UID and the terminal key travel together in one JSON body posted to
            // define.url_get_udid.
            jsonParams.put("dlap_uid", ApiPreferences.loadAplUid(context));
            jsonParams.put("device_identifier_key", getTerminalKey() );
            ApiConnectMgr.httpPostVoid(define.url_get_udid, true, 0, jsonParams);

        }catch (Exception e){
            try {
                throw e;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        System.gc();
    }




    /**
     * 機能が提供可能か確認
     * @param context コンテキスト
     * @return	提供可能な場合はtrue
     */
    public static boolean isProvide(Context context) {
        return FuncPreferences.loadFunctionProvide(context, NAME);
    }
    /**
     * ユーザID登録
     * @param context コンテキスト
     */
    public static void registerUDID(Context context){

        FuncSecureUdid.context = context;

        // Nothing is sent unless the SECURE_UDID flag saved through setProvide is true.
        if(isProvide(FuncSecureUdid.context)){
            ApiTraceLog.LogD(FuncSecureUdid.context, "registerUserID：START");

            // Builds and posts the key on a new thread, so the caller returns without waiting for
            // the post.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ApiTraceLog.LogD(FuncSecureUdid.context, " load uid 1 : " + getTerminalKey());
                    getUdid(FuncSecureUdid.context);
                }
            }).start();

        }
    }
}
