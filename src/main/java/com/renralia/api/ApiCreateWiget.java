/*
 * Turns a server reply into a JSONObject and derives pressed and unavailable button images; both
 * image methods build a ColorMatrix and pass it to copyWithFilter, which draws the unchanged
 * source into a new ARGB_8888 bitmap of the same size.
 */
package com.renralia.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 受信データとボタン画像の加工
 */
public class ApiCreateWiget {

	/** 押下時の明るさ */
	private static final float ON_BUTTON_SCALE = 0.6f;

	/**
	 * サーバーの応答をJSONに変換する
	 * @param data 応答データ
	 * @return JSON 応答が無い場合はnull
	 */
	public static JSONObject returnEncodingCode(byte[] data) throws UnsupportedEncodingException, JSONException {
		if (data == null) {
			return null;
		}
		// Trimming first makes a reply of only whitespace return null, while non-empty text that
		// is not a JSON object makes the constructor throw JSONException.
		String text = new String(data, "UTF-8").trim();
		if (text.length() == 0) {
			return null;
		}
		return new JSONObject(text);
	}

	/**
	 * 押下時のボタン画像（暗くした複製）を作る
	 * @param src 元画像
	 * @return 新しい画像 元画像がnullの場合はnull
	 */
	public static Bitmap getOnButton(Bitmap src) {
		ColorMatrix matrix = new ColorMatrix();
		// The colour channels are multiplied by 0.6 and alpha by 1, so a pixel (200, 100, 50)
		// becomes (120, 60, 30) and keeps its transparency.
		matrix.setScale(ON_BUTTON_SCALE, ON_BUTTON_SCALE, ON_BUTTON_SCALE, 1f);
		return copyWithFilter(src, matrix);
	}

	/**
	 * 購入不可のボタン画像（灰色にした複製）を作る
	 * @param src 元画像
	 * @return 新しい画像 元画像がnullの場合はnull
	 */
	public static Bitmap getNotBuyButton(Bitmap src) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0f);
		return copyWithFilter(src, matrix);
	}

	private static Bitmap copyWithFilter(Bitmap src, ColorMatrix matrix) {
		if (src == null) {
			return null;
		}
		Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(dst).drawBitmap(src, 0, 0, paint);
		return dst;
	}
}
