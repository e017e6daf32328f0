/*
 * Moves an installed app's preference data to a new key layout after an update, and later tracks
 * per-slot "new" badges. All private load and save helpers read the static context field. So
 * checkUpdate, rewritePref or setNewFlag must store a context before getSendJsonData or
 * removeSendJsonData are called. rewritePref reads the old values first, wipes preferences and
 * private files, then writes the values back under new keys. The eight scenario keys survive the
 * wipe for getSendJsonData and removeSendJsonData. The APP_UPDATE provide flag gates checkUpdate
 * and setNewFlag.
 */
package com.renralia.function;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.renralia.api.ApiPreferences;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief アップデート機能に対応する
 */
public class FuncAppliUpdate {
	protected static final String NAME = "APP_UPDATE"; // 見やすさの為

	/**
	 * Shared by every load and save helper. It stays null until a public entry point assigns it,
	 * and then holds the last context passed in.
	 */
	private static Context context = null;

	/**
	 * @brief コンテキストを設定し、アップデートしているかチェック
	 * @param context コンテキスト
	 */
	public static boolean checkUpdate(Context context) {

		boolean update_flag = false;

		// When the feature is off, the method returns false before storing the context, so the
		// helpers keep using any earlier context.
		if (!isProvide(context)) {
			return update_flag;
		}

		FuncAppliUpdate.context = context;

		// アップデート状態の取得
		if (loadBooleanData("FIRST_FLAG")) {
			update_flag = true;
		}

		return update_flag;
	}

	/**
	 * @brief アップデートによって不要になったPrefデータを削除する
	 */
	private static void clearPrefData() {
		// 送信用データ以外のプリファレンスデータを削除する
		SharedPreferences pref = FuncPreferences.getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        // Removals are only queued on the editor and applied by the commit after the loop, so the
        // map being iterated does not change mid-loop.
        Map<String, ?> mapData = pref.getAll();
        for(String key : mapData.keySet()){
        	// Keeps the eight scenario keys that getSendJsonData reads and removeSendJsonData
        	// later deletes.
        	if("LATEST_SCENARIO".equals(key)
					|| "SEASON2_LATEST_SCENARIO".equals(key)
					|| "SEASON3_LATEST_SCENARIO".equals(key)
					|| "SUBSTORY_LATEST_SCENARIO".equals(key)
					|| "KEY_SCANRIO_TYPE_ID".equals(key)
					|| "KEY_SEASON2_SCENARIO_TYPE_ID".equals(key)
					|| "KEY_SEASON3_SCENARIO_TYPE_ID".equals(key)
					|| "KEY_SUBSTORY_SCENARIO_TYPE_ID".equals(key)) continue;

        	//フィルネーム拡張対応
        	if(key.matches("FUNC_.+")) continue;

            // matches must fit the whole key to FUNC_.+, so FUNC_X is kept, while FUNC_ alone and
            // MY_FUNC_X reach this removal.
            editor.remove(key);
        }
		// commit writes synchronously, so the saves that rewritePref makes next start from the
		// cleared store.
		editor.commit();
	}

	/**
	 * @brief 全ファイルを削除する
	 * @param context コンテキスト
	 */
	private static void deleteAllFiles( Context context )
	{
		// fileList names the files in the app's private files directory. Each one is deleted
		// without checking deleteFile's result.
		String[] files = context.fileList();
		for(String txt: files) {
			context.deleteFile(txt);
		}
	}

	public static JSONObject getSendJsonData() {
		JSONObject json = new JSONObject();
		try {
			json.put("", loadStringData("LATEST_SCENARIO"));
			json.put("", loadStringData("SEASON2_LATEST_SCENARIO"));
			json.put("", loadStringData("SEASON3_LATEST_SCENARIO"));
			json.put("", loadStringData("SUBSTORY_LATEST_SCENARIO"));
			json.put("", loadStringData("KEY_SCANRIO_TYPE_ID"));
			json.put("", loadStringData("KEY_SEASON2_SCENARIO_TYPE_ID"));
			json.put("", loadStringData("KEY_SEASON3_SCENARIO_TYPE_ID"));
			json.put("", loadStringData("KEY_SUBSTORY_SCENARIO_TYPE_ID"));
		} catch (JSONException e) {
			// On a JSONException the caller receives null instead of a partly filled object.
			json = null;
		}

		return json;
	}

	/**
	 * @brief 機能提供がされているか
	 * @return 機能提供が行われているか true:提供
	 */
	public static boolean isProvide(Context context) {
		// Reads the APP_UPDATE flag that setProvide writes through FuncPreferences.
		return FuncPreferences.loadFunctionProvide(context, NAME);
	}

	/**
	 * @brief 指定したキーからBool値を取得する
	 * @param key プリファレンスキー
	 * @return BooleanデータFalse
	 */
	private static boolean loadBooleanData(String key) {
		// A missing key reads as false.
		return loadBooleanData(key, false);
	}

	/**
	 * @brief 指定したキーからBool値を取得する
	 * @param key プリファレンスキー
	 * @param def デフォルトデータ
	 * @return Booleanデータ
	 */
	private static boolean loadBooleanData(String key, boolean def) {
		return FuncPreferences.getPreferences(context).getBoolean(key, def);
	}

	/**
	 * @brief 指定したキーからInt値を取得する
	 * @param key データキー
	 * @return int型データ 1
	 */
	private static int loadIntData(String key) {
		// Defaults to 1. Callers that need another default, such as -1 for genre ids, use the
		// two-argument form.
		return loadIntData(key, 1);
	}

	/**
	 * @brief 指定したキーからInt値を取得する
	 * @param key データキー
	 * @param def デフォルトデータ
	 * @return int型データ
	 */
	private static int loadIntData(String key, int def) {
		return FuncPreferences.getPreferences(context).getInt(key, def);
	}

	/**
	 * @brief 指定したキーから文字列を取得する
	 * @param key プリファレンスキー
	 * @return 文字列取得
	 */
	private static String loadStringData(String key) {
		// 文字列データを取得
		return FuncPreferences.getPreferences(context).getString(key, "");
	}

	/**
	 * @brief 前回最後にしたシナリオID等のデータを初期化
	 */
	public static void removeSendJsonData() {
		// Removes the same eight keys that clearPrefData keeps, in one commit.
		SharedPreferences.Editor editor = FuncPreferences.getPreferences(context).edit();

		// 送信データの初期化
		editor.remove("LATEST_SCENARIO");
		editor.remove("SEASON2_LATEST_SCENARIO");
		editor.remove("SEASON3_LATEST_SCENARIO");
		editor.remove("SUBSTORY_LATEST_SCENARIO");
		editor.remove("KEY_SCANRIO_TYPE_ID");
		editor.remove("KEY_SEASON2_SCENARIO_TYPE_ID");
		editor.remove("KEY_SEASON3_SCENARIO_TYPE_ID");
		editor.remove("KEY_SUBSTORY_SCENARIO_TYPE_ID");

		editor.commit();
	}

	/**
	 * @brief アプリ更新後に旧プリファレンスデータを新プリファレンスにコピーする
	 * @param context コンテキスト
	 */
	public static void rewritePref(Context context) {
		// Sets the shared context first, because every load call below reads it.
		FuncAppliUpdate.context = context;
		// All old values are read into locals before clearPrefData runs, because none of these
		// keys is on its kept list and the wipe removes them.
		boolean is_first = loadBooleanData("FIRST_FLAG");
		boolean is_dl = loadBooleanData("DATA_DL");
		// TUTORIAL defaults to 1 here, so only a stored 0 gives true. An absent key saves false
		// for both TUTORIAL_PROLOGUE and TUTORIAL_ROADMAP.
		boolean is_tutorial = (0 == loadIntData("TUTORIAL")) ? true : false;
		String firstname = loadStringData("FIRST_NAME");
		String lastname = loadStringData("LAST_NAME");
		boolean is_mail_mag = loadBooleanData("KEY_MAIL_MAGAGINE");
		String mail_at = loadStringData("KEY_MAIL_ADDRESS");
		// Unlike the other flags, KEY_CHARA_MAIL defaults to true when absent.
		boolean key_chara_mail = loadBooleanData("KEY_CHARA_MAIL", true);
		String dlap_uid = loadStringData("DLAP_UID");
		String dlap_uid_test = loadStringData("DLAP_UID_TEST");
		String dlap_uid_staging = loadStringData("DLAP_UID_STAGING");
		// Missing genre ids read as -1, which the blocks below use to skip that slot.
		int id0 = loadIntData("KEY_GENRE_ID0", -1);
		int id1 = loadIntData("KEY_GENRE_ID1", -1);
		int id2 = loadIntData("KEY_GENRE_ID2", -1);
		int id3 = loadIntData("KEY_GENRE_ID3", -1);

		// ID無い場合は新着無しにする
		boolean flag0 = (id0 < 0) ? true : false;
		boolean flag1 = (id1 < 0) ? true : false;
		boolean flag2 = (id2 < 0) ? true : false;
		boolean flag3 = (id3 < 0) ? true : false;

		// データクリア
		clearPrefData();
		// Both wipes finish before any new value is written, so the saves below are not removed.
		deleteAllFiles(context);

		// 新プリファレンスへ移行
		saveBooleanData("FIRST_ACTIVATE_FLAG", is_first);
		// The old boolean DATA_DL becomes an int: true gives 1, and false or absent gives 0.
		saveIntData("KEY_FIRST_DOWNLOAD", is_dl ? 1 : 0);
		saveBooleanData("TUTORIAL_PROLOGUE", is_tutorial);
		saveBooleanData("TUTORIAL_ROADMAP", is_tutorial);
		saveStringData("FIRST_NAME", firstname);
		saveStringData("LAST_NAME", lastname);
		saveBooleanData("KEY_MAIL_MAGAGINE", is_mail_mag);
		saveStringData("KEY_MAIL_ADDRESS", mail_at);
		saveBooleanData("KEY_CHARA_MAIL", key_chara_mail);
		saveStringData("DLAP_UID", dlap_uid);
		saveStringData("DLAP_UID_TEST", dlap_uid_test);
		saveStringData("DLAP_UID_STAGING", dlap_uid_staging);

		// Example: id0 = 3 gives flag0 false, so slot 1 gets KEY_NEW_DISPLAY_FLAG1 = 0,
		// KEY_NEW_GSTORY_TYPE_ID1 = 3 and TEMP_KEY_NEW_DISPLAY_FLAG1 = true, which
		// setNewFlag(context, 1, type) later consumes. Old ids 0 to 3 map to new slots 1 to 4.
		if(id0 != -1) {
			saveIntData("KEY_NEW_DISPLAY_FLAG1", (flag0 ? 1 : 0) );
			saveIntData("KEY_NEW_GSTORY_TYPE_ID1", id0);
			saveBooleanData("TEMP_KEY_NEW_DISPLAY_FLAG1", true);
		}
		if(id1 != -1) {
			saveIntData("KEY_NEW_DISPLAY_FLAG2", (flag1 ? 1 : 0) );
			saveIntData("KEY_NEW_GSTORY_TYPE_ID2", id1);
			saveBooleanData("TEMP_KEY_NEW_DISPLAY_FLAG2", true);
		}
		if(id2 != -1) {
			saveIntData("KEY_NEW_DISPLAY_FLAG3", (flag2 ? 1 : 0) );
			saveIntData("KEY_NEW_GSTORY_TYPE_ID3", id2);
			saveBooleanData("TEMP_KEY_NEW_DISPLAY_FLAG3", true);
		}
		if(id3 != -1) {
			saveIntData("KEY_NEW_DISPLAY_FLAG4", (flag3 ? 1 : 0) );
			saveIntData("KEY_NEW_GSTORY_TYPE_ID4", id3);
			saveBooleanData("TEMP_KEY_NEW_DISPLAY_FLAG4", true);
		}
	}

	/**
	 * @brief 指定したキーにBool値を保存する
	 * @param key プリファレンスキー
	 * @param data 保存するデータ
	 */
	private static void saveBooleanData(String key, boolean data) {
		// Each save opens its own editor and commits synchronously, so rewritePref performs one
		// write per value.
		SharedPreferences.Editor editor = FuncPreferences.getPreferences(context).edit();
		editor.putBoolean(key, data);
		editor.commit();
	}

	/**
	 * @brief 指定したキーにInt値を保存する
	 * @param key プリファレンスキー
	 * @param data 保存するデータ
	 */
	private static void saveIntData(String key, int data) {
		SharedPreferences.Editor editor = FuncPreferences.getPreferences(context).edit();
		editor.putInt(key, data);
		editor.commit();
	}

	/**
	 * @brief 指定したキーに文字列を保存する
	 * @param key プリファレンスキー
	 * @param data 保存するデータ
	 */
	private static void saveStringData(String key, String data) {
		SharedPreferences.Editor editor = FuncPreferences.getPreferences(context).edit();
		editor.putString(key, data);
		editor.commit();
	}

    /**
     * @brief アプリ更新後のお知らせカウント処理
     * @param id ガイドID
     * @param type タイプID
     */
    @SuppressLint("DefaultLocale")
	public static void setNewFlag(Context context, int id, int type) {
		// Returns before storing the context when the feature is off.
		if(!isProvide(context)) return;

		FuncAppliUpdate.context = context;
		//お知らせのお知らせマークアニメーションをFALSEに更新
    	if(loadBooleanData(String.format("TEMP_KEY_NEW_DISPLAY_FLAG%d", id))) {
        	// For id 2 the keys read are TEMP_KEY_NEW_DISPLAY_FLAG2 and KEY_NEW_DISPLAY_FLAG2.
        	// loadIntData defaults to 1, so a slot passes only when a 0 is stored.
        	if(loadIntData(String.format("KEY_NEW_DISPLAY_FLAG%d", id)) == 0) {
        		// 0 を渡すことで 未タップ とする
        		ApiPreferences.saveNewDisplayNoTapFlag(context, 0, id);
        		ApiPreferences.saveNewGStoryTypeId(context, type, id);

        		// 新着フラグを削除する
        		SharedPreferences.Editor editor = FuncPreferences.getPreferences(FuncAppliUpdate.context).edit();
        		// Removing the TEMP key makes this block run at most once per slot, since the
        		// outer check then reads the default false.
        		editor.remove(String.format("TEMP_KEY_NEW_DISPLAY_FLAG%d", id));
        		editor.commit();
        	}
        }
	}

	/**
	 * @brief 機能提供設定
	 * @param context コンテキスト
	 * @param flag 提供するかしないか
	 */
	public static void setProvide(Context context, boolean flag) {
		// Writes the flag that isProvide reads under NAME.
		FuncPreferences.saveFunctionProvide(context, NAME, flag);
	}
}
