/*
 * Static helpers shared by screens: reading the app's version name, darkening an ImageView while
 * it is touched, releasing views and bitmaps, and splitting a URL's query into name and value
 * pairs, where getParameterValue is only a lookup in the map that splitParameter builds.
 */
package com.renralia.api.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * 共通ユーティリティ
 */
public class ApiUtility {

	/** 押下中のボタンに重ねる色 */
	private static final int PRESSED_COLOR = 0x80000000;

	/**
	 * アプリのバージョン名を取得する
	 * @param context コンテキスト
	 * @return バージョン名 取得できない場合は空文字
	 */
	public static String getApplicationVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * ボタン押下中の表示を切り替える
	 * @param action タッチアクション
	 * @param view 対象ボタン
	 */
	public static void checkButtonTouch(int action, View view) {
		if (!(view instanceof ImageView)) {
			return;
		}
		ImageView image = (ImageView) view;
		if (action == MotionEvent.ACTION_DOWN) {
			// SRC_ATOP lays the half-transparent black only over the image's opaque pixels;
			// ACTION_UP or ACTION_CANCEL clears the whole colour filter, and any other action such
			// as ACTION_MOVE leaves it as it is.
			image.setColorFilter(PRESSED_COLOR, PorterDuff.Mode.SRC_ATOP);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			image.setColorFilter(null);
		}
	}

	/**
	 * ビューの画像とリスナーを解放する（共有ビットマップは recycle しない）
	 * @param view 対象ビュー null可
	 */
	public static void cleanupView(View view) {
		if (view == null) {
			return;
		}
		view.setOnClickListener(null);
		view.setOnTouchListener(null);
		view.setBackground(null);
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		} else if (view instanceof WebView) {
			WebView web = (WebView) view;
			web.stopLoading();
			web.setWebViewClient(null);
		} else if (view instanceof VideoView) {
			((VideoView) view).stopPlayback();
		}
	}

	/**
	 * ビュー配列をまとめて解放する
	 * @param views 対象ビュー null可、null要素可
	 */
	public static void cleanupView(View[] views) {
		if (views == null) {
			return;
		}
		for (View view : views) {
			cleanupView(view);
		}
	}

	/**
	 * ビットマップを解放する
	 * @param bitmap 対象 null可
	 */
	public static void cleanupBitmap(Bitmap bitmap) {
		// Checking isRecycled lets the same bitmap be passed here more than once.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * URLのパラメータ値を取得する
	 * @param url URL
	 * @param key パラメータ名
	 * @return 値 無い場合はnull
	 */
	public static String getParameterValue(String url, String key) {
		return splitParameter(url).get(key);
	}

	/**
	 * URLのパラメータを分解する
	 * @param url URL
	 * @return パラメータ名と値のMap
	 */
	public static Map<String, String> splitParameter(String url) {
		Map<String, String> map = new HashMap<String, String>();
		if (url == null) {
			return map;
		}
		int start = url.indexOf('?');
		// Without a '?' the whole string is read as the query, and anything after '#' is cut off;
		// for "p?x=1&y=&=z&w#f" the map gets x as 1 and y as an empty string, while "=z" (no name)
		// and "w" (no '=') are skipped.
		String query = (start < 0) ? url : url.substring(start + 1);
		int hash = query.indexOf('#');
		if (hash >= 0) {
			query = query.substring(0, hash);
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				// Names and values are not URL-decoded, and a repeated name keeps its last value.
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}
}
