/*
 * Exercises the home screens under Robolectric against the game server: the first home with its
 * tutorial buttons, the news page, the popup window and the popup banner laid over the home, each
 * button and link, the status replies, and the back key. setUp saves a uid, names and the
 * first-download flag, runs FuncCheckProvide.exexute and clears the popup window connect flag, so
 * each test starts like a fresh launch. The helpers open or home build ViewHOMEPopUpWindow and
 * wait for its buttons, overlay checks a page laid over it, and the Act values tap, yes, follow
 * and news describe a user's act that a row table replays, one fresh home per row.
 */
package com.renralia.activity.implement;

import static com.renralia.HostSupport.nextDialog;
import static com.renralia.HostSupport.pressYes;
import static com.renralia.HostSupport.text;
import static com.renralia.HostSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralia.HostSupport;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiPreferences;
import com.renralia.function.FuncCheckProvide;
import com.renralia.function.FuncMultiBanner;
import com.renralia.function.FuncPreferences;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;
import com.renralia.server.GameServer;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home (ViewHOMEPopUpWindow ← ViewHOMEMultiBanner ← ViewHOME) and its tutorial, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ViewHOMETest {

	/**
	 * The saved uid; the news address and the campaign link both carry it.
	 */
	private static final String UID = "tk00000099";
	/**
	 * NEWS is the exact address the news WebView must have loaded.
	 */
	private static final String BASE = "http://localhost:18080/tokso/v3/ggl", NEWS = BASE + "/html/news01.html?dlap_uid=" + UID;
	/**
	 * Robolectric's application, used for preferences.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		HostSupport.setUp();
		ApiPreferences.saveAplUid(context, UID);
		ApiPreferences.savePlayLastName(context, "山田");
		ApiPreferences.savePlayFirstName(context, "花子");
		ApiPreferences.saveFirstDownloadFlag(context);
		FuncCheckProvide.exexute(context);
		FuncPreferences.savePopupWindowConnectFlg(context, false); // a new start, as ViewStart sets it
	}

	@Test
	public void tutorialOpensThePrologueThenTheRoadMapGuide() throws Exception {
		// Without the tutorial flags the download ends on ViewHOMEFirst instead of the home.
		Activity first = next(Robolectric.buildActivity(ViewDL.class).setup().get());
		assertEquals(ViewHOMEFirst.class, first.getClass());
		// The prologue button opens Unity on story 110, scenario 1101.
		Intent unity = press(first, R.id.buttonTutoPrologue);
		assertEquals("VLViewUnityActivity 110 1101", name(unity) + " " + unity.getIntExtra("put_extra_gstory_type_id", 0)
				+ " " + unity.getIntExtra("put_extra_scenario_id", 0));
		// Opening the first home also stored the update value that the status reply carries.
		assertEquals(20240401, ApiPreferences.loadUpdateDate(context));
		first = Robolectric.buildActivity(ViewHOMEFirst.class, ViewEnum.HOME_FIRST.getIntent(context)).setup().get();
		// A fresh first home is built because pressing the prologue left the earlier one behind.
		assertEquals("ViewRoadMap", name(press(first, R.id.buttonTutoStorySelect)));

		// a status reply that does not decode is an error, not a prologue 0
		GameServer.override("appli_get_status_eco2.cgi", " ");
		first = Robolectric.buildActivity(ViewHOMEFirst.class, ViewEnum.HOME_FIRST.getIntent(context)).setup().get();
		AlertDialog error = nextDialog(null);
		assertEquals(define.APPLI_ERROR, text(error));
		pressYes(error);
		// The error dialog's yes goes to the error screen.
		assertEquals("VLViewErrorActivity", name(shadowOf(first).getNextStartedActivity()));
	}

	@Test
	public void homeAfterTheFirstDownloadShowsNewsPopupWindowOncePerStartButtonsAndPopupBannerOncePerSpan() throws Exception {
		// With both tutorials done and the update value saved, the download ends on the popup
		// window home.
		ApiPreferences.saveTutorialPrologueFlg(context, true);
		ApiPreferences.saveTutorialRoadmapFlg(context, true);
		ApiPreferences.saveUpdateDate(context, 20240401);
		Activity home = next(Robolectric.buildActivity(ViewDL.class).setup().get());
		assertEquals(ViewHOMEPopUpWindow.class, home.getClass());
		// The news page is laid over the home first; closing it removes its WebView, and then the
		// popup window page appears.
		overlay(home, R.id.newsWebView, NEWS, "新しいストーリー");
		home.findViewById(R.id.buttonClose).performClick();
		assertNull(home.findViewById(R.id.newsWebView));
		overlay(home, R.id.PopupWindowWebView, BASE + "/cgi-bin/appli/view_popup_window.cgi?popup_window_id=1", "シーズン2が");
		// The popup banner stays out while the popup window is shown.
		assertNull(home.findViewById(R.id.popup_banner));
		home.findViewById(R.id.buttonClosePopupWindow).performClick();
		assertNull(home.findViewById(R.id.PopupWindowWebView));
		// Once both overlays are closed, every home button and the continue text are visible.
		for (int id : new int[] {R.id.button_home_story, R.id.buuton_home_procon, R.id.button_home_substory, R.id.button_home_help,
				R.id.button_home_option, R.id.button_home_news, R.id.button_home_campaign, R.id.button_home_eachlink2,
				R.id.button_home_eachlink3, R.id.text_home_continue, R.id.image_home_play}) {
			assertEquals(home.getResources().getResourceEntryName(id), View.VISIBLE, home.findViewById(id).getVisibility());
		}
		// The continue text comes from the status reply.
		assertEquals("第2話", ((TextView) home.findViewById(R.id.text_home_continue)).getText().toString());

		// the same start: no popup window asked for, the popup banner (slot 4) instead
		int asked = GameServer.requests().size();
		// Everything requested from here on belongs to the second home.
		Activity second = home();
		// No request in that span asks for the popup window.
		assertTrue(GameServer.requests().subList(asked, GameServer.requests().size()).stream().noneMatch(r -> r.contains("popupwindow")));
		assertNotNull(((ImageView) second.findViewById(R.id.popup_banner)).getDrawable());
		// browser_back closes the popup banner and removes its view.
		second.findViewById(R.id.browser_back).performClick();
		assertNull(second.findViewById(R.id.popup_banner));

		// the next start: the news again, no popup window (shown), no popup banner (within pop_disp_span hours)
		ApiPreferences.saveAppliNewsFlag(context, 0);
		// Clearing the connect flag marks a new start, so the news is shown again.
		FuncPreferences.savePopupWindowConnectFlg(context, false);
		Activity third = open();
		overlay(third, R.id.newsWebView, NEWS, "新しいストーリー");
		assertNull(third.findViewById(R.id.popup_banner));
		third.findViewById(R.id.buttonClose).performClick();
		assertNull(third.findViewById(R.id.PopupWindowWebView));
		assertEquals(View.VISIBLE, third.findViewById(R.id.button_home_story).getVisibility());
	}

	@Test
	public void eachButtonAndLinkOpensItsScreen() throws Exception {
		ApiPreferences.saveTutorialPrologueFlg(context, true);
		ApiPreferences.saveTutorialRoadmapFlg(context, true);
		ApiPreferences.saveUpdateDate(context, 20240401);
		// These preferences mark the news, the popup window and the banner as already shown before
		// each row builds its home.
		ApiPreferences.saveAppliNewsFlag(context, 1);
		FuncPreferences.savePopupWindow(context, ",1");
		FuncMultiBanner.setDispPopupBanner(context);
		// The download is run once only so that the image files exist; its home is finished and
		// not used.
		next(Robolectric.buildActivity(ViewDL.class).setup().get()).finish(); // the downloaded files
		// A single season in the reply makes the story button go straight to that season's road
		// map instead of the season select.
		Runnable oneSeason = () -> GameServer.override("appli_get_season_eco.cgi", "{\"season\":{\"00\":{\"file_name\":\"season_01.png\","
				+ "\"sort_number\":1,\"m_season_id\":1,\"display_flag\":1,\"new_flag\":0,\"new_gstory_type_id\":0}}}");
		// A status with continue_payment_flag 0 makes the continue button open the road map at the
		// saved season, genre and character.
		Runnable unpaid = () -> GameServer.override("appli_get_status_eco2.cgi",
				"{\"continue_payment_flag\":0,\"continue_season_id\":2,\"continue_genre_id\":3,\"continue_season_chara_id\":2}");
		// [before the home opens,] the user's act, the screen (or the browser's address), its extras
		Object[][] rows = {
			{tap(R.id.button_home_story), "SeasonSelectActivity", "put_extra_from_activity", ViewEnum.HOME,
				"put_extra_season_id", Map.of("00", "1", "01", "2", "02", "4")},
			{oneSeason, tap(R.id.button_home_story), "ViewRoadMap", "put_extra_season_id", 1, "put_extra_genre_id", 1, "put_extra_season_chara_id", 1},
			{tap(R.id.buuton_home_procon), "VLViewUnityActivity", "put_extra_gstory_type_id", 111, "put_extra_scenario_id", 1112},
			{unpaid, tap(R.id.buuton_home_procon), "ViewRoadMap", "put_extra_from_continued", true, "put_extra_season_id", 2,
				"put_extra_genre_id", 3, "put_extra_season_chara_id", 2},
			{tap(R.id.button_home_substory), "ViewStorySelectSeason", "put_extra_season_id", 4},
			{tap(R.id.button_home_option), "ViewSetting"},
			{tap(R.id.button_home_help), "ViewHelp"},
			{yes(tap(R.id.button_home_eachlink2)), BASE + "/html/banner_2.html"},
			{(Runnable) () -> FuncPreferences.savePopupbannerDispDate(context, 0), yes(tap(R.id.eachlink)), BASE + "/html/banner_4.html"},
			{(Runnable) () -> FuncMultiBanner.setProvide(context, false), yes(tap(R.id.button_home_eachlink)), BASE + "/html/banner_1.html"},
			{news("シーズン2へ"), "ViewRoadMap", "put_extra_from_news", true, "put_extra_season_id", 2,
				"put_extra_genre_id", 2, "put_extra_season_chara_id", 2},
			{news("番外編へ"), "ViewStoryIntroductionExtraAddScene", "put_extra_season_id", 4,
				"put_extra_gstory_type_id", 413, "put_extra_story_intro_back", 1},
			{news("過去のお知らせ"), "ViewWebGeneric"},
			{news("詳しく見る"), "ViewWebFullView", "put_extra_full_view_url",
				BASE + "/html/news_detail.html?full_view=ON"},
			{yes(news("公式サイト")), "http://www.renralia.test/"},
			{follow(R.id.button_home_campaign, BASE + "/cgi-bin/appli/view_campaign.cgi?&dlap_uid=" + UID, "ホームへ"),
				"ViewHOMEPopUpWindow"},
		};
		// A row may start with a Runnable that prepares the server or the preferences; a is 1
		// then, which shifts the act, the target and the extras by one cell.
		for (Object[] row : rows) {
			int a = row[0] instanceof Runnable ? 1 : 0;
			if (a == 1) {
				((Runnable) row[0]).run();
			}
			// Each row gets a fresh home, since most acts finish it.
			Activity home = home();
			((Act) row[a]).on(home);
			Intent next = shadowOf(home).getNextStartedActivity();
			assertNotNull((String) row[a + 1], next);
			// An intent without a component is a browser view, so its address is compared;
			// otherwise the short class name is.
			assertEquals(row[a + 1], next.getComponent() == null ? next.getDataString() : name(next));
			for (int i = a + 2; i < row.length; i += 2) {
				assertEquals(row[a + 1] + " " + row[i], row[i + 1], next.getExtras().get((String) row[i]));
			}
			// Every act except the story button with several seasons also finishes the home.
			assertTrue((String) row[a + 1], home.isFinishing() == !"SeasonSelectActivity".equals(row[a + 1]));
			// Undoes the row's overrides and restores the banner offer that one row turns off, so
			// no row leaks into the next.
			GameServer.reset();
			FuncMultiBanner.setProvide(context, true);
		}
	}

	@Test
	public void statusRepliesUpdateDialogMaintenanceAndNewerDataFirstDownload() throws Exception {
		// The stored update value is older than the one in the status reply, so a status with
		// neither flag set starts a new download in ViewDL.
		ApiPreferences.saveUpdateDate(context, 20240331);
		GameServer.override("appli_check_status.cgi", "{\"update_flag\":1,\"maintenance_flag\":0}");
		Activity home = open();
		AlertDialog dialog = nextDialog(null);
		assertEquals(define.FORCEUPDATE_MSG, text(dialog));
		pressYes(dialog);
		// yes on the force update dialog opens the app's Play Store page.
		assertEquals("https://play.google.com/store/apps/details?id=com.renralia.g.tokso", shadowOf(home).getNextStartedActivity().getDataString());

		for (String status : new String[] {"{\"update_flag\":1,\"maintenance_flag\":1}", "{\"update_flag\":0,\"maintenance_flag\":0}"}) {
			GameServer.override("appli_check_status.cgi", status);
			Activity closed = open();
			assertTrue(waitUntil(closed::isFinishing, 20000));
			// When both flags are set, maintenance wins over the update.
			assertEquals(status.contains("maintenance_flag\":1") ? "ViewWebMaintenance" : "ViewDL", name(shadowOf(closed).getNextStartedActivity()));
		}
		// The value from the status reply has replaced the older one saved above.
		assertEquals(20240401, ApiPreferences.loadUpdateDate(context)); // the status' last_update
	}

	@Test
	public void backKeyAsksToEndTheApp() throws Exception {
		ApiPreferences.saveUpdateDate(context, 20240401);
		ApiPreferences.saveAppliNewsFlag(context, 1);
		Activity home = home();
		// The back key only asks, so the home keeps running until yes is pressed.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = nextDialog(null);
		assertEquals(define.COMMON_END, text(dialog));
		assertFalse(home.isFinishing());
		pressYes(dialog);
		assertTrue(home.isFinishing());
	}

	/**
	 * One user act on a home screen; it may throw, so acts can wait and assert.
	 */
	private interface Act {
		void on(Activity home) throws Exception;
	}

	/**
	 * A plain click on the view with this id.
	 */
	private static Act tap(int id) {
		return home -> home.findViewById(id).performClick();
	}

	/** The act, then "yes" on the website dialog it shows. */
	private static Act yes(Act act) {
		// Runs the act first, since the website dialog only appears after it.
		return home -> {
			act.on(home);
			AlertDialog dialog = nextDialog(null);
			assertEquals(define.EXPRESSION_WEBSITE_MSG, text(dialog));
			pressYes(dialog);
		};
	}

	/** Opens the page with the button and follows its link with this label. */
	private static Act follow(int button, String page, String label) {
		// Clicks the button, checks the page laid over the home, then finds the anchor whose text
		// is exactly the label in a separate fetch of that page. The link goes to the WebView
		// client as a tap would.
		return home -> {
			home.findViewById(button).performClick();
			// Empty text always matches, so only the address is checked here.
			WebView web = overlay(home, R.id.newsWebView, page, "");
			Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + label + "</a>").matcher(fetch(page));
			assertTrue(label, link.find());
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
		};
	}

	private static Act news(String label) {
		return follow(R.id.button_home_news, NEWS, label);
	}

	/** The page laid over the home: its address and a text the stand-in serves there. */
	private static WebView overlay(Activity home, int id, String url, String text) throws Exception {
		assertTrue(waitUntil(() -> home.findViewById(id) != null, 20000));
		WebView web = home.findViewById(id);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(fetch(url).contains(text));
		return web;
	}

	/**
	 * Builds the home without waiting, for cases that end in a dialog or leave the screen early.
	 */
	private Activity open() {
		return Robolectric.buildActivity(ViewHOMEPopUpWindow.class, ViewEnum.HOME.getIntent(context)).setup().get();
	}

	/**
	 * A home whose story button is visible, which means its startup requests have been answered.
	 */
	private Activity home() {
		Activity home = open();
		assertTrue(waitUntil(() -> home.findViewById(R.id.button_home_story).getVisibility() == View.VISIBLE, 20000));
		return home;
	}

	/** Waits for the button, presses it: the screen it opens. */
	private static Intent press(Activity activity, int id) {
		// The button's visibility is awaited, since the button may show only after a request is
		// answered.
		View button = activity.findViewById(id);
		assertTrue(waitUntil(() -> button.getVisibility() == View.VISIBLE, 20000));
		button.performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The screen the activity opens next, started with its intent. */
	private static Activity next(Activity activity) throws Exception {
		// A one-cell array lets the lambda keep the intent it took off the queue, because a second
		// call would return the next one.
		Intent[] next = new Intent[1];
		assertTrue(waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 30000));
		// Builds the started class with its intent, so the next screen runs as the app would start
		// it.
		return Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0])
				.setup().get();
	}

	private static String name(Intent intent) {
		// Drops everything up to the last dot, so com.renralia.activity.implement.ViewRoadMap
		// gives ViewRoadMap.
		return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	private static String fetch(String url) throws Exception {
		// Fetches a page directly and decodes it as UTF-8, because the WebView does not expose the
		// content it loaded.
		return new String(HostSupport.get(url), StandardCharsets.UTF_8);
	}
}
