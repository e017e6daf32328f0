/*
 * Drives the name-entry activity under Robolectric: open builds it from an intent that carries the
 * bar mode, enter types both names, clicks OK and drains the main looper, and assertNext compares
 * the next started activity's component with a ViewEnum target. Mode 1 is the first entry: it
 * saves the names and shows a completion view whose home button depends on the tutorial flags.
 * Mode 2 comes from settings: it prefills the saved names and returns to settings. A blank name
 * shows a message dialog and saves nothing.
 */
package com.renralia.activity.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiPreferences;
import com.renralia.g.tokso.R;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ViewNameResistTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void sounds() throws Exception {
		// Every data source gets a duration of 1000 ms and no preparation delay, so sounds the
		// activity plays can be prepared without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		for (String se : new String[] { "se_01.ogg", "se_02.ogg" }) {
			// Empty files are created under these names in the app's files directory, so a lookup
			// of a sound by name finds a file.
			new FileOutputStream(ctx.getFileStreamPath(se)).close();
		}
	}

	private ViewNameResist open(int bar) {
		Intent intent = ViewEnum.NAME_RESIST.getIntent(ctx).putExtra("put_extra_change_name_bar", bar);
		return Robolectric.buildActivity(ViewNameResist.class, intent).setup().get();
	}

	private void enter(ViewNameResist a, String last, String first) {
		((EditText) a.findViewById(R.id.editTextLastName)).setText(last);
		((EditText) a.findViewById(R.id.editTextFirstName)).setText(first);
		a.findViewById(R.id.okButton).performClick();
		// Work the click posts to the main looper runs here, before the test reads preferences or
		// started activities.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertNext(ViewNameResist a, ViewEnum next) {
		// Only the components are compared, so the extras on the started intent do not affect the
		// result.
		assertEquals(next.getIntent(ctx).getComponent(), shadowOf(a).getNextStartedActivity().getComponent());
	}

	@Test
	public void firstResistSavesAndLeadsOnThroughTheCompletionView() {
		ViewNameResist a = open(1);
		assertEquals(R.drawable.bar_name, shadowOf(((ImageView) a.findViewById(R.id.nameBar)).getDrawable()).getCreatedFromResId());
		// The spaces around the last name are expected to be trimmed before it is saved.
		enter(a, " 山田 ", "花子");
		assertEquals("山田", ApiPreferences.loadPlayLastName(ctx));
		assertEquals("花子", ApiPreferences.loadPlayFirstName(ctx));

		// 完了画面のホームボタン: チュートリアル未完了ならホームチュートリアル
		a.findViewById(R.id.button_home).performClick();
		assertNext(a, ViewEnum.HOME_FIRST);

		// With the prologue and roadmap tutorial flags saved, a second first-time entry's home
		// button is expected to open HOME rather than HOME_FIRST.
		ApiPreferences.saveTutorialPrologueFlg(ctx, true);
		ApiPreferences.saveTutorialRoadmapFlg(ctx, true);
		ViewNameResist b = open(1);
		enter(b, "山田", "花子");
		b.findViewById(R.id.button_home).performClick();
		assertNext(b, ViewEnum.HOME);
	}

	@Test
	public void changeFromSettingIsPrefilledAndReturnsToSetting() {
		ApiPreferences.savePlayLastName(ctx, "山田");
		ApiPreferences.savePlayFirstName(ctx, "花子");
		// Mode 2 shows a different bar image and fills both fields from the saved names.
		ViewNameResist a = open(2);
		assertEquals(R.drawable.bar_setting_name, shadowOf(((ImageView) a.findViewById(R.id.nameBar)).getDrawable()).getCreatedFromResId());
		assertEquals("山田", ((EditText) a.findViewById(R.id.editTextLastName)).getText().toString());
		assertEquals("花子", ((EditText) a.findViewById(R.id.editTextFirstName)).getText().toString());

		enter(a, "山田", "太郎");
		assertEquals("太郎", ApiPreferences.loadPlayFirstName(ctx));
		assertNext(a, ViewEnum.SETTING);
	}

	@Test
	public void emptyNameShowsTheMessageAndSavesNothing() {
		ViewNameResist a = open(1);
		// A first name made only of spaces is rejected in the same way as an empty one.
		enter(a, "山田", "  ");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ctx.getString(R.string.incorrect_name_msg), ((TextView) dialog.findViewById(R.id.layoutText)).getText().toString());
		assertEquals("", ApiPreferences.loadPlayLastName(ctx));
		assertEquals("", ApiPreferences.loadPlayFirstName(ctx));
		// No activity was started, so the screen stays on name entry while the dialog is up.
		assertNull(shadowOf(a).getNextStartedActivity());

		// ダイアログを閉じるとOKボタンを押し直せる
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper is drained after the dialog closes, so OK can be pressed again on the same
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
		enter(a, "山田", "花子");
		assertEquals("花子", ApiPreferences.loadPlayFirstName(ctx));
	}
}
