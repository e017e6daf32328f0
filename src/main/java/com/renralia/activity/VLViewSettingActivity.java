/*
 * Settings screen with four image buttons: data transfer, player-name change, mail setup and
 * return home. Each button swaps its image and plays a grow or shrink animation as it is pressed
 * and released. On click it plays a sound effect and replaces this screen with the matching one.
 * initActivity must create the shared touch and click listeners before initScreenDrawable binds
 * them to the buttons. The imageButton, buttonViewId and buttonDrawableId arrays are
 * index-aligned, so one index picks a button, its layout id and its resting drawable, and
 * BUTTON_HOME is index 3 in all three.
 */
package com.renralia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.tokso.R;

import java.io.IOException;

public abstract class VLViewSettingActivity extends AppKoiGame {

	/**
	 * 画面名
	 */
	private static final String VIEW_NAME = "設定画面";

	/**
	 * タッチイベント関連
	 */
	// タッチリスナー(buttonTakeOverPlayData,buttonChangePlayName,buttonMailSetting,buttonToMenuTop)
	private View.OnTouchListener buttonOnTouchListener = null;
	// クリックリスナー(buttonTakeOverPlayData,buttonChangePlayName,buttonMailSetting,buttonToMenuTop)
	private View.OnClickListener buttonOnClickListener = null;

	/**
	 * ImageButton(データ引き継ぎ・プレイヤーネーム変更・メール設定・ホーム画面に戻る)
	 */
	private ImageButton buttonTakeOverPlayData = null;
	private ImageButton buttonChangePlayName = null;
	private ImageButton buttonMailSetting = null;
	private ImageButton buttonToMenuTop = null;
	/**
	 * ImageButton(データ引き継ぎ・プレイヤーネーム変更・メール設定・ホーム画面に戻る)の配列
	 */
	private final ImageButton[] imageButton = { buttonTakeOverPlayData,
			buttonChangePlayName, buttonMailSetting, buttonToMenuTop };

	/**
	 * View(ImageButton)のID(R.id.takeOverPlayData,R.id.changePlayName,R.id.mailSetting,R.
	 * id.buttonHome)
	 */
	private final int[] buttonViewId = { R.id.takeOverPlayData,
			R.id.changePlayName, R.id.mailSetting, R.id.buttonHome };

	/**
	 * drawableのID(R.drawable.button_setting_data,R.drawable.button_setting_name,R.drawable.button_setting_mail,R.drawable.button_home)
	 */
	private final int[] buttonDrawableId = { R.drawable.button_setting_data,
			R.drawable.button_setting_name, R.drawable.button_setting_mail,
			R.drawable.button_home };

	/**
	 * ボタンホーム
	 */
	private static final int BUTTON_HOME = 3;

	static {
		UnityPlayerProxyActivitya.a();
	}

	/**
	 * 画面起動時初期化処理
	 */
	@Override
	protected void initActivity() {

		// 変数等初期設定
		this.initSetting();

		// 画面表示初期化処理
		this.initScreenDrawable();

	}

	/**
	 * 変数等初期設定
	 */
	protected void initSetting() {
		// Both listeners must be stored before initScreenDrawable runs, otherwise null would be
		// bound to every button.
		this.buttonOnTouchListener = this.getButtonOnTouchListener();
		this.buttonOnClickListener = this.getButtonOnClickListener();
	}

	/**
	 * 画面表示初期化処理
	 */
	protected void initScreenDrawable() {
		final int idSize = this.imageButton.length;

		for (int i = 0; i < idSize; i++) {

			// The imageButton array was built from the four fields while they were still null, so
			// this loop fills only the array slots; the named fields stay null, and every later
			// lookup goes through the array by index.
			this.imageButton[i] = (ImageButton) findViewById(this.buttonViewId[i]);

			this.imageButton[i].setOnClickListener(this.buttonOnClickListener);
			this.imageButton[i].setOnTouchListener(this.buttonOnTouchListener);
		}
	}

	@Override
	public void clickAction(View view) {
		this.moveNextActivity(view);
	}

	@Override
	public void touchAction(View view, MotionEvent motionEvent) {

		// The home button, index 3, is matched by reference and gets the large animations; any
		// other button goes through the index search below and gets the small ones.
		if (view == this.imageButton[BUTTON_HOME]) {

			// Only ACTION_DOWN and ACTION_UP change the image; a move or any other action leaves
			// the current bitmap in place.
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

				Bitmap mOnButton = null;
				// The pressed image is derived from the button's resting drawable by
				// ApiCreateWiget.getOnButton, and ACTION_UP below reloads the unmodified drawable.
				mOnButton = ApiCreateWiget
						.getOnButton(ApiBitmapByte.getBitmap(
								this.getApplicationContext(),
								this.buttonDrawableId[BUTTON_HOME]));
				((ImageButton) view).setImageBitmap(mOnButton);
				view.startAnimation(AnimationUtils.loadAnimation(
						this.getApplicationContext(),
						R.anim.button_effect_start_large));

			} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

				Bitmap mOffButton = null;
				mOffButton = ApiBitmapByte
						.getBitmap(this.getApplicationContext(),
								this.buttonDrawableId[BUTTON_HOME]);
				((ImageButton) view).setImageBitmap(mOffButton);
				view.startAnimation(AnimationUtils.loadAnimation(
						this.getApplicationContext(),
						R.anim.button_effect_end_large));

			}
		} else {
			if (((ImageButton) view).getDrawable() != null) {

				final int buttonCount = this.imageButton.length;

				for (int i = 0; i < buttonCount; i++) {
					// The matching index selects the drawable; for example, a touch on the mail
					// button matches i = 2 and loads button_setting_mail.
					if (view == this.imageButton[i]) {

						if (((ImageButton) view).getDrawable() != null) {

							// アクションの処理分岐
							if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

								Bitmap mOnButton = null;
								mOnButton = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(this.getApplicationContext(), this.buttonDrawableId[i]));
								((ImageButton) view).setImageBitmap(mOnButton);
								view.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(),R.anim.button_effect_start_small));

							} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

								Bitmap mOffButton = null;
								mOffButton = ApiBitmapByte.getBitmap(this.getApplicationContext(), this.buttonDrawableId[i]);
								((ImageButton) view).setImageBitmap(mOffButton);
								view.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(),R.anim.button_effect_end_small));

							}
						}
					}
				}
			}
		}
	}

	/**
	 * 次画面に遷移する処理
	 * 
	 * @param view
	 *            : 呼び出し元のView
	 */
	protected void moveNextActivity(final View view) {

		Intent nextIntent = null;

		// Each branch plays its sound before building the intent; a failed sound effect is only
		// logged, so navigation still happens.
		switch (view.getId()) {

		// ホーム画面に戻る
		case R.id.buttonHome:
			// 効果音再生
			try {
				ApiMediaMgr.startSoundEffect(this.getApplicationContext(),
						"se_02.ogg");
			} catch (IOException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}
			nextIntent = ViewEnum.HOME.getIntent(this.getApplicationContext());
			break;

		// データ引き継ぎ
		case R.id.takeOverPlayData:
			try {
				ApiMediaMgr.startSoundEffect(this.getApplicationContext(),
						"se_01.ogg");
			} catch (IOException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}
			nextIntent = ViewEnum.TRANSFER.getIntent(this
					.getApplicationContext());
			break;

		// プレイヤーネーム変更
		case R.id.changePlayName:
			try {
				ApiMediaMgr.startSoundEffect(this.getApplicationContext(),
						"se_01.ogg");
			} catch (IOException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}
			// 「名前変更」の場合は「ゲーム内変更」
			nextIntent = ViewEnum.NAME_RESIST.getIntent(this
					.getApplicationContext());
			// The name-change screen receives put_extra_change_name_bar = 2, which the comment
			// above ties to the in-game change case.
			nextIntent.putExtra(
					"put_extra_change_name_bar",
					2);
			break;

		// メール登録
		case R.id.mailSetting:
			try {
				ApiMediaMgr.startSoundEffect(this.getApplicationContext(),
						"se_01.ogg");
			} catch (IOException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}
			// メール登録
			nextIntent = ViewEnum.MAIL_RESIST.getIntent(this
					.getApplicationContext());
			break;

		default:
			break;
		}
		this.startActivity(nextIntent);
		// Finishing right after startActivity removes the settings screen, so Back from the next
		// screen does not return here.
		this.finish();
	}

	/**
	 * 画面終了時処理
	 */
	@Override
	protected void finishActivity() {

		// Releases the button views and drops both listener references before asking the VM for a
		// collection.
		ApiUtility.cleanupView(this.imageButton);
		this.buttonOnTouchListener = null;
		this.buttonOnClickListener = null;

		System.gc();
	}

	/**
	 * 画面名を返す
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * レイアウトのIDを返す
	 */
	@Override
	protected abstract int getLayoutId();

	@Override
	protected String getBgmName() {
		return "bgm01.mp3";
	}

}
