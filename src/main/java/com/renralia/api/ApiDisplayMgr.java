/*
 * Reads the default display's metrics and size for layout scaling. Each call fills a fresh
 * DisplayMetrics from windowManager.getDefaultDisplay(), so results follow the display's current
 * state and nothing is cached. The scale methods divide a raw metric by a fixed baseline of 960 by
 * 540 pixels or 160 dpi, while the plain getters return the raw metric as a float. The two int
 * size getters go through overrideGetSize, which prefers Display.getSize and falls back to
 * getWidth and getHeight.
 */
package com.renralia.api;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ApiDisplayMgr {
	/** ゲーム画面の幅のAPIディスプレイ幅における割り出し */
	private static final float BASE_WINDOW_X_PIXEL = 960;
	/** ゲーム画面の高さのAPIディスプレイ幅における割り出し */
	private static final float BASE_WINDOW_Y_PIXEL = 540;
	/** ゲーム画面の幅のAPIディスプレイ幅における割り出し */
	private static final float BASE_WINDOW_X_DPI = 160;
	/** ゲーム画面の高さのAPIディスプレイ幅における割り出し */
	private static final float BASE_WINDOW_Y_DPI = 160;
	
	/** 密度比の割り出し  BASE_WINDOW_X_PIXELがの時Xの割合 */
	public static float getScaleWidthPixel(WindowManager windowManager ){
		DisplayMetrics metrics = new DisplayMetrics();
        Display disp = windowManager.getDefaultDisplay();
        disp.getMetrics(metrics); 
		// Example: a display 1920 pixels wide gives 1920 / 960 = 2.0; float division keeps
		// fractions, so 1280 gives about 1.33.
		return metrics.widthPixels/BASE_WINDOW_X_PIXEL; 
        	
	}
	

	/** 密度比の割り出し  BASE_WINDOW_Y_PIXELがの時Yの割合 */
	public static float getScaleHeightPixel(WindowManager windowManager ){
		DisplayMetrics metrics = new DisplayMetrics();
        Display disp = windowManager.getDefaultDisplay();
        disp.getMetrics(metrics); 
		// Example: 1080 pixels tall gives 1080 / 540 = 2.0, and 720 gives about 1.33.
		return metrics.heightPixels/BASE_WINDOW_Y_PIXEL; 
        	
	}
	
	/** 密度比の割り出し  BASE_WINDOW_X_DPIがの時Xの割合 */
	public static float getScaleWidthDpi(WindowManager windowManager ){
		DisplayMetrics metrics = new DisplayMetrics();
        Display disp = windowManager.getDefaultDisplay();
        disp.getMetrics(metrics); 
		// Example: an xdpi of 320 gives 320 / 160 = 2.0; xdpi is the reported physical pixels per
		// inch, not the density bucket.
		return metrics.xdpi/BASE_WINDOW_X_DPI; 
        	
	}

	/** 密度比の割り出し  BASE_WINDOW_Y_DPIがの時Yの割合 */
	public static float getScaleHeightDpi(WindowManager windowManager ){
		DisplayMetrics metrics = new DisplayMetrics();
        Display disp = windowManager.getDefaultDisplay();
        disp.getMetrics(metrics); 
		return metrics.ydpi/BASE_WINDOW_Y_DPI; 
        	
	}

	
	/** ディスプレイの密度取得 */
	public static float getDisplayDensity(WindowManager windowManager ){
		DisplayMetrics metrics = new DisplayMetrics();
        Display disp = windowManager.getDefaultDisplay();
        disp.getMetrics(metrics); 
		// density is the logical scale factor, 1.0 at 160 dpi, while scaledDensity below also
		// follows the user's font size setting.
		return metrics.density; 
        	
	}
	
	/** ディスプレイのフォント取得比率取得 */
	public static float getDisplayScaledDensity(WindowManager windowManager ){
		DisplayMetrics metrics = new DisplayMetrics();
        Display disp = windowManager.getDefaultDisplay();
        disp.getMetrics(metrics); 
		return metrics.scaledDensity; 
        	
	}
	
	
	/** ディスプレイの幅をPIXELで取得 */
	public static float getDisplayWidthPixel(WindowManager windowManager ){
		DisplayMetrics metrics = new DisplayMetrics();
        Display disp = windowManager.getDefaultDisplay();
        disp.getMetrics(metrics); 
		// The int pixel count is widened to float to fit the return type.
		return metrics.widthPixels; 
        	
	}

	/** ディスプレイの高さをPIXELで取得 */
	public static float getDisplayHeightPixel(WindowManager windowManager ){
		DisplayMetrics metrics = new DisplayMetrics();
        Display disp = windowManager.getDefaultDisplay();
        disp.getMetrics(metrics); 
		return metrics.heightPixels; 
        	
	}

	/** ディスプレイの幅をDPIで取得 */
	public static float getDisplayWidthDpi(WindowManager windowManager ){
		DisplayMetrics metrics = new DisplayMetrics();
        Display disp = windowManager.getDefaultDisplay();
        disp.getMetrics(metrics); 
		return metrics.xdpi; 
        	
	}

	/** ディスプレイの高さをDPIで取得 */
	public static float getDisplayHeightDpi(WindowManager windowManager ){
		DisplayMetrics metrics = new DisplayMetrics();
        Display disp = windowManager.getDefaultDisplay();
        disp.getMetrics(metrics); 
		return metrics.ydpi; 
        	
	}
	
	/** 画面の幅の取得 */
	public static int getDisplayWidth( WindowManager windowManager ) {
		Display display = windowManager.getDefaultDisplay();
		Point screenSize = new Point();
		// overrideGetSize fills screenSize in place.
		overrideGetSize( display, screenSize );
		return screenSize.x;
	}
	
	/** 画面の高さの取得 */
	public static int getDisplayHeight( WindowManager windowManager ) {
		Display display = windowManager.getDefaultDisplay();
		Point screenSize = new Point();
		overrideGetSize( display, screenSize );
		return screenSize.y;
	}
	
	/** getSize()の呼び出しをサポート。使えない場合はgetWidth()/getHeight()で取得 */
	private static void overrideGetSize( Display display, Point screenSize ) {
			try {
			    // Looked up by reflection so the class still runs where getSize is absent; any
			    // exception here, including a missing method or a failed invoke, drops to the
			    // getWidth/getHeight fallback.
			    Method mGetSize = Display.class.getMethod("getSize", Class.forName("android.graphics.Point"));
			    mGetSize.invoke(display, screenSize);
			} catch (Exception e) {
			    screenSize.x = display.getWidth();
			    screenSize.y = display.getHeight();
			}
	

	}
	
}
