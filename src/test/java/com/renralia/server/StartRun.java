package com.renralia.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.renralia.HostSupport;
import com.renralia.activity.VLViewErrorActivity;
import com.renralia.g.define.define;
import com.renralia.g.tokso.R;
import com.renralia.g.tokso.ViewStart;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command (README, "Start"): starts the app's launcher ViewStart under Robolectric with
 * the game server stand-in, follows each screen the app opens and prints the screens, the dialogs
 * they show and what they asked the server. The host plays the user's part: it opens the ad page the
 * first start hands to the browser and starts the app again, ends the opening video, taps the title,
 * answers dialogs with their first button, and types a name where the name screen asks for one.
 * Not a test of its own (the name does not end in Test): run it with
 * mvn -B -q test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

	private int requestsShown;
	private final List<String> files = new ArrayList<String>();

	@Test
	public void start() throws Exception {
		HostSupport.setUp();
		print("game server stand-in on http://localhost:" + GameServer.PORT + "/tokso/v3/ggl");
		Intent next = launcher();
		for (int step = 0; step < 20 && next != null; step++) {
			if (next.getComponent() == null) {
				String url = String.valueOf(next.getData());
				print("browser opens " + url);
				if (!url.startsWith(define.URL_AD)) {
					break;
				}
				print("  page: " + fetch(url).replaceAll("(?s).*<p>(.*)</p>.*", "$1"));
				showRequests();
				print("the user starts the app again");
				next = launcher();
				continue;
			}
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			print("screen " + screen.getSimpleName());
			Activity activity = Robolectric.buildActivity(screen, next).setup().get();
			next = follow(activity);
		}
		print("end of the run");
	}

	/** Waits on a screen until it opens another one; answers dialogs, plays the user's part. */
	private Intent follow(Activity activity) throws Exception {
		AlertDialog seen = null;
		int stage = 0;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 4000) {
			HostSupport.idle();
			if (showRequests()) {
				quietSince = System.currentTimeMillis();
			}
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				showRequests();
				showFiles();
				return started;
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog != seen && dialog.isShowing()) {
				seen = dialog;
				CharSequence title = shadowOf(dialog).getTitle();
				print("  dialog: " + (title == null || title.length() == 0 ? "" : title + " / ") + HostSupport.text(dialog)
						+ "  [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
				if (activity instanceof VLViewErrorActivity) {
					break;
				}
				HostSupport.pressYes(dialog);
				quietSince = System.currentTimeMillis();
			} else if (stage >= 0 && System.currentTimeMillis() - quietSince > 1000) {
				stage = act(activity, stage) ? stage + 1 : -1;
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(50);
		}
		showFiles();
		print("  stays on " + activity.getClass().getSimpleName());
		return null;
	}

	/** The user's part on a screen, step by step; false when there is nothing (more) to do. */
	private boolean act(Activity activity, int stage) {
		String screen = activity.getClass().getSimpleName();
		if (screen.equals("ViewMovie") && stage == 0) {
			VideoView video = activity.findViewById(R.id.titlevideoView1);
			if (video == null || shadowOf(video).getOnCompletionListener() == null) {
				print("  (no video view: the layout is still a placeholder)");
				return false;
			}
			print("  the video ends");
			shadowOf(video).getOnCompletionListener().onCompletion(null);
			return true;
		}
		if (screen.equals("ViewTitle") && stage == 0) {
			return tap(activity, R.id.titleBg, "the title");
		}
		if (screen.equals("ViewNameResist") && stage == 0) {
			EditText last = activity.findViewById(R.id.editTextLastName);
			EditText first = activity.findViewById(R.id.editTextFirstName);
			if (last == null || first == null) {
				print("  (no name fields: the layout is still a placeholder)");
				return false;
			}
			print("  the user types 山田 花子");
			last.setText("山田");
			first.setText("花子");
			return tap(activity, R.id.okButton, "OK");
		}
		if (screen.equals("ViewNameResist") && stage == 1) {
			return tap(activity, R.id.button_home, "home");
		}
		return false;
	}

	private boolean tap(Activity activity, int id, String what) {
		View view = activity.findViewById(id);
		if (view == null) {
			print("  (nothing to tap for " + what + ": the layout is still a placeholder)");
			return false;
		}
		print("  the user taps " + what);
		view.performClick();
		return true;
	}

	/** Prints the server requests made since the last call (the files from /init/ gathered on one line). */
	private boolean showRequests() {
		List<String> requests = GameServer.requests();
		boolean any = requests.size() > requestsShown;
		for (String request : requests.subList(Math.min(requestsShown, requests.size()), requests.size())) {
			String shown = request.replace("/tokso/v3/ggl", "");
			if (shown.contains("/init/")) {
				files.add(shown.substring(shown.lastIndexOf('/') + 1));
				continue;
			}
			showFiles();
			print("  server: " + shown);
		}
		requestsShown = requests.size();
		return any;
	}

	private void showFiles() {
		if (!files.isEmpty()) {
			print("  server: GET /init/ " + String.join(", ", files));
			files.clear();
		}
	}

	private static Intent launcher() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName("com.renralia.g.tokso", ViewStart.class.getName());
		return intent;
	}

	/** The browser's part: fetches the page (the JVM proxy settings send it to the stand-in). */
	private static String fetch(String url) throws Exception {
		return new String(HostSupport.get(url), StandardCharsets.UTF_8);
	}

	private static void print(String line) {
		System.out.println(line);
	}
}
