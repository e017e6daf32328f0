/*
 * Name entry screen with two modes, chosen by the int extra put_extra_change_name_bar: 1 for first
 * registration and 2 for renaming from settings. initActivity picks the title bar image, prefills
 * the fields in mode 2 and wires the OK button. clickAction sends OK to resistName, which trims
 * both names and saves them through ApiPreferences. In mode 2 it then returns to settings;
 * otherwise it swaps in a completion layout whose home button opens HOME_FIRST or HOME depending
 * on the tutorial flags.
 */
package com.renralia.activity.implement;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.VLViewNameRegisterActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;

import java.io.IOException;

/**
 * 名前登録画面。
 */
public class ViewNameResist extends VLViewNameRegisterActivity {

	private static final String VIEW_NAME = "名前登録画面";

	/** put_extra_change_name_bar 初回登録(ViewDL) */
	private static final int NAME_BAR_RESIST = 1;

	/** put_extra_change_name_bar 名前変更(設定画面) */
	private static final int NAME_BAR_CHANGE = 2;

	/** ボタン番号 OK */
	private static final int BUTTON_OK = 0;

	/** ボタン番号 ホーム(登録完了画面) */
	private static final int BUTTON_HOME = 1;

	private View.OnTouchListener buttonOnTouchListener = null;
	private View.OnClickListener buttonOnClickListener = null;

	/** 呼び出し元(1:初回登録 2:名前変更) */
	private int changeNameBar = 0;

	private ImageView nameBar = null;
	private EditText editTextLastName = null;
	private EditText editTextFirstName = null;

	/** OKボタン、ホームボタン */
	private final ImageButton[] imageButton = new ImageButton[2];

	/**
	 * Parallel to imageButton: touchAction uses the same index to reload a button's normal image.
	 */
	private final int[] buttonDrawableId = { R.drawable.button_ok,
			R.drawable.button_home };

	static {
		UnityPlayerProxyActivitya.a();
	}

	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}

	@Override
	public void destroy() {
		finishActivity();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_sign_up_name;
	}

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	@Override
	protected void initActivity() {
		this.buttonOnTouchListener = this.getButtonOnTouchListener();
		this.buttonOnClickListener = this.getButtonOnClickListener();
		// Returns 0 when the caller put no extra, for example when the screen is opened without
		// it.
		this.changeNameBar = this.getIntent().getIntExtra("put_extra_change_name_bar", 0);

		// タイトルバー
		this.nameBar = (ImageView) this.findViewById(R.id.nameBar);
		if (this.changeNameBar == NAME_BAR_RESIST) {
			this.nameBar.setImageResource(R.drawable.bar_name);
		} else if (this.changeNameBar == NAME_BAR_CHANGE) {
			this.nameBar.setImageResource(R.drawable.bar_setting_name);
		}

		// 姓・名
		this.editTextLastName = (EditText) this.findViewById(R.id.editTextLastName);
		this.editTextFirstName = (EditText) this.findViewById(R.id.editTextFirstName);
		if (this.changeNameBar == NAME_BAR_CHANGE) {
			// Only the rename flow shows the saved names; first registration starts with empty
			// fields.
			this.editTextLastName.setText(ApiPreferences.loadPlayLastName(this.getApplicationContext()));
			this.editTextFirstName.setText(ApiPreferences.loadPlayFirstName(this.getApplicationContext()));
		}

		// OKボタン
		this.imageButton[BUTTON_OK] = (ImageButton) this.findViewById(R.id.okButton);
		this.imageButton[BUTTON_OK].setOnClickListener(this.buttonOnClickListener);
		this.imageButton[BUTTON_OK].setOnTouchListener(this.buttonOnTouchListener);
	}

	@Override
	protected void finishActivity() {
		// Receives the whole array, including the home slot, which is null unless the completion
		// screen was shown.
		ApiUtility.cleanupView(this.imageButton);
		ApiUtility.cleanupView(this.nameBar);
		this.nameBar = null;
		this.editTextLastName = null;
		this.editTextFirstName = null;
		this.buttonOnTouchListener = null;
		this.buttonOnClickListener = null;

		System.gc();
	}

	@Override
	protected void clickAction(View v) {
		switch (v.getId()) {

		case R.id.okButton:
			try {
				// A sound failure is only logged, so registration still goes ahead.
				ApiMediaMgr.startSoundEffect(this.getApplicationContext(), "se_01.ogg");
			} catch (IOException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}
			this.resistName(v);
			break;

		case R.id.button_home:
			try {
				ApiMediaMgr.startSoundEffect(this.getApplicationContext(), "se_02.ogg");
			} catch (IOException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}
			// 初回DL画面と同じく、チュートリアル未完了ならホームチュートリアルへ
			ViewEnum viewEnum;
			// Goes to HOME_FIRST if either the prologue or the roadmap tutorial flag is false;
			// HOME is used only when both are true.
			if (!ApiPreferences.loadTutorialPrologueFlg(getApplicationContext()) || !ApiPreferences.loadTutorialRoadmapFlg(getApplicationContext())) {
				viewEnum = ViewEnum.HOME_FIRST;
			} else {
				viewEnum = ViewEnum.HOME;
			}
			this.startActivity(viewEnum.getIntent(this.getApplicationContext()));
			// finish() removes this screen, so pressing back from home does not return to the
			// completion layout.
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 入力された名前を保存し、次の画面へ進む。
	 */
	protected void resistName(View v) {
		// Trimming makes a whitespace-only entry count as empty; for example "  " becomes "" and
		// is rejected below.
		String lastName = this.editTextLastName.getText().toString().trim();
		String firstName = this.editTextFirstName.getText().toString().trim();

		// 姓・名のどちらかが空なら保存しない(初回DL画面は空の名前を未登録とみなす)
		if ("".equals(lastName) || "".equals(firstName)) {
			// Nothing is saved and the layout stays as it is, so the user can correct the input
			// and press OK again.
			ApiCreateDialog.showOneButtonDialog(this, define.INCORRECT_NAME_MSG,
					define.COMMON_OK, new IncorrectNameDialogOnClickListener(v));
			return;
		}
		// Both names are saved before the mode branch, so rename and first registration persist
		// them the same way.
		ApiPreferences.savePlayLastName(this.getApplicationContext(), lastName);
		ApiPreferences.savePlayFirstName(this.getApplicationContext(), firstName);

		if (this.changeNameBar == NAME_BAR_CHANGE) {
			// 設定画面に戻る
			Intent intent = ViewEnum.SETTING.getIntent(this.getApplicationContext());
			this.startActivity(intent);
			this.finish();
			return;
		}

		// 登録完了画面
		this.setContentView(R.layout.view_dl_sign_up_name_compleate);
		this.imageButton[BUTTON_HOME] = (ImageButton) this.findViewById(R.id.button_home);
		this.imageButton[BUTTON_HOME].setOnClickListener(this.buttonOnClickListener);
		this.imageButton[BUTTON_HOME].setOnTouchListener(this.buttonOnTouchListener);
	}

	@Override
	protected void touchAction(View v, MotionEvent motion) {
		// Finds which button was touched; before the completion screen the home slot is null, so
		// it never matches v.
		for (int i = 0, length = this.imageButton.length; i < length; i++) {
			if (v == this.imageButton[i] && ((ImageButton) v).getDrawable() != null) {
				// ホームボタンはサイズ大、OKボタンはサイズ小のアニメーション
				int startAnim = (i == BUTTON_HOME) ? R.anim.button_effect_start_large : R.anim.button_effect_start_small;
				int endAnim = (i == BUTTON_HOME) ? R.anim.button_effect_end_large : R.anim.button_effect_end_small;

				// DOWN swaps in the pressed-look bitmap made by ApiCreateWiget.getOnButton, and UP
				// restores the normal drawable; other actions change nothing.
				if (motion.getAction() == MotionEvent.ACTION_DOWN) {
					Bitmap onButton = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(
							this.getApplicationContext(), this.buttonDrawableId[i]));
					((ImageButton) v).setImageBitmap(onButton);
					v.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), startAnim));
				} else if (motion.getAction() == MotionEvent.ACTION_UP) {
					((ImageButton) v).setImageBitmap(ApiBitmapByte.getBitmap(
							this.getApplicationContext(), this.buttonDrawableId[i]));
					v.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), endAnim));
				}
			}
		}
	}

	/**
	 * 名前不正ダイアログのクリック処理(OKボタンを押せる状態に戻すのみ)。
	 */
	private class IncorrectNameDialogOnClickListener extends ApiDialogClickListener {

		/**
		 * The touched view is handed to the ApiDialogClickListener base.
		 */
		public IncorrectNameDialogOnClickListener(View v) {
			super(v);
		}

		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
		}

		@Override
		protected void clickNegative(DialogInterface dialog, int which) {
		}
	}
}
