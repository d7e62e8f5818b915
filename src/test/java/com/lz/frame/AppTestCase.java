package com.lz.frame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lz.frame.activity.LoginActivity;
import com.lz.frame.moqie.R;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** What the job tests share: launching screens as the app does, typing, tapping, and waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	private static int sMobile = (int) (System.nanoTime() % 90000000);

	/** A mobile number no other test has used on this server. */
	protected static String newMobile() {
		return "139" + String.format("%08d", ++sMobile);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (replies come from the server's threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** Launches the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(cls.getName()));
		return launch(cls, intent);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps row n (0 = first item below the list's one header row) of a list. */
	protected static void tapRow(AdapterView<?> list, int n) {
		int position = n + 1;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	/** Every text on screen, in tree order. */
	protected static String screen(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Registers a user on the server and logs in through LoginActivity, as a user does. */
	protected static String login() throws Exception {
		final String mobile = newMobile();
		register(mobile, "secret1");
		final LoginActivity a = launch(LoginActivity.class);
		type(a, R.id.username, mobile);
		type(a, R.id.password, "secret1");
		click(a, R.id.login);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		return mobile;
	}

	/** Registers a user straight on the stand-in server (the SMS step is RegisterActivity's own test). */
	protected static void register(String mobile, String password) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StandInApplication.sServer.getServerAddress()
				+ "client/user/regist.json").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("mobile=" + mobile + "&password=" + password).getBytes("UTF-8"));
		assertTrue(c.getResponseCode() == 200);
		c.getInputStream().close();
	}
}
