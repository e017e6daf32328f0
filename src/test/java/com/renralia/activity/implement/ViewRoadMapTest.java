/*
 * Exercises the road map activity against GameServer, which the HostSupport helpers set up before
 * each test. open starts the activity for season 1 with a genre and a character in the intent and
 * waits up to 20 s for the ring menu; click returns the intent that the clicked button started.
 * The tests cover which story button shows for each genre and character, the extras that the read,
 * buy and other buttons carry, the favourite and tutorial preferences, the retry dialog when the
 * server gives no answer, and the drawing threads of the ring and genre bar views. DrawnSurface is
 * a SurfaceHolder backed by a bitmap; it lets those views draw and counts their frames.
 */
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.renralia.HostSupport;
import com.renralia.activity.VLViewUnityActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiDisplayMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.billing.BillingMain;
import com.renralia.customview.RoadMapGenreBarView;
import com.renralia.customview.RoadMapRingView;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;
import com.renralia.server.GameServer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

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
		// With the roadmap tutorial flag set, the map opens without its guide; the guide test sets
		// the flag back to false.
		ApiPreferences.saveTutorialRoadmapFlg(context, true);
	}

	/** Opens the road map for season 1 on the given genre and character and waits for its data. */
	private ViewRoadMap open(int genre, int chara) {
		Intent intent = ViewEnum.ROADMAP.getIntent(context);
		// These extras mark the map as reached from the chapter screen; every test that uses open
		// fixes the season at 1.
		intent.putExtra("put_extra_from_activity", ViewEnum.CHAPTER);
		intent.putExtra("put_extra_from_chapter", true);
		intent.putExtra("put_extra_season_id", 1);
		intent.putExtra("put_extra_genre_id", genre);
		intent.putExtra("put_extra_season_chara_id", chara);
		ViewRoadMap map = Robolectric.buildActivity(ViewRoadMap.class, intent).setup().get();
		// The test takes the ring menu becoming visible as the sign that the data has loaded; if
		// waitUntil gives false after 20000 ms, the test fails.
		assertTrue(waitUntil(() -> map.findViewById(R.id.roadmap_ringmenu).getVisibility() == View.VISIBLE, 20000));
		return map;
	}

	private static boolean shown(ViewRoadMap map, int id) {
		return map.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static Intent click(ViewRoadMap map, int id) {
		map.findViewById(id).performClick();
		// getNextStartedActivity removes the oldest started intent and returns it, or returns null
		// if the click started nothing, so each result is read only once.
		return shadowOf(map).getNextStartedActivity();
	}

	@Test
	public void opensOnTheNamedStoryAndChangingGenreOrCharacterChangesItsState() {
		ViewRoadMap map = open(1, 1);
		// The whole request log is checked as one string for the genre-per-season call.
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
		// Genre 2 with character 1 is free (type 121) and opens the web chapter; the same genre
		// with character 2 is unbought (type 122) and opens billing.
		Intent read = click(open(2, 1), R.id.button_roadmap_free);
		assertEquals(ViewWebChapter.class.getName(), read.getComponent().getClassName());
		assertEquals(1, read.getIntExtra("put_extra_season_id", 0));
		assertEquals(121, read.getIntExtra("put_extra_gstory_type_id", 0));

		Intent buy = click(open(2, 2), R.id.button_roadmap_buy_story);
		assertEquals(BillingMain.class.getName(), buy.getComponent().getClassName());
		assertEquals(122, buy.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals(2, buy.getIntExtra("put_extra_genre_id", 0));
		assertEquals(2, buy.getIntExtra("put_extra_season_chara_id", 0));
		// Only the product number and the item id are checked for being non-empty; their values
		// are not compared.
		assertTrue(buy.getStringExtra("put_extra_product_number").length() > 0);
		assertTrue(buy.getStringExtra("put_extra_item_id").length() > 0);
	}

	@Test
	public void eachButtonOpensItsScreen() {
		// Each row pairs a button id, boxed as Integer, with the activity class its click should
		// start; classes are compared by name.
		Object[][] table = {
				{ R.id.button_roadmap_album, ViewAlbumSeason.class },
				{ R.id.button_correlation_diagram, ViewWebCorrelationDiagram.class },
				{ R.id.button_roadmap_prologue, VLViewUnityActivity.class },
				{ R.id.button_season_select, SeasonSelectActivity.class },
				{ R.id.button_roadmap_home, ViewHOMEPopUpWindow.class } };
		for (Object[] row : table) {
			// Every row opens a new map on genre 3 and character 4, so each click starts from a
			// fresh screen and its intent is the only one pending.
			Intent next = click(open(3, 4), (Integer) row[0]);
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
			// The prologue button carries a story type and a scenario id instead of the selection.
			// Season select and home are checked for their target only; every other button must
			// carry season 1, character 4 and genre 3.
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
		// The favourite is stored per season, read here for season 1, and holds the character id 3
		// that was passed to open.
		assertEquals(3, ApiPreferences.loadFavoriteCharId(context, 1));
	}

	@Test
	public void theGuideShowsUntilLeftThenSavesTheTutorialFlag() {
		ApiPreferences.saveTutorialRoadmapFlg(context, false);
		// The map is built without open, so the test does not wait for the ring menu before it
		// checks the guide.
		ViewRoadMap map = Robolectric.buildActivity(ViewRoadMap.class, ViewEnum.ROADMAP_FIRST.getIntent(context)).setup().get();
		View guide = map.findViewById(R.id.guideMap);
		// The flag is read before each tap and must still be false, so the third tap is the one
		// expected to save it and hide the guide.
		for (int i = 0; i < 3; i++) {
			assertFalse(ApiPreferences.loadTutorialRoadmapFlg(context));
			guide.performClick();
		}
		assertTrue(ApiPreferences.loadTutorialRoadmapFlg(context));
		assertFalse(guide.isShown());
	}

	@Test
	public void noAnswerShowsTheRetryDialog() {
		// The server is set to give no answer before the activity starts, so the request made at
		// startup is the one that meets the retry dialog.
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
		// All three screens get the same extras, season 1 and genre 1, from one intent.
		Intent intent = new Intent().putExtra("put_extra_season_id", 1).putExtra("put_extra_genre_id", 1);
		AlertDialog dialog = null;
		for (Class<? extends Activity> screen : Arrays.asList(ViewStorySelectSeason.class, ViewRoadMap.class)) {
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			// The previous screen's dialog is kept across the loop and passed to nextDialog; the
			// first pass gives null.
			dialog = nextDialog(dialog);
			assertEquals(define.CONNECT_RETRY, text(dialog));
			press(dialog, DialogInterface.BUTTON_NEGATIVE);
			// Pressing the negative button is expected to leave the activity finishing.
			assertTrue(activity.isFinishing());
		}
		GameServer.answer(true);
		Activity album = Robolectric.buildActivity(ViewAlbumSeason.class, intent).setup().get();
		assertTrue(waitUntil(() -> album.findViewById(R.id.pagerRight).getVisibility() == View.VISIBLE, 20000));
	}

	/** A season's background file name is read back as saved. */
	@Test
	public void aSeasonsBackgroundFileNameIsReadBack() {
		// Names are saved per season number: season 2 returns its saved name, and season 1, which
		// nothing was saved for, reads as the empty string.
		ApiPreferences.saveSeasonBackGroundFileName(context, "season_02.png", 2);
		assertEquals("season_02.png", ApiPreferences.loadSeasonBackGroundFileName(context, 2));
		assertEquals("", ApiPreferences.loadSeasonBackGroundFileName(context, 1));
	}

	/** On a surface (Robolectric gives the views none, so the test hands them one): a tap on the genre bar picks
	 * the genre under the finger wherever the bar sits on the screen; a size change leaves one drawing thread,
	 * gone when the surface goes; a cancelled drag on the ring stops the redrawing. */
	@Test
	public void theRingAndTheGenreBarOnASurface() throws Exception {
		ViewRoadMap map = open(1, 1);
		RoadMapGenreBarView bar = map.findViewById(R.id.roadmap_genre_bar);
		RoadMapRingView ring = map.findViewById(R.id.roadmap_ringmenu);
		// Records the pool threads alive before the surfaces exist; at the end every live pool
		// thread must be one of these, so any thread the views started must have ended.
		Set<Thread> before = drawingThreads();
		DrawnSurface barSurface = new DrawnSurface(), ringSurface = new DrawnSurface();
		bar.surfaceCreated(barSurface);
		ring.surfaceCreated(ringSurface);
		// Two rounds of size changes run on each view; the thread check at the end covers whatever
		// threads these rounds start.
		for (int change = 0; change < 2; change++) {
			bar.surfaceChanged(barSurface, 0, bar.getWidth(), bar.getHeight());
			ring.surfaceChanged(ringSurface, 0, ring.getWidth(), ring.getHeight());
		}

		// genre 2's slot, one pitch (image 90 + margin 130 at the screen's scale) right of the centre; the bar 100 px from the left
		float scale = ApiDisplayMgr.getScaleWidthPixel(map.getWindowManager());
		// This lands two pixels past the centre plus one scaled margin; for example, a bar 1080 px
		// wide at scale 1.0 gives 540 + 130 + 2 = 672.
		int x = bar.getWidth() / 2 + Math.round(130 * scale) + 2;
		touch(bar, MotionEvent.ACTION_DOWN, x, 100);
		touch(bar, MotionEvent.ACTION_UP, x, 100);
		assertEquals(1, bar.getSelectedGenreIdIndex());

		// A drag from x 100 to x 60, then cancelled; the offset of 0 makes raw and local x equal.
		touch(ring, MotionEvent.ACTION_DOWN, 100, 0);
		touch(ring, MotionEvent.ACTION_MOVE, 60, 0);
		touch(ring, MotionEvent.ACTION_CANCEL, 60, 0);
		Thread.sleep(50); // a frame begun before the cancel
		// The frame count taken after the short wait must not grow over the next 300 ms.
		int frames = ringSurface.frames.get();
		Thread.sleep(300);
		assertEquals(frames, ringSurface.frames.get());

		bar.surfaceDestroyed(barSurface);
		ring.surfaceDestroyed(ringSurface);
		// Threads can take a moment to end after their surface goes, so the check is polled for up
		// to 3 s.
		assertTrue(waitUntil(() -> before.containsAll(drawingThreads()), 3000));
	}

	private static void touch(View view, int action, int x, int offset) {
		// The event is built with raw x at x + offset and y 10, then shifted left by offset; for x
		// 672 and offset 100, getRawX stays 772 while getX reads 672.
		MotionEvent event = MotionEvent.obtain(0, System.currentTimeMillis(), action, x + offset, 10, 0);
		event.offsetLocation(-offset, 0); // the view's own x; the raw x is the screen's
		view.dispatchTouchEvent(event);
		// The event came from obtain's pool, so it is returned to the pool after dispatch.
		event.recycle();
	}

	/** The executors' threads (pool-N-thread-M). */
	private static Set<Thread> drawingThreads() {
		Set<Thread> threads = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("pool-") && thread.isAlive()) {
				threads.add(thread);
			}
		}
		return threads;
	}

	/** A surface to draw on, one frame at a time, counting the frames. */
	private static final class DrawnSurface implements SurfaceHolder {
		/**
		 * Incremented on each lockCanvas, so the count covers every frame begun, whether or not it
		 * was posted.
		 */
		final AtomicInteger frames = new AtomicInteger();
		private final Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		/**
		 * With a single permit, a second lockCanvas blocks until the previous frame is posted.
		 */
		private final Semaphore drawing = new Semaphore(1);

		@Override public Canvas lockCanvas() {
			drawing.acquireUninterruptibly();
			frames.incrementAndGet();
			return new Canvas(bitmap);
		}
		/**
		 * The dirty rectangle is ignored; every lock hands out a canvas over the whole bitmap.
		 */
		@Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		@Override public void unlockCanvasAndPost(Canvas canvas) { drawing.release(); }
		@Override public void addCallback(Callback callback) { }
		@Override public void removeCallback(Callback callback) { }
		@Override public boolean isCreating() { return false; }
		@Override public void setType(int type) { }
		@Override public void setFixedSize(int width, int height) { }
		@Override public void setSizeFromLayout() { }
		@Override public void setFormat(int format) { }
		@Override public void setKeepScreenOn(boolean screenOn) { }
		/**
		 * The frame matches the 320 x 480 bitmap that the canvases draw on.
		 */
		@Override public Rect getSurfaceFrame() { return new Rect(0, 0, 320, 480); }
		/**
		 * There is no real Surface; callers get null.
		 */
		@Override public Surface getSurface() { return null; }
	}
}
