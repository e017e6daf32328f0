package com.renralia.g.tokso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewStartTest {

	@Test
	public void noAnswerShowsTheRetryDialog() throws Exception {
		Robolectric.buildActivity(ViewStart.class).setup();
		AlertDialog dialog = null;
		for (int i = 0; i < 200 && dialog == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			Thread.sleep(50);
		}
		assertNotNull(dialog);
		TextView text = dialog.findViewById(R.id.layoutText);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connect_retry), text.getText().toString());
	}
}
