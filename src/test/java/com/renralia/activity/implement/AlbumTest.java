/*
 * Robolectric tests for the album screens against the GameServer that HostSupport.setUp starts:
 * paging a season's characters, following still-list links to the screens they open, and saving a
 * still image to external storage. The helpers open a list screen with fixed extras, read the
 * hrefs of the page its WebView last loaded, and hand a chosen link to the screen's own
 * WebViewClient.
 */
package com.renralia.activity.implement;

import static com.renralia.HostSupport.get;
import static com.renralia.HostSupport.nextDialog;
import static com.renralia.HostSupport.pressYes;
import static com.renralia.HostSupport.text;
import static com.renralia.HostSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.renralia.HostSupport;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiPreferences;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Album: the season's characters, the still lists' links, saving a still. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		HostSupport.setUp();
		ApiPreferences.saveAplUid(context, "tk00000099");
	}

	@Test
	public void theAlbumPagesTheSeasonsCharactersAndATapOpensTheirStillList() throws Exception {
		// The seven character images of season 1 are fetched from the server and written into the
		// app's files directory before the album screen opens.
		for (int c = 1; c <= 7; c++) { // season 1 has seven characters
			String name = String.format("chara_s1_%02d.png", c);
			Files.write(new File(context.getFilesDir(), name).toPath(), get("http://localhost:18080/tokso/v3/ggl/init/" + name));
		}
		Intent intent = ViewEnum.ALBUM_CHARA_SELECT.getIntent(context).putExtra("put_extra_season_id", 1);
		Activity album = Robolectric.buildActivity(ViewAlbumSeason.class, intent).setup().get();
		View right = album.findViewById(R.id.pagerRight);
		// Loading runs in the background, so the test idles the main looper until the right pager
		// arrow shows.
		assertTrue(waitUntil(() -> right.getVisibility() == View.VISIBLE, 20000));
		// With seven characters the first page fills slots 1 to 6; after paging right only slot 1
		// holds a character, slot 2 stays hidden, and tapping slot 1 opens the still list of
		// character 7.
		assertEquals(View.VISIBLE, album.findViewById(R.id.selectChara6).getVisibility());
		right.performClick();
		assertEquals(View.VISIBLE, album.findViewById(R.id.pagerLeft).getVisibility());
		assertEquals(View.INVISIBLE, right.getVisibility());
		assertEquals(View.INVISIBLE, album.findViewById(R.id.selectChara2).getVisibility());
		album.findViewById(R.id.selectChara1).performClick();
		Intent next = shadowOf(album).getNextStartedActivity();
		assertEquals(ViewWebStillList.class.getName(), next.getComponent().getClassName());
		assertEquals(7, next.getIntExtra("put_extra_season_chara_id", 0));

		// A new activity is built because the first has already started another screen; the return
		// button gets its listener only after loading, hence the wait on hasOnClickListeners.
		album = Robolectric.buildActivity(ViewAlbumSeason.class, intent).setup().get();
		View back = album.findViewById(R.id.buttonReturnAlbum);
		assertTrue(waitUntil(back::hasOnClickListeners, 20000));
		back.performClick();
		next = shadowOf(album).getNextStartedActivity();
		assertEquals(ViewRoadMap.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("put_extra_season_id", 0));
	}

	@Test
	public void eachStillListLinkOpensItsScreen() throws Exception {
		// Each row holds the list screen to open, the view_id of the link to follow, and the
		// screen that link must start.
		Object[][] links = {
			{ViewWebStillList.class, 6, ViewAlbumSeason.class},
			{ViewWebStillList.class, 15, ViewRoadMap.class},
			{ViewWebStillList.class, 1, ViewHOMEPopUpWindow.class},
			{ViewWebStillListExtra.class, 10, ViewAlbumSeason.class},
			{ViewWebStillListExtra.class, 9, ViewStoryIntroductionExtraAddScene.class},
		};
		for (Object[] link : links) {
			Activity list = open((Class<?>) link[0]);
			// The '$' anchors view_id at the end of the href, so view_id=1 does not also match a
			// link ending in view_id=15; the first matching link is the one followed.
			String url = links(list, "view_id=" + link[1] + "$").get(0);
			follow(list, url);
			assertEquals(url, ((Class<?>) link[2]).getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aStillIsSavedAsAFileAfterYes() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		List<ContentValues> media = new ArrayList<ContentValues>();
		// A recording media-store provider replaces the default one so the test can read the
		// values the app inserts for the saved image.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore(media));
		Activity list = open(ViewWebStillList.class);
		// The first href under the still download path is the image to save; following it opens a
		// confirmation dialog before anything is written.
		String still = links(list, "/img/download/ggl/").get(0);
		follow(list, still);
		AlertDialog ask = nextDialog(null);
		assertEquals(context.getString(R.string.img_save_title), text(ask));
		pressYes(ask);
		AlertDialog done = nextDialog(ask);
		assertEquals(context.getString(R.string.img_save_compleate), text(done));
		// The file is expected under external storage in voltage/tokso/, named after the link's
		// last path segment.
		File file = new File(Environment.getExternalStorageDirectory(), "voltage/" + define.CONTENTS_NAME + "/" + still.substring(still.lastIndexOf('/') + 1));
		byte[] served = get(still);
		// Decoded pixels are compared with sameAs instead of raw bytes, so the check holds
		// whatever encoding the app writes.
		assertTrue(BitmapFactory.decodeFile(file.getPath()).sameAs(BitmapFactory.decodeByteArray(served, 0, served.length)));
		assertEquals(file.getPath(), media.get(0).getAsString(MediaStore.Images.ImageColumns.DATA));

		// saving it again on a full card: the storage error, and the saved still stays
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 0, 0);
		follow(list, still);
		ask = nextDialog(done);
		pressYes(ask);
		AlertDialog error = nextDialog(ask);
		assertEquals(context.getString(R.string.sd_card_state_error), text(error));
		pressYes(error);
		assertTrue(BitmapFactory.decodeFile(file.getPath()).sameAs(BitmapFactory.decodeByteArray(served, 0, served.length)));
	}

	@Test
	public void unavailableStorageShowsTheStorageError() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Activity list = open(ViewWebStillListExtra.class);
		follow(list, links(list, "/img/download/ggl/").get(0));
		AlertDialog ask = nextDialog(null);
		pressYes(ask);
		AlertDialog error = nextDialog(ask);
		assertEquals(context.getString(R.string.sd_card_state_error), text(error));
		pressYes(error);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "voltage").exists());
	}

	/** The device's media store as an app sees it (Robolectric's own cannot delete by a where clause). */
	private static ContentProvider mediaStore(List<ContentValues> inserted) {
		// Inserts are recorded into the given list and return the request URI; query yields no
		// cursor, and delete and update report zero rows.
		return new ContentProvider() {
			@Override public boolean onCreate() { return true; }
			@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
			@Override public String getType(Uri uri) { return null; }
			@Override public Uri insert(Uri uri, ContentValues values) { inserted.add(values); return uri; }
			@Override public int delete(Uri uri, String s, String[] a) { return 0; }
			@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		};
	}

	/**
	 * Every list screen opens with season 2, character 1, story type 411 and genre 1, so all list
	 * tests see the same page.
	 */
	private Activity open(Class<?> screen) {
		Intent intent = new Intent(context, screen).putExtra("put_extra_season_id", 2).putExtra("put_extra_season_chara_id", 1)
				.putExtra("put_extra_gstory_type_id", 411).putExtra("put_extra_genre_id", 1);
		return Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
	}

	/** The links (matching the pattern) of the page the screen loaded, as the stand-in serves it. */
	private static List<String> links(Activity screen, String part) throws Exception {
		// Fetching the last loaded URL again gives the HTML the screen received; hrefs are pulled
		// out by regex and &amp; is turned back into & so the URL matches what the WebView would
		// pass.
		String page = new String(get(shadowOf(web(screen)).getLastLoadedUrl()), "UTF-8");
		List<String> found = new ArrayList<String>();
		for (Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(page); m.find();) {
			if (Pattern.compile(part).matcher(m.group(1)).find()) {
				found.add(m.group(1).replace("&amp;", "&"));
			}
		}
		assertFalse(part, found.isEmpty());
		return found;
	}

	private static void follow(Activity screen, String url) {
		WebView web = web(screen);
		// Calling the WebViewClient directly imitates a tap on the link; true means the app
		// handled the URL itself, and idling lets the started screen or dialog appear.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		HostSupport.idle();
	}

	private static WebView web(Activity screen) {
		WebView web = screen.findViewById(R.id.albumWebView);
		return web != null ? web : (WebView) screen.findViewById(R.id.albumExtraWebView);
	}
}
