/*
 * Plays audio files from the app's private files directory through static MediaPlayer instances.
 * One looping menu background track is held in menuModeBGMPlayer, with its path in menuBGM, and
 * each one-shot sound effect gets a fresh player. startMenuModeBGM and stopMenuModeBGM together
 * keep menuBGM non-empty only while a player started from that path is held.
 */
package com.renralia.api;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ApiMediaMgr implements MediaPlayer.OnCompletionListener {

	/**
	 * This is null until startMenuModeBGM creates a player, and null again after stopMenuModeBGM
	 * releases it.
	 */
	private static MediaPlayer menuModeBGMPlayer;
	/**
	 * Holds the path of the looping track now playing, or "" when none; asking for the current
	 * path again does nothing.
	 */
	private static String      menuBGM = "";
	/**
	 * Holds only the most recently created effect player; each call replaces it.
	 */
	private static MediaPlayer soundplayer;
	
	public static MediaPlayer getMenuModeBGMPlayer() {
		return menuModeBGMPlayer;
	}

	public static void setMenuModeBGMPlayer(MediaPlayer mp) {
		menuModeBGMPlayer = mp;
	}

	
	public static void startMenuModeBGM(Context context, String path)  throws IOException {
		
		// A null or empty path acts as a stop request.
		if (path == null || path.equals("")) {
			stopMenuModeBGM();
		} else {
			// Asking for the path already playing skips all the steps below, so the track keeps
			// going without restarting.
			if (!menuBGM.equals(path)) {
				stopMenuModeBGM();
				
				if (getMenuModeBGMPlayer() == null) {
					setMenuModeBGMPlayer(new MediaPlayer());
				}
				
				try {
					// The stream is closed as soon as setDataSource has taken its file descriptor.
					try (FileInputStream in = context.openFileInput(path)) {
						getMenuModeBGMPlayer().setDataSource(in.getFD());
					}
					getMenuModeBGMPlayer().prepare();
					getMenuModeBGMPlayer().setLooping(true);
					getMenuModeBGMPlayer().start();
					
					// The path is recorded only after start succeeds, so a failed start never
					// leaves a path that would block a retry.
					menuBGM = path;
					
				} catch (IllegalArgumentException e) {
					// Each failure tears the player down through stopMenuModeBGM, which also
					// clears menuBGM, and then rethrows to the caller.
					stopMenuModeBGM();
					throw e;
				} catch (IllegalStateException e) {
					stopMenuModeBGM();
					throw e;
				} catch (FileNotFoundException e) {
					stopMenuModeBGM();
					throw e;
				} catch (IOException e) {
					stopMenuModeBGM();
					throw e;
				}
			}
		}
		System.gc();
	}

	public static void startSoundEffect(Context context, String path) throws IOException {
		
			// A new player on every call lets effects overlap.
			soundplayer = new MediaPlayer();
			
			try {
				try (FileInputStream in = context.openFileInput(path)) {
					soundplayer.setDataSource(in.getFD());
				}
				soundplayer.prepare();
				soundplayer.start();
				// When playback ends, this listener frees that particular player, so no caller has
				// to release it.
				soundplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.stop();
						mp.reset();
						mp.release();
					}
				});

			} catch (IllegalArgumentException e) {
				// On any setup failure the new player is released before the exception is
				// rethrown.
				soundplayer.release();
				throw e;
			} catch (IllegalStateException e) {
				soundplayer.release();
				throw e;
			} catch (FileNotFoundException e) {
				soundplayer.release();
				throw e;
			} catch (IOException e) {
				soundplayer.release();
				throw e;
			}

			return;
	}
	
	/**
	 * MenuModeBGM 停止
	 */
	public static void stopMenuModeBGM() {
		if (menuModeBGMPlayer != null) {

			menuModeBGMPlayer.setLooping(false);
			// The completion listener is cleared before stopping, so no callback runs for this
			// player during teardown.
			menuModeBGMPlayer.setOnCompletionListener(null);
			try {
				menuModeBGMPlayer.pause();
				menuModeBGMPlayer.stop();
			} catch (IllegalStateException e) {
				// 再生前のプレイヤーは停止できないので解放のみ行う
			}
			// Reset and release run even when stop threw, and clearing menuBGM afterwards lets the
			// same path be started again.
			menuModeBGMPlayer.reset();
			menuModeBGMPlayer.release();
			setMenuModeBGMPlayer(null);
			menuBGM = "";
			
			System.gc();
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
	}
}
