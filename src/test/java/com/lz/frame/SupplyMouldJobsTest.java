/*
 * Drives the app under Robolectric against the BackendServer. Each test seeds users, companies and
 * posts through AppTestCase helpers, then moves from MainActivity through the lists, filters,
 * forms and detail screens, waiting until their rows and fields show the expected texts. Rows and
 * fields are compared as texts joined by "|". Every name carries a unique tag, so leftovers from
 * other tests on the shared server never match. Beyond the screens, the tests check the History
 * rows written when a detail is opened, ten-row pages loaded by pull-up, and how the app behaves
 * when logged out or when the server fails.
 */
package com.lz.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lz.frame.activity.FabuGongqiuActivity;
import com.lz.frame.activity.FabuMojuActivity;
import com.lz.frame.activity.LoginActivity;
import com.lz.frame.activity.MojuDetailActivity;
import com.lz.frame.activity.MojuShichangActivity;
import com.lz.frame.activity.MySupplyDemandActivity;
import com.lz.frame.activity.ProductSelectActivity;
import com.lz.frame.activity.ShowInformationActivity;
import com.lz.frame.activity.SupplyDemandActivity;
import com.lz.frame.activity.SupplyDemandDetailActivity;
import com.lz.frame.activity.WodeMojuActivity;
import com.lz.frame.model.History;
import com.lz.frame.model.Moulds;
import com.lz.frame.model.User;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.util.HttpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

/** Supply/demand (browse, detail, publish and edit, mine) and moulds (browse, publish, mine). */
public class SupplyMouldJobsTest extends AppTestCase {

	@Test
	public void browseSupplyDemandByCategory() throws Exception {
		// The tag keeps these names apart from posts that other tests left on the shared server.
		// Each name's prefix shows its category and whether it is a supply or a demand.
		String tag = unique(), tape = "双面胶供" + tag, wanted = "双面胶求" + tag, foam = "泡棉供" + tag, film = "保护膜供" + tag;
		login();
		saveCompany("华南" + tag, "专业模切", "10", -1, -1, -1, 0, 0);
		// Eleven posts, -0号 to -10号, in category 13: one more than a page, so the oldest, -0号,
		// only arrives with the second page.
		for (int i = 0; i <= 10; i++) {
			publishSd(1, film + "-" + i + "号", 13);
		}
		// The first argument is 1 for a supply and 2 for a demand, as the [供应] and [需求] row
		// prefixes below show. The last is the category; 11 is the first tab, 双面胶.
		publishSd(1, tape, 11);
		publishSd(2, wanted, 11);
		publishSd(1, foam, 12);
		// Category 21 is on none of the material tabs; it is only reached through the separate
		// entry checked at the end.
		publishSd(1, "模切机供" + tag, 21);

		MainActivity main = launch(MainActivity.class);
		click(main, R.id.action_1);
		SupplyDemandActivity sd = next(main, SupplyDemandActivity.class);
		// A row reads as its type tag, then the name, joined by "|".
		waitFor(() -> has(sd, "[供应]|" + tape));
		RadioGroup tabs = (RadioGroup) sd.findViewById(R.id.radioGroup);
		assertEquals(4, tabs.getChildCount());
		assertEquals("双面胶", ((TextView) tabs.getChildAt(0)).getText().toString());
		// The first tab holds only 双面胶 supplies: the demand in the same category and the supply in
		// another category stay out.
		assertFalse(has(sd, wanted) || has(sd, foam));

		// the second tab shows its own category
		tab(sd, 1);
		waitFor(() -> has(sd, foam));
		assertFalse(has(sd, tape));

		// ten a page: a pull-up that fails takes nothing away, the next one brings the eleventh
		tab(sd, 2);
		// The third tab is category 13. Its first page holds the ten newest films, -10号 down to
		// -1号.
		waitFor(() -> has(sd, film + "-1号"));
		ListView films = pageList(sd);
		assertFalse(has(films, film + "-0号"));
		pullUpFailedThenAgain(films);
		waitFor(() -> has(films, film + "-0号"));

		// demand rebuilds the pages with demands
		click(sd, R.id.demand);
		// Switching to demand rebuilds the pages, so the first tab is chosen again before looking
		// for the demand.
		tab(sd, 0);
		waitFor(() -> has(sd, "[需求]|" + wanted));
		assertFalse(has(sd, tape));

		// 设备 from its own entry
		click(main, R.id.action_2);
		SupplyDemandActivity device = next(main, SupplyDemandActivity.class);
		waitFor(() -> has(device, "模切机供" + tag));
	}

	@Test
	public void supplyDemandDetail() throws Exception {
		String tag = unique(), name = "保护膜求" + tag;
		// login gives back the new user's mobile, which the detail must show as the contact phone.
		String mobile = login();
		saveCompany("东莞" + tag, "专业模切", "10", -1, -1, -1, 0, 0);
		// A demand in category 13, found on the third tab once demand is chosen.
		publishSd(2, name, 13);

		MainActivity main = launch(MainActivity.class);
		click(main, R.id.action_1);
		SupplyDemandActivity sd = next(main, SupplyDemandActivity.class);
		// The pages must exist before switching to demand; until then has() stays false.
		waitFor(() -> pageList(sd) != null);
		click(sd, R.id.demand);
		tab(sd, 2);
		waitFor(() -> has(sd, name));
		ListView list = pageList(sd);
		tapRow(list, row(list, name));
		SupplyDemandDetailActivity detail = next(sd, SupplyDemandDetailActivity.class);
		waitFor(() -> text(detail, R.id.name).length() > 0);
		// Besides the name, company and phone, every field comes from what the helpers fill in for
		// each post, such as the 50*100mm size and the 张经理 contact.
		assertEquals("[需求]|" + name + "|保护膜|50*100mm|200|纸箱|面议|30天|长期需要|东莞" + tag + "|张经理|" + mobile,
				fields(detail, R.id.type, R.id.name, R.id.chanpin_fenlei, R.id.chanpin_guige, R.id.chanpin_shuliang,
						R.id.baozhuang, R.id.jiage, R.id.youxiaoqi, R.id.xiangxi, R.id.company_name, R.id.lianxiren,
						R.id.lianxi_dianhua));

		// a history row, kept single on a second visit
		tapRow(list, row(list, name));
		// The detail's own id extra (-1 if absent) ties the History row to this post. Type 5 with
		// typeName 材料/设备供求 marks a supply/demand visit. Finding one row after two taps means a
		// revisit adds no second row.
		assertEquals(1, DataSupport.where("type = ? and historyId = ? and typeName = ? and title = ?", "5",
				"" + detail.getIntent().getIntExtra("id", -1), "材料/设备供求", name).find(History.class).size());
	}

	@Test
	public void publishSupplyDemand() throws Exception {
		String tag = unique();
		login();
		MainActivity main = startMain().get();
		click(main, R.id.fabu);
		// no company yet: the company form comes first
		saveCompanyFirst(main, R.id.gongying, "苏州材料" + tag, "李工", "051288886666");

		click(main, R.id.gongying);
		FabuGongqiuActivity fabu = nextStarted(main, FabuGongqiuActivity.class);
		// Opened from gongying, the form starts as a supply.
		assertEquals("供应", text(fabu, R.id.edit_gongqiu_leibie));
		// a post without a name is refused
		click(fabu, R.id.fabu);
		waitForToast("请输入产品名称");
		assertFalse(fabu.isFinishing());

		type(fabu, R.id.edit_name, "泡棉卷材" + tag);
		type(fabu, R.id.edit_chanping_guige, "1m*50m");
		type(fabu, R.id.edit_chanping_shuliang, "80");
		pickInfo(fabu, R.id.layout_gongqiu_leibie, "需求");
		click(fabu, R.id.layout_chanpin_fenlei);
		ProductSelectActivity product = next(fabu, ProductSelectActivity.class);
		waitFor(() -> ((ListView) product.findViewById(R.id.listview_city_dropdown)).getCount() > 0);
		// Picks the first top-level item and then the second item under it; the check below shows
		// that this choice is 泡棉.
		tap((ListView) product.findViewById(R.id.listview_city_dropdown), 0);
		tap((ListView) product.findViewById(R.id.listview_area_dropdown), 1);
		// The selector's result goes back to the form, which puts the category into
		// edit_chanpin_fenlei.
		returnResult(fabu, product);
		input(fabu, R.id.layout_baozhuang_shuoming, "木箱");
		input(fabu, R.id.layout_jiage_shuoming, "每卷120元");
		input(fabu, R.id.layout_xiangxi_shuoming, "本地优先");
		pickInfo(fabu, R.id.layout_youxiaoqi, "30天");
		// pickInfo turned the preset 供应 into 需求 and set 30天, and the category came back from the
		// selector.
		assertEquals("需求|泡棉|30天", fields(fabu, R.id.edit_gongqiu_leibie, R.id.edit_chanpin_fenlei, R.id.edit_youxiaoqi));
		click(fabu, R.id.fabu);
		// The form only finishes once the server accepts the post, so the success toast is read
		// afterwards.
		waitFor(fabu::isFinishing);
		assertEquals("发布成功", toast());
		// 求购 opens the form for a demand (the company is known now)
		click(main, R.id.qiugou);
		assertEquals("需求", text(next(main, FabuGongqiuActivity.class), R.id.edit_gongqiu_leibie));

		// in the 材料 list as a demand under 泡棉, and in its detail
		click(main, R.id.home);
		click(main, R.id.action_1);
		SupplyDemandActivity sd = next(main, SupplyDemandActivity.class);
		waitFor(() -> pageList(sd) != null);
		click(sd, R.id.demand);
		tab(sd, 1);
		// The row shows the price text typed above, not the 面议 shown for posts made by the
		// helpers.
		waitFor(() -> has(sd, "[需求]|泡棉卷材" + tag + "|每卷120元"));
		tapRow(pageList(sd), row(pageList(sd), "泡棉卷材" + tag));
		SupplyDemandDetailActivity detail = next(sd, SupplyDemandDetailActivity.class);
		waitFor(() -> text(detail, R.id.name).length() > 0);
		// Company name, contact and phone are the ones saved through the company form at the start
		// of the test.
		assertEquals("泡棉|1m*50m|80|木箱|每卷120元|30天|本地优先|苏州材料" + tag + "|李工|051288886666",
				fields(detail, R.id.chanpin_fenlei, R.id.chanpin_guige, R.id.chanpin_shuliang, R.id.baozhuang, R.id.jiage,
						R.id.youxiaoqi, R.id.xiangxi, R.id.company_name, R.id.lianxiren, R.id.lianxi_dianhua));
	}

	@Test
	public void mySupplyDemand() throws Exception {
		String tag = unique();
		login();
		saveCompany("别家" + tag, "专业模切", "10", -1, -1, -1, 0, 0);
		// This post belongs to another user and must never appear in the mine list.
		publishSd(1, "分条机别家" + tag, 22);
		// A second login switches to a new user, who owns the three posts below: categories 22 and
		// 24 under 设备 and 14 under 材料.
		login();
		saveCompany("惠州" + tag, "专业模切", "10", -1, -1, -1, 0, 0);
		publishSd(1, "分条机" + tag, 22);
		publishSd(2, "冲床" + tag, 24);
		publishSd(1, "离型纸" + tag, 14);

		MainActivity main = startMain().get();
		click(main, R.id.wode);
		click(main, R.id.layout_gongqiu);
		// Builds the activity from the intent MainActivity just started and keeps its controller,
		// so the test can pause and resume it later.
		ActivityController<MySupplyDemandActivity> c = Robolectric.buildActivity(MySupplyDemandActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		MySupplyDemandActivity mine = c.get();
		ListView list = listOf(mine);
		// my supplies of 设备 first; then demands; 材料 demands: none; 材料 supplies
		waitFor(() -> rows(list).equals(Arrays.asList("[供应]|分条机" + tag + "|面议")));
		click(mine, R.id.demand);
		waitFor(() -> rows(list).equals(Arrays.asList("[需求]|冲床" + tag + "|面议")));
		click(mine, R.id.layout_cailiao);
		waitFor(() -> rows(list).isEmpty());
		// An empty result is also announced by the 没有数据 toast.
		assertEquals("没有数据", toast());
		click(mine, R.id.supply);
		waitFor(() -> rows(list).equals(Arrays.asList("[供应]|离型纸" + tag + "|面议")));

		// open it to edit
		tapRow(list, 0);
		FabuGongqiuActivity edit = next(mine, FabuGongqiuActivity.class);
		waitFor(() -> text(edit, R.id.edit_name).length() > 0);
		// The edit form is filled from the stored post, including the size, quantity and validity
		// that publishSd gave it.
		assertEquals("离型纸" + tag + "|供应|离型纸|50*100mm|200|30天", fields(edit, R.id.edit_name, R.id.edit_gongqiu_leibie,
				R.id.edit_chanpin_fenlei, R.id.edit_chanping_guige, R.id.edit_chanping_shuliang, R.id.edit_youxiaoqi));
		type(edit, R.id.edit_name, "离型纸卷" + tag);
		click(edit, R.id.xiugai);
		waitFor(edit::isFinishing);
		assertEquals("发布成功", toast());
		// back on the list: the one post, renamed, its price kept
		c.pause().resume();
		waitFor(() -> rows(list).equals(Arrays.asList("[供应]|离型纸卷" + tag + "|面议")));

		// ten newer ones: a pull-up that fails takes nothing away, the next one loads the eleventh
		for (int i = 1; i <= 10; i++) {
			// Ten newer supplies in the same category push the renamed post to eleventh place.
			// Page one holds -10 down to -1, so the renamed post needs a second page.
			publishSd(1, "离型膜" + tag + "-" + i, 14);
		}
		c.pause().resume();
		waitFor(() -> rows(list).size() == 10 && !has(list, "离型纸卷" + tag));
		pullUpFailedThenAgain(mine);
		waitFor(() -> rows(list).size() == 11);
		// Index 10 is the eleventh and oldest row, the post edited above.
		assertTrue(rows(list).get(10).contains("离型纸卷" + tag));
	}

	@Test
	public void mouldsWithFilters() throws Exception {
		String tag = unique();
		// one mould in 武侯区 from a company with no position, one in 锦江区 near here
		login();
		// Same city, different district. This company is given 0, 0 for its position, and the
		// nearby filter below drops it.
		saveCompany("武侯" + tag, "专业模切", "10", 510100, 510107, -1, 0, 0);
		publishMould("圆刀模" + tag, "20", "交期快", "");
		// A second user owns the second mould; its mobile is later checked as the detail's phone.
		String mobile = login();
		saveCompany("锦江" + tag, "专业模切", "10", 510100, 510104, -1, 30.657, 104.066);
		String detailText = "进口刀片。\n公差±0.05mm。";
		// The text holds a newline, which ShowInformationActivity must show unchanged.
		publishMould("平刀模" + tag, "10", "寿命长", detailText);

		MainActivity main = launch(MainActivity.class);
		click(main, R.id.action_5);
		MojuShichangActivity moju = next(main, MojuShichangActivity.class);
		ListView list = listOf(moju);
		String near = "平刀模" + tag, far = "圆刀模" + tag;
		waitFor(() -> has(list, near) && has(list, far));
		// A mould row reads name, feature, then company name.
		assertTrue(has(list, near + "|寿命长|锦江" + tag));

		// by type
		assertEquals(7, choose(moju, R.id.type, R.id.listview_dropdown, "圆压圆刀模").getCount());
		assertEquals("圆压圆刀模", text(moju, R.id.type));
		waitFor(() -> !has(list, near) && has(list, far));
		choose(moju, R.id.type, R.id.listview_dropdown, "不限");
		// 不限 clears the filter and puts the placeholder 模具类型 back on the button.
		assertEquals("模具类型", text(moju, R.id.type));
		waitFor(() -> has(list, near) && has(list, far));

		// by area
		click(moju, R.id.area);
		ListView areas = (ListView) moju.findViewById(R.id.listview_city_dropdown);
		assertEquals("不限", areas.getAdapter().getItem(0));
		tap(areas, "锦江区");
		assertEquals("锦江区", text(moju, R.id.area));
		// 锦江区 matches only the second company's district.
		waitFor(() -> has(list, near) && !has(list, far));
		choose(moju, R.id.area, R.id.listview_city_dropdown, "不限");
		waitFor(() -> has(list, far));

		// nearby, then all again
		click(moju, R.id.fujin);
		// Nearby keeps the mould whose company has a position and drops the one given 0, 0.
		waitFor(() -> has(list, near) && !has(list, far));
		click(moju, R.id.quanbu);
		waitFor(() -> has(list, near) && has(list, far));

		// the detail, its long text and its phone
		tapRow(list, row(list, near));
		// The tap itself writes the History row (type 10, 模具市场); it is already there before the
		// detail activity is taken.
		assertEquals(1, DataSupport.where("type = ? and typeName = ? and title = ?", "10", "模具市场", near).find(History.class).size());
		MojuDetailActivity detail = next(moju, MojuDetailActivity.class);
		waitFor(() -> text(detail, R.id.name).length() > 0);
		// 15天, the address, the contact and the main products come from the helpers' defaults, not
		// from this test.
		assertEquals(near + "|寿命长|15天|" + mobile + "|工业路8号|张经理|刀模、垫板", fields(detail, R.id.name,
				R.id.texing, R.id.zhouqi, R.id.phone, R.id.dizhi, R.id.lianxiren, R.id.zhuying_chanpin));
		click(detail, R.id.xiangqing);
		ShowInformationActivity info = next(detail, ShowInformationActivity.class);
		assertEquals("模具详情|" + detailText, fields(info, R.id.title, R.id.content));
		click(detail, R.id.phone_icon);
		// The phone icon starts an intent whose data is tel: followed by the publisher's mobile.
		assertEquals("tel:" + mobile, shadowOf(detail).getNextStartedActivity().getDataString());

		// ten a page: a pull-up that fails takes nothing away, the next one brings the eleventh
		String carved = "雕刻模" + tag;
		// Eleven moulds of type "50", which the filter below lists under 雕刻刀模. The oldest, -0号,
		// falls on page two.
		for (int i = 0; i <= 10; i++) {
			publishMould(carved + "-" + i + "号", "50", "", "");
		}
		choose(moju, R.id.type, R.id.listview_dropdown, "雕刻刀模");
		waitFor(() -> has(list, carved + "-1号"));
		assertFalse(has(list, carved + "-0号"));
		pullUpFailedThenAgain(moju);
		waitFor(() -> has(list, carved + "-0号"));
	}

	@Test
	public void publishMouldWithImage() throws Exception {
		String tag = unique();
		login();
		saveCompany("成都" + tag, "专业模切", "10", 510100, 510104, -1, 30.66, 104.07);
		MainActivity main = startMain().get();
		click(main, R.id.fabu);
		click(main, R.id.moju);
		FabuMojuActivity fabu = next(main, FabuMojuActivity.class);
		// a mould without a name is refused
		click(fabu, R.id.fabu);
		assertEquals("请填写模具名称", toast());
		assertFalse(fabu.isFinishing());

		String name = "激光模" + tag, detailText = "适合打样";
		type(fabu, R.id.edit_name, name);
		type(fabu, R.id.edit_texing_2, "精度高");
		// The drop-down sets the type to 激光刀模. edit_texing_2 holds the feature text 精度高, which the
		// list and detail show.
		pickInfo(fabu, R.id.layout_texing, "激光刀模");
		pickInfo(fabu, R.id.layout_zhouqi, "15天");
		input(fabu, R.id.layout_xiangqing, detailText);
		assertEquals("激光刀模|15天|" + detailText, fields(fabu, R.id.edit_texing, R.id.edit_zhouqi, R.id.edit_xiangqing));
		// An 8×8 PNG of a single colour; its bytes are compared below with the uploaded copy.
		File image = png(8, 8, 0x3366cc);
		pick(fabu, R.id.icon_1, "image/*", image);
		click(fabu, R.id.fabu);
		waitFor(fabu::isFinishing);
		assertEquals("发布成功", toast());

		// in the list, in its type's list (not another's), with its image
		click(main, R.id.home);
		click(main, R.id.action_5);
		MojuShichangActivity moju = next(main, MojuShichangActivity.class);
		ListView list = listOf(moju);
		waitFor(() -> has(list, name));
		choose(moju, R.id.type, R.id.listview_dropdown, "蚀刻刀模");
		// Another type's filter must hide the mould, which shows the type chosen on the form is
		// what the server filters by.
		waitFor(() -> !has(list, name));
		choose(moju, R.id.type, R.id.listview_dropdown, "激光刀模");
		waitFor(() -> has(list, name));
		assertEquals("激光刀模", text(moju, R.id.type));
		// The adapter's position is one more than row()'s index, hence the + 1 to reach this
		// mould's item.
		Moulds m = (Moulds) list.getAdapter().getItem(row(list, name) + 1);
		// The image downloaded from imgUrl must match the picked file byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(image.toPath()), download(m.getImgUrl())));

		tapRow(list, row(list, name));
		MojuDetailActivity detail = next(moju, MojuDetailActivity.class);
		waitFor(() -> text(detail, R.id.name).length() > 0);
		assertEquals("精度高|15天", fields(detail, R.id.texing, R.id.zhouqi));
		click(detail, R.id.xiangqing);
		assertEquals(detailText, text(next(detail, ShowInformationActivity.class), R.id.content));

		// and among mine
		click(main, R.id.wode);
		click(main, R.id.layout_moju);
		ListView mine = listOf(next(main, WodeMojuActivity.class));
		// The mine list shows the same name|feature|company row as the market.
		waitFor(() -> has(mine, name + "|精度高|成都" + tag));
	}

	@Test
	public void myMoulds() throws Exception {
		String tag = unique();
		login();
		// This mould belongs to another user and must stay out of the mine list.
		publishMould("别家模" + tag, "10", "别家", "");
		login();
		for (int i = 1; i <= 11; i++) {
			// Even numbers get type "20" and odd ones "30". All eleven still show, since the mine
			// list is not filtered by type.
			publishMould("我的模" + tag + "-" + i + "号", i % 2 == 0 ? "20" : "30", "特性" + i, "");
		}

		MainActivity main = startMain().get();
		click(main, R.id.wode);
		click(main, R.id.layout_moju);
		WodeMojuActivity mine = next(main, WodeMojuActivity.class);
		ListView list = listOf(mine);
		// ten a page, newest first; a pull up loads the rest, a further one adds nothing
		waitFor(() -> rows(list).size() == 10);
		// Newest first: -11号 is on top, and -1号, the oldest, is left for the second page.
		assertTrue(rows(list).get(0).contains("我的模" + tag + "-11号"));
		assertFalse(has(list, "别家模" + tag));
		PullToRefreshListView ptr = (PullToRefreshListView) mine.findViewById(R.id.listview);
		pullUp(mine);
		waitFor(() -> rows(list).size() == 11);
		assertTrue(rows(list).get(10).contains("我的模" + tag + "-1号"));
		pullUp(mine);
		// With nothing left to load, the pull-up only has to stop refreshing; the count stays at
		// eleven.
		waitFor(() -> !ptr.isRefreshing());
		assertEquals(11, rows(list).size());

		// Row 10, the last, opens the oldest mould, -1号.
		tapRow(list, 10);
		MojuDetailActivity detail = next(mine, MojuDetailActivity.class);
		waitFor(() -> text(detail, R.id.name).length() > 0);
		assertEquals("我的模" + tag + "-1号|特性1", fields(detail, R.id.name, R.id.texing));
	}

	@Test
	public void loginGatesAndServerErrors() throws Exception {
		// logged out: publishing and the mine lists lead to the login screen
		MainActivity main = startMain().get();
		// Each pair is a bottom tab followed by an entry under it that needs a logged-in user.
		for (int[] tabAndEntry : new int[][] { { R.id.fabu, R.id.gongying }, { R.id.fabu, R.id.moju },
				{ R.id.wode, R.id.layout_gongqiu }, { R.id.wode, R.id.layout_moju } }) {
			click(main, tabAndEntry[0]);
			click(main, tabAndEntry[1]);
			next(main, LoginActivity.class);
		}
		// The market itself opens without a login; only its publish button asks for one.
		MojuShichangActivity moju = launch(MojuShichangActivity.class);
		click(moju, R.id.fabu);
		next(moju, LoginActivity.class);

		// a mould that is gone: the server's message
		launch(MojuDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), MojuDetailActivity.class)
				.putExtra("id", 987654321));
		waitForToast("信息不存在");

		// the server out of reach: the list and the publish say so; a retry then publishes the one image
		String tag = unique();
		login();
		// The form is filled and its image picked while the server is still reachable; only the
		// publish meets the unreachable address.
		FabuMojuActivity fabu = launch(FabuMojuActivity.class);
		type(fabu, R.id.edit_name, "重试模" + tag);
		pick(fabu, R.id.icon_1, "image/*", png(8, 8, 0x3366cc));
		String server = HttpUtil.SERVER_ADDRESS;
		// Requests to port 1 of this machine are expected to fail, as the two toasts confirm. The
		// finally restores the real address for the retry and for later tests.
		HttpUtil.SERVER_ADDRESS = "http://127.0.0.1:1/zdapp/";
		try {
			launch(MojuShichangActivity.class);
			waitForToast("获取数据失败");
			click(fabu, R.id.fabu);
			waitForToast("发布失败");
			assertFalse(fabu.isFinishing());
		} finally {
			HttpUtil.SERVER_ADDRESS = server;
		}
		click(fabu, R.id.fabu);
		waitFor(fabu::isFinishing);
		int me = DataSupport.findFirst(User.class).getUserId();
		// Queries this user's moulds; this user has only the retried one, so it is the first row.
		JSONObject mould = call(h -> HttpUtil.queryMoulds(null, 0, 0, -1, -1, me, 1, h)).getJSONObject("result")
				.getJSONArray("rows").getJSONObject(0);
		assertEquals("重试模" + tag, mould.getString("name"));
		// A single file name ending in .png with no comma means the failed attempt left no second
		// image on the post. If the match fails, the URL is the failure message.
		assertTrue(mould.getString("imgUrl"), mould.getString("imgUrl").matches("[^,]+\\.png"));

		// the picked image is gone from the device by the time of publishing: the publish says it failed
		FabuMojuActivity gone = launch(FabuMojuActivity.class);
		type(gone, R.id.edit_name, "缺图模" + tag);
		// The form keeps its contents and must stay open after the failure, as it did with the
		// unreachable server.
		pickGone(gone, R.id.icon_1);
		click(gone, R.id.fabu);
		waitForToast("发布失败");
		assertFalse(gone.isFinishing());
	}

	// ---- helpers

	private static String unique() {
		// The fresh mobile from index 7 on; tagging names with this tail keeps each test's rows
		// apart on the server that all tests share.
		return newMobile().substring(7);
	}

	private static boolean has(SupplyDemandActivity a, String text) {
		// pageList is null until the activity has built its pages, so waitFor sees false until
		// then.
		return pageList(a) != null && has(pageList(a), text);
	}

	private static void tab(SupplyDemandActivity a, int n) {
		((RadioGroup) a.findViewById(R.id.radioGroup)).getChildAt(n).performClick();
		// Lets the tab's click be handled before the caller checks the lists.
		idle();
	}

	/** The texts of these views, joined by "|". */
	private static String fields(Activity a, int... ids) {
		// For example, the three ids checked on the supply form give 需求|泡棉|30天.
		return Arrays.stream(ids).mapToObj(id -> text(a, id)).collect(Collectors.joining("|"));
	}
}
