/*
 * Plays an opening video bundled with the app and then moves to the title screen. initActivity
 * calls playBackMovie, which finds the VideoView, points it at a raw resource, starts it once
 * prepared and installs touch and completion listeners. Either a touch or the end of the video
 * calls moveNextActivity, which opens the title screen and finishes this one. The video resumes
 * when the window regains focus and pauses only when the screen is off, and finishActivity
 * releases the view.
 */
package com.renralia.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.g.tokso.R;

public abstract class VLViewMovieActivity extends AppKoiGame {

	static {
		UnityPlayerProxyActivitya.a();
	}

	// レイアウトID
	protected abstract int getLayoutId();

	// 画面名
	private static final String VIEW_NAME = "ムービー";

	private VideoView videoView = null;

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	@Override
	protected String getBgmName() {
		return null;
	}

	@Override
	protected void initActivity() {
		// ムービー再生処理
		playBackMovie();
	}

	/**
	 * Left empty because input is handled by the touch listener that playBackMovie sets directly
	 * on the VideoView.
	 */
	@Override
	public void touchAction(View view, MotionEvent event) {
	}

	@Override
	public void clickAction(View view) {
	}

	@Override
	protected void finishActivity() {
		// ビデオビューを削除
		ApiUtility.cleanupView(videoView);
		// 参照しないViewを削除
		videoView = null;
		// ガベージコレクションを実行
		System.gc();
	}

	/**
	 * 次の画面に移動する
	 */
	protected void moveNextActivity() {
		startActivity(ViewEnum.TITLE.getIntent(getApplicationContext()));
		finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// フォーカスを得た場合、動画を再開
		if (hasFocus && videoView != null) {
			videoView.start();
		}
	}

	/**
	 * 一時停止
	 */
	@Override
	public void pause() {
		// Pauses only when the display is off; while the screen is on, the video keeps playing
		// through this call.
		if (!((PowerManager) getSystemService(POWER_SERVICE)).isScreenOn()) {
			// 動画の一時停止
			if (videoView != null) {
				videoView.pause();
			}
		}
	}

	/**
	 * ムービーの再生処理
	 */
	protected void playBackMovie() {

		ApiTraceLog.LogD(getApplicationContext(), "ムービー ：playBackMovie：START");
		// ビデオ再生 ⇒ 動画ファイルを取得
		videoView = (VideoView) findViewById(R.id.titlevideoView1);

		// 動画が再生されてなかったら動画を再生
		if (!videoView.isPlaying()) {
			videoView.setVisibility(View.VISIBLE);
			// リソース指定
			String path = "android.resource://"
					+ getApplicationContext().getPackageName() + "/"
					+ R.raw.tokso_op_01;
			// ビデオの再生
			videoView.setVideoURI(Uri.parse(path));
			videoView.requestFocus();
			// 準備されていたのならビデオを再生(リスナー設定)
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Playback begins in this callback, once the media set by setVideoURI is
					// prepared.
					videoView.start();
					ApiTraceLog.LogD(getApplicationContext(), "OPMovie START");
				}
			});
		}

		// タッチイベント監視用
		videoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				// 画面をタッチした時
				case MotionEvent.ACTION_DOWN:
					// ビデオの再生の停止
					videoView.stopPlayback();
					ApiTraceLog.LogD(getApplicationContext(),
							"OPMovie ONKEYDOWN");
					// Any ACTION_DOWN ends the movie and opens the title screen; other actions
					// fall through and do nothing.
					moveNextActivity();
				}
				// Returning false leaves the event unconsumed.
				return false;
			}
		});

		// 動画再生後の処理
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			/**
			 * ムービー再生終了後のリスナー
			 */
			@Override
			public void onCompletion(MediaPlayer mp) {
				// When the video ends on its own, it takes the same exit as a touch.
				ApiTraceLog.LogD(getApplicationContext(), "OPMovie END");
				// 次画面へ
				moveNextActivity();
			}
		});
		ApiTraceLog.LogD(getApplicationContext(), "ムービー ：playBackMovie：END");
	}
}
