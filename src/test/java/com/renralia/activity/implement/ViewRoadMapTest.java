package com.renralia.activity.implement;

import static com.renralia.HostSupport.nextDialog;
import static com.renralia.HostSupport.press;
import static com.renralia.HostSupport.pressYes;
import static com.renralia.HostSupport.text;
import static com.renralia.HostSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.renralia.HostSupport;
import com.renralia.activity.VLViewUnityActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiPreferences;
import com.renralia.api.billing.BillingMain;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;
import com.renralia.server.GameServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewRoadMapTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		HostSupport.setUp();
		ApiPreferences.saveAplUid(context, "tk00000077");
		ApiPreferences.saveTutorialRoadmapFlg(context, true);
	}

	/** Opens the road map for season 1 on the given genre and character and waits for its data. */
	private ViewRoadMap open(int genre, int chara) {
		Intent intent = ViewEnum.ROADMAP.getIntent(context);
		intent.putExtra("put_extra_from_activity", ViewEnum.CHAPTER);
		intent.putExtra("put_extra_from_chapter", true);
		intent.putExtra("put_extra_season_id", 1);
		intent.putExtra("put_extra_genre_id", genre);
		intent.putExtra("put_extra_season_chara_id", chara);
		ViewRoadMap map = Robolectric.buildActivity(ViewRoadMap.class, intent).setup().get();
		assertTrue(waitUntil(() -> map.findViewById(R.id.roadmap_ringmenu).getVisibility() == View.VISIBLE, 20000));
		return map;
	}

	private static boolean shown(ViewRoadMap map, int id) {
		return map.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static Intent click(ViewRoadMap map, int id) {
		map.findViewById(id).performClick();
		return shadowOf(map).getNextStartedActivity();
	}

	@Test
	public void opensOnTheNamedStoryAndChangingGenreOrCharacterChangesItsState() {
		ViewRoadMap map = open(1, 1);
		assertTrue(GameServer.requests().toString().contains("appli_get_genre_for_season.cgi"));
		// genre 1, character 1: free
		assertTrue(shown(map, R.id.button_roadmap_free));
		assertFalse(shown(map, R.id.button_roadmap_buy_story));
		// genre 2 ("BPB..."): character 2 is paid and not bought, character 1 is bought
		map.onGenreBarMenuChanged(1);
		map.onRingMenuChanged(1);
		assertTrue(shown(map, R.id.button_roadmap_buy_story));
		assertFalse(shown(map, R.id.button_roadmap_free));
		map.onRingMenuChanged(0);
		assertTrue(shown(map, R.id.button_roadmap_free));
		// the season's seven characters and four genres are on the ring and the bar
		map.onGenreBarMenuChanged(3);
		map.onRingMenuChanged(6);
		Intent read = click(map, R.id.button_roadmap_free);
		assertEquals(147, read.getIntExtra("put_extra_gstory_type_id", 0));
	}

	@Test
	public void readAndBuyCarryTheSelectedStory() {
		Intent read = click(open(2, 1), R.id.button_roadmap_free);
		assertEquals(ViewWebChapter.class.getName(), read.getComponent().getClassName());
		assertEquals(1, read.getIntExtra("put_extra_season_id", 0));
		assertEquals(121, read.getIntExtra("put_extra_gstory_type_id", 0));

		Intent buy = click(open(2, 2), R.id.button_roadmap_buy_story);
		assertEquals(BillingMain.class.getName(), buy.getComponent().getClassName());
		assertEquals(122, buy.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals(2, buy.getIntExtra("put_extra_genre_id", 0));
		assertEquals(2, buy.getIntExtra("put_extra_season_chara_id", 0));
		assertTrue(buy.getStringExtra("put_extra_product_number").length() > 0);
		assertTrue(buy.getStringExtra("put_extra_item_id").length() > 0);
	}

	@Test
	public void eachButtonOpensItsScreen() {
		Object[][] table = {
				{ R.id.button_roadmap_album, ViewAlbumSeason.class },
				{ R.id.button_correlation_diagram, ViewWebCorrelationDiagram.class },
				{ R.id.button_roadmap_prologue, VLViewUnityActivity.class },
				{ R.id.button_season_select, SeasonSelectActivity.class },
				{ R.id.button_roadmap_home, ViewHOMEPopUpWindow.class } };
		for (Object[] row : table) {
			Intent next = click(open(3, 4), (Integer) row[0]);
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
			if (row[1] == VLViewUnityActivity.class) {
				assertEquals(130, next.getIntExtra("put_extra_gstory_type_id", 0));
				assertEquals(1301, next.getIntExtra("put_extra_scenario_id", 0));
			} else if (row[1] != SeasonSelectActivity.class && row[1] != ViewHOMEPopUpWindow.class) {
				assertEquals(1, next.getIntExtra("put_extra_season_id", 0));
				assertEquals(4, next.getIntExtra("put_extra_season_chara_id", 0));
				assertEquals(3, next.getIntExtra("put_extra_genre_id", 0));
			}
		}
	}

	@Test
	public void favouriteIsSavedForTheSeason() {
		ViewRoadMap map = open(1, 3);
		map.findViewById(R.id.button_roadmap_favorite).performClick();
		assertEquals(3, ApiPreferences.loadFavoriteCharId(context, 1));
	}

	@Test
	public void theGuideShowsUntilLeftThenSavesTheTutorialFlag() {
		ApiPreferences.saveTutorialRoadmapFlg(context, false);
		ViewRoadMap map = Robolectric.buildActivity(ViewRoadMap.class, ViewEnum.ROADMAP_FIRST.getIntent(context)).setup().get();
		View guide = map.findViewById(R.id.guideMap);
		for (int i = 0; i < 3; i++) {
			assertFalse(ApiPreferences.loadTutorialRoadmapFlg(context));
			guide.performClick();
		}
		assertTrue(ApiPreferences.loadTutorialRoadmapFlg(context));
		assertFalse(guide.isShown());
	}

	@Test
	public void noAnswerShowsTheRetryDialog() {
		GameServer.answer(false);
		ViewRoadMap map = Robolectric.buildActivity(ViewRoadMap.class, ViewEnum.ROADMAP.getIntent(context)).setup().get();
		AlertDialog dialog = nextDialog(null);
		assertEquals(define.CONNECT_RETRY, text(dialog));
		// the server answers again: yes retries and the screen fills in
		GameServer.answer(true);
		pressYes(dialog);
		assertTrue(waitUntil(() -> shown(map, R.id.roadmap_ringmenu), 20000));
	}

	/** No on the retry dialog of character select and of the road map ends each screen's task, so a
	 * later screen's data still loads. */
	@Test
	public void noOnTheRetryDialogEndsTheScreenAndLaterScreensStillLoad() {
		GameServer.answer(false);
		Intent intent = new Intent().putExtra("put_extra_season_id", 1).putExtra("put_extra_genre_id", 1);
		AlertDialog dialog = null;
		for (Class<? extends Activity> screen : Arrays.asList(ViewStorySelectSeason.class, ViewRoadMap.class)) {
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			dialog = nextDialog(dialog);
			assertEquals(define.CONNECT_RETRY, text(dialog));
			press(dialog, DialogInterface.BUTTON_NEGATIVE);
			assertTrue(activity.isFinishing());
		}
		GameServer.answer(true);
		Activity album = Robolectric.buildActivity(ViewAlbumSeason.class, intent).setup().get();
		assertTrue(waitUntil(() -> album.findViewById(R.id.pagerRight).getVisibility() == View.VISIBLE, 20000));
	}
}
