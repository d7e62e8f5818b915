/*
 * Tests the app's shell: the first-launch guide and the later splash screen, and tab switching
 * with the new-post badges and update offer. It also covers the home screen entries and which of
 * them need a login, the city picker's letter index, keyword search with paging, browsing history,
 * and the fallback to stored values when the server is unreachable. Tests drive activities under
 * Robolectric and advance the main looper for timed steps. They read the intents each tap started
 * from the shadows instead of running most target screens. The helpers at the end find the current
 * tab fragment and guide pages, simulate touches on the letter index, and render list rows
 * straight from the adapter.
 */
package com.lz.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.frame.activity.ChangfangzhaozuActivity;
import com.lz.frame.activity.ChangshangHuangyeActivity;
import com.lz.frame.activity.ErshouShichangActivity;
import com.lz.frame.activity.GuideActivity;
import com.lz.frame.activity.JishiTongxunActivity;
import com.lz.frame.activity.JishuLuntanActivity;
import com.lz.frame.activity.LoginActivity;
import com.lz.frame.activity.MessageActivity;
import com.lz.frame.activity.MojuShichangActivity;
import com.lz.frame.activity.MoqieJiagongActivity;
import com.lz.frame.activity.MoqieNewsActivity;
import com.lz.frame.activity.MyHistoryActivity;
import com.lz.frame.activity.MyResumeActivity;
import com.lz.frame.activity.NewsDetailActivity;
import com.lz.frame.activity.QuanziActivity;
import com.lz.frame.activity.RencaiZhaopinActivity;
import com.lz.frame.activity.SearchActivity;
import com.lz.frame.activity.SplashActivity;
import com.lz.frame.activity.SupplyDemandActivity;
import com.lz.frame.activity.SupplyDemandDetailActivity;
import com.lz.frame.city.CityList;
import com.lz.frame.fragment.FabuFragment;
import com.lz.frame.fragment.FaxianFragment;
import com.lz.frame.fragment.HomeFragment;
import com.lz.frame.fragment.WodeFragment;
import com.lz.frame.model.History;
import com.lz.frame.model.News;
import com.lz.frame.model.User;
import com.lz.frame.moqie.R;
import com.lz.frame.util.Configs;
import com.lz.frame.util.HttpUtil;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Launch, main tabs, home screen, city picker, search, browsing history. */
public class ShellJobsTest extends AppTestCase {

	@Test
	public void launchGuideOnceThenSplash() throws Exception {
		GuideActivity guide = launch(GuideActivity.class);
		assertFalse(guide.isFinishing());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// The guide has three pages.
		assertEquals(3, pager.getAdapter().getCount());
		// a tap on the first page does nothing
		pager.getChildAt(0).performClick();
		assertNull(shadowOf(guide).getNextStartedActivity());
		// After moving to the last page, idling lets the pager lay it out. The page is then found
		// by its drawable, because child order need not follow page order.
		pager.setCurrentItem(2);
		idle();
		guidePage(pager, R.drawable.guide_3).performClick();
		// The tap on the last page starts MainActivity, finishes the guide and clears the
		// needGuide flag.
		next(guide, MainActivity.class);
		assertTrue(guide.isFinishing());
		assertFalse(Configs.needGuide(guide));

		// later starts: Guide → Splash → (a short pause) → Main
		GuideActivity again = launch(GuideActivity.class);
		// On a second launch the guide finishes at once and hands over to the splash screen.
		assertTrue(again.isFinishing());
		SplashActivity splash = next(again, SplashActivity.class);
		// The splash screen does not start MainActivity at once. Only after three seconds of
		// looper time does it move on.
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		next(splash, MainActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void mainTabsBadgeAndVersion() throws Exception {
		login();
		// The new post gives the server something new to report, so the badge must appear.
		publishCycle("圈子新帖" + System.nanoTime());
		// a newer version on the server: the start offers it, 更新 downloads it and installs it when done
		releaseUpdate();
		// startMain returns the controller, so the test can pause and resume MainActivity later.
		ActivityController<MainActivity> c = startMain();
		final MainActivity a = c.get();
		assertTrue(content(a) instanceof HomeFragment);
		final View badge = a.findViewById(R.id.new_cycle);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		acceptUpdate(a);

		// Discover left before its reply lands (a later request's reply lands after it): the late reply is dropped
		a.findViewById(R.id.layout_faxian).performClick();
		click(a, R.id.home);
		call(h -> HttpUtil.queryHasNewCycle(0, h));
		click(a, R.id.layout_faxian);
		assertTrue(content(a) instanceof FaxianFragment);
		// The discover tab icon switches to its checked drawable.
		assertEquals(R.drawable.btn_find_checked, shadowOf(((ImageView) a.findViewById(R.id.faxian)).getDrawable()).getCreatedFromResId());
		// the discover screen asks on each resume: each reply lands before the next resume, the last before leaving it
		final View circleBadge = content(a).getView().findViewById(R.id.new_cycle);
		waitFor(() -> circleBadge.getVisibility() == View.VISIBLE);
		// visiting the circle clears both badges on return
		click(a, R.id.layout_quanzi);
		started(a, QuanziActivity.class);
		// Pausing and resuming stands for the return from QuanziActivity.
		c.pause().resume();
		waitFor(() -> badge.getVisibility() == View.GONE && circleBadge.getVisibility() == View.GONE);
		Thread.sleep(5);
		publishCycle("又一条" + System.nanoTime());
		c.pause().resume();
		// A post made after the visit brings both badges back on the next resume.
		waitFor(() -> badge.getVisibility() == View.VISIBLE && circleBadge.getVisibility() == View.VISIBLE);

		click(a, R.id.fabu);
		assertTrue(content(a) instanceof FabuFragment);
		click(a, R.id.wode);
		assertTrue(content(a) instanceof WodeFragment);
		click(a, R.id.home);
		assertTrue(content(a) instanceof HomeFragment);
		assertEquals(R.drawable.btn_home_checked, shadowOf(((ImageView) a.findViewById(R.id.home)).getDrawable()).getCreatedFromResId());

		// back twice to leave
		a.onBackPressed();
		assertEquals("再按一次退出", toast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void homeScreenEntriesAndLoginGates() throws Exception {
		final MainActivity a = launch(MainActivity.class);
		// the location fix and the weather reply reach the home screen through the broadcasts
		waitFor(() -> text(a, R.id.weather).equals("成都 晴 18℃"));
		assertEquals("成都", text(a, R.id.city));

		start(a, R.id.search, SearchActivity.class);
		start(a, R.id.history, MyHistoryActivity.class);
		Intent nearby = start(a, R.id.nav_1, ChangshangHuangyeActivity.class);
		// The nearby entry passes the fixed position as lat and lon extras.
		assertEquals(30.657, nearby.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(104.066, nearby.getDoubleExtra("lon", 0), 1e-9);
		// Both entries open SupplyDemandActivity and differ only by the category extra, 1 or 2.
		assertEquals(1, start(a, R.id.action_1, SupplyDemandActivity.class).getIntExtra("category", 0));
		assertEquals(2, start(a, R.id.action_2, SupplyDemandActivity.class).getIntExtra("category", 0));
		// The two arrays are paired by index: each button opens the class at the same position,
		// with no extras checked.
		Class<?>[] plain = { RencaiZhaopinActivity.class, ChangshangHuangyeActivity.class, MojuShichangActivity.class,
				ErshouShichangActivity.class, ChangfangzhaozuActivity.class, MoqieJiagongActivity.class, JishuLuntanActivity.class };
		int[] ids = { R.id.action_3, R.id.action_4, R.id.action_5, R.id.action_6, R.id.action_7, R.id.action_8, R.id.action_9 };
		for (int i = 0; i < ids.length; i++) {
			start(a, ids[i], plain[i]);
		}
		// The two news entries differ only by the type extra, 1 or 2.
		assertEquals(1, start(a, R.id.action_10, MoqieNewsActivity.class).getIntExtra("type", 0));
		assertEquals(2, start(a, R.id.action_11, MoqieNewsActivity.class).getIntExtra("type", 0));

		// logged out: chat, messages and resume go to the login screen
		for (int id : new int[] { R.id.nav_2, R.id.nav_3, R.id.nav_4 }) {
			start(a, id, LoginActivity.class);
		}
		String mobile = login();
		start(a, R.id.nav_2, JishiTongxunActivity.class);
		start(a, R.id.nav_3, MessageActivity.class);
		// After login the resume entry passes the logged-in user as the "user" extra.
		User user = (User) start(a, R.id.nav_4, MyResumeActivity.class).getSerializableExtra("user");
		assertEquals(mobile, user.getMobile());
	}

	@Test
	public void cityPickerLetterIndexAndWeather() throws Exception {
		final MainActivity a = launch(MainActivity.class);
		waitFor(() -> text(a, R.id.weather).equals("成都 晴 18℃"));
		click(a, R.id.city);
		// The request intent is read without consuming it, since next takes it. It is needed to
		// deliver the result by hand below.
		Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
		CityList picker = next(a, CityList.class);
		ListView list = (ListView) picker.findViewById(R.id.city_list);
		View letters = picker.findViewById(R.id.cityLetterListView);
		TextView overlay = (TextView) picker.findViewById(R.id.overlay);
		int first = -1;
		// Finds the first row whose letter header reads S.
		for (int i = 0; i < list.getCount(); i++) {
			if (first < 0 && rowText(list, i, R.id.alpha).equals("S")) {
				first = i;
			}
		}
		// Some group comes before S, so its first row is after position 0.
		assertTrue("no S group", first > 0);
		// a letter no city starts with changes nothing
		int before = list.getSelectedItemPosition();
		// A: no city starts with it, so the overlay stays hidden and the selection stays where it
		// was.
		touchLetter(letters, "A");
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(before, list.getSelectedItemPosition());
		// S shows the overlay with the letter and selects the first S row.
		touchLetter(letters, "S");
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("S", overlay.getText().toString());
		assertEquals(first, list.getSelectedItemPosition());

		int shenzhen = -1;
		// The loop does not stop at a match, so shenzhen is the last row named 深圳.
		for (int i = 0; i < list.getCount(); i++) {
			if (rowText(list, i, R.id.name).equals("深圳")) {
				shenzhen = i;
			}
		}
		assertTrue(shenzhen >= first);
		tap(list, shenzhen);
		assertTrue(picker.isFinishing());
		// The picker finishes with the chosen city in its result. The result is handed to a
		// through its shadow with the intent captured above.
		Intent data = shadowOf(picker).getResultIntent();
		assertEquals("深圳", data.getStringExtra("city"));
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
		idle();
		assertEquals("深圳", text(a, R.id.city));
		// The chosen city is also saved in Configs.
		assertEquals("深圳", Configs.getCity(a));
		// The weather is fetched again for the new city.
		waitFor(() -> text(a, R.id.weather).equals("深圳 多云 26℃"));
	}

	@Test
	public void searchPublishedItems() throws Exception {
		login();
		saveCompany();
		// key is "K" plus the last eight digits of nanoTime, so it is unique to this run. The
		// third item, without key, must not match.
		String key = "K" + System.nanoTime() % 100000000;
		int first = publishSd(1, "刀模" + key + "甲", 11);
		int second = publishSd(1, "刀模" + key + "乙", 11);
		publishSd(1, "胶带" + System.nanoTime(), 11);

		MainActivity main = launch(MainActivity.class);
		click(main, R.id.search);
		final SearchActivity s = next(main, SearchActivity.class);
		// The button reads 取消 while the field is empty and 搜索 once it holds text. With text, a
		// click searches.
		assertEquals("取消", text(s, R.id.cancel));
		type(s, R.id.edit_search, key);
		assertEquals("搜索", text(s, R.id.cancel));
		click(s, R.id.cancel);
		final ListView list = listOf(s);
		waitFor(() -> rows(list).size() == 2);
		// rowText counts the header at position 0, so rows 1 and 2 are the matches, newest first.
		// tapRow counts from the first match, so tapRow(list, 1) opens 甲.
		assertEquals("刀模" + key + "乙", rowText(list, 1, R.id.text_search));
		assertEquals("刀模" + key + "甲", rowText(list, 2, R.id.text_search));
		tapRow(list, 1);
		assertEquals(first, started(s, SupplyDemandDetailActivity.class).getIntExtra("id", -1));
		tapRow(list, 0);
		assertEquals(second, shadowOf(s).getNextStartedActivity().getIntExtra("id", -1));

		// a second page: a pull-up that fails loses nothing, the next one loads it
		for (int i = 0; i < 9; i++) {
			publishSd(1, "刀模" + key + i, 11);
		}
		click(s, R.id.cancel);
		waitFor(() -> rows(list).size() == 10);
		pullUpFailedThenAgain(s);
		waitFor(() -> rows(list).size() == 11);

		// nothing found: the list empties and says so
		type(s, R.id.edit_search, "无此" + key);
		click(s, R.id.cancel);
		// A search with no match empties the list and toasts 没有相关的内容.
		waitFor(() -> rows(list).isEmpty());
		assertEquals("没有相关的内容", toast());
		// the field left empty: the button cancels
		type(s, R.id.edit_search, "");
		assertEquals("取消", text(s, R.id.cancel));
		// With the field empty, the button closes the search screen.
		click(s, R.id.cancel);
		assertTrue(s.isFinishing());
	}

	@Test
	public void browsingHistoryReopensByType() throws Exception {
		login();
		saveCompany();
		final String name = "泡棉" + System.nanoTime();
		int sdId = publishSd(1, name, 11);

		MainActivity main = launch(MainActivity.class);
		// a supply item from the 材料 entry
		click(main, R.id.action_1);
		final SupplyDemandActivity sd = next(main, SupplyDemandActivity.class);
		// pageList is null until the pager's page exists, so both checks are polled.
		waitFor(() -> pageList(sd) != null && has(pageList(sd), name));
		tapRow(pageList(sd), row(pageList(sd), name));
		assertEquals(sdId, shadowOf(sd).getNextStartedActivity().getIntExtra("id", -1));

		// a fair news item from the 展会资讯 entry, opened twice
		click(main, R.id.action_11);
		final MoqieNewsActivity news = next(main, MoqieNewsActivity.class);
		final ListView newsList = listOf(news);
		waitFor(() -> rows(newsList).size() > 0);
		// Adapter position 1 is row 0, the item tapped below.
		News item = (News) newsList.getAdapter().getItem(1);
		tapRow(newsList, 0);
		tapRow(newsList, 0);
		started(news, NewsDetailActivity.class);
		// The two taps on the same item leave only one History row for its type and id.
		assertEquals(1, DataSupport.where("type = ? and historyId = ?", "11", String.valueOf(item.getInfoId())).find(History.class).size());

		click(main, R.id.history);
		MyHistoryActivity h = next(main, MyHistoryActivity.class);
		ListView list = listOf(h);
		// Both visits are listed. The supply item, opened first, is in row 1 after the header.
		assertEquals(2, rows(list).size());
		assertEquals(name, rowText(list, 1, R.id.title));
		assertEquals("材料/设备供求", rowText(list, 1, R.id.type));
		assertEquals(item.getTitle(), rowText(list, 2, R.id.title));
		assertEquals("展会资讯", rowText(list, 2, R.id.type));
		// Each history row reopens the detail screen of its type with the stored id.
		tapRow(list, 0);
		assertEquals(sdId, started(h, SupplyDemandDetailActivity.class).getIntExtra("id", -1));
		tapRow(list, 1);
		assertEquals(item.getInfoId(), started(h, NewsDetailActivity.class).getIntExtra("id", -1));
	}

	@Test
	public void requestFailuresFallBackToWhatIsStored() throws Exception {
		// the start's getApiUrl reply (not landed yet: nothing has idled) sets the address again: let it land first
		final String down = "http://127.0.0.1:1/zdapp/";
		// Port 1 on the loopback address is used as an unreachable server. The real address is
		// kept only after the startup reply has replaced this one.
		HttpUtil.SERVER_ADDRESS = down;
		waitFor(() -> !HttpUtil.SERVER_ADDRESS.equals(down));
		String server = HttpUtil.SERVER_ADDRESS;
		HttpUtil.SERVER_ADDRESS = down;
		// The finally block restores the real address even when an assertion fails.
		try {
			// the badge keeps the last count the server gave
			Configs.saveHasNewCycle(RuntimeEnvironment.getApplication(), 2);
			final MainActivity a = launch(MainActivity.class);
			// With the server down, the badge still shows from the stored count.
			waitFor(() -> a.findViewById(R.id.new_cycle).getVisibility() == View.VISIBLE);
			// a search that cannot reach the server says so
			final SearchActivity s = launch(SearchActivity.class);
			type(s, R.id.edit_search, "模切");
			click(s, R.id.cancel);
			waitLoaded(s);
			assertEquals("获取数据失败", toast());
		} finally {
			HttpUtil.SERVER_ADDRESS = server;
		}
	}

	// --- helpers ---

	private static android.support.v4.app.Fragment content(MainActivity a) {
		// The fragment in content_frame is the current main tab.
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Returns the pager child whose drawable came from the given resource. It throws if that page
	 * is not laid out.
	 */
	private static View guidePage(ViewPager pager, int drawable) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView page = (ImageView) pager.getChildAt(i);
			if (shadowOf(page.getDrawable()).getCreatedFromResId() == drawable) {
				return page;
			}
		}
		throw new AssertionError("page not shown");
	}

	/** Taps the view and returns the intent it started, checked to be for cls. */
	private static Intent start(Activity a, int id, Class<?> cls) {
		click(a, id);
		return started(a, cls);
	}

	private static void touchLetter(View letters, String letter) {
		// The index is taken as 26 equal bands, one per letter, and the touch hits the middle of
		// the letter's band. For example, with a height of 520, S (index 18) gives y = 18.5 × 20 =
		// 370.
		float y = (letter.charAt(0) - 'A' + 0.5f) * letters.getHeight() / 26;
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point and time make one tap. Each event is recycled after
		// dispatch.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, action, 5, y, 0);
			letters.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private static String rowText(ListView list, int position, int id) {
		// Passing a null reused view builds a fresh row, so any position can be read, even one not
		// on screen.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void publishCycle(String content) throws Exception {
		call(h -> HttpUtil.publishCycle(-1, content, "", h));
	}

	private static void saveCompany() throws Exception {
		// The nanoTime name keeps each company distinct. The -1 codes and zero coordinates give it
		// no place.
		AppTestCase.saveCompany("模切厂" + System.nanoTime(), "专业模切", "30", -1, -1, -1, 0, 0);
	}
}
