/*
 * Shows one season's album as pages of up to six character buttons and lets the user open a
 * character's album list or go back to genre selection. initActivity reads the season, genre and
 * story ids from the intent, builds the shared click and touch listeners, then starts
 * AsyncConnectAlbum. That task fetches the character list off the UI thread and parses it into
 * three maps that share the same JSON keys. When the fetch ends, onPostExecute draws the current
 * page through setCharactorButton and the pager arrows, and clickAction then moves nowSelectPage
 * and redraws the page. Fetch and parse failures are sent as progress updates that open retry or
 * error dialogs, and the dialog handlers update connectRetryCount, dialogWaitFlag and
 * appliEndFlag.
 */
package com.renralia.activity.implement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.VLViewAlbumActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlGetListScenario;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アルバム(Season)画面クラス
 *
 */
public class ViewAlbumSeason extends VLViewAlbumActivity {

    //ボタンのOnTouchListener
    private OnTouchListener buttonOnTouchListener = null;
    //ボタンのOnClickListener
    private OnClickListener buttonOnClickListener = null;

    /**
     * Dialog kinds that the background loop sends through publishProgress and that callDialog
     * turns into a dialog on the UI thread.
     */
    private static final int DIALOG_CONNECT_RETRY = 1;
    private static final int DIALOG_CONNECT_ERROR = 2;
    private static final int DIALOG_APPLI_ERROR = 3;
    private static final int DIALOG_DATA_ERROR = 4;

    //戻るボタン
    private ImageButton buttonReturn = null;
    //データダウンロードキャラクターボタン
    private ImageButton buttonChara1 = null;
    private ImageButton buttonChara2 = null;
    private ImageButton buttonChara3 = null;
    private ImageButton buttonChara4 = null;
    private ImageButton buttonChara5 = null;
    private ImageButton buttonChara6 = null;
    /**
     * Starts with null entries, because the fields it copies are still null at construction.
     * setCharactorButton fills slot i with the view found by dlCharaViewId[i], so the same index
     * means the same grid position in both arrays. Its length of six is the page size used in all
     * paging math.
     */
    private final ImageButton[] dlImageChara =
            {
                    buttonChara1,
                    buttonChara2,
                    buttonChara3,
                    buttonChara4,
                    buttonChara5,
                    buttonChara6
            };
    private final int[] dlCharaViewId =
            {
                    R.id.selectChara1,
                    R.id.selectChara2,
                    R.id.selectChara3,
                    R.id.selectChara4,
                    R.id.selectChara5,
                    R.id.selectChara6
            };

    //オプション画像
    private ImageView optionImage1 = null;
    private ImageView optionImage2 = null;
    private ImageView optionImage3 = null;
    private ImageView optionImage4 = null;
    private ImageView optionImage5 = null;
    private ImageView optionImage6 = null;
    /**
     * Overlay views in the same grid order as the character buttons. setCharactorButton fills
     * them, and a character that cannot be selected gets a marker image here.
     */
    private final ImageView[] imageOption =
            {
                    optionImage1,
                    optionImage2,
                    optionImage3,
                    optionImage4,
                    optionImage5,
                    optionImage6
            };

    private final int[] optionViewId =
            {
                    R.id.optionImage1,
                    R.id.optionImage2,
                    R.id.optionImage3,
                    R.id.optionImage4,
                    R.id.optionImage5,
                    R.id.optionImage6
            };

    //ページャーボタン
    private ImageButton pagerLeft = null;
    //ページャーボタン
    private ImageButton pagerRight = null;

    //キャラクター画像ファイル名
    private LinkedHashMap<String, String> albumCharaImageFileName;
    //各キャラクターIDの保存
    private LinkedHashMap<String, String> albumSeasonCharaId;
    //キャラ表示・非表示の保存
    private LinkedHashMap<String, String> albumCharaDisplayFlag;

    //現在選択しているページ情報
    private int nowSelectPage = 1;

    //コネクトリトライカウント
    private int connectRetryCount = 0;

    //メインのActivity退避用
    private Activity mainActivity = null;

    /**
     * Returned by getViewName and prefixed to the background task's trace log lines.
     */
    private static final String VIEW_NAME = "アルバム(Season)画面";

    /**
     * Name of the header image for a season; season id 3 gives "bar_scene_select_s3".
     */
    private static final String BAR_NAME = "bar_scene_select_s%d";

    static {
        UnityPlayerProxyActivitya.a();
    }

    /**
     * Sets appliEndFlag before finishing, so onPostExecute skips building the screen if it still
     * runs.
     */
    @Override
    public void appliEndAction(DialogInterface dialog, int which) {
        //終了処理へ
        this.appliEndFlag = true;
        finishByError();
        dialog.dismiss();
    }

    /**
     * Yes counts one accepted retry and clears dialogWaitFlag; No ends the screen the same way the
     * error path does. The count starts at 0, so after four accepted retries it equals 4, and the
     * next failed fetch shows the connection-error dialog instead of another retry offer.
     */
    @Override
    public void appliRetryAction(DialogInterface dialog, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            ++connectRetryCount;
            this.dialogWaitFlag = false;
        } else if (DialogInterface.BUTTON_NEGATIVE == which) {
            this.appliEndFlag = true;
            finishByError();
        }
        dialog.dismiss();
    }

    /**
     * Reached from the shared click listener, which adjusts the tapped view's clickability after
     * this returns.
     */
    @Override
    public void clickAction(View view) {
        switch (view.getId()) {
            case R.id.pagerLeft:
                // Moving left always leaves a page to the right, so the right arrow is redrawn,
                // while the left arrow hides once page 1 is reached.
                --nowSelectPage;
                drawPagerRight();
                if (this.getNowPage() == 1) {
                    this.invisiblePagerLeft();
                } else {
                    drawPagerLeft();
                }

                //キャラクター画像の設置
                setCharactorButton(dlImageChara.length);
                break;
            case R.id.pagerRight:
                ++nowSelectPage;
                drawPagerLeft();
                // The right arrow stays only while more characters exist past this page. With 13
                // characters, page 2 ends at 12 and 13 > 12 keeps it; on page 3, 13 > 18 fails and
                // it hides.
                if (this.albumSeasonCharaId.size() > ((this.getNowPage() * dlImageChara.length))) {
                    drawPagerRight();
                } else {
                    this.invisiblePagerRight();
                }
                //キャラクター画像の設置
                setCharactorButton(dlImageChara.length);
                break;
            case R.id.selectChara1:
            case R.id.selectChara2:
            case R.id.selectChara3:
            case R.id.selectChara4:
            case R.id.selectChara5:
            case R.id.selectChara6:
                //SE再生
                try {
                    ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01.ogg");
                } catch (IOException e) {
                    FuncSendError.writeLog(this.getApplicationContext(), e);
                }

                //タッチしたキャラクターボタンのタグからストーリーIDを取得しセット
                String storyId = (String) view.getTag();
                if (null != storyId) {
                    this.setNowStoryId(Integer.parseInt(storyId));
                }
                //画面遷移
                moveNextActivity(view);
                break;
            case R.id.buttonReturnAlbum:
                //画面遷移
                moveNextActivity(view);
                //SE再生
                try {
                    ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02.ogg");
                } catch (IOException e) {
                    FuncSendError.writeLog(this.getApplicationContext(), e);
                }
                break;
        }
    }

    @Override
    public void create(Bundle savedInstanceState) {
        //画面の初期化
        initActivity();
    }

    @Override
    public void destroy() {
        //画面の終了処理
        finishActivity();
    }

    /**
     * Looks the arrow up again on every call and reattaches the shared listeners, so it works
     * whether or not the arrow was drawn before. It also starts the arrow's looping animation and
     * makes it visible.
     */
    protected void drawPagerLeft(){
        //ページャーボタン
        pagerLeft = (ImageButton) findViewById(R.id.pagerLeft);
        //pagerLeft
        TranslateAnimation action = new TranslateAnimation(2, 0, 0, 0);
        action.setDuration(10000000);
        action.setInterpolator(new CycleInterpolator(34900));
        pagerLeft.startAnimation(action);
        pagerLeft.setVisibility(ImageButton.VISIBLE);

        pagerLeft.setOnClickListener(this.buttonOnClickListener);
        pagerLeft.setOnTouchListener(this.buttonOnTouchListener);
    }

    protected void drawPagerRight(){
        //ページャーボタン
        pagerRight = (ImageButton) findViewById(R.id.pagerRight);
        //pagerRight
        TranslateAnimation action = new TranslateAnimation(2, 0, 0, 0);
        action.setDuration(10000000);
        action.setInterpolator(new CycleInterpolator(34900));
        pagerRight.startAnimation(action);
        pagerRight.setVisibility(ImageButton.VISIBLE);

        pagerRight.setOnClickListener(this.buttonOnClickListener);
        pagerRight.setOnTouchListener(this.buttonOnTouchListener);
    }

    /**
     * Turns the 1-based story id back into the zero-based map key: story id 8 gives "chara07", and
     * that entry's season_chara_id is parsed as an int. A missing key gives null, and
     * Integer.parseInt then throws NumberFormatException.
     */
    protected int extractSeasonCharaId(){
        return Integer.parseInt(this.albumSeasonCharaId.get(String.format("chara%02d", (this.getNowStoryId() - 1))));
    }

    /**
     * Releases the buttons, overlays and arrows, drops the listeners and empties the three maps.
     * Nulling the views here is why the pager draw methods look their views up again.
     */
    @Override
    protected void finishActivity() {
        /* ボタンの破棄 */
        ApiUtility.cleanupView(buttonReturn);
        buttonReturn = null;

        ApiUtility.cleanupView(this.dlImageChara);

        ApiUtility.cleanupView(this.imageOption);

        ApiUtility.cleanupView(pagerLeft);
        pagerLeft = null;

        ApiUtility.cleanupView(pagerRight);
        pagerRight = null;

        buttonOnTouchListener = null;
        buttonOnClickListener = null;

        if(null != albumCharaImageFileName){
            albumCharaImageFileName.clear();
            albumCharaImageFileName = null;
        }
        if(null != albumSeasonCharaId){
            albumSeasonCharaId.clear();
            albumSeasonCharaId = null;
        }
        if(null != albumCharaDisplayFlag){
            albumCharaDisplayFlag.clear();
            albumCharaDisplayFlag = null;
        }

        setActivity(null);
        // ガベージコレクター呼び出し
        System.gc();
    }

    protected Activity getActivity() {
        return this.mainActivity;
    }

    @Override
    protected OnClickListener getButtonOnClickListener() {
        // The listener runs clickAction first and then sets whether the same view can be tapped
        // again, using the tested page state after clickAction has changed it.
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickAction(v);
                switch (v.getId()) {
                    case R.id.pagerLeft:

                        if (getNowPage() == 1) {
                            //ボタンを押しても無効にする
                            v.setClickable(false);
                        } else {
                            v.setClickable(true);
                        }
                        break;
                    case R.id.pagerRight:

                        // Uses the same test as the right arrow's visibility, so the arrow can be
                        // tapped only while a further page exists.
                        if (albumSeasonCharaId.size() > ((getNowPage() * dlImageChara.length))) {
                            v.setClickable(true);
                        } else {
                            v.setClickable(false);
                        }
                        break;
                    // Character and return taps have already started a screen change in
                    // clickAction, so the view stops taking clicks while this screen finishes.
                    default:
                        //ボタンを押しても無効にする
                        v.setClickable(false);
                        break;
                }

            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_dl_album_season;
    }

    protected int getNowPage() {
        return nowSelectPage;
    }

    @Override
    protected String getViewName() {
        return VIEW_NAME;
    }

    /**
     * The order matters. setActivity runs first so that dialogs opened by the task have an owner
     * through getActivity. initSetting runs before the task so that the listener fields exist when
     * onPostExecute attaches them to the views.
     */
    @Override
    protected void initActivity() {
        //メイン画面を退避
        setActivity(this);

        //画面の設定初期化
        initSetting();

        //ダウンロード処理へ
        new AsyncConnectAlbum().execute();
    }

    /**
     * Runs on the UI thread after readCallBackData has filled the maps. It only shows arrows; it
     * does not hide them.
     */
    protected void initScreenDrawable(){

        //戻るボタン
        buttonReturn = (ImageButton) findViewById(R.id.buttonReturnAlbum);

        //OnClickListener登録
        buttonReturn.setOnClickListener(this.buttonOnClickListener);
        buttonReturn.setOnTouchListener(this.buttonOnTouchListener);

        //キャラクター画像の設置
        setCharactorButton(dlImageChara.length);

        //pagerRight
        if (this.albumSeasonCharaId.size() > ((this.getNowPage() * dlImageChara.length))) {
            this.drawPagerRight();
        }
        //pagerLeft
        if (this.getNowPage() != 1) {
            this.drawPagerLeft();
        }
    }

    /**
     * Builds the listeners and restores the season, genre, story and page state from the intent
     * extras. The header image is loaded here, before any download.
     */
    protected void initSetting(){
        // OnTouchListener登録
        buttonOnTouchListener = getButtonOnTouchListener();
        // OnClickListener登録
        buttonOnClickListener = getButtonOnClickListener();

		/* 前回の画面情報を取得 */
        Bundle extras = getIntent().getExtras();
        // Bundle.getInt gives 0 for a missing key, so the checks below treat 0 as "not given" and
        // fall back to 1 for genre and story.
        if (extras != null) {
            this.setNowSeasonId(extras.getInt("put_extra_season_id"));

            ImageView topLogo = (ImageView) findViewById(R.id.albumBar);
            // Any of the three lookup exceptions is logged, and the header keeps its layout image.
            try {
                topLogo.setImageBitmap(ApiBitmapByte.getBitmapFromActivity(getApplicationContext(), String.format(BAR_NAME, this.getNowSeasonId())));
            } catch (ClassNotFoundException e) {
                FuncSendError.writeLog(this.getApplicationContext(), e);
            } catch (IllegalAccessException e) {
                FuncSendError.writeLog(this.getApplicationContext(), e);
            } catch (NoSuchFieldException e) {
                FuncSendError.writeLog(this.getApplicationContext(), e);
            }

            ApiTraceLog.LogD(getApplicationContext(), "nowSeasonId : " + this.getNowSeasonId());

            if (extras.getInt("put_extra_genre_id") != 0) {
                this.setNowGenreId(extras.getInt("put_extra_genre_id"));
            } else {
                this.setNowGenreId(1);
            }

            ApiTraceLog.LogD(getApplicationContext(), "nowSelectGenreId : " + this.getNowGenreId());

            if (extras.getInt("put_extra_story_id") != 0) {
                this.setNowStoryId(extras.getInt("put_extra_story_id"));
            } else {
                this.setNowStoryId(1);
            }

            // Finds the page that holds the story: story 8 with six per page gives 7/6+1 = 2, and
            // story 6 gives 5/6+1 = 1.
            this.setNowPage((this.getNowStoryId()-1)/dlImageChara.length + 1);
            ApiTraceLog.LogD(getApplicationContext(), "nowSelectPage : " + this.getNowPage());

            // Only a nonzero value replaces the inherited season character id; otherwise it keeps
            // its current value.
            if (extras.getInt("put_extra_season_chara_id") != 0) {
                this.setNowSeasonCharaId(extras.getInt("put_extra_season_chara_id"));
            }
        }
    }

    /**
     * The animation is cleared before hiding, because drawPagerLeft started a looping one.
     */
    protected void invisiblePagerLeft(){
        pagerLeft.clearAnimation();
        pagerLeft.setVisibility(ImageButton.INVISIBLE);
    }

    protected void invisiblePagerRight(){
        pagerRight.clearAnimation();
        pagerRight.setVisibility(ImageButton.INVISIBLE);
    }

    /**
     * Builds the next screen's intent from the tapped view's id. A character carries the story,
     * season and season character ids; the return button carries only the season id.
     */
    protected void moveNextActivity(View view) {
        Intent intent = null;
        switch (view.getId()) {
            //選択画面
            case R.id.selectChara1:
            case R.id.selectChara2:
            case R.id.selectChara3:
            case R.id.selectChara4:
            case R.id.selectChara5:
            case R.id.selectChara6:
                intent = ViewEnum.ALBUM_LIST.getIntent(this
                        .getApplicationContext());
                intent.putExtra("put_extra_story_id", getNowStoryId());
                intent.putExtra("put_extra_season_id", getNowSeasonId());
                // The story id was set from the button tag just before this call, so the season
                // character id read here belongs to the tapped button.
                intent.putExtra("put_extra_season_chara_id", this.extractSeasonCharaId());
                break;
            //ジャンル選択画面へ戻る
            case R.id.buttonReturnAlbum:
                intent = ViewEnum.GENRE.getIntent(this.getApplicationContext());
                intent.putExtra("put_extra_season_id", getNowSeasonId());
                break;
        }
        // 画面遷移
        startActivity(intent);
        // finish runs after startActivity, so this screen is removed and is not shown again by
        // going back.
        finish();
    }

    protected void setActivity(Activity input) {
        this.mainActivity = input;
    }
    /**
     * Redraws all slots of the current page. For each slot it works out the list index, looks up
     * the image file name, display flag and id under the key "charaNN", and shows the button as
     * selectable, shown but disabled with a marker overlay, or hidden when the index is past the
     * list. It must run after the maps are filled, because it reads their sizes and entries.
     */
    @SuppressLint("DefaultLocale")
    protected void setCharactorButton(int num) {
        ApiUtility.cleanupView(dlImageChara);
        ApiUtility.cleanupView(imageOption);
        for (int i = 0; i < num; i++) {
            byte[] byteSrc = null;
            // Zero-based list index: on page 2 with six slots, slot i = 1 gives 6 + 1 = 7, so the
            // tag is "8" and the key is "chara07".
            int indexNum = ((getNowPage() - 1) * num) + i;
            ImageButton imageButton = (ImageButton) findViewById(dlCharaViewId[i]);
            dlImageChara[i] = imageButton;
            dlImageChara[i].setTag(String.valueOf(indexNum + 1));

            ImageView imageView = (ImageView) findViewById(optionViewId[i]);
            imageOption[i] = imageView;

            int listSize = albumSeasonCharaId.size();
            // The key is zero-padded to two digits. Entries are found only when the response names
            // its entries this way: chara00, chara01 and so on.
            String name = String.format("chara%02d", indexNum);

            // Slots past the last character are hidden and lose their listeners, so a short last
            // page shows empty spaces.
            if (listSize > (indexNum)) {
                String fileName = albumCharaImageFileName.get(name);
                try {
                    byteSrc = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
                } catch (IOException e) {
                    FuncSendError.writeLog(getApplicationContext(), e);
                }
                String displayFlag = this.albumCharaDisplayFlag.get(name);
                // A missing flag counts as "0", so the character is shown but cannot be selected.
                if (null == displayFlag) {
                    displayFlag = "0";
                }
                //表示フラグで選択可能・不可能を切り替える
                if (displayFlag.equals("1")) {
                    if (null != byteSrc)
                    {
                        //キャラクター画像イメージリソースのセット
                        imageButton.setImageBitmap(ApiBitmapByte.getBitmapFromByte(byteSrc));
                        imageButton.setOnTouchListener(this.buttonOnTouchListener);
                        imageButton.setOnClickListener(this.buttonOnClickListener);
                        imageButton.setVisibility(ImageButton.VISIBLE);
                        imageButton.setEnabled(true);
                    }
                } else {
                    //選択不可能用に表示を変える
                    if (null != byteSrc)
                    {
                        // 押下時と同じ画像に変換する
                        Bitmap disableImage = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmapFromByte(byteSrc));
                        imageButton.setImageBitmap(disableImage);

                        imageButton.setOnTouchListener(null);
                        imageButton.setOnClickListener(null);
                        imageButton.setVisibility(ImageButton.VISIBLE);
                        imageButton.setEnabled(false);
                        imageView.setImageDrawable(null);
                        // 選択できないことを示す画像を重ねる
                        imageView.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_chara_cs));
                    }
                }
            } else {
                // Hides the slot and clears any marker left from the page shown before.
                imageButton.setOnTouchListener(null);
                imageButton.setOnClickListener(null);
                imageButton.setEnabled(false);
                imageButton.setVisibility(ImageButton.INVISIBLE);
                imageView.setImageDrawable(null);
            }
        }

    }

    protected void setNowPage(int page) {
        nowSelectPage = page;
    }

    @Override
    public void touchAction(View view, MotionEvent event) {
        // Views with no image set are ignored, so empty slots react to no touch.
        if (((ImageButton) view).getDrawable() != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //ダウン時の画像の彩り変化
                //画像がくっついていればイベント処理

                if (view == buttonReturn) {
                    // 元画像を取得する
                    Bitmap srcBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_back);
                    // 押下時の画像をセットする
                    ((ImageButton) view).setImageBitmap(ApiCreateWiget.getOnButton(srcBitmap));
                } else if(view == pagerRight){
                    // 元画像を取得する
                    Bitmap srcBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_right);
                    // 押下時の画像をセットする
                    ((ImageButton) view).setImageBitmap(ApiCreateWiget.getOnButton(srcBitmap));

                } else if(view == pagerLeft){
                    // 元画像を取得する
                    Bitmap srcBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_left);
                    // 押下時の画像をセットする
                    ((ImageButton) view).setImageBitmap(ApiCreateWiget.getOnButton(srcBitmap));

                } else{
                    // A character button's current bitmap is turned into its pressed version and
                    // then passed to cleanupBitmap. That is why release loads the image again from
                    // its file instead of reusing this bitmap.
                    for(ImageButton btn : dlImageChara){
                        if(view == btn){
                            // 現在の画像を取得する
                            Bitmap bitmap = ((BitmapDrawable) ((ImageButton) view).getDrawable()).getBitmap();
                            // 押下時の画像をセットする
                            ((ImageButton) view).setImageBitmap(ApiCreateWiget.getOnButton(bitmap));
                            ApiUtility.cleanupBitmap(bitmap);
                        }
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                if (view == buttonReturn) {
                    Bitmap srcBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_back);
                    ((ImageButton) view).setImageBitmap(srcBitmap);
                } else if(view == pagerRight){
                    // 元画像を取得してセットする
                    Bitmap srcBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_right);
                    ((ImageButton) view).setImageBitmap(srcBitmap);
                } else if(view == pagerLeft){
                    // 元画像を取得してセットする
                    Bitmap srcBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_left);
                    ((ImageButton) view).setImageBitmap(srcBitmap);
                } else {
                    // Release uses the same index mapping as setCharactorButton: slot 1 on page 2
                    // reads the file under "chara07". If loading fails, the button keeps its
                    // pressed image.
                    int length = dlImageChara.length;
                    for (int i = 0; i < length; i++) {
                        if(view == dlImageChara[i]){
                            //キャラクター画像イメージリソースのセット
                            byte[] imageData = null;
                            String fileName = albumCharaImageFileName.get(String.format("chara%02d", i + (getNowPage() - 1) * length));

                            try {
                                imageData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
                            } catch (IOException e) {
                                FuncSendError.writeLog(getApplicationContext(), e);
                            }
                            if(null != imageData)
                            {
                                dlImageChara[i].setImageBitmap(ApiBitmapByte.getBitmapFromByte(imageData));
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * onPreExecute shows the indicator on the UI thread, and doInBackground then loops until the
     * data parses or the user ends the screen. Each failure is sent through onProgressUpdate to
     * open a dialog on the UI thread, and onPostExecute builds the screen unless appliEndFlag is
     * set.
     */
    private class AsyncConnectAlbum extends AsyncTask<Void, Integer, Void>
    {

        static {
            UnityPlayerProxyActivitya.a();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");

            //アルバム画面GET処理
            getAlbumCharaConnectData();

            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
            return null;
        }

        /**
         * アルバムキャラ画面のデータ取得
         *
         */
        protected void getAlbumCharaConnectData()
        {
            // Each pass fetches the list for the current season. A null response shows the retry
            // dialog, or the connection-error dialog once connectRetryCount is 4. A response that
            // cannot be decoded shows the application-error dialog, and any exception shows the
            // data-error dialog. After each failed pass, waitDialog decides whether to try again
            // or to return without data.
            ApiTraceLog.LogD(getApplicationContext(), "getAlbumCharaConnectData：START");
            byte[] callBackData;
            //取得完了まで無限ループ
            while (true)
            {
                try {
                    //キャラクター選択データ取得処理
                    callBackData = ApiDlGetListScenario.getCharacterSelectData(getApplicationContext(),String.valueOf(getNowSeasonId()),define.url_charactor_album);

                    //コールバックデータチェック
                    if(null != callBackData)
                    {
                        ApiTraceLog.LogD(getApplicationContext(), "getAlbumCharaConnectData：GET DATA");
                        // On success the three maps have been filled on this background thread
                        // before onPostExecute reads them on the UI thread.
                        if(true == readCallBackData(callBackData))
                        {
                            ApiTraceLog.LogD(getApplicationContext(), "getAlbumCharaConnectData：RESOLVE DATA");
                            break;
                        }
                        ApiTraceLog.LogD(getApplicationContext(), "getAlbumCharaConnectData：NOT RESOLVE DATA");
                        publishProgress(DIALOG_APPLI_ERROR);
                    }
                    else
                    {
                        // 4回リトライしたときはエラーを出力する
                        if (connectRetryCount == 4) {
                            // 通信エラー
                            publishProgress(DIALOG_CONNECT_ERROR);
                        } else {
                            //コネクトリトライ
                            publishProgress(DIALOG_CONNECT_RETRY);
                        }
                    }
                } catch (JSONException e) {
                    //データエラー
                    publishProgress(DIALOG_DATA_ERROR);
                    //エラーログ吐き出し
                    FuncSendError.writeLog(getApplicationContext(), e);
                } catch (Exception e) {
                    //データエラー
                    publishProgress(DIALOG_DATA_ERROR);
                    //エラーログ吐き出し
                    FuncSendError.writeLog(getApplicationContext(), e);
                }
                //ダイアログ待ちの処理
                if(!waitDialog())
                {
                    //強制終了用
                    return;
                }
            }
            ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：END");
        }

        @Override
        protected void onPostExecute(Void result) {
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");

            // appliEndFlag is set when a dialog ended the screen, so the views are drawn only
            // after a successful fetch.
            if(!appliEndFlag)
            {
                //画面設定初期化
                initScreenDrawable();

            }
            // The indicator is removed whether or not the screen was drawn.
            removeCustomIndicator();

            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");
        }

        @Override
        protected void onPreExecute() {
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");

            setCustomIndicator();
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：START");
            // values[0] is the single dialog constant that the loop passed to publishProgress.
            callDialog(values[0]);
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：END");
        }

        //ダイアログ処理
        protected void callDialog(Integer dialogType) {
            // The dialogs are owned by getActivity(). The retry dialog offers Yes and No, while
            // the other three offer a single OK and share AppliErrorDialogOnClickListener.
            switch (dialogType) {
                // 再試行ダイアログ
                case DIALOG_CONNECT_RETRY:
                    ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY,
                            define.COMMON_YES, define.COMMON_NO,
                            new AppliRetryDialogOnClickListener());
                    break;

                // 接続エラーダイアログ
                case DIALOG_CONNECT_ERROR:
                    ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR, define.COMMON_OK,
                            new AppliErrorDialogOnClickListener());
                    break;
                case DIALOG_DATA_ERROR:
                    ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR, define.COMMON_OK,
                            new AppliErrorDialogOnClickListener());
                    break;
                case DIALOG_APPLI_ERROR:
                    ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR, define.COMMON_OK,
                            new AppliErrorDialogOnClickListener());
                    break;
                default:
                    break;
            }
        }

        /**
         * コールバックデータ解析処理
         *
         * @param input
         */
        protected boolean readCallBackData(byte[] input) {
            // Each decoded response replaces all three maps before filling them, so entries from
            // an earlier partial parse do not carry over. The method returns true whenever the
            // input decodes to an object, even one without a "chara" entry; in that case the maps
            // stay empty and every slot is hidden.
            JSONObject object =  null;

            JSONObject jsonCharaInfo = null;

            try {
                //文字コードの指定、コールバックデータの取得
                object = ApiCreateWiget.returnEncodingCode(input);

                if (null != object) {
                    //キャラクター表示情報を取得
                    jsonCharaInfo = object.optJSONObject("chara");
                    //キャラクターファイルネームを取得
                    albumCharaImageFileName = new LinkedHashMap<String, String>();
                    //各キャラIDの保存先Map
                    albumSeasonCharaId = new LinkedHashMap<String, String>();
                    //キャラ表示・非表示の保存
                    albumCharaDisplayFlag = new LinkedHashMap<String, String>();

                    if (null != jsonCharaInfo) {

                        int size = jsonCharaInfo.length();
                        JSONObject[] jsonObjects = new JSONObject[size];

                        //jsonObjectからキー値を取得
                        Iterator<String> iterator = jsonCharaInfo.keys();
                        // The keys are collected and sorted, so the maps are filled in zero-padded
                        // key order, for example chara09 before chara10.
                        List<String> charaIdList = new ArrayList<String>(size);
                        while (iterator.hasNext()) {
                            charaIdList.add(iterator.next());
                        }

                        //キー値をソート
                        Collections.sort(charaIdList);
                        String id = null;
                        //JSONObjectを取り出し
                        for (int i = 0; i < size; i++) {
                            id = charaIdList.get(i);
                            JSONObject charaInfo = jsonCharaInfo.optJSONObject(id);
                            jsonObjects[i] = charaInfo;
                            // Entries that are not objects are skipped. A missing field makes
                            // getString throw JSONException, which makes this method return false,
                            // so the loop shows the application-error dialog.
                            if (null != charaInfo) {
                                //キャラクターファイルネームを取得
                                albumCharaImageFileName.put(id,charaInfo.getString("chara_image_file_name"));
                                //キャラクターのID情報を取得
                                albumSeasonCharaId.put(id,charaInfo.getString("season_chara_id"));
                                //キャラの表示情報を保存
                                albumCharaDisplayFlag.put(id, charaInfo.getString("display_flg"));
                            }
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                //エラーログ吐き出し
                FuncSendError.writeLog(getApplicationContext(), e);
                // Returning false makes the loop show the application-error dialog and then wait
                // on it.
                return false;
            } catch (JSONException e) {
                //エラーログ吐き出し
                FuncSendError.writeLog(getApplicationContext(), e);
                return false;
            }

            // 解凍できない応答は失敗
            return null != object;
        }
    }
}
