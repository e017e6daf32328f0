/*
 * Holds the app's global settings as static fields: tables with one entry per environment,
 * connection URLs that stay null until other code assigns them, and message strings that init
 * fills from string resources chosen through LANGUAGE. PREF_USERID reads APK_CONSTRUCT_TYPE once
 * when the class loads, so a later change of the build type leaves it on the old environment's
 * key.
 */
package com.renralia.g.define;

import android.content.Context;

/**
 * アプリ共通定義<br><br>
 * 接続先URL、プリファレンスキー、メッセージ文言を保持する。
 * URLは AppKoiGame.selectActualOrTest / setConnectUrl が設定し、メッセージは init で読み込む。
 */
public class define {

	/** ビルド種別（Environment の番号） */
	public static int APK_CONSTRUCT_TYPE = Environment.ACTUAL.getIdx();
	/**
	 * LANGUAGE is read on every message lookup, so it has to be set before init; changing it
	 * afterwards does not reload strings already stored.
	 */
	public static Language LANGUAGE = Language.JAPANESE;
	public static Studio STUDIO = Studio.JAPAN;

	/** 接続先ドメインのテンプレート（1: サブドメイン、2: ドメイン）。末尾に "v3/ggl" が付く */
	public static final String[] URL_DOMAIN_LIST = {
		"http://%2$s/%1$s/",
		"http://test.%2$s/%1$s/",
		"http://stg.%2$s/%1$s/"
	};
	/** ユーザーIDのプリファレンスキー（環境ごと） */
	public static final String[] PREF_USERID_LIST = { "DLAP_UID", "DLAP_UID_TEST", "DLAP_UID_STAGING" };
	/** 広告コンバージョンのURL（末尾に "tokso/v3/..." が付く） */
	public static final String[] URL_AD_LIST = {
		"http://ad.renralia.test/",
		"http://test.ad.renralia.test/",
		"http://stg.ad.renralia.test/"
	};
	/** メール登録の送信先 */
	public static final String[] URL_MAIL_TO = {
		"mailto:regist@renralia.test",
		"mailto:regist-test@renralia.test",
		"mailto:regist-stg@renralia.test"
	};

	/** バナー枠ID（4: ポップアップバナー） */
	public static final int[] BANNER_TYPE_ID = { 2, 3, 4 };

	/** スチル保存フォルダ名 */
	public static final String CONTENTS_NAME = "tokso";
	/** 課金アイテムIDの接頭辞 */
	public static final String AD_GGL_PARAM = "ggl_";
	/** アプリ状態取得のJSONキー */
	public static final String UPDATEFLAG_PARAM = "update_flag";
	public static final String MAINTENANCE_PARAM = "maintenance_flag";

	/**
	 * None of these connection fields is assigned in this class; reading one before other code
	 * sets it yields null.
	 */
	public static String CONTENTS_DOMAIN;
	public static String CONTENTS_SUB_DOMAIN;
	public static String URL_DOMAIN;
	/**
	 * Each per-environment array has three entries indexed by APK_CONSTRUCT_TYPE, so the build
	 * type must be 0, 1 or 2; this lookup runs during class initialisation and works because
	 * APK_CONSTRUCT_TYPE is declared and set above it.
	 */
	public static String PREF_USERID = PREF_USERID_LIST[APK_CONSTRUCT_TYPE];
	public static String URL_AD;

	public static int prologueTypeId;
	public static int prologueScenarioId;

	/**
	 * The screen URLs are likewise plain static fields with no value here; whatever reads them
	 * gets null until they are assigned.
	 */
	public static String url_get_status;
	public static String url_charactor_select;
	public static String url_get_genre_for_season;
	public static String url_story_select_extra;
	public static String url_story_select_from_unity;
	public static String url_get_userId;
	public static String url_charactor_album;
	public static String url_image_dl;
	public static String url_download_list;
	public static String url_season_list_data;
	public static String url_chapter;
	public static String url_continue;
	public static String url_album_list;
	public static String url_album_list_extra;
	public static String url_data_transfer;
	public static String url_explain_playing;
	public static String url_inquire;
	public static String url_other_faq;
	public static String url_ahead_ticket_complete;
	public static String url_news;
	public static String url_floor_plan;
	public static String url_personal_info;
	public static String url_appli_check_status;
	public static String url_maintenance;
	public static String url_send_error;
	public static String url_story_intro;
	public static String url_prologue_list_data;
	public static String url_popup_window;
	public static String url_get_udid;
	public static String url_correlation_diagram;
	public static String generic_web_view;
	public static String url_campaign;

	/**
	 * The message fields are null until init has run, and a later init call overwrites them all.
	 */
	public static String COMMON_YES;
	public static String COMMON_NO;
	public static String COMMON_OK;
	public static String COMMON_END;
	public static String CONNECT_RETRY;
	public static String CONNECT_ERROR;
	public static String APPLI_ERROR;
	public static String DATA_ERROR;
	public static String CONNECT_MEMORY_CHECK;
	public static String MAIL_REGISTRATION_COMPLETE;
	public static String IMG_SAVE_TITLE;
	public static String IMG_SAVE_COMPLEATE;
	public static String SD_CARD_STATE_ERROR;
	public static String REVIEW_POPUP_MSG;
	public static String PROGRESS_SCREEN_MSG;
	public static String PURCHASE_MSG;
	public static String EXPRESSION_WEBSITE_MSG;
	public static String FORCEUPDATE_MSG;
	public static String MAILER_ACTIVATE_MSG;
	public static String MAIL_SUBJECT;
	public static String NOW_LOADING;
	public static String DOWNLOADING;
	public static String NEW_DATA_UPDATE;
	public static String FIRST_GAMEDATA_DOWNLOAD;
	public static String INCORRECT_NAME_MSG;

	private String param;

	public String getParam() {
		return param;
	}

	/**
	 * 言語設定に合わせてメッセージ文言を読み込む
	 * @param context コンテキスト
	 */
	public static void init(Context context) {
		// Each line maps a resource base name to its field, so adding a message needs a new field
		// and a line here, and every named resource must exist for the current language.
		COMMON_YES = message(context, "common_yes");
		COMMON_NO = message(context, "common_no");
		COMMON_OK = message(context, "common_ok");
		COMMON_END = message(context, "common_end");
		CONNECT_RETRY = message(context, "connect_retry");
		CONNECT_ERROR = message(context, "connect_error");
		APPLI_ERROR = message(context, "appli_error");
		DATA_ERROR = message(context, "data_error");
		CONNECT_MEMORY_CHECK = message(context, "connect_memory_check");
		MAIL_REGISTRATION_COMPLETE = message(context, "mail_registration_complete");
		IMG_SAVE_TITLE = message(context, "img_save_title");
		IMG_SAVE_COMPLEATE = message(context, "img_save_compleate");
		SD_CARD_STATE_ERROR = message(context, "sd_card_state_error");
		REVIEW_POPUP_MSG = message(context, "review_popup_msg");
		PROGRESS_SCREEN_MSG = message(context, "progress_screen_msg");
		PURCHASE_MSG = message(context, "purchase_msg");
		EXPRESSION_WEBSITE_MSG = message(context, "expression_website_msg");
		FORCEUPDATE_MSG = message(context, "forceupdate_msg");
		MAILER_ACTIVATE_MSG = message(context, "mailer_activate_msg");
		MAIL_SUBJECT = message(context, "mail_subject");
		NOW_LOADING = message(context, "now_loading");
		DOWNLOADING = message(context, "downloading");
		NEW_DATA_UPDATE = message(context, "new_data_update");
		// The field name and the resource key differ here: this message is read from
		// mes_gamedata_download.
		FIRST_GAMEDATA_DOWNLOAD = message(context, "mes_gamedata_download");
		INCORRECT_NAME_MSG = message(context, "incorrect_name_msg");
	}

	private static String message(Context context, String name) {
		// getMessageName turns the base name into the language's resource name, which
		// getIdentifier resolves to an id; an unknown name gives 0 and getString(0) throws
		// Resources.NotFoundException, so init stops at the first missing message and later fields
		// keep their old values.
		int id = context.getResources().getIdentifier(LANGUAGE.getMessageName(name), "string", context.getPackageName());
		return context.getString(id);
	}
}
