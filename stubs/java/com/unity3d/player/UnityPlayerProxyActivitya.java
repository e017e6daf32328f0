/*
 * Stand-in for a Unity support class. a() is the static set-up hook the app's classes call when
 * they load (a no-op here: no native library is loaded); the int fields hold the values the
 * app's code reads from it.
 */
package com.unity3d.player;

public class UnityPlayerProxyActivitya {

	/** View.GONE; also the number of tap-effect frames. */
	public static int a = 8;
	/** Unity's return to the first home screen. */
	public static int b = 16;
	/** WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON. */
	public static int g = 128;
	/** Character slot used in place of 0. */
	public static int i = 15;
	/** View id of the mail screen. */
	public static int k = 13;
	/** RunningAppProcessInfo.IMPORTANCE_FOREGROUND. */
	public static int o = 100;
	/** Home dialog codes. */
	public static int x = 200;
	public static int M = 201;
	public static int N = 202;
	public static int U = 203;
	public static int O = 204;
	/** Force-update dialog code; also an animation length in ms. */
	public static int P = 300;
	/** Animation offset in ms. */
	public static int B = 500;

	public static void a() {
	}
}
