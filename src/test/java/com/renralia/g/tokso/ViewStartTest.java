/*
 * Drives the launcher screen ViewStart under Robolectric along three paths: a server that never
 * answers, a first start, and a start from a mail link. Each test builds the activity, answers the
 * dialogs it shows through HostSupport, and checks the next activity it starts, the saved
 * preferences and, for the ad page, the data carried in the URL.
 */
package com.renralia.g.tokso;

import static com.renralia.HostSupport.nextDialog;
import static com.renralia.HostSupport.pressYes;
import static com.renralia.HostSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.renralia.HostSupport;
import com.renralia.activity.VLViewErrorActivity;
import com.renralia.activity.implement.ViewMovie;
import com.renralia.api.ApiPreferences;
import com.renralia.g.define.define;
import com.renralia.server.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewStartTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		HostSupport.setUp();
	}

	@Test
	public void noAnswerShowsTheRetryDialogFourTimesThenTheErrorScreen() throws Exception {
		GameServer.answer(false);
		Activity start = Robolectric.buildActivity(ViewStart.class).setup().get();
		AlertDialog dialog = null;
		// Four retry dialogs, each confirmed with yes so that another try follows; the fifth
		// dialog is the connection error, and confirming it opens the error screen.
		for (int retry = 0; retry < 4; retry++) {
			dialog = nextDialog(dialog);
			assertEquals(context.getString(R.string.connect_retry), text(dialog));
			pressYes(dialog);
		}
		dialog = nextDialog(dialog);
		assertEquals(context.getString(R.string.connect_error), text(dialog));
		pressYes(dialog);
		assertEquals(VLViewErrorActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstStartSavesTheUidAndOpensTheAdPage() throws Exception {
		Activity start = Robolectric.buildActivity(ViewStart.class).setup().get();
		assertTrue(HostSupport.waitUntil(start::isFinishing, 20000));
		String uid = ApiPreferences.loadAplUid(context);
		// The new uid is tk followed by eight digits, for example tk00000078.
		assertTrue(uid, uid.matches("tk\\d{8}"));
		Intent ad = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		String url = ad.getData().toString();
		assertTrue(url, url.startsWith(define.URL_AD + "?ada="));
		// The ada parameter is URL-safe Base64 of a JSON object, and adding 5 skips the ?ada=
		// prefix itself; the decoded dlap_uid must equal the saved uid.
		String ada = url.substring(url.indexOf("?ada=") + 5);
		JSONObject sent = new JSONObject(new String(Base64.decode(ada, Base64.URL_SAFE), "UTF-8"));
		assertEquals(uid, sent.getString("dlap_uid"));
	}

	@Test
	public void mailLinkSavesTheAddressAndShowsItThenTheMovie() throws Exception {
		// Marked as already activated, so this run is not a first start.
		ApiPreferences.saveFirstActivateFlg(context, true);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tokso://a%40b.c"));
		Activity start = Robolectric.buildActivity(ViewStart.class, link).setup().get();
		AlertDialog dialog = nextDialog(null);
		assertEquals("a@b.c", text(dialog));
		assertEquals("a@b.c", ApiPreferences.loadMailAddress(context));
		pressYes(dialog);
		assertEquals(ViewMovie.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
