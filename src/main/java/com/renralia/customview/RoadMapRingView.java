/*
 * Draws character bitmaps around a circle on a translucent SurfaceView kept on top, turns the
 * circle as the finger drags sideways, and on release snaps the lowest item into place as the
 * selection, drawn larger with a cursor. Callers add each bitmap with setBitmapRingCharaArray and
 * a matching position slot with initPositionRingChara before the surface exists, because
 * surfaceCreated reads the first bitmap and derives radius, scales and unitAngle from
 * positionScale. surfaceChanged sets the angle from the selected index and starts a scheduled task
 * whose run redraws only while a touch is in progress. doDraw stores each item's position in
 * shared lists, and the touch handler reads their Y values to pick the bottom item before
 * notifying the listener.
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
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.function.FuncSendError;
import com.renralia.g.tokso.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

//リングメニュー用view
public class RoadMapRingView 
extends SurfaceView
implements SurfaceHolder.Callback, Runnable
{
	//定数
	private static final int CHARA_MAX = 15;				//将の数
	private static final float BASE_CHARA_SCALE = 0.74f;	//将の半径(スケール)
	/**
	 * Base radius, multiplied by positionScale in surfaceCreated; positionScale 1.5 gives
	 * Math.round(192.0) = 192 pixels.
	 */
	private static final int DEFALT_RADIUS = 128;			//リングの半径(X:960)
	private static final float SELECTED_CHARA_SCALE = 1.5f;	//選択している将のスケール
	/**
	 * A 16 ms period gives roughly 60 redraws per second while drawFlag is set.
	 */
	private static final long INTERVAL_PERIOD = 16;//繰り返し実行時のインターバル(ミリ秒)
	/**
	 * Sentinel compared with the stored favorite id in surfaceChanged; favoriteCharaIndex keeps it
	 * as "no favorite", and no index equals it in doDraw.
	 */
	private static final int UNDEFINED_FAVORITE_CHARA = -1;	//取得していない状態
	
	//メンバ変数
	private Context context = null;
	/**
	 * Set in surfaceChanged and cleared in surfaceDestroyed; run draws only while it is true.
	 */
	private boolean isAttached = false;
	private boolean drawFlag = false;	//タッチ中に描画を続ける用
	private float positionScale;	//位置調整用のscale
	/**
	 * Index reported to the listener; ACTION_UP writes it only when a listener is set and the
	 * bottom item differs.
	 */
	private int selectedCharaIdIndex = 0;	//選択中キャラのindex
	private ScheduledExecutorService scheduledExecutorService;
										//繰り返し実行用
	private SurfaceHolder holder;			//canvasを取得する為のholder
	private Canvas canvas;				//自作描画canvas
	private Paint paint;

	//リングメニュー用オブジェクト変数
	private int ringmenuRadius = 0;			//リング半径
	private int ringmenuPositionX = 0;
	private int ringmenuPositionY = 0;
	private int touchDrugOffsetX = 0;	
	private int touchDrugDiffX = 0;

	//座標
	private int charaX;
	private int charaY;
	private int ringX;
	private int ringY;
	
	//スケール
	private float charaScale;
	private float selectedCharaSizeScale;
	
	//アングル
	private double unitAngle;
	private double ringmenuAngle;

	/**
	 * Highest index (list size minus one), not the count; the clamp in the touch handler uses it
	 * as the last reachable item.
	 */
	private int charaSize;			//列数
	
	/**
	 * Rewritten by every doDraw to the item with the largest Y, which is drawn enlarged and last.
	 */
	private int bottomCharaIndex = 0;	//一番下の列のindex
	
	/**
	 * Zero-based, because surfaceChanged subtracts one from the stored id.
	 */
	private int favoriteCharaIndex = UNDEFINED_FAVORITE_CHARA;
	
	//リングメニュー選択の切り替え通知用のlisteneerインターフェース
	private RoadMapListenerInterface mListener = null;

	//リングメニュー用のビットマップ＆座標配列TODO:配列で持っているとなんか遅そう
	private ArrayList<Bitmap> bitmapRingCharacterArray = new ArrayList<Bitmap>();
	private ArrayList<Integer> bitmapPositionXCharacterArray = new ArrayList<Integer>();
	private ArrayList<Integer> bitmapPositionYCharacterArray = new ArrayList<Integer>();
	/**
	 * Field initializers run after the View constructor, so getContext() already returns the
	 * context passed in.
	 */
	Bitmap bitmapRingMenuCursor = ApiBitmapByte.getBitmap(getContext(), R.drawable.button_map_charaselect_00);
	Bitmap bitmapFavorite = ApiBitmapByte.getBitmap(getContext(), R.drawable.object_map_favorite);
	
	static
	{
		UnityPlayerProxyActivitya.a();
	}
	
	//コンストラクタ
	public RoadMapRingView(final Context context) 
	{
		super(context);
		initialize(context);
	}

	//コンストラクタ
	public RoadMapRingView(final Context context, final AttributeSet attrs) 
	{
		super(context, attrs);
		// In the layout editor initialize is skipped, so no holder callback or touch listener is
		// registered and nothing is drawn.
		if (!this.isInEditMode()) 
		{
			initialize(context);
		}
	}
	
	/**
	 * 初期化処理
	 * @param context :アプリケーションコンテキスト
	 */
	private void initialize(final Context context) 
	{
		this.context = context;

		//SurfaceView上でcanvasを管理するholderの作成
		holder = getHolder();
		// Translucent format together with setZOrderOnTop lets the cleared pixels in doDraw show
		// the views beneath.
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(this);
		setZOrderOnTop(true);
		
		//タッチイベントリスナーの設定
		setOnTouchListener(touchListener);
	}
	
	//TouchEvent処理リスナー
	private OnTouchListener touchListener = new OnTouchListener() 
	{	
		@Override
		public boolean onTouch(final View v, final MotionEvent event) 
		{
			// Raw screen X keeps the drag distance independent of where the view sits.
			int touchEventPointX = (int)event.getRawX();
			switch (event.getAction())
			{
			
			//とりあえずTODO:影の処理は脇でする
			case MotionEvent.ACTION_MOVE:
				// Positive when the finger moves left, since it is the previous X minus the
				// current X.
				touchDrugDiffX = touchDrugOffsetX - touchEventPointX;
				ApiTraceLog.LogD(context.getApplicationContext(), "touchDrugDiffX:" + touchDrugDiffX);
					//タッチ座標を数値していく
				ringmenuAngle += touchDrugDiffX * (Math.PI/180) / 2;
				ApiTraceLog.LogD(context.getApplicationContext(), "ringmenuAngle:" + ringmenuAngle);
				ApiTraceLog.LogD(context.getApplicationContext(), "unitAngle:" + unitAngle);
				// Clamping applies only when the ring is not full (charaSize is the highest index).
				// The angle stays between π/2 and π/2 + unitAngle*charaSize, so only items 0 to
				// charaSize can reach the bottom. A full ring turns freely.
				if(CHARA_MAX > charaSize + 1)
				{
					if (ringmenuAngle > Math.PI/2 + unitAngle*charaSize)	//左端
					{
						ringmenuAngle = Math.PI/2 + unitAngle*charaSize;
					}
					if (ringmenuAngle < Math.PI/2)	//右端
					{
						ringmenuAngle = Math.PI/2;
					}
				}
				// Storing the current X makes the next MOVE measure only the new movement, not the
				// total drag.
				touchDrugOffsetX = touchEventPointX;
				break;
			case MotionEvent.ACTION_DOWN:
				// Lets run redraw every period until ACTION_UP or ACTION_CANCEL clears it.
				drawFlag = true;	//ループ
				touchDrugOffsetX = touchEventPointX;
				touchDrugDiffX = 0;
				break;
			case MotionEvent.ACTION_UP:
				//タッチ終了
				//座標のy軸をもっとも大きい値を取り出す
				int yMax = -9999999;
				int yMaxIndex = 0;//TODO:選択中の物が変更された時だけに処理
				// Picks the item with the largest Y, the lowest on screen since Y grows downward,
				// from the positions of the last doDraw; ties keep the earlier index. The angle is
				// then set to π/2 + unitAngle*k, which puts item k at sin = 1 straight below the
				// centre; for k = 3 that is π/2 + 0.4π = 0.9π.
				for(int i=0; i<bitmapRingCharacterArray.size(); i++)
				{
					ApiTraceLog.LogD(context.getApplicationContext(), i + " :drawPositionY:" + bitmapPositionYCharacterArray.get(i));
					if(bitmapPositionYCharacterArray.get(i) > yMax)
					{
						yMax = bitmapPositionYCharacterArray.get(i);
						yMaxIndex = i;
					}
				}
				//軽くタッチしたくらいで厳密すぎTODO:
				//一番下に移動してくるようにするアングルを算出
				ringmenuAngle = Math.PI/2 + unitAngle*yMaxIndex;
				touchDrugOffsetX = touchEventPointX;
				touchDrugDiffX = 0;
				// Without a listener the ring still snaps, but the stored selection is not
				// changed.
				if (null != mListener && getSelectedCharaIdIndex() != yMaxIndex)
				{
					//選択の切り替えを通知
					setSelectedCharaIdIndex(yMaxIndex);
					mListener.onRingMenuChanged(getSelectedCharaIdIndex());
				}
				//一瞬だけ再描画
				doDraw(holder);
				// Cleared after the final draw so run stops redrawing.
				drawFlag = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled drag returns to the selected character and stops the redraws.
				ringmenuAngle = Math.PI/2 + unitAngle*getSelectedCharaIdIndex();
				doDraw(holder);
				drawFlag = false;
				break;
			default:
				//ありえない
				ApiTraceLog.LogD(context.getApplicationContext(), " OnTouchListener : ACTION: " + event.getAction());
				break;
			}
			// Consuming every event keeps MOVE, UP and CANCEL arriving for this gesture.
			return true;
		}
	};
	
	
	//以下override
	
	/* (非 Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
	 * 画面に変更があった際の処理(縦横画面とか)
	 */
	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) 
	{
		ApiTraceLog.LogD(context.getApplicationContext(), "Ring surfaceChanged:");

		//リングの回転角度を設定
		ringmenuAngle = Math.PI/2 + unitAngle*getSelectedCharaIdIndex();//TODO:配列position(0~)
		
		//お気に入りキャラをとる
		if ( UNDEFINED_FAVORITE_CHARA != ApiPreferences.loadFavoriteCharId(context.getApplicationContext(), ApiPreferences.loadSeasonId(context.getApplicationContext())))
		{
			// The stored id is one-based; an id of 4 marks index 3. Both preference reads use the
			// current season id.
			setFavoriteCharaIndex(ApiPreferences.loadFavoriteCharId(context.getApplicationContext(), ApiPreferences.loadSeasonId(context.getApplicationContext())) - 1);
		}
		
		//描画処理へ
		isAttached = true;
		
		// Draws once right away, because the scheduled task draws only during a touch.
		doDraw(holder);
		
		// A second change replaces the running executor, so the previous one is stopped.
		if (scheduledExecutorService != null)
		{
			scheduledExecutorService.shutdown();
		}
		//繰り返し実行開始
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First run after 100 ms, then every INTERVAL_PERIOD on one background thread.
		scheduledExecutorService.scheduleAtFixedRate(this, 100, INTERVAL_PERIOD, TimeUnit.MILLISECONDS);

	}

	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 * 繰り返し実行処理
	 */
	@Override
	public void run() 
	{
		if (isAttached && drawFlag)
		{
			doDraw(holder);
		}
	}
	
	
	/* (非 Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
	 * SurfaceView作成時のイベントハンドラ
	 */
	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		ApiTraceLog.LogD(context.getApplicationContext(), "Ring surfaceCreated:");

		//座標系再設定
		ringmenuRadius = Math.round(DEFALT_RADIUS * getPositionScale());	//リングの半径
		// get(0) below needs at least one bitmap added before the surface is created.
		charaSize = bitmapRingCharacterArray.size() -1;			//列数
		charaScale = BASE_CHARA_SCALE * getPositionScale();		//スケール
		// Half-size offsets come from the first bitmap only, and doDraw subtracts them from every
		// unselected item's centre.
		charaX = Math.round(bitmapRingCharacterArray.get(0).getWidth()/2 * charaScale);
		charaY = Math.round(bitmapRingCharacterArray.get(0).getHeight()/2 * charaScale);
		selectedCharaSizeScale = charaScale * SELECTED_CHARA_SCALE;
		// The ring centre sits on the top edge, so only the lower half of the circle falls inside
		// the view and the bottom point is at y = ringmenuRadius.
		ringmenuPositionX = getWidth()/2;	//キャラの基準位置
		ringmenuPositionY = 0;				//キャラの基準位置(TODO:画面外)
		// ringX and ringY centre the cursor on the bottom point, where the selected item is drawn.
		ringX = ringmenuPositionX - Math.round(bitmapRingMenuCursor.getWidth()/2 * selectedCharaSizeScale);
		ringY = ringmenuPositionY + ringmenuRadius - Math.round(bitmapRingMenuCursor.getHeight()/2 * selectedCharaSizeScale);
		// With CHARA_MAX 15 each item is 2π/15 (24°) apart.
		unitAngle =  Math.PI * 2 / CHARA_MAX; 	//ラジアン(キャラ枚数から決める)
		
		
		//canvas初期化
		canvas = new Canvas();	
		
		//Paint初期化
		paint = new Paint();
		paint.setFilterBitmap(true);
		
		//holderを保持
		this.holder = holder;
	}
	

	/* (非 Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 * SurfaceView削除時のイベントハンドラ
	 */
	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) 
	{
		ApiTraceLog.LogD(context.getApplicationContext(), "Ring surfaceDestroyed:");
		// Cleared first so a run still queued stops drawing before the executor is shut down.
		isAttached = false;
		
		// Scheduleを終了する
		scheduledExecutorService.shutdown();

		// Waits up to 5 seconds for the task to end, then forces it; an interrupt is logged and
		// also forces it.
		try 
		{
			// 終了探査(待機時間は5000ミリ秒)
			if (!scheduledExecutorService.awaitTermination(5000, TimeUnit.MILLISECONDS)) 
			{
				// 強制終了
				scheduledExecutorService.shutdownNow();
			}
		} 
		catch (InterruptedException e) 
		{
			FuncSendError.writeLog(context.getApplicationContext(), e);
			// 強制終了
			scheduledExecutorService.shutdownNow();
		}
	}

	/**
	 * doDraw
	 */
	private void doDraw(SurfaceHolder holder)
	{
		//canvasの取得
		canvas = holder.lockCanvas();

		// lockCanvas returns null when the surface is not ready; the method then returns without
		// unlocking.
		if(null == canvas)
		{
			return;
		}
		
		//クリア処理
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		// With no bitmaps the surface is only cleared.
		if(!bitmapRingCharacterArray.isEmpty())
		{		
			//回転しているリングメニュー用描画処理
			for(int i=0; i<bitmapRingCharacterArray.size(); i++)
			{
				//キャラのポジション検出
				double drawPositionRadian = ringmenuAngle - unitAngle*i;
				// Item i sits at ringmenuAngle - i*unitAngle; at angle π/2 item 0 gets cos 0 =
				// 1... rather x = centre X and y = radius, the bottom point.
				int drawPositionX = (int)(ringmenuPositionX + ringmenuRadius * Math.cos(drawPositionRadian));
				int drawPositionY = (int)(ringmenuPositionY + ringmenuRadius * Math.sin(drawPositionRadian));

				//キャラリスト用
				bitmapPositionXCharacterArray.set(i, drawPositionX);
				// set only overwrites existing slots, so initPositionRingChara must have been
				// called once per bitmap.
				bitmapPositionYCharacterArray.set(i, drawPositionY);
			}
			
			// Same largest-Y choice as ACTION_UP, so the item drawn enlarged matches the one that
			// would be selected on release.
			int yMax = -9999999;
			
			//座標のy軸をもっとも大きい値を取り出す
			for(int i=0; i<bitmapRingCharacterArray.size(); i++)
			{
				if(bitmapPositionYCharacterArray.get(i) > yMax)
				{
					yMax = bitmapPositionYCharacterArray.get(i);
					bottomCharaIndex = i;
				}
			}
			
			for(int i=0; i<bitmapRingCharacterArray.size(); i++)
			{
				// The bottom item is skipped here and drawn after the loop so it lies over its
				// neighbours.
				if(i != bottomCharaIndex)
				{
					drawImage(bitmapRingCharacterArray.get(i), 					//画像
							   bitmapPositionXCharacterArray.get(i) - charaX	, 		//レンダリング座標
							   bitmapPositionYCharacterArray.get(i) - charaY, 
							   charaScale);
					if(i == getFavoriteCharaIndex())
					{
						drawImage(bitmapFavorite, 					//画像
								   bitmapPositionXCharacterArray.get(i) - charaX	, 		//レンダリング座標
								   bitmapPositionYCharacterArray.get(i) - charaY, 
								   charaScale);
					}
					
				}
				
			}
						
			//一番下のキャラは拡大して最後に描画する
			drawImage(bitmapRingCharacterArray.get(bottomCharaIndex), 	//画像
					   bitmapPositionXCharacterArray.get(bottomCharaIndex) - Math.round((bitmapRingCharacterArray.get(bottomCharaIndex).getWidth()/2 * selectedCharaSizeScale)) ,
					   bitmapPositionYCharacterArray.get(bottomCharaIndex) - Math.round((bitmapRingCharacterArray.get(bottomCharaIndex).getHeight()/2 * selectedCharaSizeScale)),
					   selectedCharaSizeScale);
			// The cursor is drawn at a fixed spot over the bottom point, not at the bottom item's
			// own position.
			drawImage(bitmapRingMenuCursor,ringX,ringY,selectedCharaSizeScale);
			if(bottomCharaIndex == getFavoriteCharaIndex())
			{
				// The favorite mark for the bottom item is centred on the fixed bottom point at
				// the enlarged scale.
				drawImage(bitmapFavorite, 					//画像
						   ringmenuPositionX - (int)(bitmapFavorite.getWidth()/2 * selectedCharaSizeScale)	, 		//レンダリング座標
						   ringmenuPositionY + ringmenuRadius - (int)(bitmapFavorite.getHeight()/2 * selectedCharaSizeScale), 
						   selectedCharaSizeScale);
			}
		}
		//canvasの変更を反映して開放
		holder.unlockCanvasAndPost(canvas);
	}
	
	/**
	 * drawImage
	 * @param bitmap 描画対象のビットマップ
	 * @param x　描画する座標X
	 * @param y　描画する座標Y
	 * @param scale 描画時の縮小率
	 */
	private void drawImage(final Bitmap bitmap, final int x, final int y, float scale)
	{
		//描画サイズの取得
		int width = Math.round(bitmap.getWidth() * scale);
		int height = Math.round(bitmap.getHeight() * scale);
				
		Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect destRect = new Rect(x, y, x + width, y + height);
		// x and y are the top-left corner; a 100 px bitmap at scale 0.74 fills Math.round(74.0) =
		// 74 px.
		canvas.drawBitmap(bitmap, srcRect, destRect, paint);		

	}
	
	/* getter/setter */
	public float getPositionScale() {
		return positionScale;
	}

	public void setPositionScale(final float positionScale) {
		this.positionScale = positionScale;
	}

	public int getSelectedCharaIdIndex() {
		return selectedCharaIdIndex;
	}

	public void setSelectedCharaIdIndex(final int selectedCharaIdIndex) {
		this.selectedCharaIdIndex = selectedCharaIdIndex;
	}

	public void setBitmapRingCharaArray(Bitmap bitmap) {
		// Appends, so the order of calls fixes each bitmap's ring index and the index sent to the
		// listener.
		this.bitmapRingCharacterArray.add(bitmap);
	}	
	public void initPositionRingChara() {
		// Adds one X slot and one Y slot so doDraw can overwrite them for the matching bitmap.
		this.bitmapPositionXCharacterArray.add(0);
		this.bitmapPositionYCharacterArray.add(0);
	}
	
	public void setListener(final RoadMapListenerInterface listener)
	{
		this.mListener = listener;
	}

	public void removeListener()
	{
		this.mListener = null;
	}
	public int getFavoriteCharaIndex()
	{
		return favoriteCharaIndex;
	}
	public void setFavoriteCharaIndex(final int favoriteCharaIndex)
	{
		this.favoriteCharaIndex = favoriteCharaIndex;
	}

	/**
	 * favoriteImageDraw
	 */
	public void favoriteImageDraw() 
	{
		// Redraws once from the calling thread, for example after the favorite index changes.
		doDraw(holder);
	}
}
