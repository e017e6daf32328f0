/*
 * Serves as the abstract base Activity for the game's screens. It wraps each lifecycle callback in
 * a final method that logs start and end, calls an overridable hook (create, start, restart,
 * resume, pause, stop, destroy), and sends any exception to FuncSendError.writeLog rather than
 * letting it escape. onCreate sets the layout, registers a receiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS, fills the static URL fields in define from string resources and the
 * build type, then runs create; onDestroy unregisters that receiver. Background music starts when
 * the window gains focus and stops at pause when the screen is off, or at stop when the process
 * check finds no match. It also holds shared helpers for guarded activity starts, the back-key
 * exit dialog, loading indicators kept in static fields, WebView setup and link classification.
 */
package com.renralia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.api.ApiBroadcastReceiver;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.customview.CustomIndicator;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;

import java.io.IOException;

/**
 * 恋ゲー共通アクティビティ<br><br>
 * 共通の設定を保持するクラス
 */
public abstract class AppKoiGame extends Activity {

    /**
     * Registered in onCreate and passed to unregisterReceiver in onDestroy, so replacing it
     * between those calls leaves the first receiver registered.
     */
    public ApiBroadcastReceiver appKoiGameReceive;
    /**
     * waitDialog sets this to true, then loops until other code clears it; volatile so a change
     * made on another thread is seen by that loop.
     */
    protected volatile boolean dialogWaitFlag = false;   // WEBエラーの待機フラグ
    /**
     * Read inside waitDialog's loop; once true, waitDialog returns false without waiting for
     * dialogWaitFlag to clear.
     */
    protected volatile boolean appliEndFlag = false;     // WEBエラー時の終了判定フラグ
    /**
     * Static, so one custom indicator is shared by all screens; setCustomIndicator creates it only
     * while null and removeCustomIndicator sets it back to null.
     */
    private static Dialog dialog;
    /**
     * Static like dialog and managed the same way by setIndicator and removeIndicator.
     */
    private static ProgressDialog progressDialog;
    /**
     * Guard for startActivity: the first call sets it and later calls are dropped; only the end of
     * onCreate clears it again.
     */
    private boolean activityStartFlag = false;
    /**
     * Suffixes appended to getViewName() for the trace lines each lifecycle wrapper writes at
     * start, on exception and at end.
     */
    private static final String LOG_START_START = ".onStart() Start";
    private static final String LOG_START_EXCEPTION = ".onStart() Exception";
    private static final String LOG_START_END = ".onStart() End";
    private static final String LOG_RESTART_START = ".onRestart() Start";
    private static final String LOG_RESTART_EXCEPTION = ".onRestart() Exception";
    private static final String LOG_RESTART_END = ".onRestart() End";
    private static final String LOG_RESUME_START = ".onResume() Start";
    private static final String LOG_RESUME_EXCEPTION = ".onResume() Exception";
    private static final String LOG_RESUME_END = ".onResume() End";
    private static final String LOG_PAUSE_START = ".onPause() Start";
    private static final String LOG_PAUSE_EXCEPTION = ".onPause() Exception";
    private static final String LOG_PAUSE_END = ".onPause() End";
    private static final String LOG_STOP_START = ".onStop() Start";
    private static final String LOG_STOP_EXCEPTION = ".onStop() Exception";
    private static final String LOG_STOP_END = ".onStop() End";
    private static final String LOG_DESTROY_START = ".onDestroy() Start";
    private static final String LOG_DESTROY_EXCEPTION = ".onDestroy() Exception";
    private static final String LOG_DESTROY_END = ".onDestroy() End";
    private static final String LOG_CREATE_START = ".onCrete() Start";
    private static final String LOG_CREATE_EXCEPTION = ".onCrete() Exception";
    private static final String LOG_CREATE_END = ".onCrete() End";

    static {
        // Runs once when the class is loaded, before any screen instance is constructed.
        UnityPlayerProxyActivitya.a();
    }

    /**
     * Hooks each screen supplies; getLayoutId returning 0 makes onCreate skip setContentView, and
     * getBgmName returning null or empty means no music on focus.
     */
    protected abstract void finishActivity();
    protected abstract int getLayoutId();
    protected abstract void initActivity();
    protected abstract String getViewName();
    protected abstract String getBgmName();
    protected abstract void clickAction(View v);
    protected abstract void touchAction(View v, MotionEvent motion);

    /**
     * 生成時のコールスタックをログ出力する
     */
    public AppKoiGame() {
        // Logs each caller frame whose class name contains "com.renralia.g", to trace which code
        // created the screen.
        super();

        //コールスタック表示
        final StackTraceElement[] elems = new Exception().getStackTrace();
        for (StackTraceElement elem : elems) {
            if (elem.getClassName().indexOf("com.renralia.g") != -1) {
                Log.d("COVER", elem.getClassName() + "." + elem.getMethodName() + ":" + elem.getLineNumber());
            }
        }
    }

    /**
     * ホームボタン抑止登録処理
     * @return 登録したレシーバー
     */
    protected static ApiBroadcastReceiver resistHomeButtonReceiver(Context con) {
        // Each call builds a new receiver, so every registration needs its own matching unregister
        // with the returned instance.
        ApiBroadcastReceiver mReceiver = new ApiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // [Homeボタン] を検知するように設定
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // onCreate passes the application context here, so unregistering must use the application
        // context as well, as onDestroy does.
        con.registerReceiver(mReceiver, filter);
        return mReceiver;
    }

    /**
     * ホームボタン抑止削除処理
     * @param con
     * @param receiver
     */
    protected static void unresistHomeButtonReceiver(Context con, ApiBroadcastReceiver receiver) {
        // unregisterReceiver throws IllegalArgumentException for a receiver not registered on this
        // context; onDestroy's general catch logs it.
        con.unregisterReceiver(receiver);
    }

    /**
     * Empty hook run by onCreate after layout, receiver, URLs and error handler are set; since
     * onCreate is final, screen setup goes here.
     */
    public void create(Bundle icicle) {

    }

    @Override
    public final void onCreate(Bundle icicle) {
        // super.onCreate stays first and outside the try, as the platform requires it on every
        // creation.
        super.onCreate(icicle);
        ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_CREATE_START);
        try {
            int layoutId = getLayoutId();
            // A layout id of 0 lets a screen build its content without a layout resource.
            if (layoutId != 0) {
                setContentView(layoutId);
            }

            // ホームボタン抑止登録
            this.appKoiGameReceive = AppKoiGame.resistHomeButtonReceiver(getApplicationContext());

            // 各URL設定
            selectActualOrTest();

            // エラーハンドラー設定
            FuncSendError.setup(getApplicationContext());

            // An exception here or in any earlier step skips the rest of the block and is only
            // logged, so the screen keeps running with whatever was already set up.
            create(icicle);
        } catch (Exception e) {
            ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_CREATE_EXCEPTION);
            FuncSendError.writeLog(getApplicationContext(), e);
        }
        // A startActivity made inside create sets the guard, and this line clears it, so the next
        // startActivity from this instance also goes through.
        activityStartFlag = false;
        ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_CREATE_END);
    }

    /**
     * 各URL設定メソッド
     */
    protected void selectActualOrTest() {
        // Subdomain and domain come from string resources and feed every URL built below.
        define.CONTENTS_SUB_DOMAIN = this.getString(R.string.contents_sub_domain);
        define.CONTENTS_DOMAIN = this.getString(R.string.contents_domain);

        // APK_CONSTRUCT_TYPE picks the domain format for this build, which is filled with
        // subdomain then domain, and the path is appended so every endpoint in setConnectUrl hangs
        // off the result.
        define.URL_DOMAIN = String.format(define.URL_DOMAIN_LIST[define.APK_CONSTRUCT_TYPE],
                define.CONTENTS_SUB_DOMAIN,
                define.CONTENTS_DOMAIN)
                + "v3/ggl";
        // The same build-type index picks the preference key used for the user id.
        define.PREF_USERID = define.PREF_USERID_LIST[define.APK_CONSTRUCT_TYPE];
        define.URL_AD = define.URL_AD_LIST[define.APK_CONSTRUCT_TYPE]
                + "tokso"
                + "/v3/cgi-bin/ad_install_conversion/ad_install_conversion.cgi";

        // Must run after URL_DOMAIN is assigned, since every endpoint string is prefixed with it.
        setConnectUrl();
    }

    /**
     * 各URL設定メソッド
     */
    protected void setConnectUrl() {
        // Entries holding %s or %d are templates that callers fill with String.format; the others
        // are complete URLs.
        define.url_get_status = define.URL_DOMAIN + "/cgi-bin/appli/appli_get_status_eco2.cgi";
        define.url_charactor_select = define.URL_DOMAIN + "/cgi-bin/appli/appli_get_season_story_genre_eco.cgi";
        define.url_get_genre_for_season = define.URL_DOMAIN + "/cgi-bin/appli/appli_get_genre_for_season.cgi";
        define.url_story_select_extra = define.URL_DOMAIN + "/cgi-bin/appli/appli_get_story_for_genre.cgi";
        define.url_story_select_from_unity = define.URL_DOMAIN + "/cgi-bin/appli/appli_get_genre_story.cgi";
        define.url_get_userId = define.URL_DOMAIN + "/cgi-bin/appli/appli_user_id_create.cgi";
        define.url_charactor_album = define.URL_DOMAIN + "/cgi-bin/appli/appli_get_chara_for_season.cgi";
        define.url_image_dl = define.URL_DOMAIN + "/init/";
        define.url_download_list = define.URL_DOMAIN + "/cgi-bin/appli/appli_download_list.cgi";
        define.url_season_list_data = define.URL_DOMAIN + "/cgi-bin/appli/appli_get_season_eco.cgi";
        // Arguments go in order user id, season id, story id: String.format(url_chapter, uid, 3,
        // 12) ends in dlap_uid=uid&season_id=3&gstory_id=12.
        define.url_chapter = define.URL_DOMAIN + "/cgi-bin/appli/view_chapter.cgi?dlap_uid=%s&season_id=%d&gstory_id=%d";
        define.url_continue = define.URL_DOMAIN + "/cgi-bin/appli/view_continue.cgi?dlap_uid=%s";
        define.url_album_list = define.URL_DOMAIN + "/cgi-bin/appli/view_still_list.cgi?dlap_uid=%s&season_id=%d&season_chara_id=%d";
        define.url_album_list_extra = define.URL_DOMAIN + "/cgi-bin/appli/view_still_list_extra.cgi?dlap_uid=%s&gstory_id=%d";
        define.url_data_transfer = define.URL_DOMAIN + "/cgi-bin/appli/view_user_transfer.cgi?dlap_uid=%s";
        define.url_explain_playing = define.URL_DOMAIN + "/cgi-bin/inquire/view_question.cgi?tf=question_1";
        define.url_inquire = define.URL_DOMAIN + "/cgi-bin/inquire/view_inquire.cgi?dlap_uid=%s";
        define.url_other_faq = define.URL_DOMAIN + "/cgi-bin/inquire/view_question.cgi?tf=question_2&dlap_uid=%s";
        define.url_ahead_ticket_complete = define.URL_DOMAIN + "/php/billing/comfirm_ggl_receipt.php/?";
        // Takes the page name first and the user id second.
        define.url_news = define.URL_DOMAIN + "/html/%s.html?dlap_uid=%s";
        // The number comes before the user id here, unlike most templates above.
        define.url_floor_plan = define.URL_DOMAIN + "/cgi-bin/appli/view_pg.cgi?tf=plot_s%d&dlap_uid=%s";
        define.url_personal_info = define.URL_DOMAIN + "/cgi-bin/inquire/view_question.cgi?tf=mailregist_privacy";
        define.url_appli_check_status = define.URL_DOMAIN + "/cgi-bin/appli/appli_check_status.cgi";
        define.url_maintenance = define.URL_DOMAIN + "/cgi-bin/appli/view_maintenance.cgi";
        define.url_send_error = define.URL_DOMAIN + "/cgi-bin/appli/appli_send_error.cgi";
        define.url_story_intro = define.URL_DOMAIN + "/cgi-bin/appli/view_chara_profile.cgi?gstory_id=%d&season_id=%d";
        define.url_prologue_list_data = define.URL_DOMAIN + "/cgi-bin/appli/appli_get_prologue.cgi";
        define.url_popup_window = define.URL_DOMAIN + "/cgi-bin/appli/appli_get_popupwindow.cgi";
        define.url_get_udid = define.URL_DOMAIN + "/cgi-bin/appli/identify_device.cgi";
        define.url_correlation_diagram = define.URL_DOMAIN + "/cgi-bin/appli/view_relation_chara.cgi?tf=relation_chara&dlap_uid=%s";
        define.generic_web_view = define.URL_DOMAIN + "/cgi-bin/appli/view_pg.cgi?tf=popup_backnumber&amp";
        define.url_campaign = define.URL_DOMAIN + "/cgi-bin/appli/view_campaign.cgi?&dlap_uid=%s";

        // Called last, once every URL field is in place.
        define.init(getApplicationContext());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Music is started again on every focus gain, which resumes it after onPause or onStop
        // stopped it.
        if (hasFocus) {
            String fileName = getBgmName();
            // A null or empty name from getBgmName leaves whatever is playing untouched.
            if (fileName != null && !"".equals(fileName)) {
                try {
                    // An IOException while starting playback is swallowed, so the screen carries
                    // on without music.
                    ApiMediaMgr.startMenuModeBGM(getApplicationContext(), fileName);
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Still called by onStart inside its try, despite the deprecation.
     */
    @Deprecated
    public void start() {

    }

    @Override
    public final void onStart() {
        super.onStart();
        ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_START_START);
        try {
            start();
        } catch (Exception e) {
            ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_START_EXCEPTION);
            FuncSendError.writeLog(getApplicationContext(), e);
        }
        ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_START_END);
    }

    @Deprecated
    public void restart() {

    }

    @Override
    public final void onRestart() {
        super.onRestart();
        ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_RESTART_START);
        try {
            restart();
        } catch (Exception e) {
            ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_RESTART_EXCEPTION);
            FuncSendError.writeLog(getApplicationContext(), e);
        }
        ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_RESTART_END);
    }

    /**
     * onResume is final, so resume work goes in this hook.
     */
    public void resume() {

    }

    @Override
    public final void onResume() {
        super.onResume();
        ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_RESUME_START);
        try {
            resume();
        } catch (Exception e) {
            ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_RESUME_EXCEPTION);
            FuncSendError.writeLog(getApplicationContext(), e);
        }
        ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_RESUME_END);
    }

    public void pause() {

    }

    /**
     * {@inheritDoc}
     * <br><br>
     * 画面OFF時はBGMを停止する<br>
     */
    @Override
    public final void onPause() {
        super.onPause();
        ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_PAUSE_START);
        try {
            // isScreenOn tells a pause caused by the display turning off from one caused by
            // leaving the screen; only the former stops music here, and onStop handles the rest.
            boolean isScreenOn = ((PowerManager)getSystemService(Context.POWER_SERVICE)).isScreenOn();
            if (!isScreenOn) {
                ApiMediaMgr.stopMenuModeBGM();
            }
            ApiTraceLog.LogD(getApplicationContext(), "isScreenOn:" + isScreenOn);
            // Runs after the music check, and is skipped if getSystemService or isScreenOn throws.
            pause();
        } catch (Exception e) {
            ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_PAUSE_EXCEPTION);
            FuncSendError.writeLog(getApplicationContext(), e);
        }
        ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_PAUSE_END);
    }

    @Deprecated
    public void stop() {

    }

    /**
     * {@inheritDoc}
     * <br><br>
     * アプリがフォアグラウンドでなければBGMを停止する
     */
    @Override
    public final void onStop() {
        super.onStop();
        ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_STOP_START);
        try {
            // Music stops only when checkRunningAppProcess finds no process entry matching this
            // package at the checked importance.
            if (!checkRunningAppProcess()) {
                ApiMediaMgr.stopMenuModeBGM();
            }
            stop();
        } catch (Exception e) {
            ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_STOP_EXCEPTION);
            FuncSendError.writeLog(getApplicationContext(), e);
        }
        ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_STOP_END);
    }

    public void destroy() {

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_DESTROY_START);
        try {
            // ホームボタン抑止削除
            AppKoiGame.unresistHomeButtonReceiver(getApplicationContext(), this.appKoiGameReceive);
            destroy();
        } catch (Exception e) {
            ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_DESTROY_EXCEPTION);
            FuncSendError.writeLog(getApplicationContext(), e);
        }
        ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_DESTROY_END);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ApiTraceLog.LogD(getApplicationContext(), "onKeyDown");
        // Only the back key is handled, by offering an exit dialog; false is returned for every
        // key and super.onKeyDown is never called.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            ApiCreateDialog.showTwoButtonDialog(
                this,
                define.COMMON_END,
                define.COMMON_YES,
                define.COMMON_NO,
                new HardBackButtonOnClickListener());
            break;
        }
        return false;
    }

    /* Activityの多重起動を防止する */
    @Override
    public void startActivity(Intent intent) {
        // While the flag is set, calls are logged and dropped until onCreate clears it;
        // multiStartActivity bypasses this check.
        if (activityStartFlag) {
            ApiTraceLog.LogD(getApplicationContext(), getViewName() + " activity多重起動防止");
        } else {
            activityStartFlag = true;
            super.startActivity(intent);
        }
    }

    /**
     * Starts the activity whatever the guard says and leaves activityStartFlag unchanged.
     */
    public void multiStartActivity(Intent intent) {
        ApiTraceLog.LogD(getApplicationContext(), getViewName() + " activity多重起動許可");
        super.startActivity(intent);
    }

    /**
     * Yes on the exit dialog stops music and finishes through finishIncludeUnity; No does nothing
     * here.
     */
    private class HardBackButtonOnClickListener extends ApiDialogClickListener {

        @Override
        protected void clickNegative(DialogInterface dialog, int which) {
        }

        @Override
        protected void clickPositive(DialogInterface dialog, int which) {
            ApiMediaMgr.stopMenuModeBGM();
            finishIncludeUnity();
        }
    }

    /**
     * Sends Quit to the Unity object named _main, then finishes this activity in every case.
     */
    protected void finishIncludeUnity() {
        try {
            // An UnsatisfiedLinkError from this native call is swallowed, and the finally block
            // still calls finish.
            UnityPlayer.UnitySendMessage("_main", "Quit", "unityfinish");
        } catch (java.lang.UnsatisfiedLinkError ex) {
            // 起動時を想定
        } finally {
            finish();
        }
    }

    /**
     * On the positive button it passes its buttonType to webConnectDialogAction, so an override
     * can tell which web dialog was answered; the negative button does nothing.
     */
    public class WebSiteOnClickListener extends ApiDialogClickListener {
        public WebSiteOnClickListener(int buttonType) {
            super(buttonType);
        }

        public WebSiteOnClickListener(int buttonType, View elem) {
            super(buttonType, elem);
        }

        public WebSiteOnClickListener(View elem) {
            super(elem);
        }

        @Override
        protected void clickNegative(DialogInterface dialog, int which) {

        }

        @Override
        protected void clickPositive(DialogInterface dialog, int which) {
            webConnectDialogAction(buttonType);
        }
    }

    /**
     * リトライダイアログ ボタン クリックアクション
     * @param dialog
     * @param which
     */
    protected void appliRetryAction(DialogInterface dialog, int which) {
        // The base version only logs the dialog and the button index.
        ApiTraceLog.LogD(getApplicationContext(), dialog.toString() + ":" + which);
    }

    /**
     * エラーダイアログ Positive ボタン クリックアクション
     * @param dialog
     * @param which
     */
    protected void appliEndAction(DialogInterface dialog, int which) {
        ApiTraceLog.LogD(getApplicationContext(), dialog.toString() + ":" + which);
    }

    /**
     * Both buttons route to appliRetryAction, which gets which to tell them apart.
     */
    public class AppliRetryDialogOnClickListener extends ApiDialogClickListener {

        @Override
        protected void clickPositive(DialogInterface dialog, int which) {
            appliRetryAction(dialog, which);
        }

        @Override
        protected void clickNegative(DialogInterface dialog, int which) {
            appliRetryAction(dialog, which);
        }
    }

    /**
     * Only the positive button acts, through appliEndAction; the negative button is a no-op.
     */
    public class AppliErrorDialogOnClickListener extends ApiDialogClickListener {
        @Override
        protected void clickPositive(DialogInterface dialog, int which) {
            appliEndAction(dialog, which);
        }

        @Override
        protected void clickNegative(DialogInterface dialog, int which) {
        }
    }

    /**
     * multiStartActivity opens the error screen even when the start guard is already set, then
     * this screen finishes.
     */
    protected void finishByError() {
        multiStartActivity(ViewEnum.ERROR.getIntent(getApplicationContext()));
        finish();
    }

    /**
     * 待機ダイアログ
     * @return false: 終了判定された場合
     */
    protected boolean waitDialog() {
        // Blocks its thread: it sets dialogWaitFlag, sleeps one second, spins until dialogWaitFlag
        // is cleared or appliEndFlag is set, then sleeps one more second after a clear. Returns
        // false only for appliEndFlag, and an interrupt is logged and yields true. The flags must
        // be changed on another thread, since this one is busy in the loop.
        try {
            dialogWaitFlag = true;
            Thread.sleep(1000);
            while (dialogWaitFlag) {
                if (appliEndFlag) {
                    return false;
                }
            }
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            FuncSendError.writeLog(getApplicationContext(), e);
        }
        return true;
    }

    /**
     * 全画面表示リンクかのチェック
     * @return
     */
    protected boolean checkFullViewLink(String url) {

        // True if full_view=ON appears anywhere in the string, for example page?id=1&full_view=ON.
        if (url.contains("full_view=ON")) {
            return true;
        }

        return false;
    }

    protected boolean checkRunningAppProcess() {

        ApiTraceLog.LogD(getApplicationContext(), getViewName() + "：" +"checkRunningAppProcess");

        // Scans the running processes for one named after this package whose importance equals
        // UnityPlayerProxyActivitya.o, and returns false when none matches.
        ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // アプリプロセスをすべて取得
        for (ActivityManager.RunningAppProcessInfo proc : activityManager.getRunningAppProcesses()) {
            // Activity が BackGround かをチェック(ロック中はBGM実行)
            if (proc.processName.equals(getPackageName())
                    && proc.importance == UnityPlayerProxyActivitya.o) {
                ApiTraceLog.LogD(getApplicationContext(), getViewName() + ":" +"app is FOREGROUND");
                return true;
            }
        }
        return false;
    }

    /**
     * 外部リンクチェック
     * @param url
     * @return true: コンテンツのドメインと異なる場合（外部リンク）
     *         false：コンテンツのドメインと同じ場合（内部リンク）
     */
    protected boolean checkOutsideLink(String url) {
        //パッケージURLも渡ってくる可能性を考慮する
        if (url.contains(getString(R.string.contents_package))) {
            // A URL containing the package string resource counts as internal whatever its scheme
            // or host.
            return false;
        }

        //urlがSSLか否か、wwwがあるか無いかを除外した比較をします
        String[] urlList = define.URL_DOMAIN_LIST;
        // Every build type's domain format is tried, so a link to any listed host counts as
        // internal; only a prefix match counts, so a URL with the domain only in its query string
        // returns true.
        for (String urlVar : urlList) {
            String domain = String.format(urlVar,
                                          define.CONTENTS_SUB_DOMAIN,
                                          define.CONTENTS_DOMAIN);
            if (url.startsWith(domain)) {
                return false;
            }
        }

        return true;
    }

    /**
     * WebViewを使用する際の基本設定
     * @param resId
     * @return
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected WebView createDefaultSettingWebView(int resId) {
        // Looks the view up in the current content, so setContentView must already have run; the
        // cast needs resId to name a WebView.
        WebView web = ((WebView)this.findViewById(resId));
        web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);  //スクロールバーをオーバーレイ表示
        web.setHorizontalScrollBarEnabled(false);   //水平スクロールバーを非表示
        web.setVerticalScrollBarEnabled(false);     //垂直スクロールバーを非表示
        web.getSettings().setJavaScriptEnabled(true);   //javascriptを有効
        // With the cache cleared and no-cache mode set, each load goes to the network.
        web.clearCache(true);   //キャッシュを消す
        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  //キャッシュを使わない
        web.getSettings().setPluginState(WebSettings.PluginState.ON);   //プラグインを使えるようにする
        web.getSettings().setBuiltInZoomControls(false);    //ピンチズームを無効にする

        return web;
    }


    /**
     * WEBダイアログ OnClickアクションメソッド
     */
    protected void webConnectDialogAction(int dialogType) {
        // The base version only logs the type; WebSiteOnClickListener calls it with its button
        // type.
        ApiTraceLog.LogD(getApplicationContext(), "" + dialogType);
    }


    protected void setIndicator(){

        // Does nothing while an indicator exists, so repeated calls leave one spinner; because the
        // field is static, a spinner left by another screen also blocks a new one until
        // removeIndicator runs.
        if( null == progressDialog ){
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(define.PROGRESS_SCREEN_MSG);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot close it; only dismiss through removeIndicator
            // hides it.
            progressDialog.setCancelable(false);
            if(!progressDialog.isShowing()){
                progressDialog.show();
            }
        }
    }

    protected void removeIndicator(){

        if( null != progressDialog ){
            ApiTraceLog.LogD(getApplicationContext(), "AppKoiGame.progressDialog" + progressDialog);
            try{
                // An IllegalArgumentException from dismiss is swallowed, and the field is cleared
                // either way so setIndicator can make a new one.
                progressDialog.dismiss();
            } catch (IllegalArgumentException e){
                //リトライダイアログなどを想定して対応
            }
            progressDialog = null;
        }
    }

    protected void setCustomIndicator() {

        if(null == dialog){

            // Built from CustomIndicator with the loading background drawable; the same
            // single-instance rule as setIndicator applies.
            dialog = new CustomIndicator(this, R.drawable.bg_loading);
            if(!dialog.isShowing()){
                dialog.show();
            }
        }
    }

    protected void removeCustomIndicator() {

        if(null != dialog){
            ApiTraceLog.LogD(getApplicationContext(), "AppKoiGame.dialog" + dialog);
            try{
                // As in removeIndicator, a failed dismiss is swallowed and the field still resets
                // to null.
                dialog.dismiss();
            } catch (IllegalArgumentException e){
                //リトライダイアログなどを想定して対応
            }
            dialog = null;
        }
    }

    protected View.OnClickListener getButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // clickAction runs first, then the view stops taking clicks, so each button fires
                // once until something makes it clickable again.
                clickAction(v);

                v.setClickable(false);
            }
        };
    }

    protected View.OnTouchListener getButtonOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // ApiUtility.checkButtonTouch gets the raw action before the screen's touchAction;
                // returning false leaves the event to the view, so its click listener still fires.
                ApiUtility.checkButtonTouch(event.getAction(), v);

                touchAction(v, event);

                return false;
            }
        };
    }
}
