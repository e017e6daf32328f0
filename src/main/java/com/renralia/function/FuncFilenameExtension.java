/*
 * Deletes old downloaded files stored under names without an extension, using the file list in a
 * JSON object, and saves the outcome so later calls return at once. Each entry's file_name is cut
 * at its first dot. The shortened file is deleted and its preference data removed.
 */
package com.renralia.function;

import android.content.Context;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * @brief ファイル名に拡張子を付加する
 */
public class FuncFilenameExtension {
	private static final String NAME = "FILENAME_EXTENSION";
	/**
	 * Static and only ever set to false here, so after one failed entry every later save in the
	 * same process records false.
	 */
	private static boolean deleateFlag = true;

	/**
	 * @brief 拡張子なしで保存された旧ファイルを削除する
	 * @param context コンテキスト
	 * @param jsonData ファイル情報のJSONデータ
	 */
	public static void addFilenameExtension(Context context, JSONObject jsonData) {
		if( isProvide(context) == false ) return;
		// Returns once a previous run has saved true.
		if( FuncPreferences.loadAddFilenameExtension(context) == true ) return;

		JSONObject[] data = new JSONObject[jsonData.length()];
		Iterator<String> iteKey = jsonData.keys();

        // Keys are sorted so entries are processed in key order, with data[i] matching
        // list.get(i).
        List<String> list = new ArrayList<String>(jsonData.length());
        while (iteKey.hasNext()) {
            list.add(iteKey.next());
        }

        // キー順に並べる
        Collections.sort(list);

		for(int i = 0 ; i < jsonData.length() ; i++){
			// optJSONObject gives null for non-object values, which are skipped.
			data[i] = jsonData.optJSONObject(list.get(i));

			if( data[i] != null){
				String filename;
				try {
					filename = data[i].getString("file_name");

					// Example: "bgm01.mp3" becomes "bgm01". A name with no dot is left alone.
					int point = filename.indexOf( "." );
					if( point != -1 ){
						filename = filename.substring( 0 , point );

						boolean result = ApiBitmapByte.deleatFileData(context, filename );

						if( result == true ){
							// The preference entry is removed under the full name, including the
							// extension.
							FuncPreferences.removePreferencesData( context , data[i].getString("file_name") );
							ApiTraceLog.LogV(context, "************ Delete File *************");
							ApiTraceLog.LogV(context, "filename[" + i + "]:" + filename );
							ApiTraceLog.LogV(context, "version[" + i + "] :" + ApiPreferences.loaddlDataVer(context, data[i].getString("file_name") ) );
							ApiTraceLog.LogV(context, "**************************************");
						}
					}
				}
				catch (Exception e) {
					// A missing file_name or any other failure marks the run as incomplete.
					deleateFlag = false;
				}
			}
		}

		//インストール済みの拡張済みファイルをすべて削除完了している場合はflagがTrueになっている
		FuncPreferences.saveAddFilenameExtension( context , deleateFlag);
	}

	/**
	 * @brief 機能提供がされているか
	 * @return 機能提供が行われているか true:提供
	 */
	public static boolean isProvide(Context context) {
		return FuncPreferences.loadFunctionProvide(context, NAME);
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
