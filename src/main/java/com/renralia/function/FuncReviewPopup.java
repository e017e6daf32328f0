package com.renralia.function;

import android.content.Context;

/**
 * @brief アプリレビュー誘導ポップアップ
 */
public class FuncReviewPopup {
	/**
	 * Written as the key under FuncPreferences' provide flag for this feature.
	 */
	private static final String NAME = "REVIEW_POPUP";

	/**
	 * @brief 機能提供がされているか
	 * @return 機能提供が行われているか true:提供
	 */
	public static boolean isProvide(Context context) {
		return FuncPreferences.loadFunctionProvide(context, NAME);
	}

	/**
	 * @brief レビューポップアップを表示するか
	 * @return true:表示回数が限界回数未満
	 */
	public static boolean isShowPopup(Context context) {
		if (!isProvide(context)) {
			return false;
		}
		return FuncPreferences.loadReviewPopupCount(context) < FuncPreferences.loadShowLimitCount(context);
	}

	/**
	 * @brief レビューポップアップを表示した回数を保存する
	 */
	public static void saveReviewPopupCount(Context context) {
		FuncPreferences.saveReviewPopupCount(context);
	}

	/**
	 * @brief 機能提供設定
	 * @param context コンテキスト
	 * @param flag 提供するかしないか
	 */
	public static void setProvide(Context context, boolean flag) {
		FuncPreferences.saveFunctionProvide(context, NAME, flag);
	}
}
