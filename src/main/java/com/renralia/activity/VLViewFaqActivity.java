/*
 * FAQ screen with three image buttons: return, other FAQ and home. initActivity first takes the
 * touch and click listeners from the base class, then looks up each button and attaches them.
 * Touches swap between pressed and normal bitmaps with an animation. A click plays a sound effect,
 * starts the target screen (HELP, OTHER_FAQ or HOME) and finishes this one.
 */
package com.renralia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.tokso.R;

import java.io.IOException;

/**
 * FAQ画面
 *
 */
public abstract class VLViewFaqActivity extends AppKoiGame
{
	// 画面名
	private static final String VIEW_NAME = "よくある画面";
	// ボタンID
	private static final int BUTTON_RETURN = 0;
	/**
	 * Index 2 in the parallel arrays below; index 1, the other-FAQ button, has no constant.
	 */
	private static final int BUTTON_HOME  = 2;
	// ボタンリスナー
	private View.OnTouchListener buttonOnTouchListener = null;
	// ボタンクリックリスナー
	private View.OnClickListener buttonOnClickListener = null;
	//イメージボタン
	private ImageButton buttonReturn   = null;// 戻るボタン
	private ImageButton buttonOtherFaq = null;// その他FAQボタン
	private ImageButton buttonHome     = null;  // Homeボタン
	/**
	 * The initializer copies the three fields while they are still null, and later assignments
	 * fill only the array, so code reaches the buttons through the array alone.
	 */
	private final ImageButton[] imageButton = { buttonReturn, buttonOtherFaq, buttonHome};
	/**
	 * Parallel to imageButton and buttonDrawableId by index: 0 return, 1 other FAQ, 2 home.
	 */
	private final int[] buttonViewId     = {	R.id.buttonReturnFaq, R.id.buttonInquire, R.id.buttonHome};
	private final int[] buttonDrawableId = {R.drawable.button_back, R.drawable.button_help_otherfaq, R.drawable.button_home};
	
	/**
	 * 初期化関数
	 */
	@Override
	protected void initActivity(){
		// The listeners must be fetched before the buttons are looked up, or null listeners would
		// be attached.
		initSetting();
		initScreenDrawable();
	}
	/**
	 * 画面初期化
	 */
	protected void initScreenDrawable() {
		int len = imageButton.length;
		for(int i = 0; i < len; i++){
			imageButton[i] = (ImageButton)findViewById(buttonViewId[i]);
			imageButton[i].setOnClickListener(buttonOnClickListener);
			imageButton[i].setOnTouchListener(buttonOnTouchListener);
		}
	}
	/**
	 * 画面セッティング
	 */
	protected void initSetting() {
		this.buttonOnTouchListener = getButtonOnTouchListener();
		this.buttonOnClickListener = getButtonOnClickListener();
	}
	/**
	 * 画面消去
	 */
	@Override
	protected void finishActivity(){
		// The buttons are cleaned up first, then the listener references are dropped and garbage
		// collection is requested.
		ApiUtility.cleanupView(imageButton);
		this.buttonOnTouchListener = null;
		this.buttonOnClickListener = null;
		System.gc();
	}
	/**
	 * 画面名称を取得
	 * @return VIEW_NAME 画面名
	 */
	@Override
	protected String getViewName(){
		return VIEW_NAME;
	}
	/**
	 * 次の画面に進む
	 */
	protected void moveNextActivity(View v) {
		Intent newIntent = null;
		switch (v.getId()) {
			case R.id.buttonInquire:
				try {
					// A failure to play the sound is logged and the move to the next screen still
					// goes ahead.
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01.ogg");
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(),e);
				}
				newIntent = ViewEnum.OTHER_FAQ.getIntent(getApplicationContext());
				break;
			case R.id.buttonReturnFaq:
				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02.ogg");
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(),e);
				}
				newIntent = ViewEnum.HELP.getIntent(getApplicationContext());
				break;
			case R.id.buttonHome:
				// タイトルボタン
				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01.ogg");
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(),e);
				}
				newIntent = ViewEnum.HOME.getIntent(getApplicationContext());
				break;
			default:
				break;
		}
		// The target screen is started before this one is finished.
		startActivity(newIntent);
		finish();// 前の画面を終了
	}
	/**
	 * タッチアクションに基づいて処理をする
	 */
	@Override
	public void touchAction(View v, MotionEvent event){
		// Return and home use the large animation; any other button that has a drawable falls to
		// the loop below and gets the small one, which in practice means only the other-FAQ button
		// at index 1.
		if(v == imageButton[BUTTON_RETURN]){// 戻るボタン
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				// The pressed look is made from the same drawable through getOnButton; ACTION_UP
				// restores the plain bitmap, and other actions leave the current image as it is.
				Bitmap onButton = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[BUTTON_RETURN]));
				((ImageButton)v).setImageBitmap(onButton);
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_large));
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				Bitmap offButton = ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[BUTTON_RETURN]);
				((ImageButton)v).setImageBitmap(offButton);
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_large));
			}
		}else if(v == imageButton[BUTTON_HOME]){// Homeボタン
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				Bitmap onButton = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[BUTTON_HOME]));
				((ImageButton)v).setImageBitmap(onButton);
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_large));
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				Bitmap offButton = ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[BUTTON_HOME]);
				((ImageButton)v).setImageBitmap(offButton);
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_large));
			}
		}else if(((ImageButton)v).getDrawable() != null){// イメージボタン
			int len = imageButton.length;
			for(int i = 0; i < len; i++){
				
				if(v == imageButton[i] && ((ImageButton)v).getDrawable() != null){
					if(event.getAction() == MotionEvent.ACTION_DOWN ){
						Bitmap onButton = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[i]));
						((ImageButton)v).setImageBitmap(onButton);
						v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_small));
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						Bitmap offButton = ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[i]);
						((ImageButton)v).setImageBitmap(offButton);
						v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_small));
					}
				}
			}
		}
	}
	/**
	 * クリックに処理に基づいて処理をする
	 */
	@Override
	public void clickAction(View v){
		// Every click navigates; the view id decides the target screen.
		moveNextActivity(v);
	}
	// BGMの指定
	@Override
	protected String getBgmName(){
		return "bgm01.mp3";
	}
	/**
	 * レイアウトIDを取得
	 */
	@Override
	protected abstract int getLayoutId();
}
