/*
 * Base activity for screens that show a WebView, giving them shared dialogs, screen switching and
 * saving of a still image. createWebView builds the view, attaches the subclass's client and loads
 * a URL, and the retry and error dialogs send their buttons to webRetryPositiveAction,
 * webRetryNegativeAction or webEndAction. A save starts from callDialog with DIALOG_STILL_SAVE.
 * Confirming it runs AsyncDlSaveStill, which downloads and decodes on a background thread,
 * publishes dialog codes to the UI thread and calls waitDialog after each problem.
 * connectRetryCount and sdCardStateFlag are shared between that task and the dialog handlers, and
 * mainActivity must be set before the task shows any dialog.
 */
package com.renralia.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiGetBinaryFromServer;
import com.renralia.api.ApiSdCardMgr;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.g.define.define;

import java.io.IOException;

/**
 * WebViewを表示するActivityの基底クラス。
 * 
 * 共通のリスナ等設定
 * 静止画保存機能
 * WebViewエラー処理
 */
public abstract class VLViewWebActivity extends AppKoiGame {

    // ダイアログ用定数
    protected static final int DIALOG_CONNECT_RETRY = 1;
    /**
     * The outer callDialog handles codes 1, 2 and 5, and the task's callDialog handles 1, 2, 3, 4
     * and 6; codes 1 and 2 appear in both but with different listeners.
     */
    protected static final int DIALOG_CONNECT_ERROR = 2;
    protected static final int DIALOG_APPLI_ERROR = 3;
    protected static final int DIALOG_DATA_ERROR = 4;
    protected static final int DIALOG_STILL_SAVE = 5;
    protected static final int DIALOG_STILL_NOTSAVE = 6;

    // 呼び出し元判定用フラグ
    protected static final int GO_TO_ANOTHER = 0; // 指定のVIEW_ID以外
    /**
     * These are the view_id values that getNextViewId returns and createIntent maps to screens;
     * any other value, GO_TO_ANOTHER included, leads to HOME.
     */
    protected static final int GO_TO_HOME = 1; // HOME
    protected static final int GO_TO_SETTING = 12; // 12:設定
    protected static final int GO_TO_MAIL = 13; // 13:電話帳・メール
    protected static final int GO_TO_HELP = 14; // 14:ヘルプ
    protected static final int GO_TO_COMMON_QUESTION = 17; // 17:よく読まれるご質問

    /**
     * Reset to 0 in AsyncDlSaveStill.onPreExecute and raised by one on each positive answer in
     * appliRetryAction; getStill shows the connection-error dialog instead of the retry dialog
     * once it equals 4.
     */
    protected int connectRetryCount; // 接続リトライカウント

    // 定数URL
    protected final String URL_DOWNLOAD_IMAGES = "(http://.*\\.ggl\\..*\\.com/v3/common/img/download/ggl/.*)";

    protected String urlBackUp = "";

    protected boolean webDisplayFlag = true; // WebViewの表示

    /**
     * Null until createWebView runs and again after finishActivity; webRetryPositiveAction
     * dereferences it, so a retry is only valid while the view exists.
     */
    protected WebView webView = null;
    protected int webReadRetryCount = 0; // web読み込みリトライカウント
    protected boolean webLoadFailedFlag = true; // web読み込みリトライ　フラグ

    /**
     * Returned by getActivity and used as the dialog context inside AsyncDlSaveStill; it stays
     * null until setActivity is called.
     */
    protected Activity mainActivity = null;

    /**
     * Set true in onPreExecute and false when saving throws IllegalStateException; it keeps
     * getStill's loop running and lets onPostExecute show the completion dialog.
     */
    private boolean sdCardStateFlag = true;

    static {
        UnityPlayerProxyActivitya.a();
    }

    /**
     * Webからのダイアログクリックイベント処理クラス
     */
    protected class WebRetryDialogOnClickListener extends ApiDialogClickListener {

        /**
         * Handed back unchanged to webRetryPositiveAction, so a confirmed retry reloads the URL
         * that was given to callDialog.
         */
        private String retryUrl; // 接続に再トライするためのURL

        /**
         * コンストラクタ
         */
        public WebRetryDialogOnClickListener(String url) {
            retryUrl = url;
        }

        /**
         * 「いいえ」ボタン処理
         */
        @Override
        protected void clickNegative(DialogInterface dialog, int which) {
            webRetryNegativeAction();
        }

        /**
         * 「はい」ボタン処理
         */
        @Override
        protected void clickPositive(DialogInterface dialog, int which) {
            webRetryPositiveAction(retryUrl);
        }

    }

    /**
     * Webからのエラーダイアログクリックイベント処理クラス
     */
    protected class WebErrorDialogOnClickListener extends ApiDialogClickListener {

        /**
         * コンストラクタ
         */
        public WebErrorDialogOnClickListener() {
        }

        /**
         * 「いいえ」ボタン処理
         */
        @Override
        protected void clickNegative(DialogInterface dialog, int which) {
        }

        /**
         * 「はい」ボタン処理
         */
        @Override
        protected void clickPositive(DialogInterface dialog, int which) {
            // Only the positive button ends the screen; the negative handler does nothing.
            webEndAction();
        }
    }

    private class SdCardStateErrorDialogOnClickListener extends ApiDialogClickListener {

        @Override
        protected void clickNegative(DialogInterface dialog, int which) {
        }

        @Override
        protected void clickPositive(DialogInterface dialog, int which) {
            // Clears dialogWaitFlag after the storage-error dialog; getStill has already set
            // sdCardStateFlag false, so its loop stops whatever waitDialog returns.
            dialogWaitFlag = false;
        }
    }

    /**
     * Acknowledges the save-complete dialog; neither button does anything.
     */
    private class StillSaveOkDialogOnClickListener extends ApiDialogClickListener {

        @Override
        protected void clickNegative(DialogInterface dialog, int which) {
        }

        @Override
        protected void clickPositive(DialogInterface dialog, int which) {
        }
    }

    private class StillDialogOnClickListener extends ApiDialogClickListener {
        String stillUrl = null;

        public StillDialogOnClickListener(String url) {
            this.stillUrl = url;
        }

        @Override
        protected void clickNegative(DialogInterface dialog, int which) {
        }

        @Override
        protected void clickPositive(DialogInterface dialog, int which) {
            // Each confirmation starts a fresh task, and its onPreExecute resets the retry count
            // and storage flag so an earlier save does not affect this one.
            new AsyncDlSaveStill().execute(stillUrl);
        }
    }

    /**
     * 種別に応じたダイアログを表示する
     * 
     * @param param
     *            ダイアログ種別
     * @param url
     *            対象URL
     */
    protected void callDialog(Integer param, String url) {
        // ダイアログ情報設定
        switch (param) {
        // 再接続
        case DIALOG_CONNECT_RETRY:
            // Yes reloads url through webRetryPositiveAction, and no finishes the screen through
            // webRetryNegativeAction.
            ApiCreateDialog.showTwoButtonDialog(
                    this,
                    // 再接続メッセージ
                    define.CONNECT_RETRY,
                    // 再接続はい
                    define.COMMON_YES,
                    // 再接続いいえ
                    define.COMMON_NO, new WebRetryDialogOnClickListener(url));
            break;
        // 接続エラー
        case DIALOG_CONNECT_ERROR:
            ApiCreateDialog.showOneButtonDialog(
                    this,
                    // 接続エラーメッセージ
                    define.CONNECT_ERROR,
                    // 接続エラーokボタン表示
                    define.COMMON_OK, new WebErrorDialogOnClickListener());
            break;
        case DIALOG_STILL_SAVE:
            // Confirming starts AsyncDlSaveStill with url; codes other than 1, 2 and 5 show
            // nothing here.
            ApiCreateDialog.showTwoButtonDialog(this, define.IMG_SAVE_TITLE, define.COMMON_YES,
                    define.COMMON_NO, new StillDialogOnClickListener(url));
            break;
        default:
            break;
        }
    }

    private class AsyncDlSaveStill extends AsyncTask<String, Integer, Void> {
        static {
            UnityPlayerProxyActivitya.a();
        }

        /**
         * Reached from onProgressUpdate on the UI thread, with getActivity() rather than this as
         * the dialog context, so mainActivity must already be set.
         */
        protected void callDialog(Integer param) {
            // ダイアログ情報設定
            switch (param) {
            // 再接続
            case DIALOG_CONNECT_RETRY:
                ApiCreateDialog.showTwoButtonDialog(
                        getActivity(),
                        // 再接続メッセージ
                        define.CONNECT_RETRY,
                        // 再接続はい
                        define.COMMON_YES,
                        // 再接続いいえ
                        define.COMMON_NO, new AppliRetryDialogOnClickListener());
                break;
            // 接続エラー
            case DIALOG_CONNECT_ERROR:
                ApiCreateDialog.showOneButtonDialog(
                        getActivity(),
                        // 接続エラーメッセージ
                        define.CONNECT_ERROR,
                        // 接続エラーokボタン表示
                        define.COMMON_OK, new AppliErrorDialogOnClickListener());
                break;
            // アプリ都合エラー
            case DIALOG_APPLI_ERROR:
                ApiCreateDialog.showOneButtonDialog(
                        getActivity(),
                        // アプリエラーメッセージ
                        define.APPLI_ERROR,
                        // アプリエラーokボタン表示
                        define.COMMON_OK, new AppliErrorDialogOnClickListener());
                break;
            // データ通信エラー
            case DIALOG_DATA_ERROR:
                ApiCreateDialog.showOneButtonDialog(
                        getActivity(),
                        // データ通信エラーメッセージ
                        define.DATA_ERROR,
                        // データ通信エラーokボタン表示
                        define.COMMON_OK, new AppliErrorDialogOnClickListener());
                break;
            case DIALOG_STILL_NOTSAVE:
                // Storage failure; its listener only clears dialogWaitFlag.
                ApiCreateDialog.showOneButtonDialog(getActivity(), define.SD_CARD_STATE_ERROR,
                        define.COMMON_OK, new SdCardStateErrorDialogOnClickListener());
                break;
            default:
                // 処理しない
                break;
            }
        }

        /**
         * Loops until the image is saved, storage fails or waitDialog returns false. When the
         * download returns null, the retry dialog appears while connectRetryCount is below 4 and
         * the connection-error dialog appears at 4. Starting from 0, with each confirmed retry
         * adding one in appliRetryAction, failures at counts 0 to 3 ask to retry and the fifth
         * failed attempt shows the error.
         */
        private void getStill(String url) {
            ApiTraceLog.LogD(getApplicationContext(), "getStill：START");
            do {
                byte[] imageByte = null;
                try {
                    // 画像URLからbyte配列を取得
                    imageByte = ApiGetBinaryFromServer.getBinaryFromFullPath(url);
                    if (imageByte != null) {
                        ApiTraceLog.LogD(getApplicationContext(), "getStill：GET DATA");
                        Bitmap bitmap = ApiBitmapByte.getBitmapFromByte(imageByte);
                        if (bitmap == null) {
                            ApiTraceLog.LogD(getApplicationContext(), "getStill：NOT RESOLVE DATA");
                            // The bytes arrived but did not decode to an image; sdCardStateFlag
                            // stays true, so the loop repeats after the dialog unless waitDialog
                            // returns false.
                            publishProgress(DIALOG_APPLI_ERROR);
                        } else {
                            // Name and extension come from the last path segment: for
                            // .../download/x/a.b.png, fileName is a.b and extention is .png, with
                            // the dot included.
                            String fileName = url.substring(url.lastIndexOf("/") + 1,
                                    url.lastIndexOf("."));
                            String extention = url.substring(url.lastIndexOf("."), url.length());
                            // 画像をsdカードに保存
                            ApiSdCardMgr.saveSdCard(getApplicationContext(), bitmap, fileName,
                                    extention);
                            ApiTraceLog.LogD(getApplicationContext(), "getStill：RESOLVE DATA");
                            // break skips waitDialog, so a successful save ends the task with
                            // sdCardStateFlag still true and onPostExecute shows the completion
                            // dialog.
                            break;
                        }
                    } else {
                        // リトライの場合
                        if (connectRetryCount == 4) {
                            // Reached only when the count equals exactly 4; every other value
                            // gives the retry dialog below.
                            publishProgress(DIALOG_CONNECT_ERROR);
                        } else {
                            // 接続リトライ
                            publishProgress(DIALOG_CONNECT_RETRY);
                        }
                    }
                } catch (IllegalStateException e) {
                    // IllegalStateException is taken as the storage being unusable; clearing the
                    // flag ends the loop and suppresses the completion dialog.
                    sdCardStateFlag = false;
                    publishProgress(DIALOG_STILL_NOTSAVE);
                } catch (IOException e) {
                    // A data error keeps sdCardStateFlag true, so the download is tried again
                    // after the dialog if waitDialog returns true.
                    publishProgress(DIALOG_DATA_ERROR);
                }
                // ダイアログの応答待ち、中断された場合は終了
                if (!waitDialog()) {
                    // Returning here skips the END log, but onPostExecute still runs afterwards
                    // and relies on appliEndFlag to skip the completion dialog.
                    return;
                }
            } while (sdCardStateFlag);
            ApiTraceLog.LogD(getApplicationContext(), "getStill：END");
        }

        @Override
        protected Void doInBackground(String... data) {
            ApiTraceLog.LogD(getApplicationContext(), getViewName() + " ：doInBackground：START");
            // Only the first argument is used; StillDialogOnClickListener passes exactly one URL.
            getStill(data[0]);
            ApiTraceLog.LogD(getApplicationContext(), getViewName() + " ：doInBackground：END");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ApiTraceLog.LogD(getApplicationContext(), getViewName() + " ：onPostExecute：START");
            // appliEndFlag, which is set by appliEndAction and by a negative retry answer,
            // suppresses the completion dialog while the screen is closing.
            if (!appliEndFlag) {
                if (sdCardStateFlag) {
                    // 画像保存完了ダイアログ
                    ApiCreateDialog.showOneButtonDialog(getActivity(), define.IMG_SAVE_COMPLEATE,
                            define.COMMON_OK, new StillSaveOkDialogOnClickListener());
                }
            }
            // プログレスバークリア
            removeCustomIndicator();
            ApiTraceLog.LogD(getApplicationContext(), getViewName() + " ：onPostExecute：END");
        }

        @Override
        protected void onPreExecute() {
            ApiTraceLog.LogD(getApplicationContext(), getViewName() + " ：onPreExecute：START");
            // プログレスバー表示
            setCustomIndicator();
            // Reset so that a storage failure in an earlier save does not end this save's loop at
            // once.
            sdCardStateFlag = true;
            // Each save gets its own retries.
            connectRetryCount = 0;
            ApiTraceLog.LogD(getApplicationContext(), getViewName() + " ：onPreExecute：END");
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread; each published code becomes one dialog from the task's
            // callDialog.
            callDialog(progress[0]);
        }
    }

    /**
     * WebViewを作成する
     * 
     * @param type
     *            インテントから渡されたパラメータ
     * @param url
     *            WebViewで接続するURL
     */
    protected void createWebView(int type, String url) {
        // The client is attached and the settingWebView hook is applied before loadUrl, so the
        // first load already uses them.
        webView = this.createDefaultSettingWebView(type);
        webView.setWebViewClient(createWebViewClient());
        this.settingWebView();
        webView.loadUrl(url);
    }

    /**
     * コンテキストメニューの開放とWebViewの破棄を実施する<br>
     */
    @Override
    protected void finishActivity() {
        // WebViewが開放されていない場合
        if (webView != null) {
            // コンテキストメニューの解除
            this.unregisterForContextMenu(webView);
            // WebViewの破棄
            ApiUtility.cleanupView(webView);
            // Nulling the field turns a second call into a no-op and marks the view as gone for
            // later code.
            webView = null;
        }
    }

    /**
     * クラス内で定義されたActivityを返却
     * 
     * @return activity (Activity)
     */
    protected Activity getActivity() {
        return mainActivity;
    }

    /**
     * BGMファイル名を返却
     * 
     * @return BGMファイル名
     */
    @Override
    protected String getBgmName() {
        return "bgm01.mp3";
    }

    /**
     * 次画面マップIDを取得
     * 
     * @param messageString
     *            メッセージの画面マップ文字列
     * @return nextViewId 次画面マップID
     */
    protected int getNextViewId(String messageString) {
        // The result stays 0, equal to GO_TO_ANOTHER, when view_id is null or not numeric, because
        // parseInt then throws NumberFormatException; a value of "14", for example, gives
        // GO_TO_HELP.
        int nextViewId = 0;
        // パラメータVIEWID文字列取得
        String next = ApiUtility.getParameterValue(messageString, "view_id");
        try {
            // VIEWIDがあれば数値に変換
            nextViewId = Integer.parseInt(next);
        } catch (NumberFormatException e) {
            // 例外を受け取る可能性もあるが何もしない
        }
        return nextViewId;
    }

    /**
     * メインActivityを設定する
     * 
     * @param content
     *            メインActivity
     */
    protected void setActivity(Activity content) {
        mainActivity = content;
    }

    /**
     * WebViewの活性化処理
     */
    protected abstract void activateWebview();

    /**
     * WebViewClientを生成する
     * 
     * @return WebViewClientのインスタンス
     */
    protected abstract WebViewClient createWebViewClient();

    /**
     * 共通処理「アプリダイアログ -> エラー」Positiveクリック処理
     * 
     * @param dialog
     *            　ダイアログ
     * @param which
     *            　メニューID
     */
    @Override
    protected void appliEndAction(DialogInterface dialog, int which) {
        // The flag is set first so that a running save task skips its completion dialog in
        // onPostExecute.
        appliEndFlag = true;
        finishByError();
        dialog.dismiss();
    }

    /**
     * 共通処理「アプリダイアログ -> リトライ」クリック処理<br>
     * 
     * @param dialog
     *            　ダイアログ
     * @param which
     *            　メニューID
     */
    @Override
    public void appliRetryAction(DialogInterface dialog, int which) {
        // はい
        if (DialogInterface.BUTTON_POSITIVE == which) {
            // Raising the count moves getStill toward the connection-error dialog at 4; clearing
            // dialogWaitFlag is the same step the storage-error listener takes after its dialog.
            connectRetryCount++;
            dialogWaitFlag = false;
            // いいえ
        } else if (DialogInterface.BUTTON_NEGATIVE == which) {
            // Declining sets appliEndFlag before finishing so that a pending save does not report
            // success.
            appliEndFlag = true;
            finishByError();
        }
        dialog.dismiss();
    }

    /**
     * Maps a view_id to a screen intent: 17, for example, yields FAQ, while unlisted ids such as 0
     * fall back to HOME.
     */
    protected Intent createIntent(int ViewId) {

        ViewEnum toActivity;

        switch (ViewId) {
        case VLViewWebActivity.GO_TO_HOME:
            toActivity = ViewEnum.HOME;
            break;
        case VLViewWebActivity.GO_TO_SETTING:
            toActivity = ViewEnum.SETTING;
            break;
        case VLViewWebActivity.GO_TO_HELP:
            toActivity = ViewEnum.HELP;
            break;
        case VLViewWebActivity.GO_TO_COMMON_QUESTION:
            toActivity = ViewEnum.FAQ;
            break;
        // 遷移先が設定されていなかった場合と、GO_TO_MAILの場合
        default:
            toActivity = ViewEnum.HOME;
            break;
        }
        return toActivity.getIntent(getApplicationContext());
    }

    /**
     * クリック時の処理
     * 
     * @param view
     *            クリックされたView
     */
    @Override
    public void clickAction(View view) {
        // 処理なし
    }

    /**
     * スクリーン用Drawableの生成<br>
     */
    abstract protected void initScreenDrawable();

    /**
     * メインActivityのイニシャライズ
     */
    @Override
    protected abstract void initActivity();

    /**
     * 基本的な設定をする<br>
     * 主に固定となる初期化処理を行う
     */
    abstract protected void initSetting();

    /**
     * レイアウトIDの取得を行う<br>
     * 
     * @return レイアウトリソースID
     */
    @Override
    protected abstract int getLayoutId();

    /**
     * 画面名の取得を行う
     * 
     * @return 画面名
     */
    @Override
    protected abstract String getViewName();

    /**
     * 指定された画面へ遷移し、現在の画面を終了する
     * 
     * @param viewId
     *            遷移先の画面ID
     */
    protected void moveNextActivity(int viewId) {
        // The next screen is started before this one finishes.
        startActivity(createIntent(viewId));
        finish();
    }

    /**
     * タッチ時の処理<br>
     */
    @Override
    public void touchAction(View view, MotionEvent event) {
    }

    /**
     * WebViewの追加設定をする<br>
     */
    protected void settingWebView() {
    }

    /**
     * Web接続エラー時の終了処理<br>
     */
    protected void webEndAction() {
        // Same steps as webRetryNegativeAction: clear the progress indicator, then finish with an
        // error.
        removeCustomIndicator();
        finishByError();
    }

    /**
     * 「はい」のイベントを実行<br>
     * 「再接続する」とした場合の処理<br>
     */
    protected void webRetryPositiveAction(String url) {
        // リトライします
        webReadRetryCount++;
        // webView must be non-null here, so this is only valid between createWebView and
        // finishActivity.
        webLoadFailedFlag = false;
        // リトライ
        webView.loadUrl(url);
    }

    /**
     * 「いいえ」のイベントを実行<br>
     * 「再接続しない」とした場合の処理<br>
     */
    protected void webRetryNegativeAction() {
        removeCustomIndicator();
        finishByError();
    }

}
