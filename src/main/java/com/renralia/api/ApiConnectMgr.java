/*
 * HTTP helpers built on HttpURLConnection. open sets the method, the timeouts and no caching. The
 * GET and POST methods then hand the connection to read, which returns the body only for status
 * 200, returns null for any other status, and disconnects in every case. POST writes its JSON body
 * as UTF-8 before reading. Network and timeout failures reach the caller as IOException.
 */
package com.renralia.api;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * サーバー通信<br><br>
 * 応答が無い場合は null を返すか IOException を投げる（どちらも呼び出し元では未接続扱い）
 */
public class ApiConnectMgr {

	private static final String TAG = "ApiConnectMgr";
	/**
	 * 10 seconds to connect and 30 seconds per read; going past either throws a timeout
	 * IOException.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * GET通信
	 * @param url 接続先
	 * @param apiFlag true: API呼び出し（応答をログに出す）
	 * @param code リクエストコード
	 * @return 応答データ 正常応答以外はnull
	 */
	public static byte[] httpGetData(String url, boolean apiFlag, int code) throws IOException {
		HttpURLConnection connection = open(url, "GET");
		return read(connection, apiFlag, code);
	}

	/**
	 * POST通信（JSON本文）
	 * @param url 接続先
	 * @param apiFlag true: API呼び出し（応答をログに出す）
	 * @param code リクエストコード
	 * @param body 送信するJSON
	 * @return 応答データ 正常応答以外はnull
	 */
	public static byte[] httpPostData(String url, boolean apiFlag, int code, JSONObject body) throws IOException {
		HttpURLConnection connection = open(url, "POST");
		// Output must be enabled before getOutputStream, or the body cannot be sent.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = connection.getOutputStream();
		try {
			out.write(body.toString().getBytes("UTF-8"));
		} finally {
			// Closing the stream in finally finishes the upload before read asks for the response,
			// even when the write throws.
			out.close();
		}
		return read(connection, apiFlag, code);
	}

	/**
	 * POST通信（応答は使わない）
	 */
	public static void httpPostVoid(String url, boolean apiFlag, int code, JSONObject body) throws IOException {
		// The response is discarded; a non-200 status shows up only in the log written by read.
		httpPostData(url, apiFlag, code, body);
	}

	/**
	 * URLに載せる文字列の符号化（URLセーフなBase64、サーバーで復号できる）
	 * @param text 元の文字列
	 * @return 符号化した文字列
	 */
	public static String pass(String text) {
		try {
			// URL_SAFE uses - and _ instead of + and /, and the flags drop padding and line
			// breaks; for example, "a" becomes "YQ".
			return Base64.encodeToString(text.getBytes("UTF-8"),
					Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (IOException e) {
			// getBytes declares UnsupportedEncodingException, a subclass of IOException, and that
			// case returns an empty string.
			return "";
		}
	}

	private static HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		connection.setUseCaches(false);
		return connection;
	}

	private static byte[] read(HttpURLConnection connection, boolean apiFlag, int code) throws IOException {
		try {
			// getResponseCode can itself throw IOException; the finally block still disconnects.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, code + ": HTTP " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int length;
			// Reads 8 KB chunks until read returns -1, collecting the whole body in memory.
			while ((length = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, length);
			}
			in.close();
			byte[] data = buffer.toByteArray();
			if (apiFlag) {
				// The full body is logged as UTF-8 text only when apiFlag is true.
				Log.d(TAG, code + ": " + new String(data, "UTF-8"));
			}
			return data;
		} finally {
			// Runs on every path, including the null return for a non-200 status.
			connection.disconnect();
		}
	}
}
