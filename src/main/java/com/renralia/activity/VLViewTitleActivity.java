/*
 * Title screen base: on start it fetches the shared button click listener, attaches it to the
 * title background, and loops a fade-in animation on the start image with a two-second pause
 * between runs. clickAction opens the first-download screen and finishes this activity. No
 * background music plays, and finishActivity drops the listener reference.
 */
package com.renralia.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.g.tokso.R;

public abstract class VLViewTitleActivity extends AppKoiGame {
	
    /**
     * 開始画像の表示時間（ミリ秒)
     */
    private static final int START_IMAGE_VIEW_DURATION = 2000;
    
    /**
     * 画面の名称
     */
    private static final String VIEW_NAME = "タイトルスクリーン画面";
    
    /**
     * Set in initSetting and read by startAnimation, so it is null until initActivity runs.
     */
    private View.OnClickListener imageOnClickListener = null;

    static {
        UnityPlayerProxyActivitya.a();
    }
	
    @Override
    protected abstract int getLayoutId();
    
    @Override
    protected String getBgmName() {
    	// A null BGM name means the title screen plays no music, unlike the sibling base classes
    	// that return bgm01.mp3.
    	return null;
    }

    @Override
    protected String getViewName() {
    	return VIEW_NAME;
    }
    
    @Override
    protected void initActivity() {
    	// initSetting must run first: startAnimation passes the listener's current value to
    	// setOnClickListener, so swapping the order would attach null and leave the background
    	// unclickable.
    	initSetting();
    	startAnimation();
    }
    
    @Override
    protected void finishActivity() {
    	// Drops the listener so it is not held after the screen finishes.
    	imageOnClickListener = null;
    	
        System.gc();
    }

    protected void initSetting() {
        imageOnClickListener = getButtonOnClickListener();
    }
    
    @Override
    public void touchAction(View view, MotionEvent event) {
    	//特に無し
    }

    @Override
    public void clickAction(View view) {
    	moveNextActivity();
    }
    
    protected void moveNextActivity() {
        //初回DL画面へ
        Intent intent = null;
        intent = ViewEnum.FIRST_DOWNLOAD.getIntent(getApplicationContext());
        startActivity(intent);
        // finish() removes the title screen from the back stack, so Back does not return to it.
        finish();
    }
    
    protected void startAnimation() {
    	View tBg = findViewById(R.id.titleBg);
    	tBg.setOnClickListener(imageOnClickListener);
    	
        // アニメーション表示
        // 終了後、２秒待ってから再度フェードイン
        final View startImageView = findViewById(R.id.startImageView);
        final Animation fadeInFastLoop =
        		AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_fast_loop);
        
        // アニメーション終了リスナー登録
        fadeInFastLoop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {
                // The Handler binds to the thread running this callback, so the restart is posted
                // back to that thread after START_IMAGE_VIEW_DURATION (2000 ms).
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // アニメーション開始
                        if (startImageView != null) {
                            // Restarting the same Animation object reuses this listener, so each
                            // end schedules the next run: fade in, wait 2 s, fade in again, with
                            // no stop condition here.
                            startImageView.startAnimation(fadeInFastLoop);
                        }
                    }
                }, START_IMAGE_VIEW_DURATION);
            }
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // アニメーション開始
        startImageView.startAnimation(fadeInFastLoop);
    }
}
