/*
 * Tests the second-hand market, processor companies and outsourcing orders. Each test publishes
 * tagged items through HttpUtil or the publish forms, then browses them with filters and opens the
 * detail screens. It also checks the user's own lists, newest first. Each list ends with an
 * eleven-item search, where a failed pull-up keeps ten rows and the retry adds the eleventh.
 * publishWaifa fills and submits the outsourcing form and waits for it to close, so the order
 * belongs to whichever login came last. The last test points HttpUtil.SERVER_ADDRESS at a port
 * nothing listens on, to check that failures are toasted and the publish screens stay open.
 */
package com.lz.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.*;

import com.lz.frame.activity.*;
import com.lz.frame.model.Ershou;
import com.lz.frame.moqie.R;
import com.lz.frame.util.HttpUtil;

import org.junit.Test;

import java.net.ServerSocket;

/** The second-hand market, processors and outsourcing. */
public class SecondHandJobsTest extends AppTestCase {

	@Test
	public void browseSecondHandByBrandTypePriceCityAndNearby() throws Exception {
		login();
		String tag = newMobile(), a = "志德" + tag, b = "飞新达" + tag;
		// a and b differ in region codes, coordinates, brand, type and sale price (20000 against
		// 90000), so the brand, type, price, city and nearby filters each keep exactly one.
		call(h -> HttpUtil.publishErshou(-1, a, "", "", -1, 510100, 510107, -1, 104.05, 30.65, 0, 20000, "", "志德", "模切", h));
		call(h -> HttpUtil.publishErshou(-1, b, "", "", -1, 440300, 440305, -1, 113.92, 22.54, 0, 90000, "", "飞新达", "圆刀", h));

		final ErshouShichangActivity home = launch(ErshouShichangActivity.class);
		// The brand grid is inflated only after its data arrives, so the test waits before using
		// the home screen.
		waitFor(() -> home.findViewById(R.id.brands).findViewById(R.id.gridview) != null);
		search(home, tag);
		ErshouListActivity list = opened(home, ErshouListActivity.class);
		assertEquals(2, rows(listOf(list)).size());
		click(list, R.id.shenzhen);
		shows(list, b, a);
		tapRow(listOf(list), 0);
		ErshouDetailActivity detail = next(list, ErshouDetailActivity.class);
		// The detail shows the city and district joined by two spaces, not the street.
		assertEquals("深圳  南山区", text(detail, R.id.edit_quyu));
		click(list, R.id.qita);
		// After qita the list reloads, and the test waits for that before switching to nearby.
		waitLoaded(list);
		click(list, R.id.fujin); // near the device (成都)
		shows(list, a, b);

		click(home, R.id.zhide);
		shows(opened(home, ErshouListActivity.class), a, b);
		tap((GridView) home.findViewById(R.id.types).findViewById(R.id.gridview), "圆刀");
		shows(opened(home, ErshouListActivity.class), b, a);
		// price_2 keeps a at 20000 and drops b at 90000.
		click(home, R.id.price_2);
		shows(opened(home, ErshouListActivity.class), a, b);
		search(home, "没有这件" + tag);
		list = opened(home, ErshouListActivity.class);
		assertEquals("没有数据", toast());
		// No match gives the 没有数据 toast and zero rows.
		assertEquals(0, rows(listOf(list)).size());

		// a pull-up that fails takes nothing away: the next one loads the same page
		for (int i = 0; i < 9; i++) {
			// The titles hold a, which holds the tag, so the tag search below finds 2 + 9 = 11
			// items.
			call(h -> HttpUtil.publishErshou(-1, "翻页" + a, "", "", -1, 510100, 510107, -1, 0, 0, 0, 100, "", "志德", "模切", h));
		}
		search(home, tag);
		final ErshouListActivity all = opened(home, ErshouListActivity.class);
		// Ten of the eleven fill the first page.
		assertEquals(10, rows(listOf(all)).size());
		pullUpFailedThenAgain(all);
		waitFor(() -> rows(listOf(all)).size() == 11);
	}

	@Test
	public void publishSecondHandWithImagesAndLocation() throws Exception {
		ErshouShichangActivity home = launch(ErshouShichangActivity.class);
		click(home, R.id.fabu);
		next(home, LoginActivity.class);
		login();
		click(home, R.id.fabu);
		final FabuErshouActivity fabu = next(home, FabuErshouActivity.class);
		// the street nearest the device's position
		waitFor(() -> text(fabu, R.id.edit_quyu).equals("武侯区  浆洗街街道"));
		pickStreet(fabu, "锦江区", "春熙路街道");
		assertEquals("锦江区  春熙路街道", text(fabu, R.id.edit_quyu));
		// Three images are picked, then icon_3_del removes the third, so two go with the publish.
		pick(fabu, R.id.icon_1, "image/*", png(8, 8, 1));
		pick(fabu, R.id.icon_2, "image/*", png(8, 8, 2));
		pick(fabu, R.id.icon_3, "image/*", png(8, 8, 3));
		click(fabu, R.id.icon_3_del);
		String title = "二手模切机" + newMobile();
		type(fabu, R.id.edit_biaoti, title);
		// no purchase price: the sale price still goes
		type(fabu, R.id.edit_chushou_jiage, "45000");
		click(fabu, R.id.fabu);
		waitFor(fabu::isFinishing);
		assertEquals("发布成功", toast());

		search(home, title);
		ErshouListActivity list = opened(home, ErshouListActivity.class);
		assertEquals(1, rows(listOf(list)).size());
		// Position 1 is the first item, because position 0 is the header. Its image URLs are
		// comma-joined, two here.
		assertEquals(2, ((Ershou) listOf(list).getAdapter().getItem(1)).getImgUrl().split(",").length);
		tapRow(listOf(list), 0);
		ErshouDetailActivity detail = next(list, ErshouDetailActivity.class);
		// The purchase price was left empty, so it reads back as 0.0元 while the sale price stays.
		assertEquals("0.0元", text(detail, R.id.edit_goumai_jiage));
		assertEquals("45000.0元", text(detail, R.id.edit_chushou_jiage));
		assertEquals("成都  锦江区", text(detail, R.id.edit_quyu));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.icon_2).getVisibility());
		// With only two images, the third slot on the detail screen is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.icon_3).getVisibility());
		assertTrue(rows(listOf(opened(null, WodeErshouActivity.class))).get(0).contains(title));
	}

	@Test
	public void mySecondHand() throws Exception {
		login();
		WodeErshouActivity mine = opened(null, WodeErshouActivity.class);
		assertEquals("没有数据", toast());
		call(h -> HttpUtil.publishErshou(-1, "正先平刀机", "", "", -1, -1, -1, -1, 0, 0, 0, 30000, "", "正先", "平刀", h));
		call(h -> HttpUtil.publishErshou(-1, "中鼎模切机", "", "", -1, -1, -1, -1, 0, 0, 0, 60000, "", "中鼎", "模切", h));
		mine = opened(null, WodeErshouActivity.class);
		assertEquals(2, rows(listOf(mine)).size());
		// Newest first: 中鼎模切机, published second, is row 0.
		assertTrue(rows(listOf(mine)).get(0).contains("中鼎模切机"));
		tapRow(listOf(mine), 1);
		ErshouDetailActivity detail = next(mine, ErshouDetailActivity.class);
		assertEquals("正先平刀机", text(detail, R.id.edit_biaoti));
		assertEquals("30000.0元", text(detail, R.id.edit_chushou_jiage));

		// a pull-up that fails takes nothing away: the next one loads the same page
		for (int i = 0; i < 9; i++) {
			// Nine more make eleven of this user's items.
			call(h -> HttpUtil.publishErshou(-1, "翻页模切机", "", "", -1, -1, -1, -1, 0, 0, 0, 100, "", "正先", "模切", h));
		}
		final WodeErshouActivity all = opened(null, WodeErshouActivity.class);
		assertEquals(10, rows(listOf(all)).size());
		pullUpFailedThenAgain(all);
		waitFor(() -> rows(listOf(all)).size() == 11);
	}

	@Test
	public void processorsAndOutsourcingByCityAndNearby() throws Exception {
		String tag = newMobile();
		login();
		// Each company is saved under its own login, and the orders after each save belong to it.
		// 深圳厂 has one order and 成都厂 has two.
		saveCompany("深圳厂" + tag, "", "20", 440300, 440305, 440305001, 22.545, 113.925);
		publishWaifa("背胶", "深圳外发" + tag, "8");
		login();
		saveCompany("成都厂" + tag, "锦江新厂", "20", 510100, 510104, 510104020, 30.66, 104.087);
		publishWaifa("保护膜", "成都外发" + tag, "5");
		publishWaifa("保护膜", "成都二单" + tag, "6");

		MoqieJiagongActivity m = opened(null, MoqieJiagongActivity.class);
		search(m, tag);
		waitLoaded(m);
		// Both company names hold the tag, so the search finds exactly these two.
		assertEquals(2, rows(listOf(m)).size());
		click(m, R.id.shenzhen);
		shows(m, "深圳厂", "成都厂");
		click(m, R.id.qita);
		waitLoaded(m);
		// After qita resets the city, nearby keeps the company at 104.087, 30.66.
		click(m, R.id.layout_fujin);
		shows(m, "成都厂", "深圳厂");
		tapRow(listOf(m), 0);
		// The detail's summary shows the description saved with 成都厂.
		assertEquals("锦江新厂", text(next(m, JiagongDetailActivity.class), R.id.summary));

		// the outsourcing tab keeps the city and drops the position
		click(m, R.id.shenzhen);
		waitLoaded(m);
		click(m, R.id.waifa_layout);
		shows(m, "深圳外发" + tag, "成都外发" + tag);
		// On the outsourcing tab the first filter button reads 全部外发.
		assertEquals("全部外发", text(m, R.id.quanbu));
		click(m, R.id.qita);
		waitLoaded(m);
		click(m, R.id.layout_fujin);
		shows(m, "成都外发" + tag, "深圳外发" + tag);
		tap(listOf(m), "成都外发" + tag);
		WaifaDetailActivity waifa = next(m, WaifaDetailActivity.class);
		// The order's detail names the company of the account that published it.
		assertEquals("成都厂" + tag, text(waifa, R.id.name));
		// The quantity "5" reads back as 5.0台.
		assertEquals("5.0台", text(waifa, R.id.waifa_shuliang));
		// a keyword on the outsourcing tab finds only what holds it
		search(m, "成都二单" + tag);
		shows(m, "成都二单" + tag, "成都外发" + tag);

		// a pull-up that fails takes nothing away: the next one loads the same page
		for (int i = 0; i < 11; i++) {
			HttpUtil.saveToken(user().getString("token"));
			// Eleven companies share a name, one more than a first page.
			saveCompany("翻页厂" + tag, "", "20", 510100, 510104, 510104020, 30.66, 104.087);
		}
		// The test returns to the processors tab, because the search must run over companies and
		// not orders.
		click(m, R.id.jiagong_layout);
		search(m, "翻页厂" + tag);
		waitLoaded(m);
		assertEquals(10, rows(listOf(m)).size());
		pullUpFailedThenAgain(m);
		waitFor(() -> rows(listOf(m)).size() == 11);
	}

	@Test
	public void publishOutsourcing() throws Exception {
		// While logged out, the publish button leads to LoginActivity. After login the same button
		// opens the form.
		MoqieJiagongActivity m = opened(null, MoqieJiagongActivity.class);
		click(m, R.id.fabu);
		next(m, LoginActivity.class);
		login();
		click(m, R.id.fabu);
		final FabuWaifaActivity fabu = next(m, FabuWaifaActivity.class);
		String requirement = "公差正负0.05，" + newMobile();
		type(fabu, R.id.waifa_chanpin, "泡棉垫片");
		// a quantity that is not a number goes as none
		type(fabu, R.id.waifa_shuliang, "五千");
		type(fabu, R.id.waifa_jiegou, "三层复合");
		type(fabu, R.id.waifa_yaoqiu, requirement);
		type(fabu, R.id.waifa_phone, "13800003333");
		click(fabu, R.id.fabu);
		waitFor(fabu::isFinishing);
		assertEquals("发布成功", toast());

		click(m, R.id.waifa_layout);
		waitLoaded(m);
		// The new order is row 0 of the outsourcing tab, newest first.
		assertTrue(rows(listOf(m)).get(0).contains(requirement));
		tapRow(listOf(m), 0);
		WaifaDetailActivity detail = next(m, WaifaDetailActivity.class);
		// The quantity "五千" is not a number, so it was sent as none and reads back as 0.0台.
		assertEquals("0.0台", text(detail, R.id.waifa_shuliang));
		assertEquals("三层复合", text(detail, R.id.chanpin_jiegou));
		assertEquals("13800003333", text(detail, R.id.phone));
		assertTrue(rows(listOf(opened(null, WodeWaifaActivity.class))).get(0).contains(requirement));
	}

	@Test
	public void myOutsourcing() throws Exception {
		login();
		WodeWaifaActivity mine = opened(null, WodeWaifaActivity.class);
		assertEquals("没有数据", toast());
		String tag = newMobile();
		publishWaifa("导电布", "第一单" + tag, "100");
		publishWaifa("遮光胶", "第二单" + tag, "200");
		mine = opened(null, WodeWaifaActivity.class);
		assertEquals(2, rows(listOf(mine)).size());
		// Newest first: the order published second is row 0.
		assertTrue(rows(listOf(mine)).get(0).contains("第二单" + tag));
		tapRow(listOf(mine), 1);
		WaifaDetailActivity detail = next(mine, WaifaDetailActivity.class);
		// The quantity "100" reads back as 100.0台.
		assertEquals("100.0台", text(detail, R.id.waifa_shuliang));

		// a pull-up that fails takes nothing away: the next one loads the same page
		for (int i = 0; i < 9; i++) {
			// Nine more through HttpUtil bring this user to 2 + 9 = 11 orders.
			call(h -> HttpUtil.publishWaifa(-1, "导电布", "", 10, "翻页" + tag, "", "", -1, h));
		}
		final WodeWaifaActivity all = opened(null, WodeWaifaActivity.class);
		assertEquals(10, rows(listOf(all)).size());
		pullUpFailedThenAgain(all);
		waitFor(() -> rows(listOf(all)).size() == 11);
	}

	@Test
	public void failuresAreToastedAndThePublishScreenStays() throws Exception {
		login();
		// an image that can't be read any more when publishing
		FabuErshouActivity ershou = launch(FabuErshouActivity.class);
		pickGone(ershou, R.id.icon_1);
		click(ershou, R.id.fabu);
		assertEquals("发布失败", toast());
		// A failed publish leaves the form open with its input.
		assertFalse(ershou.isFinishing());
		final FabuWaifaActivity fabu = launch(FabuWaifaActivity.class);
		// Port 0 binds a free port. Try-with-resources closes the socket at once, so the address
		// points at a port with no listener and requests fail.
		try (ServerSocket s = new ServerSocket(0)) {
			HttpUtil.SERVER_ADDRESS = "http://127.0.0.1:" + s.getLocalPort() + "/zdapp/";
		}
		click(fabu, R.id.fabu);
		// The failure arrives asynchronously, so the test waits for the toast.
		waitForToast("发布失败");
		assertFalse(fabu.isFinishing());
		launch(ErshouListActivity.class);
		// A list screen that cannot load toasts 获取数据失败.
		waitForToast("获取数据失败");
	}

	/**
	 * Fills product, requirement and quantity, leaves the other fields empty, and submits. It
	 * returns once the form finishes, which the tests above tie to a successful publish under the
	 * current login.
	 */
	private static void publishWaifa(String product, String requirement, String count) throws Exception {
		final FabuWaifaActivity fabu = launch(FabuWaifaActivity.class);
		type(fabu, R.id.waifa_chanpin, product);
		type(fabu, R.id.waifa_yaoqiu, requirement);
		type(fabu, R.id.waifa_shuliang, count);
		click(fabu, R.id.fabu);
		waitFor(fabu::isFinishing);
	}
}
