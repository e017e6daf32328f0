/*
 * Builds a help screen with four image buttons that lead to the how-to-play, FAQ, inquiry and home
 * screens. initActivity first fetches the touch and click listeners from the base class, then
 * looks up each button by view ID and attaches both listeners to it. A touch swaps a button to a
 * pressed bitmap with a grow animation and restores it on release; the home button uses the large
 * animation pair and the others use the small one. A click plays a sound effect, starts the
 * matching screen and finishes this one, and finishActivity then releases the buttons and
 * listeners.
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

/**
 * Subclasses supply the layout, which must contain the four view IDs listed in buttonViewId.
 */
public abstract class VLViewHelpActivity extends AppKoiGame {

	static {
		UnityPlayerProxyActivitya.a();
	}

	// レイアウトID
	protected abstract int getLayoutId();

	// 画面名
	private static final String VIEW_NAME = "ヘルプ画面";

	/** ボタン **/
	private View.OnTouchListener buttonOnTouchListener = null;
	private View.OnClickListener buttonOnClickListener = null;

	/** ボタン **/
	// 遊び方を見る
	private ImageButton buttonExplainPlaying = null;
	// よくある質問
	private ImageButton buttonFAQ = null;
	// 問い合わせする
	private ImageButton buttonINQ = null;
	// 戻るボタン
	private ImageButton buttonHome = null;

	/**
	 * Every slot holds null until initScreenDrawable fills it; index i pairs with the same index
	 * in buttonViewId and buttonDrawableId.
	 */
	private final ImageButton[] imageButton = { buttonExplainPlaying,
			buttonFAQ, buttonINQ, buttonHome };

	/**
	 * View IDs in the same order as imageButton; moveNextActivity switches on these same IDs.
	 */
	private final int[] buttonViewId = { R.id.buttonExplainPlaying,
			R.id.buttonFaq, R.id.buttonInq, R.id.buttonHome };

	/**
	 * Normal-state drawables, reloaded on each touch both to build the pressed image and to
	 * restore it on release.
	 */
	private final int[] buttonDrawableId = { R.drawable.button_help_howto,
			R.drawable.button_help_faq, R.drawable.button_help_inq,
			R.drawable.button_home };

	/**
	 * Index of the home entry in the three parallel arrays; touchAction compares against
	 * imageButton[3] to choose the large animations.
	 */
	private static final int BUTTON_HOME = 3;

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * アクティビティ処理
	 */
	@Override
	protected void initActivity() {

		// 設定
		initSetting();

		// 画面描画用メソッド呼び出し
		initScreenDrawable();
	}

	/**
	 * 画面時描画処理
	 */
	protected void initScreenDrawable() {
		// 遊び方を見る、よくある質問、問い合わせる、戻るボタン
		for (int i = 0, length = imageButton.length; i < length; i++) {
			// A view ID that is absent from the layout yields null here, and the next line then
			// throws NullPointerException.
			imageButton[i] = (ImageButton) this.findViewById(buttonViewId[i]);
			// The listeners come from initSetting, which initActivity runs first; in the other
			// order both would still be null here.
			imageButton[i].setOnClickListener(buttonOnClickListener);
			imageButton[i].setOnTouchListener(buttonOnTouchListener);
		}
	}

	/**
	 * 設定
	 */
	protected void initSetting() {
		// ボタンのタッチ時処理
		buttonOnTouchListener = getButtonOnTouchListener();
		// ボタンのクリック処理
		buttonOnClickListener = getButtonOnClickListener();
	}

	/**
	 * ボタンアニメーション
	 */
	@Override
	public void touchAction(View view, MotionEvent event) {
		// 戻るボタンを押した場合
		if (view == imageButton[BUTTON_HOME]) {
			// ボタンを押した時の処理
			// アクションを取得して押した時と離した時で表示を変える
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The pressed look comes from passing the decoded base drawable through
				// ApiCreateWiget.getOnButton, and it stays until ACTION_UP reloads the base
				// bitmap. Other actions, such as a move, leave the image unchanged.
				Bitmap pushImage = ApiCreateWiget.getOnButton(ApiBitmapByte
						.getBitmap(getApplicationContext(),
								buttonDrawableId[BUTTON_HOME]));
				((ImageButton) view).setImageBitmap(pushImage);
				// サイズ大のアニメーションを呼び出す
				view.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.button_effect_start_large));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageButton) view).setImageBitmap(ApiBitmapByte.getBitmap(
						getApplicationContext(), buttonDrawableId[BUTTON_HOME]));
				// サイズ大のアニメーションを呼び出す
				view.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.button_effect_end_large));
			}
		} else {
			// 画像がない場合、処理を戻す
			if (((ImageButton) view).getDrawable() == null) {
				// A non-home button without a drawable gets no pressed effect at all.
				return;
			}
			// 対象ボタンの変化処理
			for (int i = 0, length = imageButton.length; i < length; i++) {
				// Scans for the touched button's index so that its own drawable from
				// buttonDrawableId is loaded.
				if (view == imageButton[i]
						&& ((ImageButton) view).getDrawable() != null) {
					// ボタンを押した時の処理
					// アクションを取得して押した時と離した時で表示を変える
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// This is the same pressed and released swap as for the home button, but
						// with the small animation pair.
						Bitmap pushImage = ApiCreateWiget
								.getOnButton(ApiBitmapByte.getBitmap(
										getApplicationContext(),
										buttonDrawableId[i]));
						((ImageButton) view).setImageBitmap(pushImage);
						// サイズ小のアニメーションを呼び出す
						view.startAnimation(AnimationUtils.loadAnimation(
								getApplicationContext(),
								R.anim.button_effect_start_small));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						((ImageButton) view).setImageBitmap(ApiBitmapByte
								.getBitmap(getApplicationContext(),
										buttonDrawableId[i]));
						// サイズ小のアニメーションを呼び出す
						view.startAnimation(AnimationUtils.loadAnimation(
								getApplicationContext(),
								R.anim.button_effect_end_small));
					}
				}
			}
		}
	}

	/**
	 * Every button click arrives here through the listener from getButtonOnClickListener and goes
	 * straight to navigation.
	 */
	@Override
	public void clickAction(View view) {
		// ボタンクリックによる画面遷移処理
		moveNextActivity(view);
	}

	/**
	 * 次の画面に移動する
	 */
	protected void moveNextActivity(View view) {
		Intent intent = null;
		// Chooses the sound and the target screen by the clicked view's ID: home plays se_02.ogg
		// and the other three play se_01.ogg.
		switch (view.getId()) {
		case R.id.buttonHome:
			try {
				// 効果音 再生
				ApiMediaMgr.startSoundEffect(getApplicationContext(),
						"se_02.ogg");
			} catch (IOException e) {
				// A failed sound effect is only logged, and the screen change below still happens.
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			intent = ViewEnum.HOME.getIntent(getApplicationContext());
			break;
		case R.id.buttonExplainPlaying:
			try {
				// 効果音 再生
				ApiMediaMgr.startSoundEffect(getApplicationContext(),
						"se_01.ogg");
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			intent = ViewEnum.EXPLAIN_PLAYING.getIntent(this.getApplicationContext());
			break;
		case R.id.buttonFaq:
			try {
				// 効果音 再生
				ApiMediaMgr.startSoundEffect(getApplicationContext(),
						"se_01.ogg");
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			intent = ViewEnum.FAQ.getIntent(this.getApplicationContext());
			break;
		case R.id.buttonInq:
			try {
				// 効果音 再生
				ApiMediaMgr.startSoundEffect(getApplicationContext(),
						"se_01.ogg");
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			intent = ViewEnum.INQUIRE.getIntent(this.getApplicationContext());
			break;
		}
		// Starts the chosen screen, then finish() removes this one from the back stack, so Back
		// from the next screen does not return here.
		startActivity(intent);
		// スタック情報の解放
		finish();
	}

	/**
	 * Releases the button views through ApiUtility.cleanupView, drops the listener references and
	 * then requests a garbage collection.
	 */
	@Override
	protected void finishActivity() {
		// 画像の削除
		ApiUtility.cleanupView(imageButton);
		// 変数削除
		buttonOnTouchListener = null;
		buttonOnClickListener = null;
		// ガベージコレクションを実行
		System.gc();
	}

	@Override
	protected String getBgmName() {
		return "bgm01.mp3";
	}
}
