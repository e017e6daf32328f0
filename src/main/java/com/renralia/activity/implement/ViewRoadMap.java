/*
 * Road map screen for choosing a story by genre (the genre bar) and by character (the ring).
 * create wires the buttons, scales the custom views, may overlay the tutorial guide, then starts
 * AsyncConnectRoadMap. That task fetches the season's genre, character and story JSON plus the
 * prologue list, retrying through dialogs. readCallBackData fills sorted key lists and maps.
 * initScreenDrawable chooses the starting indices and loads images. updateSelection pushes the
 * current story into the parent's setters and shows or hides buttons. Bar and ring callbacks
 * change nowGenreIndex and nowCharaIndex, and clickAction opens the next screen with extras and
 * finishes this one.
 */
package com.renralia.activity.implement;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.VLViewRoadMapActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDisplayMgr;
import com.renralia.api.ApiDlGetListScenario;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.customview.RoadMapGenreBarView;
import com.renralia.customview.RoadMapListenerInterface;
import com.renralia.customview.RoadMapRingView;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ロードマップ画面。<br><br>
 * シーズンのジャンル（ジャンルバー）とキャラクター（リングメニュー）から読むストーリーを選ぶ。
 * チュートリアル未完了の間はガイド(view_dl_roadmap_first)を重ねて表示する。
 */
public class ViewRoadMap extends VLViewRoadMapActivity implements RoadMapListenerInterface {

	private static final String VIEW_NAME = "ロードマップ画面";

	/** ダイアログ種別 */
	private static final int DIALOG_CONNECT_RETRY = 1;
	private static final int DIALOG_CONNECT_ERROR = 2;
	private static final int DIALOG_APPLI_ERROR = 3;
	private static final int DIALOG_DATA_ERROR = 4;

	/** ジャンルバーの画像名 */
	private static final String GENRE_BUTTON_NAME = "button_select_genre_%d";

	/** ガイド画像 */
	private static final int[] GUIDE_DRAWABLE_ID = { R.drawable.guide_map_1, R.drawable.guide_map_2, R.drawable.guide_map_3 };

	/** ボタン */
	private final int[] buttonViewId = { R.id.button_roadmap_favorite, R.id.button_roadmap_album, R.id.button_roadmap_home,
			R.id.button_correlation_diagram, R.id.button_roadmap_prologue, R.id.button_roadmap_free,
			R.id.button_roadmap_buy_story, R.id.button_season_select };
	/**
	 * Same length as buttonViewId; create fills every slot in order.
	 */
	private final ImageButton[] imageButton = new ImageButton[buttonViewId.length];

	private RoadMapRingView ringView = null;
	private RoadMapGenreBarView genreBarView = null;
	private FrameLayout guideLayout = null;
	private int guidePage = 0;
	/**
	 * Increased on each Yes in the retry dialog; once it reaches 4, the next failed fetch shows
	 * the connect error instead of another retry offer.
	 */
	private int connectRetryCount = 0;

	/** 何度でも押せるボタン（ガイド・お気に入り）のリスナー */
	private final View.OnClickListener repeatClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clickAction(v);
		}
	};

	/** キャラクター（サーバーのキー順） */
	private List<String> charaKeyList = new ArrayList<String>();
	private LinkedHashMap<String, JSONObject> charaData = new LinkedHashMap<String, JSONObject>();
	/** ジャンル（"genre00"順）のm_genre_id */
	private List<String> genreKeyList = new ArrayList<String>();
	private List<Integer> genreIdList = new ArrayList<Integer>();
	/** ストーリー（"ジャンルキー-キャラキー"） */
	private LinkedHashMap<String, JSONObject> storyData = new LinkedHashMap<String, JSONObject>();

	private int nowGenreIndex = 0;
	private int nowCharaIndex = 0;

	static {
		UnityPlayerProxyActivitya.a();
	}

	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
		initSetting();
		// The season id is saved before any data is fetched.
		ApiPreferences.saveSeasonId(getApplicationContext(), getNowSeasonId());

		for (int i = 0; i < buttonViewId.length; i++) {
			imageButton[i] = (ImageButton) findViewById(buttonViewId[i]);
			imageButton[i].setOnClickListener(buttonOnClickListener);
			imageButton[i].setOnTouchListener(buttonOnTouchListener);
		}
		// Replaces the listener the loop just set on button 0 (favorite).
		imageButton[0].setOnClickListener(repeatClickListener);
		ringView = (RoadMapRingView) findViewById(R.id.roadmap_ringmenu);
		genreBarView = (RoadMapGenreBarView) findViewById(R.id.roadmap_genre_bar);
		// The width scale drives the ring positions and the bar's X positions; the height scale
		// drives the bar's Y positions.
		float scale = ApiDisplayMgr.getScaleWidthPixel(getWindowManager());
		ringView.setPositionScale(scale);
		genreBarView.setPositionXScale(scale);
		genreBarView.setPositionYScale(ApiDisplayMgr.getScaleHeightPixel(getWindowManager()));

		// チュートリアル未完了ならガイドを表示
		if (!ApiPreferences.loadTutorialRoadmapFlg(getApplicationContext())) {
			guideLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.view_dl_roadmap_first, null);
			addContentView(guideLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			ImageView guide = (ImageView) guideLayout.findViewById(R.id.guideMap);
			guide.setImageResource(GUIDE_DRAWABLE_ID[0]);
			guide.setOnClickListener(repeatClickListener);
		}

		// Bar and ring listeners are set only in initScreenDrawable, after the data arrives, so no
		// selection callback runs before the lists are filled.
		new AsyncConnectRoadMap().execute();
	}

	@Override
	public void destroy() {
		finishActivity();
	}

	@Override
	protected void finishActivity() {
		if (ringView != null) {
			ringView.removeListener();
		}
		if (genreBarView != null) {
			genreBarView.removeListener();
		}
		ApiUtility.cleanupView(imageButton);
		super.finishActivity();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_roadmap;
	}

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * ジャンルとキャラクターの取得（通信）
	 */
	private class AsyncConnectRoadMap extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			setCustomIndicator();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");
			// Each pass fetches both documents and breaks when they parse. Otherwise it publishes
			// a dialog code and waits in waitDialog; a false result ends the task early, and
			// onPostExecute still runs.
			while (true) {
				try {
					byte[] data = ApiDlGetListScenario.getStorySelectData(getApplicationContext(),
							String.valueOf(getNowSeasonId()), define.url_get_genre_for_season);
					byte[] prologue = ApiDlGetListScenario.getPrologData(getApplicationContext());
					if (data != null && prologue != null) {
						// A false result (chara or story missing, or either list empty) shows the
						// application error dialog.
						if (readCallBackData(ApiCreateWiget.returnEncodingCode(data), ApiCreateWiget.returnEncodingCode(prologue))) {
							break;
						}
						publishProgress(DIALOG_APPLI_ERROR);
					} else if (connectRetryCount == 4) {
						publishProgress(DIALOG_CONNECT_ERROR);
					} else {
						publishProgress(DIALOG_CONNECT_RETRY);
					}
				} catch (Exception e) {
					// Any exception, including a JSONException while parsing, shows the data error
					// dialog and is logged.
					publishProgress(DIALOG_DATA_ERROR);
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				if (!waitDialog()) {
					return null;
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// DIALOG_DATA_ERROR has no case of its own and is handled by default.
			switch (values[0]) {
			case DIALOG_CONNECT_RETRY:
				ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY,
						define.COMMON_YES, define.COMMON_NO, new AppliRetryDialogOnClickListener());
				break;
			case DIALOG_CONNECT_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR,
						define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_APPLI_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR,
						define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			default:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR,
						define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			removeCustomIndicator();
			// appliEndFlag is set by the dialog actions, so when the user has quit, no view is
			// drawn.
			if (appliEndFlag) {
				return;
			}
			initScreenDrawable();
		}
	}

	/**
	 * 応答データの読み取り
	 * @return false: ジャンルまたはキャラクターが無い
	 */
	private boolean readCallBackData(JSONObject response, JSONObject prologue) throws JSONException {
		// The opt calls avoid a JSONException when a section is missing; later get calls can still
		// throw, and doInBackground catches that.
		if (response == null || response.optJSONObject("chara") == null || response.optJSONObject("story") == null) {
			return false;
		}
		JSONObject chara = response.getJSONObject("chara");
		// Keys are sorted because JSONObject key order is not fixed, and indices must match the
		// ring and the bar.
		charaKeyList = sortedKeys(chara);
		for (String key : charaKeyList) {
			charaData.put(key, chara.getJSONObject(key));
		}
		JSONObject story = response.getJSONObject("story");
		genreKeyList = sortedKeys(story);
		for (String genreKey : genreKeyList) {
			JSONObject genre = story.getJSONObject(genreKey);
			// getInt throws if m_genre_id is missing, so every genre entry must have one.
			genreIdList.add(genre.getInt("m_genre_id"));
			for (String charaKey : charaKeyList) {
				if (genre.optJSONObject(charaKey) != null) {
					storyData.put(genreKey + "-" + charaKey, genre.getJSONObject(charaKey));
				}
			}
		}
		// このシーズンのプロローグ（ジャンルID : タイプID / シナリオID）
		prologueGenreTypeIdList = new LinkedHashMap<String, String>();
		prologueGenreScenarioIdList = new LinkedHashMap<String, String>();
		JSONObject prologueList = (prologue == null) ? null : prologue.optJSONObject("prologue");
		if (prologueList != null) {
			for (String key : sortedKeys(prologueList)) {
				JSONObject item = prologueList.getJSONObject(key);
				if (item.getInt("m_season_id") == getNowSeasonId()) {
					prologueGenreTypeIdList.put(item.getString("m_genre_id"), item.getString("gstory_type_id"));
					prologueGenreScenarioIdList.put(item.getString("m_genre_id"), item.getString("scenario_id"));
				}
			}
		}
		// True only when both lists are non-empty.
		return !charaKeyList.isEmpty() && !genreKeyList.isEmpty();
	}

	/**
	 * Returns the keys in string order; for example, "genre10" sorts before "genre2".
	 */
	private static List<String> sortedKeys(JSONObject object) {
		List<String> keys = new ArrayList<String>();
		Iterator<String> iterator = object.keys();
		while (iterator.hasNext()) {
			keys.add(iterator.next());
		}
		Collections.sort(keys);
		return keys;
	}

	/**
	 * 通信完了後の描画
	 */
	protected void initScreenDrawable() {
		// 指定のジャンル・キャラクター
		nowGenreIndex = Math.max(0, genreIdList.indexOf(getNowGenreId()));
		// indexOf returns -1 for a genre id not in the list, so the line above falls back to 0;
		// this loop keeps the last character whose season_chara_id matches, staying at 0 if none
		// does.
		for (int i = 0; i < charaKeyList.size(); i++) {
			if (charaData.get(charaKeyList.get(i)).optInt("season_chara_id") == getNowCharaId()) {
				nowCharaIndex = i;
			}
		}
		// 指定のストーリー（キャラクターの指定も無ければ前回表示したストーリー）
		int gstoryTypeId = getNowGStoryTypeId();
		// With no story id and no character extra, the story last shown for this season, saved by
		// updateSelection, is used instead.
		if (gstoryTypeId == 0 && !getIntent().hasExtra("put_extra_season_chara_id")) {
			gstoryTypeId = ApiPreferences.loadSeasonDisplayGstoryId(getApplicationContext(), getNowSeasonId());
		}
		// A story match overrides both indices chosen above; if several match, the last one wins.
		for (int g = 0; g < genreKeyList.size(); g++) {
			for (int c = 0; c < charaKeyList.size(); c++) {
				JSONObject item = storyData.get(genreKeyList.get(g) + "-" + charaKeyList.get(c));
				if (gstoryTypeId != 0 && item != null && item.optInt("gstory_type_id") == gstoryTypeId) {
					nowGenreIndex = g;
					nowCharaIndex = c;
				}
			}
		}

		// Each genre adds exactly one bitmap, falling back to a frame image on failure, so the bar
		// keeps one image per entry in genreIdList.
		for (int id : genreIdList) {
			try {
				genreBarView.setBitmapGenreArray(ApiBitmapByte.getBitmapFromActivity(getApplicationContext(), String.format(GENRE_BUTTON_NAME, id)));
			} catch (Exception e) {
				FuncSendError.writeLog(getApplicationContext(), e);
				genreBarView.setBitmapGenreArray(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.object_map_frame));
			}
			genreBarView.initPositionGenre();
		}
		// loadFileBitmap also falls back to a default image, so the ring keeps one image per
		// character.
		for (String key : charaKeyList) {
			ringView.setBitmapRingCharaArray(loadFileBitmap(charaData.get(key).optString("chara_image_file_name")));
			ringView.initPositionRingChara();
		}
		genreBarView.setSelectedGenreIdIndex(nowGenreIndex);
		ringView.setSelectedCharaIdIndex(nowCharaIndex);
		genreBarView.setListener(this);
		ringView.setListener(this);
		// 画像が揃ってからSurfaceを生成する
		genreBarView.setVisibility(View.VISIBLE);
		ringView.setVisibility(View.VISIBLE);
		updateSelection();
	}

	/**
	 * ダウンロード済みファイルの画像（無ければキャラクター枠）
	 */
	private Bitmap loadFileBitmap(String fileName) {
		// Returns the character frame drawable when the file is missing, cannot be decoded, or
		// reading throws IOException.
		try {
			byte[] data = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
			if (data != null) {
				Bitmap bitmap = ApiBitmapByte.getBitmapFromByte(data);
				if (bitmap != null) {
					return bitmap;
				}
			}
		} catch (IOException e) {
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		return ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_chara_no);
	}

	@Override
	public void onGenreBarMenuChanged(int index) {
		// The index comes from the bar and is used directly to look up genreIdList and
		// genreKeyList.
		nowGenreIndex = index;
		updateSelection();
	}

	@Override
	public void onRingMenuChanged(int index) {
		nowCharaIndex = index;
		updateSelection();
	}

	/**
	 * 選択中のジャンル・キャラクターのストーリーを表示する
	 */
	protected void updateSelection() {
		// Relies on nowCharaIndex and nowGenreIndex being valid positions in charaKeyList and
		// genreIdList.
		final String charaKey = charaKeyList.get(nowCharaIndex);
		final JSONObject chara = charaData.get(charaKey);
		setNowGenreId(genreIdList.get(nowGenreIndex));
		// The sort number is 1-based; for example, index 0 gives 1.
		setNowGenreSortNumber(nowGenreIndex + 1);
		setNowCharaId(chara.optInt("season_chara_id"));
		setNowWaistupImageFileName(chara.optString("chara_image_file_name"));
		((ImageView) findViewById(R.id.view_roadmap_chara)).setImageBitmap(loadFileBitmap(getNowWaistupImageFileName()));

		final JSONObject story = storyData.get(genreKeyList.get(nowGenreIndex) + "-" + charaKey);
		final boolean display = story != null && story.optInt("display_flg") == 1;
		// With no story for this pair, the parent's story fields keep their previous values, but
		// display is false, so the read and buy buttons stay hidden.
		if (story != null) {
			setNowGStoryTypeId(story.optInt("gstory_type_id"));
			setNowStoryDisplayFlag(story.optInt("display_flg"));
			setNowStoryPaymentFlag(story.optInt("payment_flag"));
			setFreeDisplayFlag(story.optInt("free_display_flag"));
			setNowStoryBuyFlag(story.optInt("buy_flag") != 0);
			setNowBuyButtonImageName(story.optString("story_buy_image_file_name"));
			setNowCharaInfoImageName(story.optString("story_buy_image_file_name"));
			setBuyStoryProductNumber(story.optString("product_number"));
			setNowItemId(story.optString("item_id"));
			// Saved per season, so the next visit without extras opens this story again.
			ApiPreferences.saveSeasonDisplayGstoryId(getApplicationContext(), getNowGStoryTypeId(), getNowSeasonId());
		}
		// For example, display_flg 1 with payment flag 1 shows the read button; with payment flag
		// 0 it shows the buy button with its downloaded image.
		final boolean readable = display && getNowStoryPaymentFlag() == 1;
		ImageView charaInfo = (ImageView) findViewById(R.id.view_roadmap_chara_info);
		charaInfo.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
		if (display) {
			charaInfo.setImageBitmap(loadFileBitmap(getNowCharaInfoImageName()));
		}
		// 読める: 読むボタン / 未購入: 購入ボタン
		imageButton[5].setVisibility(readable ? View.VISIBLE : View.INVISIBLE);
		imageButton[6].setVisibility(display && !readable ? View.VISIBLE : View.INVISIBLE);
		if (display && !readable) {
			imageButton[6].setImageBitmap(loadFileBitmap(getNowBuyButtonImageName()));
		}
		// The recommend badge appears only for a shown, unread story when the promotion flag is 1.
		// The next line shows the prologue button only when the prologue map has the current genre
		// id, which the prologue click depends on.
		findViewById(R.id.img_roadmap_recommend).setVisibility(
				display && !readable && getBuyPromotionFlag() == 1 ? View.VISIBLE : View.INVISIBLE);
		// プロローグ
		imageButton[4].setVisibility(prologueGenreTypeIdList.containsKey(String.valueOf(getNowGenreId())) ? View.VISIBLE : View.INVISIBLE);
		// お気に入り
		final boolean favorite = ApiPreferences.loadFavoriteCharId(getApplicationContext(), getNowSeasonId()) == nowCharaIndex + 1;
		imageButton[0].setImageResource(favorite ? R.drawable.button_map_favorite_on : R.drawable.button_map_favorite_off);
	}

	@Override
	protected void touchAction(View view, MotionEvent event) {
		// Any button gets the small press animation on DOWN and the release animation on UP.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_small));
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_small));
		}
	}

	@Override
	protected void clickAction(View view) {
		Intent intent = null;
		String sound = "se_01.ogg";
		switch (view.getId()) {
		case R.id.guideMap:
			// ガイドを次のページへ（最後のページでチュートリアル完了）
			guidePage++;
			if (guidePage < GUIDE_DRAWABLE_ID.length) {
				((ImageView) view).setImageResource(GUIDE_DRAWABLE_ID[guidePage]);
			} else {
				ApiPreferences.saveTutorialRoadmapFlg(getApplicationContext(), true);
				guideLayout.setVisibility(View.GONE);
			}
			return;
		case R.id.button_roadmap_favorite:
			// Saved 1-based to preferences, while the ring gets the 0-based index.
			ApiPreferences.saveFavoriteCharId(getApplicationContext(), nowCharaIndex + 1, getNowSeasonId());
			ringView.setFavoriteCharaIndex(nowCharaIndex);
			ringView.favoriteImageDraw();
			// Redraws so the favorite icon switches to its on image.
			updateSelection();
			return;
		case R.id.button_roadmap_free:
			// The free/read button (index 5) opens the chapter list for the selected story.
			intent = ViewEnum.CHAPTER.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
			intent.putExtra("put_extra_season_chara_id", getNowCharaId());
			break;
		case R.id.button_roadmap_buy_story:
			intent = ViewEnum.BILLING.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			intent.putExtra("put_extra_season_chara_id", getNowCharaId());
			intent.putExtra("put_extra_genre_id", getNowGenreId());
			intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
			intent.putExtra("put_extra_buy_button", getNowBuyButtonImageName());
			intent.putExtra("put_extra_buy_flag", isNowStoryBuyFlag());
			intent.putExtra("put_extra_product_number", getBuyProductNumber());
			intent.putExtra("put_extra_item_id", getNowItemId());
			intent.putExtra("put_extra_free_display_flag", getFreeDisplayFlag());
			break;
		case R.id.button_roadmap_album:
			intent = ViewEnum.ALBUM_CHARA_SELECT.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			intent.putExtra("put_extra_season_chara_id", getNowCharaId());
			intent.putExtra("put_extra_genre_id", getNowGenreId());
			break;
		case R.id.button_correlation_diagram:
			intent = ViewEnum.CORRELATION.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			intent.putExtra("put_extra_season_chara_id", getNowCharaId());
			intent.putExtra("put_extra_genre_id", getNowGenreId());
			break;
		case R.id.button_roadmap_prologue:
			intent = ViewEnum.UNITY.getIntent(getApplicationContext());
			// parseInt works here because this button is visible only when the map has an entry
			// for the current genre id.
			intent.putExtra("put_extra_gstory_type_id", Integer.parseInt(prologueGenreTypeIdList.get(String.valueOf(getNowGenreId()))));
			intent.putExtra("put_extra_scenario_id", Integer.parseInt(prologueGenreScenarioIdList.get(String.valueOf(getNowGenreId()))));
			// The menu BGM is stopped before the story screen starts.
			ApiMediaMgr.stopMenuModeBGM();
			break;
		case R.id.button_season_select:
			intent = ViewEnum.SEASON_SELECT.getIntent(getApplicationContext());
			sound = "se_02.ogg";
			break;
		case R.id.button_roadmap_home:
			intent = ViewEnum.HOME.getIntent(getApplicationContext());
			sound = "se_02.ogg";
			break;
		default:
			return;
		}
		// Every navigation case plays its sound, starts the next screen, then finishes this one.
		try {
			ApiMediaMgr.startSoundEffect(getApplicationContext(), sound);
		} catch (IOException e) {
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void appliRetryAction(DialogInterface dialog, int which) {
		// Yes counts a retry and clears dialogWaitFlag so the background loop runs again; No marks
		// the end and calls finishByError.
		if (DialogInterface.BUTTON_POSITIVE == which) {
			connectRetryCount++;
			dialogWaitFlag = false;
		} else if (DialogInterface.BUTTON_NEGATIVE == which) {
			appliEndFlag = true;
			finishByError();
		}
		dialog.dismiss();
	}

	@Override
	public void appliEndAction(DialogInterface dialog, int which) {
		// Setting appliEndFlag makes onPostExecute skip drawing once the task returns.
		appliEndFlag = true;
		finish();
		dialog.dismiss();
	}
}
