/*
 * Detects a first start or missing downloaded data and resets the app to its initial state.
 * checkFirstStart clears when no stored UID is non-empty, or when bgm01.mp3 is missing in both its
 * extended and extensionless forms. clearData keeps the UID list and the first-activate flag,
 * wipes preferences, re-applies the default feature settings and deletes all private files.
 */
package com.renralia.function;

import android.content.Context;

import com.renralia.api.ApiPreferences;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * @brief データクリア機能
 */
public class FuncClearData {
	private static final String NAME = "CLEAR_DATA";

	/**
	 * @brief 機能提供がされているか
	 * @return 機能提供が行われているか true:提供
	 */
	public static boolean isProvide(Context context) {
		return FuncPreferences.loadFunctionProvide(context, NAME);
	}

	/**
     * @brief 最初の起動を判断してデータをクリアする
     */
	public static void checkFirstStart(Context context) {
    	// 機能が提供されていないなら処理をしない
    	if (!isProvide(context)) { return; }

		boolean flag = false;

		for( String uid : FuncPreferences.loadAplUidList(context) ) {
			// One non-empty UID is enough to skip the reset.
			if( uid != null && !"".equals(uid) ) {
				flag = true;
				break;
			}
		}

		// ユーザーIDが登録されていない場合（データが全て無い場合）
		if(flag == false) {
			// クリアしてから最初からはじめる
			clearData(context);
			return;
		}

		// 現在の.mp3ファイルをチェックする ⇒ 1つも無いとおかしい
		try {
			context.openFileInput("bgm01.mp3").close();

		} catch (FileNotFoundException e) {
			if( FuncFilenameExtension.isProvide(context) ) {
				try {
					String rowName = "bgm01.mp3";
					// Example: "bgm01.mp3" has its dot at index 5, so the extensionless name
					// checked is "bgm01".
					int point = rowName.indexOf( "." );
					rowName =
						(point != -1)?
								rowName.substring( 0 , point ):
								rowName;

					context.openFileInput(rowName).close();
					return;
				} catch (FileNotFoundException e1) {
				} catch (IOException e1) {
					// A close failure still proves the file exists, so no reset happens.
					return;
				}
			}

			// データがないので最初からはじめる
			clearData(context);
		} catch (IOException e) {
			// 閉じられなくてもファイルはある
		}
    }

	/**
	 * @brief データをクリアする
	 * @param context コンテキスト
	 */
	private static void clearData(Context context) {
		// Both values are read before removeAll so they can be written back afterwards.
		String aplUid[] = FuncPreferences.loadAplUidList( context );
		boolean firstActivateFlg = ApiPreferences.loadFirstActivateFlg( context );

		// プリファレンスデータを削除
		FuncPreferences.removeAll(context);
		FuncPreferences.saveAplUidList( context , aplUid );
		ApiPreferences.saveFirstActivateFlg( context , firstActivateFlg );

		// 拡張機能設定 (アップデートも含む)
		FuncCheckProvide.exexute(context);

		// ファイルデータを削除
		String[] files = context.fileList();
		for(String txt: files){
	    	context.deleteFile(txt);
		}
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
