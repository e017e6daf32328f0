/*
 * Runs the mail-address screen that is reached from settings: it shows the stored address and two
 * stored flags as checkboxes, and wires four image buttons to the listeners supplied by the base
 * class. create must run first, so that initSetting fetches the listeners before
 * initScreenDrawable attaches them and fills the imageButton slots that touchAction and
 * finishActivity rely on. touchAction swaps a touched button between its pressed and normal bitmap
 * and plays an animation. clickAction routes to moveNextActivity, which either opens another
 * screen and finishes this one or, for mail sending, asks for confirmation first. On yes,
 * showSendMailView saves both checkbox states and hands a prefilled message to a mail app.
 */
package com.renralia.activity.implement;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.VLViewMailRegisterActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiConnectMgr;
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
 * メルアド入力画面の実装クラスです。
 */
public class ViewMailResist extends VLViewMailRegisterActivity {

    /** ビュー名 */
    private static final String VIEW_NAME = "メールアドレス入力画面";

    /** ボタンのタッチリスナ */
    private View.OnTouchListener buttonOnTouchListener = null;

    /** ボタンのクリックリスナ */
    private View.OnClickListener buttonOnClickListener = null;

    /** 「戻る」ボタン */
    private ImageButton buttonReturn = null;

    /** 「メール送信」ボタン */
    private ImageButton buttonSendMail = null;

    /** メールマガジンチェックボックス */
    private CheckBox mailManagineCheckBox = null;

    /** キャラクターメールチェックボックス */
    private CheckBox charaMailCheckBox = null;

    /** 「個人情報の取り扱いについて」ボタン */
    private ImageButton buttonPrivacy = null;
    
    /** 「ホーム」ボタン */
    private ImageButton buttonHome = null;

    /** ボタン番号 戻る */
    private static final int BUTTON_RETURN = 0;

    /** ボタン番号 メール送信 */
    private static final int BUTTON_SEND_MAIL = 1;

    /** ボタン番号 個人情報 */
    private static final int BUTTON_PRIVACY = 2;
    
    /** ボタン番号 ホーム */
    private static final int BUTTON_HOME = 3;

    /** 画面のボタン配列 */
    private final ImageButton[] imageButton = { buttonReturn, buttonSendMail,
            buttonPrivacy, buttonHome };

    /** 各ボタンのドローアブル */
    private final int[] buttonDrawableId = new int[] {
            R.drawable.button_back, R.drawable.button_change,
            R.drawable.button_privacy, R.drawable.button_home };

    // クラスロード時の初期化処理
    static {
        UnityPlayerProxyActivitya.a();
    }

    /**
     * activity生成時処理。
     * 
     * @param savedInstanceState
     */
    public void create(Bundle savedInstanceState) {

        // savedInstanceState is ignored, so every creation rebuilds the screen from the stored
        // preferences rather than from saved instance state.
        initActivity();
    }

    /**
     * 終了時処理。
     */
    public void destroy() {

        // After this call the checkbox fields are null, so showSendMailView cannot be used once
        // the screen has been torn down.
        finishActivity();
    }

    /**
     * activity初期化処理。
     */
    protected void initActivity() {

        // The listeners must be fetched before the views are wired, because initScreenDrawable
        // attaches whatever the listener fields hold; reversing these calls would attach null
        // listeners and leave the buttons unresponsive.
        initSetting();
        initScreenDrawable();
    }

    /**
     * 各設定の初期化処理。
     */
    protected void initSetting() {

        // Both listeners come from the base class and are kept in fields, so the same two
        // instances can be shared by every button below.
        this.buttonOnTouchListener = this.getButtonOnTouchListener();
        this.buttonOnClickListener = this.getButtonOnClickListener();
    }

    /**
     * 画像描画の初期化処理を行います。
     */
    protected void initScreenDrawable() {

        // 「戻る」ボタン
        this.buttonReturn = (ImageButton) this.findViewById(R.id.buttonReturn);
        // The imageButton array was built while the button fields were still null, so each slot is
        // filled here by hand; touchAction and finishActivity read the array, not the fields.
        this.imageButton[BUTTON_RETURN] = this.buttonReturn;
        this.buttonReturn.setOnClickListener(this.buttonOnClickListener);
        this.buttonReturn.setOnTouchListener(this.buttonOnTouchListener);

        // メールアドレス表示
        ((TextView) this.findViewById(R.id.mailAddressTextView))
                .setText(ApiPreferences
                        .loadMailAddress(this.getApplicationContext()));

        // キャラクターメールフラグ
        this.charaMailCheckBox = (CheckBox) this
                .findViewById(R.id.charaMailCheckBox);
        // The checkbox states start from the saved preferences and are written back only when the
        // user confirms sending in showSendMailView.
        this.charaMailCheckBox.setChecked(ApiPreferences
                .loadCharaMailFlag(this.getApplicationContext()));

        // メルマガフラグ
        this.mailManagineCheckBox = (CheckBox) this
                .findViewById(R.id.mailMagagineCheckBox);
        this.mailManagineCheckBox.setChecked(ApiPreferences
                .loadMailMagagineFlag(this.getApplicationContext()));

        // 「個人情報の取り扱いについて」ボタン
        this.buttonPrivacy = (ImageButton) this
                .findViewById(R.id.buttonPrivacy);
        // The slot index must match the position of this button's image in buttonDrawableId, or
        // touchAction would paint this button with another button's image.
        this.imageButton[BUTTON_PRIVACY] = this.buttonPrivacy;
        this.buttonPrivacy.setOnClickListener(this.buttonOnClickListener);
        this.buttonPrivacy.setOnTouchListener(this.buttonOnTouchListener);

        // 「メール送信」ボタン
        this.buttonSendMail = (ImageButton) this.findViewById(R.id.buttonSendMail);
        this.imageButton[BUTTON_SEND_MAIL] = this.buttonSendMail;
        this.buttonSendMail.setOnClickListener(this.buttonOnClickListener);
        this.buttonSendMail.setOnTouchListener(this.buttonOnTouchListener);
        
        //「ホーム」ボタン
        this.buttonHome = (ImageButton) this.findViewById(R.id.buttonHome);
        this.imageButton[BUTTON_HOME] = this.buttonHome;
        this.buttonHome.setOnClickListener(this.buttonOnClickListener);
        this.buttonHome.setOnTouchListener(this.buttonOnTouchListener);
    }

    /**
     * activity終了処理。
     */
    protected void finishActivity() {

        // The four buttons are handed over together through the array filled in
        // initScreenDrawable; the checkboxes are passed separately because they are not in that
        // array.
        ApiUtility.cleanupView(this.imageButton);
        ApiUtility.cleanupView(this.charaMailCheckBox);
        this.charaMailCheckBox = null;
        ApiUtility.cleanupView(this.mailManagineCheckBox);
        this.mailManagineCheckBox = null;
        this.buttonOnTouchListener = null;
        this.buttonOnClickListener = null;

        // This only asks the VM to collect the references dropped above; the VM may ignore the
        // request.
        System.gc();
    }

    /**
     * ボタンのタッチ時処理を行います。
     */
    public void touchAction(View v, MotionEvent event) {

        // 「戻る」ボタンの場合
        if (v == this.imageButton[BUTTON_RETURN]) {

            // The return and home buttons use the large press animations. Only DOWN and UP are
            // handled, so move or cancel events leave the current image as it is.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // The pressed look is derived from the button's normal drawable: the resource is
                // decoded, getOnButton turns it into the highlighted bitmap, and that bitmap
                // replaces the current image.
                Bitmap bp = ApiBitmapByte.getBitmap(this
                        .getApplicationContext(),
                        buttonDrawableId[BUTTON_RETURN]);
                Bitmap bitmap = ApiCreateWiget.getOnButton(bp);
                ((ImageButton) v).setImageBitmap(bitmap);

                // ボタン押下アニメーション
                Animation animation = AnimationUtils.loadAnimation(this
                        .getApplicationContext(),
                        R.anim.button_effect_start_large);
                v.startAnimation(animation);

            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                // On release, the unmodified bitmap from the same resource id is set again, which
                // undoes the pressed look.
                Bitmap bitmap = ApiBitmapByte.getBitmap(this
                        .getApplicationContext(),
                        buttonDrawableId[BUTTON_RETURN]);
                ((ImageButton) v).setImageBitmap(bitmap);

                // ボタンアニメーション
                Animation animation = AnimationUtils.loadAnimation(this
                        .getApplicationContext(),
                        R.anim.button_effect_end_large);
                v.startAnimation(animation);
            }

        } else if (v == this.imageButton[BUTTON_HOME]) {
            
            // The home button gets the same handling as the return button, but uses the drawable
            // at index BUTTON_HOME.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                Bitmap bp = ApiBitmapByte.getBitmap(this
                        .getApplicationContext(),
                        buttonDrawableId[BUTTON_HOME]);
                Bitmap bitmap = ApiCreateWiget.getOnButton(bp);
                ((ImageButton) v).setImageBitmap(bitmap);

                // ボタン押下アニメーション
                Animation animation = AnimationUtils.loadAnimation(this
                        .getApplicationContext(),
                        R.anim.button_effect_start_large);
                v.startAnimation(animation);

            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                Bitmap bitmap = ApiBitmapByte.getBitmap(this
                        .getApplicationContext(),
                        buttonDrawableId[BUTTON_HOME]);
                ((ImageButton) v).setImageBitmap(bitmap);

                // ボタンアニメーション
                Animation animation = AnimationUtils.loadAnimation(this
                        .getApplicationContext(),
                        R.anim.button_effect_end_large);
                v.startAnimation(animation);
            }
        }
        // 各ボタン生成されてる場合押下処理
        else if (((ImageButton) v).getDrawable() != null) {

            // Reached only for the other buttons, and only while the touched view has a drawable.
            // The view is matched by identity against each slot, and the matching index picks the
            // image. For example, the privacy button sits in slot 2, so it uses
            // R.drawable.button_privacy together with the small animations.
            for (int i = 0, num = this.imageButton.length; i < num; i++) {

                if (v == this.imageButton[i] && ((ImageButton) v).getDrawable() != null) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        Bitmap bp = ApiBitmapByte.getBitmap(this
                                .getApplicationContext(), buttonDrawableId[i]);
                        Bitmap bitmap = ApiCreateWiget.getOnButton(bp);
                        ((ImageButton) v).setImageBitmap(bitmap);

                        // ボタン押下アニメーション
                        Animation animation = AnimationUtils.loadAnimation(this
                                .getApplicationContext(),
                                R.anim.button_effect_start_small);
                        v.startAnimation(animation);

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {

                        Bitmap bitmap = ApiBitmapByte.getBitmap(this
                                .getApplicationContext(), buttonDrawableId[i]);
                        ((ImageButton) v).setImageBitmap(bitmap);

                        // ボタンアニメーション
                        Animation animation = AnimationUtils.loadAnimation(this
                                .getApplicationContext(),
                                R.anim.button_effect_end_small);
                        v.startAnimation(animation);
                    }
                }
            }
        }
    }

    /**
     * ボタンのクリック時処理を行います。
     */
    public void clickAction(View v) {

        // A click on either checkbox first makes that view clickable again.
        if (v.getId() == R.id.charaMailCheckBox
                || v.getId() == R.id.mailMagagineCheckBox) {
            // チェックボックスはクリック可能な状態にする
            v.setClickable(true);
        }
        // Every click, checkbox clicks included, goes on to moveNextActivity, which chooses the
        // action by view id.
        this.moveNextActivity(v);
    }

    /**
     * 画面遷移処理を実行します。
     * 
     * @param v
     */
    protected void moveNextActivity(View v) {

        // Stays null unless one of the cases below builds an intent.
        Intent intent = null;

        // Dispatching on the view id lets a single shared click listener serve all the buttons.
        switch (v.getId()) {

            case R.id.buttonReturn: // 「戻る」ボタン
                try {
                    // Return and home play se_02.ogg, while send and privacy play se_01.ogg. A
                    // failed sound load is only logged, and navigation still continues.
                    ApiMediaMgr.startSoundEffect(this.getApplicationContext(), "se_02.ogg");
                } catch (IOException ioe) {
                    // エラー送信・ログ書き込み
                    FuncSendError.writeLog(this.getApplicationContext(), ioe);
                }
                // Return leads to the SETTING entry of ViewEnum.
                intent = ViewEnum.SETTING.getIntent(this
                        .getApplicationContext());
                break;
                
            case R.id.buttonHome: // 「ホーム」ボタン
                try {
                    ApiMediaMgr.startSoundEffect(this.getApplicationContext(), "se_02.ogg");
                } catch (IOException ioe) {
                    // エラー送信・ログ書き込み
                    FuncSendError.writeLog(this.getApplicationContext(), ioe);
                }
                intent = ViewEnum.HOME.getIntent(this
                        .getApplicationContext());
                break;

            case R.id.buttonSendMail: // 「メール送信」ボタン
                // Sending goes ahead only while the button is clickable. The confirmation dialog
                // then decides the next step, so this branch returns without starting an activity
                // or finishing this screen.
                if (v.isClickable()) {
                    try {
                        ApiMediaMgr.startSoundEffect(this.getApplicationContext(), "se_01.ogg");
                    } catch (IOException ioe) {
                        // エラー送信・ログ書き込み
                        FuncSendError.writeLog(this.getApplicationContext(), ioe);
                    }
                    // 「はい」「いいえ」ダイアログ生成
                    ApiCreateDialog.showTwoButtonDialog(ViewMailResist.this,
                            define.MAILER_ACTIVATE_MSG, define.COMMON_YES,
                            define.COMMON_NO,
                            new TwoButtonDialogOnClickListener(v));
                    return;
                }
                break;

            case R.id.buttonPrivacy: // 「個人情報の取り扱いについて」ボタン
                try {
                    ApiMediaMgr.startSoundEffect(this.getApplicationContext(), "se_01.ogg");
                } catch (IOException ioe) {
                    // エラー送信・ログ書き込み
                    FuncSendError.writeLog(this.getApplicationContext(), ioe);
                }
                intent = ViewEnum.PERSONAL_INFO.getIntent(this
                        .getApplicationContext());
                // Adds the value mail_setting under the key put_extra_personal_info_back for the
                // personal-info screen to read; the preread screen sends mail_preread under the
                // same key.
                intent.putExtra("put_extra_personal_info_back",
                        "mail_setting");
                break;

            default:
                break;
        }
        // 次画面のactivity起動
        this.startActivity(intent);
        // After the next screen is launched, this one is finished, so it is not left on the back
        // stack.
        this.finish();
    }

    /**
     * showTwoButtonDialog内のクリック後処理クラス。
     */
    private class TwoButtonDialogOnClickListener extends ApiDialogClickListener {

        public TwoButtonDialogOnClickListener(View v) {
            // The clicked view is handed to ApiDialogClickListener; the callbacks below act only
            // on the enclosing activity.
            super(v);
        }

        /**
         * ダイアログのYes（肯定）ボタン押下時処理。
         */
        protected void clickPositive(DialogInterface dialog, int which) {
            // Yes runs showSendMailView on the enclosing screen; No saves no preference and leaves
            // the screen as it is.
            showSendMailView();
        }

        /**
         * ダイアログのNo（否定）ボタン押下時処理。
         */
        protected void clickNegative(DialogInterface dialog, int which) {
            // 何もしない
        }
    }

    /**
     * メール送信画面表示処理を行います。
     */
    protected void showSendMailView() {

    	// ユーザーUID
        String aplUid = ApiConnectMgr.pass(ApiPreferences
                .loadAplUid(this.getApplicationContext()));

        // メール送信先アドレス
        Uri uri = Uri.parse(define.URL_MAIL_TO[define.APK_CONSTRUCT_TYPE]);

        // メルマガフラグ保存処理
        boolean mailMagagineFlag = this.mailManagineCheckBox.isChecked();
        // Both flags are saved before a mail app is tried, so the user's choices persist even when
        // no mail app is found and the screen stays open.
        ApiPreferences.saveMailMagagineFlag(this.getApplicationContext(),
                mailMagagineFlag);
        // キャラクタメールフラグ保存処理
        boolean charaMailFlag = this.charaMailCheckBox.isChecked();

        ApiPreferences.saveCharaMailFlag(this.getApplicationContext(),
                charaMailFlag);

        // メール表示
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // The message gets a fixed subject and a body holding the user UID after it passes through
        // ApiConnectMgr.pass; the recipient is the URL_MAIL_TO entry selected by
        // APK_CONSTRUCT_TYPE.
        intent.putExtra(Intent.EXTRA_SUBJECT, define.MAIL_SUBJECT);
        intent.putExtra(Intent.EXTRA_TEXT, aplUid);
        // setFlags replaces any flags set earlier, leaving only FLAG_ACTIVITY_NEW_TASK, so the
        // mail app runs in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // メール画面表示
        try {
            // If no app handles the mailto intent, ActivityNotFoundException is caught and the
            // method returns early. This skips finishIncludeUnity, so the user keeps this screen.
            this.multiStartActivity(intent);
        } catch (ActivityNotFoundException e) {
            // メールアプリが無い場合はこの画面に留まる
            return;
        }
        // Reached only after the mail app has been launched.
        this.finishIncludeUnity();
    }

    /**
     * Returns the fixed screen name held in VIEW_NAME.
     */
    @Override
    protected String getViewName() {

        return VIEW_NAME;
    }

    /**
     * Returns the layout resource id for this screen; the view ids looked up in initScreenDrawable
     * are expected to exist in this layout.
     */
    @Override
    protected int getLayoutId() {

        return R.layout.view_dl_sign_up_mail;
    }
}
