/*
 * Logs under one fixed tag through android.util.Log. Debug, verbose and info output, and the heap
 * report, are written only when the installed app has FLAG_DEBUGGABLE set; warnings and errors are
 * always written.
 */
package com.renralia.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.util.Log;

public class ApiTraceLog {

	public static void LogD(Context context, String text) {
		if (isDebuggable(context)) {
			Log.d("Voltage", text);
		}
	}

	public static void LogW(String text) {
			Log.w("Voltage", text);
	}

	public static void LogE(String text) {
		Log.e("Voltage", text);
	}

	public static void LogV(Context context, String text) {
		if (isDebuggable(context)) {
			Log.v("Voltage", text);
		}
	}

	public static void LogI(Context context, String text) {
		if (isDebuggable(context)) {
			Log.i("Voltage", text);
		}
	}

	/**
	 * Asks PackageManager on each call with no caching. If the app's own package is not found, it
	 * returns false, which silences the gated logs.
	 */
	public static boolean isDebuggable(Context context) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}

	/**
	 * Emits one comma-separated line in KB: an empty first field, the tag, native free, native
	 * allocated and native total, then Java free, Java used (total minus free) and Java total,
	 * native plus Java total, and Java max.
	 */
	public static void heapSizeLog(Context context, String aTag){
		if (isDebuggable(context)) {
			Runtime rt = Runtime.getRuntime();
			StringBuilder log ;
			log = new StringBuilder()
			.append(",")
			.append(aTag).append(",")
			.append(Long.toString(Debug.getNativeHeapFreeSize()/1024)).append(",")
			.append(Long.toString(Debug.getNativeHeapAllocatedSize()/1024)).append(",")
			.append(Long.toString(Debug.getNativeHeapSize()/1024)).append(",")
			.append(Long.toString(rt.freeMemory()/1024)).append(",")
			.append(Long.toString((rt.totalMemory() - rt.freeMemory())/1024)).append(",")
			.append(Long.toString(rt.totalMemory()/1024)).append(",")
			.append(Long.toString((Debug.getNativeHeapSize()/1024)+(rt.totalMemory()/1024))).append(",")
			.append(Long.toString(rt.maxMemory()/1024));
			Log.d("Voltage", log.toString());
		}
	}

}
