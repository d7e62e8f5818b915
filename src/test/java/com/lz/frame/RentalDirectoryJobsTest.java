/*
 * Tests rental listings and the company directory by driving the app's screens. Each test logs in
 * and publishes items through HttpUtil or the publish form. Titles carry a tag from newMobile, so
 * a search for the tag matches only what this run created. It then checks lists, filters, detail
 * fields and toasts. A filter is checked by the pair of tagged items it must keep and drop. Each
 * list test ends by publishing enough items to pass a ten-row first page. It then checks that a
 * failed pull-up leaves ten rows and that the retry adds the eleventh.
 */
package com.lz.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.frame.activity.*;
import com.lz.frame.model.History;
import com.lz.frame.moqie.R;
import com.lz.frame.util.HttpUtil;

import org.junit.Test;
import org.litepal.crud.DataSupport;

import java.time.Duration;

/** Rentals and the company directory. */
public class RentalDirectoryJobsTest extends AppTestCase {

	@Test
	public void browseRentalsByCityTypeSearchAndNearby() throws Exception {
		login();
		// a and b hold the same tag, so searching the tag returns exactly these two and no item
		// from other runs.
		final String tag = newMobile(), a = "厂房" + tag, b = "公寓" + tag;
		// a and b differ in region codes, coordinates, area, rent and the two type fields ("10"
		// against "20"), so each filter below keeps one and drops the other.
		call(h -> HttpUtil.publishHire(-1, 800, 440300, 440305, 440305001, a, 25000, "", "10", "10", "", "", "", "", "", 113.925, 22.545, h));
		call(h -> HttpUtil.publishHire(-1, 90, 510100, 510104, 510104020, b, 3000, "", "20", "20", "", "", "", "", "", 104.087, 30.66, h));

		final ChangfangzhaozuActivity home = launch(ChangfangzhaozuActivity.class);
		// The home list fills from an asynchronous request, so the test polls instead of asserting
		// at once.
		waitFor(() -> has(listOf(home), a));
		// the header on top of the rows is no row of its own
		assertFalse(listOf(home).getAdapter().isEnabled(1));
		tap(listOf(home), b);
		FangyuanDetailActivity detail = next(home, FangyuanDetailActivity.class);
		// b was published with "20" in both type fields, which the detail screen shows as 公寓住房 and
		// 二手房.
		assertEquals("公寓住房", text(detail, R.id.edit_fangyuan_leixing));
		assertEquals("二手房", text(detail, R.id.edit_zuping_leixing));

		// The argument order is kept, then dropped: shenzhen and zhuanzu keep a, while
		// gongyu_zhufang and fujin_fangyuan keep b, the item published at 104.087, 30.66.
		opens(home, R.id.shenzhen, a, b);
		opens(home, R.id.zhuanzu, a, b);
		opens(home, R.id.gongyu_zhufang, b, a);
		opens(home, R.id.fujin_fangyuan, b, a);
		// An empty search field only toasts and starts no screen.
		click(home, R.id.search);
		assertEquals("请输入关键字", toast());
		assertNull(shadowOf(home).getNextStartedActivity());
		search(home, tag);
		HireListActivity list = opened(home, HireListActivity.class);
		assertEquals(2, rows(listOf(list)).size());
		tap(listOf(list), a);
		detail = next(list, FangyuanDetailActivity.class);
		// a's second type field "10" shows as 厂房转租. The area 800 comes back as a whole number, but
		// the rent 25000 shows as "25000.0", so it is held as a floating-point value.
		assertEquals("厂房转租", text(detail, R.id.edit_zuping_leixing));
		assertEquals("800", text(detail, R.id.edit_mianji));
		assertEquals("25000.0", text(detail, R.id.edit_zujin));

		// a pull-up that fails takes nothing away: the next one loads the same page
		final String key = "翻页" + newMobile().substring(5);
		// Eleven items share key, one more than the ten rows of a first page.
		for (int i = 0; i < 11; i++) {
			final String title = key + "号" + i;
			call(h -> HttpUtil.publishHire(-1, 50, -1, -1, -1, title, 1000, "", "10", "10", "", "", "", "", "", 0, 0, h));
		}
		search(home, key);
		final HireListActivity more = opened(home, HireListActivity.class);
		// The first page stops at ten of the eleven matches.
		assertEquals(10, rows(listOf(more)).size());
		pullUpFailedThenAgain(more);
		// Only the retried pull-up may bring the eleventh row. A duplicated or skipped page would
		// give another count.
		waitFor(() -> rows(listOf(more)).size() == 11);
	}

	/**
	 * Clicks a filter button on home, takes the HireListActivity it opened, and checks that kept
	 * is listed and dropped is not. publishRentalWithPickersAndImage passes null for dropped, to
	 * check only the kept title.
	 */
	private static void opens(Activity home, int button, String kept, String dropped) throws Exception {
		click(home, button);
		shows(opened(home, HireListActivity.class), kept, dropped);
	}

	@Test
	public void publishRentalWithPickersAndImage() throws Exception {
		final ChangfangzhaozuActivity home = launch(ChangfangzhaozuActivity.class);
		// While logged out, the publish button leads to LoginActivity. After login the same button
		// opens the form.
		click(home, R.id.fabu_fangyuan);
		next(home, LoginActivity.class);
		String mobile = login();
		click(home, R.id.fabu_fangyuan);
		final FabuFangyuanActivity fabu = next(home, FabuFangyuanActivity.class);
		// The phone field starts with the mobile that login returned.
		assertEquals(mobile, text(fabu, R.id.edit_shoujihao));
		// The area field is filled from the position after the form opens, so the pickers are used
		// only after that.
		waitFor(() -> text(fabu, R.id.edit_quyu).length() > 0);
		pickInfo(fabu, R.id.layout_fangyuan_leixing, "合租房");
		pickInfo(fabu, R.id.layout_zuping_leixing, "个人房源");
		pickStreet(fabu, "武侯区", "玉林街道");
		// a picked image whose file is gone fails the publish, and the form stays
		pickGone(fabu, R.id.icon_1);
		click(fabu, R.id.fabu);
		assertEquals("发布失败", toast());
		assertFalse(fabu.isFinishing() || screen(fabu).contains("加载中…"));
		// A real 8×8 PNG replaces the missing file, so the second publish can succeed.
		pick(fabu, R.id.icon_1, "image/*", png(8, 8, 4));
		final String title = "合租房" + newMobile();
		type(fabu, R.id.edit_biaoti, title);
		type(fabu, R.id.edit_shi, "3");
		type(fabu, R.id.edit_ting, "2");
		// an area that is no whole number goes as none, the rent still goes
		type(fabu, R.id.edit_mianji, "约90");
		type(fabu, R.id.edit_zujin, "3500");
		click(fabu, R.id.fabu);
		// The form closes only after the publish reply, so the test waits for it to finish.
		waitFor(fabu::isFinishing);
		assertEquals("发布成功", toast());

		// back on the rental home, which reloads
		new Instrumentation().callActivityOnResume(home);
		waitFor(() -> has(listOf(home), title));
		tap(listOf(home), title);
		FangyuanDetailActivity detail = next(home, FangyuanDetailActivity.class);
		// The layout shows 3室2厅, built from the shi and ting fields typed above.
		assertEquals("3室2厅", text(detail, R.id.edit_huxing));
		// "约90" is not a whole number, so the area was sent as none and reads back as 0.
		assertEquals("0", text(detail, R.id.edit_mianji));
		assertEquals("3500.0", text(detail, R.id.edit_zujin));
		// The district and street names are joined with two spaces.
		assertEquals("武侯区  玉林街道", text(detail, R.id.edit_quyu));
		assertEquals(mobile, text(detail, R.id.edit_shoujihao));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.icon_1).getVisibility());
		opens(home, R.id.hezhufang, title, null);
		// WodeFangyuanActivity, opened on its own, lists the user's newest item first.
		assertTrue(rows(listOf(opened(null, WodeFangyuanActivity.class))).get(0).contains(title));
	}

	@Test
	public void myRentals() throws Exception {
		login();
		WodeFangyuanActivity mine = opened(null, WodeFangyuanActivity.class);
		// A fresh login has nothing of its own, so the list toasts 没有数据.
		assertEquals("没有数据", toast());
		String tag = newMobile();
		call(h -> HttpUtil.publishHire(-1, 50, -1, -1, -1, "旺铺转让" + tag, 6000, "", "30", "40", "", "", "", "", "", 0, 0, h));
		call(h -> HttpUtil.publishHire(-1, 20, -1, -1, -1, "单间出租" + tag, 800, "", "30", "30", "", "", "", "", "", 0, 0, h));
		mine = opened(null, WodeFangyuanActivity.class);
		assertEquals(2, rows(listOf(mine)).size());
		// Newest first: 单间出租, published second, is row 0.
		assertTrue(rows(listOf(mine)).get(0).contains("单间出租" + tag));
		tapRow(listOf(mine), 1);
		FangyuanDetailActivity detail = next(mine, FangyuanDetailActivity.class);
		assertEquals("旺铺转让" + tag, text(detail, R.id.edit_biaoti));
		// The type fields "30" and "40" read back as 商铺转让 and 个人房源.
		assertEquals("商铺转让", text(detail, R.id.edit_fangyuan_leixing));
		assertEquals("个人房源", text(detail, R.id.edit_zuping_leixing));
		// eleven of mine: a pull-up that fails takes nothing away, the next one loads page 2
		for (int i = 0; i < 9; i++) {
			// Nine more make eleven of this user's items, one past the first page.
			call(h -> HttpUtil.publishHire(-1, 20, -1, -1, -1, "单间出租" + tag, 800, "", "30", "30", "", "", "", "", "", 0, 0, h));
		}
		final WodeFangyuanActivity more = opened(null, WodeFangyuanActivity.class);
		assertEquals(10, rows(listOf(more)).size());
		pullUpFailedThenAgain(more);
		waitFor(() -> rows(listOf(more)).size() == 11);
	}

	@Test
	public void companyDirectoryAndCompanyDetailTabs() throws Exception {
		final String tag = newMobile(), x = "设备厂" + tag, y = "加工厂" + tag;
		login();
		// y is saved under the first login. x, its mould and its job ad are published under the
		// second login, so they show on x's detail tabs.
		saveCompany(y, "", "20", 440300, 440305, 440305001, 22.545, 113.925);
		login();
		saveCompany(x, "专营设备", "10", 510100, 510104, 510104020, 30.66, 104.087);
		publishMould("刀模" + tag, "10", "", "精密刀模");
		publishAd("机长" + tag, 101, 510104, "", "8000", 2);

		ChangshangHuangyeActivity dir = opened(null, ChangshangHuangyeActivity.class);
		// A keyword that matches no company gives an empty list and the 没有数据 toast.
		search(dir, "没有这家" + tag);
		waitLoaded(dir);
		assertEquals("没有数据", toast());
		search(dir, tag);
		waitLoaded(dir);
		assertEquals(2, rows(listOf(dir)).size());
		// The area dropdown at 锦江区 keeps x, which carries the matching district code, and drops y.
		choose(dir, R.id.area, R.id.listview_city_dropdown, "锦江区");
		shows(dir, x, y);
		choose(dir, R.id.area, R.id.listview_city_dropdown, "不限");
		waitLoaded(dir);
		click(dir, R.id.fujin_changshang);
		shows(dir, x, y);
		// The type dropdown keeps y (type "20") at 加工 and x (type "10") at 设备.
		choose(dir, R.id.type, R.id.listview_dropdown, "加工");
		shows(dir, y, x);
		choose(dir, R.id.type, R.id.listview_dropdown, "设备");
		shows(dir, x, y);

		tap(listOf(dir), x);
		// Tapping a company in the directory stores a History row of type "2" with the company's
		// name as title.
		assertEquals(x, DataSupport.where("type = ?", "2").find(History.class).get(0).getTitle());
		ChangshangDetailActivity detail = next(dir, ChangshangDetailActivity.class);
		// Products and jobs share one pinned list, and the header tabs switch its content.
		final ListView list = (ListView) detail.findViewById(R.id.pinnedListView);
		waitFor(() -> shown(list).contains("刀模" + tag));
		assertTrue(shown(list).contains("专营设备"));
		// the jobs tab in the section header
		click(detail, R.id.chaopin_layout);
		// A job row shows its title followed by 模切技师 in brackets, and the products leave the list.
		waitFor(() -> shown(list).contains("机长" + tag + "(模切技师)"));
		assertFalse(shown(list).contains("刀模" + tag));
		// Only laid-out children are clickable views, so the loop finds the job's row by its
		// texts, not by adapter position.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains("机长" + tag)) {
				list.getChildAt(i).performClick();
			}
		}
		next(detail, ZhiweiDetailActivity.class);
		click(detail, R.id.chanpin_layout);
		waitFor(() -> shown(list).contains("刀模" + tag));

		// a row reused for a company with no city or area shows no place
		final String z = "无址厂" + newMobile();
		HttpUtil.saveToken(user().getString("token"));
		saveCompany(z, "", "10", -1, -1, -1, 0, 0);
		// Row 0 is kept while it shows a company in 成都, to be passed back to getView as a reused
		// view.
		View used = rowView(listOf(dir), 0);
		assertTrue(texts(used).contains("成都"));
		search(dir, z);
		waitLoaded(dir);
		// Position 1 is used because position 0 is the header. The area must be cleared to "" for
		// z, not left at 成都 from the earlier row.
		assertEquals("", ((TextView) listOf(dir).getAdapter().getView(1, used, listOf(dir)).findViewById(R.id.area)).getText().toString());

		// a pull-up that fails takes nothing away: the next one loads the same page
		final String key = "翻页" + newMobile().substring(5);
		for (int i = 0; i < 11; i++) {
			HttpUtil.saveToken(user().getString("token"));
			// Eleven companies share key, one more than the first page holds.
			saveCompany(key + "号" + i, "", "10", 510100, 510104, -1, 0, 0);
		}
		search(dir, key);
		waitLoaded(dir);
		assertEquals(10, rows(listOf(dir)).size());
		pullUpFailedThenAgain(dir);
		waitFor(() -> rows(listOf(dir)).size() == 11);
	}

	/** The texts of the rows the list lays out, after a frame. */
	private static String shown(ViewGroup list) {
		// Advancing the main looper by 20 ms lets the list lay out its children after an adapter
		// change, so texts reads what is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return texts(list);
	}
}
