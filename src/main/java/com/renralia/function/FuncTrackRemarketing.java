/*
 * Sends a remarketing report through the AdWords conversion tracking library, carrying the given
 * screen name. It reports only while the REMARKETING feature flag stored through setProvide is on,
 * and the flag is re-read from preferences on every call.
 */
package com.renralia.function;

import android.content.Context;

import com.google.ads.conversiontracking.AdWordsRemarketingReporter;

import java.util.HashMap;
import java.util.Map;

public class FuncTrackRemarketing{
    /** 機能名 **/
    private static final String NAME = "REMARKETING";
    /** コンバージョンID **/
    private static final String CONVERSION_ID = "YOUR_CONVERSION_ID";

    /** スクリーン名 **/
    private static final String SCREEN_NAME = "screen_name";

    /** スタートボタンタップ **/
    public static final String TRACK_START = "tokso_starting";
    /** プロローグまで読んだ **/
    public static final String TRACK_PROLOGUE = "tokso_prologue";
    /** 無料分を読み切った **/
    public static final String TRACK_FREE_READ = "tokso_finishedreading-free";
    /** ユーザ名入力 **/
    public static final String TRACK_USER_NAME = "tokso_username";
    /** 課金 **/
    public static final String TRACK_PURCHASE = "tokso_purchase";
    

    /**
     * 機能が提供可能か確認
     * @param context コンテキスト
     * @return	提供可能な場合はtrue
     */
    public static boolean isProvide( Context context ) {
        return FuncPreferences.loadFunctionProvide( context, NAME );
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
     * トラッキング
     * @param context コンテキスト
     * @param screenname スクリーン名
     */
    public static void tracking(Context context, String screenname){
        // With the flag off, no parameters are built and nothing is reported.
        if( isProvide( context ) ){
            Map<String, Object> params = new HashMap<String, Object>();
            // The literal key matches SCREEN_NAME, and the report carries this single parameter.
            params.put( "screen_name", screenname);
            AdWordsRemarketingReporter.reportWithConversionId(context, CONVERSION_ID, params);
        }
    }
}
