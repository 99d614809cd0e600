package com.brivovan.fiindme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivovan.fiindme.activity.BlankActivity;
import com.brivovan.fiindme.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host's part under Robolectric: starts the stub server on 127.0.0.1, points the app's settings
 * at it, grants the manifest's permissions as an installer would, launches the launcher and prints
 * what the screen shows. The README's start command runs it; the tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	private static StubServer server;

	/** Starts the stub server once per JVM and points Constants.BASE_URL and FILE_BASE_URL at it. */
	public static StubServer server() throws java.io.IOException {
		if (server == null) {
			server = StubServer.start(0);
		}
		String base = "http://127.0.0.1:" + server.port() + "/";
		Constants.BASE_URL = base + "ReceiveUploads.php?";
		Constants.FILE_BASE_URL = base;
		return server;
	}

	/**
	 * Grants every permission the manifest asks for, signs the package as an installer would and
	 * gives the device free storage.
	 */
	public static void grantPermissions() throws Exception {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static boolean idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** The activity the given one started last, created and resumed. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The visible texts, fields and buttons of a view tree, one a line. */
	public static String describe(View view) {
		StringBuilder out = new StringBuilder();
		describe(view, out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String kind = view instanceof EditText ? "field" : view.isClickable() ? "button" : "text";
			CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText)
					? text.getText() : "(" + text.getHint() + ")";
			out.append(kind).append(": ").append(shown).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}

	@Test
	public void start() throws Exception {
		server();
		grantPermissions();
		Activity launcher = Robolectric.buildActivity(BlankActivity.class).setup().get();
		Activity shown = next(launcher);
		idleUntil(() -> true);
		System.out.println("Screen: " + shown.getClass().getSimpleName());
		System.out.print(describe(shown.getWindow().getDecorView()));
	}
}
