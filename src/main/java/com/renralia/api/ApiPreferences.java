/*
 * Reads and writes the app's settings as static helpers over one private SharedPreferences file,
 * so no instance or setup call is needed. Each value has a load/save pair that shares a key
 * constant. Each save opens an editor, puts one value and calls commit(), which writes to disk
 * before returning. Each load returns a fixed default when the key is absent, and the defaults
 * differ per value (0, 1, -1, "", true or false). Some keys are templates formatted with an id,
 * giving one stored entry per id. loadSeasonId is the one load that can also write.
 */
package com.renralia.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.renralia.g.define.define;

/**
 * Lint would flag each String.format call below for using the default locale; this annotation
 * silences those warnings for the whole class.
 */
@SuppressLint("DefaultLocale")
public class ApiPreferences {
    /**
     * Every method opens this same file name in MODE_PRIVATE, so renaming it makes every stored
     * value read back as its default.
     */
    private static final String PREFERENCE_NAME_SETTING = "SETTINGS_KOI-GAME";
    /**
     * Template keys: String.format replaces %d with the id, so id 3 gives "KEY_NEW_DISPLAY_FLAG3"
     * with no separator, unlike the templates that end in "_%d".
     */
    private static final String KEY_NEW_DISPLAY_FLAG    = "KEY_NEW_DISPLAY_FLAG%d";
    /**
     * Same pattern: chapter 5 gives "KEY_NEW_GSTORY_TYPE_ID5". A null Integer formats as "null",
     * so it gets its own shared key.
     */
    private static final String KEY_NEW_GSTORY_TYPE_ID  = "KEY_NEW_GSTORY_TYPE_ID%d";
    /**
     * Stored as an int, not a timestamp; -1 on load means it was never saved.
     */
    private static final String KEY_UPDATE_DATE  = "KEY_UPDATE_DATE";
    private static final String KEY_NAME_LAST_NAME = "LAST_NAME";
    private static final String KEY_NAME_FIRST_NAME = "FIRST_NAME";
    private static final String KEY_NAME_FIRST_ACTIVATE_FLAG = "FIRST_ACTIVATE_FLAG";
    private static final String TUTORIAL_PROLOGUE_FLAG = "TUTORIAL_PROLOGUE";
    private static final String TUTORIAL_ROADMAP_FLAG = "TUTORIAL_ROADMAP";
    /**
     * Stored as an int that is either absent (read as 0) or 1, because saveFirstDownloadFlag can
     * only write 1.
     */
    private static final String KEY_FIRST_DOWNLOAD = "KEY_FIRST_DOWNLOAD";
    private static final String KEY_CHARA_MAIL_FLAG = "KEY_CHARA_MAIL";
    private static final String KEY_MAIL_MAGAGINE_FLAG = "KEY_MAIL_MAGAGINE";
    private static final String KEY_APPLI_NEWS_FLAG = "KEY_APPLI_NEWS_FLAG";
    /**
     * Per-page key: pageNo 2 gives "KEY_FAVORITE_CHAR_ID_2".
     */
    private static final String KEY_FAVORITE_CHAR_ID = "KEY_FAVORITE_CHAR_ID_%d";
    private static final String KEY_MAIL_ADDRESS = "KEY_MAIL_ADDRESS";
    private static final String KEY_PUSH_TOKEN = "KEY_PUSH_TOKEN";
    private static final String KEY_UNITY_ACTIVATE_FLAG = "KEY_UNITY_ACTIVATE_FLAG";
    private static final String KEY_SEASON_COUNT = "KEY_SEASON_COUNT";
    private static final String KEY_SEASON_DATE = "KEY_SEASON_DATE";
    private static final String KEY_SEASON_ID = "KEY_SEASON_ID";
    /**
     * One key per season: String.format puts the season in place of %d.
     */
    private static final String KEY_SEASON_BACKGROUND_FILENAME = "KEY_SEASON_BACKGROUND_FILENAME_%d";
    /**
     * One key per season: season 2 gives "KEY_SEASON_DISPLAY_GSTORY_ID_2".
     */
    private static final String KEY_SEASON_DISPLAY_GSTORY_ID = "KEY_SEASON_DISPLAY_GSTORY_ID_%d";

    /**
     * Reads an int under a key the caller chooses, defaulting to 0. The file is shared with every
     * constant above, so a caller key equal to one of them would read that value.
     */
    public static int loaddlDataVer( Context context, String key ) {
        SharedPreferences prefs = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        return prefs.getInt( key, 0 );
    }

    /**
     * Pairs with loaddlDataVer: the same caller key must be passed to read the version back.
     */
    public static void savedlDataVer( Context context, String key, int version ) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, version);
        editor.commit();
    }

    /**
     * Returns 1 for any id that has never been saved.
     */
    public static int loadNewGStoryTypeId( Context context, Integer id ) {
        SharedPreferences prefs = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        return prefs.getInt( String.format( ApiPreferences.KEY_NEW_GSTORY_TYPE_ID, id ), 1 );
    }

    /**
     * The value comes before the id here, the reverse of the load's order. The key is built from
     * chapterId, so loadNewGStoryTypeId(context, chapterId) reads it back.
     */
    public static void saveNewGStoryTypeId( Context context, int typeId, Integer chapterId ) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt( String.format( ApiPreferences.KEY_NEW_GSTORY_TYPE_ID, chapterId ), typeId );
        editor.commit();
    }
    
    /**
     * Returns 1 when nothing is stored for this id, so an unsaved id reads as flag 1.
     */
    public static int loadNewDisplayNoTapFlag( Context context, Integer id ) {
        SharedPreferences prefs = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        return prefs.getInt( String.format( ApiPreferences.KEY_NEW_DISPLAY_FLAG, id ), 1 );
    }

    /**
     * The flag comes before the id, so swapping the two int arguments still compiles but writes
     * the wrong key.
     */
    public static void saveNewDisplayNoTapFlag(Context context,int flag, Integer id) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt( String.format( ApiPreferences.KEY_NEW_DISPLAY_FLAG, id ), flag );
        editor.commit();
    }

    /**
     * -1 marks "never saved", so callers can tell it apart from any stored date value that is 0 or
     * more.
     */
    public static int loadUpdateDate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_UPDATE_DATE, -1);
    }

    public static void saveUpdateDate(Context context,int date) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt( KEY_UPDATE_DATE, date );
        editor.commit();
    }

    /**
     * The last and first names are stored under separate keys; each returns "" until it is saved.
     */
    public static String loadPlayLastName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
        return prefs.getString(KEY_NAME_LAST_NAME, "");
    }

    public static String loadPlayFirstName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
        return prefs.getString(KEY_NAME_FIRST_NAME, "");
    }

    /**
     * In SharedPreferences, putString with a null value removes the key, so the next load returns
     * "".
     */
    public static void savePlayLastName(Context context, String last_name) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putString( KEY_NAME_LAST_NAME, last_name );
        editor.commit();
    }

    public static void savePlayFirstName(Context context, String first_name) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putString( KEY_NAME_FIRST_NAME, first_name );
        editor.commit();
    }

    /**
     * False until saveFirstActivateFlg(context, true) has been called.
     */
    public static boolean loadFirstActivateFlg(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_NAME_FIRST_ACTIVATE_FLAG, false);
    }

    public static void saveFirstActivateFlg(Context context, boolean flg) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean( KEY_NAME_FIRST_ACTIVATE_FLAG, flg );
        editor.commit();
    }

    /**
     * Each tutorial flag is an independent boolean that defaults to false.
     */
    public static boolean loadTutorialPrologueFlg(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
        return prefs.getBoolean(TUTORIAL_PROLOGUE_FLAG, false);
    }

    public static void saveTutorialPrologueFlg(Context context, boolean flg) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean( TUTORIAL_PROLOGUE_FLAG, flg );
        editor.commit();
    }

    public static boolean loadTutorialRoadmapFlg(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
        return prefs.getBoolean(TUTORIAL_ROADMAP_FLAG, false);
    }

    public static void saveTutorialRoadmapFlg(Context context, boolean flg) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean( TUTORIAL_ROADMAP_FLAG, flg );
        editor.commit();
    }

    /**
     * Returns 0 until saveFirstDownloadFlag runs, and 1 after that.
     */
    public static int loadFirstDownloadFlag(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_FIRST_DOWNLOAD, 0);
    }

    /**
     * Takes no value and always writes 1. Nothing in this class resets the flag to 0.
     */
    public static void saveFirstDownloadFlag(Context context) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt( KEY_FIRST_DOWNLOAD, 1 );
        editor.commit();
    }

    public static void saveCharaMailFlag(Context context, boolean flg) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean( KEY_CHARA_MAIL_FLAG, flg );
        editor.commit();
    }

    /**
     * Defaults to true, so the mail flag reads as on until false is saved explicitly.
     */
    public static boolean loadCharaMailFlag(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_CHARA_MAIL_FLAG, true);
    }

    /**
     * Reads the same key as loadCharaMailFlag and maps it to an int: absent or true gives 1, false
     * gives 0.
     */
    public static int loadCharaMailFlagInt(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
        return (prefs.getBoolean(KEY_CHARA_MAIL_FLAG, true) == false )? 0:1;
    }

    public static void saveMailMagagineFlag(Context context, boolean flg) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean( KEY_MAIL_MAGAGINE_FLAG, flg );
        editor.commit();
    }

    /**
     * Like the chara mail flag, this defaults to true when unsaved.
     */
    public static boolean loadMailMagagineFlag(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_MAIL_MAGAGINE_FLAG, true);
    }

    /**
     * Int form of loadMailMagagineFlag: absent or true gives 1, false gives 0.
     */
    public static int loadMailMagagineFlagInt(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
        return (prefs.getBoolean(KEY_MAIL_MAGAGINE_FLAG, true) == false )? 0:1;
    }

    /**
     * Stored as an int, unlike the boolean mail flags, so any int the caller passes is kept as is.
     */
    public static void saveAppliNewsFlag(Context context, int flg) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt( KEY_APPLI_NEWS_FLAG, flg );
        editor.commit();
    }

    /**
     * Returns 0 when unsaved.
     */
    public static int loadAppliNewsFlag(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_APPLI_NEWS_FLAG, 0);
    }

    /**
     * -1 means no id is stored for this page; each page has its own entry.
     */
    public static int loadFavoriteCharId(Context context, int pageNo) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
        return prefs.getInt(String.format(ApiPreferences.KEY_FAVORITE_CHAR_ID,pageNo), -1 );
    }

    /**
     * The id comes first and pageNo second. The key is built from pageNo only.
     */
    public static void saveFavoriteCharId(Context context,int id, int pageNo) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt( String.format( ApiPreferences.KEY_FAVORITE_CHAR_ID,pageNo), id );
        editor.commit();
    }

    /**
     * Returns "" when no address has been saved.
     */
    public static String loadMailAddress(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
        return prefs.getString(KEY_MAIL_ADDRESS, "");
    }

    public static void saveMailAddress(Context context, String address) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putString( KEY_MAIL_ADDRESS, address );
        editor.commit();
    }

    /**
     * Returns "" until a token is saved; a null token removes the key.
     */
    public static String loadPushToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
        return prefs.getString(KEY_PUSH_TOKEN,"");
    }

    public static void savePushToken(Context context, String token) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putString( KEY_PUSH_TOKEN, token );
        editor.commit();
    }

    /**
     * Uses a key defined elsewhere (define.PREF_USERID) but keeps it in this same settings file.
     */
    public static String loadAplUid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        return prefs.getString(define.PREF_USERID, "");
    }

    public static void saveAplUid(Context context, String id) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putString( define.PREF_USERID, id );
        editor.commit();
    }

    /**
     * False until saved as true.
     */
    public static boolean loadUnityActivateFlg(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_UNITY_ACTIVATE_FLAG, false);
    }

    public static void saveUnityActivateFlg(Context context, boolean flg) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean( KEY_UNITY_ACTIVATE_FLAG, flg );
        editor.commit();
    }

    /**
     * Returns 0 when no count has been saved.
     */
    public static int loadSeasonCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        return prefs.getInt( KEY_SEASON_COUNT, 0 );
    }

    public static void saveSeasonCount(Context context, int seasonCount) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt( KEY_SEASON_COUNT, seasonCount );
        editor.commit();
    }

    /**
     * Reads the string under KEY_SEASON_DATE and returns "" when it is absent.
     */
    public static String loadSeasonData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        return prefs.getString( KEY_SEASON_DATE, "" );
    }

    public static void saveSeasonData(Context context, String seasonData) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putString( KEY_SEASON_DATE, seasonData );
        editor.commit();
    }

    /**
     * A stored 4 is treated as absent: it is removed, and 1 is returned. A stored 2 returns 2, and
     * a missing key returns 1.
     */
    public static int loadSeasonId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        // The check reads with default 1, so a missing key never matches 4 and never causes a
        // write.
        if ( prefs.getInt( KEY_SEASON_ID, 1 ) == 4) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove( KEY_SEASON_ID );
            // commit() completes before the second read, so that read no longer sees the removed
            // 4.
            editor.commit();
        }
        // Read again rather than reusing the first value, so a removed 4 comes back as the default
        // 1.
        return prefs.getInt( KEY_SEASON_ID, 1 );
    }

    /**
     * Any int is stored as given. A saved 4 is removed by the next loadSeasonId, which then
     * returns 1.
     */
    public static void saveSeasonId(Context context, int seasonId) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt( KEY_SEASON_ID, seasonId );
        editor.commit();
    }

    /**
     * A missing entry returns "".
     */
    public static String loadSeasonBackGroundFileName(Context context, Integer season) {
        SharedPreferences prefs = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        return prefs.getString( String.format( ApiPreferences.KEY_SEASON_BACKGROUND_FILENAME, season ), "" );
    }

    /**
     * The file name comes before the season. The season alone selects the key, e.g. season 1 gives
     * "KEY_SEASON_BACKGROUND_FILENAME_1".
     */
    public static void saveSeasonBackGroundFileName(Context context,String fileName, Integer season) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putString( String.format( ApiPreferences.KEY_SEASON_BACKGROUND_FILENAME, season ), fileName );
        editor.commit();
    }

    /**
     * One value per season. It defaults to 1.
     */
    public static int loadSeasonDisplayGstoryId( Context context, Integer season ) {
        // Season 3 reads "KEY_SEASON_DISPLAY_GSTORY_ID_3".
        SharedPreferences prefs = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        return prefs.getInt( String.format( ApiPreferences.KEY_SEASON_DISPLAY_GSTORY_ID, season ), 1 );
    }

    /**
     * gstoryId comes before season. Saving under one season leaves every other season's value as
     * it was.
     */
    public static void saveSeasonDisplayGstoryId(Context context,int gstoryId, Integer season) {
        SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME_SETTING, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt( String.format( ApiPreferences.KEY_SEASON_DISPLAY_GSTORY_ID, season ), gstoryId );
        editor.commit();
    }
}
