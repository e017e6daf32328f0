/*
 * Shows a per-user web page of stories to continue and routes each tapped link by its view_id
 * parameter. Ordinary links load in place. view_id 7 stores scenario and story type ids and opens
 * the Unity screen, and view_id 1 goes home. view_id 4 stores four ids and starts a background
 * task that downloads story details, parses purchase values and opens the roadmap screen. The URL
 * values must be stored through the setters before the task runs or moveNextActivity builds its
 * intent, because both read them back through the getters.
 */
package com.renralia.activity.implement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.VLViewWebActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlGetListScenario;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the continue screen; the layout, the web view and the finish cleanup come from
 * VLViewWebActivity through the overridden hooks below.
 */
public class ViewWebContinue extends VLViewWebActivity {

    private static final String VIEW_NAME = "続き画面";

    /**
     * View id handled only in createIntent; every other id goes to the superclass.
     */
    private static final int GO_TO_UNITY = -1;

    //プライベート変数
    private JSONObject selectDataChara = null;
    /**
     * Parsed response sections that readCallBackData fills; finishActivity nulls them and their
     * array slots.
     */
    private JSONObject selectDataStory = null;
    private JSONObject[] selectDataStoryList = null;
    private JSONObject selectSubDataStory = null;
    private JSONObject[] selectSubDataStoryList = null;

    /**
     * Purchase values taken from the last matching story/chara entry in the response and sent as
     * extras in onPostExecute; until a response sets them they keep the Java defaults null, false
     * and 0.
     */
    private String storyBuyImageFileName;
    private boolean buyFlag;
    private int storyFreeDisplayFlag;
    private String productNo;
    private String itemId;

    /**
     * Values parsed from the tapped URL in shouldOverrideUrlLoading; view_id 7 sets scenario and
     * story type, view_id 4 sets story type, free play end, genre and season.
     */
    private int callBackFreePlayEndFlag;
    private int callBackGStoryTypeId;
    private int callBackGenreId;
    private int callBackScenarioId;
    private int callBackSeasonId;

    static {
        UnityPlayerProxyActivitya.a();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_dl_continue;
    }

    @Override
    public void create(Bundle savedInstanceState) {
        initActivity();
    }

    @Override
    protected String getViewName() {
        return VIEW_NAME;
    }

    @Override
    protected void initActivity() {
        //各種設定
        this.initSetting();
        //webView読み込み
        this.activateWebview();
    }

    @Override
    protected void activateWebview() {
        String aplUid = ApiPreferences.loadAplUid(getApplicationContext());
        // define.url_continue is a format string, so the stored app user id fills its placeholder
        // and each user gets their own page URL.
        String convUrl = String.format(define.url_continue, aplUid);
        this.createWebView(R.id.continueWebView, convUrl);
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {

            static {
                UnityPlayerProxyActivitya.a();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ApiTraceLog.LogD(getApplicationContext(), "続き画面 ：onPageStarted：START");

                // view_id 7 and 1 leave this screen in shouldOverrideUrlLoading, so no indicator
                // is started for them; any other or missing view_id starts one.
                String viewId = ApiUtility.getParameterValue(url, "view_id");
                if (!"7".equals(viewId) && !"1".equals(viewId)) {
                    setCustomIndicator();
                }
                //ロード失敗した場合は、表示設定を行わない
                if (!webLoadFailedFlag) {
                    webDisplayFlag = true;
                }

                ApiTraceLog.LogD(getApplicationContext(), "続き画面 ：onPageStarted：END");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                ApiTraceLog.LogD(getApplicationContext(), "続き画面 ：onPageFinished：START");
                //ローディングインジケータを消す
                if (webDisplayFlag) {
                    if (webView != null) {
                        //遷移先のwebViewを表示する
                        webView.setVisibility(View.VISIBLE);
                    }

                    // Same view_id test as onPageStarted, so the indicator and background are only
                    // handled for pages where onPageStarted started the indicator.
                    String viewId = ApiUtility.getParameterValue(url, "view_id");
                    if (!"7".equals(viewId) && !"1".equals(viewId)) {
                        //背景設定を行う
                        initScreenDrawable();
                        //インジケータを非表示にする
                        removeCustomIndicator();
                    }
                }
                ApiTraceLog.LogD(getApplicationContext(), "続き画面 ：onPageFinished：END");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ApiTraceLog.LogD(getApplicationContext(), "続き画面 ：onReceivedError：START");
                webView.setVisibility(View.INVISIBLE);
                //該当フラグをON
                webLoadFailedFlag = true;
                // 画面表示フラグを無効にする
                webDisplayFlag = false;

                // Fewer than five failed reads offer the retry dialog; from the fifth on, only the
                // connect error dialog appears. This method reads webReadRetryCount but does not
                // change it.
                if (webReadRetryCount < 5) {
                    callDialog(DIALOG_CONNECT_RETRY, failingUrl);
                } else {
                    callDialog(DIALOG_CONNECT_ERROR, failingUrl);
                }
                ApiTraceLog.LogD(getApplicationContext(), "続き画面 ：onReceivedError：END");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ApiTraceLog.LogD(getApplicationContext(), "続き画面 ：shouldOverrideUrlLoading：START");
                // Each value handed to parseInt below must be a decimal integer in the URL; a
                // missing key gives null from the map.
                Map<String, String> analysed = ApiUtility.splitParameter(url);
                String viewIdStr = analysed.get("view_id");
                if ("7".equals(viewIdStr)) {
                    //ストーリー選択ページ(unity画面へ遷移)
                    setCallBackScenarioId(Integer.parseInt(analysed.get("scenario_id")));
                    setCallBackGStoryTypeId(Integer.parseInt(analysed.get("gstory_id")));
                    moveNextActivity(GO_TO_UNITY);
                } else if ("4".equals(viewIdStr)) {
                    //ストーリー詳細取得
                    setCallBackGStoryTypeId(Integer.parseInt(analysed.get("gstory_id")));
                    setCallBackFreePlayEndFlag(Integer.parseInt(analysed.get("free_play_end_flag")));
                    setCallBackGenreId(Integer.parseInt(analysed.get("genre_id")));
                    setCallBackSeasonId(Integer.parseInt(analysed.get("season_id")));
                    // The task sends the story type id as its request parameter; genre, season and
                    // free play end flag only travel on into the roadmap intent.
                    new AsyncConnectStoryIntroFromContinue().execute();
                } else if ("1".equals(viewIdStr)) {
                    moveNextActivity(GO_TO_HOME);
                } else {
                    // Any other view_id, or none, loads in this same WebView; returning true below
                    // stops the WebView from also handling the URL itself.
                    webView.loadUrl(url);
                }
                ApiTraceLog.LogD(getApplicationContext(), "続き画面 ：shouldOverrideUrlLoading：END");
                return true;
            }

        };
    }

    /**
     * Called from onPageFinished; this screen sets no background drawable.
     */
    @Override
    protected void initScreenDrawable() {
    }

    @Override
    protected void initSetting() {
        // Registers this activity so getActivity() in the task's callDialog has a host for its
        // dialogs; finishActivity clears it again.
        this.setActivity(this);
    }

    public boolean isBuyFlag() {
        return buyFlag;
    }

    public void setBuyFlag(boolean buyFlag) {
        this.buyFlag = buyFlag;
    }

    protected String getStoryBuyImageFileName() {
        return storyBuyImageFileName;
    }

    protected void setStoryBuyImageFileName(String storyBuyImageFileName) {
        this.storyBuyImageFileName = storyBuyImageFileName;
    }

    protected int getFreeDisplayFlag() {
        return storyFreeDisplayFlag;
    }

    protected void setFreeDisplayFlag(int storyFreeDisplayFlag) {
        this.storyFreeDisplayFlag = storyFreeDisplayFlag;
    }

    protected String getProductNo() {
        return productNo;
    }

    protected void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    protected String getItemId() {
        return itemId;
    }

    protected void setItemId(String itemId) {
        this.itemId = itemId;
    }

    protected int getCallBackGStoryTypeId() {
        return callBackGStoryTypeId;
    }

    protected void setCallBackGStoryTypeId(int callBackGStoryTypeId) {
        this.callBackGStoryTypeId = callBackGStoryTypeId;
    }

    protected int getCallBackScenarioId() {
        return callBackScenarioId;
    }

    protected void setCallBackScenarioId(int callBackScenarioId) {
        this.callBackScenarioId = callBackScenarioId;
    }

    protected int getCallBackFreePlayEndFlag() {
        return callBackFreePlayEndFlag;
    }

    protected void setCallBackFreePlayEndFlag(int callBackFreePlayEndFlag) {
        this.callBackFreePlayEndFlag = callBackFreePlayEndFlag;
    }

    protected int getCallBackSeasonId() {
        return callBackSeasonId;
    }

    protected void setCallBackSeasonId(int callBackSeasonId) {
        this.callBackSeasonId = callBackSeasonId;
    }

    protected int getCallBackGenreId() {
        return callBackGenreId;
    }

    protected void setCallBackGenreId(int callBackGenreId) {
        this.callBackGenreId = callBackGenreId;
    }

    @Override
    protected Intent createIntent(int viewId) {
        Intent intent;
        // GO_TO_UNITY is -1 and handled only here; every other id, such as GO_TO_HOME for view_id
        // 1, is built by the superclass.
        if (viewId == GO_TO_UNITY) {
            intent = ViewEnum.UNITY.getIntent(getApplicationContext());
            intent.putExtra("put_extra_gstory_type_id", this.getCallBackGStoryTypeId());
            intent.putExtra("put_extra_scenario_id", this.getCallBackScenarioId());
            // メニューBGMを停止する
            ApiMediaMgr.stopMenuModeBGM();
        } else {
            intent = super.createIntent(viewId);
        }
        return intent;
    }

    @Override
    protected void finishActivity() {
        // Superclass cleanup runs first, then the parsed JSON is dropped, and the activity
        // registration is cleared last.
        super.finishActivity();
        this.selectDataChara = null;

        // Each slot is nulled before the array reference itself is dropped; the sub list below
        // gets the same treatment.
        if (this.selectDataStoryList != null) {
            for (int i = 0, len = this.selectDataStoryList.length; i < len; i++) {
                this.selectDataStoryList[i] = null;
            }
            this.selectDataStoryList = null;
        }
        this.selectDataStory = null;

        if (this.selectSubDataStoryList != null) {
            for (int i = 0, len = this.selectSubDataStoryList.length; i < len; i++) {
                this.selectSubDataStoryList[i] = null;
            }
            this.selectSubDataStoryList = null;
        }
        this.selectSubDataStory = null;
        this.setActivity(null);
    }

    /**
     * Handles view_id 4 in three phases: the indicator starts on the UI thread, the download and
     * parse run on a worker thread, and the roadmap screen opens back on the UI thread. Failure
     * dialogs reach the UI thread through publishProgress and onProgressUpdate.
     */
    private class AsyncConnectStoryIntroFromContinue extends AsyncTask<Void, Integer, Void> {

        static {
            UnityPlayerProxyActivitya.a();
        }

        @Override
        protected void onPreExecute() {
            ApiTraceLog.LogD(getApplicationContext(), "続き画面 ：onPreExecute：START");
            // インジケータ開始
            setCustomIndicator();
            ApiTraceLog.LogD(getApplicationContext(), "続き画面 ：onPreExecute：END");
        }

        @Override
        protected Void doInBackground(Void... params) {
            ApiTraceLog.LogD(getApplicationContext(), "続き画面 ：doInBackground：START");
            //ストーリー選択・サブ画面の項目を取得
            getStorySelectConnectData();
            ApiTraceLog.LogD(getApplicationContext(), "続き画面 ：doInBackground：END");
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... dialogNo) {
            // dialogNo[0] is the one dialog id given to publishProgress; the call resolves to this
            // inner class's callDialog(Integer), because that name hides the activity's methods.
            ApiTraceLog.LogD(getApplicationContext(), "続き画面 ：onProgressUpdate：START");

            // ストーリー選択・サブ画面データ取得失敗ダイアログ呼び出し
            callDialog(dialogNo[0]);

            ApiTraceLog.LogD(getApplicationContext(), "続き画面 ：onProgressUpdate：END");
        }

        @Override
        protected void onPostExecute(Void result) {
            ApiTraceLog.LogD(getApplicationContext(), "続き画面 ：onPostExecute：START");
            // インジケータ停止
            removeCustomIndicator();
            //アプリ終了中でない場合のみ遷移する
            if (!appliEndFlag) {
                // The intent carries both the URL values from shouldOverrideUrlLoading and the
                // purchase values from readCallBackData; if no story/chara pair matched, the
                // purchase extras keep earlier or default values.
                Intent intent = ViewEnum.ROADMAP.getIntent(getApplicationContext());
                intent.putExtra("put_extra_from_continued", true);
                intent.putExtra("put_extra_season_id", getCallBackSeasonId());
                intent.putExtra("put_extra_genre_id", getCallBackGenreId());
                intent.putExtra("put_extra_free_display_flag", getFreeDisplayFlag());
                intent.putExtra("put_extra_gstory_type_id", getCallBackGStoryTypeId());
                //サブ画面で購入ボタンをペイントできるようにするコード
                intent.putExtra("put_extra_buy_button", getStoryBuyImageFileName());
                //購入ボタンを表示する・しないを識別するフラグ
                intent.putExtra("put_extra_buy_flag", isBuyFlag());
                //次に移動するときに商品番号をセットする
                intent.putExtra("put_extra_product_number", getProductNo());
                //次に移動するときにアイテムIDをセットする
                intent.putExtra("put_extra_item_id", getItemId());
                //プロモーション画像表示フラグ
                intent.putExtra("put_extra_buy_promotion_image_flag", getCallBackFreePlayEndFlag());
                // finish() right after startActivity takes this screen off the back stack, so
                // going back from the roadmap does not return here.
                startActivity(intent);

                //自分自身をfinish
                finish();
            }
            ApiTraceLog.LogD(getApplicationContext(), "続き画面 ：onPostExecute：END");
        }

        protected void getStorySelectConnectData() {
            ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：START");
            // The request URL is fixed; only the story type id stored from the tapped link changes
            // between requests.
            String convStoryUrl = define.url_story_select_from_unity;

            // Loops until a response parses (break) or waitDialog() returns false (return). Each
            // failed pass publishes exactly one dialog and then calls waitDialog() before it tries
            // again.
            while (true) {
                try {
                    //GET通信
                    byte[] charaIntroDataByte = ApiDlGetListScenario.getCharacterIntroData(
                            getApplicationContext(), String.valueOf(getCallBackGStoryTypeId()), convStoryUrl);

                    // A null body counts as a connection failure, and connectRetryCount picks the
                    // dialog: exactly 4 shows the final connect error, any other value shows the
                    // retry dialog.
                    if (charaIntroDataByte != null) {

                        ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：GET DATA");

                        //レスポンスデータを解析できた場合は終了する
                        if (readCallBackData(charaIntroDataByte)) {
                            ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：RESOLVE DATA");
                            break;
                        } else {
                            ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：NOT RESOLVE DATA");
                            //レスポンスデータから各項目が取得できなかった場合
                            publishProgress(DIALOG_APPLI_ERROR);
                        }
                    } else if (connectRetryCount == 4) {
                        //5回目のリトライの場合は、接続エラーダイアログ表示
                        publishProgress(DIALOG_CONNECT_ERROR);
                    } else {
                        //5回以下のリトライの場合は、再接続ダイアログ表示
                        publishProgress(DIALOG_CONNECT_RETRY);
                    }
                } catch (JSONException e) {
                    FuncSendError.writeLog(getApplicationContext(), e);
                    //JSONExceptionが発生した場合はエラーダイアログを表示
                    publishProgress(DIALOG_DATA_ERROR);
                } catch (Exception e) {
                    FuncSendError.writeLog(getApplicationContext(), e);
                    //上記以外の例外が発生した場合も、エラーダイアログ表示
                    publishProgress(DIALOG_DATA_ERROR);
                }

                //ダイアログ表示についての処理
                if (!waitDialog()) {
                    return;
                }
            }

            ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：END");
        }

        /**
         * 各通信に対するダイアログの表示制御を担当する致命エラーダイアログ表示が決定した場合の処理 ダイアログのリスナーにセットすればOK
         *
         * @param dialogType ダイアログ種別
         */
        protected void callDialog(Integer dialogType) {
            // Data, application and connect errors show one OK button with the error listener;
            // only CONNECT_RETRY offers yes and no with the retry listener. An unknown id shows
            // nothing.
            switch (dialogType) {
                case DIALOG_DATA_ERROR:
                    // データ取得失敗エラーダイアログ
                    ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR,
                            define.COMMON_OK, new AppliErrorDialogOnClickListener());
                    break;

                case DIALOG_APPLI_ERROR:
                    // APPLIエラーダイアログ
                    ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR,
                            define.COMMON_OK, new AppliErrorDialogOnClickListener());
                    break;

                case DIALOG_CONNECT_RETRY:
                    // 再接続ダイアログ
                    ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY,
                            define.COMMON_YES, define.COMMON_NO, new AppliRetryDialogOnClickListener());
                    break;

                case DIALOG_CONNECT_ERROR:
                    // 接続エラーダイアログ（5回試行→終了）
                    ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR,
                            define.COMMON_OK, new AppliErrorDialogOnClickListener());
                    break;

                default:
                    break;
            }

        }

        /**
         * レスポンスデータを読み取る・成功した場合はtrueを返す。
         *
         * @param data データ内容
         * @return 読み取り成功可否
         */
        protected boolean readCallBackData(byte[] data) {
            // An encoding or JSON exception or a body that does not decode yields false; a response
            // without "story" still returns true, leaving the purchase fields unchanged.
            boolean resultFlag = false;

            try {
                //JSONオブジェクトとの紐づけ
                JSONObject jsonObject = ApiCreateWiget.returnEncodingCode(data);

                // A null result leaves resultFlag false, so the caller shows the application error
                // dialog and waits.
                if (jsonObject != null) {
                    //キャラクター選択項目を取得する
                    selectDataChara = jsonObject.optJSONObject("chara");
                    List<String> selectDataCharaKeyList = null;

                    if (selectDataChara != null) {
                        Iterator<String> selectDataCharaKeys = selectDataChara.keys();
                        // Keys are sorted as strings, not numbers, so "10" comes before "2"; this
                        // order decides which entry sets the purchase values last.
                        selectDataCharaKeyList = new ArrayList<String>(selectDataChara.length());

                        while (selectDataCharaKeys.hasNext()) {
                            String key = selectDataCharaKeys.next();
                            selectDataCharaKeyList.add(key);
                        }

                        Collections.sort(selectDataCharaKeyList);
                    }

                    //ストーリー選択項目を取得する
                    selectDataStory = jsonObject.optJSONObject("story");
                    List<String> selectDataStoryKeyList;

                    //ストーリーが存在する場合のみ処理する
                    if (selectDataStory != null) {
                        // One slot per story key; slot i holds the story under the i-th key in
                        // sorted order.
                        selectDataStoryList = new JSONObject[selectDataStory.length()];

                        Iterator<String> selectDataStoryKeys = selectDataStory.keys();
                        selectDataStoryKeyList = new ArrayList<String>(selectDataStory.length());

                        while (selectDataStoryKeys.hasNext()) {
                            String key = selectDataStoryKeys.next();
                            selectDataStoryKeyList.add(key);
                        }

                        Collections.sort(selectDataStoryKeyList);

                        int selectDataStoryLen = selectDataStory.length();
                        // For each story in sorted order, every chara key is looked up inside that
                        // story's object.
                        for (int i = 0; i < selectDataStoryLen; i++) {
                            String key = selectDataStoryKeyList.get(i);

                            selectDataStoryList[i] = selectDataStory.optJSONObject(key);

                            //キャラクターID
                            if (selectDataCharaKeyList != null) {
                                int selectDataCharaLen = selectDataCharaKeyList.size();
                                for (int j = 0; j < selectDataCharaLen; j++) {
                                    String charaKey = selectDataCharaKeyList.get(j);

                                    // Each story/chara pair that is found overwrites the purchase
                                    // values, so the pair last in sorted order wins. Example:
                                    // stories "1" and "2" that both hold chara "5" leave the
                                    // values from story "2".
                                    selectSubDataStory = selectDataStoryList[i].optJSONObject(charaKey);

                                    if (selectSubDataStory != null) {
                                        //キャラクターの数だけ配列を作成
                                        selectSubDataStoryList = new JSONObject[selectDataCharaLen];
                                        selectSubDataStoryList[j] = selectSubDataStory;

                                        //各設定値を取得する
                                        setStoryBuyImageFileName(selectSubDataStory.getString("story_buy_image_file_name"));
                                        // buy_flag is read as an int; any non-zero value turns
                                        // into true and shows the buy button.
                                        setBuyFlag(selectSubDataStory.getInt("buy_flag") != 0);
                                        // free_display_flag is read as a string and then parsed;
                                        // this method does not catch the NumberFormatException
                                        // that a non-numeric value throws.
                                        setFreeDisplayFlag(Integer.parseInt(selectSubDataStory.getString("free_display_flag")));
                                        setProductNo(selectSubDataStory.getString("product_number"));
                                        setItemId(selectSubDataStory.getString("item_id"));
                                    }
                                }
                            }
                        }
                    }
                    // Set once the body decodes, even if it has no chara or story section.
                    resultFlag = true;
                }
            } catch (UnsupportedEncodingException e) {
                FuncSendError.writeLog(getApplicationContext(), e);
            } catch (JSONException e) {
                FuncSendError.writeLog(getApplicationContext(), e);
            }
            return resultFlag;
        }
    }

}
