/*
 * Shows a frame-by-frame tap effect centred on the touch point. onTouchEvent stores the position
 * on ACTION_UP or ACTION_MOVE, and tapAnimation sets visible_flag, scales the frames to the view
 * width, invalidates and starts a fade-out animation with this view as its listener. While the
 * flag is set, onDraw draws the current frame, steps through the image array and invalidates
 * itself again. The sequence ends when the index passes the last image or when onAnimationEnd
 * clears the flag.
 */
package com.renralia.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.g.tokso.R;

public class TapEffect extends View implements Animation.AnimationListener {
	
	//メンバ変数
	private int touchX = 0;//タッチイベントのX位置[0]
	private int touchY = 0;//タッチイベントのY位置[0]
	
	private int visible_flag = 0;
	Resources res = getContext().getResources();
	Bitmap bitmapTapEffect;
	private Bitmap[] bitmapTapEffectImgs = new Bitmap[UnityPlayerProxyActivitya.a];
	
	//エフェクト画像の読み込み
	{
		// Instance initializers run in textual order, so res is already set; only indices 0 to 7
		// are filled here.
		bitmapTapEffectImgs[0] = BitmapFactory.decodeResource(res,R.drawable.tap_effect_01);
		bitmapTapEffectImgs[1] = BitmapFactory.decodeResource(res,R.drawable.tap_effect_02);
		bitmapTapEffectImgs[2] = BitmapFactory.decodeResource(res,R.drawable.tap_effect_03);
		bitmapTapEffectImgs[3] = BitmapFactory.decodeResource(res,R.drawable.tap_effect_04);
		bitmapTapEffectImgs[4] = BitmapFactory.decodeResource(res,R.drawable.tap_effect_05);
		bitmapTapEffectImgs[5] = BitmapFactory.decodeResource(res,R.drawable.tap_effect_06);
		bitmapTapEffectImgs[6] = BitmapFactory.decodeResource(res,R.drawable.tap_effect_07);
		bitmapTapEffectImgs[7] = BitmapFactory.decodeResource(res,R.drawable.tap_effect_08);
	}

	Paint paint;
	int viewSize;
	
	//定数
	private static final int DRAW_CNT_PER_FRAME = 1;// 1フレームにつきのdraw回数

	//定数[ClickEffect]
	private static final float BASE_EFFECT_IMG_SCALE = 1.3f;	//ベース画像する大きさの倍率
	/**
	 * Width the effect scale is measured against.
	 */
	private static final float BASE_WINDOW_X_PIXEL = 960.0f;	//基準となる画面幅のピクセル数

	//変数
	private int onDrawCnt = 0;		//OnDrawの呼び出し回数
	private int effectImgNum = 0;	//エフェクトするエフェクトの画像の添字
	/**
	 * Set in tapAnimation from the current view width.
	 */
	private float effectImgScale;	//エフェクトするエフェクトの画像のスケール
	
	static
	{
		UnityPlayerProxyActivitya.a();
	}
	
	//コンストラクタ
	public TapEffect(Context context) {
		super(context);
		initialize();
	}
	
	public TapEffect(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}
	
	private void initialize()
	{
		setVisibility(View.VISIBLE);
		paint = new Paint();
	}
	
	
	/**
	 * Centres the scaled bitmap on the given point by moving its top-left corner half the scaled
	 * size up and left.
	 */
	private void drawImage(Canvas canvas,Bitmap image, int centerX, int centerY, float scale)
	{
		//描画サイズの取得
		int width = Math.round(image.getWidth() * scale );
		int height = Math.round(image.getHeight() * scale );

		//描画位置(左上座標)を計算
		int x=centerX-width/2, y=centerY-height/2; 
		
		Rect srcRect  = new Rect(0, 0, image.getWidth(), image.getHeight());  //領域
		Rect destRect = new Rect(x, y, x+width, y+height); //領域
		canvas.drawBitmap(image, srcRect, destRect, paint); //領域を指定
	}
	

	//アニメーションの開始
	private void tapAnimation()
	{
		//### フラグの変更 ###
		visible_flag = 1;
		
		//### 描画領域からエフェクトの画像拡大率を計算 ###
		viewSize = this.getWidth();
		// A view 1920 px wide gives 1920 / 960 * 1.3 = 2.6.
		effectImgScale = (float)viewSize / BASE_WINDOW_X_PIXEL * BASE_EFFECT_IMG_SCALE;
		
		//### 再描画へ ###
		invalidate();
		
		//### アニメーション開始 ###
		Animation anim = AnimationUtils.loadAnimation(this.getContext(),R.anim.tap_effect_fade_out);
		// With this view as listener, onAnimationEnd clears the flag when the fade ends.
		anim.setAnimationListener(this);
		this.startAnimation(anim);
	}

	/**
	 * Clearing the flag makes the next onDraw take the else branch and reset the counters.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		// ===アニメーション終了時のイベント===
		
		//### 初期化、フラグの変更 ###
		visible_flag = 0;
		
		//### 再描画へ ###
		invalidate();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	@Override
	protected void onDraw(final Canvas canvas)
	{
		//### 背景のdraw、すなわち何もなし ###
		super.onDraw(canvas);
		
		// With onDrawCnt starting at 0, the first draw keeps image 0 and raises the count to 1;
		// every later draw matches DRAW_CNT_PER_FRAME and moves one image on, so image 0 shows for
		// two draws and each later image for one.
		paint.setFilterBitmap(true);
		
		//### 実際に描画する部分 ###
		if(visible_flag == 1)
		{
			//### エフェクトの表示（実際にアニメーション） ###
			//アルファ値をもとに戻す
			paint.setAlpha(255);
			//即座にタッチした位置へエフェクトを描画しに行く
			drawImage(canvas, bitmapTapEffectImgs[effectImgNum], touchX, touchY, effectImgScale);
			
			//Viewの呼び出し回数をチェックしDRAW_CNT_PER_FRAMEで指定した数分の描画が終わるまでは、同じ画像を描画する
			if (DRAW_CNT_PER_FRAME == onDrawCnt)
			{
				//値の初期化
				onDrawCnt = 0;
				
				//次に描画するエフェクト画像を1つ変更する
				effectImgNum ++;
				
				//エフェクトの最後まで描画し終えたらエフェクトを「実行中」->「非実行」に変更する
				if(effectImgNum >= bitmapTapEffectImgs.length)
				{
					//値の初期化
					effectImgNum = 0;
					
					//タッチエフェクトの終了→描画されないようになる
					visible_flag = 0;
				}
			}
			
			//呼び出し回数を1増やす
			onDrawCnt++;

			// 再描画
			invalidate();
		}
		else
		{
			//表示をすべて消す
			paint.setAlpha(0);
			
			//値の初期化
			onDrawCnt = 0;
			// Resetting here makes the next tap start from the first image.
			effectImgNum = 0;
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		// ACTION_DOWN triggers no effect; each MOVE restarts the effect at the new point.
		if((event.getAction() == MotionEvent.ACTION_UP)||(event.getAction() == MotionEvent.ACTION_MOVE) )
		{
			//タッチエフェクトの発生→描画が行われる
			
			//位置情報の取得
			touchX = (int)event.getX();
			touchY = (int)event.getY();
			tapAnimation();
		}
		// Returning true for every event keeps MOVE and UP coming to this view.
		return true;
	}
}
