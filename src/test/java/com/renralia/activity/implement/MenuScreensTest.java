/*
 * Robolectric tests for the settings, help, FAQ and mail registration screens: each BUTTONS row is
 * opened through open, its button clicked, and the started intent rendered by next into a string
 * compared with the row's last column. A second test checks that the mail screens write their
 * check boxes to preferences and start the mail app with the URL-safe Base64 of the saved user id
 * as body.
 */
package com.renralia.activity.implement;

import static com.renralia.g.tokso.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renralia.HostSupport;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiPreferences;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings, help, FAQ and the two mail registration screens: buttons and the mail app intent. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	/**
	 * Flat key and value pairs for the pre-read mail screen, passed straight to open as extras.
	 */
	private static final Object[] PREREAD = { "put_extra_gstory_type_id", 211, "put_extra_scenario_id", 2111 };

	/** screen, its extras, button, the screen it opens with that screen's extras */
	private static final Object[][] BUTTONS = {
		{ ViewEnum.SETTING, x(), takeOverPlayData, "TRANSFER" },
		{ ViewEnum.SETTING, x(), changePlayName, "NAME_RESIST(change_name_bar=2)" },
		{ ViewEnum.SETTING, x(), mailSetting, "MAIL_RESIST" },
		{ ViewEnum.SETTING, x(), buttonHome, "HOME" },
		{ ViewEnum.HELP, x(), buttonExplainPlaying, "EXPLAIN_PLAYING" },
		{ ViewEnum.HELP, x(), buttonFaq, "FAQ" },
		{ ViewEnum.HELP, x(), buttonInq, "INQUIRE" },
		{ ViewEnum.HELP, x(), buttonHome, "HOME" },
		{ ViewEnum.FAQ, x(), buttonReturnFaq, "HELP" },
		{ ViewEnum.FAQ, x(), buttonInquire, "OTHER_FAQ" },
		{ ViewEnum.FAQ, x(), buttonHome, "HOME" },
		{ ViewEnum.MAIL_RESIST, x(), buttonReturn, "SETTING" },
		{ ViewEnum.MAIL_RESIST, x(), buttonHome, "HOME" },
		{ ViewEnum.MAIL_RESIST, x(), buttonPrivacy, "PERSONAL_INFO(personal_info_back=mail_setting)" },
		{ ViewEnum.MAIL_RESIST_PREREAD, PREREAD, privacyPolicy,
			"PERSONAL_INFO(gstory_type_id=211,personal_info_back=mail_preread,scenario_id=2111)" },
		{ ViewEnum.MAIL_RESIST_PREREAD, PREREAD, notMailRegist, "UNITY(gstory_type_id=211,scenario_id=2111)" },
	};

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * x() with no arguments gives an empty array, so the screen opens with no extras.
	 */
	private static Object[] x(Object... keysAndValues) {
		return keysAndValues;
	}

	@Before
	public void setUp() throws Exception {
		HostSupport.setUp();
		// Empty sound-effect files under these names are created in the app's files directory
		// before each test, so the names exist when a screen opens.
		for (String se : new String[] { "se_01.ogg", "se_02.ogg" }) {
			new FileOutputStream(ctx.getFileStreamPath(se)).close();
		}
	}

	static Activity open(ViewEnum screen, Object... extras) throws Exception {
		Intent intent = screen.getIntent(RuntimeEnvironment.getApplication());
		// Extras alternate a String key and a Serializable value; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen the activity opened: its ViewEnum name (the first with its class) and extras. */
	static String next(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			// No started intent gives "nothing"; an intent without a component, such as the mail
			// app's, is shown as its action and data instead.
			return next == null ? "nothing" : next.getAction() + " " + next.getDataString();
		}
		String name = null;
		for (ViewEnum e : ViewEnum.values()) {
			// If several values share a class, the null check keeps the first in declaration
			// order.
			if (name == null && e.getIntent(from).getComponent().equals(next.getComponent())) {
				name = e.name();
			}
		}
		TreeSet<String> extras = new TreeSet<>();
		if (next.getExtras() != null) {
			for (String key : next.getExtras().keySet()) {
				// Keys lose the put_extra_ prefix and the TreeSet sorts them, so extras
				// gstory_type_id 211, personal_info_back mail_preread and scenario_id 2111 render
				// as
				// PERSONAL_INFO(gstory_type_id=211,personal_info_back=mail_preread,scenario_id=2111).
				extras.add(key.replace("put_extra_", "") + "=" + next.getExtras().get(key));
			}
		}
		return name + (extras.isEmpty() ? "" : "(" + String.join(",", extras) + ")");
	}

	@Test
	public void eachButtonReachesItsScreenWithItsExtras() throws Exception {
		for (Object[] row : BUTTONS) {
			Activity screen = open((ViewEnum) row[0], (Object[]) row[1]);
			screen.findViewById((Integer) row[2]).performClick();
			HostSupport.idle();
			// The failure message names the screen and the button's resource entry, and every
			// button must also finish the screen it was on.
			assertEquals(row[0] + " " + ctx.getResources().getResourceEntryName((Integer) row[2]), row[3], next(screen));
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void sendOpensTheMailAppWithSubjectAndEncodedUidAndSavesTheBoxes() throws Exception {
		ApiPreferences.saveAplUid(ctx, "tk00000042");
		ApiPreferences.saveMailAddress(ctx, "hanako@example.test");
		ApiPreferences.saveCharaMailFlag(ctx, false);
		// The saved flags are the opposite of what the test sets later, so the stored result
		// proves the check boxes were written back on send.
		ApiPreferences.saveMailMagagineFlag(ctx, true);
		Activity mail = open(ViewEnum.MAIL_RESIST);
		assertEquals("hanako@example.test", ((TextView) mail.findViewById(mailAddressTextView)).getText().toString());
		CheckBox chara = mail.findViewById(charaMailCheckBox);
		CheckBox magazine = mail.findViewById(mailMagagineCheckBox);
		assertFalse(chara.isChecked());
		assertTrue(magazine.isChecked());
		chara.setChecked(true);
		magazine.setChecked(false);
		sendAndCheckTheMail(mail, buttonSendMail);
		assertTrue(ApiPreferences.loadCharaMailFlag(ctx));
		assertFalse(ApiPreferences.loadMailMagagineFlag(ctx));

		// ストーリー前の登録: キャラクターメールは常にオン
		ApiPreferences.saveCharaMailFlag(ctx, false);
		// The chara-mail flag is reset to false and no chara box is touched on this screen, so
		// reading true afterwards shows the pre-read screen sets it itself.
		Activity preread = open(ViewEnum.MAIL_RESIST_PREREAD, PREREAD);
		((CheckBox) preread.findViewById(mailMagagineCheckBox)).setChecked(true);
		sendAndCheckTheMail(preread, mailRegist);
		assertTrue(ApiPreferences.loadCharaMailFlag(ctx));
		assertTrue(ApiPreferences.loadMailMagagineFlag(ctx));
	}

	/**
	 * Both screens go through the same confirmation dialog and mail intent; the body must decode
	 * to tk00000042, the uid saved at the test's start.
	 */
	private void sendAndCheckTheMail(Activity screen, int send) {
		screen.findViewById(send).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ctx.getString(R.string.mailer_activate_msg), HostSupport.text(dialog));
		HostSupport.pressYes(dialog);
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The mail-to target is the entry for the current build type.
		assertEquals(define.URL_MAIL_TO[define.APK_CONSTRUCT_TYPE], mail.getDataString());
		assertEquals(ctx.getString(R.string.mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("tk00000042", new String(java.util.Base64.getUrlDecoder().decode(mail.getStringExtra(Intent.EXTRA_TEXT))));
		assertTrue(screen.isFinishing());
	}
}
