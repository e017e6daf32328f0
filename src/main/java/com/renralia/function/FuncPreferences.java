/*
 * Stores and reads the app's saved settings in one private SharedPreferences file named by
 * PREFERENCE_NAME. Each setting pairs a static save method with a load method that supplies a
 * default when the key is absent. Every save opens an editor, writes one key or a batch, and calls
 * commit(), which writes synchronously before returning. Feature switches are kept under keys
 * built from a shared prefix plus a feature name, and the other Func classes use them through
 * saveFunctionProvide and loadFunctionProvide. removeAll and removePreferencesData delete entries
 * from the same file, so anything they remove reads back as its default.
 */
package com.renralia.function;

import android.content.Context;
import android.content.SharedPreferences;

import com.renralia.g.define.define;

import java.util.Map;
import java.util.Set;

public class FuncPreferences{
    /** 設定名 **/
    public static final String PREFERENCE_NAME = "SETTINGS_KOI-GAME";

    /** 機能フラグキー **/
    private static final String KEY_FUNCTION = "FUNC_";

    /** ファイル名末に拡張子追加フラグ **/
    private static final String KEY_ADD_EXTENSION 		= "FUNC_ADD_EXTENSION";

    /** レビューポップアップキー **/
	private static final String KEY_REVIERW_POPUP_COUNT	= "KEY_REVIERW_POPUP_COUNT";
    /**
     * Holds the limit read back by loadShowLimitCount; the display count itself is kept under the
     * key above.
     */
    private static final String KEY_REVIEW_POPUP_LIMIT  = "REVIEW_LIMIT";

    /** 最終ポップアップバナー表示日時 **/
    private static final String KEY_POPUPBANNER_DISP_DATE = "FUNC_POPUPBANNER_DISP_DATE";

    /** ポップアップウィンドウ 接続 SharedPreferencesキー **/
    private static final String POPUP_WINDOW_CONNECT = "POPUP_WINDOW_CONNECT";
    /** ポップアップウィンドウ（リスト）SharedPreferencesキー **/
    private static final String ALL_POPUP_WINDOW_ID = "ALL_POPUP_WINDOW_ID";

    /***************************************************************************
     * ファイル名末に拡張子追加フラグ設定
     **************************************************************************/
    /**
     * ファイル名末に拡張子追加フラグを保存
     * @param context コンテキスト
     * @param add
     */
    public static void saveAddFilenameExtension(Context context, boolean add) {
        // commit() below blocks until the value is written; its boolean result is ignored here and
        // in every other save method.
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(KEY_ADD_EXTENSION, add);
        editor.commit();
    }

    /**
     * ファイル名末に拡張子追加フラグを読み込み
     * @param context コンテキスト
     * @return フラグ
     */
    public static boolean loadAddFilenameExtension(Context context){
        // Returns false until saveAddFilenameExtension has stored a value, or after the key has
        // been removed.
        return getPreferences(context).getBoolean(KEY_ADD_EXTENSION, false);
    }

    /***************************************************************************
     * ポップアップウィンドウの自動表示フラグ設定
     **************************************************************************/
    /**
     * ポップアップウィンドウの自動表示フラグ
     * @param context コンテキスト
     * @param connect
     */
    public static void savePopupWindowConnectFlg(Context context, boolean connect) {
        // Opens the same file that getPreferences returns, just without going through that helper.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(POPUP_WINDOW_CONNECT, connect);
        editor.commit();
    }

    /**
     * ポップアップウィンドウの自動表示フラグを読み込み
     * @param context コンテキスト
     * @return　フラグ
     */
    public static boolean loadPopupWindowConnectFlg(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Defaults to false, so automatic display stays off until a true value is saved.
        return preferences.getBoolean(POPUP_WINDOW_CONNECT, false);
    }

    /**************************************************************************
     * ポップアップウィンドウ 履歴
     **************************************************************************/
    /**
     * ポップアップウィンドウデータを保存
     * @param context コンテキスト
     * @param data
     */
    public static void savePopupWindow(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ALL_POPUP_WINDOW_ID, data);
        editor.commit();
    }

    /**
     * ポップアップウィンドウデータを読み込み
     * @param context コンテキスト
     * @return　データ
     */
    public static String loadPopupWindow(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns the empty string when nothing has been saved, so callers get an empty value
        // rather than null.
        return preferences.getString(ALL_POPUP_WINDOW_ID, "");
    }

    /***************************************************************************
     * 最終ポップアップバナー表示日時設定
     **************************************************************************/
    /**
     * 最終ポップアップバナー表示日時を保存
     * @param context コンテキスト
     * @param date
     */
    public static void savePopupbannerDispDate(Context context, long date) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(KEY_POPUPBANNER_DISP_DATE, date);
        editor.commit();
    }

    /**
     * 最終ポップアップバナー表示日時を読み込み
     * @param context コンテキスト
     * @return 最終ポップアップバナー表示日時
     */
    public static long loadPopupbannerDispDate(Context context){
        // Returns 0 when no date was saved or the key was removed; the stored long is whatever the
        // caller passed, with no unit imposed here.
        return getPreferences(context).getLong(KEY_POPUPBANNER_DISP_DATE, 0);
    }
    
    
    /***************************************************************************
     * UID設定
     **************************************************************************/
    /**
     * アプリUID情報を保存
     * @param context パラメータ
     * @param userlist ユーザIDリスト
     */
    public static void saveAplUidList(Context context,String [] userlist) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // The key table in define fixes how many IDs are handled, so userlist must be at least
        // this long or indexing it throws ArrayIndexOutOfBoundsException.
        int size = define.PREF_USERID_LIST.length;
        for (int i = 0; i < size; i++) {
            // Null or empty entries are skipped rather than written, so the value already stored
            // for that slot stays. For example, saving {"a", ""} updates slot 0 and leaves slot 1
            // as it was.
            if (  null != userlist[i] && false == "".equals(userlist[i])) {
                editor.putString(define.PREF_USERID_LIST[i], userlist[i]);
            }
        }
        editor.commit();
    }

    /**
     * アプリUID情報を読み込み
     * @param context パラメータ
     * @return ユーザIDリスト
     */
    public static String[] loadAplUidList(Context context){
        SharedPreferences preferences = getPreferences(context);
        // The result always has one slot per key in define.PREF_USERID_LIST, with an empty string
        // for each slot never saved.
        String [] userlist = new String[define.PREF_USERID_LIST.length];
        int size = define.PREF_USERID_LIST.length;
        for (int i = 0; i < size; i++) {
            userlist[i] = preferences.getString(define.PREF_USERID_LIST[i], "");
        }
        return userlist;
    }

    /***************************************************************************
     * 機能フラグ設定
     **************************************************************************/
    /**
     * 機能フラグを保存
     * @param context パラメータ
     * @param func
     * @param flag フラグ
     */
    public static void saveFunctionProvide(Context context, String func, boolean flag) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // For example, func SECURE_UDID is stored as FUNC_SECURE_UDID.
        editor.putBoolean(KEY_FUNCTION + func, flag);
        editor.commit();
    }

    /**
     * 機能フラグを読み込み
     * @param context コンテキスト
     * @return フラグ
     */
    public static boolean loadFunctionProvide(Context context, String func){
        // Features default to off: any name never saved returns false.
        return getPreferences(context).getBoolean(KEY_FUNCTION + func, false);
    }
    
    
    /***************************************************************************
     * レビューポップアップ表示設定
     **************************************************************************/
    /**
     * レビューポップアップの表示回数
     * @param context コンテキスト
     */
    public static void saveReviewPopupCount(Context context) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		// Reads the current count and writes it back plus one, so a stored 2 becomes 3; with
		// nothing stored, the first call writes 1.
		int count = loadReviewPopupCount(context) + 1;
		editor.putInt(KEY_REVIERW_POPUP_COUNT, count);
		editor.commit();
    }

    /**
     * レビューアプリ評価ポップアップ表示回数読み込み
     * @param context コンテキスト
     * @return レビューポップアップ表示回数
     */
    public static int loadReviewPopupCount(Context context){
        return getPreferences(context).getInt(KEY_REVIERW_POPUP_COUNT, 0);
    }

    /**
     *  限界回数を保存
     * @param context コンテキスト
     */
    public static void saveShowLimitCount(Context context , int limitcount) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(KEY_REVIEW_POPUP_LIMIT, limitcount);
        editor.commit();

    }

    /**
     * 限界回数を読み込み
     * @param context コンテキスト
     * @return
     */
    public static int loadShowLimitCount(Context context){
        // Defaults to 0 when no limit has been saved.
        return getPreferences(context).getInt(KEY_REVIEW_POPUP_LIMIT, 0);
    }

    /***************************************************************************
     * その他
     **************************************************************************/
    /**
     * 全設定を削除
     * @param context コンテキスト
     */
    public static void removeAll(Context context) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Removals are queued on the editor and applied only at commit(), after the loop has
        // walked the keys returned by getAll().
        Map<String, ?> preMap = preferences.getAll();
        Set<String> set = preMap.keySet();
        for (String key : set) {
            editor.remove(key);
        }
        // Clears every key in the file, including feature flags, user IDs, counters and popup
        // data, so every load returns its default afterwards.
        editor.commit();
    }

    /**
     * 指定設定を削除
     * @param context コンテキスト
     * @param key キー
     */
    public static void removePreferencesData(Context context, String key) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Removing a key that is not present leaves the file unchanged.
        editor.remove(key);
        editor.commit();
    }

    /**
     * 設定マネージャ取得
     * @param context コンテキスト
     * @return 設定マネージャ
     */
    public static SharedPreferences getPreferences(Context context){

        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
