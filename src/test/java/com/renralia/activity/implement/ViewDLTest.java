/*
 * Checks the download screen ViewDL under Robolectric against the game server. Each test sets the
 * first-download flag, the saved names and versions and the script overrides, builds the screen
 * and waits for it to finish. It then checks which screen was started, which files and versions
 * were saved and which requests were sent. The covered cases are the first download with its
 * dialog, a rerun that fetches only newer versions, update and maintenance replies, replies that
 * do not decode, and declining a retry.
 */
package com.renralia.activity.implement;

import static com.renralia.HostSupport.get;
import static com.renralia.HostSupport.nextDialog;
import static com.renralia.HostSupport.press;
import static com.renralia.HostSupport.pressYes;
import static com.renralia.HostSupport.text;
import static com.renralia.HostSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.renralia.HostSupport;
import com.renralia.activity.VLViewErrorActivity;
import com.renralia.api.ApiPreferences;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;
import com.renralia.server.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewDLTest {

	/**
	 * Robolectric's application, used for preferences and for the files directory the download
	 * writes into.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		HostSupport.setUp();
		ApiPreferences.saveAplUid(context, "tk00000099");
	}

	@Test
	public void firstDownloadSavesTheFilesWithTheirVersionsAndTheSeasonsThenAsksForTheName() throws Exception {
		// Without the first-download flag the screen first asks whether to download, and nothing
		// is fetched until yes is pressed.
		Activity dl = Robolectric.buildActivity(ViewDL.class).setup().get();
		AlertDialog dialog = nextDialog(null);
		assertEquals(context.getString(R.string.mes_gamedata_download), text(dialog));
		pressYes(dialog);
		// The wait is 30000 ms because every file in the list is fetched before the screen
		// finishes.
		assertTrue(waitUntil(dl::isFinishing, 30000));
		Intent next = shadowOf(dl).getNextStartedActivity();
		assertEquals(ViewNameResist.class.getName(), next.getComponent().getClassName());
		// Reads as 0 when the extra is absent, so 1 proves the screen set it.
		assertEquals(1, next.getIntExtra("put_extra_change_name_bar", 0));

		// The list is fetched again with an arbitrary uid and compared file by file with what the
		// screen saved.
		JSONObject list = new JSONObject(new String(get(define.url_download_list + "?dlap_uid=x"), "UTF-8"));
		for (Iterator<String> keys = list.keys(); keys.hasNext();) {
			JSONObject file = list.getJSONObject(keys.next());
			String name = file.getString("file_name");
			// Each saved file must equal the server's bytes exactly, and its stored version must
			// equal the list's ver.
			assertArrayEquals(name, get(define.url_image_dl + name), Files.readAllBytes(new File(context.getFilesDir(), name).toPath()));
			assertEquals(name, file.getInt("ver"), ApiPreferences.loaddlDataVer(context, name));
		}
		// the seasons are saved before the next screen opens
		assertEquals(3, ApiPreferences.loadSeasonCount(context));
		// The stored season data must include season 4 even though the count is 3.
		assertTrue(ApiPreferences.loadSeasonData(context).contains("\"m_season_id\":4"));
	}

	@Test
	public void onlyNewerVersionsAreFetchedAgainAndANamedPlayerGoesHome() throws Exception {
		// The flag skips the dialog, and with both names and both tutorials saved the download
		// ends on the home screen.
		ApiPreferences.saveFirstDownloadFlag(context);
		ApiPreferences.savePlayLastName(context, "山田");
		ApiPreferences.savePlayFirstName(context, "花子");
		ApiPreferences.saveTutorialPrologueFlg(context, true);
		ApiPreferences.saveTutorialRoadmapFlg(context, true);
		ApiPreferences.savedlDataVer(context, "bgm01.mp3", 1);
		ApiPreferences.savedlDataVer(context, "se_01.ogg", 1);
		// bgm01.mp3 is listed at ver 2 against a saved 1, while se_01.ogg stays at 1; ver is a
		// JSON string, so getInt has to convert it.
		GameServer.override("appli_download_list.cgi",
				"{\"00\":{\"file_name\":\"bgm01.mp3\",\"ver\":\"2\"},\"01\":{\"file_name\":\"se_01.ogg\",\"ver\":\"1\"}}");
		Activity dl = Robolectric.buildActivity(ViewDL.class).setup().get();
		assertTrue(waitUntil(dl::isFinishing, 30000));
		assertEquals(ViewHOMEPopUpWindow.class.getName(), shadowOf(dl).getNextStartedActivity().getComponent().getClassName());
		// Keeps only file fetches, which go under init/, so the status and list requests do not
		// count.
		List<String> fetched = GameServer.requests().stream().filter(r -> r.contains("/init/")).collect(Collectors.toList());
		assertEquals(List.of("GET /tokso/v3/ggl/init/bgm01.mp3"), fetched);
		// Only the fetched file's stored version moves up, from 1 to 2.
		assertEquals(2, ApiPreferences.loaddlDataVer(context, "bgm01.mp3"));
	}

	@Test
	public void updateAndMaintenanceRepliesAndUndecodableLists() throws Exception {
		// The update flag brings up the force update dialog, and yes opens the app's Play Store
		// page.
		GameServer.override("appli_check_status.cgi", "{\"update_flag\":1,\"maintenance_flag\":0}");
		Activity dl = Robolectric.buildActivity(ViewDL.class).setup().get();
		AlertDialog dialog = nextDialog(null);
		assertEquals(context.getString(R.string.forceupdate_msg), text(dialog));
		pressYes(dialog);
		assertTrue(shadowOf(dl).getNextStartedActivity().getData().toString().startsWith("https://play.google.com/store/apps/"));

		// The maintenance flag alone sends the screen to the maintenance page without a dialog.
		GameServer.override("appli_check_status.cgi", "{\"update_flag\":0,\"maintenance_flag\":1}");
		dl = Robolectric.buildActivity(ViewDL.class).setup().get();
		assertTrue(waitUntil(dl::isFinishing, 20000));
		assertEquals(ViewWebMaintenance.class.getName(), shadowOf(dl).getNextStartedActivity().getComponent().getClassName());

		// Null removes the override, so the status script answers normally again.
		GameServer.override("appli_check_status.cgi", null);
		// A list reply that does not decode gives data_error, while a season reply that does not
		// decode gives appli_error below.
		GameServer.override("appli_download_list.cgi", " ");
		// The flag is set so that no download dialog comes before the error dialog.
		ApiPreferences.saveFirstDownloadFlag(context);
		dl = Robolectric.buildActivity(ViewDL.class).setup().get();
		// Passing the earlier dialog makes nextDialog wait for a new one.
		dialog = nextDialog(dialog);
		assertEquals(context.getString(R.string.data_error), text(dialog));
		pressYes(dialog);
		assertEquals(VLViewErrorActivity.class.getName(), shadowOf(dl).getNextStartedActivity().getComponent().getClassName());

		GameServer.override("appli_download_list.cgi", null);
		GameServer.override("appli_get_season_eco.cgi", " ");
		dl = Robolectric.buildActivity(ViewDL.class).setup().get();
		dialog = nextDialog(dialog);
		assertEquals(context.getString(R.string.appli_error), text(dialog));
		pressYes(dialog);
		assertEquals(VLViewErrorActivity.class.getName(), shadowOf(dl).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noOnAFileRetryEndsTheDownloadWithoutFetchingTheSeasons() throws Exception {
		ApiPreferences.saveFirstDownloadFlag(context);
		// The list names a file the server does not have, so fetching it fails and a retry dialog
		// appears.
		GameServer.override("appli_download_list.cgi", "{\"00\":{\"file_name\":\"missing.png\",\"ver\":\"1\"}}");
		Activity dl = Robolectric.buildActivity(ViewDL.class).setup().get();
		AlertDialog dialog = nextDialog(null);
		assertEquals(context.getString(R.string.connect_retry), text(dialog));
		// The negative button declines the retry and goes to the error screen.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(VLViewErrorActivity.class.getName(), shadowOf(dl).getNextStartedActivity().getComponent().getClassName());
		// waitUntil returns false on timeout; 4000 ms without a season request shows that the
		// download stopped there.
		assertFalse(waitUntil(() -> GameServer.requests().stream().anyMatch(r -> r.contains("appli_get_season_eco.cgi")), 4000));
		// The error screen's intent was already taken above, so a null here means nothing else was
		// started.
		assertNull(shadowOf(dl).getNextStartedActivity());
	}
}
