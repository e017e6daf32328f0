/*
 * Drives the story screens end to end under Robolectric against the game server on localhost. Each
 * test seeds preferences, builds a screen from an intent, and acts on its views or on its WebView
 * client. It then reads the intent that the finishing screen started. setUp saves a player uid and
 * a mail address, then writes every file in the download list into the app's files directory, so
 * screens that draw those images can find them. The helpers characterSelect and chapter build a
 * screen and wait for it to fill in, follow hands a page link to the chapter's WebView client, and
 * next waits for the screen to finish and checks the screen it started and its extras pair by
 * pair.
 */
package com.renralia.activity.implement;

import static com.renralia.HostSupport.get;
import static com.renralia.HostSupport.nextDialog;
import static com.renralia.HostSupport.press;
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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.renralia.HostSupport;
import com.renralia.activity.VLViewUnityActivity;
import com.renralia.activity.VLViewUnityNavigateActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiPreferences;
import com.renralia.function.FuncCheckProvide;
import com.renralia.function.FuncPreferences;
import com.renralia.function.FuncReviewPopup;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;
import com.renralia.server.GameServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The story flow against the stand-ins: season select, character select, chapter page, Unity and its return. */
@RunWith(RobolectricTestRunner.class)
public class StoryFlowTest {

	/**
	 * Root that every fetched path is joined to; the domain the chapter sends to Unity must equal
	 * it exactly, trailing slash included.
	 */
	private static final String BASE = "http://localhost:18080/tokso/v3/ggl/";
	/**
	 * Intent extra keys the screens share; tests pass them to next as key, value pairs.
	 */
	private static final String SEASON = "put_extra_season_id", GENRE = "put_extra_genre_id", GSTORY = "put_extra_gstory_type_id",
			CHARA = "put_extra_season_chara_id", BUY = "put_extra_buy_flag";
	/**
	 * Robolectric's application, used for preferences and for the files directory that setUp
	 * fills.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		HostSupport.setUp();
		// This uid recurs in every check below: in the chapter URL, in the Unity load message and
		// in the home's news address.
		ApiPreferences.saveAplUid(app, "tk00000099");
		ApiPreferences.saveMailAddress(app, "a@example.com");
		// Each value of this object holds a file_name; the loop fetches that name under init/ and
		// writes the bytes to a file of the same name.
		JSONObject files = json("cgi-bin/appli/appli_download_list.cgi"); // what the first download saves
		for (Iterator<String> keys = files.keys(); keys.hasNext();) {
			String name = files.getJSONObject(keys.next()).getString("file_name");
			Files.write(new File(app.getFilesDir(), name).toPath(), get(BASE + "init/" + name));
		}
	}

	/** A reply that does not decode is an error on each screen that reads one: the app error ends the screen. */
	@Test
	public void aReplyThatDoesNotDecodeShowsTheAppErrorOnEachScreen() throws Exception {
		// Both preferences are set before any screen is built, so the two home rows reach their
		// status and season requests.
		ApiPreferences.saveUpdateDate(app, 20240401);
		FuncCheckProvide.exexute(app);
		Intent home = ViewEnum.HOME.getIntent(app);
		Intent season1 = new Intent().putExtra(SEASON, 1).putExtra(GENRE, 1);
		Intent extra = new Intent().putExtra(SEASON, 4).putExtra(GSTORY, 412);
		// Each row holds the script whose reply is broken, the screen class to build, and its
		// intent; the last two rows break the same script for two introduction screens.
		Object[][] rows = {
			{"appli_get_status_eco2.cgi", ViewHOMEPopUpWindow.class, home},
			{"appli_get_season_eco.cgi", ViewHOMEPopUpWindow.class, home},
			{"appli_get_season_story_genre_eco.cgi", ViewStorySelectSeason.class, season1},
			{"appli_get_chara_for_season.cgi", ViewAlbumSeason.class, season1},
			{"appli_get_story_for_genre.cgi", ViewStoryIntroductionExtraAddScene.class, extra},
			{"appli_get_story_for_genre.cgi", ViewStoryIntroductionExtra.class, extra},
		};
		// Passed back into nextDialog so that each row looks past the dialog the previous row
		// already handled.
		AlertDialog dialog = null;
		for (Object[] row : rows) {
			// A single space is not a JSON object, so decoding the reply on that screen fails.
			GameServer.override((String) row[0], " ");
			Activity screen = Robolectric.buildActivity(((Class<?>) row[1]).asSubclass(Activity.class), (Intent) row[2]).setup().get();
			dialog = nextDialog(dialog);
			// The message joins script and screen, so a failure names the row that broke.
			assertEquals(row[0] + " " + row[1], define.APPLI_ERROR, text(dialog));
			// The positive button of the error dialog is what ends the screen, so isFinishing is
			// checked only after the press.
			press(dialog, DialogInterface.BUTTON_POSITIVE);
			assertTrue(row[0] + " " + row[1], screen.isFinishing());
			// Undoes the override so the next row's screen gets normal replies from every other
			// script.
			GameServer.reset();
		}
	}

	@Test
	public void aSeasonTapSavesTheSeasonAndOpensItsRoadMap() throws Exception {
		// Stores only the inner season object from the season reply, which is the data the select
		// screen lays out.
		ApiPreferences.saveSeasonData(app, json("cgi-bin/appli/appli_get_season_eco.cgi").getJSONObject("season").toString());
		Activity select = Robolectric.buildActivity(SeasonSelectActivity.class, ViewEnum.SEASON_SELECT.getIntent(app)).setup().get();
		ViewGroup seasons = select.findViewById(R.id.season);
		assertEquals(2, seasons.getChildCount()); // season 4 has display_flag 0
		// The second season's image must hold a decoded bitmap, which shows that the file written
		// in setUp was loaded.
		assertNotNull(((BitmapDrawable) ((ImageView) seasons.getChildAt(1)).getDrawable()).getBitmap());
		seasons.getChildAt(1).performClick();
		// The second shown season is season 2; its road map opens on story 211.
		next(select, ViewRoadMap.class, SEASON, 2, GSTORY, 211);
		// The tap also persists the chosen season, not only the extra.
		assertEquals(2, ApiPreferences.loadSeasonId(app));
	}

	@Test
	public void characterSelectPagesGenresAndOpensTheChapterOrTheRoadMap() throws Exception {
		// season 1, genre 2 "BPBPBPB": the 7th character's story (127, bought) is on page 2
		Activity select = characterSelect(1, 2, 127);
		// The story opens on its last page, so only the left pager is shown.
		assertEquals(View.VISIBLE, select.findViewById(R.id.pagerLeft).getVisibility());
		assertEquals(View.INVISIBLE, select.findViewById(R.id.pagerRight).getVisibility());
		assertNotNull(((ImageView) select.findViewById(R.id.genreImage1)).getDrawable()); // the genre's frame
		select.findViewById(R.id.selectChara1).performClick();
		// The pager id tells the chapter which page of the character list it came from.
		next(select, ViewWebChapter.class, SEASON, 1, GSTORY, 127, "put_extra_story_pager_id", 2);

		// Story 122 opens on the first page; paging right makes the first slot carry tag 6, and
		// paging left returns to page 1 before the genre tap.
		select = characterSelect(1, 2, 122);
		select.findViewById(R.id.pagerRight).performClick();
		assertEquals("6", select.findViewById(R.id.selectChara1).getTag());
		select.findViewById(R.id.pagerLeft).performClick();
		select.findViewById(R.id.selectStoryType3).performClick(); // genre 3: paid, not bought
		select.findViewById(R.id.selectChara2).performClick();
		// A paid story that is not bought goes to the road map with the buy flag and its product,
		// item and button extras instead of the chapter.
		next(select, ViewRoadMap.class, SEASON, 1, GENRE, 3, GSTORY, 132, BUY, true,
				"put_extra_product_number", "tokso_132", "put_extra_item_id", "ggl_132", "put_extra_buy_button", "buy_button_s1.png");

		select = characterSelect(4, 0, 412); // story select, as an extra story's introduction returns to it
		// The return button leaves the story select for the road map of season 4, with no story
		// extra checked.
		select.findViewById(R.id.buttonReturnCharaSelect).performClick();
		next(select, ViewRoadMap.class, SEASON, 4);
	}

	@Test
	public void chapterLinks() throws Exception {
		Object[][] links = { // view_id, mail address, next screen and its extras
			{7, "a@example.com", VLViewUnityActivity.class, "put_extra_scenario_id", 1211, GSTORY, 121},
			{7, "", ViewMailResistPreread.class, "put_extra_scenario_id", 1211, GSTORY, 121},
			{3, "", ViewStorySelectSeason.class, SEASON, 1, GENRE, 2, GSTORY, 121},
			{15, "", ViewRoadMap.class, SEASON, 1, CHARA, 1, GENRE, 2, GSTORY, 121},
			{1, "", ViewHOMEPopUpWindow.class},
		};
		// Each row saves its mail address first, because view 7 goes to Unity only when an address
		// is saved and to mail registration when it is empty.
		for (Object[] row : links) {
			ApiPreferences.saveMailAddress(app, (String) row[1]);
			// A fresh chapter for story 121 per row, since following a link finishes the screen.
			ViewWebChapter chapter = chapter(121, 0);
			follow(chapter, (Integer) row[0]);
			// The cells after the screen class are the key, value pairs that next checks.
			next(chapter, (Class<?>) row[2], Arrays.copyOfRange(row, 3, row.length));
		}

		ViewWebChapter chapter = chapter(111, 1); // a free chapter: its popup holds the links until OK
		WebView web = chapter.findViewById(R.id.chapterWebView);
		// Robolectric's WebView does not call its client, so onPageFinished is invoked by hand
		// with the loaded URL; this is what brings up the free popup.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, chapter.findViewById(R.id.freeBg).getVisibility());
		follow(chapter, 1);
		// While freeBg shows, following a link starts nothing; the same link works once OK hides
		// it.
		assertNull(shadowOf(chapter).getNextStartedActivity());
		chapter.findViewById(R.id.buttonOk).performClick();
		assertEquals(View.INVISIBLE, chapter.findViewById(R.id.freeBg).getVisibility());
		follow(chapter, 1);
		next(chapter, ViewHOMEPopUpWindow.class);
	}

	@Test
	public void unityLoadsTheChosenStoryAndASecondOneThroughOnNewIntent() throws Exception {
		// These names must come back as last_name and first_name in the Unity load message.
		ApiPreferences.savePlayLastName(app, "山田");
		ApiPreferences.savePlayFirstName(app, "花子");
		ViewWebChapter chapter = chapter(121, 0);
		follow(chapter, 7);
		// The intent the chapter started is handed to a new controller, so the Unity screen
		// actually runs and sends its load message.
		ActivityController<VLViewUnityActivity> unity = Robolectric.buildActivity(VLViewUnityActivity.class,
				next(chapter, VLViewUnityActivity.class)).setup();
		// The Unity player records the last message it was sent; the message is JSON.
		JSONObject load = new JSONObject(UnityPlayer.lastMessage);
		// One joined string checks the target object, the method and six fields at once, so a
		// mismatch shows every value together.
		assertEquals("_main Load tk00000099 1211 121 山田 花子 " + BASE, UnityPlayer.lastGameObject + " " + UnityPlayer.lastMethod
				+ " " + load.get("dlap_uid") + " " + load.get("scenario_id") + " " + load.get("gstory_type_id") + " "
				+ load.get("last_name") + " " + load.get("first_name") + " " + load.get("domain"));
		// The flag stays set while the Unity screen lives and is cleared on destroy, as checked
		// below.
		assertTrue(ApiPreferences.loadUnityActivateFlg(app));

		chapter = chapter(211, 0);
		follow(chapter, 7);
		unity.newIntent(next(chapter, VLViewUnityActivity.class)); // singleTask: the running screen gets it
		// The second load carries the new chapter's scenario, which shows that onNewIntent
		// reloaded instead of keeping the first story.
		assertEquals(2111, new JSONObject(UnityPlayer.lastMessage).getInt("scenario_id"));
		unity.destroy();
		assertFalse(ApiPreferences.loadUnityActivateFlg(app));
	}

	@Test
	public void unityReturnsToTheScreenItNames() throws Exception {
		Object[][] returns = { // Unity's data, next screen and its extras
			{"'return_view_id':1", ViewHOMEPopUpWindow.class},
			{"'return_view_id':2,'next_season_id':2", ViewRoadMap.class, SEASON, 2},
			{"'return_view_id':3,'next_season_id':1,'next_genre_id':3", ViewStorySelectSeason.class, SEASON, 1, GENRE, 3},
			{"'return_view_id':4,'next_season_id':1,'next_genre_id':2,'next_gstory_type_id':122,'free_play_end_flag':1", ViewRoadMap.class,
				CHARA, 2, GSTORY, 122, "put_extra_buy_promotion_image_flag", 1, BUY, true,
				"put_extra_product_number", "tokso_122", "put_extra_buy_button", "buy_button_s1.png"},
			{"'return_view_id':5,'next_season_id':1,'next_gstory_type_id':121,'next_free_play_flag':1", ViewWebChapter.class,
				SEASON, 1, GSTORY, 121, "put_extra_next_free_flag", 1},
			{"'return_view_id':15,'next_season_id':2,'next_genre_id':1,'next_gstory_type_id':212,'free_play_end_flag':0", ViewRoadMap.class,
				CHARA, 2, GENRE, 1, BUY, true, "put_extra_item_id", "ggl_212"},
			{"'return_view_id':16", ViewHOMEFirst.class},
		};
		// With the road map guide marked as seen, return view 15 goes to the road map; the case
		// after the loop shows the other branch.
		ApiPreferences.saveTutorialRoadmapFlg(app, true);
		for (Object[] row : returns) {
			// The data uses single quotes, which org.json accepts; clear_flag 0 keeps the review
			// popup out of these rows.
			next(unityReturns("{'clear_flag':0," + row[0] + "}"), (Class<?>) row[1], Arrays.copyOfRange(row, 2, row.length));
		}
		// At least one of the returns above asks for the genre story script before it opens its
		// screen.
		assertTrue(GameServer.requests().contains("POST /tokso/v3/ggl/cgi-bin/appli/appli_get_genre_story.cgi"));

		ApiPreferences.saveTutorialRoadmapFlg(app, false); // road map guide not seen yet
		next(unityReturns("{'clear_flag':0,'return_view_id':15}"), ViewHOMEFirst.class);

		// The review popup is offered with a show limit count of 1, so a cleared story (clear_flag
		// 1) shows the review dialog first.
		FuncReviewPopup.setProvide(app, true);
		FuncPreferences.saveShowLimitCount(app, 1);
		Activity navigate = unityReturns("{'clear_flag':1,'return_view_id':16}");
		AlertDialog review = nextDialog(null);
		assertEquals(define.REVIEW_POPUP_MSG, text(review));
		// Declining the review still lets the navigation continue to the named screen, and the
		// popup is no longer due afterwards.
		press(review, DialogInterface.BUTTON_NEGATIVE);
		next(navigate, ViewHOMEFirst.class);
		assertFalse(FuncReviewPopup.isShowPopup(app));
	}

	private Activity characterSelect(int season, int genre, int gstory) {
		Intent intent = ViewEnum.CHARACTER_SELECT.getIntent(app).putExtra(SEASON, season).putExtra(GSTORY, gstory);
		// Genre 0 leaves the genre extra out altogether, as the story select case does.
		Activity select = Robolectric.buildActivity(ViewStorySelectSeason.class, genre == 0 ? intent : intent.putExtra(GENRE, genre)).setup().get();
		// The first character slot gets its tag only after the character list has loaded; the wait
		// is up to 20000 ms.
		assertTrue(waitUntil(() -> select.findViewById(R.id.selectChara1).getTag() != null, 20000));
		return select;
	}

	private ViewWebChapter chapter(int gstory, int free) {
		// Season and character come from the story id: 121 gives season 1 and character 1, and 211
		// gives season 2 and character 1.
		Intent intent = ViewEnum.CHAPTER.getIntent(app).putExtra(SEASON, gstory / 100).putExtra(GSTORY, gstory)
				.putExtra(CHARA, gstory % 10);
		ViewWebChapter chapter = Robolectric.buildActivity(ViewWebChapter.class,
				free == 0 ? intent : intent.putExtra("put_extra_next_free_flag", free)).setup().get();
		// The loaded URL must be define.url_chapter formatted with the uid, the season and the
		// story, which also proves the extras were read.
		assertEquals(String.format(define.url_chapter, "tk00000099", gstory / 100, gstory), lastUrl(chapter));
		return chapter;
	}

	/** Follows the first link with this view_id on the chapter's page as the stand-in serves it. */
	private static void follow(ViewWebChapter chapter, int viewId) throws Exception {
		// The href must hold view_id=N followed by & or the closing quote, so view_id=1 does not
		// match a view_id=15 link; group 1 is the whole href. The page is fetched again here
		// because the WebView only records the URL it loaded.
		Matcher link = Pattern.compile("href=\"([^\"]*view_id=" + viewId + "(&[^\"]*)?)\"").matcher(new String(get(lastUrl(chapter)), "UTF-8"));
		assertTrue(link.find());
		WebView web = chapter.findViewById(R.id.chapterWebView);
		// Handing the URL to the client acts as a tap on that link.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
		// Runs the tasks the link posted, so the next screen has been started before the caller
		// checks it.
		HostSupport.idle();
	}

	private Activity unityReturns(String data) {
		// The navigation screen reads Unity's return data from this one extra.
		Intent intent = new Intent(app, VLViewUnityNavigateActivity.class).putExtra("put_extra_unity_data", data);
		return Robolectric.buildActivity(VLViewUnityNavigateActivity.class, intent).setup().get();
	}

	private static String lastUrl(ViewWebChapter chapter) {
		return shadowOf((WebView) chapter.findViewById(R.id.chapterWebView)).getLastLoadedUrl();
	}

	/** The screen the finishing one opened, checked with its extras (key, value, ...). */
	private static Intent next(Activity screen, Class<?> expected, Object... extras) {
		// Waits up to 20000 ms for the screen to finish; getNextStartedActivity then takes the
		// started intent off the queue, so a second call returns the intent after it.
		assertTrue(waitUntil(screen::isFinishing, 20000));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// Extras come in key, value pairs; the assertion message names the screen and the key that
		// differed.
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals(expected.getSimpleName() + " " + extras[i], extras[i + 1], next.getExtras().get((String) extras[i]));
		}
		return next;
	}

	private static JSONObject json(String path) throws Exception {
		// Decodes the server's reply as UTF-8 JSON; a reply that does not decode throws and fails
		// the test.
		return new JSONObject(new String(get(BASE + path), "UTF-8"));
	}
}
