/*
 * Shows a campaign image on an ImageButton, taking the bitmap from downloaded file data when
 * present and otherwise from the app's bundled image. When neither works, it hides the button and
 * switches the feature off. The loaded bitmap sits in a static field that touchAction checks
 * before animating and that finish releases, so finish belongs after the last use of the button.
 */
package com.renralia.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.util.ApiUtility;
import com.renralia.g.tokso.R;

import java.io.IOException;

/**
 * @brief キャンペーンボタンを表示する
 */
public class FuncCampaign {
	protected static final String NAME = "CAMPAIGN"; // 見やすさの為
	/**
	 * Changed through setFileName. A null name makes createButton hide the button.
	 */
	private static String fileName = "button_campaign.png";
	/**
	 * Non-null only while a button shows an image; touchAction ignores touches while it is null.
	 */
	private static Bitmap campaignBitmap = null;

	/**
     * @brief 指定したViewにキャンペーンボタンを組み込む
     * @param context コンテキスト
     * @param view 対象とするView
     * @param listener Clickリスナー
     * @param listener2 Touchリスナー
     */
    public static void createButton(Context context, ImageButton view, android.view.View.OnClickListener listener, android.view.View.OnTouchListener listener2) {
        byte[] bitmapData = null;

        // Checked first, so a switched-off feature hides the button without any file access.
        if (!isProvide(context)) {
            // 機能が提供されていないなら処理をしない
            setCannotProvide( context, view );
            return;
        }

        try {
            // キャンペーンボタンビットマップ生成
            if( fileName != null ){
            	bitmapData = ApiBitmapByte.loadFileData(context, fileName);
            }
        }
        catch (IOException e) {
            // An IOException is only logged. With bitmapData still null, the code falls through to
            // the bundled-image attempt.
            FuncSendError.writeLog(context, e);
        }

        // Null here means the file was missing or unreadable, or fileName was null.
        if (bitmapData == null) {
        	// ファイル名がない場合は中途半端な状態になるので表示しない
        	if( fileName == null ){
                setCannotProvide(context, view);
        		return;
        	}

        	// assets直下に配置されたか確認する
        	try {
        		// A reflection failure leaves no bitmap, which hides the button.
        		campaignBitmap = ApiBitmapByte.getBitmapFromActivity( context, fileName );
        	} catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
        		campaignBitmap = null;
        	}
        	if( campaignBitmap == null ){
                setCannotProvide( context, view );
            	return;
        	}
		} else {
            // ダウンロード済み画像用
			campaignBitmap = ApiBitmapByte.getBitmapFromByte(bitmapData);
		}

        // Listeners are attached only once an image is set. Every failure path goes through
        // setCannotProvide, which clears them instead.
        view.setImageBitmap(campaignBitmap);
        view.setVisibility( View.VISIBLE );
        view.setOnClickListener(listener);
        view.setOnTouchListener(listener2);
    }

    /**
     * @brief 終了処理
     */
	public static void finish(){
    	// After this, touchAction does nothing until createButton loads a new bitmap.
    	ApiUtility.cleanupBitmap( campaignBitmap );
    	campaignBitmap = null;
    }

	/**
	 * @brief ファイル名を返す
	 * @return ファイル名
	 */
	public static String getFileName(){
		return fileName;
	}

	/**
	 * @brief 機能提供がされているか
	 * @return 機能提供が行われているか true:提供
	 */
	public static boolean isProvide(Context context) {
		return FuncPreferences.loadFunctionProvide(context, NAME);
	}

	/**
	 * @brief 機能が提供されていない場合の処理
	 * @param context コンテキスト
	 * @param view 対象とするView
	 */
	private static void setCannotProvide(Context context, ImageButton view) {
	    // INVISIBLE hides the button but keeps its layout space.
	    view.setVisibility(View.INVISIBLE);
	    view.setOnClickListener(null);
        view.setOnTouchListener(null);

	    // Saves the feature as off, so later createButton calls hide the button at once until
	    // setProvide(context, true) runs again, for example from FuncCheckProvide.
	    setProvide(context, false);
	}

	/**
	 * @brief ファイル名を設定
	 */
	public static void setFileName(String string){
		fileName = string;
	}

	/**
	 * @brief 機能提供設定
	 * @param context コンテキスト
	 * @param flag 提供するかしないか
	 */
	public static void setProvide(Context context, boolean flag) {
		FuncPreferences.saveFunctionProvide(context, NAME, flag);
	}

    public static void touchAction(View v ,MotionEvent event , Context con){
    	if ( campaignBitmap == null ) return;
    	// A press plays the start animation and a release plays the end animation. Other actions,
    	// such as ACTION_CANCEL, start none.
    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
    		v.startAnimation(AnimationUtils.loadAnimation( con, R.anim.button_effect_start_small));
    	}
    	else if (event.getAction() == MotionEvent.ACTION_UP) {
    		v.startAnimation(AnimationUtils.loadAnimation(con, R.anim.button_effect_end_small));
    	}
    }
}
