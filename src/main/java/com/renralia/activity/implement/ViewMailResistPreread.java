/*
 * Runs the mail-address screen shown before a story is read: it carries a scenario id and a story
 * type id over from its launching intent, offers a newsletter checkbox, and wires the send,
 * privacy and skip buttons to the base-class listeners. create runs initSetting, which reads the
 * ids and fetches the listeners, before initScreenDrawable attaches those listeners and fills the
 * imageButton slots. moveNextActivity plays one sound for every click. It then either forwards the
 * ids to the privacy screen or the Unity screen and finishes, or asks for confirmation before
 * sending mail. On yes, showSendMailView saves the newsletter choice, always stores character mail
 * as on, and opens a mail app.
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
 * (ストーリー読む前)
 */
public class ViewMailResistPreread extends VLViewMailRegisterActivity {

    /** ビュー名 */
    private static final String VIEW_NAME = "メールアドレス入力画面(ストーリー読む前)";

    /** ボタンのタッチリスナ */
    private View.OnTouchListener buttonOnTouchListener = null;

    /** ボタンのクリックリスナ */
    private View.OnClickListener buttonOnClickListener = null;

    /** 「メール送信」ボタン */
    private ImageButton buttonSendMail = null;

    /** メルマガフラグ */
    private CheckBox mailManagineCheckBox = null;

    /** 「個人情報の取り扱いについて」ボタン */
    private ImageButton buttonPrivacy = null;

    /** 「スキップ」ボタン */
    private ImageButton buttonSkip = null;

    /** 画面のボタン配列 */
    private final ImageButton[] imageButton = { buttonSendMail, buttonPrivacy,
            buttonSkip };

    /** ボタン番号 メール送信 */
    private static final int BUTTON_SEND_MAIL = 0;

    /** ボタン番号 個人情報 */
    private static final int BUTTON_PRIVACY = 1;

    /** ボタン番号 スキップ */
    private static final int BUTTON_SKIP = 2;

    /** 各ボタンのドローアブル */
    private final int[] buttonDrawableId = new int[] {
            R.drawable.button_mailsend, R.drawable.button_privacy,
            R.drawable.button_skip };

    /** ユニティのシナリオID */
    private int nowScenarioId = 0;

    /** ユニティのグランドストーリータイプID */
    private int nowSelectGStoryTypeId = 1;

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

        // savedInstanceState is ignored; the two ids are read again from the launching intent on
        // every creation.
        initActivity();
    }

    /**
     * 終了時処理。
     */
    public void destroy() {
        // Cleans up the checkbox and each button through finishActivity and nulls their fields.
        finishActivity();
    }

    /**
     * activity初期化処理。
     */
    protected void initActivity() {

        // initSetting must come first, because it reads the ids and fetches the listeners that
        // initScreenDrawable attaches.
        initSetting();
        initScreenDrawable();
    }

    /**
     * 各設定の初期化処理。
     */
    protected void initSetting() {

        this.buttonOnTouchListener = this.getButtonOnTouchListener();
        this.buttonOnClickListener = this.getButtonOnClickListener();

        // Intentのデータ取得
        Bundle data = getIntent().getExtras();
        // With no extras at all, the field defaults remain (scenario 0, story type 1). With extras
        // present, a missing key reads as 0 from Bundle.getInt, so the story type can become 0
        // rather than 1.
        if (data != null) {
            this.setNowScenarioId(data.getInt("put_extra_scenario_id"));
            this.setNowGStoryTypeId(data.getInt("put_extra_gstory_type_id"));
        }
    }

    /**
     * 画像描画の初期化処理を行います。
     */
    protected void initScreenDrawable() {

        // メルマガフラグ
        this.mailManagineCheckBox = (CheckBox) this
                .findViewById(R.id.mailMagagineCheckBox);
        this.mailManagineCheckBox.setChecked(ApiPreferences
                .loadMailMagagineFlag(this.getApplicationContext()));

        // 「個人情報の取り扱いについて」ボタン
        this.buttonPrivacy = (ImageButton) this
                .findViewById(R.id.privacyPolicy);
        // The slots follow the BUTTON_* constants and line up with buttonDrawableId: 0 is send, 1
        // is privacy, 2 is skip. The array was built from null fields, so each slot is set here.
        this.imageButton[BUTTON_PRIVACY] = this.buttonPrivacy;
        this.buttonPrivacy.setOnClickListener(this.buttonOnClickListener);
        this.buttonPrivacy.setOnTouchListener(this.buttonOnTouchListener);

        // 「メール送信」ボタン
        this.buttonSendMail = (ImageButton) this.findViewById(R.id.mailRegist);
        this.imageButton[BUTTON_SEND_MAIL] = this.buttonSendMail;
        this.buttonSendMail.setOnClickListener(this.buttonOnClickListener);
        this.buttonSendMail.setOnTouchListener(this.buttonOnTouchListener);

        // 「スキップ」ボタン
        this.buttonSkip = (ImageButton) this
                .findViewById(R.id.notMailRegist);
        this.imageButton[BUTTON_SKIP] = this.buttonSkip;
        this.buttonSkip.setOnClickListener(this.buttonOnClickListener);
        this.buttonSkip.setOnTouchListener(this.buttonOnTouchListener);
    }

    /**
     * activity終了処理。
     */
    protected void finishActivity() {

        // Each view is cleaned up and its field nulled one at a time, and the listeners are
        // dropped last.
        ApiUtility.cleanupView(this.mailManagineCheckBox);
        this.mailManagineCheckBox = null;
        ApiUtility.cleanupView(this.buttonPrivacy);
        this.buttonPrivacy = null;
        ApiUtility.cleanupView(this.buttonSendMail);
        this.buttonSendMail = null;
        ApiUtility.cleanupView(this.buttonSkip);
        this.buttonSkip = null;
        this.buttonOnTouchListener = null;
        this.buttonOnClickListener = null;

        // This is only a request to the VM to collect the references dropped above.
        System.gc();
    }

    /**
     * ボタンのタッチ時処理を行います。
     */
    public void touchAction(View v, MotionEvent event) {

        // 各ボタン生成されてる場合押下処理
        for (int i = 0, num = this.imageButton.length; i < num; i++) {

            // Every button on this screen uses the small animations. The touched view is matched
            // by identity, and only while it has a drawable. For example, a touch on skip matches
            // slot 2 and uses R.drawable.button_skip. Only DOWN and UP change anything.
            if (v == this.imageButton[i]
                    && ((ImageButton) v).getDrawable() != null) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // On DOWN, the normal image is decoded and getOnButton converts it into the
                    // pressed bitmap.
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

                    // On UP, the plain bitmap from the same resource id is restored.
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

    /**
     * ボタンのクリック時処理を行います。
     */
    public void clickAction(View v) {

        // A click on the newsletter checkbox makes it clickable again; every click then goes on to
        // moveNextActivity.
        if (v.getId() == R.id.mailMagagineCheckBox) {
            // チェックボックスはクリック可能な状態にする
            v.setClickable(true);
        }
        this.moveNextActivity(v);
    }

    /**
     * 画面遷移処理を実行します。
     * 
     * @param v
     */
    protected void moveNextActivity(View v) {

        Intent intent = null;
        try {
            // Unlike ViewMailResist, se_01.ogg is played before the view id is checked, so it
            // plays for every clicked view. A failed sound load is only logged.
            ApiMediaMgr.startSoundEffect(this.getApplicationContext(), "se_01.ogg");
        } catch (IOException ioe) {
            // エラー送信・ログ書き込み
            FuncSendError.writeLog(this.getApplicationContext(), ioe);
        }

        switch (v.getId()) {

            case R.id.privacyPolicy: // 「個人情報の取り扱いについて」ボタン
                intent = ViewEnum.PERSONAL_INFO.getIntent(this
                        .getApplicationContext());
                // Privacy passes mail_preread as the back value, together with both ids, so the
                // values from the launching intent reach the next screen.
                intent.putExtra("put_extra_personal_info_back", "mail_preread");
                intent.putExtra("put_extra_gstory_type_id",
                        this.getNowGStoryTypeId());
                intent.putExtra("put_extra_scenario_id", this.getNowScenarioId());
                break;

            case R.id.mailRegist: // 「メール送信」ボタン
                // While the button is clickable, the dialog takes over, and the method returns
                // without starting or finishing anything.
                if (v.isClickable()) {
                    // 「はい」「いいえ」ダイアログ生成
                    ApiCreateDialog.showTwoButtonDialog(
                            ViewMailResistPreread.this,
                            define.MAILER_ACTIVATE_MSG, define.COMMON_YES,
                            define.COMMON_NO,
                            new TwoButtonDialogOnClickListener(v));
                    return;
                }
                break;

            case R.id.notMailRegist: // スキップ
                // Skip goes on to the UNITY entry of ViewEnum with the same two ids and calls
                // ApiMediaMgr.stopMenuModeBGM before leaving.
                intent = ViewEnum.UNITY.getIntent(this.getApplicationContext());
                intent.putExtra("put_extra_gstory_type_id",
                        this.getNowGStoryTypeId());
                intent.putExtra("put_extra_scenario_id", this.getNowScenarioId());

                // メニューのBGMを停止
                ApiMediaMgr.stopMenuModeBGM();
                break;

            default:
                break;
        }
        // 次画面のactivity起動
        this.startActivity(intent);
        // The next screen is started and this one is finished, so it does not stay on the back
        // stack.
        this.finish();
    }

    /**
     * showTwoButtonDialog内のクリック後処理クラス。
     */
    private class TwoButtonDialogOnClickListener extends ApiDialogClickListener {

        /**
         * コンストラクタ。
         * 
         * @param v ボタンクリックのタッチビュー
         */
        public TwoButtonDialogOnClickListener(View v) {

            // The clicked view is kept in ApiDialogClickListener; only the positive callback acts.
            super(v);
        }

        /**
         * ダイアログのYes（肯定）ボタン押下時処理。
         */
        protected void clickPositive(DialogInterface dialog, int which) {

            // Confirming runs showSendMailView on the enclosing screen; declining does nothing and
            // leaves the checkbox state unsaved.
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
        // The newsletter choice is saved before a mail app is tried, so it persists even if no
        // mail app is found.
        ApiPreferences.saveMailMagagineFlag(this.getApplicationContext(),
                mailMagagineFlag);

        // キャラクタメールフラグ保存処理:必ずtrue
        boolean charaMailFlag = true;

        // This screen has no character-mail checkbox, so the flag is always stored as true.
        ApiPreferences.saveCharaMailFlag(this.getApplicationContext(),
                charaMailFlag);

        // メール表示
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // The subject is fixed, and the body carries the UID after it passes through
        // ApiConnectMgr.pass; the recipient is the URL_MAIL_TO entry selected by
        // APK_CONSTRUCT_TYPE.
        intent.putExtra(Intent.EXTRA_SUBJECT, define.MAIL_SUBJECT);
        intent.putExtra(Intent.EXTRA_TEXT, aplUid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // メール画面表示
        try {
            // Without a mail app, the exception is caught and the method returns. This skips
            // finishIncludeUnity, so this screen stays open.
            this.multiStartActivity(intent);
        } catch (ActivityNotFoundException e) {
            // メールアプリが無い場合はこの画面に留まる
            return;
        }
        this.finishIncludeUnity();
    }

    /**
     * ユニティのシナリオIDを取得します。
     * 
     * @return ユニティのシナリオID
     */
    protected int getNowScenarioId() {

        // Read when the id is forwarded to the privacy screen or the Unity screen.
        return this.nowScenarioId;
    }

    /**
     * ユニティのシナリオIDを設定します。
     * 
     * @param nowScenarioId ユニティのシナリオID
     */
    protected void setNowScenarioId(int nowScenarioId) {

        this.nowScenarioId = nowScenarioId;
    }

    /**
     * ユニティのグランドストーリータイプIDを取得します。
     * 
     * @return ユニティのグランドストーリータイプID
     */
    protected int getNowGStoryTypeId() {

        return this.nowSelectGStoryTypeId;
    }

    /**
     * ユニティのグランドストーリータイプIDを設定します。
     * 
     * @param nowSelectGStoryTypeId ユニティのグランドストーリータイプID
     */
    protected void setNowGStoryTypeId(int nowSelectGStoryTypeId) {

        // Set from the launching intent in initSetting.
        this.nowSelectGStoryTypeId = nowSelectGStoryTypeId;
    }

    @Override
    protected String getViewName() {

        return VIEW_NAME;
    }

    /**
     * Returns the preread layout; the privacyPolicy, mailRegist, notMailRegist and
     * mailMagagineCheckBox ids looked up in initScreenDrawable are expected in it.
     */
    @Override
    protected int getLayoutId() {

        return R.layout.view_dl_sign_up_mail_preread;
    }
}
