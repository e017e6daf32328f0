/*
 * Stand-in for the Unity engine's player view (Unity is not rebuilt here). It is a plain empty
 * view; UnitySendMessage records the last message so that the host can see what the app sent.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

	/** The last message sent to the engine: game object, method and argument. */
	public static String lastGameObject;
	public static String lastMethod;
	public static String lastMessage;

	private final Bundle settings = new Bundle();

	public UnityPlayer(Activity activity) {
		super(activity);
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		lastGameObject = gameObject;
		lastMethod = method;
		lastMessage = message;
	}

	public Bundle getSettings() {
		return settings;
	}

	public void init(int glesMode, boolean trueColor8888) {
	}

	public View getView() {
		return this;
	}

	public void quit() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void configurationChanged(Configuration configuration) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return false;
	}
}
