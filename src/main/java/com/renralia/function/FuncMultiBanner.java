package com.renralia.function;

import android.content.Context;

/**
 * @brief マルチバナー機能
 */
public class FuncMultiBanner {
	private static final String NAME = "MULTI_BANNER";

	/**
	 * @brief ポップアップバナーを出せるかどうかの判断
	 * @param hours 経過時間
	 * @return true 表示可
	 */
	public static boolean isDispPopupBanner( Context context , int hours ) {
		boolean flag = false;

		// 提供されていない場合は処理しない
		if (!isProvide(context)) {
			return flag;
		}

		long beforeDispDate = FuncPreferences.loadPopupbannerDispDate(context);

		// 0 means no popup banner has been shown yet.
		if(beforeDispDate == 0) {
			// 初めて
			flag = true;

		} else {
			// Computed in int before widening: 24 hours gives 86,400,000 ms. Values up to 596
			// hours fit (2,145,600,000).
			long limitDispDate = 60 * 60 * 1000 * hours;
			// Strictly greater, so at exactly the limit the banner is still not shown.
			if( limitDispDate < ( System.currentTimeMillis() - beforeDispDate ) ) {
				flag = true;
			}
		}

		return flag;
	}

	/**
	 * @brief 機能提供がされているか
	 * @return 機能提供が行われているか true:提供
	 */
	public static boolean isProvide(Context context) {
		return FuncPreferences.loadFunctionProvide(context, NAME);
	}


	/**
	 * @brief ポップアップバナーを表示した時刻を保存する
	 */
	public static void setDispPopupBanner( Context context ) {
		FuncPreferences.savePopupbannerDispDate(context, System.currentTimeMillis());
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
