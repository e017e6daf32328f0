/*
 * Hosts the embedded Unity player as its own activity: it reads a scenario id and story type from
 * the launching intent's extras, builds the player view, and sends those values with the user's
 * id, names, server domain and files directory to Unity as one JSON string. A stored activation
 * flag, set after each send and cleared on destroy or on a new intent without extras, guards
 * onCreate: if the intent has no extras or the flag is already set, the activity opens the start
 * screen and finishes instead. Lifecycle, focus, configuration and key events are forwarded to the
 * player.
 */
package com.renralia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VLViewUnityActivity extends Activity {
    //
    // フィールド
    //
    private UnityPlayer mUnityPlayer;
    /**
     * Both default to 0 and are overwritten from the intent extras before each JSON send.
     */
    private int nowScenarioId = 0;
    private int nowScenarioType = 0;

    static {
        UnityPlayerProxyActivitya.a();
    }
    
    //
    // 取得
    //
    protected int getPutExtraScenarioId() {
    	return nowScenarioId;
    }
    protected int getPutExtraScenarioType() {
    	return nowScenarioType;
    }
    
    //
    // 設定
    //
    protected void setPutExtraScenarioId(int scenarioId) {
    	nowScenarioId = scenarioId;
    }
    protected void setPutExtraScenarioType(int scenarioType) {
    	nowScenarioType = scenarioType;
    }
    
    //
    // イベントリスナ
    //
    @Override
    protected void onNewIntent(Intent intent) {
    	ApiTraceLog.LogD(getApplicationContext(), "Unity:onNewIntent:Start");
        // setIntent keeps getIntent() in step with the latest intent for any later calls.
        setIntent(intent);
        
        //Dataを初期化
        if(initSettingFromIntent(intent)) {
            ApiTraceLog.LogD(getApplicationContext(), "Unity:initSettingFromIntent:true");
            //Unityへデータ送信する
            sendJsonMessageToUnity();
        } else {
            ApiTraceLog.LogD(getApplicationContext(), "Unity:initSettingFromIntent:false");
            //Activityを終了する
            ApiPreferences.saveUnityActivateFlg(getApplicationContext(), false);
            // The flag is cleared before finishing so a later onCreate is not turned away; an
            // intent without extras sends nothing to Unity.
            finish();
        }
        
        ApiTraceLog.LogD(getApplicationContext(), "Unity:onNewIntent:End");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	ApiTraceLog.LogD(getApplicationContext(), "Unity:onCreate:Start");
        super.onCreate(savedInstanceState);

        FuncSendError.setup(getApplicationContext());
        Crashlytics.start(this);

        // Must come before setContentView below, since window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //URLを設定
        define.CONTENTS_DOMAIN = getString(R.string.contents_domain);

        //Dataを初期化
        if(initSettingFromIntent(getIntent())
        && !ApiPreferences.loadUnityActivateFlg(getApplicationContext())) {
            // initSettingFromIntent runs before the flag check, so the scenario fields are already
            // set even when a flagged session sends this activity down the else branch.
            ApiTraceLog.LogD(getApplicationContext(), "Unity:initSettingFromIntent:true");

            // The player is created only on this branch, so mUnityPlayer stays null when the
            // activity bails out and the null checks in the lifecycle methods skip it.
            mUnityPlayer = new UnityPlayer(this);
            final boolean trueColor8888 = false;
            // hide_status_bar defaults to true, so the window goes fullscreen unless the player
            // settings turn it off.
            if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // gles_mode falls back to 1 when absent; it and trueColor8888 are passed to init
            // before the view is taken.
            final int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
            mUnityPlayer.init(glesMode, trueColor8888);
            View playerView = mUnityPlayer.getView();
            setContentView(playerView);
            playerView.requestFocus();
            
            //Unityへデータ送信する
            sendJsonMessageToUnity();
        } else {
            ApiTraceLog.LogD(getApplicationContext(), "Unity:initSettingFromIntent:false");
            //Activityを終了する
            startActivity(ViewEnum.START.getIntent(getApplicationContext()));
            finish();
        }
        
        ApiTraceLog.LogD(getApplicationContext(), "Unity:onCreate:End");
    }
    
    protected boolean initSettingFromIntent(Intent intent) {
    	
    	// Any non-null extras count as valid: extras holding only put_extra_scenario_id = 5 give
    	// scenario 5 and type 0, since Bundle.getInt returns 0 for a missing key.
    	Bundle bundle = intent.getExtras();
    	if (bundle != null) {
    		//現在動いているシナリオタイプを取得
    		setPutExtraScenarioType(bundle.getInt("put_extra_gstory_type_id"));
    		//シナリオIDを取得
    		setPutExtraScenarioId(bundle.getInt("put_extra_scenario_id"));
    		return true;
    	}
		// Only a missing extras bundle returns false, and then both fields keep their previous
		// values.
		return false;
    }
    
    // Quit Unity
    @Override protected void onDestroy () {
        ApiTraceLog.LogD(getApplicationContext(), "Unity:onDestroy:Start");
        super.onDestroy();
        
        // The flag is cleared only when this instance created a player, so an instance that bailed
        // out in onCreate leaves the flag of a running session untouched.
        if (mUnityPlayer != null) {
        	mUnityPlayer.quit();
        	//Unityの起動ステータスを更新
            ApiPreferences.saveUnityActivateFlg(getApplicationContext(), false);
            
        	// Nulling the field makes later lifecycle callbacks skip the released player.
        	mUnityPlayer = null;
        }
        
        ApiTraceLog.LogD(getApplicationContext(), "Unity:onDestroy:End");
    }

    // Pause Unity
    @Override protected void onPause()
    {
        ApiTraceLog.LogD(getApplicationContext(), "Unity:onPause:Start");
        super.onPause();
        getWindow().clearFlags(UnityPlayerProxyActivitya.g);
        // Pause and resume reach the player only when it exists.
        if (mUnityPlayer != null) mUnityPlayer.pause();
        
        ApiTraceLog.LogD(getApplicationContext(), "Unity:onPause:End");
    }

    // Resume Unity
    @Override protected void onResume()
    {
        ApiTraceLog.LogD(getApplicationContext(), "Unity:onResume:Start");
        super.onResume();
        getWindow().addFlags(UnityPlayerProxyActivitya.g);
        if (mUnityPlayer != null) mUnityPlayer.resume();
        
        ApiTraceLog.LogD(getApplicationContext(), "Unity:onResume:End");
    }

    // This ensures the layout will be correct.
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (mUnityPlayer != null) mUnityPlayer.configurationChanged(newConfig);
    }

    // Notify Unity of the focus change.
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (mUnityPlayer != null) mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)     { return mUnityPlayer.onKeyDown(keyCode, event); }
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)       { return mUnityPlayer.onKeyUp(keyCode, event); }
    @Override public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) { return mUnityPlayer.onKeyMultiple(keyCode, repeatCount, event); }
    public void onAttachedFromWindow()
    {
    	ApiTraceLog.LogD(getApplicationContext(), "Unity:onAttachedFromWindow()");
    }

    @Override
    public void onDetachedFromWindow()
    {
    	ApiTraceLog.LogD(getApplicationContext(), "Unity:onDetachedFromWindow()");
    }
    
    /**
     * Jsonをユニティー側へ送信
     */
    protected void sendJsonMessageToUnity() {
    	// A JSONException while building the object skips both the send and the flag update,
    	// leaving the flag as it was; the error is logged and handed to FuncSendError.
    	try {
            //Unity側に送信するメッセージを組み立てます
            JSONObject data = new JSONObject();
            // Message fields are dlap_uid, domain (URL_DOMAIN plus a trailing slash), scenario_id
            // and gstory_type_id from the extras, temp_dir as the app's files directory, then
            // first_name and last_name.
            data.put("dlap_uid", ApiPreferences.loadAplUid(getApplicationContext()));
            //ドメイン
            data.put("domain", define.URL_DOMAIN + "/");
            //scenario_id
            data.put("scenario_id", getPutExtraScenarioId());
            //gstory_type_id
            data.put("gstory_type_id", getPutExtraScenarioType());
            //保存ディレクトリパス
            data.put("temp_dir", this.getFilesDir());
            data.put("first_name", ApiPreferences.loadPlayFirstName(getApplicationContext()));
            data.put("last_name", ApiPreferences.loadPlayLastName(getApplicationContext()));
            
            //Unity側にメッセージを送ります
            UnityPlayer.UnitySendMessage("_main", "Load", data.toString());
            // The message above goes to the Load method of the Unity object named _main; the
            // activation flag is set only after it is sent.
            Log.d("Unity", "OnNewIntent()");
            //Unityの起動ステータスを更新
            ApiPreferences.saveUnityActivateFlg(getApplicationContext(), true);
            
    		
    	} catch (JSONException e) {
    		Log.e("Unity", e.getMessage());
            FuncSendError.writeLog(getApplicationContext(), e);
    	}
    }
}
