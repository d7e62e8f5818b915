/*
 * Gives the app's Robolectric tests one shared toolkit for driving screens and waiting on the
 * server. Screens are launched with real intents and chained through the intents they start. Views
 * are driven by setText, performClick, item clicks and synthetic touch drags, and each step drains
 * the main looper so posted work runs before the next check. Server replies come from other
 * threads, so waitFor polls under a ten-second deadline, and most helpers build on it. Users and
 * published data are set up over HTTP, by raw form posts or through the app's own HttpUtil calls
 * wrapped by call. The update offer is reset after each test, and the Gallery provider is
 * registered before each one.
 */
package com.lz.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.frame.activity.AreaSelectActivity;
import com.lz.frame.activity.CompanyInfoActivity;
import com.lz.frame.activity.InfoSelectActivity;
import com.lz.frame.activity.LoginActivity;
import com.lz.frame.activity.StreetSelectActivity;
import com.lz.frame.activity.SupplyDemandActivity;
import com.lz.frame.activity.UserInputActivity;
import com.lz.frame.model.User;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.Configs;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** What the tests share: launching screens as the app does, typing, tapping, and waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Seeded from the clock so that separate runs start at different numbers; the modulo keeps the
	 * seed below 90000000, so the suffix starts at eight digits.
	 */
	private static int sMobile = (int) (System.nanoTime() % 90000000);

	/** A mobile number no other test has used on this server. */
	protected static String newMobile() {
		// Pre-increment, so every call gets a new number: with sMobile at 12345 this returns
		// "13900012346", and %08d pads the suffix to eight digits.
		return "139" + String.format("%08d", ++sMobile);
	}

	/**
	 * Runs the tasks already due on the main looper without moving its clock.
	 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (replies come from the server's threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is ten seconds of wall-clock time, since the replies come from real
		// threads.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling before each check lets callbacks that other threads posted to the main looper
			// run, so the condition can see their effects.
			idle();
			if (condition.call()) {
				return;
			}
			// A true result always wins, even past the deadline; the test fails only when a check
			// comes back false after ten seconds.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The short sleep gives the server threads time to answer.
			Thread.sleep(10);
		}
	}

	/** Waits until the latest toast says this. */
	protected static void waitForToast(String text) throws Exception {
		// The comparison is text.equals, so a null from toast() (no toast yet) just keeps the wait
		// going.
		waitFor(() -> text.equals(toast()));
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		// A bare explicit intent for the class, carrying no extras.
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() takes the activity through creation, start, resume and becoming visible; the
		// idle then runs whatever those steps posted.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** MainActivity, launched once the start's location fix and weather reply have landed (a late one would reach a gone tab). */
	protected static ActivityController<MainActivity> startMain() throws Exception {
		// If Configs' stored weather still equals "16℃" after ten seconds, the wait fails before
		// MainActivity is built.
		waitFor(() -> !Configs.getWeather(RuntimeEnvironment.getApplication()).equals("16℃"));
		// The controller is returned instead of the activity, so callers can drive later lifecycle
		// steps.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return c;
	}

	/** The intent the activity started last, checked to be for cls. */
	protected static Intent started(Activity from, Class<?> cls) {
		// getNextStartedActivity removes the intent it returns, so each started intent can be
		// taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		// The component's class name must match cls, so an intent for another screen fails here
		// instead of launching the wrong activity.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Launches the activity that the given one started last, as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		// The started intent is passed on unchanged, so the new activity gets the extras its
		// caller put on it.
		return launch(cls, started(from, cls));
	}

	/** Like next, once the given one has started something (after a reply). */
	protected static <T extends Activity> T nextStarted(Activity from, Class<T> cls) throws Exception {
		// Peeking leaves the intent in the queue, so next can still take it once the reply has
		// made the activity start something.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, cls);
	}

	/** The list screen the given one started last (none: launched), once its first reply is in. */
	protected static <T extends Activity> T opened(Activity from, Class<T> cls) throws Exception {
		// With no from, the screen gets a fresh intent from launch; otherwise it gets the intent
		// that from started last.
		T a = from == null ? launch(cls) : next(from, cls);
		waitLoaded(a);
		return a;
	}

	/** Feeds a finished picker's result back to the screen that started it. */
	protected static void returnResult(Activity from, Activity picker) {
		// Only a finished picker has a result to hand back; a picker that is still open fails
		// here.
		assertTrue(picker.isFinishing());
		// Matching on the picker's own intent finds the startActivityForResult request the caller
		// made, and delivers the picker's result code and data to the caller's onActivityResult.
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	/** Runs the InfoSelectActivity a row opens, taps the entry and hands it back. */
	protected static void pickInfo(Activity from, int layout, String label) throws Exception {
		click(from, layout);
		InfoSelectActivity p = next(from, InfoSelectActivity.class);
		tap((ListView) p.findViewById(R.id.listview), label);
		returnResult(from, p);
	}

	/** Runs the AreaSelectActivity a row opens, taps the area and hands it back. */
	protected static void pickArea(Activity from, int layout, String area) throws Exception {
		click(from, layout);
		AreaSelectActivity p = next(from, AreaSelectActivity.class);
		ListView areas = (ListView) p.findViewById(R.id.listview_city_dropdown);
		// The area list fills from a reply, so tapping before the area shows would fail with no
		// matching row.
		waitFor(() -> has(areas, area));
		tap(areas, area);
		returnResult(from, p);
	}

	/** Runs the street picker from layout_quyu and hands its result back. */
	protected static void pickStreet(Activity from, String area, String street) throws Exception {
		click(from, R.id.layout_quyu);
		StreetSelectActivity p = next(from, StreetSelectActivity.class);
		ListView areas = (ListView) p.findViewById(R.id.listview_city_dropdown);
		// Any row means the first list has loaded; the street list is tapped right after the area,
		// with no wait of its own.
		waitFor(() -> !rows(areas).isEmpty());
		tap(areas, area);
		tap((ListView) p.findViewById(R.id.listview_area_dropdown), street);
		returnResult(from, p);
	}

	/** An entry of the publish tab that finds no company opens the company form first: filled and saved. */
	protected static void saveCompanyFirst(Activity main, int entry, String name, String contact, String phone)
			throws Exception {
		click(main, entry);
		// The company form is started only after a reply, hence nextStarted rather than next.
		CompanyInfoActivity company = nextStarted(main, CompanyInfoActivity.class);
		type(company, R.id.edit_name, name);
		type(company, R.id.edit_lianxiren, contact);
		type(company, R.id.edit_phone, phone);
		click(company, R.id.save);
		// The toast is read only after the form has finished.
		waitFor(company::isFinishing);
		assertEquals("保存成功", toast());
	}

	/** Opens the UserInputActivity a row opens, types, saves and hands it back. */
	protected static void input(Activity from, int layout, String text) throws Exception {
		click(from, layout);
		UserInputActivity p = next(from, UserInputActivity.class);
		type(p, R.id.input, text);
		// Save must set the result and finish the picker; returnResult asserts the finish before
		// feeding the result back.
		click(p, R.id.save);
		returnResult(from, p);
	}

	/** Opens a dropdown by its header and taps an option; returns the option list. */
	protected static ListView choose(Activity a, int header, int listId, String option) {
		click(a, header);
		// The list is looked up after the header click has opened the dropdown.
		ListView list = (ListView) a.findViewById(listId);
		tap(list, option);
		return list;
	}

	/**
	 * setText goes straight to the field, with no key events, focus or soft keyboard involved.
	 */
	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		// performClick returns false when the view has no click listener, so a dead button fails
		// here and not at some later check.
		assertTrue(a.findViewById(id).performClick());
		idle();
	}

	/** Types a keyword in edit_search and taps search. */
	protected static void search(Activity a, String keyword) {
		type(a, R.id.edit_search, keyword);
		click(a, R.id.search);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		// Idling first lets a toast posted from a callback appear before the latest one is read.
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Every text on screen, in tree order. */
	protected static String screen(Activity a) {
		StringBuilder sb = new StringBuilder();
		// A newline follows every text, the last one included, giving one text per line.
		collect(a.getWindow().getDecorView(), sb, '\n');
		return sb.toString();
	}

	/** The visible texts of a view and its children, joined by "|". */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb, '|');
		// Drops the trailing separator: TextViews "A" and "B" give "A|B|", returned as "A|B", and
		// a view with nothing visible gives the empty string.
		return sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
	}

	private static void collect(View v, StringBuilder sb, char end) {
		// A view that isn't VISIBLE hides its whole subtree, so its children's texts are skipped
		// as well.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditTexts and buttons are TextViews too, so typed input and labels appear; empty texts
		// add nothing.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(end);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb, end);
			}
		}
	}

	// ---- lists

	/** The list inside the screen's pull-to-refresh view (R.id.listview). */
	protected static ListView listOf(Activity a) {
		// R.id.listview is the pull-to-refresh wrapper; the inner ListView is the view that holds
		// the adapter and the rows.
		return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
	}

	/** The list of SupplyDemandActivity's current page, or null before it shows. */
	protected static ListView pageList(SupplyDemandActivity a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Before the pager has an adapter there is no page to read.
		if (pager.getAdapter() == null) {
			return null;
		}
		// For a page it already holds, FragmentStatePagerAdapter's instantiateItem returns that
		// fragment; its view is null until the fragment has created it.
		Fragment f = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
		return f.getView() == null ? null
				: ((PullToRefreshListView) f.getView().findViewById(R.id.listview)).getRefreshableView();
	}

	/** Each data row's texts (see texts), headers and footers aside, as the adapter builds them. */
	protected static List<String> rows(AdapterView<?> list) {
		List<String> rows = new ArrayList<String>();
		// Headers and footers count only on a ListView; for any other AdapterView, every adapter
		// item is data.
		int footers = list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
		// The adapter count includes headers and footers: 7 items with 1 header and 1 footer give
		// 5 rows, built from positions 1 to 5. With no adapter the result is empty.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - headers(list) - footers; i++) {
			rows.add(texts(rowView(list, i)));
		}
		return rows;
	}

	/** Data row n (0 = first item) as the adapter builds it afresh. */
	protected static View rowView(AdapterView<?> list, int n) {
		// Built with no convertView, so rows that are off screen are read too, and nothing depends
		// on what has been laid out.
		return list.getAdapter().getView(n + headers(list), null, list);
	}

	private static int headers(AdapterView<?> list) {
		return list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
	}

	/** The first data row showing the text, or -1. */
	protected static int row(AdapterView<?> list, String text) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			// A substring match against the row's joined texts, so "A" also matches a row reading
			// "AB|x".
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Some data row shows the text. */
	protected static boolean has(AdapterView<?> list, String text) {
		return row(list, text) >= 0;
	}

	/** Taps row n (0 = first item below the list's one header row) of a list. */
	protected static void tapRow(AdapterView<?> list, int n) {
		// Assumes exactly one header row, so n = 0 taps adapter position 1.
		tap(list, n + 1);
	}

	/** Taps the item at this adapter position. */
	protected static void tap(AdapterView<?> list, int position) {
		// The row view is built fresh and the id comes from the adapter, so the list's item-click
		// listener is reached whether or not the row is on screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	/** Taps the first item (of a list or grid) whose texts contain the label. */
	protected static void tap(AdapterView<?> list, String label) {
		// Unlike rows, this scans every adapter position, headers and footers included.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(label)) {
				tap(list, i);
				return;
			}
		}
		// The failure message lists the data rows that were found.
		fail("no row " + label + " in " + rows(list));
	}

	/** Waits until the screen's reply has landed: its loading view (if any) gives way to the content. */
	protected static void waitLoaded(Activity a) throws Exception {
		// Either view may be absent from a screen, and an absent one doesn't hold the wait up.
		View loading = a.findViewById(R.id.loading), content = a.findViewById(R.id.content);
		waitFor(() -> (loading == null || loading.getVisibility() != View.VISIBLE)
				&& (content == null || content.getVisibility() == View.VISIBLE));
	}

	/** Waits for the screen's reply, then until its list shows the one and not the other (null: none). */
	protected static void shows(Activity a, String kept, String dropped) throws Exception {
		waitLoaded(a);
		ListView list = listOf(a);
		// With dropped null only kept must show; every poll rebuilds all the rows.
		waitFor(() -> has(list, kept) && (dropped == null || !has(list, dropped)));
	}

	/** Selects the list's last item (the footer can't be), lets a frame lay it out, and drags up. */
	protected static void pullUp(Activity a) {
		pullUp(listOf(a));
	}

	/** The same on a list of the screen's own pages. */
	protected static void pullUp(ListView list) {
		// getCount includes the footer at the last position, so count - 2 is the last item before
		// it: a header, 10 rows and a footer make 12, and position 10 is selected.
		list.setSelection(list.getCount() - 2);
		// Moving the looper's clock on 100 ms lets the layout for the new selection run before the
		// drag starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The drag goes to the list's parent, the pull-to-refresh view, with the finger moving up
		// from y 300 to 50.
		drag((View) list.getParent(), 300, 50);
	}

	/** A pull-up while the server can't be reached, waited out; then, the server back, another pull-up. */
	protected static void pullUpFailedThenAgain(Activity a) throws Exception {
		pullUpFailedThenAgain(listOf(a));
	}

	protected static void pullUpFailedThenAgain(ListView list) throws Exception {
		PullToRefreshListView ptr = (PullToRefreshListView) list.getParent();
		String server = HttpUtil.SERVER_ADDRESS;
		// Points HttpUtil's server address at port 1 on the local host, for the first pull only.
		HttpUtil.SERVER_ADDRESS = "http://127.0.0.1:1/zdapp/";
		try {
			pullUp(list);
			// Waiting for the refresh to end lets the failed request finish while the address is
			// still the bad one.
			waitFor(() -> !ptr.isRefreshing());
		} finally {
			// finally restores the address even when the wait times out.
			HttpUtil.SERVER_ADDRESS = server;
		}
		// The second pull isn't waited for; callers check what it brings themselves.
		pullUp(list);
	}

	/** Selects the list's first row, lets a frame lay it out, and drags down. */
	protected static void pullDown(Activity a) {
		listOf(a).setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Here R.id.listview is the pull-to-refresh view itself, which takes a drag down from y 50
		// to 300.
		drag(a.findViewById(R.id.listview), 50, 300);
	}

	/**
	 * Sends DOWN, five MOVEs and UP at x 100, moving y in fifths: from 300 to 50 the events land
	 * at 300, 250, 200, 150, 100 and 50, then UP at 50. Idling after every event lets the work
	 * each event posts run before the next one.
	 */
	private static void drag(View ptr, float fromY, float toY) {
		for (int i = 0; i <= 6; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Each event uses the current uptime as both its down time and its event time.
			long t = SystemClock.uptimeMillis();
			MotionEvent e = MotionEvent.obtain(t, t, action, 100, fromY + (toY - fromY) * Math.min(i, 5) / 5, 0);
			ptr.dispatchTouchEvent(e);
			// The event goes back to the pool once dispatched and must not be used after this.
			e.recycle();
			idle();
		}
	}

	// ---- users and data set up over HTTP

	/** Registers a user on the server and logs in through LoginActivity, as a user does. */
	protected static String login() throws Exception {
		String mobile = newMobile();
		// Every user gets password secret1, which loginAs types.
		register(mobile, "secret1");
		loginAs(mobile);
		return mobile;
	}

	/** Logs in through LoginActivity as a registered user (password secret1). */
	protected static void loginAs(String mobile) throws Exception {
		LoginActivity a = launch(LoginActivity.class);
		type(a, R.id.username, mobile);
		type(a, R.id.password, "secret1");
		click(a, R.id.login);
		// The wait ends only when LoginActivity finishes after its reply.
		waitFor(a::isFinishing);
	}

	/** Registers a user straight on the stand-in server (the SMS step is RegisterActivity's own test); returns its user JSON. */
	protected static JSONObject register(String mobile, String password) throws Exception {
		return post("client/user/regist.json", "mobile", mobile, "password", password).getJSONObject("user");
	}

	/** Another member, registered on the server: its user JSON (userId, mobile, token). */
	protected static JSONObject user() throws Exception {
		return register(newMobile(), "secret1");
	}

	/** Posts the form (name, value, ...) to the server and returns its reply, which must be a success. */
	protected static JSONObject post(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		// form holds name/value pairs, so its length must be even. Only the values are
		// URL-encoded: ("mobile", "1 2") gives "mobile=1+2".
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		// Paths are appended to the address of StandInApplication.sServer.
		HttpURLConnection c = (HttpURLConnection) new URL(StandInApplication.sServer.getServerAddress() + path).openConnection();
		// With setDoOutput set, HttpURLConnection sends the body written below as a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// getInputStream throws on an HTTP error status, which fails the test before the code is
		// checked.
		try (InputStream in = c.getInputStream()) {
			JSONObject reply = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
			// Any code other than "0" fails, with the whole reply as the message.
			assertEquals(reply.toString(), "0", reply.getString("code"));
			return reply;
		}
	}

	/** One of the app's HttpUtil calls, given the handler for its reply. */
	protected interface Request {
		void send(ResponseHandler handler) throws Exception;
	}

	/** Runs the call and returns its reply; an error reply or a failed request fails. */
	protected static JSONObject call(Request request) throws Exception {
		// A one-slot array lets the anonymous handler store the reply where the waiting lambda
		// below can read it.
		final Object[] reply = new Object[1];
		request.send(new ResponseHandler() {
			@Override
			public void onResponseSuccess(JSONObject response) {
				reply[0] = response;
			}

			@Override
			public void onResponseError(JSONObject response) {
				// Errors are stored as text, so the assertion below fails with the error reply or
				// its reason as the message.
				reply[0] = response.toString();
			}

			@Override
			public void onRequestError() {
				reply[0] = "request failed";
			}
		});
		// The wait ends on any of the three outcomes; only a JSONObject passes the next check.
		waitFor(() -> reply[0] != null);
		assertTrue(reply[0].toString(), reply[0] instanceof JSONObject);
		return (JSONObject) reply[0];
	}

	/** The logged-in user's company, saved with the app's own call (address, contact, phone and products fixed). */
	protected static void saveCompany(String name, String desc, String type, int city, int area, int street, double lat,
			double lon) throws Exception {
		User me = DataSupport.findFirst(User.class);
		// With no stored user the phone is sent empty, so the call still goes out.
		String phone = me == null ? "" : me.getMobile();
		call(h -> HttpUtil.saveCompanyInfo(name, "工业路8号", "张经理", phone, desc, type, area, city, street, lon, lat,
				"刀模、垫板", h));
	}

	/** A supply (type 1) or demand (2) of the logged-in user; returns its sdId. */
	protected static int publishSd(int type, String name, int category) throws Exception {
		// A stored User is required: with none, findFirst returns null and this line fails.
		int me = DataSupport.findFirst(User.class).getUserId();
		return call(h -> HttpUtil.saveSupplyDemand(-1, type, name, "50*100mm", 200, "纸箱", "面议", "长期需要", me, 30,
				category, h)).getJSONObject("result").getInt("sdId");
	}

	/** A mould of the logged-in user, delivered in 15 days. */
	protected static void publishMould(String name, String type, String features, String detail) throws Exception {
		call(h -> HttpUtil.publishMoulds(-1, name, features, detail, "15天", type, "", h));
	}

	/** A job ad of the logged-in user in 成都, its requirement "要求" + name. */
	protected static void publishAd(String name, int jobId, int areaId, String workYear, String salary, int count)
			throws Exception {
		call(h -> HttpUtil.saveRecruit(-1, name, -1, 510100, areaId, null, jobId, workYear, null, null, "要求" + name, salary,
				"本科", count, h));
	}

	/** The bytes the image server holds at a stored path. */
	protected static byte[] download(String path) throws Exception {
		try (InputStream in = new URL(HttpUtil.getImageUrl(path)).openStream()) {
			return in.readAllBytes();
		}
	}

	// ---- the update

	/** The server offers a version above the app's until the test ends. */
	protected static void releaseUpdate() throws Exception {
		// One above the app's own version code, so the next version check finds a newer release.
		StandInApplication.sServer.setLatestVersion(Utils.getVersionCode(RuntimeEnvironment.getApplication()) + 1);
	}

	@After
	public void withdrawUpdate() throws Exception {
		// Set back to the app's own version after every test, so an offer never carries into the
		// next test.
		StandInApplication.sServer.setLatestVersion(Utils.getVersionCode(RuntimeEnvironment.getApplication()));
	}

	/** The update dialog the version check showed last. */
	protected static AlertDialog updateDialog() throws Exception {
		// The dialog appears only after the version reply, so the wait covers both its creation
		// and its showing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到最新版本，是否更新？", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/** Taps 更新, checks the download it queues, completes it as the device does and checks the install it starts. */
	protected static void acceptUpdate(Activity a) throws Exception {
		// The download URL is read first, through the app's own version query, so the queued
		// request can be compared with it.
		String url = call(HttpUtil::queryAppVersion).getJSONObject("appVersion").getString("downloadUrl");
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("即将开启后台更新", toast());
		DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
		// An empty query matches every download, so a count of one means the tap queued exactly
		// one.
		Cursor queued = dm.query(new DownloadManager.Query());
		assertEquals(1, queued.getCount());
		queued.moveToFirst();
		long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
		// The shadow of the queued request exposes the URI and destination it was built with.
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
		assertEquals(url, request.getUri().toString());
		File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "hongwentong/hwt.apk");
		assertEquals(apk.getPath(), request.getDestination().getPath());

		// Marked successful before the broadcast, so a status query made by the receiver finds the
		// download finished.
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The broadcast carries the download id, as the system's completion notice does.
		a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install must open the URI of the downloaded file, with the APK MIME type.
		assertEquals(dm.getUriForDownloadedFile(id), install.getData());
	}

	// ---- the gallery

	/** The device's media store, as the gallery hands out picks: content://media uris whose _data is a file. */
	public static class Gallery extends ContentProvider {
		static final List<File> sFiles = new ArrayList<File>();

		static File file(Uri uri) {
			// A last segment that isn't a number, or is past the end of the list, throws.
			return sFiles.get(Integer.parseInt(uri.getLastPathSegment()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the _data column comes back, whatever the projection asks for, with one row
			// holding the file's path.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { file(uri).getAbsolutePath() });
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The file is always opened read-only, whatever mode is asked for, and a deleted file
			// throws FileNotFoundException here.
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		/**
		 * The remaining operations do nothing, so inserts and changes through this provider have
		 * no effect.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Each test's app answers content://media picks from the Gallery. */
	@Before
	public void setUpGallery() {
		Robolectric.setupContentProvider(Gallery.class, "media");
	}

	/** A real PNG of one colour, as a camera roll holds. */
	protected static File png(int width, int height, int rgb) throws Exception {
		// TYPE_INT_RGB keeps only the low 24 bits of each pixel value.
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[width * height];
		// Every pixel gets the same value, giving one flat colour.
		Arrays.fill(pixels, rgb);
		img.setRGB(0, 0, width, height, pixels, 0, width);
		// createTempFile makes a new, uniquely named file on every call.
		File f = File.createTempFile("pick", ".png");
		ImageIO.write(img, "png", f);
		return f;
	}

	/** Taps a slot and answers the picker as the gallery does (see picked). */
	protected static Uri pick(Activity a, int slot, String type, File file) {
		click(a, slot);
		return picked(a, type, file);
	}

	/** Picks an image for the slot, then its file leaves the device, so a publish can no longer read it. */
	protected static void pickGone(Activity a, int slot) throws Exception {
		File file = png(8, 8, 4);
		pick(a, slot, "image/*", file);
		// The delete must succeed; the uri stays in Gallery, but opening it fails from now on.
		assertTrue(file.delete());
	}

	/** Checks the gallery request the activity made last and answers it with a media store uri of the file. */
	protected static Uri picked(Activity a, String type, File file) {
		// getNextStartedActivityForResult removes the request it returns, so each request is
		// answered only once.
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
		assertEquals(type, asked.intent.getType());
		Gallery.sFiles.add(file);
		Uri uri = Uri.parse("content://media/external/" + type.replace("/*", "") + "/media/" + (Gallery.sFiles.size() - 1));
		// RESULT_OK with the uri as data, matched to the request, is delivered to the activity's
		// onActivityResult.
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
		return uri;
	}
}
