/*
 * Shows a chapter list page in a WebView and turns the page's link clicks into moves to other
 * screens. The page URL is built from the stored user id and the season and story type ids read
 * from the launching Intent, so initSetting runs before activateWebview. The WebViewClient reads
 * the "view_id" query parameter of each clicked URL. For values 7, 3, 15 and 1 it stores ids taken
 * from the link and calls moveNextActivity with a target constant, which createIntent turns into
 * an Intent with extras. When the launch extras set the next-free flag to 1, a pop-up with an OK
 * button is laid over the page after loading and every link is ignored until clickAction clears
 * the flag.
 */
package com.renralia.activity.implement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.activity.VLViewWebActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Pattern;

public class ViewWebChapter extends VLViewWebActivity {
    
    /**
     * Target constants handed to moveNextActivity and turned into Intents in createIntent.
     */
    private static final int GO_TO_MAIL_RESIST = 2;
    private static final int GO_TO_UNITY = 3;
    private static final int GO_TO_STORY_SELECT = 4;
    private static final int GO_TO_ROADMAP = 5;
    
    private static final String VIEW_NAME = "チャプター画面";
    
    private View.OnTouchListener buttonOnTouchListener = null;
    private View.OnClickListener buttonOnClickListener = null;
    
    /**
     * These defaults of 1 survive only when the activity is started without extras; with extras,
     * each missing key reads as 0 through Bundle.getInt.
     */
    private int nowSeasonId = 1;
    private int nowSelectCharaId = 1;
    private int nowSelectGStoryTypeId = 1;
    
    /**
     * A value of 1 means the free pop-up is pending. While it is 1, shouldOverrideUrlLoading
     * ignores every link, and only the OK button in clickAction sets it back to 0.
     */
    private int nextFreeFlag = 0;
    
    /**
     * Filled from the query string of the last clicked link and read back in createIntent. The
     * genre and season chara ids stay as strings and are parsed there with Integer.valueOf, which
     * throws NumberFormatException if the link had no such parameter.
     */
    private int callBackScenarioId = 0;
    private String callBackGenreId = null;
    private String callBackSeasonCharaId = null;
    
    private ImageView popUpImage = null;
    private ImageButton popUpButtonOk = null;
    private ImageView blackPermeationBg = null;
    
    /**
     * The URL format receives the user id, the season id and the story type id, in that order.
     */
    protected void activateWebview() {
        createWebView(R.id.chapterWebView, String.format(define.url_chapter, ApiPreferences.loadAplUid(getApplicationContext()), getNowSeasonId(), getNowGStoryTypeId()));
    }
    
    /**
     * Only the OK button dismisses the pop-up, and only while the flag is 1; a click on any other
     * view falls through to the final setClickable.
     */
    public void clickAction(View view) {
        if (view.getId() == R.id.buttonOk) {
            if (getNextFreeFlag() == 1) {
                try {
                    ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02.ogg");
                } catch (IOException e) {
                    FuncSendError.writeLog(getApplicationContext(), e);
                }
                popUpImage.setVisibility(View.INVISIBLE);
                popUpButtonOk.setVisibility(View.INVISIBLE);
                blackPermeationBg.setVisibility(View.INVISIBLE);
                // Listener detached and the WebView made clickable again, so page links work once
                // the flag below returns to 0.
                popUpButtonOk.setOnClickListener(null);
                webView.setClickable(true);
                setNextFreeFlag(0);
            }
        }
        // Runs for every click, including ones that dismissed nothing.
        view.setClickable(true);
    }
    
    public void create(Bundle savedInstanceState) {
        initActivity();
    }
    
    /**
     * Builds the Intent for one target constant and attaches the ids that the target screen reads
     * as extras; the UNITY target also stops the menu background music before the move.
     */
    protected Intent createIntent(int viewId) {
        Intent intentCustom = null;
        if (viewId == GO_TO_MAIL_RESIST) {
            intentCustom = ViewEnum.MAIL_RESIST_PREREAD.getIntent(getApplicationContext());
            intentCustom.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
            intentCustom.putExtra("put_extra_scenario_id", getCallBackScenarioId());
        } else if (viewId == GO_TO_UNITY) {
            intentCustom = ViewEnum.UNITY.getIntent(getApplicationContext());
            intentCustom.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
            intentCustom.putExtra("put_extra_scenario_id", getCallBackScenarioId());
            ApiMediaMgr.stopMenuModeBGM();
        } else if (viewId == GO_TO_STORY_SELECT) {
            intentCustom = ViewEnum.CHARACTER_SELECT.getIntent(getApplicationContext());
            intentCustom.putExtra("put_extra_season_id", getNowSeasonId());
            // Parses the genre id saved from a view_id 3 link. For example, "genre_id=4" is stored
            // as "4" and sent as the int 4.
            intentCustom.putExtra("put_extra_genre_id",Integer.valueOf(getCallBackGenreId()));
            intentCustom.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
        } else if (viewId == GO_TO_ROADMAP) {
            intentCustom = ViewEnum.ROADMAP.getIntent(getApplicationContext());
            // The enum constant travels as a Serializable extra and tells the roadmap screen where
            // it was opened from.
            intentCustom.putExtra("put_extra_from_activity", ViewEnum.CHAPTER);
            intentCustom.putExtra("put_extra_season_id", getNowSeasonId());
            intentCustom.putExtra("put_extra_season_chara_id", Integer.valueOf(getCallBackSeasonCharaId()));
            intentCustom.putExtra("put_extra_genre_id", Integer.valueOf(getCallBackGenreId()));
            intentCustom.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
            intentCustom.putExtra("put_extra_from_chapter", true);
        } else {
            // Id 1 (from view_id 1) and any value other than 2–5 are resolved by the
            // superclass.
            intentCustom = super.createIntent(viewId);
        }
        return intentCustom;
    }
    
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：START");
                // For view_id 7 and 3 no loading indicator is set. onPageFinished skips its
                // removal for the same two values, so set and remove stay paired.
                String serialNo = ApiUtility.getParameterValue(url, "view_id");
                if  (!"7".equals(serialNo) && !"3".equals(serialNo)) {
                    setCustomIndicator();
                }
                // Once an error has set webLoadFailedFlag, later page starts leave webDisplayFlag
                // false, so onPageFinished keeps the page hidden while the failure flag stays set.
                if (!webLoadFailedFlag) {
                    webDisplayFlag = true;
                }
                ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：END");
            };
            
            @Override
            public void onPageFinished(WebView view, String url) {
                ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：START");
                if (webDisplayFlag) {
                    if (webView != null) {
                        webView.setVisibility(View.VISIBLE);
                        // Runs after the page is made visible, so the free pop-up appears on top
                        // of the loaded content.
                        initScreenDrawable();
                    }
                    String serialNo = ApiUtility.getParameterValue(url, "view_id");
                    if  (!"7".equals(serialNo) && !"3".equals(serialNo)) {
                        removeCustomIndicator();
                    }
                }
                ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：END");
            };
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：START");
                // With the pop-up pending, the method still returns true, so the clicked link is
                // dropped rather than loaded.
                if (getNextFreeFlag() == 0) {
                    Map<String, String> parameterMap = ApiUtility.splitParameter(url);
                    String viewId = parameterMap.get("view_id");
                    // Image download links are matched before view_id is read and open the
                    // still-save dialog instead of navigating.
                    if  (Pattern.matches(URL_DOWNLOAD_IMAGES, url)) {
                        callDialog(DIALOG_STILL_SAVE, url);
                        return true;
                    } else if ("7".equals(viewId)) {
                        // Integer.parseInt throws NumberFormatException if the link has no
                        // scenario_id or gstory_id. The story type id from the link replaces the
                        // one from launch, so later Intents carry it.
                        setCallBackScenarioId(Integer.parseInt(parameterMap.get("scenario_id")));
                        setNowGStoryTypeId(Integer.parseInt(parameterMap.get("gstory_id")));
                        // A stored, non-empty mail address goes straight to UNITY; a null or empty
                        // one sends the user to mail registration first.
                        if (ApiPreferences.loadMailAddress(getApplicationContext()) != null && 0 < ApiPreferences.loadMailAddress(getApplicationContext()).length()) { 
                            moveNextActivity(GO_TO_UNITY);
                        } else {
                            moveNextActivity(GO_TO_MAIL_RESIST);
                        }
                    } else if ("3".equals(viewId)) {
                        setCallBackGenreId(parameterMap.get("genre_id"));
                        moveNextActivity(GO_TO_STORY_SELECT);
                    } else if ("15".equals(viewId)) {
                        setCallBackSeasonCharaId(parameterMap.get("season_chara_id"));
                        setCallBackGenreId(parameterMap.get("genre_id"));
                        moveNextActivity(GO_TO_ROADMAP);
                    } else if ("1".equals(viewId)) {
                        moveNextActivity(GO_TO_HOME);
                    } else {
                        // Any other link is loaded in this same WebView by hand. Returning true
                        // below stops the WebView's own load, so the page is not requested twice.
                        webView.loadUrl(url);
                    }
                }
                ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
                return true;
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：START");
                // The page is hidden and both flags are set, so the next onPageStarted will not
                // mark it displayable.
                webView.setVisibility(View.INVISIBLE);
                webLoadFailedFlag = true;
                webDisplayFlag = false;
                // While the retry count is 0 to 4, a retry dialog is offered; at 5 or more, the
                // error dialog is shown instead.
                if (webReadRetryCount < 5) {
                    callDialog(DIALOG_CONNECT_RETRY, failingUrl);
                } else {
                    callDialog(DIALOG_CONNECT_ERROR, failingUrl);
                }
                ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：END");
            };
        };
    }
    
    public void destroy() {
        finishActivity();
    }
    
    /**
     * Runs the superclass teardown first, then drops the listeners, the pop-up views and the
     * activity reference held by this screen.
     */
    protected void finishActivity() {
        super.finishActivity();
        buttonOnTouchListener = null;
        buttonOnClickListener = null;
        ApiUtility.cleanupView(popUpImage);
        popUpImage = null;
        ApiUtility.cleanupView(popUpButtonOk);
        popUpButtonOk = null;
        setActivity(null);
    }
    
    protected String getCallBackGenreId() {
        return callBackGenreId;
    }
    
    protected int getCallBackScenarioId() {
        return callBackScenarioId;
    }
    
    protected String getCallBackSeasonCharaId() {
        return callBackSeasonCharaId;
    }
    
    protected int getLayoutId() {
        return R.layout.view_dl_chapter;
    }
    
    protected int getNextFreeFlag() {
        return nextFreeFlag;
    }
    
    protected int getNowCharaId() {
        return nowSelectCharaId;
    }
    
    protected int getNowGStoryTypeId() {
        return nowSelectGStoryTypeId;
    }
    
    protected int getNowSeasonId() {
        return nowSeasonId;
    }
    
    protected String getViewName() {
        return VIEW_NAME;
    }
    
    protected void initActivity() {
        initSetting();
        activateWebview();
    }
    
    /**
     * The pop-up views are looked up only when the flag is 1; otherwise these fields stay null.
     */
    protected void initScreenDrawable() {
        if (getNextFreeFlag() == 1) {
            popUpImage = (ImageView)findViewById(R.id.freeBg);
            popUpImage.setVisibility(View.VISIBLE);
            popUpButtonOk = (ImageButton)findViewById(R.id.buttonOk);
            popUpButtonOk.setVisibility(View.VISIBLE);
            // The listeners come from initSetting, so the button gets the shared click and touch
            // handling, which routes taps to clickAction.
            popUpButtonOk.setOnClickListener(buttonOnClickListener);
            popUpButtonOk.setOnTouchListener(buttonOnTouchListener);
            blackPermeationBg = (ImageView)findViewById(R.id.imageBlackPermeation);
            blackPermeationBg.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The free flag is set only when its extra key is present, so a launch without that key keeps
     * the flag at 0 and shows no pop-up.
     */
    protected void initSetting() {
        setActivity(this);
        buttonOnTouchListener = getButtonOnTouchListener();
        buttonOnClickListener = getButtonOnClickListener();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            setNowSeasonId(extras.getInt("put_extra_season_id"));
            setNowGStoryTypeId(extras.getInt("put_extra_gstory_type_id"));
            // The season chara id extra fills the selected character id. Nothing in this screen
            // reads it back through getNowCharaId.
            setNowCharaId(extras.getInt("put_extra_season_chara_id"));
            if (extras.get("put_extra_next_free_flag") != null) {
                setNextFreeFlag(extras.getInt("put_extra_next_free_flag"));
            }
        }
    }
    
    protected void setCallBackGenreId(String genreId) {
        callBackGenreId = genreId;
    }
    
    protected void setCallBackScenarioId(int scenarioId) {
        callBackScenarioId = scenarioId;
    }
    
    protected void setCallBackSeasonCharaId(String seasonCharaId) {
        callBackSeasonCharaId = seasonCharaId;
    }
    
    protected void setNextFreeFlag(int flag) {
        nextFreeFlag = flag;
    }
    
    protected void setNowCharaId(int id) {
        nowSelectCharaId = id;
    }
    
    protected void setNowGStoryTypeId(int id) {
        nowSelectGStoryTypeId = id;
    }
    
    protected void setNowSeasonId(int id) {
        nowSeasonId = id;
    }
    
    /**
     * With the pop-up pending, the WebView is made unclickable until clickAction restores it.
     */
    protected void settingWebView() {
        if (getNextFreeFlag() == 1) {
            webView.setClickable(false);
        }
    }
}
