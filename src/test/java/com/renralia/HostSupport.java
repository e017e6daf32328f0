package com.renralia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.renralia.g.tokso.R;
import com.renralia.server.GameServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.TempDirectory;

/**
 * The host's parts for tests and the start run: the game server stand-in, the JVM proxy for the
 * still-image host the code fixes, media info for the shadowed MediaPlayer, the device's free
 * storage, and waiting for the app's background tasks.
 */
public final class HostSupport {

	/** the device's external storage: one folder for the JVM, as a device keeps its path (Robolectric
	 * gives each test a new one, while the app keeps the path it saw first: FuncSendError's report) */
	private static final Path EXTERNAL_STORAGE = new TempDirectory("tokso").create("external-storage");

	private HostSupport() {
	}

	/** Starts the stand-in (once per JVM, answering, no overrides) and sets the host's parts. */
	public static void setUp() {
		GameServer.start();
		GameServer.reset();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(GameServer.PORT));
		System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowEnvironment.setExternalStorageDirectory(EXTERNAL_STORAGE);
		// the device's free storage (1 GB), which the start checks
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
	}

	/** The body at this URL: the stand-in's (the JVM proxy settings send the still-image host there too). */
	public static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; false after the time-out. */
	public static boolean waitUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits for a showing dialog other than the one given; null after 20 s. */
	public static AlertDialog nextDialog(AlertDialog previous) {
		AlertDialog[] found = new AlertDialog[1];
		waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			found[0] = d != null && d != previous && d.isShowing() ? d : null;
			return found[0] != null;
		}, 20000);
		return found[0];
	}

	/** The dialog's message (ApiCreateDialog puts it in R.id.layoutText). */
	public static String text(AlertDialog dialog) {
		TextView text = dialog.findViewById(R.id.layoutText);
		return text == null ? "" : text.getText().toString();
	}

	public static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	public static void pressYes(AlertDialog dialog) {
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}
}
