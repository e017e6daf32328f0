/*
 * Checks each web screen's WebView against the pages served at BASE. Each SCREENS row names a
 * ViewEnum, its intent extras, the WebView id, the expected page path, and the expected outcome of
 * each link on that page. The link test fetches the page over HTTP, pulls out the href values with
 * a regex, and feeds each one to the WebViewClient of a freshly opened screen. It sorts the result
 * into a reload, a save dialog, a mail intent, a store intent, or the next-screen text from
 * MenuScreensTest.next. Other tests cover the transfer link saving an older uid, the
 * retry-then-error path for failed loads, and the continue page opening the road map.
 */
package com.renralia.activity.implement;

import static com.renralia.activity.implement.MenuScreensTest.next;
import static com.renralia.activity.implement.MenuScreensTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.HostSupport;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiPreferences;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;
import com.renralia.server.GameServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The web screens against the stand-in: each loads its page (with the uid where its URL has one),
 * and each link of that page reaches its screen; a failing page offers retry, then the error screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	/**
	 * Every expected page URL is this prefix plus the row's path; the FULL_VIEW row also passes a
	 * full URL built from it as an extra.
	 */
	private static final String BASE = "http://localhost:18080/tokso/v3/ggl";
	private static final String UID = "tk00000042";
	/**
	 * This extra key tells the personal-info screen where it was opened from; the mail_setting and
	 * mail_preread rows expect different next screens from the same page.
	 */
	private static final String MAIL_BACK = "put_extra_personal_info_back";

	/** screen, extras, its WebView, the page (BASE + ...), what each link of the page does, in order */
	private static final Object[][] SCREENS = {
		{ ViewEnum.EXPLAIN_PLAYING, x(), R.id.explainPlayingWebView, "/cgi-bin/inquire/view_question.cgi?tf=question_1",
			"HELP", "HOME" },
		{ ViewEnum.OTHER_FAQ, x(), R.id.otherFaqWebView, "/cgi-bin/inquire/view_question.cgi?tf=question_2&dlap_uid=" + UID,
			"FAQ", "HELP", "load", "HOME" },
		{ ViewEnum.INQUIRE, x(), R.id.otherFaqWebView, "/cgi-bin/inquire/view_inquire.cgi?dlap_uid=" + UID,
			"HELP", "SETTING", "HOME" },
		{ ViewEnum.PERSONAL_INFO, x(MAIL_BACK, "mail_setting"), R.id.personalInfoWebView,
			"/cgi-bin/inquire/view_question.cgi?tf=mailregist_privacy", "MAIL_RESIST(gstory_type_id=0,scenario_id=0)", "HOME" },
		{ ViewEnum.PERSONAL_INFO, x(MAIL_BACK, "mail_preread", "put_extra_gstory_type_id", 211, "put_extra_scenario_id", 2111),
			R.id.personalInfoWebView, "/cgi-bin/inquire/view_question.cgi?tf=mailregist_privacy",
			"MAIL_RESIST_PREREAD(gstory_type_id=211,scenario_id=2111)", "HOME" },
		{ ViewEnum.MAINTENANCE, x(), R.id.maintenanceWebView, "/cgi-bin/appli/view_maintenance.cgi", "load", "HOME" },
		{ ViewEnum.FULL_VIEW, x("put_extra_full_view_url", BASE + "/html/campaign_detail.html?full_view=ON"), R.id.fullWebView,
			"/html/campaign_detail.html?full_view=ON", "save", "market", "HOME" },
		{ ViewEnum.GENERICWEB, x(), R.id.fullWebView, "/cgi-bin/appli/view_pg.cgi?tf=popup_backnumber&amp",
			"load", "HOME(from_activity=GENERICWEB)" },
		{ ViewEnum.CORRELATION, x("put_extra_season_id", 2, "put_extra_season_chara_id", 3, "put_extra_genre_id", 4),
			R.id.fullWebView, "/cgi-bin/appli/view_relation_chara.cgi?tf=relation_chara&dlap_uid=" + UID,
			"ROADMAP(from_Correlation=true,from_activity=CORRELATION,genre_id=4,season_chara_id=3,season_id=2)", "load" },
		{ ViewEnum.TRANSFER, x(), R.id.transferWebView, "/cgi-bin/appli/view_user_transfer.cgi?dlap_uid=" + UID,
			"mail", "SETTING", "HOME" },
	};

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Varargs gathers the alternating extra keys and values into the row's second column; x() with
	 * no arguments gives an empty array.
	 */
	private static Object[] x(Object... keysAndValues) {
		return keysAndValues;
	}

	@Before
	public void setUp() {
		HostSupport.setUp();
		ApiPreferences.saveAplUid(ctx, UID);
	}

	private static WebView web(Activity screen, Object[] row) {
		return screen.findViewById((Integer) row[2]);
	}

	private static boolean follow(Activity screen, Object[] row, String url) {
		WebView web = web(screen, row);
		// Calls the screen's own WebViewClient directly; true means the client took the URL itself
		// instead of letting the WebView load it.
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	private static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// A status other than 200 fails the test, with the URL as the message, before the body is
		// read.
		assertEquals(url, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			// The whole body is read at once and decoded as UTF-8.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static List<String> links(String page) {
		List<String> links = new ArrayList<>();
		// Only double-quoted href values are found, in page order, and that order must match the
		// outcome columns from index 4 on.
		Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
		while (m.find()) {
			links.add(m.group(1));
		}
		return links;
	}

	@Test
	public void eachScreenLoadsItsPageAndItsLinksReachTheirScreens() throws Exception {
		for (Object[] row : SCREENS) {
			Activity screen = open((ViewEnum) row[0], (Object[]) row[1]);
			String page = shadowOf(web(screen, row)).getLastLoadedUrl();
			assertEquals(BASE + row[3], page);
			List<String> links = links(get(page));
			// Columns 0 to 3 are fixed, so a row with n outcome strings expects n links; the
			// OTHER_FAQ row, for example, has 8 columns and so 4 links.
			assertEquals(row[0] + " " + links, row.length - 4, links.size());
			for (int i = 0; i < links.size(); i++) {
				String link = links.get(i);
				// Each link gets a new screen, so an earlier link's navigation or finish cannot
				// affect this one.
				screen = open((ViewEnum) row[0], (Object[]) row[1]);
				// The latest dialog is remembered, so a dialog opened by the link can be told
				// apart from an older one.
				AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
				assertTrue(follow(screen, row, link));
				HostSupport.idle();
				String did = next(screen);
				// The checks run in this order: if the WebView itself loaded the link, the outcome
				// is load whatever next returned, ahead of save, mail and market.
				if (link.equals(shadowOf(web(screen, row)).getLastLoadedUrl())) {
					did = "load";
				} else if (ShadowAlertDialog.getLatestAlertDialog() != before
						&& HostSupport.text(ShadowAlertDialog.getLatestAlertDialog()).equals(define.IMG_SAVE_TITLE)) {
					did = "save";
				} else if (did.equals(Intent.ACTION_SENDTO + " " + link) && screen.isFinishing()) {
					did = "mail";
				} else if (did.equals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/details?id=com.renralia.g.tokso")) {
					did = "market";
				}
				// Outcome i sits in column 4 + i; the failure message names the screen and the
				// link.
				assertEquals(row[0] + " " + link, row[4 + i], did);
			}
		}
	}

	@Test
	public void theTransferLinkSavesTheOldUidWhichLaterRequestsCarry() throws Exception {
		// A fresh uid is created on the server and read from the data00 object of the JSON reply;
		// it serves as the old device's uid.
		String old = new JSONObject(get(BASE + "/cgi-bin/appli/appli_user_id_create.cgi"))
				.getJSONObject("data00").getString("dlap_uid");
		// The last row is TRANSFER, used here only for its WebView id.
		Object[] row = SCREENS[SCREENS.length - 1];
		Activity transfer = open(ViewEnum.TRANSFER);
		// the page's form: the old device's code
		String link = links(get(shadowOf(web(transfer, row)).getLastLoadedUrl() + "&code=" + old)).get(0);
		assertFalse(follow(transfer, row, link)); // the WebView loads the result page itself
		// After the link, the saved uid is the old one, and INQUIRE's page URL is expected to
		// carry it.
		assertEquals(old, ApiPreferences.loadAplUid(ctx));
		Activity inquire = open(ViewEnum.INQUIRE);
		assertEquals(BASE + "/cgi-bin/inquire/view_inquire.cgi?dlap_uid=" + old,
				shadowOf((WebView) inquire.findViewById(R.id.otherFaqWebView)).getLastLoadedUrl());
	}

	@Test
	public void aFailingPageOffersRetryFiveTimesThenTheErrorScreen() throws Exception {
		for (Object[] row : SCREENS) {
			Activity screen = open((ViewEnum) row[0], (Object[]) row[1]);
			WebView web = web(screen, row);
			WebViewClient client = shadowOf(web).getWebViewClient();
			String page = shadowOf(web).getLastLoadedUrl();
			// For five rounds, each error must show the retry dialog, and pressing yes must reload
			// the same page.
			for (int retry = 0; retry < 5; retry++) {
				web.loadUrl("about:blank"); // to see the retry's reload
				client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no answer", page);
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals(row[0] + " retry", define.CONNECT_RETRY, HostSupport.text(dialog));
				HostSupport.pressYes(dialog);
				assertEquals(row[0] + " reload", page, shadowOf(web).getLastLoadedUrl());
			}
			// The sixth error in a row gets the connection-error dialog instead; yes then leads to
			// the ERROR screen and leaves this one finishing.
			client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no answer", page);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(row[0] + " error", define.CONNECT_ERROR, HostSupport.text(dialog));
			HostSupport.pressYes(dialog);
			assertEquals(row[0] + " error screen", "ERROR", next(screen));
			assertTrue(screen.isFinishing());
		}
		// 「いいえ」でもエラー画面へ (its layout view_dl_error)
		Activity screen = open(ViewEnum.MAINTENANCE);
		WebView web = screen.findViewById(R.id.maintenanceWebView);
		// The failing URL given here is not the page's URL, and the no button still leads to
		// ERROR.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no answer", "x");
		HostSupport.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("ERROR", next(screen));
		// The error screen is opened on its own to check that its layout contains the errorBg
		// view.
		assertTrue(open(ViewEnum.ERROR).findViewById(R.id.errorBg) != null);
	}

	/** The continue page (no screen opens it yet): a story link fetches the story and opens the road map on it,
	 * the story's entry found under the seventh character. */
	@Test
	public void aContinuedStoryLinkOpensTheRoadMapOnThatStory() {
		// Builds seven characters, chara00 to chara06, with season_chara_id 1 to 7; for example, c
		// = 6 appends "chara06" with id 7.
		StringBuilder charas = new StringBuilder();
		for (int c = 0; c < 7; c++) {
			charas.append(c == 0 ? "" : ",").append("\"chara0").append(c).append("\":{\"season_chara_id\":").append(c + 1).append('}');
		}
		// The genre-story reply is overridden so that story 00 holds only chara06's entry, with
		// product number p147.
		GameServer.override("appli_get_genre_story.cgi", "{\"chara\":{" + charas + "},\"story\":{\"00\":{\"chara06\":"
				+ "{\"story_buy_image_file_name\":\"buy_button_s1.png\",\"buy_flag\":0,\"free_display_flag\":\"1\","
				+ "\"product_number\":\"p147\",\"item_id\":\"i147\"}}}}");
		Activity screen = Robolectric.buildActivity(ViewWebContinue.class).setup().get();
		WebView web = screen.findViewById(R.id.continueWebView);
		// The continue URL carries gstory_id 147, genre 4 and season 1, values the road map intent
		// is expected to repeat.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				BASE + "/cgi-bin/appli/view_continue.cgi?view_id=4&gstory_id=147&free_play_end_flag=1&genre_id=4&season_id=1"));
		// The screen finishes only after the story is fetched, so the test polls for up to 20 s.
		assertTrue(HostSupport.waitUntil(screen::isFinishing, 20000));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ViewRoadMap.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("put_extra_from_continued", false));
		// Season, genre and story type are expected to match the URL's values, and the buy
		// promotion image flag is expected to be 1.
		assertEquals(List.of(1, 4, 147, 1), List.of(next.getIntExtra("put_extra_season_id", 0), next.getIntExtra("put_extra_genre_id", 0),
				next.getIntExtra("put_extra_gstory_type_id", 0), next.getIntExtra("put_extra_buy_promotion_image_flag", 0)));
		assertEquals("p147", next.getStringExtra("put_extra_product_number"));
	}
}
