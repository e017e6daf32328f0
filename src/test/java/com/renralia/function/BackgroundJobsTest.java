/*
 * Exercises work the app does around its screens under Robolectric: migrating preferences and
 * starting services at launch, retrying error reports, registering the device, fetching a download
 * again, starting and stopping menu music, and asking for reviews. Each test drives real
 * activities through Robolectric controllers. It then checks saved preferences, files on disk, the
 * static records kept by the crash and ad reporter classes, and the requests GameServer has
 * logged, counted per endpoint by count. Those records and the music player last for the whole
 * process, so setUp clears the reporter fields and the music test stops any earlier player before
 * it begins.
 */
package com.renralia.function;

import static com.renralia.HostSupport.nextDialog;
import static com.renralia.HostSupport.press;
import static com.renralia.HostSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.crashlytics.android.Crashlytics;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.android.gcm.GCMRegistrar;
import com.renralia.HostSupport;
import com.renralia.activity.VLViewErrorActivity;
import com.renralia.activity.VLViewUnityNavigateActivity;
import com.renralia.activity.implement.ViewDL;
import com.renralia.activity.implement.ViewHOMEFirst;
import com.renralia.activity.implement.ViewHelp;
import com.renralia.activity.implement.ViewMovie;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.g.tokso.R;
import com.renralia.g.tokso.ViewStart;
import com.renralia.server.GameServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	/**
	 * The application context is the one the app itself uses, so preferences and files written
	 * here are the ones the code under test reads.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		HostSupport.setUp();
		// the stand-ins' records live as long as the process
		Crashlytics.started = false;
		AdWordsRemarketingReporter.lastParameters = null;
	}

	@Test
	public void aStartAfterAnUpdateMigratesTheOldKeysThenSetsTheFlagsAndRunsTheServices() throws Exception {
		// Seeds keys in the older preference layout; the start must carry FIRST_FLAG, DATA_DL,
		// TUTORIAL, DLAP_UID and LAST_NAME into the values read back below, and drop OLD_KEY.
		FuncPreferences.getPreferences(context).edit().putBoolean("FIRST_FLAG", true).putBoolean("DATA_DL", true)
				.putInt("TUTORIAL", 0).putString("DLAP_UID", "tk00000078").putString("LAST_NAME", "山田")
				.putString("OLD_KEY", "x").commit();
		// A stray file in the app's files directory; the start must delete it, as the empty
		// fileList checked below shows.
		ApiBitmapByte.saveFileData(context, "bgm01", new byte[] {1});
		start();
		assertTrue(ApiPreferences.loadFirstActivateFlg(context));
		assertEquals(1, ApiPreferences.loadFirstDownloadFlag(context));
		assertTrue(ApiPreferences.loadTutorialPrologueFlg(context) && ApiPreferences.loadTutorialRoadmapFlg(context));
		assertEquals("tk00000078", ApiPreferences.loadAplUid(context));
		assertEquals("山田", ApiPreferences.loadPlayLastName(context));
		Map<String, ?> all = FuncPreferences.getPreferences(context).getAll();
		// The carried-over values were read through the new accessors above; here the old key
		// names themselves must no longer be present.
		assertFalse(all.containsKey("FIRST_FLAG") || all.containsKey("OLD_KEY") || all.containsKey("TUTORIAL"));
		assertEquals(0, context.fileList().length);

		assertTrue(Crashlytics.started);
		// the nine function flags, on
		assertEquals(9, all.entrySet().stream().filter(e -> e.getKey().startsWith("FUNC_") && e.getValue().equals(true)).count());
		assertEquals("tokso_starting", AdWordsRemarketingReporter.lastParameters.get("screen_name"));
		// Device registration runs in the background, so the request count is polled until it
		// reaches one rather than read at once.
		assertTrue(waitUntil(() -> count("identify_device.cgi") == 1, 10000));
		String id = GCMRegistrar.getRegistrationId(context);
		assertFalse(id.isEmpty());
		// The first start registers with GCMRegistrar but does not yet store the token; only the
		// second start copies the registered id into the push token.
		assertEquals("", ApiPreferences.loadPushToken(context));
		start();
		assertEquals(id, ApiPreferences.loadPushToken(context));
		// the review limit is set again (the migration cleared it with the other old keys)
		assertEquals(5, FuncPreferences.loadShowLimitCount(context));
		// Each start sends its own identify_device request, so two starts give a count of two.
		assertTrue(waitUntil(() -> count("identify_device.cgi") == 2, 10000));
	}

	@Test
	public void anExceptionIsKeptInTheReportFileUntilTheServerAnswersResultOne() throws Exception {
		FuncCheckProvide.exexute(context);
		// The report is kept in external storage under the package name plus _ErrorReport.txt; the
		// test reads that file directly to see what is kept.
		File report = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "_ErrorReport.txt");
		report.delete(); // an earlier test's report
		// no answer: four tries, then the report waits in its file
		GameServer.answer(false);
		// Opening the error screen and logging an exception while the server gives no answer must
		// produce four handler requests in all.
		Robolectric.buildActivity(VLViewErrorActivity.class).setup();
		FuncSendError.writeLog(context, new IllegalStateException("x"));
		assertTrue(waitUntil(() -> count("appli_errorreport_handler.cgi") == 4, 10000));
		// the next report has its own four tries
		GameServer.answer(true);
		// The server now answers, but with result 0, which does not clear the report, so the file
		// is still there for the checks below.
		GameServer.override("appli_errorreport_handler.cgi", "{\"result\":0}");
		FuncSendError.writeLog(context, new IllegalStateException("x"));
		// This time the test waits only for the count to reach five, one request past the four
		// above.
		assertTrue(waitUntil(() -> count("appli_errorreport_handler.cgi") == 5, 10000));
		List<String> lines = Files.readAllLines(report.toPath());
		assertEquals("java.lang.IllegalStateException", lines.get(0));
		// The second line is the top stack frame; it starts with this test class and method name
		// because writeLog was called from this method.
		assertTrue(lines.get(1), lines.get(1).startsWith(getClass().getName() + ".anException"));

		// Clearing the override restores the server's normal answer; reopening the error screen
		// resends the kept report, and the file is deleted after one more request, six in total.
		GameServer.override("appli_errorreport_handler.cgi", null);
		Robolectric.buildActivity(VLViewErrorActivity.class).setup();
		assertTrue(waitUntil(() -> !report.exists(), 10000));
		assertEquals(6, count("appli_errorreport_handler.cgi"));
	}

	@Test
	public void aDeviceThatRefusesItsPhoneIdsStillSendsADeviceKey() {
		// Without the phone-state permission the phone ids cannot be read; registerUDID must still
		// reach identify_device exactly once.
		shadowOf(context.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		FuncCheckProvide.exexute(context);
		ApiPreferences.saveAplUid(context, "tk00000080");
		FuncSecureUdid.registerUDID(context);
		assertTrue(waitUntil(() -> count("identify_device.cgi") == 1, 10000));
	}

	@Test
	public void aFileSavedWithoutItsExtensionIsFetchedAgainUnderItsName() throws Exception {
		ApiPreferences.saveAplUid(context, "tk00000079");
		FuncCheckProvide.exexute(context);
		ApiPreferences.saveFirstDownloadFlag(context);
		// The version is recorded under the name with an extension, while the file on disk is
		// saved without one.
		ApiPreferences.savedlDataVer(context, "bgm01.mp3", 1);
		ApiBitmapByte.saveFileData(context, "bgm01", new byte[] {1});
		// The download list names the same file at the same version 1, so only the name differs;
		// the file must still be fetched again as bgm01.mp3.
		GameServer.override("appli_download_list.cgi", "{\"00\":{\"file_name\":\"bgm01.mp3\",\"ver\":\"1\"}}");
		Activity dl = Robolectric.buildActivity(ViewDL.class).setup().get();
		assertTrue(waitUntil(dl::isFinishing, 30000));
		assertFalse(new File(context.getFilesDir(), "bgm01").exists());
		assertTrue(new File(context.getFilesDir(), "bgm01.mp3").exists());
		assertEquals(1, ApiPreferences.loaddlDataVer(context, "bgm01.mp3"));
		// The flag records that the extension handling has run.
		assertTrue(FuncPreferences.loadAddFilenameExtension(context));
	}

	@Test
	public void bgmPlaysOnFocusAndStopsOnScreenOffHomeKeyAndLeavingEffectsPlay() throws Exception {
		for (String name : new String[] {"bgm01.mp3", "se_01.ogg", "se_02.ogg"}) {
			ApiBitmapByte.saveFileData(context, name, name.getBytes("UTF-8"));
		}
		// a player's source is the content of the file it was given (the file's name here)
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			try {
				return new String(new FileInputStream(fd).readAllBytes(), "UTF-8");
			} catch (IOException e) {
				return e.toString();
			}
		});
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every player the app creates is collected, so the effect checks below can count the
		// players each click makes.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// the BGM belongs to the process: an earlier test's screen may have left it on
		ApiMediaMgr.stopMenuModeBGM();

		ActivityController<ViewHelp> help = Robolectric.buildActivity(ViewHelp.class).setup().windowFocusChanged(true);
		assertPlaying("bgm01.mp3");
		PowerManager power = context.getSystemService(PowerManager.class);
		// With the screen off, pausing must stop the menu BGM and leave no player.
		shadowOf(power).setIsInteractive(false);
		help.pause();
		assertNull(ApiMediaMgr.getMenuModeBGMPlayer());
		shadowOf(power).setIsInteractive(true);
		help.resume().windowFocusChanged(true);
		assertPlaying("bgm01.mp3");
		// This broadcast is the one the home key sends; the app must stop the BGM when it arrives.
		context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		HostSupport.idle();
		assertNull(ApiMediaMgr.getMenuModeBGMPlayer());
		help.windowFocusChanged(true);
		// the device lists the app's process (Robolectric lists none unless told)
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				context.getPackageName(), Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		// While the app's process is in the foreground, leaving the screen keeps the BGM playing;
		// once the importance drops to cached, the same pause and stop turn it off.
		shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
		help.pause().stop();
		assertPlaying("bgm01.mp3");
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		help.restart().resume().pause().stop();
		assertNull(ApiMediaMgr.getMenuModeBGMPlayer());

		int[] buttons = {R.id.buttonFaq, R.id.buttonHome};
		String[] effects = {"se_01.ogg", "se_02.ogg"};
		for (int i = 0; i < buttons.length; i++) {
			players.clear();
			// Each click must create exactly one player, with its effect file as source, already
			// started.
			Robolectric.buildActivity(ViewHelp.class).setup().get().findViewById(buttons[i]).performClick();
			assertEquals(1, players.size());
			assertEquals(DataSource.toDataSource(effects[i]), players.get(0).getDataSource());
			assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		}
	}

	@Test
	public void theLatestEndingAsksForAReviewUpToTheLimit() throws Exception {
		FuncCheckProvide.exexute(context);
		AlertDialog dialog = null;
		// Six endings in a row: the first five each show a new review dialog, declined with the
		// negative button; the sixth shows none, so the latest dialog is still the fifth one.
		for (int shown = 0; shown < 6; shown++) {
			Activity navigate = navigate("{\"clear_flag\":1,\"return_view_id\":1}");
			if (shown < 5) {
				dialog = nextDialog(dialog);
				press(dialog, DialogInterface.BUTTON_NEGATIVE);
			} else {
				assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
			}
			// Whether or not a dialog was shown, the navigate screen goes on to ViewHOMEFirst.
			assertEquals(ViewHOMEFirst.class.getName(), shadowOf(navigate).getNextStartedActivity().getComponent().getClassName());
		}
		// The popup count stops at five, the number of dialogs that were shown.
		assertEquals(5, FuncPreferences.loadReviewPopupCount(context));

		// before the road map tutorial, a prologue read to its end is reported to the ad service
		navigate("{\"clear_flag\":0,\"return_view_id\":15}");
		assertEquals("tokso_prologue", AdWordsRemarketingReporter.lastParameters.get("screen_name"));
	}

	private Activity navigate(String fromUnity) {
		// The JSON goes in the put_extra_unity_data extra, the way data from the Unity side
		// arrives at this screen.
		Intent intent = new Intent(context, VLViewUnityNavigateActivity.class).putExtra("put_extra_unity_data", fromUnity);
		return Robolectric.buildActivity(VLViewUnityNavigateActivity.class, intent).setup().get();
	}

	private void assertPlaying(String file) {
		ShadowMediaPlayer bgm = shadowOf(ApiMediaMgr.getMenuModeBGMPlayer());
		assertEquals(DataSource.toDataSource(file), bgm.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, bgm.getState());
		// The menu BGM must also loop; the effect checks above do not test looping.
		assertTrue(ApiMediaMgr.getMenuModeBGMPlayer().isLooping());
	}

	/** Runs the start (the uid is known) up to the opening movie. */
	private void start() {
		// The uid is already known, so the start ends by opening ViewMovie rather than the ad
		// page; the first test calls this twice in a row.
		Activity start = Robolectric.buildActivity(ViewStart.class).setup().get();
		assertTrue(waitUntil(start::isFinishing, 20000));
		assertEquals(ViewMovie.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	private static int count(String endpoint) {
		// Requests are matched on the end of their path, so any prefix is ignored; for example
		// .../identify_device.cgi counts for identify_device.cgi.
		return (int) GameServer.requests().stream().filter(r -> r.endsWith("/" + endpoint)).count();
	}
}
