/*
 * Extends the home screen with a multi-banner mode: up to two extra banner buttons and an optional
 * popup banner, used when FuncMultiBanner reports the mode as provided. A background task fetches
 * the status JSON and fills the image-name and link-URL maps, keyed by banner type id. It then
 * downloads each named image, with retries, into the bitmap map. initBanner binds those bitmaps to
 * the buttons and may inflate the popup; while the popup is open it takes over the home buttons
 * and suppresses the news page until its close button restores both. Banner taps go through a
 * confirmation dialog, and webConnectDialogAction opens the mapped URL in a browser.
 */
package com.renralia.activity.implement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.AppKoiGame;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlGetStatus;
import com.renralia.api.ApiGetBinaryFromServer;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncCampaign;
import com.renralia.function.FuncMultiBanner;
import com.renralia.function.FuncPopUpWindow;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TOP画面(バナー追加)クラス<br>
 *
 */
public class ViewHOMEMultiBanner extends ViewHOME {

    /** 画面クラス名 */
    private static final String VIEW_NAME = "TOP画面(バナー追加)";

    /** バナーボタン */
    private ImageButton buttonEachlink = null;

    /** バナーボタン配列 */
    private final ImageButton[] imageBannerButton = {buttonEachlink, buttonEachlink};

    /** バナーボタンID配列 */
    private final int[] buttonBannerViewId = {
            R.id.button_home_eachlink2,
            R.id.button_home_eachlink3};

    /** ポップアップボタンID配列 */
    private final int[] bannerButtonId = {
            R.id.browser_back,
            R.id.eachlink };

    /** 閉じるボタン */
    private ImageButton buttonReturn;

    /** ポップアップバナーボタン */
    private ImageButton popupEachLink;

    /** バナーポップアップボタン配列 */
    private final ImageButton[] popImageButton = { buttonReturn, popupEachLink } ;

    /** 複数バナーポップアップ 表示間隔 */
    private int spanDispPopupbanner;

    /** バナー画像マップ */
    private Map<Integer, Bitmap> bannerMap;

    /** バナー画像名マップ */
    private Map<Integer, String> topGuideImageNameMap;

    /** バナーリンクURLマップ */
    private Map<Integer, String> topGuideImageUrlMap;

    /** フレームレイアウト (バナー用) */
    private FrameLayout frameLayoutBanner;

    /** ポップアップ バナー表示フラグ */
    private boolean isShowPopupBanner = false;

    /** ニュースフラグ */
    private int dispNews;

    static {
        // Runs once, when the class is first initialized.
        UnityPlayerProxyActivitya.a();
    }

    /**
     * パラメーターのフルパスから画像を取得する<br>
     * @param アクセスするフルパス
     * @return 取得した画像データ
     */
    private Bitmap getBannerImage(String filePath) {
        // Stays null unless an attempt both downloads and decodes successfully, so null is
        // returned after the last failed attempt.
        Bitmap bm = null;
        // Checked before it is incremented, so the loop makes six attempts at most: counts 0
        // through 5, with no pause between them.
        int retryCount = 0;

        // console log check
        ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：START");

        while (true) {

            // Any exception is logged and then counted as a failed attempt, so a network error
            // retries instead of leaving the method.
            try {
                // console log check
                ApiTraceLog.LogD(getApplicationContext(), filePath);

                // バナーのフルパス指定
                byte[] byteArrayImage = ApiGetBinaryFromServer.getBinaryFromFullPath(filePath);

                // Null bytes skip decoding and fall straight through to the retry check.
                if (byteArrayImage != null) {
                    // console log check
                    ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：GET DATA");

                    // 取得したバイト配列から画像を生成
                    bm = ApiBitmapByte.getBitmapFromByte(byteArrayImage);
                    if (bm != null) {
                        // console log check
                        ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：RESOLVE DATA");

                        // 取得成功
                        break;

                    } else {
                        // console log check
                        ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：NOT RESOLVE DATA");
                    }
                }
            } catch (Exception e) {
                // ログ出力
                FuncSendError.writeLog(getApplicationContext(), e);
            }

            // console log check
            ApiTraceLog.LogD(getApplicationContext(), "retryCount : " + retryCount);

            // Example: the fifth failure raises the count to 5, then the sixth failure sees 5 >= 5
            // and ends the loop with bm still null.
            if (retryCount >= 5) {
                break;
            } else {
                ++retryCount;
            }
        }

        // console log check
        ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：END");

        return bm;
    }

    /**
     * 受け取ったボタンのidに応じてアクションを判断する<br>
     * @param バインドするView
     * @see Button.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void clickAction(View v) {

        // The superclass handles its own buttons first; the cases below only add the banner and
        // popup ids.
        super.clickAction(v);

        switch (v.getId()) {

            // ホームページへ進む
            case R.id.button_home_eachlink2:
            case R.id.button_home_eachlink3:
            case R.id.eachlink:
                // Only a clickable view plays the sound and opens the confirmation dialog; the
                // dialog listener is given the view id and the view.
                if (v.isClickable()) {
                    try {
                        ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01.ogg");
                    } catch (IOException e) {
                        // ログ出力
                        FuncSendError.writeLog(getApplicationContext(), e);
                    }

                    // ダイアログ生成
                    ApiCreateDialog.showTwoButtonDialog(
                                this,
                                define.EXPRESSION_WEBSITE_MSG,
                                define.COMMON_YES,
                                define.COMMON_NO,
                                new AppKoiGame.WebSiteOnClickListener(v.getId(), v));
                }
                break;

            // 閉じるボタン(バナー用)
            case R.id.browser_back:
                // Close button of the popup, which exists only while the popup layout is inflated.
                try {
                    ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02.ogg");
                } catch (IOException e) {
                    // ログ出力
                    FuncSendError.writeLog(getApplicationContext(), e);
                }

                // ボタン
                final int buttonLength = imageButton.length;
                // Puts back the home-button listeners that popupBannerDrawable cleared when it
                // opened the popup.
                for (int i = 0; i < buttonLength; i++) {
                    imageButton[i].setOnClickListener(getButtonOnClickListener());
                    imageButton[i].setOnTouchListener(getButtonOnTouchListener());
                }

                // 暗幕背景
                blackPermeationBg.setVisibility(View.INVISIBLE);

                // 後処理
                closePopupbanner();

                // ニュースとポップアップバナーが表示された場合
                if (topNewsDisplayFlag == 1 && dispNews == 0) {
                    // Shows the news page that the popup suppressed, if news is enabled and was
                    // stored as unread. closePopupbanner has already cleared isShowPopupBanner, so
                    // internalWebviewDrawable takes its news branch and marks the news read.
                    // Calling it before the close would hide the news again.
                    internalWebviewDrawable(NEWS_PAGE);
                }

                // クリック可能に戻す
                v.setClickable(true);
                break;
            default:
                // いずれのボタンにも該当しない場合はなにもしない
                break;
        }

    }

    /**
     * ポップアップバナーを閉じる処理<br>
     */
    protected void closePopupbanner() {
        // View解放
        ApiUtility.cleanupView(popImageButton);
        // The popup frame is null when no popup was inflated or it was already removed, and
        // removeInflaterBanner dereferences it. The check lets finishActivity call this
        // unconditionally.
        if (frameLayoutBanner != null) {
            removeInflaterBanner();
        }

        // Clearing the flag lets internalWebviewDrawable show the news page again.
        isShowPopupBanner = false;

        // GC
        System.gc();
    }

    /**
     * 接続処理<br>
     */
    @Override
    protected void doConnectTop() {
        // スタンバイ画面→TOP接続
        new AsyncConnectTopMultiBanner().execute();
    }

    /**
     * アプリ終了時の処理<br>
     */
    @Override
    protected void finishActivity() {
        // Superclass cleanup runs before the banner maps and views are released.
        super.finishActivity();

        // Map削除
        if (topGuideImageNameMap != null) {
            topGuideImageNameMap.clear();
            topGuideImageNameMap = null;
        }
        if (topGuideImageUrlMap != null) {
            topGuideImageUrlMap.clear();
            topGuideImageUrlMap = null;
        }
        if (bannerMap != null) {
            // Each bitmap is released and its entry nulled before the map is cleared, so no entry
            // keeps a reference to a released bitmap.
            for (Integer key : bannerMap.keySet()) {
                ApiUtility.cleanupBitmap(bannerMap.get(key));
                bannerMap.put(key, null);
            }
            bannerMap.clear();
            bannerMap = null;
        }

        // View削除
        ApiUtility.cleanupView(buttonEachlink);
        buttonEachlink = null;
        // Releases the two banner slot buttons filled by initBanner.
        ApiUtility.cleanupView(imageBannerButton);

        // Also releases the popup buttons and removes the popup frame if it is still attached.
        closePopupbanner();
    }

    /**
     * バナーデータ取得<br>
     */
    protected Map<Integer, Bitmap> getBannerMap() {
        // Null until readCallBackData stores the first bitmap.
        return bannerMap;
    }

    /**
     * レイアウトID取得<br>
     */
    @Override
    protected int getLayoutId() {

        // getLayoutId, initBanner, initScreenDrawable and initScreenDrawableAnimation each query
        // the multi-banner flag separately. They must agree, since the two-slot view ids are
        // looked up only in the multi-banner layout.
        int rtnSkinId;

        // 複数バナー判断
        if (FuncMultiBanner.isProvide(getApplicationContext())) {
            // console log check
            ApiTraceLog.LogD(getApplicationContext(),
                    "表示レイアウトパターン：２枠版");
            rtnSkinId = R.layout.view_dl_home_multibanner;

        } else {
            // console log check
            ApiTraceLog.LogD(getApplicationContext(),
                    "表示レイアウトパターン：通常版");
            // Without multi-banner mode, the superclass layout is used unchanged.
            rtnSkinId = super.getLayoutId();
        }

        return rtnSkinId;
    }

    /**
     * トップバナー画像名リスト取得<br>
     */
    protected Map<Integer, String> getTopGuideImageNameMap() {
        // Null until readCallBackData runs in multi-banner mode; values are "" rather than null
        // for names absent from the response.
        return topGuideImageNameMap;
    }

    /**
     * トップバナーURLリスト取得<br>
     */
    protected Map<Integer, String> getTopGuideImageUrlMap() {
        // Null until readCallBackData runs in multi-banner mode; webConnectDialogAction reads keys
        // 2, 3 and 4 from it.
        return topGuideImageUrlMap;
    }

    /**
     * 画面クラス名文字列の取得メソッド<br>
     * @return 画面クラスを示す文字列
     */
    @Override
    protected String getViewName() {
        // Returns the constant screen name.
        return VIEW_NAME;
    }

    /**
     * トップバナーに設定する画像パス、リンク先パスを読み込む<br>
     */
    @Override
    protected void initBanner() {
        // 複数バナー判断
        if (FuncMultiBanner.isProvide(getApplicationContext())) {
            // console log check
            ApiTraceLog.LogD(getApplicationContext(), "initBanner : START");
            ApiTraceLog.LogD(getApplicationContext(), "initBanner : ２枠対応版");

            // レイアウトの調整
            LinearLayout layout1 = (LinearLayout) findViewById(R.id.eachlink1);
            // Multi-banner mode hides the single-banner container and shows the two-slot
            // container.
            if (layout1 != null) {
                layout1.setVisibility(View.INVISIBLE);
            }
            LinearLayout layout2 = (LinearLayout) findViewById(R.id.eachlink2);
            if (layout2 != null) {
                layout2.setVisibility(View.VISIBLE);
            }

            Bitmap bm;
            // Iterates all banner type ids, but only indexes below the slot count (2) get a
            // button, so later type ids have no slot here.
            int len = define.BANNER_TYPE_ID.length;
            for (int i = 0; i < len; i++) {
                // With no bitmap map, no button is looked up and both slots of imageBannerButton
                // stay null.
                if (getBannerMap() != null && buttonBannerViewId.length > i) {
                    // ボタン
                    ImageButton button = (ImageButton) findViewById(buttonBannerViewId[i]);
                    // Slot i is paired by index with buttonBannerViewId[i] and with bitmap key
                    // BANNER_TYPE_ID[i].
                    imageBannerButton[i] = button;
                    // バナー
                    bm = getBannerMap().get(define.BANNER_TYPE_ID[i]);
                    // A slot with no image is hidden and made unresponsive, so an empty button
                    // cannot be tapped.
                    if (bm == null) {
                        button.setOnClickListener(null);
                        button.setOnTouchListener(null);
                        button.setVisibility(View.INVISIBLE);
                    } else {
                        // 画像設定
                        button.setImageBitmap(bm);

                        // イベント登録
                        button.setOnClickListener(getButtonOnClickListener());
                        // Banner buttons get no touch listener, so touchAction never runs for them
                        // and only the click handler fires.
                        button.setOnTouchListener(null);
                    }
                }
            }

            // ポップアップバナー表示処理
            popupBannerDrawable();

            // console log check
            ApiTraceLog.LogD(getApplicationContext(), "initBanner : END");
        } else {
            // console log check
            ApiTraceLog.LogD(getApplicationContext(), "initBanner : 通常版");

            // 既存処理:1枠対応
            LinearLayout layout1 = (LinearLayout) findViewById(R.id.eachlink1);
            // Single-banner mode reverses the containers, then the superclass sets up its single
            // banner.
            if (layout1 != null) {
                layout1.setVisibility(View.VISIBLE);
            }
            LinearLayout layout2 = (LinearLayout) findViewById(R.id.eachlink2);
            if (layout2 != null) {
                layout2.setVisibility(View.INVISIBLE);
            }
            super.initBanner();
        }
    }

    /**
     * 要素・イベントリスナーの登録
     */
    @Override
    protected void initScreenDrawable() {

        // 複数バナー判断
        if (FuncMultiBanner.isProvide(getApplicationContext())) {
            // バナーボタン
            for (int i = 0; i < imageBannerButton.length; i++) {
                // Requires initBanner to have filled both slots; the slots are null until then.
                imageBannerButton[i].setVisibility(View.VISIBLE);
            }
        }

        super.initScreenDrawable();
    }

    /**
     * 画面要素のアニメーションを設定する<br>
     * @see View#startAnimation(android.view.animation.Animation)
     * @see ViewHOME#initScreenDrawableAnimation()
     */
    @Override
    protected void initScreenDrawableAnimation() {

        // 複数バナー判断
        if (FuncMultiBanner.isProvide(getApplicationContext())) {
            for (int i = 0; i < imageBannerButton.length; i++) {
                // Each banner slot gets the same slide before the superclass starts its own
                // animations.
                startSlide(imageBannerButton[i],
                        0.0f,
                        2.0f,
                        UnityPlayerProxyActivitya.B);
            }
        }

        super.initScreenDrawableAnimation();
    }

    /**
     * ニュースタイプにへんこうする<br>
     * @param newsType
     */
    @Override
    protected void internalWebviewDrawable(int newsType) {
        // console log check
        ApiTraceLog.LogD(getApplicationContext(), "ViewTOPMultiBanner#internalWebviewDrawable :START");

        // Only the news page is checked against the popup; any other type passes straight to the
        // superclass.
        if (newsType == NEWS_PAGE) {
            // ポップアップ判定
            if (isShowPopupBanner && FuncPopUpWindow.popupWindowCheck(getApplicationContext())) {
                // console log check
                ApiTraceLog.LogD(getApplicationContext(), "show popup banner");

                // 未読状態の場合は未読のまま保存
                if (topNewsDisplayFlag == 1 && dispNews == 0) {
                    // While the popup is up, unread news (stored flag 0) is written back as 0 and
                    // the page is closed, so it stays unread. Example: news flag 1, stored 0,
                    // popup shown, so 0 is saved and the news closes; after the popup closes, 1 is
                    // saved and the news shows.
                    ApiPreferences.saveAppliNewsFlag(getApplicationContext(), dispNews);

                }

                // ニュースページ表示閉じる
                super.closeNewsPage();
            } else {
                // console log check
                ApiTraceLog.LogD(getApplicationContext(), "show news");
                // 未読状態の場合は既読に設定
                if (topNewsDisplayFlag == 1 && dispNews == 0) {
                    // Showing the news marks it read by storing 1.
                    ApiPreferences.saveAppliNewsFlag(getApplicationContext(), 1);
                }

                super.internalWebviewDrawable(newsType);
            }
        } else {
            // ポップアップ判定なし
            super.internalWebviewDrawable(newsType);
        }

        // console log check
        ApiTraceLog.LogD(getApplicationContext(), "ViewTOPMultiBanner#internalWebviewDrawable :END");
    }

    /**
     * ポップアップBanner<br>
     */
    protected void popupBannerDrawable() {

        // ポップアップバナーの表示判断
        if (FuncMultiBanner.isDispPopupBanner(getApplicationContext(), spanDispPopupbanner)
                && FuncPopUpWindow.popupWindowCheck(getApplicationContext())) {

            // 以降、表示
            FuncMultiBanner.setDispPopupBanner(getApplicationContext());

            // 表示判断用
            dispNews = ApiPreferences.loadAppliNewsFlag(getApplicationContext());

            // The popup needs a positive interval, a bitmap for key 4 and a non-empty URL for key
            // 4; otherwise nothing is inflated.
            if (!isPopupBannerEmpty()) {
                // ニュースを閉じる
                super.closeNewsPage();

                // バナー表示
                isShowPopupBanner = true;
                // Must run before the lookups below, because the close button, the link button and
                // the popup image view live in the popup layout.
                setInflaterBanner();

                ImageButton imgButton;
                // ID設定
                int len = bannerButtonId.length;
                // popImageButton is filled by index from bannerButtonId: slot 0 is the close
                // button and slot 1 is the link button.
                for (int i = 0; i < len; i++) {
                    imgButton = (ImageButton) findViewById(bannerButtonId[i]);
                    popImageButton[i] = imgButton;

                    // リスナー設定
                    imgButton.setOnClickListener(getButtonOnClickListener());
                    // The touch listener lets touchAction swap the close image while the button is
                    // pressed.
                    imgButton.setOnTouchListener(getButtonOnTouchListener());
                }

                // バナー
                ((ImageView) findViewById(R.id.popup_banner)).setImageBitmap(bannerMap.get(4));

                // ボタンイベントリスナー無効化
                final int buttonLength = imageButton.length;
                // While the popup is open, the home buttons ignore clicks and touches; the close
                // button restores them.
                for (int i = 0; i < buttonLength; i++) {
                    imageButton[i].setOnClickListener(null);
                    imageButton[i].setOnTouchListener(null);
                }

                // 暗幕背景取得
                blackPermeationBg = (ImageView) findViewById(R.id.imageBlackPermeation);
            }
        }

    }

    /**
     * バナーデータを設定する<br>
     * @param key(Integer)
     * @param 内部に保持するBitmap
     */
    @SuppressLint("UseSparseArrays")
    protected void putBannerMap(Integer key, Bitmap datas) {
        // Created lazily on first put, sized to the number of banner types; a repeated key
        // overwrites the previous bitmap.
        if (this.bannerMap == null) {
            this.bannerMap = new HashMap<Integer, Bitmap>(
                    define.BANNER_TYPE_ID.length);
        }
        bannerMap.put(key, datas);
    }

    /**
     * トップバナー画像情報(ファイル名)を設定する<br>
     * @param key(Integer)
     * @param トップバナー画像ファイル名
     */
    @SuppressLint("UseSparseArrays")
    protected void putTopGuideImageNameMap(Integer key, String datas) {
        // Created lazily on first put; a repeated key overwrites the earlier name.
        if (this.topGuideImageNameMap == null) {
            this.topGuideImageNameMap = new HashMap<Integer, String>(
                    define.BANNER_TYPE_ID.length);
        }
        topGuideImageNameMap.put(key, datas);
    }

    /**
     * トップバナー画像情報(URL)を設定する<br>
     * @param key(Integer)
     * @param トップバナーURL
     */
    @SuppressLint("UseSparseArrays")
    protected void putTopGuideImageUrlMap(Integer key, String datas) {
        // Created lazily on first put; a repeated key overwrites the earlier URL.
        if (this.topGuideImageUrlMap == null) {
            this.topGuideImageUrlMap = new HashMap<Integer, String>(
                    define.BANNER_TYPE_ID.length);
        }
        topGuideImageUrlMap.put(key, datas);
    }

    /**
     * ポップアップを閉じる<br>
     */
    protected void removeInflaterBanner() {
        frameLayoutBanner.setVisibility(UnityPlayerProxyActivitya.a);
        // ビュー削除
        frameLayoutTop.removeView(frameLayoutBanner);

        // Needs setInflaterBanner to have set both frames. Nulling the field makes
        // closePopupbanner skip removal on its next call.
        frameLayoutBanner = null;
    }

    /**
     * ポップアップを読み込み<br>
     */
    protected void setInflaterBanner() {

        // ホーム画面のフレームレイアウトを取得する
        frameLayoutTop = (FrameLayout) findViewById(R.id.homeLayout);

        // インフレータ取得
        frameLayoutBanner = (FrameLayout) LayoutInflater.from(this)
                .inflate(R.layout.view_dl_popup, null);

        // ビュー設定
        frameLayoutTop.addView(frameLayoutBanner);
        // The popup is inflated without a parent, so its root layout attributes are not applied.
        // It is added as the last child of the home frame, which draws it above the other
        // children.
        frameLayoutBanner.setVisibility(View.VISIBLE);
    }

    /**
     * ポップアップバナーの内容有無
     * @return 判定結果
     */
    private boolean isPopupBannerEmpty() {
        // リソース
        boolean rtnFlag = false;
        // Example: interval 3, key 4 bitmap present, key 4 URL "" gives true, so the popup is not
        // shown. An interval of 0, the optInt default, also gives true.
        if (spanDispPopupbanner <= 0 || bannerMap == null || bannerMap.get(4) == null
                || topGuideImageUrlMap == null || topGuideImageUrlMap.get(4) == null
                || "".equals(topGuideImageUrlMap.get(4))) {
            rtnFlag = true;
        }

        return rtnFlag;
    }

    /**
     * セーブされた値に応じてアクションを判断する<br>
     * @param バインドするView
     * @param 動作をあらわすイベント
     * @see Button.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public void touchAction(View v, MotionEvent event) {

        // The cast assumes touch listeners are registered only on ImageButtons; any other view
        // type would throw here.
        super.touchAction(v, event);

        // ImageViewの取得
        ImageButton ib = (ImageButton) v;

        // ボタンの現在のDrawableを取得
        Drawable drawable = ib.getDrawable();

        // ボタンの画像が設定されている場合のみ動作する
        if (drawable != null) {
            // 新規ポップアップ用
            for (int i = 0; i < bannerButtonId.length; i++) {
                // Identity comparison against the popup buttons. On press the highlighted close
                // image is set, on release the plain close image, and other actions leave the
                // image as it is.
                if (v == popImageButton[i]) {
                    // 押し下げ
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // 押下時の画像を設定
                        ib.setImageBitmap(ApiCreateWiget.getOnButton(
                                ApiBitmapByte.getBitmap(
                                        getApplicationContext(),
                                        R.drawable.button_close)));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // 通常時の画像を設定
                        ib.setImageBitmap(ApiBitmapByte.getBitmap(
                                getApplicationContext(),
                                R.drawable.button_close));
                    }
                }
            }
        }
    }

    /**
     * バナーボタンの種類(遷移先)による遷移先の切り替え<br>
     * @param 対象ViewID
     */
    @Override
    public void webConnectDialogAction(int viewId) {
        // 遷移先のURL
        String url = null;
        // 対象判断
        switch (viewId) {
            // ポップアップ用
            case R.id.eachlink:
                // Popup link. The URL map must exist here; its values are keyed by banner type id.
                url = getTopGuideImageUrlMap().get(4);
                break;

            // ２枠目
            case R.id.button_home_eachlink2:
                // Second banner slot, read from URL key 2.
                url = getTopGuideImageUrlMap().get(2);
                break;

            // ３枠目
            case R.id.button_home_eachlink3:
                // Third banner slot, read from URL key 3.
                url = getTopGuideImageUrlMap().get(3);
                break;

            default:
                break;
        }

        // 遷移先のURLがnullの場合、通常処理を行う
        if(url == null) {
            // Ids without a mapped URL, or with no entry for their key, fall back to the
            // superclass's single-banner handling.
            super.webConnectDialogAction(viewId);
        } else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Opens the URL in a new task, with clear-top set.
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The browser is launched before this screen and Unity are finished.
            multiStartActivity(browserIntent);
            finishIncludeUnity();
        }
    }

    /**
     *  TOP画面(複数バナー切り替え)における、バナーの初期化通信処理<br>
     * @see AsyncTask
     */
    protected class AsyncConnectTopMultiBanner extends AsyncConnectTop {

        static {
            // Runs once, when the nested class is first initialized.
            UnityPlayerProxyActivitya.a();
        }

        /**
         * Webサーバーからバナーデータをサーバーから取得する
         */
        @Override
        protected void getTopConnectData() {
            // console log check
            ApiTraceLog.LogD(getApplicationContext(),
                    "AsyncConnectTopMultiBanner#getTopConnectData：START");

            // ２枠版
            boolean isMultiVersion = FuncMultiBanner.isProvide(getApplicationContext());

            // Repeats until readCallBackData succeeds, which breaks out, or until waitDialog
            // returns false, which returns. Each failure publishes a dialog code first.
            while (true) {
                try {
                    byte[] byteData;

                    // The mode is read once before the loop, so every retry calls the same status
                    // endpoint.
                    if (isMultiVersion) {
                        // APIレスポンス取得(マルチバナー対応版)
                        byteData = ApiDlGetStatus.getStatusMultiBanner(getApplicationContext());

                    } else {
                        // APIレスポンスの取得
                        byteData = ApiDlGetStatus.getStatus(getApplicationContext());
                    }
                    if (byteData != null) {
                        // console log check
                        ApiTraceLog.LogD(getApplicationContext(),
                                "AsyncConnectTopMultiBanner#getTopConnectData：GET DATA");

                        // レスポンスの内容から画像取得のURLを生成
                        if (readCallBackData(byteData)) {
                            // console log check
                            ApiTraceLog.LogD(getApplicationContext(),
                                    "AsyncConnectTopMultiBanner#getTopConnectData：RESOLVE DATA");

                            // Success skips waitDialog entirely.
                            break;

                        } else {
                            // console log check
                            ApiTraceLog.LogD(getApplicationContext(),
                                    "AsyncConnectTopMultiBanner#getTopConnectData：NOT RESOLVE DATA");

                            // 読み込みエラー
                            publishProgress(DIALOG_APPLI_ERROR);
                        }
                    } else {
                        // connectRetryCount is not changed here; only the value 4 turns a retry
                        // prompt into the final connect-error dialog.
                        if (connectRetryCount == 4) {
                            // 接続失敗(リトライ上限)
                            publishProgress(DIALOG_CONNECT_ERROR);
                        } else {
                            // 接続失敗
                            publishProgress(DIALOG_CONNECT_RETRY);
                        }
                    }
                } catch (JSONException e) {
                    // ログ出力
                    FuncSendError.writeLog(getApplicationContext(), e);

                    // jsonエラーの場合、connect失敗を発行
                    publishProgress(DIALOG_DATA_ERROR);
                } catch (Exception e) {
                    // ログ出力
                    FuncSendError.writeLog(getApplicationContext(), e);

                    // エラーのいずれかが発生した場合、connect失敗を発行
                    publishProgress(DIALOG_DATA_ERROR);
                }

                // ダイアログ処理正常終了以外の場合抜ける
                if (!waitDialog()) {
                    // Leaving here skips the END trace.
                    return;
                }
            }

            // console log check
            ApiTraceLog.LogD(getApplicationContext(),
                    "AsyncConnectTopMultiBanner#getTopConnectData：END");
        }

        /**
         * レスポンスデータから画像情報、リンク先パスを読み込む<br>
         * @param byteData
         *            サーバーから取得したデータ
         * @return 読み込み成功→true, 読み込み失敗→false
         */
        @Override
        protected boolean readCallBackData(byte[] byteData) {

            JSONObject jsonObj;
            // A body that does not decode, or an encoding or JSON exception, turns this false.
            boolean rtnFlag = true;
            try {
                // レスポンスJSONの作成
                jsonObj = ApiCreateWiget.returnEncodingCode(byteData);

                // A null result means the body did not decode into JSON.
                if (jsonObj != null) {
                    // console log check
                    ApiTraceLog.LogD(getApplicationContext(), jsonObj.toString());

                    // Two-slot parsing; a missing pop_disp_span gives 0, which keeps the popup
                    // from showing.
                    if (FuncMultiBanner.isProvide(getApplicationContext())) {
                        // ２枠版バナーファイルパスの設定
                        spanDispPopupbanner = jsonObj.optInt("pop_disp_span");

                        // ファイル名
                        int len = define.BANNER_TYPE_ID.length;
                        for (int i = 0; i < len; i++) {

                            // Builds the keys from the type id. Type 1 uses the bare keys
                            // "lead_img_path" and "lead_url"; type 3 uses "lead_img_path_3" and
                            // "lead_url_3".
                            int bannerTypeId = define.BANNER_TYPE_ID[i];
                            // 画像名
                            StringBuffer imagePathKey = new StringBuffer();
                            imagePathKey.append("lead_img_path");
                            // id番号追加
                            if (bannerTypeId != 1) {
                                imagePathKey.append("_");
                                imagePathKey.append(bannerTypeId);
                            }
                            // 取得
                            putTopGuideImageNameMap(bannerTypeId, jsonObj.optString(imagePathKey.toString()));

                            // URL名
                            StringBuffer urlKey = new StringBuffer();
                            urlKey.append("lead_url");
                            if (bannerTypeId != 1) {
                                urlKey.append("_");
                                urlKey.append(bannerTypeId);
                            }
                            // optString stores "" for an absent key, so these maps hold empty
                            // strings rather than nulls.
                            putTopGuideImageUrlMap(bannerTypeId, jsonObj.optString(urlKey.toString()));

                        }
                    } else {
                        // バナーファイルパスの設定
                        setTopBannerImagePath(jsonObj.optString("lead_img_path"));
                        // Single-banner mode passes the bare keys to the superclass setters and
                        // leaves the maps untouched.
                        setTopBannerImageLink(jsonObj.optString("lead_url"));
                    }

                    // ニュースのファイル名設定
                    setTopNewsDisplayFileName(jsonObj.optString("news_filename"));

                    // ニュース表示可否を設定
                    setTopNewsDisplayFlag(jsonObj.optInt("news_flag"));

                    // ダウンロード最終日時を設定
                    setTopDlLastUpdateDate(jsonObj.optInt("last_update"));

                    // 招待キャンペーン
                    FuncCampaign.setProvide(getApplicationContext(), jsonObj.optInt("invite_display_flag") == 1);

                    // 前回続いたときのデータ取得

                    // 前回ゲスト延長が存在するかどうかを保持
                    setTopContinueScenarioGstory(jsonObj.optInt("continue_gstory"));

                    // 前回プレイしたジャンルIDを保持
                    setTopContinueGenreId(jsonObj.optInt("continue_genre_id"));

                    // 前回プレイしたシーズンIDを保持
                    setTopContinueSeasonId(jsonObj.optInt("continue_season_id"));

                    // 前回プレイしたキャラIDを保持
                    setTopContinueSeasonCharaId(jsonObj.optInt("continue_season_chara_id"));

                    // 前回プレイしたシナリオタイトルを保持
                    setTopContinueScenarioName(jsonObj.optString("continue_scenario_name"));

                    // 前回プレイしたシナリオIDを保持
                    setTopContinueScenarioId(jsonObj.optInt("continue_scenario_id"));

                    // 前回のシナリオ課金フラグを保持
                    setTopContinuePaymentFlag(jsonObj.optInt("continue_payment_flag"));

                    // バナー画像名があれば取得
                    if (getTopGuideImageNameMap() != null) {
                        // Images are downloaded one after another inside this background task,
                        // each with up to six attempts, so several slow banners add up.
                        Map<Integer, String> imageNameMap = getTopGuideImageNameMap();
                        String imageName;
                        for (Integer key : imageNameMap.keySet()) {
                            // ファイル名
                            imageName = imageNameMap.get(key);
                            if (imageName != null && !"".equals(imageName)) {
                                // バナー画像取得
                                putBannerMap(key, getBannerImage(imageName));
                            } else {
                                // An empty name stores a null bitmap, which initBanner turns into
                                // a hidden slot.
                                putBannerMap(key, null);
                            }
                        }
                    }
                } else {
                    // 解凍できない応答は失敗
                    rtnFlag = false;
                }

            } catch (UnsupportedEncodingException e) {
                // ログ出力
                FuncSendError.writeLog(getApplicationContext(), e);
                // Encoding and JSON errors become a false return; other exceptions propagate to
                // getTopConnectData, which logs them and publishes the data-error dialog.
                rtnFlag = false;

            } catch (JSONException e) {
                // ログ出力
                FuncSendError.writeLog(getApplicationContext(), e);
                rtnFlag = false;
            }

            return rtnFlag;
        }
    }
}
