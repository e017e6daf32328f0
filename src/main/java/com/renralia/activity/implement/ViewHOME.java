/*
 * Runs a home menu screen. Startup is a chain of background tasks: ViewCheckAppliStatus checks app
 * status, while AsyncDlSeasonTop loads season data alongside it. The status result sends the user
 * to a maintenance screen, shows a forced-update dialog, or starts AsyncConnectTop.
 * AsyncConnectTop either hands over to a first-download screen, when the server's last_update is
 * newer than the saved one, or starts AsyncDlTopBanner. AsyncDlTopBanner binds the banner, then
 * opens the news overlay or draws the buttons, and removes the loading indicator. Values parsed
 * from the server are kept in fields and later read by the click handlers that build intents for
 * other screens.
 */
package com.renralia.activity.implement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerProxyActivitya;
import com.renralia.activity.AppKoiGame;
import com.renralia.activity.VLSeasonSelectActivity;
import com.renralia.activity.VLViewHOMEActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiDlGetListScenario;
import com.renralia.api.ApiDlGetStatus;
import com.renralia.api.ApiGetBinaryFromServer;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncCampaign;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewHOME extends VLViewHOMEActivity {

	/**
	 * Action codes for webConnectDialogAction, which uses them to choose the address it opens in
	 * an external viewer.
	 */
	protected static final int ACTION_BANNER = 2;

	protected static final int ACTION_KOI_CATALOG = 1;

	protected static final int ACTION_OPEN_BROWSER = 3;

	/**
	 * Page selector for internalWebviewDrawable: only NEWS_PAGE loads the news URL, and any other
	 * value, such as this one, loads the campaign URL.
	 */
	protected static final int CANPAIGN_PAGE = 2;
	
	/**
	 * Index into imageButton. It matches the seventh entry of buttonViewId (button_home_campaign),
	 * so reordering buttonViewId would break touchAction's lookups.
	 */
	private static final int CAMPAIGN = 6;

	/**
	 * Index 1 of imageButton, which initSetting fills from buuton_home_procon; touchAction gives
	 * this slot the small press animation.
	 */
	private static final int CONTINUE = 1;

	/**
	 * Codes published by AsyncConnectTop and AsyncDlSeasonTop through publishProgress and turned
	 * into dialogs by their callDialog methods.
	 */
	protected static final int DIALOG_APPLI_ERROR = 3;

	protected static final int DIALOG_CONNECT_ERROR = 2;

	protected static final int DIALOG_CONNECT_RETRY = 1;

	protected static final int DIALOG_DATA_ERROR = 4;

	/**
	 * Index 5 of imageButton, the banner slot bound to button_home_eachlink; initBanner and
	 * touchAction rely on this position.
	 */
	private static final int EACH_LINK = 5;

	/**
	 * Codes understood only by ViewCheckAppliStatus.callDialog; kept apart from the plain DIALOG_*
	 * values so each task's switch matches its own set.
	 */
	private static final int FU_DIALOG_APPLI_ERROR = 203;

	private static final int FU_DIALOG_CONNECT_ERROR = 202;

	private static final int FU_DIALOG_CONNECT_RETRY = 201;

	private static final int FU_DIALOG_DATA_ERROR = 204;

	private static final int FU_DIALOG_FORCE_UPDATE = 300;

	/**
	 * Index 7 of imageButton, the last entry of buttonViewId (button_home_news).
	 */
	private static final int NEWS = 7;

	/**
	 * Local file loaded by ApiBitmapByte.loadFileData to give the news button its image; if it
	 * cannot be read, the button keeps its layout image.
	 */
	private static final String NEWS_NAME = "button_home_info.png";

	protected static final int NEWS_PAGE = 1;

	/**
	 * Compared with topContinuePaymentFlag: a match sends the continue button straight to the
	 * Unity screen instead of the roadmap.
	 */
	private static final int PAID = 1;

	private static final String VIEW_NAME = "HOME画面";

	/**
	 * Number of keys under the "season" object, also saved as the season count that the story
	 * button compares with 1.
	 */
	private int genreLength;

	/**
	 * Only set through setPrologueScenarioId; passed to the roadmap when at most one season is
	 * stored.
	 */
	private int prologueScenarioId;

	private int prologueTypeId;

	/**
	 * The season maps are rebuilt on every AsyncDlSeasonTop parse and filled in sorted key order;
	 * three of them travel to the season-select screen as intent extras.
	 */
	private LinkedHashMap<String, String> seasonBackGroundFileName;

	private LinkedHashMap<String, String> seasonDisplayFlag;

	private LinkedHashMap<String, String> seasonDisplayGstoryId;

	private LinkedHashMap<String, String> seasonDisplayNewFlag;

	private LinkedHashMap<String, String> seasonId;

	/**
	 * The continue fields below come from the status JSON read by
	 * AsyncConnectTop.readCallBackData; a missing key leaves 0, or an empty string for the name.
	 */
	private int topContinueGenreId;

	private int topContinuePaymentFlag;

	private int topContinueScenarioGstory;

	private int topContinueScenarioId;

	private String topContinueScenarioName;

	private int topContinueSeasonCharaId;

	private int topContinueSeasonId;

	/**
	 * Server update stamp compared with ApiPreferences.loadUpdateDate in
	 * AsyncConnectTop.onPostExecute to decide whether to go to the first-download screen.
	 */
	private int topDlLastUpdateDate;

	/**
	 * Banner image address; when null or empty, AsyncDlTopBanner skips the download and no banner
	 * is shown.
	 */
	private String topGuideImagePath;

	/**
	 * Address opened when the banner is confirmed (ACTION_BANNER in webConnectDialogAction).
	 */
	private String topGuideImageUrl;

	/**
	 * Inserted into define.url_news together with the stored app user id to build the news page
	 * URL.
	 */
	private String topNewsDisplayFileName;

	/**
	 * A value of 1 opens the news page automatically once, guarded by a saved preference flag.
	 */
	protected int topNewsDisplayFlag;

	/**
	 * Both listeners are created in initSetting, then removed from the buttons while the web
	 * overlay is open and put back by the close button.
	 */
	private View.OnTouchListener buttonOnTouchListener = null;

	private View.OnClickListener buttonOnClickListener = null;

	private ImageButton buttonStory = null;

	private ImageButton buttonContinueOrPrologue = null;

	private ImageButton buttonSubstory = null;

	private ImageButton buttonHelp = null;

	private ImageButton buttonOption = null;

	private ImageButton buttonEachlink = null;

	private ImageButton buttonCampaign = null;

	private ImageButton buttonNews = null;

	protected ImageView blackPermeationBg = null;

	private ImageView imgPlay = null;

	/**
	 * Slots are filled in buttonViewId order by initSetting and replaced again in
	 * initScreenDrawableAnimation. The CONTINUE, EACH_LINK, CAMPAIGN and NEWS indices depend on
	 * that order.
	 */
	protected final ImageButton[] imageButton = new ImageButton[] { buttonStory, buttonContinueOrPrologue,
			buttonSubstory, buttonHelp, buttonOption, buttonEachlink, buttonCampaign, buttonNews };

	/**
	 * View ids in the same order as imageButton; entry i is looked up into imageButton[i].
	 */
	private final int[] buttonViewId = new int[] { R.id.button_home_story, R.id.buuton_home_procon,
			R.id.button_home_substory, R.id.button_home_help, R.id.button_home_option, R.id.button_home_eachlink,
			R.id.button_home_campaign, R.id.button_home_news };

	/**
	 * Decoded on the background thread by AsyncDlTopBanner, read on the UI thread in initBanner,
	 * and released in finishActivity.
	 */
	private Bitmap bannerBitmap = null;

	private ImageButton buttonClose = null;

	private TextView textHomeContinue = null;

	/**
	 * The web view, close button and news frame exist only while the overlay is open;
	 * closeNewsPage clears them to null.
	 */
	private WebView internalWebView = null;

	private FrameLayout frameLayoutNews = null;

	/**
	 * Top container that stays hidden until the status data is accepted; the overlay frame is
	 * added to and removed from it.
	 */
	protected FrameLayout frameLayoutTop = null;

	protected Bitmap onBitmap = null;
	
	/**
	 * Last outside link waiting for the user to confirm opening it in a browser.
	 */
	private String openBrowserUrl = "";
	
	/**
	 * Set in initActivity and cleared in finishActivity; the dialogs are created against this
	 * activity through getActivity().
	 */
	private Activity mainActivity = null;
	
	/**
	 * Shared by all three network tasks and incremented only when the user confirms a retry. Once
	 * it reaches 4, the next failed fetch shows the connect-error dialog instead of another retry
	 * prompt.
	 */
	protected int connectRetryCount = 0;
	
	/**
	 * Both flags come from the version data; a value of 1 selects the update dialog or the
	 * maintenance screen in ViewCheckAppliStatus.onPostExecute.
	 */
	private int forceUpdateFlag = 0;
	
	private int maintenanceFlag = 0;

	/**
	 * True when the overlay was opened by a tap, which stops initScreenDrawable from replaying the
	 * entry animation.
	 */
	private boolean isNewsButtonTap = false;
	
	/**
	 * Raw news button image; touchAction animates the news button only when this is non-null.
	 */
	byte[] newsImgData = null;

	static {
		UnityPlayerProxyActivitya.a();
	}

	/**
	 * Fetches the top status in the background, showing retry or error dialogs through
	 * publishProgress. On success it either moves to the first-download screen or starts the
	 * banner download.
	 */
	protected class AsyncConnectTop extends AsyncTask<Void, Integer, Void> {

		/**
		 * Codes other than the four listed show no dialog. The retry code gets a yes/no dialog and
		 * the error codes get a single OK dialog.
		 */
		protected void callDialog(Integer flag) {
			switch (flag.intValue()) {
			case DIALOG_CONNECT_RETRY:
				ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY, define.COMMON_YES,
						define.COMMON_NO, new AppliRetryDialogOnClickListener());
				break;
			case DIALOG_CONNECT_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_APPLI_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_DATA_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
			}
		}

		protected Void doInBackground(Void... param) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");
			getTopConnectData();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
			return null;
		}

		/**
		 * Loops until a season response is read, posting a dialog for each failure. A null
		 * response shows the retry prompt, or the connect error once connectRetryCount has reached
		 * 4.
		 */
		protected void getSeasonSelectConnectData() {
			ApiTraceLog.LogD(getApplicationContext(), "getSeasonSelectConnectData：START");
			while (true) {
				try {
					byte[] data = ApiDlGetListScenario.getDlSeasonSelectData(getApplicationContext());
					if (data != null) {
						ApiTraceLog.LogD(getApplicationContext(), "getSeasonSelectConnectData：GET DATA");
						if (readCallBackData(data)) {
							ApiTraceLog.LogD(getApplicationContext(), "getSeasonSelectConnectData：RESOLVE DATA");
							break;
						} else {
							ApiTraceLog.LogD(getApplicationContext(), "getSeasonSelectConnectData：NOT RESOLVE DATA");
							publishProgress(new Integer[] { DIALOG_APPLI_ERROR });
						}
					} else if (connectRetryCount == 4) {
						publishProgress(new Integer[] { DIALOG_CONNECT_ERROR });
					} else {
						publishProgress(new Integer[] { DIALOG_CONNECT_RETRY });
					}
				} catch (JSONException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					publishProgress(new Integer[] { DIALOG_DATA_ERROR });
				} catch (Exception ex) {
					FuncSendError.writeLog(getApplicationContext(), ex);
					publishProgress(new Integer[] { DIALOG_DATA_ERROR });
				}
				// The loop repeats only while waitDialog() returns true; a false result ends the
				// method with nothing read.
				if (!waitDialog()) {
					return;
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "getSeasonSelectConnectData：END");
		}

		/**
		 * Loops until the status response is read. A non-null response first runs the season fetch
		 * to completion, and only then is the status itself parsed.
		 */
		protected void getTopConnectData() {
			ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：START");
			while (true) {
				try {
					byte[] data = ApiDlGetStatus.getStatus(getApplicationContext());
					if (data != null) {
						ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：GET DATA");
						getSeasonSelectConnectData();
						if (readCallBackData(data)) {
							ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：RESOLVE DATA");
							break;
						} else {
							ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：NOT RESOLVE DATA");
							publishProgress(new Integer[] { DIALOG_APPLI_ERROR });
						}
					} else if (connectRetryCount == 4) {
						publishProgress(new Integer[] { DIALOG_CONNECT_ERROR });
					} else {
						publishProgress(new Integer[] { DIALOG_CONNECT_RETRY });
					}
				} catch (JSONException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					publishProgress(new Integer[] { DIALOG_DATA_ERROR });
				} catch (Exception ex) {
					FuncSendError.writeLog(getApplicationContext(), ex);
					publishProgress(new Integer[] { DIALOG_DATA_ERROR });
				}
				// A false result from waitDialog() leaves the status fields as they were, and
				// onPostExecute still runs unless appliEndFlag is set.
				if (!waitDialog()) {
					return;
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：END");
		}

		/**
		 * Skipped when appliEndFlag is set, so an ended app neither navigates nor shows the menu.
		 */
		protected void onPostExecute(Void params) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");
			if (!appliEndFlag) {
				// Example: saved stamp 100 and server stamp 120 means 120 is saved and the
				// first-download screen opens; a server stamp of 100 or lower shows the menu and
				// starts the banner task.
				if (ApiPreferences.loadUpdateDate(getApplicationContext()) < topDlLastUpdateDate) {
					ApiPreferences.saveUpdateDate(getApplicationContext(), topDlLastUpdateDate);
					Intent intent = ViewEnum.FIRST_DOWNLOAD.getIntent(getApplicationContext());
					startActivity(intent);
					// The loading indicator is removed here only because this branch leaves the
					// screen; otherwise AsyncDlTopBanner removes it when it finishes.
					finish();
					removeCustomIndicator();
					return;
				} else {
					frameLayoutTop.setVisibility(View.VISIBLE);
					doGetTopBanner();
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");
		}

		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");
		}

		/**
		 * Runs on the UI thread, so the dialogs are created there even though the codes are posted
		 * from doInBackground.
		 */
		protected void onProgressUpdate(Integer[] flag) {
			callDialog(flag[0]);
		}

		/**
		 * Starts as success, so any decoded object counts as read even when keys are missing; the
		 * opt* calls then store empty strings or 0.
		 */
		protected boolean readCallBackData(byte[] bytesBuffer) {
			boolean ret = true;
			try {
				JSONObject jsonObject = ApiCreateWiget.returnEncodingCode(bytesBuffer);
				if (jsonObject != null) {
					topGuideImagePath = jsonObject.optString("lead_img_path");
					topGuideImageUrl = jsonObject.optString("lead_url");
					topNewsDisplayFileName = jsonObject.optString("news_filename");
					topNewsDisplayFlag = jsonObject.optInt("news_flag");
					topDlLastUpdateDate = jsonObject.optInt("last_update");
					topContinueScenarioGstory = jsonObject.optInt("continue_gstory");
					topContinueGenreId = jsonObject.optInt("continue_genre_id");
					topContinueSeasonId = jsonObject.optInt("continue_season_id");
					topContinueSeasonCharaId = jsonObject.optInt("continue_season_chara_id");
					topContinueScenarioName = jsonObject.optString("continue_scenario_name");
					topContinueScenarioId = jsonObject.optInt("continue_scenario_id");
					// The invite campaign is marked available only when invite_display_flag is
					// exactly 1; any other value, including a missing key, turns it off.
					topContinuePaymentFlag = jsonObject.optInt("continue_payment_flag");
					// 招待キャンペーンの表示判定フラグ設定
					FuncCampaign.setProvide(getApplicationContext(), jsonObject.optInt("invite_display_flag") == 1);
				} else {
					// 解凍できない応答は失敗
					ret = false;
				}
			} catch (UnsupportedEncodingException e) {
				ret = false;
				FuncSendError.writeLog(getApplicationContext(), e);
			} catch (JSONException e) {
				ret = false;
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			return ret;
		}
	}

	/**
	 * Loads the season list in the background alongside ViewCheckAppliStatus; it has no
	 * onPostExecute, so its only effects are the season fields and the saved preferences.
	 */
	protected class AsyncDlSeasonTop extends AsyncTask<Void, Integer, Void> {

		protected void callDialog(Integer flag) {
			switch (flag.intValue()) {
			case DIALOG_CONNECT_RETRY:
				ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY, define.COMMON_YES,
						define.COMMON_NO, new AppliRetryDialogOnClickListener());
				break;
			case DIALOG_CONNECT_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_APPLI_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_DATA_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
			}
		}

		protected Void doInBackground(Void... param) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");
			getSeasonSelectConnectData();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
			return null;
		}

		protected void getSeasonSelectConnectData() {
			ApiTraceLog.LogD(getApplicationContext(), "getSeasonSelectConnectData：START");
			while (true) {
				try {
					byte[] data = ApiDlGetListScenario.getDlSeasonSelectData(getApplicationContext());
					if (data != null) {
						ApiTraceLog.LogD(getApplicationContext(), "getSeasonSelectConnectData：GET DATA");
						if (readCallBackData(data)) {
							ApiTraceLog.LogD(getApplicationContext(), "getSeasonSelectConnectData：RESOLVE DATA");
							break;
						} else {
							ApiTraceLog.LogD(getApplicationContext(), "getSeasonSelectConnectData：NOT RESOLVE DATA");
							publishProgress(new Integer[] { DIALOG_APPLI_ERROR });
						}
					} else if (connectRetryCount == 4) {
						publishProgress(new Integer[] { DIALOG_CONNECT_ERROR });
					} else {
						publishProgress(new Integer[] { DIALOG_CONNECT_RETRY });
					}
				} catch (JSONException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					publishProgress(new Integer[] { DIALOG_DATA_ERROR });
				} catch (Exception ex) {
					FuncSendError.writeLog(getApplicationContext(), ex);
					publishProgress(new Integer[] { DIALOG_DATA_ERROR });
				}
				if (!waitDialog()) {
					return;
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "getSeasonSelectConnectData：END");
		}

		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");
		}

		protected void onProgressUpdate(Integer[] flag) {
			callDialog(flag[0]);
		}

		/**
		 * Starts as failure and becomes true only when the bytes decode to a JSON object and no
		 * JSONException is thrown along the way.
		 */
		protected boolean readCallBackData(byte[] bytesBuffer) {
			boolean ret = false;
			try {
				JSONObject jsonObject = ApiCreateWiget.returnEncodingCode(bytesBuffer);
				if (jsonObject != null) {
					// A missing "season" object still counts as success: the maps are left empty
					// and nothing is saved.
					JSONObject jsonForSeason = jsonObject.optJSONObject("season");
					seasonBackGroundFileName = new LinkedHashMap<String, String>();
					LinkedHashMap<String, String> seasonSortNumber = new LinkedHashMap<String, String>();
					seasonId = new LinkedHashMap<String, String>();
					seasonDisplayFlag = new LinkedHashMap<String, String>();
					seasonDisplayNewFlag = new LinkedHashMap<String, String>();
					seasonDisplayGstoryId = new LinkedHashMap<String, String>();
					if (jsonForSeason != null) {
						// The array and list are sized by the key count, and keys are then read in
						// their sorted string order.
						genreLength = jsonForSeason.length();
						JSONObject[] jsonSort = new JSONObject[genreLength];
						Iterator<String> key = jsonForSeason.keys();
						List<String> genreKeys = new ArrayList<String>(genreLength);
						while (key.hasNext()) {
							genreKeys.add(key.next());
						}
						// The sort is by string, so a key "10" comes before "2"; the maps keep
						// this order because they are LinkedHashMaps.
						Collections.sort(genreKeys);
						for (int i = 0; i < genreLength; i++) {
							String genreKey = genreKeys.get(i);
							jsonSort[i] = jsonForSeason.optJSONObject(genreKey);
							if (jsonSort[i] != null) {
								// getString throws when a field is missing. That ends the parse as
								// failure and leaves the maps holding only the seasons already
								// added.
								seasonBackGroundFileName.put(genreKey, jsonSort[i].getString("file_name"));
								seasonSortNumber.put(genreKey, jsonSort[i].getString("sort_number"));
								seasonId.put(genreKey, jsonSort[i].getString("m_season_id"));
								seasonDisplayFlag.put(genreKey, jsonSort[i].getString("display_flag"));
								seasonDisplayNewFlag.put(genreKey, jsonSort[i].getString("new_flag"));
								seasonDisplayGstoryId.put(genreKey, jsonSort[i].getString("new_gstory_type_id"));
							}
						}
						// The raw season JSON and its key count are saved only after every season
						// was read; the story button later reads this count.
						ApiPreferences.saveSeasonData(getApplicationContext(), jsonForSeason.toString());
						ApiPreferences.saveSeasonCount(getApplicationContext(), genreLength);
					}
				}
				// Bytes that decode to no JSON object count as failure, as do encoding or JSON
				// errors.
				ret = jsonObject != null;
			} catch (UnsupportedEncodingException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			} catch (JSONException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			return ret;
		}
	}

	/**
	 * Downloads and decodes the banner image, then finishes the startup sequence on the UI thread.
	 */
	protected class AsyncDlTopBanner extends AsyncTask<Void, Integer, Void> {
		private int retryCount = 0;

		private static final String VIEW_NAME = "AsyncDlTopBanner";

		protected Void doInBackground(Void... param) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");
			getTopBanner();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
			return null;
		}

		/**
		 * Does nothing when no banner path was received; the loop ends early when a bitmap
		 * decodes.
		 */
		protected void getTopBanner() {
			if (getTopBannerImagePath() != null && getTopBannerImagePath().length() > 0) {
				ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：START");
				while (true) {
					try {
						byte[] bytesBuffer = ApiGetBinaryFromServer.getBinaryFromFullPath(getTopBannerImagePath());
						if (bytesBuffer != null) {
							ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：GET DATA");
							bannerBitmap = ApiBitmapByte.getBitmapFromByte(bytesBuffer);
							if (bannerBitmap != null) {
								ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：RESOLVE DATA");
								break;
							} else {
								ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：NOT RESOLVE DATA");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						FuncSendError.writeLog(getApplicationContext(), e);
					}
					ApiTraceLog.LogD(getApplicationContext(), "retryCount : " + retryCount);
					// With retryCount starting at 0, a failing download is tried six times in a
					// row with no pause: five failures raise the count to 5 and the sixth ends the
					// loop.
					if (retryCount < 5) {
						retryCount++;
					} else {
						break;
					}
				}
				ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：END");
			}
		}

		/**
		 * Always runs the banner binding and removes the loading indicator, whether or not the
		 * download succeeded.
		 */
		protected void onPostExecute(Void params) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");
			ApiTraceLog.LogD(getApplicationContext(), "bannerBitmap : " + bannerBitmap);
			initBanner();
			// Example: news_flag 1 with a saved flag of 0 saves 1 and opens the news page without
			// the entry animation; the next launch sees 1 and draws the menu normally.
			if (topNewsDisplayFlag == 1 && ApiPreferences.loadAppliNewsFlag(getApplicationContext()) == 0) {
				ApiPreferences.saveAppliNewsFlag(getApplicationContext(), 1);
				isNewsButtonTap = false;
				internalWebviewDrawable(NEWS_PAGE);
			} else {
				initScreenDrawable();
			}
			removeCustomIndicator();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");
		}
	}
	
	/**
	 * Marks the app as ended so pending onPostExecute handlers skip their navigation, then
	 * finishes the screen.
	 */
	@Override
	public void appliEndAction(DialogInterface dialog, int which) {
		appliEndFlag = true;
		finishByError();
		dialog.dismiss();
	}

	/*
	 * 
	 * アプリケーションリトライダイアログ選択時の処理
	 */
	@Override
	public void appliRetryAction(DialogInterface dialog, int which) {
		// Yes counts one more retry and clears dialogWaitFlag; No ends the app the same way
		// appliEndAction does.
		if (DialogInterface.BUTTON_POSITIVE == which) {
			connectRetryCount++;
			dialogWaitFlag = false;
		} else if (DialogInterface.BUTTON_NEGATIVE == which) {
			appliEndFlag = true;
			finishByError();
		}
		dialog.dismiss();
	}
	
	/**
	 * Plays a tap sound before each action. A failed sound only writes an error log and the action
	 * still runs.
	 */
	@Override
	public void clickAction(View view) {
		int i;
		switch (view.getId()) {
		case R.id.button_home_news:
			// ボタンタップ音を再生し、webviewを起動
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01.ogg");
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			// ボタンタップ時のアニメーション切替
			isNewsButtonTap = true;
			internalWebviewDrawable(NEWS_PAGE);
			// The tapped button is made clickable again, although its listeners stay detached
			// until the overlay's close button restores them.
			view.setClickable(true);
			break;
		case R.id.button_home_campaign:
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01.ogg");
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			isNewsButtonTap = true;
			internalWebviewDrawable(CANPAIGN_PAGE);
			view.setClickable(true);
			break;
		case R.id.button_home_eachlink:
			// The banner confirmation is shown only while the view is clickable, with
			// ACTION_BANNER as the action code.
			if (view.isClickable()) {
				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01.ogg");
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				ApiCreateDialog.showTwoButtonDialog(this, define.EXPRESSION_WEBSITE_MSG, define.COMMON_YES,
						define.COMMON_NO, new AppKoiGame.WebSiteOnClickListener(ACTION_BANNER, view));
			}
			break;
		case R.id.buttonClose:
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02.ogg");
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			// Re-attaches both listeners to every slot that internalWebviewDrawable detached, then
			// hides the dim background and tears down the overlay.
			i = 0;
			while (i < imageButton.length) {
				imageButton[i].setOnClickListener(buttonOnClickListener);
				imageButton[i].setOnTouchListener(buttonOnTouchListener);
				i++;
			}
			blackPermeationBg.setVisibility(View.INVISIBLE);
			closeNewsPage();
			view.setClickable(true);
			break;
		case R.id.buuton_home_procon:
		case R.id.button_home_substory:
		case R.id.button_home_option:
		case R.id.button_home_help:
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01.ogg");
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			moveNextActivity(view);
			break;
		case R.id.button_home_story:
			Intent intent;
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01.ogg");
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			// Example: a saved season count of 2 opens season select with the three season maps; a
			// count of 0 or 1 opens the roadmap for season 1 with the prologue ids.
			if (ApiPreferences.loadSeasonCount(getApplicationContext()) > 1) {
				ApiTraceLog.LogD(getApplicationContext(),
						"foo : " + ApiPreferences.loadSeasonData(getApplicationContext()));
				intent = ViewEnum.SEASON_SELECT.getIntent(getApplicationContext());
				intent.putExtra("put_extra_from_activity", ViewEnum.HOME);
				intent.putExtra("put_extra_season_id", seasonId);
				intent.putExtra("file_name", seasonBackGroundFileName);
				intent.putExtra("new_gstory_type_id", seasonDisplayGstoryId);
				VLSeasonSelectActivity.init(this);
			} else {
				intent = ViewEnum.ROADMAP.getIntent(getApplicationContext());
				intent.putExtra("put_extra_from_activity", ViewEnum.HOME);
				intent.putExtra("put_extra_gstory_type_id", prologueTypeId);
				intent.putExtra("put_extra_scenario_id", prologueScenarioId);
				intent.putExtra("put_extra_season_id", 1);
				intent.putExtra("put_extra_season_chara_id", 1);
				intent.putExtra("put_extra_genre_id", 1);
				// Only the roadmap branch finishes this screen; after season select this screen
				// stays on the back stack.
				finish();
			}
			startActivity(intent);
			break;
		}
	}

	/**
	 * Releases the overlay views in order: web view, close button, then the inflated frame, which
	 * is removed only when present.
	 */
	protected void closeNewsPage() {
		if (internalWebView != null) {
			unregisterForContextMenu(internalWebView);
			ApiUtility.cleanupView(internalWebView);
			internalWebView = null;
		}
		ApiUtility.cleanupView(buttonClose);
		buttonClose = null;
		if (frameLayoutNews != null)
			removeInflater();
		System.gc();
	}

	

	@Override
	public void create(Bundle bundle) {
		initActivity();
	}

	/**
	 * Builds a fresh client for each overlay, so the error flag starts true every time a page is
	 * opened.
	 */
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			// Once an error is reported, later onPageFinished calls leave the view hidden for the
			// life of this client.
			boolean webConnectFlag = true;

			public void onPageFinished(WebView webview, String url) {
				ApiTraceLog.LogD(getApplicationContext(), "HOME画面 ：onPageFinished：START");
				if (webConnectFlag) {
					internalWebView.setVisibility(View.VISIBLE);
				}
				ApiTraceLog.LogD(getApplicationContext(), "HOME画面 ：onPageFinished：END");
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ApiTraceLog.LogD(getApplicationContext(), "HOME画面 ：onReceivedError：START");
				internalWebView.setVisibility(View.INVISIBLE);
				webConnectFlag = false;
				ApiTraceLog.LogD(getApplicationContext(), "HOME画面 ：onReceivedError：END");
			}

			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				ApiTraceLog.LogD(getApplicationContext(), "HOME画面 ：shouldOverrideUrlLoading：");
				// Links are checked in order: a numeric view_id becomes an in-app screen change;
				// then a full-view link goes to FULL_VIEW; then any link that is not outside is
				// loaded here; only outside links ask before opening a browser.
				if (getNextViewId(url) != 0) {
					Intent intent = getIntentNavigation(url);
					startActivity(intent);
					finish();
				} else if (checkFullViewLink(url)) {
					Intent intent = ViewEnum.FULL_VIEW.getIntent(getApplicationContext());
					intent.putExtra("put_extra_full_view_url", url);
					startActivity(intent);
					finish();
				} else if (!checkOutsideLink(url)) {
					// The page is hidden until onPageFinished shows it again, so a half-loaded
					// page is never visible.
					internalWebView.loadUrl(url);
					internalWebView.setVisibility(View.INVISIBLE);
				} else {
					setOpenBrowserUrl(url);
					ApiCreateDialog.showTwoButtonDialog(ViewHOME.this.getActivity(), define.EXPRESSION_WEBSITE_MSG, define.COMMON_YES,
							define.COMMON_NO, new WebSiteOnClickListener(ACTION_OPEN_BROWSER));
				}
				// Always returning true keeps the WebView from loading any link by itself; every
				// link goes through the branches above.
				return true;
			}
		};
	}

	@Override
	public void destroy() {
		finishActivity();
	}
	
	protected void doConnectTop() {
		new AsyncConnectTop().execute(new Void[0]);
	}

	protected void doGetTopBanner() {
		new AsyncDlTopBanner().execute(new Void[0]);
	}
	
	/**
	 * Releases the button views and the banner bitmap and ends the campaign state. It then drops
	 * the listeners and the activity reference, so getActivity() returns null afterwards.
	 */
	@Override
	protected void finishActivity() {
		ApiUtility.cleanupView(imageButton);
		
		ApiUtility.cleanupBitmap(bannerBitmap);
		bannerBitmap = null;
		
		// 招待キャンペーン終了処理
		FuncCampaign.finish();

		buttonOnTouchListener = null;
		buttonOnClickListener = null;
		setActivity(null);
		System.gc();
	}
	
	protected Activity getActivity(){
		
		return mainActivity;
	}
	
	/**
	 * Maps the view_id string to a target screen, and unknown values fall back to HOME. The match
	 * is by exact string, so "04" goes to HOME even though getNextViewId reads it as 4.
	 */
	protected Intent getIntentNavigation(String urlString) {
		Intent intent = null;
		Map<String, String> parameterMap = ApiUtility.splitParameter(urlString);
		String nextViewId = parameterMap.get("view_id");
		if (nextViewId.equals("1")) {
			intent = ViewEnum.HOME.getIntent(getApplicationContext());
		} else if (nextViewId.equals("4")) {
			intent = ViewEnum.ROADMAP.getIntent(getApplicationContext());
			intent.putExtra("put_extra_from_activity", ViewEnum.HOME);
			intent.putExtra("put_extra_from_news", true);
			// Missing or non-numeric parameters fall back to the defaults given here, for example
			// season_id "abc" becomes 1, and the same value is also saved as the current season.
			intent.putExtra("put_extra_season_chara_id", getParamValue(parameterMap, "select_char_no", 1));
			intent.putExtra("put_extra_genre_id", getParamValue(parameterMap, "genre_id", 1));
			intent.putExtra("put_extra_season_id", getParamValue(parameterMap, "season_id", 1));
			ApiPreferences.saveSeasonId(getApplicationContext(), getParamValue(parameterMap, "season_id", 1));
		} else if (nextViewId.equals("9")) {
			intent = ViewEnum.EXTRA_STORY_INTRO.getIntent(getApplicationContext());
			// For this screen the season defaults to 4 rather than 1.
			intent.putExtra("put_extra_season_id", getParamValue(parameterMap, "season_id", 4));
			intent.putExtra("put_extra_gstory_type_id", getParamValue(parameterMap, "gstory_id", 1));
			intent.putExtra("put_extra_story_intro_back", 1);
		} else if (nextViewId.equals("18")) {
			intent = ViewEnum.GENERICWEB.getIntent(getApplicationContext());
		} else if (nextViewId.equals("19")) {
			intent = ViewEnum.CORRELATION.getIntent(getApplicationContext());
		} else {
			intent = ViewEnum.HOME.getIntent(getApplicationContext());
		}
		return intent;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_home;
	}

	/**
	 * A missing or non-numeric view_id is reported as 0, which createWebViewClient treats as not
	 * an in-app screen link.
	 */
	protected int getNextViewId(String urlString) {
		int nextViewId = 0;
		String viewIdValue = ApiUtility.getParameterValue(urlString, "view_id");
		try {
			nextViewId = Integer.parseInt(viewIdValue);
		} catch (NumberFormatException e) {
		}
		return nextViewId;
	}
	
	protected String getOpenBrowserUrl(){
		return openBrowserUrl;
	}

	/**
	 * The default is returned when the key is absent or its value does not parse as an int; any
	 * parse exception is ignored.
	 */
	protected int getParamValue(Map<String, String> parameterMap, String key, int defultValue) {
		int value = defultValue;
		if (parameterMap.containsKey(key)) {
			try {
				value = Integer.parseInt(parameterMap.get(key));
			} catch (Exception e) {
			}
		}
		return value;
	}
	

	protected String getTopBannerImageLink(){
		return topGuideImageUrl;
	}

	protected String getTopBannerImagePath(){
		return topGuideImagePath;
	}
	
	protected int getTopContinueSeasonId(){
		return topContinueSeasonId;
	}
	
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}
	
	/**
	 * initSetting must run first, because the tasks started here end up calling code that indexes
	 * imageButton and uses frameLayoutTop.
	 */
	@Override
	protected void initActivity() {
		setActivity(this);
		initSetting();
		new AsyncDlSeasonTop().execute(new Void[0]);
		new ViewCheckAppliStatus().execute(new Void[0]);
	}

	/**
	 * This runs only after a successful banner download. It re-finds slot EACH_LINK and binds it, so the
	 * banner shows with listeners even though the other buttons are set up later.
	 */
	protected void initBanner() {
		if (bannerBitmap != null) {
			ApiTraceLog.LogD(getApplicationContext(), "initBanner : START");
			imageButton[EACH_LINK] = (ImageButton) findViewById(R.id.button_home_eachlink);
			imageButton[EACH_LINK].setImageBitmap(bannerBitmap);
			imageButton[EACH_LINK].setOnClickListener(buttonOnClickListener);
			imageButton[EACH_LINK].setOnTouchListener(buttonOnTouchListener);
			imageButton[EACH_LINK].setVisibility(View.VISIBLE);
			ApiTraceLog.LogD(getApplicationContext(), "initBanner : END");
		}
	}
	
	/**
	 * Campaign buttons are drawn by FuncCampaign. The news button loads its image from a file, and
	 * the remaining buttons are only shown and given listeners.
	 */
	protected void initScreenDrawable() {

		for (int i = 0; i < imageButton.length; i++) {
			if (imageButton[i].getId() == R.id.button_home_campaign) {
				FuncCampaign.createButton(getApplicationContext(), imageButton[i], buttonOnClickListener, buttonOnTouchListener);
			}else if(imageButton[i].getId() == R.id.button_home_news){
				try {
					newsImgData = ApiBitmapByte.loadFileData(getApplicationContext(), NEWS_NAME);
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				// When the file could not be read the news button is still shown and wired, but
				// without the loaded image.
				if(newsImgData != null){
					imageButton[i].setImageBitmap(ApiBitmapByte.getBitmapFromByte(newsImgData));
				}
				imageButton[i].setVisibility(View.VISIBLE);
				imageButton[i].setOnClickListener(buttonOnClickListener);
				imageButton[i].setOnTouchListener(buttonOnTouchListener);
			}else{
				imageButton[i].setVisibility(View.VISIBLE);
				imageButton[i].setOnClickListener(buttonOnClickListener);
				imageButton[i].setOnTouchListener(buttonOnTouchListener);
			}
		}

		// ストーリー再開ボタン
		textHomeContinue.setText(topContinueScenarioName);
		textHomeContinue.setVisibility(View.VISIBLE);
		// ボタンイメージ
		imgPlay.setVisibility(View.VISIBLE);

		// Only the automatic startup path animates; after a news or campaign tap the buttons
		// simply appear.
		if (isNewsButtonTap == false) {
			initScreenDrawableAnimation();
		}
	}

	/**
	 * Looks every button up again and gives it an entry animation chosen by its id: most slide in
	 * from three widths to the right, continue slides from the left, story and substory fade in,
	 * and the banner rises from below.
	 */
	protected void initScreenDrawableAnimation() {
		int duration = UnityPlayerProxyActivitya.P;
		for (int i = 0; i < imageButton.length; i++) {
			imageButton[i] = (ImageButton) findViewById(buttonViewId[i]);
			// ボタンの表示アニメーション
			switch (imageButton[i].getId()) {
			case R.id.button_home_campaign:
			case R.id.button_home_news:
			case R.id.button_home_option:
			case R.id.button_home_help:
				startSlide(imageButton[i], 3, 0, duration);
				break;
			case R.id.buuton_home_procon:
				startSlide(imageButton[i], -3, 0, duration);
				break;
			case R.id.button_home_story:
			case R.id.button_home_substory:
				startFadeIn(imageButton[i], duration);
				break;
			case R.id.button_home_eachlink:
				startSlide(imageButton[i], 0, 2, UnityPlayerProxyActivitya.B);
			}
			// These two calls run once per loop pass, but startSlide skips a view that already has
			// an animation, so only the first pass starts them.
			startSlide(imgPlay, -3, 0, duration);
			startSlide(textHomeContinue, -3, 0, duration);
		}
	}
	
	/**
	 * Fills every imageButton slot, which the other methods index without null checks, except the
	 * loop in internalWebviewDrawable.
	 */
	protected void initSetting() {
		buttonOnTouchListener = getButtonOnTouchListener();
		buttonOnClickListener = getButtonOnClickListener();
		frameLayoutTop = (FrameLayout) findViewById(R.id.homeLayout);
		for (int i = 0; i < imageButton.length; i++) {
			imageButton[i] = (ImageButton) findViewById(buttonViewId[i]);
		}
		textHomeContinue = (TextView) findViewById(R.id.text_home_continue);
		imgPlay = (ImageView) findViewById(R.id.image_home_play);
		blackPermeationBg = (ImageView) findViewById(R.id.imageBlackPermeation);
	}
		
	@SuppressLint("SetJavaScriptEnabled")
	protected void internalWebviewDrawable(int page) {
		ApiTraceLog.LogD(getApplicationContext(), "HOME画面 ：internalWebviewDrawable：START");
		String url = null;
		setInflater();
		buttonClose = (ImageButton) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(buttonOnClickListener);
		buttonClose.setOnTouchListener(buttonOnTouchListener);
		internalWebView = createDefaultSettingWebView(R.id.newsWebView);
		internalWebView.setVerticalScrollBarEnabled(true);
		internalWebView.requestFocus(View.FOCUS_DOWN);
		internalWebView.setWebViewClient(createWebViewClient());
		// Both URLs carry the stored app user id; only the news URL also carries the news file
		// name from the status data.
		if (page == NEWS_PAGE) {
			url = String.format(define.url_news, topNewsDisplayFileName,
					ApiPreferences.loadAplUid(getApplicationContext()));
		} else {
			url = String.format(define.url_campaign, ApiPreferences.loadAplUid(getApplicationContext()));
		}
		internalWebView.loadUrl(url);
		for (int i = 0; i < imageButton.length; i++) {
			if (imageButton[i] != null) {
				imageButton[i].setOnClickListener(null);
				imageButton[i].setOnTouchListener(null);
			}
		}
		blackPermeationBg.setVisibility(View.VISIBLE);
		ApiTraceLog.LogD(getApplicationContext(), "HOME画面 ：internalWebviewDrawable：end");
	}

	/**
	 * Builds the intent for the tapped button and always finishes this screen afterwards. The
	 * story case repeats the choice made in clickAction.
	 */
	protected void moveNextActivity(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.button_home_story:
			if (ApiPreferences.loadSeasonCount(getApplicationContext()) > 1) {
				intent = ViewEnum.SEASON_SELECT.getIntent(getApplicationContext());
				intent.putExtra("put_extra_from_activity", ViewEnum.HOME);
				intent.putExtra("put_extra_season_id", seasonId);
				intent.putExtra("file_name", seasonBackGroundFileName);
				intent.putExtra("new_gstory_type_id", seasonDisplayGstoryId);
			} else {
				intent = ViewEnum.ROADMAP.getIntent(getApplicationContext());
				intent.putExtra("put_extra_from_activity", ViewEnum.HOME);
				intent.putExtra("put_extra_gstory_type_id", prologueTypeId);
				intent.putExtra("put_extra_scenario_id", prologueScenarioId);
				intent.putExtra("put_extra_season_chara_id", 1);
				intent.putExtra("put_extra_genre_id", 1);
				intent.putExtra("put_extra_season_id", 1);
			}
			break;
		case R.id.buuton_home_procon:
			// A paid continue opens the Unity screen with the saved scenario and stops the menu
			// music; an unpaid one opens the roadmap at the continue position.
			if (PAID == topContinuePaymentFlag) {
				// 課金済
				intent = ViewEnum.UNITY.getIntent(getApplicationContext());
				intent.putExtra("put_extra_gstory_type_id", topContinueScenarioGstory);
				intent.putExtra("put_extra_scenario_id", topContinueScenarioId);
				ApiMediaMgr.stopMenuModeBGM();
			} else {
				// 課金未
				intent = ViewEnum.ROADMAP.getIntent(getApplicationContext());
				intent.putExtra("put_extra_from_activity", ViewEnum.HOME);
				intent.putExtra("put_extra_from_continued", true);
				intent.putExtra("put_extra_genre_id", topContinueGenreId);
				intent.putExtra("put_extra_season_chara_id", topContinueSeasonCharaId);
				intent.putExtra("put_extra_season_id", topContinueSeasonId);
			}
			break;
		case R.id.button_home_substory:
			intent = ViewEnum.STORY_SELECT.getIntent(getApplicationContext());
			// The substory screen is always opened for season 4.
			intent.putExtra("put_extra_season_id", 4);
			break;
		case R.id.button_home_option:
			intent = ViewEnum.SETTING.getIntent(getApplicationContext());
			break;
		case R.id.button_home_help:
			intent = ViewEnum.HELP.getIntent(getApplicationContext());
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Hides the overlay frame, detaches it from the top container and clears the field so
	 * closeNewsPage can tell it is gone.
	 */
	protected void removeInflater() {
		frameLayoutNews.setVisibility(UnityPlayerProxyActivitya.a);
		frameLayoutTop.removeView(frameLayoutNews);
		frameLayoutNews = null;
	}
	
	protected void setActivity(Activity activity){
		mainActivity = activity;
	}

	/**
	 * Inflates a new overlay each time without a parent and then adds it to the top container;
	 * removeInflater undoes both steps.
	 */
	protected void setInflater() {
		frameLayoutNews = (FrameLayout) LayoutInflater.from(ViewHOME.this).inflate(R.layout.internal_webview, null);
		frameLayoutTop.addView(frameLayoutNews);
		frameLayoutNews.setVisibility(View.VISIBLE);
	}
	
	protected void setOpenBrowserUrl(String url){
		openBrowserUrl = url;
	}
	
	protected void setPrologueScenarioId(int id){
		prologueScenarioId = id;
	}
	
	protected void setPrologueTypeId(int id){
		prologueTypeId = id;
	}
	
	protected void setTopBannerImageLink(String url){
		topGuideImageUrl = url;
	}

	protected void setTopBannerImagePath(String path){
		topGuideImagePath = path;
	}
	
	protected void setTopContinueGenreId(int topContinueGenreId) {
		this.topContinueGenreId = topContinueGenreId;
	}

	protected void setTopContinuePaymentFlag(int topContinuePaymentFlag) {
		this.topContinuePaymentFlag = topContinuePaymentFlag;
	}

	protected void setTopContinueScenarioGstory(int topContinueScenarioGstory) {
		this.topContinueScenarioGstory = topContinueScenarioGstory;
	}

	protected void setTopContinueScenarioId(int topContinueScenarioId) {
		this.topContinueScenarioId = topContinueScenarioId;
	}

	protected void setTopContinueScenarioName(String topContinueScenarioName) {
		this.topContinueScenarioName = topContinueScenarioName;
	}

	protected void setTopContinueSeasonCharaId(int topContinueSeasonCharaId) {
		this.topContinueSeasonCharaId = topContinueSeasonCharaId;
	}

	protected void setTopContinueSeasonId(int topContinueSeasonId) {
		this.topContinueSeasonId = topContinueSeasonId;
	}

	protected void setTopDlLastUpdateDate(int topDlLastUpdateDate) {
		this.topDlLastUpdateDate = topDlLastUpdateDate;
	}

	protected void setTopNewsDisplayFileName(String topNewsDisplayFileName) {
		this.topNewsDisplayFileName = topNewsDisplayFileName;
	}

	protected void setTopNewsDisplayFlag(int topNewsDisplayFlag) {
		this.topNewsDisplayFlag = topNewsDisplayFlag;
	}

	/**
	 * The given duration is used as a start delay, while the fade itself always lasts 500 ms; a
	 * view that already has an animation is left alone.
	 */
	protected void startFadeIn(View imageView, int animationDuration) {
		if (imageView.getAnimation() == null) {
			AlphaAnimation fade = new AlphaAnimation(0.0F, 1.0F);
			fade.setDuration(500L);
			fade.setStartOffset(animationDuration);
			imageView.startAnimation(fade);
		}
	}

	/**
	 * The type is Animation.RELATIVE_TO_SELF, so fromXValue and fromYValue are multiples of the
	 * view's own width and height. For example, fromXValue = 3 starts three widths to the right and
	 * slides to rest; fromYValue = 2 starts two heights below.
	 */
	protected void startSlide(View view, float fromXValue, float fromYValue, int animationDuration) {
		// As in startFadeIn, animationDuration is a start delay and the slide itself lasts 350 ms.
		if (view.getAnimation() == null) {
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXValue,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, fromYValue, Animation.RELATIVE_TO_SELF, 0);
			animation.setDuration(350L);
			animation.setStartOffset(animationDuration);
			view.startAnimation(animation);
		}
	}


	/**
	 * Chooses a press effect by comparing the view with fixed slots. Views without a drawable, and
	 * the banner slot, get no effect, and campaign touches go to FuncCampaign.
	 */
	@Override
	public void touchAction(View view, MotionEvent motion) {
		Animation animation = null;

		if (((ImageButton) view).getDrawable() == null) {

		}else{
			// ボタン別のアニメーション
			if (view == imageButton[EACH_LINK]) {

			} else if (view == imageButton[CAMPAIGN]) {
				FuncCampaign.touchAction(view, motion, getApplicationContext());
			} else if (view == imageButton[NEWS]){
				if(newsImgData != null){
					if (MotionEvent.ACTION_DOWN == motion.getAction()) {
						animation = AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.button_effect_start_small);
						view.startAnimation(animation);
					} else if (MotionEvent.ACTION_UP == motion.getAction()) {
						animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_small);
						view.startAnimation(animation);
					}
				}
			} else if (view == imageButton[CONTINUE]) {
				if (MotionEvent.ACTION_DOWN == motion.getAction()) {
					animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_small);
					view.startAnimation(animation);
				} else if (MotionEvent.ACTION_UP == motion.getAction()) {
					animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_small);
					view.startAnimation(animation);
				}
			} else {
				// Any other menu button found in the array gets the large press effect on down and
				// up; other touch actions start nothing.
				for (int i = 0; i < imageButton.length; i++) {
					if (view == imageButton[i]) {
						if (MotionEvent.ACTION_DOWN == motion.getAction()) {
							animation = AnimationUtils.loadAnimation(getApplicationContext(),
									R.anim.button_effect_start_large);
							view.startAnimation(animation);
						} else if (MotionEvent.ACTION_UP == motion.getAction()) {
							animation = AnimationUtils.loadAnimation(getApplicationContext(),
									R.anim.button_effect_end_large);
							view.startAnimation(animation);
						}
					}
				}
			}

		}
	}

	/**
	 * Opens the address picked by the action code in an external viewer as a new task, then ends
	 * this screen together with the Unity part.
	 */
	@Override
	public void webConnectDialogAction(int type) {
		String addressUrl = null;
		Intent intent = null;
		switch (type) {
		case ACTION_KOI_CATALOG:
			addressUrl = "http://catalog.example/each/index/?accd=1568";
			break;
		case ACTION_BANNER:
			addressUrl = getTopBannerImageLink();
			break;
		case ACTION_OPEN_BROWSER:
			addressUrl = getOpenBrowserUrl();
			break;
		}
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(addressUrl));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		multiStartActivity(intent);
		finishIncludeUnity();
	}
	
	/*
	 * 
	 * 強制アップデート確認チェック取り込み
	 */
	private class ViewCheckAppliStatus extends AsyncTask<Void, Integer, Boolean> {

		/**
		 * The Boolean result is always false and onPostExecute does not read it; the outcome is
		 * carried in forceUpdateFlag and maintenanceFlag.
		 */
		@Override
		protected Boolean doInBackground(Void... arg) {
			ApiTraceLog.LogD(getApplicationContext(), "doInBackground：START");

			forceUpdateVersionCheck();
			
			ApiTraceLog.LogD(getApplicationContext(), "doInBackground：END");
			return false;
		}

		/*
		 * 
		 * 強制アップデートダイアログ表示
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean param) {
			// Maintenance is checked first, so a response with both flags at 1 goes to the
			// maintenance screen and the update dialog is never shown.
			ApiTraceLog.LogD(getApplicationContext(), "onPostExecute：START");
			if (!appliEndFlag) {
				if (maintenanceFlag == 1) {
					// アプリが終了していないかつ掲載フラグがONの場合、メンテナンス画面へ遷移
					removeCustomIndicator();
					Intent maintenanceIntent = ViewEnum.MAINTENANCE.getIntent(getApplicationContext());
					startActivity(maintenanceIntent);
					finishIncludeUnity();
				} else if (forceUpdateFlag == 1) {
					// アプリが終了していない、掲載フラグがOFF、アップデートフラグがONの場合、強制アップデートダイアログ表示
					removeCustomIndicator();
					publishProgress(new Integer[] { UnityPlayerProxyActivitya.P });
				} else {
					// アプリが終了していない、掲載フラグがOFF、アップデートフラグがOFFの場合、画面遷移
					doConnectTop();
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "onPostExecute：END");
		}

		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), "onPreExecute：START");
			// カスタムインジケーターを表示
			setCustomIndicator();
			ApiTraceLog.LogD(getApplicationContext(), "onPreExecute：END");
		}

		@Override
		protected void onProgressUpdate(Integer[] flag) {
			ApiTraceLog.LogD(getApplicationContext(), "onProgressUpdate：START");
			// Only codes above a threshold reach callDialog, and callDialog itself ignores codes
			// outside its five cases.
			if (flag[0].intValue() > UnityPlayerProxyActivitya.x) {
				callDialog(flag[0]);
			}
			ApiTraceLog.LogD(getApplicationContext(), "onProgressUpdate：END");
		}

		/*
		 * 
		 * 強制アップデート時のダイアログ表示処理
		 */
		protected void callDialog(Integer flag) {
			switch (flag.intValue()) {
			case FU_DIALOG_CONNECT_RETRY:
				ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY, define.COMMON_YES,
						define.COMMON_NO, new AppliRetryDialogOnClickListener());
				break;
			case FU_DIALOG_CONNECT_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case FU_DIALOG_APPLI_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case FU_DIALOG_DATA_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case FU_DIALOG_FORCE_UPDATE:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.FORCEUPDATE_MSG, define.COMMON_OK,
						new ForceUpdateDialogOnClickListener());
				break;
			}
		}
		
		/*
		 * 
		 * バージョンチェック用データ取得
		 */
		private void forceUpdateVersionCheck(){
			// The same code is posted for both JSON and IO failures, so the two give the same
			// dialog.
			int dataErrorCode = UnityPlayerProxyActivitya.O;
			ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：START");
			while (true) {
				try {
					byte[] data = ApiDlGetStatus.getAppliStatus(getApplicationContext());
					if (data != null) {
						ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：GET DATA");
						if (readCallBackVersionData(data) == true) {
							ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：RESOLVE DATA");
							break;
						} else {
							ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：NOT RESOLVE DATA");
							publishProgress(new Integer[] { UnityPlayerProxyActivitya.U });
						}
					} else {
						ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：CONNECT ERROR");
						// As in the other tasks, the retry prompt turns into the connect error
						// once connectRetryCount has reached 4.
						if (connectRetryCount == 4) {
							publishProgress(new Integer[] { UnityPlayerProxyActivitya.N });
						} else {
							publishProgress(new Integer[] { UnityPlayerProxyActivitya.M });
						}
					}
				} catch (JSONException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					publishProgress(new Integer[] { dataErrorCode });
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					publishProgress(new Integer[] { dataErrorCode });
				}

				// The loop also stops when waitDialog() returns false; the flags then keep their
				// previous values, which start at 0.
				if (waitDialog() == false) {
					break;
				}
			}
			
		}

		/*
		 * 
		 * バージョンデータ解析
		 */
		protected boolean readCallBackVersionData(byte[] bytesBuffer) throws UnsupportedEncodingException,
				JSONException {
			// Any decoded object counts as success, and a missing flag key reads as 0; only a null
			// decode result returns false.
			boolean ret = false;
			JSONObject jsonObject = ApiCreateWiget.returnEncodingCode(bytesBuffer);
			if (jsonObject != null) {
				forceUpdateFlag = jsonObject.optInt(define.UPDATEFLAG_PARAM);
				ApiTraceLog.LogV(getApplicationContext(), "************getStatus************");
				ApiTraceLog.LogV(getApplicationContext(), "forceUpdateFlag:" + forceUpdateFlag);
				ApiTraceLog.LogV(getApplicationContext(), "*********************************");
				// Debuggable builds never read the maintenance flag, so it stays 0 and the
				// maintenance screen cannot open there.
				if (!ApiTraceLog.isDebuggable(getApplicationContext())) {
					maintenanceFlag = jsonObject.optInt(define.MAINTENANCE_PARAM);
				}
				ApiTraceLog.LogV(getApplicationContext(), "************getStatus************");
				ApiTraceLog.LogV(getApplicationContext(), "maintenanceFlag:" + maintenanceFlag);
				ApiTraceLog.LogV(getApplicationContext(), "*********************************");
				ret = true;
			}
			return ret;
		}

		/**
		 * Handles the single OK button of the forced-update dialog by sending the user to the
		 * app's store page.
		 */
		private class ForceUpdateDialogOnClickListener extends ApiDialogClickListener {

			/*
			 * 
			 * 強制アップデート確認
			 */
			@Override
			protected void clickPositive(DialogInterface dialog, int which) {
				removeCustomIndicator();
				// ストアに飛ばす処理
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.renralia.g.tokso"));
				// The store page opens as a new task, after which this screen ends together with
				// the Unity part.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				multiStartActivity(intent);
				finishIncludeUnity();

			}

			/**
			 * No action here, so declining neither opens the store nor ends the screen.
			 */
			@Override
			protected void clickNegative(DialogInterface dialog, int which) {
			}
		}
	}
}
