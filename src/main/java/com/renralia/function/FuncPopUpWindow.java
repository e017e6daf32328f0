/*
 * Records which popup window ids were already shown, as one comma-separated string in preferences,
 * and answers whether the current PopupWindowId is new. Both methods read the static
 * PopupWindowId, so it must be set before either is called.
 */
package com.renralia.function;

import android.content.Context;

import com.renralia.api.ApiTraceLog;

import java.util.Arrays;
import java.util.List;

public class FuncPopUpWindow {
	private static final String NAME = "POPUP_WINDOW";
	/** ポップアップウィンドウID **/
	public static String PopupWindowId = null;

	/**
 	* @brief ポップアップウィンドウを表示したら保存するメソッド
 	* @param context コンテキスト
 	*/
 	public static void checkAndSavePopupWindowId(Context context) {
		if (!isProvide(context)) {
 			return;
 		}
		String PopIds = FuncPreferences.loadPopupWindow(context);
		// Example: stored "12" and id "15" give "12,15". Ids are appended with no duplicate check.
		PopIds += "," + FuncPopUpWindow.PopupWindowId;
 		FuncPreferences.savePopupWindow(context,PopIds);
		ApiTraceLog.LogD(context,"新しいID群" + PopIds);
 	}

	/**
	 * @brief 機能提供がされているか
	 * @return 機能提供が行われているか true:提供
	 */
	public static boolean isProvide(Context context) {
		return FuncPreferences.loadFunctionProvide(context, NAME);
	}

	/**
	 * @brief 過去に表示した事がないポップアップウィンドウバナーかどうかのチェック
	 * @return false:未表示の有効なID true:表示済み、IDが無効、または機能未提供
	 */
	public static boolean popupWindowCheck(Context context) {
		ApiTraceLog.LogD(context,"ViewTOPMultiBanner#popupWindowDrawable :START");
		// When the feature is off, every popup counts as already shown.
		if (!isProvide(context)) {
			return true;
		}
		String IDlist = FuncPreferences.loadPopupWindow(context);
		// With limit 0, trailing empty strings are dropped.
		String[] shownIds = IDlist.split(",", 0);
		List<String> shownIdList = Arrays.asList(shownIds);
		//過去に表示した事がない有効なIDの場合はfalse
		if (!shownIdList.contains(FuncPopUpWindow.PopupWindowId)
			&& !"0".equals(FuncPopUpWindow.PopupWindowId)
			&& FuncPopUpWindow.PopupWindowId != null
			&& 0 != FuncPopUpWindow.PopupWindowId.length()) {
			// Example: with "12,15" stored, id "20" reaches here and returns false, while "15",
			// "0", null or "" return true.
			ApiTraceLog.LogD(context,"今回のポップアップウィンドウは表示した事がありません");
			ApiTraceLog.LogD(context,"ViewTOPMultiBanner#popupWindowDrawable :END");
			return false;
		}
		ApiTraceLog.LogD(context,"今回のポップアップウィンドウは表示した事があります");
		ApiTraceLog.LogD(context,"今までのID" + IDlist);
		ApiTraceLog.LogD(context,"ViewTOPMultiBanner#popupWindowDrawable :END");
        return true;
	}

	public static void setProvide(Context context, boolean flag) {
		FuncPreferences.saveFunctionProvide(context, NAME, flag);
	}
}
