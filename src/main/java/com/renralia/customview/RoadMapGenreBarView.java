/*
 * Draws a horizontally scrollable row of genre bitmaps on a transparent SurfaceView, enlarging the
 * one nearest the view's centre and drawing a frame and two arrows over it. Before the surface is
 * created, the caller adds each bitmap with setBitmapGenreArray, adds a matching slot with
 * initPositionGenre, and sets the X/Y scales. The surface callbacks compute the layout and start
 * an executor that redraws every 16 ms, but only while a touch is in progress. Touches move
 * drawStartPositionX with the finger. On release the view picks a genre, steps the row to it and
 * reports a changed index to the listener.
 */
package com.renralia.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiTraceLog;
import com.renralia.function.FuncSendError;
import com.renralia.g.tokso.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RoadMapGenreBarView extends SurfaceView
        implements SurfaceHolder.Callback, Runnable,
        GestureDetector.OnGestureListener {

    // 1ループあたりの時間(描画タイミングの間隔)
    private static final long INTERVAL_PERIOD = 16L;

    // タッチイベントのディレイ
    private static final long TOUCH_DELAY = 700L;
    // 1ループあたりの移動量
    private static final int MOVEMENT = 8;


    // ジャンル画像幅(hdpi基準)
    private static final int BASE_GENRE_IMAGE_WIDTH = 90;
    // ジャンル間のスペース(hdpi基準)
    private static final int BASE_GENRE_MARGIN = 130;

    // ジャンル画像Xスケール(基準画像に対するXスケール)
    private static final float BASE_GENRE_X_SCALE = 1.0f;
    // ジャンル画像Yスケール(基準画像に対するYスケール)
    private static final float BASE_GENRE_Y_SCALE = 1.0f;
    // ジャンルビューの高さに対するタテの位置のスケール
    private static final float BASE_GENRE_MARGIN_Y_SCALE = 0.22f;

    // ジャンル（中央）画像スケール(基準画像に対するスケール)
    private static final float BASE_CENTER_GENRE_SCARE = 1.3f;
    // ジャンルビューの高さに対するタテの位置のスケール
    private static final float BASE_CENTER_GENRE_MARGIN_Y_SCALE = 0.15f;

    // 枠画像Xスケール(基準画像に対するXスケール)
    private static final float BASE_FRAME_X_SCALE = 1.2f;
    // 枠画像Yスケール(基準画像に対するYスケール)
    private static final float BASE_FRAME_Y_SCALE = 1.2f;
    // 枠ビューの高さに対するタテの位置のスケール
    private static final float BASE_FRAME_MARGIN_Y_SCALE = 0.13f;


    // 矢印画像Xスケール(基準画像に対するXスケール)
    private static final float BASE_ARROW_X_SCALE = 1.2f;
    // 矢印画像Yスケール(基準画像に対するYスケール)
    private static final float BASE_ARROW_Y_SCALE = 1.4f;
    // 矢印ビューの高さに対するタテの位置のスケール
    private static final float BASE_ARROW_MARGIN_Y_SCALE = 0.17f;

    // 概算計算時間
    private static final int COMPUTATION_TIME = 420;

    private SurfaceHolder holder;
    private GestureDetector gestureDetector;
    /**
     * ACTION_DOWN sets this and the end of ACTION_UP or ACTION_CANCEL clears it, so the scheduled
     * run() redraws only while a finger is down, including during the snapping loop.
     */
    private boolean drawFlag;                    // 描画スレッドを停止させるフラグ
    private Context context;
    /**
     * Created in surfaceChanged and stopped in surfaceDestroyed; it calls run() on its own thread.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Set by lockCanvas in doDraw, and drawImage draws into it, so drawImage only works between
     * lockCanvas and unlockCanvasAndPost.
     */
    private Canvas canvas;
    private Paint paint;

    // ステックビューの高さ
    private int genreBarHeight;
    // ステックビューの幅
    private int genreBarWidth;
    // ステックビューの中心（X座標）
    private int genreBarCenterPositionX;

    // ジャンル画像幅
    private int genreImageWidth = 0;
    // ジャンル画像間の隙間
    private int genreMargin = 0;

    // ジャンル座標X
    private int genreX = 0;
    // ジャンル座標Y
    private int genreY = 0;
    // ジャンル画像Xスケール
    private float genreWidthScale = 0;
    // ジャンル画像Yスケール
    private float genreHeightScale = 0;

    // ジャンル（中央）座標X
    private int genreCenterX = 0;
    // ジャンル（中央）座標Y
    private int genreCenterY = 0;
    // ジャンル画像（中央）画像Xスケール
    private float genreCenterWidthScale = 0;
    // ジャンル画像（中央）画像Yスケール
    private float genreCenterHeightScale = 0;


    // 枠座標X
    private int frameX = 0;
    // 枠座標Y
    private int frameY = 0;
    // 枠画像Xスケール
    private float frameWidthScale = 0;
    // 枠画像Yスケール
    private float frameHeightScale = 0;

    // 矢印座標X(左)
    private int arrowLeftX = 0;
    // 矢印座標X(右)
    private int arrowRightX = 0;
    // 矢印座標Y
    private int arrowY = 0;
    // 矢印画像Xスケール
    private float arrowWidthScale = 0;
    // 矢印画像Yスケール
    private float arrowHeightScale = 0;

    // デコードされたジャンル画像配列
    ArrayList<Bitmap> bitmapGenruArray = new ArrayList<Bitmap>();
    // ジャンル画像X座標配列
    ArrayList<Integer> bitmapPositionXGenruArray = new ArrayList<Integer>();

    /**
     * Decoded in both constructors; surfaceCreated reads the frame and left-arrow widths to place
     * the frame and arrows.
     */
    private Bitmap bitmapFrame = null;
    private Bitmap bitmapLeft = null;
    private Bitmap bitmapRight = null;

    // 描画ポジションX
    private int drawStartPositionX;

    // Surface表示状態
    private boolean isAttached;

    // スクロールタッチ位置
    private int touchDrugOffsetX = 0;
    // スクロールタッチ距離
    private int touchDrugDiffX = 0;
    /**
     * Time of the last accepted tap; it starts at 0, so the first tap is never filtered out.
     */
    private long oldTouchTime;

    /**
     * Index that surfaceChanged and ACTION_CANCEL scroll back to; ACTION_UP updates it only when a
     * listener is set and the index changed.
     */
    private int selectedGenreIdIndex = 0;
    /**
     * Recomputed on every doDraw as the slot nearest the bar centre; that slot is drawn at the
     * larger centre scale.
     */
    private int centerIndex = 0;
    private RoadMapListenerInterface mListener = null;

    // 画面サイズ基準値に対する変換値
    private float positionXScale;
    private float positionYScale;

    /**
     * onScroll sets this during a drag and ACTION_UP and ACTION_CANCEL clear it; ACTION_UP reads
     * it to choose between tap-position and nearest-to-centre selection.
     */
    private boolean isScroll = false;

    static {
        UnityPlayerProxyActivitya.a();
    }

    /**
     * The three overlay bitmaps are decoded before initialize, and this constructor always
     * registers the surface callback and touch listener.
     */
    public RoadMapGenreBarView(Context context) {
        super(context);

        bitmapFrame = ApiBitmapByte.getBitmap(getContext(), R.drawable.object_map_frame);

        bitmapLeft = ApiBitmapByte.getBitmap(getContext(), R.drawable.object_map_left);

        bitmapRight = ApiBitmapByte.getBitmap(getContext(), R.drawable.object_map_right);
        initialize(context);
    }

    public RoadMapGenreBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        bitmapFrame = ApiBitmapByte.getBitmap(getContext(), R.drawable.object_map_frame);

        bitmapLeft  = ApiBitmapByte.getBitmap(getContext(), R.drawable.object_map_left);

        bitmapRight = ApiBitmapByte.getBitmap(getContext(), R.drawable.object_map_right);

        // In the layout editor preview the bitmaps are still decoded, but no callback, touch
        // listener or gesture detector is set up.
        if (!this.isInEditMode()) {
            initialize(context);
        }
    }

    /**
     * Registering this view as the holder callback is what drives surfaceCreated, surfaceChanged
     * and surfaceDestroyed. The translucent format plus setZOrderOnTop draw the surface above the
     * window, with cleared pixels staying see-through.
     */
    private void initialize(Context context) {
        // コンテキスト保存
        this.context = context;
        // SurfaceHolder取得
        holder = this.getHolder();
        // 透過モードに設定
        holder.setFormat(PixelFormat.TRANSLUCENT);
        // コールバック設定
        holder.addCallback(this);
        // DrawイベントをSurfaceViewの一番上に乗せる
        this.setZOrderOnTop(true);
        // View.OnTourchListenerのセット
        setOnTouchListener(touchListener);
        // GestureDetectorの生成
        gestureDetector = new GestureDetector(this.context, this);
    }

    private void doDraw(SurfaceHolder holder) {
        // 描画用Canvas取得
        canvas = holder.lockCanvas();
        // lockCanvas gives null when no surface is available, and then the frame is skipped
        // without posting anything.
        if (canvas != null) {
            // 透過色でクリア
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // Positions are written with set(), so bitmapPositionXGenruArray must already hold one
            // entry per bitmap, added through initPositionGenre.
            if (!bitmapGenruArray.isEmpty()) {

                // 描画開始位置から各ジャンル画像のX座標を並べる
                for (int i = 0; i < bitmapGenruArray.size(); i++) {
                    int positionX = 0;
                    // Slots are one pitch apart from drawStartPositionX. With both scales at 1.0,
                    // the pitch is 90 + 130 = 220, so a start of 100 puts the slots at 100, 320,
                    // 540 and 760.
                    positionX = drawStartPositionX + (genreImageWidth + genreMargin) * i; // 配置するX軸の座標位置
                    bitmapPositionXGenruArray.set(i, positionX);
                }

                // 表示対象中心判別　(中心からの距離が一番近いマップジャンルを中央の判別にする
                int lengthMin = 999999;	// 最小値の判別用
                // The slot nearest genreBarCenterPositionX becomes centerIndex, and on a tie the
                // lower index wins because the test is strict. The next loop draws each bitmap to
                // the left of its slot X, shifted by genreX, or by genreCenterX at the larger
                // centre scale for the centre slot. The frame and arrows are drawn last so they
                // lie on top, and they appear only when at least one genre bitmap exists.
                for (int i = 0; i < bitmapGenruArray.size(); i++) {
                    int lengthCenter = Math.abs(genreBarCenterPositionX
                            - bitmapPositionXGenruArray.get(i)); // 配置するX軸の座標位置
                    if (lengthMin > lengthCenter) {
                        lengthMin = lengthCenter;
                        centerIndex = i;
                    }
                }

                // 中央のジャンル画像だけ大きく描画する
                for (int i = 0; i < bitmapGenruArray.size(); i++) {
                    // 中央以外の対象か判断する
                    if (i != centerIndex) {
                        // x軸の座標は配置された座標だが、画像の座標は左上から
                        drawImage(bitmapGenruArray.get(i), bitmapPositionXGenruArray.get(i) - genreX, genreY, genreWidthScale, genreHeightScale);
                    } else {

                        // 中央画像をアクティブなデータに変更するため
                        drawImage(bitmapGenruArray.get(i), bitmapPositionXGenruArray.get(i) - genreCenterX, genreCenterY, genreCenterWidthScale, genreCenterHeightScale);
                    }

                }

                // 枠画像描画
                drawImage(bitmapFrame, frameX, frameY, frameWidthScale, frameHeightScale);

                // 左矢印画像描画
                drawImage(bitmapLeft, arrowLeftX, arrowY, arrowWidthScale, arrowHeightScale);

                // 右矢印画像描画
                drawImage(bitmapRight, arrowRightX, arrowY, arrowWidthScale, arrowHeightScale);
            }
            // スクリーンに表示
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * 画像描画処理。 x,yを左上として拡大縮小して描画
     *
     * @param image
     *            画像
     * @param x
     *            X座標
     * @param y
     *            Y座標
     * @param xPositionScale
     *            Xスケール
     * @param yPositionScale
     *            Yスケール
     */
    private void drawImage(Bitmap image, int x, int y, float xPositionScale, float yPositionScale) {

        // The destination is the bitmap size times the scale, rounded, so a 90 px wide image at
        // scale 1.3 is drawn 117 px wide from x.
        int sizeW = Math.round(image.getWidth() * xPositionScale);
        int sizeH = Math.round(image.getHeight()* yPositionScale);

        Rect src = new Rect(0, 0, image.getWidth(), image.getHeight());
        Rect dst = new Rect(x, y, x + sizeW, y + sizeH);

        canvas.drawBitmap(image, src, dst, paint);
    }

    /**
     * Runs on the executor thread every INTERVAL_PERIOD; it draws only while the surface is
     * attached and a touch is active.
     */
    @Override
    public void run() {

        if (isAttached && drawFlag) {
            doDraw(holder);
        }
    }

    /*
         * (非 Javadoc)
         *
         * @see
         * android.view.SurfaceHolder.Callback#surfaceChanged(android.view.
         * SurfaceHolder, int, int, int)
         */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        ApiTraceLog.LogD(context.getApplicationContext(), "GenreBar surfaceChanged:");
        // Places the selected slot at the bar centre. For example, with centre 540, pitch 220 and
        // index 2, the start is 540 - 440 = 100.
        drawStartPositionX = genreBarCenterPositionX - (genreImageWidth + genreMargin) * getSelectedGenreIdIndex();

        isAttached = true;
        // This frame is drawn right away because the executor first runs after 100 ms and then
        // draws only during touches. The executor then repeats every 16 ms, about 60 times a
        // second.
        doDraw(holder);

        // A second change replaces the running executor, so the previous one is stopped.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        // Executorの生成
        scheduledExecutorService = Executors
                .newSingleThreadScheduledExecutor();
        // Draw処理実行
        scheduledExecutorService.scheduleAtFixedRate(this, 100L,
                INTERVAL_PERIOD, TimeUnit.MILLISECONDS);
    }

    /*
         * (非 Javadoc)
         *
         * @see
         * android.view.SurfaceHolder.Callback#surfaceCreated(android.view.
         * SurfaceHolder)
         */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Every size below is multiplied by positionXScale or positionYScale, so both must be set
        // before the surface is created; at 0 every image size computes to 0.
        ApiTraceLog.LogD(context.getApplicationContext(),
                "GenreBar surfaceCreated:");

        // スクリーンの幅・高さを取得
        genreBarHeight = this.getHeight();
        // Vertical offsets are fractions of the view height. At 400 px, genres sit at y 88, the
        // centre genre at 60, the arrows at 68, and the frame at -52, which is partly above the
        // top edge.
        genreBarWidth = this.getWidth();

        // 「中心対象」判別の始点を作る（ここを走査の中心にし、「中心対象」を決める）
        genreBarCenterPositionX = genreBarWidth / 2;

        // genreX equals the scaled image width, so each normal bitmap's left edge is drawn one
        // scaled base width left of its slot X. The centre bitmap is shifted by 1.3 times that
        // width.
        genreImageWidth = Math.round(BASE_GENRE_IMAGE_WIDTH * this.getPositionXScale());
        // frameX subtracts half the frame width times its X scale from the centre, which centres
        // the frame. The arrows sit just outside half the unscaled frame width, with the left
        // arrow also moved left by its own width.
        genreMargin = Math.round(BASE_GENRE_MARGIN * this.getPositionXScale());

        // 各画像の補正値を計算する
        // ジャンル座標X
        genreX =  Math.round(BASE_GENRE_IMAGE_WIDTH * this.getPositionXScale());
        // ジャンル座標Y
        genreY = Math.round(genreBarHeight * BASE_GENRE_MARGIN_Y_SCALE);
        // ジャンル画像Xスケール
        genreWidthScale = BASE_GENRE_X_SCALE * this.getPositionXScale();
        // ジャンル画像Yスケール
        genreHeightScale = BASE_GENRE_Y_SCALE * this.getPositionYScale();

        // ジャンル（中央）座標X
        genreCenterX = Math.round(BASE_GENRE_IMAGE_WIDTH * BASE_CENTER_GENRE_SCARE * this.getPositionXScale());
        // ジャンル（中央）座標Y
        genreCenterY =  Math.round(genreBarHeight * BASE_CENTER_GENRE_MARGIN_Y_SCALE);
        // ジャンル（中央）画像Xスケール
        genreCenterWidthScale = BASE_CENTER_GENRE_SCARE * this.getPositionXScale();
        // ジャンル（中央）画像Yスケール
        genreCenterHeightScale = BASE_CENTER_GENRE_SCARE * this.getPositionYScale();

        // デコードされた画像の補正値を計算する
        // 枠座標X
        frameX =
                genreBarCenterPositionX - Math.round((bitmapFrame.getWidth()/2) * BASE_FRAME_X_SCALE * this.getPositionXScale());
        // 枠座標Y
        frameY = -Math.round(genreBarHeight * BASE_FRAME_MARGIN_Y_SCALE);
        // 枠画像Xスケール
        frameWidthScale = BASE_FRAME_X_SCALE * this.getPositionXScale();
        // 枠画像Yスケール
        frameHeightScale = BASE_FRAME_Y_SCALE * this.getPositionYScale();

        // 矢印座標X(左)
        arrowLeftX = genreBarCenterPositionX - Math.round((bitmapFrame.getWidth() / 2 + bitmapLeft.getWidth()) * this.getPositionXScale());
        // 矢印座標X(右)
        arrowRightX = genreBarCenterPositionX + Math.round((bitmapFrame.getWidth() / 2) * this.getPositionXScale());
        // 矢印座標Y
        arrowY = Math.round(genreBarHeight * BASE_ARROW_MARGIN_Y_SCALE);
        // 矢印画像Xスケール
        arrowWidthScale = BASE_ARROW_X_SCALE * this.getPositionXScale();
        // 矢印画像Yスケール
        arrowHeightScale = BASE_ARROW_Y_SCALE * this.getPositionYScale();

        // doDraw replaces this canvas with the locked one before any drawing; the paint's bitmap
        // filtering smooths the scaled images.
        canvas = new Canvas();
        paint = new Paint();

        // 画像のフィルタリングを有効化
        paint.setFilterBitmap(true);

        // Storing the callback's holder lets run() and the touch handler's doDraw calls lock this
        // surface.
        this.holder = holder;
    }

    /*
         * (非 Javadoc)
         *
         * @see
         * android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.
         * SurfaceHolder)
         */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing isAttached first stops run() from drawing even before the executor has shut
        // down.
        ApiTraceLog.LogD(context.getApplicationContext(),
                "GenreBar surfaceDestroyed:");
        isAttached = false;

        // Executor停止
        scheduledExecutorService.shutdown();

        // Waits up to 5 s for a run in progress to end; if it does not end in time, shutdownNow
        // interrupts it.
        try {
            // 未実行の処理が終了するまで待つ
            if (!scheduledExecutorService.awaitTermination(5000L,
                    TimeUnit.MILLISECONDS)) {
                // 許容時間すぎても処理が終了しないのでにここにくる
                // 待機中の処理を中止する
                scheduledExecutorService.shutdownNow();
            }
        } catch (InterruptedException e) {
            // 待機中に例外を受けたので待機中の処理を中止
            FuncSendError.writeLog(context.getApplicationContext(), e);
            scheduledExecutorService.shutdownNow();
        }
    }

    /**
     * タッチリスナー
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, final MotionEvent event) {

            // Raw screen X is used only for drag deltas, so the view's own offset on screen
            // cancels out.
            final int drugPositionX = (int) event.getRawX();
            long newTouchTime = System.currentTimeMillis();
            // Gestureのイベント処理実行
            gestureDetector.onTouchEvent(event);

            // The gesture detector gets the event first, so onScroll can set isScroll before
            // ACTION_UP reads it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // タッチ時にDrawスレッドを開始させる
                    drawFlag = true;

                    //スクロールの距離
                    touchDrugOffsetX = drugPositionX;
                    touchDrugDiffX = 0;
                    break;
                // The row follows the finger by the change since the last event. For example, with
                // offset 500 and the finger now at 470, the difference is 30 and the start moves
                // 30 px left.
                case MotionEvent.ACTION_MOVE:

                    ApiTraceLog.LogD(context, "GenreBar ACTION_MOVE");
                    // 移動距離を計算
                    touchDrugDiffX = touchDrugOffsetX - drugPositionX;

                    // 描画位置を移動距離分移動させる
                    drawStartPositionX -= touchDrugDiffX;

                    //スクロールの距離
                    touchDrugOffsetX = drugPositionX;
                    break;
                case MotionEvent.ACTION_UP:
                    int selectedIndex = 0;
                    // A release after a drag snaps to the slot nearest the centre; a release
                    // without a drag selects the slot under the finger.
                    if (!isScroll) {
                        // A tap within 700 ms of the last accepted tap leaves the switch here, so
                        // the snap, the redraw, the listener call and the flag resets below are
                        // all skipped.
                        if (newTouchTime - oldTouchTime < TOUCH_DELAY) {
                            break;
                        }

                        oldTouchTime = newTouchTime;
                        // View-relative, like the slot positions it is compared with.
                        int touchX = Math.round(event.getX());

                        // 選択されたリジョンを判断する
                        int size = bitmapPositionXGenruArray.size();
                        // Touches left of the first slot X choose index 0 and touches past the
                        // last slot's end choose the last index. Between these, each slot's hit
                        // range is its drawn image widened by half a margin on each side. If no
                        // range contains touchX, selectedIndex stays 0.
                        if (bitmapPositionXGenruArray.get(0) > touchX) {
                            selectedIndex = 0;
                        } else if (bitmapPositionXGenruArray.get(size - 1) + bitmapGenruArray.get(size - 1).getWidth() >= touchX) {
                            // For example, with scale 1.0, a slot at 320 and a 90 px image, the
                            // range is 320 - 90 - 65 = 165 up to 320 - 90 + 90 + 65 = 385, with
                            // both ends excluded.
                            for (int i = 0; i < size; i++) {
                                int startX = bitmapPositionXGenruArray.get(i) - genreX - genreMargin / 2;
                                float imageX = bitmapPositionXGenruArray.get(i) - genreX;
                                int endX = Math.round(bitmapGenruArray.get(i).getWidth() * genreWidthScale + imageX) + genreMargin / 2;

                                if (startX < touchX && endX > touchX) {
                                    selectedIndex = i;
                                    break;
                                }
                            }
                        } else {
                            selectedIndex = size - 1;
                        }
                    } else {
                        int distance;
                        //　中心からの距離は一番近い値を候補として決定

                        int distanceMin = 999999;
                        // The same nearest-to-centre rule as doDraw, using the slot positions from
                        // the last drawn frame.
                        for (int i = 0; i < bitmapGenruArray.size(); i++) {
                            ApiTraceLog.LogD(context.getApplicationContext(),
                                    "" + i + " :drawPositionX:"
                                            + bitmapPositionXGenruArray
                                            .get(i));
                            distance = Math.abs(genreBarCenterPositionX
                                    - bitmapPositionXGenruArray.get(i));

                            if (distanceMin > distance) {
                                distanceMin = distance;
                                selectedIndex = i;
                            }
                        }
                    }
                    // Target start that puts selectedIndex at the centre, using the same formula
                    // as surfaceChanged and ACTION_CANCEL.
                    int selectedGenreDistanceX =  genreBarCenterPositionX - (genreImageWidth + genreMargin) * selectedIndex;
                    int distanceSelectD = Math.abs(selectedGenreDistanceX - drawStartPositionX);
                    int selectedGenreDistanceFlag = 0;
                    // Closer than 10 px, the row jumps straight to the target. Otherwise it moves
                    // in 8 px steps toward the target.
                    if (10 <= distanceSelectD) {
                        if (selectedGenreDistanceX > drawStartPositionX) {//動く速度
                            selectedGenreDistanceFlag = MOVEMENT;
                        }
                        if (selectedGenreDistanceX < drawStartPositionX) {//動く速度
                            selectedGenreDistanceFlag = -MOVEMENT;
                        }
                        // The loop runs on the thread that delivers touch events, while run()
                        // keeps posting frames because drawFlag is still true. Times are kept in
                        // 16.16 fixed point so that fractions of a millisecond add up across
                        // steps.
                        long sleepTime = 0;
                        long pastTime = 0;		// 時間計測用
                        long residueTime = 0;	// 余剰時間

                        // 時間は16ビット固定小数点で扱う
                        pastTime = System.currentTimeMillis() << 16;
                        // 選択位置に近づくまでループさせる（少し余裕をもたせている）
                        while (10 <= distanceSelectD) {
                            // A 200 px gap stops after 24 steps with 8 px left, then the
                            // assignment after the loop jumps the rest of the way. Because each
                            // step is smaller than the 10 px limit, the loop never passes the
                            // target.
                            drawStartPositionX = drawStartPositionX + selectedGenreDistanceFlag;
                            distanceSelectD = Math.abs(selectedGenreDistanceX	- drawStartPositionX);
                            // 移動処理後の時間を取得
                            long movedTime = System.currentTimeMillis() << 16;

                            //休止時間を計算（1ループの時間-処理時間-前回の超過分）
                            sleepTime = ((1000L << 16) / COMPUTATION_TIME) - (movedTime - pastTime) - residueTime;
                            // インターバルが短くなりすぎないようにチェックする
                            if (sleepTime < ((1000L / COMPUTATION_TIME) << 16)) {
                                // The sleep never drops below (1000 / 420) << 16, which is 2 ms.
                                sleepTime = ((1000L / COMPUTATION_TIME) << 16);
                            }
                            // 指定ミリ秒スリープ
                            try {
                                // Shifting back by 16 truncates to whole milliseconds, and the
                                // lost fraction is counted in residueTime.
                                Thread.sleep(sleepTime >> 16);
                            } catch (InterruptedException ie) {
                                FuncSendError.writeLog(context.getApplicationContext(), ie);
                            }

                            // スリープの超過時間を計算
                            pastTime = System.currentTimeMillis() << 16;
                            // The time slept beyond the request is taken off the next step's
                            // sleep, so the average pace stays on target.
                            residueTime = pastTime - movedTime - sleepTime;

                        }
                        drawStartPositionX = selectedGenreDistanceX;	 //選択位置に合わせる
                    } else {
                        drawStartPositionX = selectedGenreDistanceX;
                    }


                    // Resets the drag reference so that the next ACTION_MOVE without a new
                    // ACTION_DOWN does not jump.
                    touchDrugOffsetX = drugPositionX;
                    touchDrugDiffX = 0;

                    ApiTraceLog.LogD(context.getApplicationContext(),"selectedIndex:" + selectedIndex);

                    ApiTraceLog.LogD(context.getApplicationContext(),"drawStartPositionX:" + drawStartPositionX);

                    // The stored index changes only when a listener is set. Without a listener,
                    // surfaceChanged and ACTION_CANCEL keep returning to the old index.
                    if (mListener != null) {
                        if (getSelectedGenreIdIndex() != selectedIndex) {
                            setSelectedGenreIdIndex(selectedIndex);
                            mListener.onGenreBarMenuChanged(getSelectedGenreIdIndex());
                        }
                    }

                    //描画
                    doDraw(holder);

                    // Drawスレッドを終了
                    drawFlag = false;
                    // With the final frame drawn above, the scheduled redraws stop until the next
                    // ACTION_DOWN.
                    isScroll = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ApiTraceLog.LogD(context, "GenreBar ACTION_CANCEL");
                    // A cancelled drag returns to the selected genre and stops the redraws.
                    drawStartPositionX = genreBarCenterPositionX - (genreImageWidth + genreMargin) * getSelectedGenreIdIndex();
                    doDraw(holder);
                    drawFlag = false;
                    isScroll = false;

                    break;
            }

            // Consuming every event keeps the MOVE, UP and CANCEL events coming to this listener.
            return true;
        }
    };

    public void removeListener() {
        mListener = null;
    }

    public void setListener(RoadMapListenerInterface listener) {
        mListener = listener;
    }

    /**
     * Read by surfaceCreated, so a change made after the surface exists does not affect the layout
     * until the surface is created again.
     */
    public void setPositionXScale(float positionXScale) {
        this.positionXScale = positionXScale;
    }

    public float getPositionXScale() {
        return positionXScale;
    }

    public void setPositionYScale(float positionYScale) {
        this.positionYScale = positionYScale;
    }

    public float getPositionYScale() {
        return positionYScale;
    }

    /**
     * Only stores the index. The row moves to it on the next surfaceChanged or ACTION_CANCEL, not
     * right away.
     */
    public void setSelectedGenreIdIndex(int index) {
        selectedGenreIdIndex = index;
    }

    public int getSelectedGenreIdIndex() {
        return selectedGenreIdIndex;
    }

    /**
     * The detector is called by hand from the touch listener, whose return value decides
     * consumption, so these callbacks' return values have no effect on delivery.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        ApiTraceLog.LogD(context, "GenreBar onDown    MotionEvent = " + e.getAction());
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        ApiTraceLog.LogD(
                context,
                "GenreBar onFling    MotionEvent e1 = " + e1.getAction()
                        + "    MotionEvent e1 = " + e2.getAction());
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        ApiTraceLog.LogD(context, "GenreBar onLongPress    MotionEvent = " + e.getAction());
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        ApiTraceLog.LogD(
                context,
                "GenreBar onScroll    MotionEvent e1 = " + e1.getAction()
                        + "    MotionEvent e1 = " + e2.getAction());
        // The one gesture callback with an effect: it marks the touch as a drag for ACTION_UP.
        isScroll = true;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        ApiTraceLog.LogD(context, "GenreBar onShowPress    MotionEvent = " + e.getAction());
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        ApiTraceLog.LogD(context, "GenreBar onSingleTapUp    MotionEvent = " + e.getAction());

        return false;
    }

    public void initPositionGenre() {
        // The 0 is overwritten in doDraw before it is read. One call is needed per bitmap, or the
        // set(i) there has no slot to write.
        bitmapPositionXGenruArray.add(0);
    }

    public void setBitmapGenreArray(Bitmap bitmap) {
        // Insertion order sets the index that the listener receives.
        bitmapGenruArray.add(bitmap);
    }
}
